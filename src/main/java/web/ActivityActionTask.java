package web;

import android.animation.AnimatorSet;
import android.view.View;

import com.evnovia.shell.MainActivity;
import com.evnovia.shell.R;

/** Generic Activity-action task (splash hide, WebView reload, finish). */
public final class ActivityActionTask implements Runnable {
    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.hideSplash();
                return;
            case 1:
                // Dismiss the native splash overlay without animating, and restore a plain background for the post-splash state.
                AnimatorSet animators = activity.splashAnimators;
                if (animators != null) {
                    animators.cancel();
                    activity.splashAnimators = null;
                }
                activity.splashView.setVisibility(View.GONE);
                activity.getWindow().setBackgroundDrawableResource(R.color.shell_background);
                return;
            case 2:
                activity.finishAndRemoveTask();
                return;
            default:
                if (activity.webView != null) {
                    // Re-fetch the current page; from the error page go back to the site.
                    String url = activity.webView.getUrl();
                    if (url == null || url.startsWith("file:///android_asset/error.html")) {
                        url = "http://203.0.113.10:8888/";
                    }
                    if (!activity.isNetworkAvailable()) {
                        activity.showErrorPage("offline", url);
                        return;
                    }
                    activity.webView.loadUrl(url);
                    return;
                }
                return;
        }
    }
    public final int action;
    public final MainActivity activity;

    public ActivityActionTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
