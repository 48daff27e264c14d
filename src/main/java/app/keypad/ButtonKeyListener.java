/*
 * Turns a focused on-screen button's confirm key into key frames. A press or release of D-pad
 * center or gamepad A builds a MouseMove carrying the stored code, mirrors that state on the
 * button's pressed look, and offers the frame to the application's frame queue. The Start key
 * instead clears focus from the buttons view and lets the event pass on.
 */
package app.keypad;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_START;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;

import app.events.MouseMove;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.gesture.ScanCodeTable;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.ui.view.ButtonsViewFull;

public final class ButtonKeyListener implements View.OnKeyListener {
    public final ButtonsViewFull buttonsView;
    public final short code;
    public final Button button;

    public ButtonKeyListener(ButtonsViewFull buttonsViewArg, short codeArg, Button buttonArg) {
        buttonsView = buttonsViewArg;
        code = codeArg;
        button = buttonArg;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KEYCODE_BUTTON_START) {
            buttonsView.clearFocus();
            return false;
        }

        // Every other key is left unconsumed by returning false, so the system and other listeners
        // still handle it.
        if (event.getKeyCode() != KEYCODE_DPAD_CENTER && event.getKeyCode() != KEYCODE_BUTTON_A) {
            return false;
        }
        if (event.getAction() != ACTION_DOWN && event.getAction() != ACTION_UP) {
            return false;
        }
        MouseMove mouseMove = new MouseMove();
        short s = code;
        mouseMove.code = s;
        if (event.getAction() == ACTION_DOWN) {
            mouseMove.flags = 0;
            button.setPressed(true);
        } else if (event.getAction() == ACTION_UP) {
            mouseMove.flags = 1;
            button.setPressed(false);
        } else {
            return false;
        }
        // Flags hold 0 for a press or 1 for a release, ORed with the table entry at index code, so
        // code must be a valid index into extendedKeys.
        mouseMove.flags = mouseMove.flags | ScanCodeTable.extendedKeys[s];
        MyApplication.getFrameQueue().offer(mouseMove);
        return true;
    }
}
