package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import app.gamepad.CursorPosition;
import app.gesture.DeviceStates;
import app.gesture.InputDeviceWatcher;
import app.gesture.ScanCodeTable;
import app.keys.MultiHolder;

import com.norvilix.eate.ui.view.ButtonsViewFull;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The rules the input packets rest on (plain JUnit). */
public class InputRulesTest {
    @After
    public void reset() {
        DeviceStates.states = null;
        MyApplication.getFrameQueue().clear();
    }

    @Test
    public void gamepadStateCloneIsDeepAndEqualsSeesEveryField() {
        CursorPosition state = new CursorPosition();
        state.report.buttons = 4096;
        state.report.thumbLX = 100;
        CursorPosition copy = state.clone();
        assertNotSame(state.report, copy.report);
        assertEquals(state, copy);
        assertEquals(state.hashCode(), copy.hashCode());
        copy.report.buttons = 0;
        assertEquals(4096, state.report.buttons);
        List<Consumer<CursorPosition.Report>> changes = List.of(r -> r.buttons++, r -> r.leftTrigger++,
                r -> r.rightTrigger++, r -> r.thumbLX++, r -> r.thumbLY++, r -> r.thumbRX++, r -> r.thumbRY++);
        for (Consumer<CursorPosition.Report> change : changes) {
            CursorPosition other = state.clone();
            change.accept(other.report);
            assertNotEquals(state, other);
        }
    }

    @Test
    public void keyLabelsHaveShiftedFormsAndCoverTheFullKeyboard() {
        assertEquals(List.of("a", "A", "1", "!", "0", ")", ";", ":", "'", "\"", "`", "~", "F1", "F12", "Fn", "Paste", "0xe9"),
                List.of(label('A', false), label('A', true), label('1', false), label('1', true), label('0', false),
                        label('0', true), label(186, false), label(186, true), label(222, false), label(222, true),
                        label(192, false), label(192, true), label(112, true), label(123, false), label(224, false),
                        label(232, true), label(233, false)));
        for (short[] row : ButtonsViewFull.keyCodes) {
            for (short code : row) {
                assertFalse("key " + code, label(code, false).startsWith("0x") || label(code, true).startsWith("0x"));
            }
        }
    }

    private static String label(int code, boolean shifted) {
        return MultiHolder.lookupKeyLabel((short) code, shifted);
    }

    @Test
    public void scanCodesTellExtendedKeysApart() {
        int[][] keys = { // Android key code, VK code, extended flag
                {KeyEvent.KEYCODE_A, 'A', 0}, {KeyEvent.KEYCODE_9, '9', 0}, {KeyEvent.KEYCODE_ENTER, 13, 0},
                {KeyEvent.KEYCODE_NUMPAD_ENTER, 13, 2}, {KeyEvent.KEYCODE_CTRL_LEFT, 17, 0}, {KeyEvent.KEYCODE_CTRL_RIGHT, 17, 2},
                {KeyEvent.KEYCODE_DPAD_UP, 38, 2}, {KeyEvent.KEYCODE_NUMPAD_8, 38, 0}, {KeyEvent.KEYCODE_MOVE_HOME, 36, 2},
                {KeyEvent.KEYCODE_NUMPAD_7, 36, 0}, {KeyEvent.KEYCODE_FORWARD_DEL, 46, 2},
                {KeyEvent.KEYCODE_F12, 123, 0}, {KeyEvent.KEYCODE_VOLUME_UP, 0, 0}};
        for (int[] k : keys) {
            assertEquals("key " + k[0], k[1], ScanCodeTable.vkCodes[k[0]]);
            assertEquals("key " + k[0], k[2], ScanCodeTable.extendedKeys[k[0]]);
        }
    }

    @Test
    public void onScreenSticksScaleAndAreSentOnlyOnChange() {
        DeviceStates.updateStick(0, 100, true);
        DeviceStates.updateStick(0, 100, true);
        DeviceStates.updateStick(90, 100, true);
        DeviceStates.updateStick(180, 50, false);
        DeviceStates.updateStick(270, 0, false);
        List<String> sent = new ArrayList<>();
        for (Object o : MyApplication.getFrameQueue()) {
            CursorPosition.Report r = ((CursorPosition) o).report;
            sent.add(r.thumbLX + "," + r.thumbLY + "," + r.thumbRX + "," + r.thumbRY);
        }
        assertEquals(List.of("32512,0,0,0", "0,32512,0,0", "0,32512,-16256,0", "0,32512,0,0"), sent);
    }

    @Test
    public void deviceSlotsAreReusedFreedAndEvicted() {
        MultiHolder first = DeviceStates.getState(1);
        ((CursorPosition) first.state).report.buttons = 16;
        for (int id = 2; id <= 4; id++) {
            DeviceStates.getState(id);
        }
        assertSame(first, DeviceStates.getState(1));
        // a fifth device takes slot 0 with a fresh state
        MultiHolder fifth = DeviceStates.getState(5);
        assertSame(fifth, DeviceStates.states[0]);
        assertEquals(0, ((CursorPosition) fifth.state).report.buttons);
        // a removed device frees its slot for the next one
        MultiHolder second = DeviceStates.getState(2);
        new InputDeviceWatcher().onInputDeviceRemoved(2);
        MultiHolder sixth = DeviceStates.getState(6);
        assertNotSame(second, sixth);
        assertSame(sixth, DeviceStates.states[1]);
        assertSame(fifth, DeviceStates.getState(5));
    }
}
