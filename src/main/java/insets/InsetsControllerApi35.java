package insets;

import android.view.Window;

import androidx.core.view.SoftwareKeyboardControllerCompat;

/** {@link compat.InsetsController} for SDK 35 and later: as on SDK 30. */
public class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window, SoftwareKeyboardControllerCompat keyboardController) {
        super(window, keyboardController);
    }
}
