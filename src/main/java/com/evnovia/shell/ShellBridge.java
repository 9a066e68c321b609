package com.evnovia.shell;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import web.ActivityActionTask;
import web.DelegatingTask;
import web.HostMatchTask;

/**
 * Bridge exposed to the remote site as <code>window.AndroidShell</code>.
 *
 * Methods:
 *   • vibrate(ms)            — haptic feedback
 *   • setOrientation(value)  — lock orientation: portrait / landscape / sensor / auto / user
 *   • resetOrientation()     — back to the default orientation
 *   • openExternal(url)      — open a link outside the WebView
 *   • getPlatform()          — string tag the web side can branch on
 *   • reload()               — re-fetch the current page
 *   • exit()                 — quit the app
 *   • getVersion()           — "<versionName> (<versionCode>)"
 *   • setKeepScreenOn(bool)  — toggle the awake flag
 *
 * Calls that change the activity are posted to the UI thread.
 */
public final class ShellBridge {

    public static final String NAME = "AndroidShell";

    private final MainActivity activity;

    public ShellBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** Asks the UI thread whether the current page may use the bridge; waits at most 500 ms. */
    private boolean trusted() {
        boolean[] result = {false};
        Object lock = new Object();
        HostMatchTask check = new HostMatchTask(activity, lock, result);
        if (activity.getMainLooper().isCurrentThread()) {
            check.run();
            return result[0];
        }
        synchronized (lock) {
            activity.runOnUiThread(check);
            try {
                lock.wait(500L);
            } catch (InterruptedException ignored) {
            }
        }
        return result[0];
    }

    @JavascriptInterface
    public void vibrate(long ms) {
        if (!trusted()) return;
        long safeMs = Math.max(1L, Math.min(ms, 1000L));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        vibrator.vibrate(VibrationEffect.createOneShot(safeMs, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    @JavascriptInterface
    public void setOrientation(@Nullable String value) {
        if (!trusted() || value == null) return;
        activity.runOnUiThread(new DelegatingTask(this, 0, value));
    }

    @JavascriptInterface
    public void resetOrientation() {
        if (!trusted()) return;
        activity.runOnUiThread(this::performResetOrientation);
    }

    @JavascriptInterface
    public void setKeepScreenOn(boolean on) {
        if (!trusted()) return;
        activity.runOnUiThread(() -> {
            if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    @JavascriptInterface
    public void openExternal(@Nullable String url) {
        if (!trusted() || url == null) return;
        activity.runOnUiThread(new DelegatingTask(this, 1, url));
    }

    @JavascriptInterface
    public String getVersion() {
        return "1.0.1 (2)";
    }

    @JavascriptInterface
    public String getPlatform() {
        return "android " + Build.VERSION.RELEASE
            + " / " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(new ActivityActionTask(activity, 3));
    }

    @JavascriptInterface
    public void exit() {
        if (!trusted()) return;
        activity.runOnUiThread(new ActivityActionTask(activity, 2));
    }

    public static void invokeSetOrientation(ShellBridge bridge, String value) {
        bridge.activity.applyOrientation(value);
    }

    private void performResetOrientation() {
        activity.applyOrientation("default");
    }

    public static void invokeOpenExternal(ShellBridge bridge, String url) {
        bridge.activity.openExternalUri(Uri.parse(url));
    }
}
