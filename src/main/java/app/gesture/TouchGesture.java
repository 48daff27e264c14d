/*
 * Builds mouse packets for touch gestures and queues them on the frame queue. Position packets are
 * absolute, normalized to the view bounds, whenever the application's ready flag is set, and
 * otherwise carry negated distances as relative motion. The public fields hold state shared with
 * MessageHandler: state picks the button number for presses and the behavior of dispatchScroll,
 * and dragging records whether a press still awaits its release.
 */
package app.gesture;

import app.mouse.MouseEvent;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.norvilix.eate.MyApplication;

public final class TouchGesture {

    public static final int tapTimeout       = ViewConfiguration.getTapTimeout();
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    public MotionEvent downEvent;
    public MotionEvent lastEvent;
    public VelocityTracker velocityTracker;
    public MotionEvent upEvent;
    public MessageHandler handler;
    public int wheel;
    public float cursorX;
    public float cursorY;
    public float startX;
    public float startY;
    public int buttons;
    public long releaseTime;
    public long pressTime;
    public long lastTapTime;
    public boolean longPressed;
    public boolean dragging;
    public boolean pending;
    /**
     * Button number 1 to 5 for presses; dispatchScroll also reads 1 as cursor movement and 2 as
     * wheel scrolling.
     */
    public int state;
    public int pressedButton;
    public boolean moved;
    public boolean cancelled;
    public boolean sent;

    public static MouseEvent newPacket() {
        MouseEvent event = new MouseEvent();
        // Absolute or relative is decided anew for each packet from the ready flag.
        event.absolute = (byte) (MyApplication.isReady.get() ? 1 : 0);
        return event;
    }

    public static MouseEvent buildPosition(float x, float y, float ax, float ay, Rect bounds) {
        MouseEvent event = newPacket();
        // Absolute positions are clamped to 0..1: x 1200 in a 1000-wide bounds gives 1.0, and x -5
        // gives 0. Relative packets carry the negated ax and ay, so ax 4 becomes x -4.
        if (event.absolute == 1) {
            event.x = x / bounds.width();
            event.y = y / bounds.height();
            if (event.x < 0.0) event.x = 0.0;
            if (event.y < 0.0) event.y = 0.0;
            if (event.x > 1.0) event.x = 1.0;
            if (event.y > 1.0) event.y = 1.0;
        }
        else {
            event.x = -ax;
            event.y = -ay;
        }
        return event;
    }

    /**
     * Same bit layout as PointerCapture.getButtonFlags: button 3 gives 16 when pressed and 32 when
     * released, and numbers outside 1 to 5 give 0.
     */
    public static short buttonFlags(int button, boolean pressed) {

        if (pressed) {
            switch (button) {
                case 1:
                    return 1;
                case 2:
                    return 4;
                case 3:
                    return 16;
                case 4:
                    return 64;
                case 5:
                    return 256;
                default:
                    return 0;
            }
        }

        switch (button) {
            case 1:
                return 2;
            case 2:
                return 8;
            case 3:
                return 32;
            case 4:
                return 128;
            case 5:
                return 512;
            default:
                return 0;
        }

    }

    public final void dispatchScroll(float hdistance, float vdistance, Rect bounds) {

        // lastEvent must be set here; in relative mode only the distances reach the packet.
        if (state == 1) {
            MouseEvent event = buildPosition(lastEvent.getX(), lastEvent.getY(), hdistance, vdistance, bounds);
            MyApplication.getFrameQueue().offer(event);
        }

        if (state == 2) {

            // Two wheel packets go out, vertical then horizontal, even when a distance is zero.
            // Distances truncate before scaling: vdistance 10.7 gives -10 and then -30, while
            // hdistance 10.7 gives 80.
            MouseEvent event = newPacket();

            // vertical wheel
            event.flags = 1024;
            event.wheelDelta = (short) ((short) ((int) -vdistance) * 3);
            MyApplication.getFrameQueue().offer(event);

            event = newPacket();

            // horizontal wheel
            event.flags = 2048;
            event.wheelDelta = (short) ((short) ((int) hdistance) * 8);
            MyApplication.getFrameQueue().offer(event);

        }

    }

    public final void onTap(TapInfo info) {
        // First call: sends the cursor position, then the press of button state at the same spot,
        // and posts message 4 for 30 ms after the touch began, on the same uptime clock the
        // handler uses, so it runs at once if that moment has passed. downEvent must be set. The
        // second call, from that message, sees dragging set and sends the release of the button
        // recorded in the TapInfo.
        if (!dragging) {

            MouseEvent event = buildPosition(cursorX, cursorY, 0, 0, info.bounds);
            MyApplication.getFrameQueue().offer(event);

            final Rect bounds = info.bounds;
            event = buildPosition(cursorX, cursorY, 0, 0, bounds);
            event.flags = buttonFlags(state, true);
            MyApplication.getFrameQueue().offer(event);

            dragging = true;
            pressedButton = state;
            handler.sendMessageAtTime(handler.obtainMessage(4, 101, 0, new TapInfo(pressedButton, bounds)),
                    downEvent.getDownTime() + 30);
        }
        else {

            MouseEvent event = buildPosition(cursorX, cursorY, 0, 0, info.bounds);
            event.flags = buttonFlags(info.button, false);
            MyApplication.getFrameQueue().offer(event);

            dragging = false;
        }
    }

}
