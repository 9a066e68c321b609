package web;

import android.view.View;
import android.view.WindowInsets;

import callback.Callback;

/** {@link Callback} that hands the insets back unchanged, so the view adds no padding. */
public final class NoOpCallback implements Callback {
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        return insets;
    }
}
