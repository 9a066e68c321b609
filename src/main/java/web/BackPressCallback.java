package web;

import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.evnovia.shell.MainActivity;
import com.evnovia.shell.R;

/**
 * Unless the received value is "true", goes back in the WebView's history or, on a second
 * press within two seconds, finishes the task.
 */
public final class BackPressCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String result) {
        if (!"true".equals(result)) {
            MainActivity activity = this.holder.activity;
            if (!activity.errorShown && activity.webView.canGoBack()) {
                activity.webView.goBack();
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (now - activity.lastBackPressTime < 2000) {
                activity.finishAndRemoveTask();
            } else {
                activity.lastBackPressTime = now;
                Toast.makeText(activity, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            }
        }
    }
    public final BackPressState holder;

    public BackPressCallback(BackPressState holder) {
        this.holder = holder;
    }
}
