package com.norvilix.eate;

import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.InputDevice.SOURCE_KEYBOARD;
import static android.view.InputDevice.SOURCE_MOUSE;
import static android.view.InputDevice.SOURCE_MOUSE_RELATIVE;
import static android.view.InputDevice.SOURCE_TOUCHSCREEN;
import static android.view.KeyEvent.KEYCODE_A;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_L2;
import static android.view.KeyEvent.KEYCODE_BUTTON_START;
import static android.view.KeyEvent.KEYCODE_FORWARD_DEL;
import static android.view.KeyEvent.KEYCODE_UNKNOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static android.view.MotionEvent.ACTION_BUTTON_PRESS;
import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_HOVER_MOVE;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_SCROLL;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.MotionEvent.AXIS_HAT_X;
import static android.view.MotionEvent.AXIS_HAT_Y;
import static android.view.MotionEvent.AXIS_HSCROLL;
import static android.view.MotionEvent.AXIS_LTRIGGER;
import static android.view.MotionEvent.AXIS_RTRIGGER;
import static android.view.MotionEvent.AXIS_RZ;
import static android.view.MotionEvent.AXIS_VSCROLL;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;
import static android.view.MotionEvent.AXIS_Z;
import static android.view.MotionEvent.BUTTON_PRIMARY;
import static android.view.MotionEvent.BUTTON_SECONDARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.gesture.DeviceStates;
import app.gesture.PointerCapture;
import app.gesture.TouchGesture;
import app.mouse.MouseEvent;

import audio.AudioThread;

import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.stream.StreamStandIn;

/** The user's input on the player, as the streaming stand-in decodes and records it. */
@Config(shadows = PlayerInputTest.DeviceKeyMap.class)
public class PlayerInputTest extends AppTest {
    private static final int PAD = 7;
    private UUID sessionId;
    private PlayerActivity player;
    private long downTime;

    /** A device's key character map: keyboard events, or null for text it cannot type (Robolectric's: no source, never null). */
    @Implements(KeyCharacterMap.class)
    public static class DeviceKeyMap extends ShadowKeyCharacterMap {
        @Implementation
        protected static KeyEvent[] nativeGetEvents(long ptr, char[] chars) {
            KeyEvent[] events = ShadowKeyCharacterMap.nativeGetEvents(ptr, chars);
            for (KeyEvent e : events) {
                if (e.getKeyCode() == KEYCODE_UNKNOWN) {
                    return null;
                }
                e.setSource(SOURCE_KEYBOARD);
            }
            return events;
        }
    }

    /** Opens the player on a started session of tester's, as the service does, and connects the input channel. */
    private void startPlayer() {
        StartedSessionEvent event = startedSession("Tver Home");
        sessionId = event.getSessionId();
        player = host.start(playerIntent(event));
        // The input channel connects at its first command, which is lost (as in the first commit): a throw-away one.
        MyApplication.getFrameQueue().offer(new MouseEvent());
        assertTrue(host.pumpUntil(() -> standIns.stream.isConnected(sessionId, StreamStandIn.INPUT), 10000));
    }

    /** The player's threads write some of these statics: they stop first. */
    @After
    public void resetInput() throws InterruptedException {
        MyApplication.releaseResources();
        DeviceStates.states = null;
        MyApplication.deviceState = null;
        MyApplication.isReady.set(true);
        AudioThread.microphoneOn.set(false);
        PointerCapture.lastButtons = 0;
        ShadowAudioRecord.clearSource();
    }

    /** Waits for n records of the channel and type: "k=v,..." of their fields, leaving out zeros and false. */
    private List<String> await(String ch, int type, int n) {
        host.pumpUntil(() -> records(ch, type).size() >= n, 10000);
        return records(ch, type).stream().map(r -> r.entrySet().stream()
                .filter(e -> !List.of("ch", "type").contains(e.getKey()) && !List.of(0, 0.0, false).contains(e.getValue()))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","))).collect(Collectors.toList());
    }

    private List<Map<String, Object>> records(String ch, int type) {
        return records(sessionId, ch).stream()
                .filter(r -> Integer.valueOf(type).equals(r.get("type"))).collect(Collectors.toList());
    }

    private static KeyEvent key(boolean down, int code, int repeat, int source) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code, repeat, 0, PAD, 0, 0, source);
    }

    /** A mouse or joystick event with (axis, value) pairs. */
    private static MotionEvent generic(int action, int source, float... axisValues) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axisValues.length; i += 2) {
            coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, new MotionEvent.PointerProperties[]{pointer(0)},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, PAD, 0, source, 0);
    }

    /** Fingers at (x, y) pairs; a down starts the gesture's clock. */
    private MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = pointer(i);
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        downTime = action == ACTION_DOWN ? now : downTime;
        return MotionEvent.obtain(downTime, now, action, props.length, props, coords, 0, 0, 1f, 1f, 3, 0,
                SOURCE_TOUCHSCREEN, 0);
    }

    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        p.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return p;
    }

    /** Lets time pass on the main looper (the gesture timers). */
    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger pressing and lifting an on-screen button found by its label under the view. */
    private void press(int parentId, String label) {
        press(parentId, label, ACTION_UP);
    }

    /** The same, ending with the given action (a cancel when a parent takes the gesture over). */
    private void press(int parentId, String label, int end) {
        Button button = button(player.findViewById(parentId), label);
        button.dispatchTouchEvent(touch(ACTION_DOWN, 2, 2));
        button.dispatchTouchEvent(touch(end, 2, 2));
    }

    private static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(int toggleId) {
        player.<ToggleButton>findViewById(toggleId).performClick();
        host.pump();
    }

    private boolean shown(int id) {
        return player.findViewById(id).isShown();
    }

    @Test
    public void keyboardKeysAndTypedTextReachServer() {
        startPlayer();
        player.dispatchKeyEvent(key(true, KEYCODE_A, 0, SOURCE_KEYBOARD));
        player.dispatchKeyEvent(key(false, KEYCODE_A, 0, SOURCE_KEYBOARD));
        player.dispatchKeyEvent(key(true, KEYCODE_FORWARD_DEL, 0, SOURCE_KEYBOARD));
        // volume keys go to the system, BACK is swallowed: neither is sent
        player.dispatchKeyEvent(key(true, KEYCODE_VOLUME_UP, 0, SOURCE_KEYBOARD));
        assertTrue(player.dispatchKeyEvent(key(true, KEYCODE_BACK, 0, SOURCE_KEYBOARD)));
        // text typed as characters, then in the Russian layout: the same keys as on a QWERTY keyboard
        player.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "go", 1, 0));
        player.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ок", 1, 0));
        assertEquals(List.of("vk=65", "vk=65,up=true", "vk=46,extended=true", "vk=71", "vk=71,up=true", "vk=79",
                "vk=79,up=true", "vk=74", "vk=74,up=true", "vk=82", "vk=82,up=true"), await("input", 10, 11));
        assertFalse(player.isFinishing());
    }

    @Test
    public void gamepadButtonsSticksAndHatReachServer() {
        startPlayer();
        InputDevice.Builder device = new InputDevice.Builder().setId(PAD).setSources(SOURCE_GAMEPAD | SOURCE_JOYSTICK);
        for (int axis : new int[]{AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_HAT_X, AXIS_HAT_Y, AXIS_LTRIGGER, AXIS_RTRIGGER}) {
            device.addMotionRange(axis, SOURCE_JOYSTICK, -1f, 1f, 0.05f, 0f, 0f);
        }
        InputDevice pad = device.build();
        View sfc = player.findViewById(R.id.player_sfc);
        player.dispatchKeyEvent(key(true, KEYCODE_BUTTON_A, 0, SOURCE_GAMEPAD));
        player.dispatchKeyEvent(key(true, KEYCODE_BUTTON_L2, 0, SOURCE_GAMEPAD));
        player.dispatchKeyEvent(key(false, KEYCODE_BUTTON_L2, 0, SOURCE_GAMEPAD));
        // left stick half right and full up, hat right, right trigger in; the same again is not sent; then centred
        float[] pushed = {AXIS_X, 0.5f, AXIS_Y, -1f, AXIS_HAT_X, 1f, AXIS_RTRIGGER, 1f};
        for (float[] axes : new float[][]{pushed, pushed, {AXIS_X, 0.01f}}) {
            MotionEvent stick = generic(ACTION_MOVE, SOURCE_JOYSTICK, axes);
            Shadow.<ShadowInputEvent>extract(stick).setDevice(pad);
            assertTrue(sfc.dispatchGenericMotionEvent(stick));
        }
        player.dispatchKeyEvent(key(false, KEYCODE_BUTTON_A, 0, SOURCE_GAMEPAD));
        assertEquals(List.of("buttons=4096", "buttons=4096,lt=255", "buttons=4096", "buttons=4104,rt=255,lx=16383,ly=32767",
                "buttons=4096", ""), await("input", 18, 6));
        // holding START: past ten repeats the stick pad toggle is checked and its pad shown
        player.dispatchKeyEvent(key(true, KEYCODE_BUTTON_START, 0, SOURCE_GAMEPAD));
        assertFalse(shown(R.id.left_stick_pad_layout));
        player.dispatchKeyEvent(key(true, KEYCODE_BUTTON_START, 11, SOURCE_GAMEPAD));
        assertTrue(player.<ToggleButton>findViewById(R.id.toggle_left_stick_pad).isChecked());
        assertTrue(shown(R.id.left_stick_pad_layout));
        assertEquals("buttons=16", await("input", 18, 7).get(6));
    }

    @Test
    public void touchGesturesReachServerAsMouse() {
        startPlayer();
        View sfc = player.findViewById(R.id.player_sfc);
        float w = sfc.getWidth(), h = sfc.getHeight();
        // tap: move there, press, and release 30 ms after the touch went down
        sfc.dispatchTouchEvent(touch(ACTION_DOWN, w / 4, h / 2));
        advance(50);
        sfc.dispatchTouchEvent(touch(ACTION_UP, w / 4, h / 2));
        advance(400);
        // two fingers moving up 60 px: the wheel turns down by 3 per pixel
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        sfc.dispatchTouchEvent(touch(ACTION_DOWN, 100, 200));
        sfc.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | second, 100, 200, 200, 200));
        sfc.dispatchTouchEvent(touch(ACTION_MOVE, 100, 140, 200, 140));
        sfc.dispatchTouchEvent(touch(ACTION_POINTER_UP | second, 100, 140, 200, 140));
        sfc.dispatchTouchEvent(touch(ACTION_UP, 100, 140));
        advance(400);
        // drag: held 200 ms presses, moving moves, lifting releases
        sfc.dispatchTouchEvent(touch(ACTION_DOWN, w / 4, h / 2));
        advance(250);
        sfc.dispatchTouchEvent(touch(ACTION_MOVE, w * 3 / 4, h / 2));
        sfc.dispatchTouchEvent(touch(ACTION_UP, w * 3 / 4, h / 2));
        String at = "x=0.25,y=0.5,absolute=true";
        assertEquals(List.of(at, "buttons=1," + at, "buttons=2," + at, "buttons=1024,wheel=-180,absolute=true",
                "buttons=2048,absolute=true", at, "buttons=1,absolute=true", "x=0.75,y=0.5,absolute=true", "buttons=2," + at),
                await("input", 9, 9));
    }

    @Test
    public void mouseAndCapturedPointerReachServer() {
        startPlayer();
        View sfc = player.findViewById(R.id.player_sfc);
        float w = sfc.getWidth(), h = sfc.getHeight();
        MotionEvent press = generic(ACTION_BUTTON_PRESS, SOURCE_MOUSE, AXIS_X, w / 2, AXIS_Y, h / 4);
        press.setActionButton(BUTTON_PRIMARY);
        assertTrue(sfc.dispatchGenericMotionEvent(press));
        sfc.dispatchGenericMotionEvent(generic(ACTION_SCROLL, SOURCE_MOUSE, AXIS_X, w / 2, AXIS_Y, h / 4, AXIS_VSCROLL, -1f));
        // the settings panel's cursor lock asks for pointer capture, which the system grants
        click(R.id.toggle_settings);
        assertTrue(shown(R.id.settings_layout));
        click(R.id.toggle_cursor_lock);
        ReflectionHelpers.callInstanceMethod(sfc.getViewRootImpl(), "handlePointerCaptureChanged",
                ClassParameter.from(boolean.class, true));
        assertTrue(sfc.dispatchCapturedPointerEvent(generic(ACTION_MOVE, SOURCE_MOUSE_RELATIVE, AXIS_X, 5f, AXIS_Y, -3f)));
        assertEquals(List.of("buttons=1,x=0.5,y=0.25,absolute=true", "buttons=1024,wheel=-48,x=0.5,y=0.25,absolute=true",
                "x=5.0,y=-3.0"), await("input", 9, 3));
    }

    @Test
    public void onScreenKeyboardAndPadsReachServer() {
        startPlayer();
        View full = player.findViewById(R.id.buttons_view_full);
        click(R.id.toggle_buttons_view_full);
        assertTrue(shown(R.id.buttons_view_full));
        press(R.id.buttons_view_full, "q");
        // Shift relabels the keys while held
        Button shift = button(full, "Shift");
        shift.dispatchTouchEvent(touch(ACTION_DOWN, 2, 2));
        assertTrue(button(full, "Q") != null && button(full, "!") != null && button(full, "q") == null);
        shift.dispatchTouchEvent(touch(ACTION_UP, 2, 2));
        assertTrue(button(full, "q") != null && button(full, "1") != null);
        // Fn hides and shows the top row
        button(full, "Fn").performClick();
        assertFalse(button(full, "Esc").isShown());
        button(full, "Fn").performClick();
        assertTrue(button(full, "Esc").isShown());
        // gamepad pads (a face button, a trigger), QWERTY and arrow panels
        click(R.id.toggle_gamepad_buttons);
        click(R.id.toggle_buttons_view_qwerty);
        click(R.id.toggle_arrows);
        assertTrue(shown(R.id.gamepad_buttons_layout) && shown(R.id.buttons_view_qwerty) && shown(R.id.buttons_view_arrows));
        press(R.id.buttons_view_rt, "A");
        press(R.id.buttons_view_lt, "LT");
        // a cancelled press releases too
        press(R.id.buttons_view_rt, "A", ACTION_CANCEL);
        press(R.id.buttons_view_lt, "LT", ACTION_CANCEL);
        press(R.id.buttons_view_qwerty, "W");
        press(R.id.buttons_view_arrows, "↑");
        assertEquals(List.of("vk=81", "vk=81,up=true", "vk=16", "vk=16,up=true", "vk=87", "vk=87,up=true",
                "vk=38,extended=true", "vk=38,up=true,extended=true"), await("input", 10, 8));
        assertEquals(List.of("buttons=4096", "", "lt=255", "", "buttons=4096", "", "lt=255", ""), await("input", 18, 8));
        // a later row's buttons follow each other, not the first row's
        View arrows = player.findViewById(R.id.buttons_view_arrows);
        assertEquals(button(arrows, "←").getId(),
                ((RelativeLayout.LayoutParams) button(arrows, "↓").getLayoutParams()).getRule(RelativeLayout.RIGHT_OF));
        click(R.id.toggle_buttons_view_full);
        assertFalse(shown(R.id.buttons_view_full));
    }

    @Test
    public void joysticksReachServerAsThumbSticks() {
        startPlayer();
        click(R.id.toggle_left_stick_pad);
        assertTrue(shown(R.id.left_stick_pad_layout));
        View left = player.findViewById(R.id.joystickView_left), right = player.findViewById(R.id.joystickView_right);
        // left knob fully right, right knob fully up; held, the same values are not sent again
        left.dispatchTouchEvent(touch(ACTION_DOWN, left.getWidth(), left.getHeight() / 2f));
        advance(200);
        left.dispatchTouchEvent(touch(ACTION_UP, left.getWidth(), left.getHeight() / 2f));
        right.dispatchTouchEvent(touch(ACTION_DOWN, right.getWidth() / 2f, 0));
        right.dispatchTouchEvent(touch(ACTION_UP, right.getWidth() / 2f, 0));
        assertEquals(List.of("lx=32512", "", "ry=32512", ""), await("input", 18, 4));
        click(R.id.toggle_left_stick_pad);
        assertFalse(shown(R.id.left_stick_pad_layout));
    }

    @Test
    public void clipboardPasteAndVideoCompressionGoOverControlChannel() {
        startPlayer();
        ClipboardManager clipboard = player.getSystemService(ClipboardManager.class);
        click(R.id.toggle_buttons_view_full);
        // the paste key sends the clipboard, at most 127 characters
        for (String text : new String[]{"Hello, мир!", "x".repeat(200)}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            button(player.findViewById(R.id.buttons_view_full), "Paste").performClick();
        }
        assertEquals(List.of("text=Hello, мир!", "text=" + "x".repeat(127)), await("control", 17, 2));
        click(R.id.toggle_settings);
        click(R.id.toggle_video_compression);
        click(R.id.toggle_video_compression);
        assertEquals(List.of("id=1", ""), await("control", 8, 2));
    }

    @Test
    public void microphoneToggleAsksPermissionAndSendsAudio() {
        // a device microphone gives 20 ms of sound every 20 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                SystemClock.sleep(20);
                return size;
            }
        });
        startPlayer();
        click(R.id.toggle_settings);
        // the permission dialog opens; the user allows
        player.<ToggleButton>findViewById(R.id.toggle_microphone_test).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host.app).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(host.pumpUntil(() -> !records("control", 13).isEmpty(), 10000));
        Map<String, Object> frame = records("control", 13).get(0);
        assertEquals(List.of(0, 3840, 0xFFFE, 2, 48000, 16), List.of(frame.get("seq"), frame.get("length"),
                frame.get("formatTag"), frame.get("channels"), frame.get("rate"), frame.get("bits")));
        click(R.id.toggle_microphone_test);
        assertFalse(AudioThread.microphoneOn.get());
    }

    @Test
    public void pointerButtonChangesAndWheelAxesGiveMouseFlags() {
        // hovering while the button state changes: the press or release bit of the one changed button
        int[] states = {BUTTON_PRIMARY, BUTTON_PRIMARY | BUTTON_SECONDARY, BUTTON_SECONDARY, 0, 0};
        int[] flags = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            MotionEvent hover = generic(ACTION_HOVER_MOVE, SOURCE_MOUSE);
            hover.setButtonState(states[i]);
            flags[i] = PointerCapture.getButtonFlags(hover);
        }
        assertEquals("[1, 4, 2, 8, 0]", Arrays.toString(flags));
        // the vertical wheel wins over the horizontal one; 48 per step
        MotionEvent both = generic(ACTION_SCROLL, SOURCE_MOUSE, AXIS_VSCROLL, 1f, AXIS_HSCROLL, 1f);
        MotionEvent side = generic(ACTION_SCROLL, SOURCE_MOUSE, AXIS_HSCROLL, -0.5f);
        assertEquals(List.of(1024, 48, 2048, -24), List.of(PointerCapture.getButtonFlags(both),
                (int) PointerCapture.getScrollDelta(both), PointerCapture.getButtonFlags(side), (int) PointerCapture.getScrollDelta(side)));
    }

    @Test
    public void touchPositionsClampAndWheelTruncatesBeforeScaling() {
        Rect bounds = new Rect(0, 0, 200, 100);
        MouseEvent inside = TouchGesture.buildPosition(50, 25, 3, -4, bounds);
        MouseEvent outside = TouchGesture.buildPosition(-10, 150, 3, -4, bounds);
        // without a server cursor the moves are relative: the negated deltas
        MyApplication.isReady.set(false);
        MouseEvent relative = TouchGesture.buildPosition(50, 25, 3, -4, bounds);
        assertEquals(List.of(0.25, 0.25, 0.0, 1.0, -3.0, 4.0, 0), List.of(inside.x, inside.y, outside.x, outside.y,
                relative.x, relative.y, (int) relative.absolute));
        TouchGesture twoFingers = new TouchGesture();
        twoFingers.state = 2;
        twoFingers.dispatchScroll(10.7f, 10.7f, bounds);
        twoFingers.dispatchScroll(-0.9f, 0.9f, bounds);
        assertEquals(List.of("1024:-30", "2048:80", "1024:0", "2048:0"), MyApplication.getFrameQueue().stream()
                .map(o -> ((MouseEvent) o).flags + ":" + ((MouseEvent) o).wheelDelta).collect(Collectors.toList()));
    }
}
