/*
 * Serves the WebView's browser-chrome callbacks by reading and writing fields on the shared
 * MainActivity. Load progress feeds the splash animation until splashDismissed is set, and after
 * that the progress bar. HTML5 fullscreen swaps a page-supplied view in over the WebView, tracked
 * by customView and customViewCallback, and onHideCustomView undoes that swap. A file chooser
 * request leaves its callback in fileChooserCallback and launches the chooser through
 * activityLauncher.
 */
package web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evnovia.shell.MainActivity;
import com.evnovia.shell.R;

/** The WebView's {@link WebChromeClient}: page-load progress, custom fullscreen views, permission requests, the file chooser and ignored console messages. */
public final class ShellChromeClient extends WebChromeClient {
    public ShellChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage msg) {
        // Console messages are swallowed instead of being logged.
        return true;
    }

    @Override
    public void onHideCustomView() {
        // With no fullscreen view showing there is nothing to undo, so a repeated hide call
        // returns here without effect.
        if (activity.customView == null) {
            return;
        }
        activity.rootLayout.removeView(activity.customView);
        activity.customView = null;
        activity.webView.setVisibility(View.VISIBLE);
        // The page's callback is notified after the view is removed and is then cleared, so it is
        // told only once; configureSystemBars reapplies the activity's bar setup after fullscreen.
        if (activity.customViewCallback != null) {
            activity.customViewCallback.onCustomViewHidden();
            activity.customViewCallback = null;
        }
        activity.configureSystemBars();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Grants protected-media (DRM) access when requested; everything else is denied.
        for (String resource : request.getResources()) {
            // Only protected media is granted, even when other resources share the request; a
            // request for camera plus protected media gets protected media alone.
            if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                request.grant(new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
                return;
            }
        }
        request.deny();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (!activity.splashDismissed) {
            // While the splash is up it is given at most 92, so a load reporting 100 reaches the
            // splash as 92; hideSplash is called from the WebViewClient.
            activity.animateSplashProgress(Math.min(newProgress, 92));
        } else if (activity.progressBar.getVisibility() == View.VISIBLE) {
            // The bar is only updated while visible, which onPageStarted arranges, and it is
            // hidden once progress reaches 100.
            activity.progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Called when a page enters HTML5 fullscreen, typically for a video.
        if (activity.customView != null) {
            // A second fullscreen request while one is already shown is refused at once by
            // reporting it hidden.
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        view.setBackgroundColor(Color.BLACK);
        activity.rootLayout.addView(view, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // An older pending chooser callback is answered with null so that request is closed before
        // it is replaced.
        if (activity.fileChooserCallback != null) {
            activity.fileChooserCallback.onReceiveValue(null);
        }
        activity.fileChooserCallback = filePathCallback;
        try {
            Intent intent = fileChooserParams.createIntent();
            Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.choose_file));
            activity.activityLauncher.launch(chooserIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            // If no activity can handle the chooser intent, the stored callback is dropped and
            // false tells the WebView no chooser was shown.
            activity.fileChooserCallback = null;
            return false;
        }
    }

    public final MainActivity activity;
}
