package insets;

import android.view.Window;

/** Lets the content draw under the system bars. */
public final class WindowFlags {
    private WindowFlags() {
    }

    public static void applyApi35(Window window) {
        applyApi30(window);
    }

    public static void applyApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
