package com.evnovia.shell;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

/**
 * Process-level configuration for the shell.
 */
public class ShellApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Remote debugging of WebView content is disabled.
        WebView.setWebContentsDebuggingEnabled(false);

        // Secondary processes get their own WebView data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (processName != null && !processName.equals(getPackageName())) {
                WebView.setDataDirectorySuffix(processName.replace(':', '_'));
            }
        }
    }
}
