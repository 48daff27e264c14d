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

import com.norvilix.eate.httpclient.EndpointResponse;
import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.httpclient.SessionCreateRequest;
import com.norvilix.eate.service.PingActivityEvent;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.service.StartSessionEvent;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.PlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** Issue 10: the player opened with a live session receives video, audio, cursor and pings. */
public class PlayerStreamTest extends AppTest {
    static final UUID COSMIC_RACER = UUID.fromString("aaaaaaaa-0001-4000-8000-000000000001");

    private StartedSessionEvent session;

    static UUID kazanEast() {
        return standIns.platform.servers().stream().filter(s -> s.name.equals("Kazan East"))
                .map(s -> s.serverId).findFirst().orElseThrow();
    }

    /**
     * A session on Kazan East as the service leaves it before the player opens: created, its token
     * registered, the handshake started and answered on the base port, activated.
     */
    static StartedSessionEvent openSession(NorvilixApi api) throws IOException {
        UUID server = kazanEast();
        StartSessionEvent start = new StartSessionEvent();
        start.setSessionId(api.createSession(new SessionCreateRequest(COSMIC_RACER, server, null)).execute()
                .body().getSessions().get(0).getUuid());
        start.setSessionToken(UUID.randomUUID());
        api.updateSessionToken(start.getSessionId(), start.getSessionToken()).execute();
        api.startHandshake(start.getSessionId(), server).execute();
        EndpointResponse endpoint = api.getEndpoints(start.getSessionId()).execute().body().endpoints.get(0);
        try (Socket probe = new Socket(endpoint.ip, endpoint.port)) {
            probe.getOutputStream().write(("s" + start.getSessionId() + "\1").getBytes(StandardCharsets.US_ASCII));
            assertEquals(1, probe.getInputStream().read());
        }
        api.activateSession(start.getSessionId()).execute();
        return new StartedSessionEvent(start, endpoint);
    }

    static Intent playerIntent(MyApplication app, String action, StartedSessionEvent session) {
        Intent intent = new Intent(action, null, app, PlayerActivity.class);
        intent.putExtra("sessionParams", Parcels.wrap(session));
        return intent;
    }

    static List<Map<String, Object>> records(UUID sessionId, String channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : standIns.stream.records(sessionId)) {
            if (channel.equals(r.get("ch"))) {
                out.add(r);
            }
        }
        return out;
    }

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

    @After
    public void endSession() throws InterruptedException {
        MyApplication.releaseResources();
        if (session != null && "ACTIVE".equals(standIns.platform.sessionStatus(session.getSessionId()))) {
            standIns.platform.stopSession(session.getSessionId());
        }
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
        session = openSession(ServiceFactory.getService(app()));
        UUID id = session.getSessionId();

        PlayerActivity player = host.start(playerIntent(app(), null, session));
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
