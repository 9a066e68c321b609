package web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnovia.shell.MainActivity;

import java.util.Locale;

/** The WebView's {@link WebViewClient}: page lifecycle, error interception and URL policy. */
public final class ShellWebViewClient extends WebViewClient {
    public ShellWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Both this and onPageFinished hide the splash and bar, so whichever fires first ends
        // them.
        activity.hideSplash();
        activity.progressBar.setVisibility(View.GONE);
        if (!url.startsWith("file:///android_asset/error.html")) {
            // When the error page itself commits, errorShown is left as it is, so it stays set
            // until a real page appears.
            if (activity.errorShown) {
                activity.pendingReload = true;
            }
            activity.errorShown = false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.hideSplash();
        activity.progressBar.setVisibility(View.GONE);
        // Cookies are written to persistent storage after each finished load.
        CookieManager.getInstance().flush();
        // Sequence: site fails, error page shows, a retry succeeds; the success commits, sets
        // pendingReload, and here history is wiped.
        if (activity.pendingReload && !url.startsWith("file:///android_asset/error.html")) {
            activity.pendingReload = false;
            view.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // No bar is shown during the splash or for loading the error page.
        if (this.activity.splashDismissed && !url.startsWith("file:///android_asset/error.html")) {
            this.activity.progressBar.setProgress(0);
            this.activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures are ignored, and a failure of the error page itself is not
        // rerouted, which would otherwise loop.
        if (request.isForMainFrame()) {
            String failedUrl = request.getUrl().toString();
            if (!failedUrl.startsWith("file:///android_asset/error.html")) {
                Log.w("SlotShell", "main frame error " + error.getErrorCode() + " " + error.getDescription() + " " + failedUrl);
                activity.showErrorPage(String.valueOf(error.getDescription()), failedUrl);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is always cancelled; the error page is shown only for URLs under the entry URL,
        // and others fail silently.
        handler.cancel();
        if (error.getUrl() != null && error.getUrl().startsWith("http://203.0.113.10:8888/")) {
            activity.showErrorPage("ssl error " + error.getPrimaryError(), error.getUrl());
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.e("SlotShell", "render process gone, crashed=" + detail.didCrash());
        // Returning true claims the crash as handled so the app process is not killed; a WebView
        // other than the activity's is left alone.
        if (view != activity.webView) {
            return true;
        }
        // The dead view is detached and destroyed and the field nulled before recreate rebuilds
        // the activity with a fresh WebView.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        view.destroy();
        activity.webView = null;
        activity.recreate();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // Without listed extra hosts every http(s) link stays in the WebView.
            if (!AllowedHosts.hasExtraHosts) {
                return false;
            }
            String host = uri.getHost();
            if (host != null) {
                String h = host.toLowerCase(Locale.ROOT);
                for (String allowed : AllowedHosts.allowedHosts) {
                    // Exact or subdomain match: m.example.org passes for example.org, but
                    // badexample.org does not, since the dot is required.
                    if (h.equals(allowed) || h.endsWith("." + allowed)) {
                        return false;
                    }
                }
            }
            // http(s) links to any other host are handed to openExternalUri.
            activity.openExternalUri(uri);
            return true;
        } else if ("file".equals(scheme) || "about".equals(scheme) || "javascript".equals(scheme) || "blob".equals(scheme) || "data".equals(scheme)) {
            // These schemes load inside the WebView.
            return false;
        } else {
            // Every remaining scheme, such as tel or mailto, goes to openExternalUri and is kept
            // out of the WebView.
            activity.openExternalUri(uri);
            return true;
        }
    }

    public final MainActivity activity;
}
