/*
 * Maps touches on on-screen controls to queued input frames, with kind picking how the target
 * ButtonBinding's state is read. Kinds 0 and 1 edit the shared CursorPosition that DeviceStates
 * holds under one fixed key, setting a trigger or button bits, and queue a clone only when that
 * state changed. Kind 2 looks up a key code and queues a MouseMove. Any other kind does nothing,
 * and every touch is left unconsumed.
 */
package app.keypad;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import app.gamepad.CursorPosition;
import app.gesture.DeviceStates;
import app.gesture.ScanCodeTable;
import app.keys.MultiHolder;

import app.events.MouseMove;

import android.view.MotionEvent;
import android.view.View;

import com.norvilix.eate.MyApplication;

// OnTouchListener shared by several views; kind selects the behaviour
public final class CompositeTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public CompositeTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Kinds 0 to 2 need a ButtonBinding target, otherwise the cast throws ClassCastException.
        switch (this.kind) {
            case 0: {
                int action = event.getAction();
                // A state of 1 drives leftTrigger; any other value drives rightTrigger.
                int nearby = (((ButtonBinding) this.target).state == 1) ? 1 : 0;

                MultiHolder state0 = DeviceStates.getState(-1430532899);
                // equals compares the shared state against this clone taken before the edit, since
                // comparing cur with itself could never show a change; for example, a second down
                // with the trigger already at -1 queues nothing.
                CursorPosition old0 = ((CursorPosition) state0.state).clone();
                CursorPosition cur = (CursorPosition) state0.state;
                if (action == ACTION_DOWN) {
                    if (nearby == 1) {
                        // Down sets the trigger to -1, up or cancel back to 0. Other actions
                        // leave it as is, so no frame is queued.
                        cur.report.leftTrigger = -1;
                    } else {
                        cur.report.rightTrigger = -1;
                    }
                } else if (action == ACTION_UP || action == ACTION_CANCEL) {
                    if (nearby == 1) {
                        cur.report.leftTrigger = 0;
                    } else {
                        cur.report.rightTrigger = 0;
                    }
                }
                if (!old0.equals(cur)) {
                    // A clone is queued rather than the shared state object, because the next
                    // touch edits that object in place.
                    MyApplication.getFrameQueue().offer(cur.clone());
                }

                break;
            }

            case 1: {
                int key = ((ButtonBinding) this.target).state;
                if (key != 0) {
                    // The state is cast to a short bit mask. Down ORs it into buttons and up or
                    // cancel clears those bits, so with state 4 a press sets bit 2 and a release
                    // clears it, while other held buttons keep their bits.
                    short mask = (short) key;
                    int action = event.getAction();

                    MultiHolder state1 = DeviceStates.getState(-1430532899);
                    CursorPosition old1 = ((CursorPosition) state1.state).clone();
                    CursorPosition cur = (CursorPosition) state1.state;
                    if (action == ACTION_DOWN) {
                        cur.report.buttons |= mask;
                    } else if (action == ACTION_UP || action == ACTION_CANCEL) {
                        cur.report.buttons &= ~mask;
                    }
                    if (!old1.equals(cur)) {
                        MyApplication.getFrameQueue().offer(cur.clone());
                    }
                }
                break;
            }

            case 2: {
                ButtonBinding btn = (ButtonBinding) target;
                int key = btn.state;
                if (key != 0) {
                    MouseMove mouseMove = new MouseMove();
                    // Here state is an index: vkCodes gives the code sent, and extendedKeys is
                    // read at that same index. If the looked-up code is 0, no frame is queued.
                    mouseMove.code = ScanCodeTable.vkCodes[key];
                    event.getEventTime();
                    int action = event.getAction();
                    if (action == ACTION_DOWN) {
                        mouseMove.flags = 0;
                    } else if (action == ACTION_UP || action == ACTION_CANCEL) {
                        mouseMove.flags = 1;
                    } else {
                        break;
                    }
                    mouseMove.flags |= ScanCodeTable.extendedKeys[btn.state];
                    if (mouseMove.code != 0) {
                        MyApplication.getFrameQueue().offer(mouseMove);
                    }
                }
                break;
            }
        }
        return false;
    }
}
