/*
 * Keeps one input-state slot per game controller and turns controller motion into report frames on
 * the application's frame queue. getState hands out one of four holders keyed by device id and
 * creates them lazily under the shared lock. updateGamepad and updateStick rewrite fields of the
 * holder's current report in place and offer a copy only when something changed. getFilteredAxis
 * supplies dead-zoned axis values, and keyToButtonFlags gives button bits that share the report's
 * buttons field with the d-pad bits.
 */
package app.gesture;

import app.gamepad.CursorPosition;
import app.keys.MultiHolder;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norvilix.eate.MyApplication;

public abstract class DeviceStates {

    /**
     * Zero-length array used only as a monitor; InputDeviceWatcher synchronizes on it too when it
     * frees a slot.
     */
    public static final Object[] lock = new Object[0];

    /**
     * Four slots once created; a slot's mode holds the device id it serves, and 0 marks it free.
     */
    public static MultiHolder[] states;

    /**
     * Reads history sample index, or the current sample when index is negative. Returns 0 when the
     * device has no range for this axis and source, or when the value lies within the flat zone:
     * with flat 0.1, a value of 0.08 gives 0 and -0.5 stays -0.5.
     */
    public static float getFilteredAxis(MotionEvent event, InputDevice device, int axis, int index) {
        InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            float eps = range.getFlat();
            float val = index < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, index);
            if (Math.abs(val) > eps) return val;
        }
        return 0;
    }

    public static MultiHolder getState(int deviceId) {
        synchronized (lock) {
            if (states == null) {
                states = new MultiHolder[4];
                for (int i = 0; i < states.length; i++)
                    states[i] = new MultiHolder(3);
            }
            // Reuse the slot already bound to this id.
            for (MultiHolder holder : states) {
                if (holder.mode == deviceId) return holder;
            }
            // Otherwise claim the first free slot with a fresh holder, so values left by a removed
            // device do not carry over.
            for (int i = 0; i < states.length; i++) {
                if (states[i].mode == 0) {
                    states[i] = new MultiHolder(3);
                    states[i].mode = deviceId;
                    return states[i];
                }
            }
            // All four slots are busy, so slot 0 is evicted and reset for the new id.
            states[0] = new MultiHolder(3);
            states[0].mode = deviceId;
            return states[0];
        }
    }

    /**
     * Each button maps to one bit; Y's -32768 is the top bit of the signed short. The low four
     * bits stay free for the d-pad, and any other key gives 0.
     */
    public static short keyToButtonFlags(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
                return 4096;
            case KeyEvent.KEYCODE_BUTTON_B:
                return 8192;
            case KeyEvent.KEYCODE_BUTTON_X:
                return 16384;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return -32768;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return 256;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return 512;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return 64;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return 128;
            case KeyEvent.KEYCODE_BUTTON_START:
                return 16;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return 32;
        }
        return 0;
    }

    /**
     * index selects a history sample as in getFilteredAxis. The holder's state is edited in place,
     * and a copy taken first is compared afterwards so an unchanged sample sends nothing.
     */
    public static void updateGamepad(MotionEvent event, int index) {

        MultiHolder holder = getState(event.getDeviceId());
        InputDevice device = event.getDevice();
        CursorPosition last = ((CursorPosition) holder.state).clone();
        CursorPosition curr = ((CursorPosition) holder.state);

        // LT axis

        curr.report.leftTrigger = (byte) (int) (getFilteredAxis(event, device, MotionEvent.AXIS_LTRIGGER, index) * 255.0f);
        // Triggers scale 0..1 to 0..255, and the byte cast keeps only the bit pattern, so a full
        // pull of 255 reads as -1 in Java while 0.5 gives 127.
        curr.report.rightTrigger = (byte) (int) (getFilteredAxis(event, device, MotionEvent.AXIS_RTRIGGER, index) * 255.0f);

        curr.report.thumbLX =     (short) (int) (getFilteredAxis(event, device, MotionEvent.AXIS_X, index) * 32767.0f);
        // Joystick Y axes report up as negative, so both are negated to make up positive; a full
        // deflection of 1.0 becomes ±32767.
        curr.report.thumbLY =     (short) (int) (-getFilteredAxis(event, device, MotionEvent.AXIS_Y, index) * 32767.0f);

        curr.report.thumbRX =     (short) (int) (getFilteredAxis(event, device, MotionEvent.AXIS_Z, index) * 32767.0f);
        curr.report.thumbRY =     (short) (int) (-getFilteredAxis(event, device, MotionEvent.AXIS_RZ, index) * 32767.0f);

        // Hat axes are used only for their sign; a value within the flat zone becomes 0 and leaves
        // its d-pad bits clear.
        short leftX =  (short) (int) (getFilteredAxis(event, device, MotionEvent.AXIS_HAT_X, index) * 32767.0f);
        short leftY =  (short) (int) (getFilteredAxis(event, device, MotionEvent.AXIS_HAT_Y, index) * 32767.0f);

        // Only the four d-pad bits are cleared and rebuilt, so button bits set elsewhere survive.
        // Example: HAT_X of -1 gives leftX -32767, which sets bit 4.
        short flags = curr.report.buttons;

        // d-pad bits: up 1, down 2, left 4, right 8
        flags &= (short) ~4;
        flags &= (short) ~8;
        flags &= (short) ~1;
        flags &= (short) ~2;

        if (leftX > 0) {
            flags |= 8;
        }

        if (leftX < 0) {
            flags |= 4;
        }

        if (leftY > 0) {
            flags |= 2;
        }

        if (leftY < 0) {
            flags |= 1;
        }

        curr.report.buttons = flags;

        if (last.equals(curr)) return;
        // A copy is queued so later edits to the holder cannot change a frame already offered.
        MyApplication.getFrameQueue().offer(curr.clone());

    }

    /**
     * Sets one thumbstick from an angle d in degrees and a magnitude r scaled as a percentage: r
     * 100 at d 90 gives x 0 and y 32512, since 255*255/2 is 32512.5. It keys its slot on a fixed
     * id rather than a device id, and unlike updateGamepad it does not negate y.
     */
    public static void updateStick(int d, int r, boolean left) {

        MultiHolder holder = getState(-1430532899);
        CursorPosition last = ((CursorPosition) holder.state).clone();
        CursorPosition curr = ((CursorPosition) holder.state);

        short x = (short) (int) (Math.cos(Math.toRadians(d)) * r * 255.0 * 255.0 / 100.0 / 2.0);
        short y = (short) (int) (Math.sin(Math.toRadians(d)) * r * 255.0 * 255.0 / 100.0 / 2.0);

        if (left) {
            curr.report.thumbLX = x;
            curr.report.thumbLY = y;
        }
        else {
            curr.report.thumbRX = x;
            curr.report.thumbRY = y;
        }

        if (last.equals(curr)) return;

        MyApplication.getFrameQueue().offer(curr.clone());

    }

}
