package callback;

import android.view.View;

/** Window-insets listener implemented by {@code web.NoOpCallback}. */
public interface Callback extends View.OnApplyWindowInsetsListener {
}
