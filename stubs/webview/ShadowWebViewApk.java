/*
 * Stand-in for the installed WebView APK, which Robolectric does not have (test class path only):
 * its class loader is the app's, where org.chromium.support_lib_glue.SupportLibReflectionUtil lies.
 * Everything else stays with Robolectric's ShadowWebView.
 */
package webview;

import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewApk extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return RuntimeEnvironment.getApplication().getClassLoader();
    }
}
