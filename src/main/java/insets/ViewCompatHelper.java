package insets;

import android.view.View;

import callback.Callback;

/** Window-insets helpers for views. */
public final class ViewCompatHelper {
    private ViewCompatHelper() {
    }

    public static void setOnApplyWindowInsets(View view, Callback callback) {
        view.setOnApplyWindowInsetsListener(callback);
    }
}
