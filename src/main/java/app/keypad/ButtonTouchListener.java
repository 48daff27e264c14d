/*
 * Forwards touches on an on-screen key to the frame queue as MouseMove frames holding the stored
 * code. Flags are 0 on down and 1 on up or cancel, ORed with that code's extendedKeys entry. Code
 * 16 also switches the buttons view labels for the length of the touch, and code 0 sends nothing.
 */
package app.keypad;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import app.events.MouseMove;

import android.view.MotionEvent;
import android.view.View;

import app.gesture.ScanCodeTable;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.ui.view.ButtonsViewFull;

public final class ButtonTouchListener implements View.OnTouchListener {
    public final ButtonsViewFull buttonsView;
    public final short code;

    public ButtonTouchListener(ButtonsViewFull buttonsViewArg, short codeArg) {
        buttonsView = buttonsViewArg;
        code = codeArg;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int mvc = this.code;
        if (mvc != 0) {
            // For code 16, any action other than down, up or cancel returns here, before a frame
            // is built.
            if (mvc == 16) {
                int action = event.getAction();
                if (action == ACTION_DOWN) {
                    buttonsView.updateLabels(true);
                } else if (action == ACTION_UP
                        || action == ACTION_CANCEL) {
                    buttonsView.updateLabels(false);
                } else {
                    return false;
                }
            }
            MouseMove mouseMove = new MouseMove();
            mouseMove.code = code;
            event.getEventTime();
            int action = event.getAction();
            if (action == ACTION_DOWN) {
                mouseMove.flags = 0;
            } else if (action == ACTION_UP || action == ACTION_CANCEL) {
                mouseMove.flags = 1;
            } else {
                return false;
            }
            mouseMove.flags = mouseMove.flags | ScanCodeTable.extendedKeys[code];
            MyApplication.getFrameQueue().offer(mouseMove);
        }
        // Always false, so the touch is never consumed and the view and later handlers still
        // receive it.
        return false;
    }
}
