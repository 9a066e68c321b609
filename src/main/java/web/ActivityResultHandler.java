package web;

import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.evnovia.shell.MainActivity;

/** Hands the file chooser's result to the page's pending callback and clears it. */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public ActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (activity.fileChooserCallback == null) {
            return;
        }
        activity.fileChooserCallback.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
        activity.fileChooserCallback = null;
    }

    public final MainActivity activity;
}
