/*
 * Turns captured-pointer events into relative mouse packets and supplies the button and wheel
 * decoding that GenericMotionWatcher also uses. getButtonFlags returns one button or wheel bit per
 * event, and getScrollDelta gives the signed wheel amount; onCapturedPointer puts both into a
 * MouseEvent with a movement delta and offers it to the frame queue. Hover events are decoded by
 * comparing with the button state saved from the previous hover event, which is static and shared
 * by both listeners.
 */
package app.gesture;

import app.mouse.MouseEvent;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.norvilix.eate.MyApplication;

public final class PointerCapture implements View.OnCapturedPointerListener {

    /**
     * Button state from the last hover event seen by getButtonFlags from either listener; only
     * hover events update it.
     */
    public static int lastButtons;

    /**
     * Only scroll events count, and vertical wins over horizontal. A value of 1.0 gives 48, -0.5
     * gives -24, and magnitudes under 1/48 truncate to 0.
     */
    public static short getScrollDelta(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_SCROLL) return 0;
        float hdistance = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float vdistance = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        if (vdistance != 0) {
            return (short) (vdistance * (short) 48);
        }
        if (hdistance != 0) {
            return (short) (hdistance * (short) 48);
        }
        return 0;
    }

    /**
     * Bit layout: primary 1, secondary 4, tertiary 16, back 64, forward 256, each release bit
     * being its press bit shifted left once; vertical wheel 1024, horizontal 2048. Stylus primary
     * reports as secondary, stylus secondary as primary, and the raw value 256 like tertiary.
     */
    public static int getButtonFlags(MotionEvent event) {

        // Unmatched cases fall through to the checks of the following ones.
        switch (event.getAction()) {

            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:

                int oldButtons = lastButtons;
                int newButtons = event.getButtonState();

                lastButtons = newButtons;
                // The switch matches exact values, so only a change of exactly one button is
                // recognized: pressing primary and secondary together gives 3 and matches no case.
                // The press is checked before the release, so if one button goes down while
                // another goes up, only the press is reported.
                int pressed = newButtons & ~oldButtons;
                switch (pressed) {
                    case MotionEvent.BUTTON_PRIMARY:
                        return 1;
                    case MotionEvent.BUTTON_SECONDARY:
                        return 4;
                    case MotionEvent.BUTTON_TERTIARY:
                        return 16;
                    case MotionEvent.BUTTON_BACK:
                        return 64;
                    case MotionEvent.BUTTON_FORWARD:
                        return 256;
                    case MotionEvent.BUTTON_STYLUS_PRIMARY:
                        return 4;
                    case MotionEvent.BUTTON_STYLUS_SECONDARY:
                        return 1;
                    case 256:
                        return 16;
                }

                int released = oldButtons & ~newButtons;
                switch (released) {
                    case MotionEvent.BUTTON_PRIMARY:
                        return 2;
                    case MotionEvent.BUTTON_SECONDARY:
                        return 8;
                    case MotionEvent.BUTTON_TERTIARY:
                        return 32;
                    case MotionEvent.BUTTON_BACK:
                        return 128;
                    case MotionEvent.BUTTON_FORWARD:
                        return 512;
                    case MotionEvent.BUTTON_STYLUS_PRIMARY:
                        return 8;
                    case MotionEvent.BUTTON_STYLUS_SECONDARY:
                        return 2;
                    case 256:
                        return 32;
                }

                // falls through

            case MotionEvent.ACTION_BUTTON_PRESS: {

                // A hover event that matched neither set also arrives here and is checked against
                // the action button before reaching the release and scroll checks.
                switch (event.getActionButton()) {
                    case MotionEvent.BUTTON_PRIMARY:
                        return 1;
                    case MotionEvent.BUTTON_SECONDARY:
                        return 4;
                    case MotionEvent.BUTTON_TERTIARY:
                        return 16;
                    case MotionEvent.BUTTON_BACK:
                        return 64;
                    case MotionEvent.BUTTON_FORWARD:
                        return 256;
                    case MotionEvent.BUTTON_STYLUS_PRIMARY:
                        return 4;
                    case MotionEvent.BUTTON_STYLUS_SECONDARY:
                        return 1;
                    case 256:
                        return 16;
                }

                // falls through
            }

            case MotionEvent.ACTION_BUTTON_RELEASE: {

                // These labels match the press switch exactly, so a button unmatched there is
                // unmatched here too and control goes on to the scroll checks.
                switch (event.getActionButton()) {
                    case MotionEvent.BUTTON_PRIMARY:
                        return 2;
                    case MotionEvent.BUTTON_SECONDARY:
                        return 8;
                    case MotionEvent.BUTTON_TERTIARY:
                        return 32;
                    case MotionEvent.BUTTON_BACK:
                        return 128;
                    case MotionEvent.BUTTON_FORWARD:
                        return 512;
                    case MotionEvent.BUTTON_STYLUS_PRIMARY:
                        return 8;
                    case MotionEvent.BUTTON_STYLUS_SECONDARY:
                        return 2;
                    case 256:
                        return 32;
                }

                // falls through
            }

            case MotionEvent.ACTION_SCROLL: {

                // Scroll events return a wheel bit, vertical first to agree with getScrollDelta; a
                // scroll with both axes zero breaks out and returns 0.
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) != 0) {

                    // vertical wheel

                    return 1024;
                }

                if (event.getAxisValue(MotionEvent.AXIS_HSCROLL) != 0) {

                    // horizontal wheel

                    return 2048;
                }

                break;
            }

            default:
                return 0;
        }

        return 0;

    }

    @Override
    public final boolean onCapturedPointer(View view, MotionEvent event) {
        MouseEvent packet = new MouseEvent();

        packet.flags = getButtonFlags(event);
        packet.wheelDelta = getScrollDelta(event);

        // Captured packets carry movement deltas, not positions.
        packet.absolute = (byte) 0;

        if (event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) {
            packet.x = event.getX();
            packet.y = event.getY();
        }

        // Touchpad deltas come from the relative axes; if an event reports both sources, these
        // values replace the mouse ones. Other sources keep the default position.
        if (event.isFromSource(InputDevice.SOURCE_TOUCHPAD)) {
            packet.x = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
            packet.y = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
        }

        MyApplication.getFrameQueue().offer(packet);
        return true;
    }

}
