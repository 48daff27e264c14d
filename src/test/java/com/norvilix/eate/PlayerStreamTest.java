package com.norvilix.eate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norvilix.eate.service.PingActivityEvent;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.PlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** The player opened with a live session receives video, audio, cursor and pings. */
public class PlayerStreamTest extends AppTest {
    static Set<Object> greeted(UUID sessionId) {
        Set<Object> channels = new TreeSet<>();
        records(sessionId, "greeting").stream().filter(r -> Boolean.TRUE.equals(r.get("accepted")))
                .forEach(r -> channels.add(r.get("channel")));
        return channels;
    }

    /** The system's part: the player's surface comes up (Robolectric's SurfaceView never does it). */
    static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static MotionEvent mousePress() {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 10;
        at.y = 10;
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_BUTTON_PRESS, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {at}, 0,
                MotionEvent.BUTTON_PRIMARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        press.setActionButton(MotionEvent.BUTTON_PRIMARY);
        return press;
    }

    @Test
    public void playerReceivesTheStream() throws Exception {
        signIn("tester");
        List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        host.startService(new Intent(app(), SessionManagerService.class));
        StartedSessionEvent session = startedSession("Kazan East");
        UUID id = session.getSessionId();

        PlayerActivity player = host.start(playerIntent(session));
        SurfaceView surface = player.findViewById(R.id.player_sfc);
        createSurface(surface);

        // The four stream channels greet at once; the input channel connects with the first key
        assertTrue(host.pumpUntil(() -> greeted(id).size() == 4, 10000));
        assertEquals(Set.of(1, 2, 3, 4), greeted(id));
        player.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30, 0,
                InputDevice.SOURCE_KEYBOARD));
        assertTrue(host.pumpUntil(() -> greeted(id).size() == 5, 10000));
        for (Map<String, Object> r : records(id, "greeting")) {
            assertEquals("guid", r.get("layout"));
            assertEquals(true, r.get("prefixOk"));
            assertEquals(true, r.get("suffixZero"));
        }

        // A mouse click makes the stand-in send a new cursor
        surface.dispatchGenericMotionEvent(mousePress());
        assertTrue("video, audio, cursor and pong", host.pumpUntil(() -> decoded.size() >= 2 && !played.isEmpty()
                && surface.getPointerIcon() != null
                && records(id, "control").stream().anyMatch(r -> r.get("type").equals(27) && r.get("matched").equals(true)),
                10000));
        // The stand-in's codec config (SPS + PPS), then its IDR frame, each as one decoder input
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67}, Arrays.copyOf(decoded.get(0), 5));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65}, Arrays.copyOf(decoded.get(1), 5));
        // One 20 ms frame of 48 kHz 16-bit stereo
        assertEquals(3840, played.get(0).length);
        synchronized (MyApplication.lock) {
            assertEquals(MyApplication.pointerIcon, surface.getPointerIcon());
        }
        assertTrue(MyApplication.isReady.get());
        assertTrue(standIns.stream.counters(id).getOrDefault("control.28", 0L) >= 2);

        // The service's ping reaches the player, whose pong refreshes the service's heartbeat clock
        long before = System.nanoTime();
        SessionManagerService.lastHeartbeatNanos.set(before - 60_000_000_000L);
        EventBus.getDefault().post(new PingActivityEvent());
        assertTrue(host.pumpUntil(() -> SessionManagerService.lastHeartbeatNanos.get() >= before, 5000));
    }
}
