package com.evnovia.shell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start (not a test): launches MainActivity in Robolectric, on a device with a network, and
 * prints what the shell shows. Run with {@code mvn -q test -Dtest=ShellStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellStart {
    /** Gives the device's active network the INTERNET capability, as a connected device has. */
    public static void connect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void start() {
        connect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("application:    " + activity.getApplication().getClass().getName());
        System.out.println("loaded URL:     " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("user agent:     " + activity.webView.getSettings().getUserAgentString());
        System.out.println("splash shown:   " + activity.splashView.isShown());
        System.out.println("orientation:    " + activity.getRequestedOrientation());
        System.out.println("keep screen on: " + ((activity.getWindow().getAttributes().flags
            & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
    }
}
