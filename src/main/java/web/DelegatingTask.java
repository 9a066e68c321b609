package web;

import androidx.activity.f_2;
import androidx.activity.n_2;
import androidx.activity.x_2;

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
                n_2 outer = (n_2) this.target;
                x_2 owner = (x_2) this.arg;
                f_2 observer = new f_2(owner, outer);
                outer.a.a(observer);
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
