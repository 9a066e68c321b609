package web;

import com.evnovia.shell.ShellBridge;

/** Runs one of several actions on {@code target} with {@code arg}, chosen by {@code action}. */
public final class DelegatingTask implements Runnable {
    @Override
    public void run() {
        switch (this.action) {
            case 0:
                ShellBridge.invokeSetOrientation((ShellBridge) target, (String) arg);
                return;
            case 1:
                ShellBridge.invokeOpenExternal((ShellBridge) target, (String) arg);
                return;
            default:
                return;
        }
    }

    public final int action;
    public final Object target;
    public final Object arg;

    public DelegatingTask(Object target, int action, Object arg) {
        this.action = action;
        this.target = target;
        this.arg = arg;
    }
}
