package web;

import androidx.activity.OnBackPressedCallback;

import com.evnovia.shell.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/** Holds back-press related state of a {@link MainActivity}; the page is asked first on each press. */
public final class BackPressState extends OnBackPressedCallback {
    /** True only when the page defines {@code window.onShellBack()} and it handled the press. */
    static final String PAGE_BACK_SCRIPT =
        "(function(){return typeof window.onShellBack==='function'&&window.onShellBack()===true;})()";

    public BackPressState(MainActivity activity) {
        super(true);
        this.activity = activity;
        this.callbacks = new CopyOnWriteArrayList<>();
        this.backCallback = new BackPressCallback(this);
    }

    @Override
    public void handleOnBackPressed() {
        activity.webView.evaluateJavascript(PAGE_BACK_SCRIPT, backCallback);
    }

    public final MainActivity activity;
    public final CopyOnWriteArrayList callbacks;
    public final BackPressCallback backCallback;
}
