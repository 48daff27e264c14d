/*
 * Runs the full-screen player for one remote session and turns every local input into frames for
 * the shared queues in MyApplication. onCreate reads the session parameters from the intent and
 * connects the reader, writer, decoder, monitor and encoder threads on ports offset from the
 * session port. It then builds the on-screen keyboard, gamepad pads and joysticks, and starts the
 * two audio threads once per process. dispatchKeyEvent converts gamepad and keyboard keys into
 * report snapshots or key frames for the frame queue. EventBus subscribers close the activity when
 * the session stops, refresh labels and the pointer icon, and answer liveness pings.
 */
package com.norvilix.eate.ui.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.gamepad.CursorPosition;

import app.gesture.DeviceStates;
import app.gesture.InputDeviceWatcher;
import app.gesture.ScanCodeTable;

import org.parceler.Parcels;

import app.ui.BaseFragmentActivity;
import ui.BindingToggleListener;
import app.ui.ButtonClickListener;
import app.ui.PlayerToggleListener;
import ui.SessionToggleListener;
import app.ui.SettingToggleListener;

import app.keypad.ButtonBinding;
import app.keypad.ButtonKeyListener;
import app.keypad.ButtonTouchListener;

import app.keys.MultiHolder;

import audio.AudioThread;

import packets.KeepAlive;
import app.events.MouseMove;

import listeners.JoystickMoveListener;

import android.content.Context;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.service.LayoutUpdatedEvent;
import com.norvilix.eate.service.PingActivityEvent;
import com.norvilix.eate.service.PongActivityEvent;
import com.norvilix.eate.service.StopSessionEvent;
import com.norvilix.eate.service.StoppedSessionEvent;
import com.norvilix.eate.service.NoOpHolder;
import com.norvilix.eate.ui.view.ButtonsView;
import com.norvilix.eate.ui.view.ButtonsViewFull;
import com.norvilix.eate.ui.view.MySurfaceView;
import com.norvilix.eate.ui.view.MyToggleButton;

import io.github.controlwear.virtual.joystick.android.JoystickView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;

import org.greenrobot.eventbus.ThreadMode;

public class PlayerActivity extends BaseFragmentActivity {

    /**
     * Passed to the toggle listeners built here as their mode argument wherever no specific mode
     * is wanted.
     */
    public static final int NONE = 0;

    /**
     * Overrides a base-class handler with an empty body, so a started-session event causes no
     * action in the player.
     */
    @Override
    public final void onEvent(StartedSessionEvent event) {

    }

    /**
     * Delivered on the main thread because it touches views: labels are rebuilt with the false
     * flag and the view is invalidated so the new text is drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(LayoutUpdatedEvent event) {
        ButtonsViewFull buttonsViewFull = findViewById(R.id.buttons_view_full);
        buttonsViewFull.updateLabels(false);
        buttonsViewFull.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoppedSessionEvent event) {
        // The activity finishes before the shared resources are released, so its views are gone
        // before the threads and queues behind them are torn down.
        this.finish();
        try {
            MyApplication.releaseResources();
        } catch (InterruptedException e) {
            // An interrupted release is rethrown unchecked, which crashes the main thread rather
            // than leaving the resources half-released without notice.
            throw new RuntimeException(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoOpHolder event) {
        // The lookup can return null if the event arrives before setContentView or after teardown,
        // so the refresh is skipped in that case.
        MySurfaceView player_sfc = findViewById(R.id.player_sfc);
        if (player_sfc != null) {
            player_sfc.updatePointerIcon();
        }
    }

    /**
     * ASYNC delivery runs this on an EventBus background thread, so the pong is posted without
     * waiting for the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(PingActivityEvent event) {
        EventBus.getDefault().post(new PongActivityEvent());
    }

    /**
     * Wires a toggle to show or hide a panel, and starts with the panel hidden and the toggle
     * unchecked. The listener is returned so a caller can wrap it in another listener, as onCreate
     * does.
     */
    public static PlayerToggleListener bindToggle(ToggleButton toggle, View view) {
        PlayerToggleListener listener = new PlayerToggleListener(view, NONE);
        toggle.setOnCheckedChangeListener(listener);
        view.setVisibility(View.GONE);
        toggle.setChecked(false);
        return listener;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent currKeyEventState) {

        // Holding START fills the left-stick toggle's ratio with the repeat count over 10; for
        // example 5 repeats give 0.5. Above 10 repeats the toggle is checked and focused and the
        // ratio resets. This block does not return, so START still goes through the gamepad path
        // below.
        if (currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START &&
                currKeyEventState.getAction() == KeyEvent.ACTION_DOWN) {
            MyToggleButton toggle_left_stick_pad = findViewById(R.id.toggle_left_stick_pad);
            toggle_left_stick_pad.setMRatio(currKeyEventState.getRepeatCount() / 10f);
            if (currKeyEventState.getRepeatCount() > 10) {
                toggle_left_stick_pad.setChecked(true);
                toggle_left_stick_pad.setFocusable(true);
                toggle_left_stick_pad.setFocusableInTouchMode(true);
                toggle_left_stick_pad.requestFocus();
                toggle_left_stick_pad.setMRatio(0.0f);
            } else {
                toggle_left_stick_pad.setChecked(false);
                if (currKeyEventState.getRepeatCount() == 0) {
                    toggle_left_stick_pad.setMRatio(0.0f);
                }
            }
        }

        // Virtual hard keys are reported as unhandled so the system keeps processing them.
        if ((currKeyEventState.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0) return false;
        // BACK is consumed and never reaches the system, so it cannot close the player.
        if (currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_BACK) return true;
        // While an on-screen button has focus, keys take the normal route so that button can
        // handle them.
        if (getCurrentFocus() instanceof Button || getCurrentFocus() instanceof ToggleButton) {
            return super.dispatchKeyEvent(currKeyEventState);
        }

        // BEGIN is gamepad?
        if (currKeyEventState.isFromSource(InputDevice.SOURCE_GAMEPAD)) {
            // Each device id has its own state object in DeviceStates, so two gamepads keep
            // separate button masks.
            MultiHolder deviceState = DeviceStates.getState(currKeyEventState.getDeviceId());
            CursorPosition state = (CursorPosition) deviceState.state;
            switch (currKeyEventState.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Press sets the button bits and release clears them; L2 and R2 are digital
                    // keys here, so their triggers jump between 0 and full 0xff.
                    state.report.buttons |= DeviceStates.keyToButtonFlags(currKeyEventState);
                    if (currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2) {
                        state.report.leftTrigger = (byte) 0xff;
                    }
                    if (currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2) {
                        state.report.rightTrigger = (byte) 0xff;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    // The complement is cast back to short so only the 16-bit button mask is
                    // combined, and any bits for other held buttons stay set.
                    state.report.buttons &= (short) ~DeviceStates.keyToButtonFlags(currKeyEventState);
                    if (currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2) {
                        state.report.leftTrigger = 0;
                    }
                    if (currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2) {
                        state.report.rightTrigger = 0;
                    }
                    break;
            }
            // A clone of the state is queued rather than the live object, which later events keep
            // changing. offer drops the snapshot without blocking if the queue is full.
            BlockingQueue<Object> q = MyApplication.getFrameQueue();
            q.offer(state.clone());
            return true;
        }
        // END is gamepad?

        if (
                currKeyEventState.getSource() != InputDevice.SOURCE_KEYBOARD
                        &&
                        (currKeyEventState.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != KeyEvent.FLAG_SOFT_KEYBOARD) {
            // Only events whose source equals the keyboard source, or that carry the soft-keyboard
            // flag, go on to the key-frame path; all others get default handling.
            return super.dispatchKeyEvent(currKeyEventState);
        }

        // Non-short-circuit ORs are used on booleans here; the result equals a logical OR.
        boolean isVolumeButton = (KeyEvent.KEYCODE_VOLUME_UP == currKeyEventState.getKeyCode() |
                KeyEvent.KEYCODE_VOLUME_DOWN == currKeyEventState.getKeyCode() |
                KeyEvent.KEYCODE_VOLUME_MUTE == currKeyEventState.getKeyCode());

        // Volume keys are left to the system, which with the stream set in onCreate changes media
        // volume.
        if (isVolumeButton) {
            return super.dispatchKeyEvent(currKeyEventState);
        }

        // BEGIN is onscreen keyboard?
        int scanCode = currKeyEventState.getScanCode();
        int code = currKeyEventState.getKeyCode();
        int source = currKeyEventState.getSource();


        // Text committed in one ACTION_MULTIPLE event carries characters but no key code, so it is
        // split into single key events and each is sent back through this method.
        if (currKeyEventState.getAction() == KeyEvent.ACTION_MULTIPLE && currKeyEventState.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            KeyCharacterMap kcm = KeyCharacterMap.load(currKeyEventState.getDeviceId());
            if (kcm != null) {
                String chars = currKeyEventState.getCharacters();
                if (chars != null) {

                    // Each lower-cased character found in the lookup string is replaced by the
                    // ScanCodeTable.layoutChars entry at the same index. Characters not found are
                    // dropped. This gives a second spelling to try when the device map cannot
                    // produce events for the original text.
                    char regularChars[] = chars.toLowerCase().toCharArray();
                    String selectedCaseChars = "ёйцукенгшщзхъфывапролджэячсмитьбю";
                    short codes[] = ScanCodeTable.vkCodes;

                    StringBuilder sb = new StringBuilder();
                    for (char regularChar : regularChars) {
                        int i = selectedCaseChars.indexOf(regularChar);
                        if (i != -1) {
                            sb.append(ScanCodeTable.layoutChars[i]);
                        }
                    }

                    // getEvents returns null when the characters cannot be typed with this map,
                    // which is when the mapped spelling is tried instead.
                    KeyEvent events[] = kcm.getEvents(chars.toCharArray());
                    if (events == null) {
                        events = kcm.getEvents(sb.toString().toCharArray());
                    }
                    if (events != null) {
                        for (KeyEvent e : events) {
                            // Recursion is bounded because the generated events are plain down and
                            // up events, not ACTION_MULTIPLE.
                            this.dispatchKeyEvent(e);
                        }
                    }
                }
            }
        }

        // A key frame is built for every event that reaches this point, including the
        // ACTION_MULTIPLE one, whose KEYCODE_UNKNOWN index chooses its code.
        MouseMove eventFrame = new MouseMove();
        // The Android key code is the index into the code table; a table entry of zero means the
        // key has no remote counterpart.
        eventFrame.code = ScanCodeTable.vkCodes[currKeyEventState.getKeyCode()];

        // 0 = key down, 1 = key up
        if (currKeyEventState.getAction() == KeyEvent.ACTION_DOWN) {
            eventFrame.flags = 0;
        }
        // For an action that is neither down nor up, flags keeps its default value before the
        // extended bit is ORed in.
        if (currKeyEventState.getAction() == KeyEvent.ACTION_UP) {
            eventFrame.flags = 1;
        }

        eventFrame.flags |= ScanCodeTable.extendedKeys[currKeyEventState.getKeyCode()];

        // Keys whose table code is zero are dropped, but the event is still reported as handled.
        if (eventFrame.code != 0) {
            BlockingQueue<Object> q = MyApplication.getFrameQueue();
            q.offer(eventFrame);
        }

        // Every event that reaches this point is consumed, whether or not a frame was queued.
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on for the whole session, and minimal post-processing is requested for
        // the video surface.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setPreferMinimalPostProcessing(true);
        setContentView(R.layout.activity_player);
        findViewById(android.R.id.content).getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.systemBars());
        Bundle bundle = this.getIntent().getExtras();
        // Without extras there are no session parameters, so the activity closes at once.
        if (bundle == null) {
            this.finish();
            return;
        }
        StartedSessionEvent session_started = Parcels.unwrap(bundle.getParcelable("sessionParams"));
        // This intent action asks for the session to be closed instead of shown: a stop request
        // goes to the bus, the activity finishes, and shared resources are released without
        // building any UI.
        if ("com.norvilix.eate.ACTION_SESSION_CLOSE".equals(this.getIntent().getAction())) {
            EventBus.getDefault().post(new StopSessionEvent(session_started.getSessionId(),
                    ServiceFactory.getService((MyApplication) this.getApplication())));
            this.finish();
            try {
                MyApplication.releaseResources();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            return;
        }

        try {
            // Each stream uses its own port offset from the session port: encoder +1, reader +2,
            // writer +3, monitor +4 and decoder +5, and all of them use the same session token.
            MyApplication.getReaderThread().connect(session_started.getIp(), (session_started.getPort() + 2), session_started.getSessionToken());
            MyApplication.getWriterThread().connect(session_started.getIp(), (session_started.getPort() + 3), session_started.getSessionToken());
            MyApplication.getDecoderThread().connect(session_started.getIp(), (session_started.getPort() + 5), session_started.getSessionToken());
            MyApplication.getMonitorThread().connect(session_started.getIp(), (session_started.getPort() + 4), session_started.getSessionToken());
            MyApplication.getEncoderThread().connect(session_started.getIp(), (session_started.getPort() + 1), session_started.getSessionToken());
        } catch (IOException e) {
            // A connection failure is posted to the bus as the exception object, and the UI setup
            // below still runs.
            EventBus.getDefault().post(e);
        }

        ToggleButton toggle_settings = findViewById(R.id.toggle_settings);
        toggle_settings.setOnCheckedChangeListener(new SettingToggleListener(NONE));

        ButtonsViewFull buttons_view_full = findViewById(R.id.buttons_view_full);
        ToggleButton toggle_buttons_view_full = findViewById(R.id.toggle_buttons_view_full);

        buttons_view_full.setPadding(0, 0, 0, 0);
        // Builds the full keyboard as 6 rows of plain Buttons, so keyCodes must have at least 6
        // rows. Button ids count up from 1 across all rows.
        short[][] codes = ButtonsViewFull.keyCodes;
        LinearLayout lastRow = null;
        int id = 1;
        for (int r = 0; r < 6; r++) {
            short[] row = codes[r];

            LinearLayout tableRow = new LinearLayout(buttons_view_full.getContext());

            // lastRow keeps the first row created and is never reassigned; it is the view handed
            // to the code-224 click listener.
            if (lastRow == null) {
                lastRow = tableRow;
            }

            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableRow.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // With a weight sum of 14 and zero-width buttons, each key gets weight/14 of the row
            // width; for example the code-32 key with weight 4.0 takes 4/14.
            tableRow.setWeightSum(14f);

            buttons_view_full.addView(tableRow);

            for (short code : row) {

                // relative widths of the wider keys
                float weight = 1.0f;

                // Only the codes listed below get a weight other than 1.0.
                if (code == 192) {
                    weight = 0.8f;
                }
                if (code == 8) {
                    weight = 1.2f;
                }
                if (code == 20) {
                    weight = 1.3f;
                }
                if (code == 13) {
                    weight = 1.7f;
                }
                if (code == 16) {
                    weight = 1.8f;
                }
                if (code == 17) {
                    weight = 1.6f;
                }
                if (code == 32) {
                    weight = 4.0f;
                }
                if (code == 18) {
                    weight = 1.6f;
                }
                if (code == 232) {
                    weight = 1.4f;
                }

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        buttons_view_full.dpToPx(0),
                        buttons_view_full.dpToPx(48),
                        weight
                );

                // Negative margins pull neighbouring buttons over each other's built-in padding so
                // the keys sit tightly together.
                buttonParams.setMargins(
                        -buttons_view_full.dpToPx(3),
                        -buttons_view_full.dpToPx(4),
                        -buttons_view_full.dpToPx(3),
                        -buttons_view_full.dpToPx(4)
                );

                String titleHex = MultiHolder.lookupKeyLabel(code, false);
                Button button = new Button(buttons_view_full.getContext());
                button.setAllCaps(false);
                button.setText(titleHex);
                button.setLayoutParams(buttonParams);
                button.setId(id++);

                button.setHeight(buttons_view_full.dpToPx(24));
                button.setMinimumWidth(0);
                button.setMinWidth(0);
                button.setPadding(2, 2, 2, 2);
                button.getBackground().setAlpha(128);

                // Code 0 marks a gap: the button is invisible but still takes up its weight in the
                // row.
                if (code == 0) {
                    button.setVisibility(View.INVISIBLE);
                }

                // Two codes open actions through click listeners; every other key is sent through
                // the key and touch listeners with its code.
                if (code == 224) {
                    button.setOnClickListener(new ButtonClickListener(4, lastRow));
                } else if (code == 232) {
                    button.setOnClickListener(new ButtonClickListener(5, buttons_view_full));
                } else {
                    button.setOnKeyListener(new ButtonKeyListener(buttons_view_full, code, button));
                    button.setOnTouchListener(new ButtonTouchListener(buttons_view_full, code));
                }

                tableRow.addView(button);
            }
        }

        PlayerToggleListener onScreenKeyboardToggleListener = bindToggle(toggle_buttons_view_full, buttons_view_full);
        // bindToggle already hid the keyboard and set a listener; that listener is replaced with a
        // wrapper that still calls it.
        toggle_buttons_view_full.setOnCheckedChangeListener(new BindingToggleListener(onScreenKeyboardToggleListener, 0));

        ButtonsView buttonsViewA = findViewById(R.id.buttons_view_lt);
        LinkedList<ButtonBinding> bindingsListLT = new LinkedList<>();
        // Each entry becomes one button in list order. The entries with a null label and 9, and
        // with "\t" and 8, appear between groups of buttons in every list here.
        bindingsListLT.add(new ButtonBinding("LT", 4, 1));
        bindingsListLT.add(new ButtonBinding("◎", 3, 64));
        bindingsListLT.add(new ButtonBinding("RT", 4, 0));
        bindingsListLT.add(new ButtonBinding(null, 9));
        bindingsListLT.add(new ButtonBinding("LB", 3, 256));
        bindingsListLT.add(new ButtonBinding("□", 3, 32));
        bindingsListLT.add(new ButtonBinding("RB", 3, 512));
        bindingsListLT.add(new ButtonBinding(null, 9));
        bindingsListLT.add(new ButtonBinding("\t", 8));
        bindingsListLT.add(new ButtonBinding("", 3, 1));
        bindingsListLT.add(new ButtonBinding(null, 9));
        bindingsListLT.add(new ButtonBinding("", 3, 4));
        bindingsListLT.add(new ButtonBinding("\t", 8));
        bindingsListLT.add(new ButtonBinding("", 3, 8));
        bindingsListLT.add(new ButtonBinding(null, 9));
        bindingsListLT.add(new ButtonBinding("\t", 8));
        bindingsListLT.add(new ButtonBinding("", 3, 2));

        buttonsViewA.layoutButtons(bindingsListLT, 48);

        ButtonsView buttonsViewB = findViewById(R.id.buttons_view_rt);
        LinkedList<ButtonBinding> bindingsListRT = new LinkedList<>();
        bindingsListRT.add(new ButtonBinding("LT", 4, 1));
        bindingsListRT.add(new ButtonBinding("◎", 3, 128));
        bindingsListRT.add(new ButtonBinding("RT", 4, 0));
        bindingsListRT.add(new ButtonBinding(null, 9));
        bindingsListRT.add(new ButtonBinding("LB", 3, 256));
        bindingsListRT.add(new ButtonBinding("☰", 3, 16));
        bindingsListRT.add(new ButtonBinding("RB", 3, 512));
        bindingsListRT.add(new ButtonBinding(null, 9));
        bindingsListRT.add(new ButtonBinding("\t", 8));
        // The numeric arguments after each 3 are single bits of a 16-bit mask; -32768 is the top
        // bit 0x8000 written as a signed short.
        bindingsListRT.add(new ButtonBinding("Y", 3, -32768));
        bindingsListRT.add(new ButtonBinding(null, 9));
        bindingsListRT.add(new ButtonBinding("X", 3, 16384));
        bindingsListRT.add(new ButtonBinding("\t", 8));
        bindingsListRT.add(new ButtonBinding("B", 3, 8192));
        bindingsListRT.add(new ButtonBinding(null, 9));
        bindingsListRT.add(new ButtonBinding("\t", 8));
        bindingsListRT.add(new ButtonBinding("A", 3, 4096));

        buttonsViewB.layoutButtons(bindingsListRT,48);


        ButtonsView buttonsViewQ = findViewById(R.id.buttons_view_qwerty);
        LinkedList<ButtonBinding> bindingsListQWERTY = new LinkedList<>();

        bindingsListQWERTY.add(new ButtonBinding("Q", 1, KeyEvent.KEYCODE_Q));
        bindingsListQWERTY.add(new ButtonBinding("W", 1, KeyEvent.KEYCODE_W));
        bindingsListQWERTY.add(new ButtonBinding("E", 1, KeyEvent.KEYCODE_E));
        bindingsListQWERTY.add(new ButtonBinding("R", 1, KeyEvent.KEYCODE_R));
        bindingsListQWERTY.add(new ButtonBinding(null, 9));
        bindingsListQWERTY.add(new ButtonBinding("A", 1, KeyEvent.KEYCODE_A));
        bindingsListQWERTY.add(new ButtonBinding("S", 1, KeyEvent.KEYCODE_S));
        bindingsListQWERTY.add(new ButtonBinding("D", 1, KeyEvent.KEYCODE_D));
        bindingsListQWERTY.add(new ButtonBinding("F", 1, KeyEvent.KEYCODE_F));
        bindingsListQWERTY.add(new ButtonBinding(null, 9));
        bindingsListQWERTY.add(new ButtonBinding("Z", 1, KeyEvent.KEYCODE_Z));

        buttonsViewQ.layoutButtons(bindingsListQWERTY,64);

        ButtonsView buttonsViewA1 = findViewById(R.id.buttons_view_arrows);

        LinkedList<ButtonBinding> buttonsArrows = new LinkedList<>();
        buttonsArrows.add(new ButtonBinding("\u294e", 1, KeyEvent.KEYCODE_SPACE));
        buttonsArrows.add(new ButtonBinding("↑", 1, KeyEvent.KEYCODE_DPAD_UP));
        buttonsArrows.add(new ButtonBinding("\t", 8));
        buttonsArrows.add(new ButtonBinding(null, 9));
        buttonsArrows.add(new ButtonBinding("←", 1, KeyEvent.KEYCODE_DPAD_LEFT));
        buttonsArrows.add(new ButtonBinding("↓", 1, KeyEvent.KEYCODE_DPAD_DOWN));
        buttonsArrows.add(new ButtonBinding("→", 1, KeyEvent.KEYCODE_DPAD_RIGHT));

        buttonsViewA1.layoutButtons(buttonsArrows,64);

        ToggleButton toggle_gamepad_buttons = findViewById(R.id.toggle_gamepad_buttons);
        bindToggle(toggle_gamepad_buttons, findViewById(R.id.gamepad_buttons_layout));

        ToggleButton toggle_left_stick_pad = findViewById(R.id.toggle_left_stick_pad);
        PlayerToggleListener keypadToggleListener = bindToggle(toggle_left_stick_pad, findViewById(R.id.left_stick_pad_layout));
        // The same wrap-after-bind pattern as the keyboard toggle, with 1 passed to the wrapper
        // instead of 0.
        toggle_left_stick_pad.setOnCheckedChangeListener(new BindingToggleListener(keypadToggleListener, 1));

        ToggleButton toggle_buttons_view_qwerty = findViewById(R.id.toggle_buttons_view_qwerty);
        bindToggle(toggle_buttons_view_qwerty, findViewById(R.id.buttons_view_qwerty));

        ToggleButton toggle_arrows = findViewById(R.id.toggle_arrows);
        bindToggle(toggle_arrows, findViewById(R.id.buttons_view_arrows));


        ToggleButton toggle_cursor_lock = (ToggleButton) findViewById(R.id.toggle_cursor_lock);
        toggle_cursor_lock.setOnCheckedChangeListener(new SettingToggleListener(1));

        ToggleButton toggle_video_compression = (ToggleButton) findViewById(R.id.toggle_video_compression);
        toggle_video_compression.setOnCheckedChangeListener(new SettingToggleListener(2));

        ToggleButton toggle_microphone_test = findViewById(R.id.toggle_microphone_test);
        toggle_microphone_test.setOnCheckedChangeListener(new PlayerToggleListener(this, 1));

        ToggleButton toggle_disconnect = findViewById(R.id.toggle_disconnect);
        toggle_disconnect.setOnCheckedChangeListener(new SessionToggleListener(this, session_started));

        // The left and right joysticks send through listeners built with 8 and 9.
        JoystickView joystick_left = (JoystickView) findViewById(R.id.joystickView_left);
        joystick_left.setOnMoveListener(new JoystickMoveListener(8));
        JoystickView joystick_right = (JoystickView) findViewById(R.id.joystickView_right);
        joystick_right.setOnMoveListener(new JoystickMoveListener(9));

        MyApplication.getReaderThread();
        MyApplication.getWriterThread();
        MyApplication.getDecoderThread();
        MyApplication.getMonitorThread();
        // The shared lock makes sure only one receiver and one sender audio thread are ever
        // created, even when the activity is recreated. Each thread is stored before it starts, so
        // a second check sees it.
        synchronized (MyApplication.lock) {
            if (MyApplication.receiverThread == null) {
                BlockingQueue<Object> audioQueue = MyApplication.getPacketQueue();

                AudioThread receiverThread = new AudioThread();
                // The receiver thread reads from the packet queue, the same queue that onStart and
                // onResume send KeepAlive objects to.
                receiverThread.frameQueue = audioQueue;
                MyApplication.receiverThread = receiverThread;
                receiverThread.start();
            }
        }

        synchronized (MyApplication.lock) {
            if (MyApplication.senderThread == null) {
                BlockingQueue<Object> audioQueue = MyApplication.getPendingQueue();
                MyApplication.senderThread = new AudioThread(audioQueue);
                MyApplication.senderThread.start();
            }
        }

        MyApplication.getEncoderThread();
        SurfaceView player_sfc = findViewById(R.id.player_sfc);
        SurfaceHolder holder = player_sfc.getHolder();
        // The shared codec holder receives surface created and destroyed callbacks for the video
        // surface.
        holder.addCallback(MyApplication.getCodecHolder());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        InputManager inputManager = (InputManager) this.getSystemService(Context.INPUT_SERVICE);

        InputDeviceWatcher sessionHelper;
        synchronized (MyApplication.lock) {
            // One device watcher is created per process under the lock, and each new activity
            // registers that same instance.
            if (MyApplication.sessionHelper == null) {
                MyApplication.sessionHelper = new InputDeviceWatcher();
            }
            sessionHelper = MyApplication.sessionHelper;
        }

        // A null handler means device-added and device-removed callbacks run on the looper of the
        // thread that registers, here the main thread.
        inputManager.registerInputDeviceListener(sessionHelper, null);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(false);
            this.getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        BlockingQueue<Object> queue = MyApplication.getPacketQueue();
        // A KeepAlive is queued both on start and on resume, so returning to the activity in
        // either way sends one. offer never blocks the UI thread.
        queue.offer(new KeepAlive());
    }

    @Override
    public final void onStart() {
        super.onStart();
        BlockingQueue<Object> queue = MyApplication.getPacketQueue();
        queue.offer(new KeepAlive());
    }
}
