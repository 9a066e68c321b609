package web;

import android.view.View;

/** Consumes every long press so that nothing else handles it. */
public final class LongClickConsumer implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
