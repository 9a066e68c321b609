/*
 * Hosts a remote site in a full-screen WebView, with an animated splash overlay, transparent
 * system bars and a local error page when there is no network. onCreate binds the views, starts
 * the splash, configures the WebView settings, cookies, clients, JavaScript bridge, back handling
 * and result launcher. It then does one of three things, in this order: restores saved state,
 * shows the offline page, or loads SITE_URL. The public fields hold splash, error and callback
 * state that is open to the helper objects built with this activity. Lifecycle callbacks forward
 * pause and resume to the WebView and reapply the system-bar setup after configuration changes,
 * resume and focus gain.
 */
package com.evnovia.shell;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import compat.InsetsController;

import contract.ActivityContract;

import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;
import insets.InsetsControllerBase;
import insets.ViewCompatHelper;
import insets.WindowFlags;

import web.ActivityActionTask;
import web.ActivityResultHandler;
import web.BackPressState;
import web.LongClickConsumer;
import web.NoOpCallback;
import web.ShellChromeClient;
import web.ShellWebViewClient;

/**
 * Single-activity shell hosting the remote site in a full-screen WebView.
 *
 * Responsibilities:
 *   • Load the remote URL in an edge-to-edge WebView.
 *   • Keep the WebView state across restore.
 *   • Show an in-shell error page when there is no network.
 *   • Show an animated splash until the page is ready.
 *   • Keep the screen awake and default to portrait.
 */
public class MainActivity extends ComponentActivity {
    /**
     * Loaded on a fresh start, and also passed as the failed URL when the offline error page is
     * shown.
     */
    static final String SITE_URL = "http://203.0.113.10:8888/";

    public WebView webView;
    public FrameLayout rootLayout;
    public View splashView;
    public View splashLogo;
    public View splashGlow;
    public ProgressBar splashProgress;
    public ProgressBar progressBar;

    public ValueCallback<Uri[]> fileChooserCallback;
    public ActivityResultLauncher<Intent> activityLauncher;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public AnimatorSet splashAnimators;

    /**
     * Set from elapsedRealtime in onCreate and measured in hideSplash; that clock is monotonic, so
     * changing the wall clock cannot shorten or stretch the splash.
     */
    public long splashStartTime;
    public long lastBackPressTime;
    /**
     * Set only once, in hideSplash; after that, hideSplash returns at once and
     * animateSplashProgress leaves the bar alone.
     */
    public boolean splashDismissed;
    /**
     * Set by showErrorPage; nothing in this file clears it.
     */
    public boolean errorShown;
    public boolean pendingReload;

    /**
     * Called from onCreate, onConfigurationChanged, onResume and on focus gain, so each step must
     * be safe to repeat. The controller is picked by API level: 35 and up, 30 to 34, or below 30.
     * configure and applyDefaults run before the window flags, and applyBehavior and finish run
     * after them.
     */
    public final void configureSystemBars() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        SoftwareKeyboardControllerCompat controller = new SoftwareKeyboardControllerCompat(decorView);
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insetsController;
        if (sdk >= 35) {
            insetsController = new InsetsControllerApi35(window, controller);
        } else if (sdk >= 30) {
            insetsController = new InsetsControllerApi30(window, controller);
        } else {
            insetsController = new InsetsControllerBase(window, controller);
        }

        insetsController.configure();
        insetsController.applyDefaults();

        if (sdk >= 35) {
            WindowFlags.applyApi35(window);
        } else if (sdk >= 30) {
            WindowFlags.applyApi30(window);
        } else {
            View decor = window.getDecorView();
            // ORs into the current flags rather than replacing them, so other flags survive
            // repeated calls; LAYOUT_STABLE keeps the reported insets steady while the bars show
            // and hide, and the other two lay content out behind the status and navigation bars.
            decor.setSystemUiVisibility(
                decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        insetsController.applyBehavior();
        insetsController.finish();

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        ViewCompatHelper.setOnApplyWindowInsets(rootLayout, new NoOpCallback());
    }

    public final void hideSplash() {
        if (splashDismissed) return;
        // Keep the splash visible for at least 700 ms.
        long elapsed = SystemClock.elapsedRealtime() - splashStartTime;
        long minVisibleMs = 700L;
        if (elapsed < minVisibleMs) {
            splashView.postDelayed(new ActivityActionTask(this, 0), minVisibleMs - elapsed);
            return;
        }
        // Set before any animation starts, so a second call made while the fade runs cannot start
        // another one.
        splashDismissed = true;
        // The bar fills to 100 over 180 ms and the fade starts 160 ms in, so the bar is almost
        // full as the fade begins; the fade takes 280 ms, so the splash is transparent about 440
        // ms after dismissal.
        ObjectAnimator finishAnimator = ObjectAnimator.ofInt(
            splashProgress, "progress", splashProgress.getProgress(), 100
        );
        finishAnimator.setDuration(180);
        finishAnimator.start();

        splashView.animate()
                .alpha(0f)
                .setStartDelay(160)
                .setDuration(280)
                .withEndAction(new ActivityActionTask(this, 1))
                .start();
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as online, so startup still tries the real load.
        // The INTERNET capability only says the network is meant to reach the internet; it does
        // not test that the server is reachable.
        if (cm == null) return true; // fail-open
        Network network = cm.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** Open an external link in the system browser. */
    public final void openExternalUri(@NonNull Uri uri) {
        try {
            Intent intent;
            // An intent: link is parsed with URI_INTENT_SCHEME; clearing the component and
            // selector means the system chooses the handler, so the link cannot name a specific
            // app component.
            if ("intent".equals(uri.getScheme())) {
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // Only browsable activities, resolved by the system, may handle a web intent link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // No app can handle the intent: fall back to its browser URL, if any.
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    // Throwing here lands in the catch below, so a link with no handler and no
                    // fallback shows the same toast as a failed startActivity.
                    if (fallback == null) throw new ActivityNotFoundException();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallback));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            // NEW_TASK opens the target in its own task, apart from this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignored) {
            // One handler covers a malformed intent URI, a missing handler and any other failure
            // from startActivity; all of them show the same toast.
            Toast.makeText(this, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /** Apply a JS-requested orientation if the lock has changed. */
    public final void applyOrientation(@NonNull String value) {
        // Lowercasing with Locale.ROOT avoids locale-specific case rules, such as the Turkish
        // dotted i. Example: " Landscape " becomes "landscape", which maps to SENSOR_LANDSCAPE, so
        // either landscape direction follows the sensor. Unknown values leave the orientation
        // unchanged.
        String normalized = value.toLowerCase(java.util.Locale.ROOT).trim();
        if (normalized.equals("default") || normalized.isEmpty()) {
            normalized = "portrait";
        }
        int target;
        switch (normalized) {
            case "portrait":
                target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "landscape":
                target = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case "sensor": // fall-through
            case "auto":
                target = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case "user":
                target = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
            default:
                return;
        }
        // setRequestedOrientation is called only when the value differs, so repeated requests from
        // the page do nothing.
        if (getRequestedOrientation() != target) {
            setRequestedOrientation(target);
        }
    }

    /** Animate the splash bar forward; never moves it back or after dismissal. */
    public final void animateSplashProgress(int target) {
        // The bar only moves forward. Example: at 8, a target of 30 animates 8 to 30 over 260 ms,
        // and a target of 5 does nothing. Because current is read mid-animation, calls that
        // overlap start from the value shown on screen.
        if (!splashDismissed && splashProgress != null) {
            int current = splashProgress.getProgress();
            if (target > current) {
                ObjectAnimator.ofInt(splashProgress, "progress", current, target)
                        .setDuration(260)
                        .start();
            }
        }
    }

    public final void showErrorPage(String code, String failedUrl) {
        errorShown = true;
        // Both values are run through Uri.encode, so characters such as & or ? in the failed URL
        // cannot split the query (a&b becomes a%26b). android_asset URLs still load with
        // setAllowFileAccess(false), because that setting covers only file-system access.
        String errorUrl = "file:///android_asset/error.html"
            + "?reason=" + Uri.encode(code)
            + "&url=" + Uri.encode(failedUrl);
        webView.loadUrl(errorUrl);
    }

    // -------------- Lifecycle ----------------

    @Override
    public final void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Inset and bar settings are reapplied after each configuration change that the activity
        // handles in place.
        configureSystemBars();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootLayout = findViewById(R.id.root);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress);
        splashView = findViewById(R.id.splash);
        splashLogo = findViewById(R.id.splash_logo);
        splashGlow = findViewById(R.id.splash_glow);
        splashProgress = findViewById(R.id.splash_progress);

        // The 700 ms minimum in hideSplash counts from here, right after the views are bound and
        // before any page load starts.
        splashStartTime = SystemClock.elapsedRealtime();

        // The logo scales from 1 to 1.05 and the glow fades from 0.45 to 1 alpha, 1600 ms each
        // way, reversing forever, so one full breath takes 3.2 s; both run in one AnimatorSet so
        // they stay in step.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f);
        ObjectAnimator logoBreathe = ObjectAnimator.ofPropertyValuesHolder(splashLogo, scaleX, scaleY);
        logoBreathe.setDuration(1600);
        logoBreathe.setRepeatMode(ValueAnimator.REVERSE);
        logoBreathe.setRepeatCount(ValueAnimator.INFINITE);
        logoBreathe.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator glowPulse = ObjectAnimator.ofFloat(splashGlow, View.ALPHA, 0.45f, 1f);
        glowPulse.setDuration(1600);
        glowPulse.setRepeatMode(ValueAnimator.REVERSE);
        glowPulse.setRepeatCount(ValueAnimator.INFINITE);
        glowPulse.setInterpolator(new AccelerateDecelerateInterpolator());

        splashAnimators = new AnimatorSet();
        splashAnimators.playTogether(logoBreathe, glowPulse);
        splashAnimators.start();

        // Start the splash bar at 8%.
        animateSplashProgress(8);

        // Keep the screen on while inside the app.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Default to portrait — sites that need landscape can request it.
        applyOrientation("default");
        // Edge-to-edge: transparent system bars drawn over the content.
        configureSystemBars();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images
        // and media.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setSafeBrowsingEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Fixed at 100 so the system font-size setting does not rescale the page text.
        settings.setTextZoom(100);
        settings.setOffscreenPreRaster(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            // Turns off forced darkening, so the page keeps its own colours under a dark system
            // theme.
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, false);
        }
        // Appends the shell's token to the default user agent, so the server can spot the app
        // while still seeing the stock WebView details.
        settings.setUserAgentString(
            settings.getUserAgentString() + " SlotShell/1.0.1"
        );

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Third-party cookies are set per WebView, so this needs the instance; it lets content
        // from other domains keep cookies.
        cm.setAcceptThirdPartyCookies(webView, true);

        // Disable long-press menus, the over-scroll glow and the scroll bars.
        webView.setLongClickable(false);
        webView.setOnLongClickListener(new LongClickConsumer());
        webView.setHapticFeedbackEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Use the shell background so no white frame shows before the first paint.
        webView.setBackgroundColor(getColor(R.color.shell_background));

        // Registered before any load so the bridge is there on the first page; ShellBridge checks
        // trusted() itself before most actions.
        webView.addJavascriptInterface(new ShellBridge(this), ShellBridge.NAME);

        webView.setWebViewClient(new ShellWebViewClient(this));
        webView.setWebChromeClient(new ShellChromeClient(this));

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressState(this));

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is done in onCreate.
        activityLauncher = registerForActivityResult(
            new ActivityContract(0), new ActivityResultHandler(this)
        );

        // restoreState returns null when nothing could be restored; in that case execution falls
        // through to a fresh load. A successful restore keeps the page and its back history.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            return;
        }
        if (!isNetworkAvailable()) {
            showErrorPage("offline", SITE_URL);
            return;
        }
        webView.loadUrl(SITE_URL);
    }

    @Override
    public final void onDestroy() {
        // Teardown order: detach from the parent, remove the bridge, stop loading, drop the chrome
        // client, then destroy. Nulling the field makes the null checks in the other callbacks
        // skip it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.removeJavascriptInterface(ShellBridge.NAME);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one; flush writes the cookies to storage while the app may still be killed.
            webView.onPause();
            webView.pauseTimers();
        }
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            // Mirrors onPause and restarts the process-wide timers stopped there.
            webView.onResume();
            webView.resumeTimers();
        }
        // Bars are reapplied on resume, because another app or a dialog may have changed them
        // while this one was paused.
        configureSystemBars();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves after super, into the same Bundle that onCreate later passes to restoreState.
        if (webView != null) webView.saveState(outState);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus triggers the reset; losing focus leaves the bars as they are.
        if (hasFocus) configureSystemBars();
    }

}
