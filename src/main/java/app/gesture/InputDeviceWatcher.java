/*
 * Frees a device's controller slot when the device is removed; additions and changes are ignored
 * because getState binds a slot on the first event from a device.
 */
package app.gesture;

import app.keys.MultiHolder;

import android.hardware.input.InputManager;

public final class InputDeviceWatcher implements InputManager.InputDeviceListener {

    @Override
    public final void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public final void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public final void onInputDeviceRemoved(int deviceId) {
        // Same lock and same lazy four-slot setup as DeviceStates.getState; setting mode to 0 lets
        // getState give the slot to another device.
        synchronized (DeviceStates.lock) {
            if (DeviceStates.states == null) {
                DeviceStates.states = new MultiHolder[4];
                for (int i = 0; i < DeviceStates.states.length; i++)
                    DeviceStates.states[i] = new MultiHolder(3);
            }
            for (MultiHolder holder : DeviceStates.states) {
                if (holder.mode == deviceId)
                    holder.mode = 0;
            }
        }
    }

}
