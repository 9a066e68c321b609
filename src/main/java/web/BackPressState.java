package web;

import androidx.activity.w_2;

import com.evnovia.shell.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/** Holds back-press related state of a {@link MainActivity}. */
public final class BackPressState {
    public BackPressState(MainActivity activity) {
        this.activity = activity;
        this.callbacks = new CopyOnWriteArrayList<>();
    }

    public final MainActivity activity;
    public final CopyOnWriteArrayList callbacks;
    public w_2 backCallback;
}
