/*
 * Watches key events on a buttons view: the gamepad Start key clears its focus, and every key,
 * Start included, passes on unconsumed because the method returns false.
 */
package app.keypad;

import static android.view.KeyEvent.KEYCODE_BUTTON_START;

import android.view.KeyEvent;
import android.view.View;

import com.norvilix.eate.ui.view.ButtonsView;

public final class ButtonsViewKeyListener implements View.OnKeyListener {
    public final ButtonsView buttonsView;

    public ButtonsViewKeyListener(ButtonsView buttonsViewArg) {
        buttonsView = buttonsViewArg;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KEYCODE_BUTTON_START) {
            buttonsView.clearFocus();
        }
        return false;
    }
}
