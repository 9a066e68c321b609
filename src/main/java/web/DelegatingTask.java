package web;

import com.evnovia.shell.ShellBridge;

/** Runs one of several actions on {@code target} with {@code arg}, chosen by {@code action}. */
public final class DelegatingTask implements Runnable {
    @Override
    public void run() {
        switch (this.action) {
            case 0:
                ShellBridge.invokeSetOrientation(target, arg);
                return;
            case 1:
                ShellBridge.invokeOpenExternal(target, arg);
                return;
            default:
                return;
        }
    }

    public final int action;
    public final ShellBridge target;
    public final String arg;

    public DelegatingTask(ShellBridge target, int action, String arg) {
        this.action = action;
        this.target = target;
        this.arg = arg;
    }
}
