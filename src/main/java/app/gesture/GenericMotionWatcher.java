/*
 * Routes generic motion from a view: joystick moves become gamepad frames through DeviceStates,
 * and every other event becomes an absolute mouse packet on the frame queue.
 */
package app.gesture;

import app.mouse.MouseEvent;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.norvilix.eate.MyApplication;

public final class GenericMotionWatcher implements View.OnGenericMotionListener {

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {

        if (event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {

            // Batched history samples are replayed oldest first, then the current sample as index
            // -1, so each intermediate position can produce its own frame.
            final int count = event.getHistorySize();
            for (int i = 0; i < count; i++) DeviceStates.updateGamepad(event, i);
            DeviceStates.updateGamepad(event, -1);

            return true;
        }

        MouseEvent packet = new MouseEvent();

        packet.flags = PointerCapture.getButtonFlags(event);
        packet.wheelDelta = PointerCapture.getScrollDelta(event);

        packet.absolute = (byte) 1;

        // Pointer positions are normalized to the view size, so x 540 in a 1080-wide view gives
        // 0.5; other sources keep the packet's default position.
        if (event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            packet.x = event.getX() / view.getWidth();
            packet.y = event.getY() / view.getHeight();
        }

        MyApplication.getFrameQueue().offer(packet);
        return true;
    }

}
