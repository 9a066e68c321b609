package web;

import android.net.Uri;
import android.webkit.WebView;

import com.evnovia.shell.MainActivity;

import java.util.Locale;

/**
 * Decides whether the WebView's current page belongs to this build's own host (ignoring a
 * leading "www."), stores the answer in {@code result[0]} and wakes the threads waiting on
 * {@code lock}.
 */
public final class HostMatchTask implements Runnable {
    @Override
    public void run() {
        synchronized (lock) {
            WebView webView = activity.webView;
            String rawUrl = webView == null ? null : webView.getUrl();
            boolean same = false;
            if (rawUrl != null) {
                String host = Uri.parse(rawUrl).getHost();
                String own = AllowedHosts.ownHost;
                if (host != null && !own.isEmpty()) {
                    String h = host.toLowerCase(Locale.ROOT);
                    same = (h.startsWith("www.") ? h.substring(4) : h)
                            .equals(own.startsWith("www.") ? own.substring(4) : own);
                }
            }
            result[0] = same;
            lock.notifyAll();
        }
    }
    public final MainActivity activity;
    public final Object lock;
    public final boolean[] result;

    public HostMatchTask(MainActivity activity, Object lock, boolean[] result) {
        this.activity = activity;
        this.lock = lock;
        this.result = result;
    }
}
