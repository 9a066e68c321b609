package web;

import com.evnovia.shell.MainActivity;

/** Holds a reference to the {@link MainActivity}. */
public final class ActivityHolder {
    public final MainActivity activity;
    public ActivityHolder(MainActivity activity) { this.activity = activity; }
}
