package listeners;

import app.gesture.DeviceStates;

import io.github.controlwear.virtual.joystick.android.JoystickView;

/**
 * Kind 8 drives the left thumb stick, kind 9 the right one.
 */
public final class JoystickMoveListener implements JoystickView.OnMoveListener {
    public final int kind;

    public JoystickMoveListener(int kind) {
        this.kind = kind;
    }

    // angle in degrees, strength in percent
    @Override
    public final void onMove(int angle, int strength) {
        DeviceStates.updateStick(angle, strength, kind == 8);
    }
}
