/*
 * Stand-in for the installed WebView APK's support-library glue, which Robolectric does not have
 * (test class path only). androidx.webkit finds this class through WebView.getWebViewClassLoader()
 * (see webview.ShadowWebViewApk). It supports one feature, ALGORITHMIC_DARKENING: it converts a
 * WebSettings and hands setAlgorithmicDarkeningAllowed on to the framework WebSettings.
 */
package org.chromium.support_lib_glue;

import android.webkit.WebSettings;

import java.lang.reflect.InvocationHandler;

public final class SupportLibReflectionUtil {
    private SupportLibReflectionUtil() {
    }

    /** The provider factory: its features and its webkit-to-compat converter. */
    public static InvocationHandler createWebViewProviderFactory() {
        InvocationHandler converter = (proxy, method, args) -> {
            requireMethod(method.getName(), "convertSettings");
            return settingsHandler((WebSettings) args[0]);
        };
        return (proxy, method, args) -> {
            if (method.getName().equals("getSupportedFeatures")) {
                return new String[] {"ALGORITHMIC_DARKENING"};
            }
            requireMethod(method.getName(), "getWebkitToCompatConverter");
            return converter;
        };
    }

    private static InvocationHandler settingsHandler(WebSettings settings) {
        return (proxy, method, args) -> {
            requireMethod(method.getName(), "setAlgorithmicDarkeningAllowed");
            settings.setAlgorithmicDarkeningAllowed((Boolean) args[0]);
            return null;
        };
    }

    private static void requireMethod(String called, String supported) {
        if (!called.equals(supported)) {
            throw new UnsupportedOperationException(called + " is not supported by this stand-in");
        }
    }
}
