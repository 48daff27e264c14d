/*
 * Handler with two roles fixed at construction by mode. In mode 0 it serves a TouchGesture on the
 * creating thread's looper: message 2 presses and holds the gesture's button, and message 4
 * forwards a TapInfo to onTap, which posts message 4 again so a later delivery sends the release.
 * In the other mode it relays dialog button clicks to the listener carried in the message, using
 * the dialog held through a WeakReference in target, and dismisses the dialog for message 1.
 */
package app.gesture;

import app.mouse.MouseEvent;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvilix.eate.MyApplication;

import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {

    public final int mode;
    /**
     * TouchGesture in mode 0; in the other mode it must be a WeakReference to the dialog, set by
     * the caller after construction.
     */
    public Object target;

    public MessageHandler() {
        mode = 1;
    }

    public MessageHandler(TouchGesture gesture) {
        super(Looper.myLooper());
        mode = 0;
        target = gesture;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {

            case 0: {

                // Messages 1 and 3 do nothing here, message 2 cancels any queued 3 before acting,
                // and any other code throws.
                switch (message.what) {

                    case 1: {
                        break;
                    }
                    case 2: {
                        // obj must be the view bounds; the cursor position is sent before the
                        // press so the press lands at the cursor.
                        final Rect bounds = (Rect) message.obj;
                        TouchGesture gesture = (TouchGesture) target;
                        gesture.handler.removeMessages(3);
                        gesture.sent = true;
                        MouseEvent event = TouchGesture.buildPosition(gesture.cursorX, gesture.cursorY, 0, 0, bounds);
                        MyApplication.getFrameQueue().offer(event);
                        event = TouchGesture.newPacket();
                        event.flags = TouchGesture.buttonFlags(gesture.state, true);
                        MyApplication.getFrameQueue().offer(event);
                        gesture.dragging = true;
                        gesture.pressedButton = gesture.state;
                        break;
                    }
                    case 3: {
                        break;
                    }
                    case 4: {
                        ((TouchGesture) target).onTap((TapInfo) message.obj);
                        break;
                    }
                    default: {
                        throw new RuntimeException("Unknown message " + message);
                    }

                }

                break;
            }

            default: {

                switch (message.what) {

                    // obj must be the click listener, and the dialog passed on is null if it has
                    // been collected. These button codes are negative, so they never clash with 1;
                    // any other code is ignored.
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_NEGATIVE:
                        ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) target).get(), message.what);
                        break;
                    case 1:
                        ((DialogInterface) message.obj).dismiss();
                        break;

                }

                break;
            }

        }
    }

}
