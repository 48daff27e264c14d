package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.httpclient.EndpointStat;
import com.norvilix.eate.service.CounterCompletionHandler;
import com.norvilix.eate.service.ConnectionFilterPredicate;
import com.norvilix.eate.service.PingActivityEvent;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.service.StartSessionEvent;
import com.norvilix.eate.service.StartSessionResponse;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.PlayerActivity;
import com.norvilix.eate.ui.activity.ServerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.keys.EndpointComparator;
import standin.Host;
import standin.platform.PlatformStandIn;
import standin.platform.Seed;
import standin.stream.StreamStandIn;

/** Starting a session from the server list, and the outcomes that reach the user. */
public class SessionStartTest extends AppTest {
    private final Map<UUID, String> states = new HashMap<>();
    private final List<UUID> earlier = new ArrayList<>();
    private final AtomicInteger pings = new AtomicInteger();

    public SessionStartTest() {
        // The user has allowed what the server list asks for.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        standIns.platform.servers().forEach(s -> states.put(s.serverId, s.state));
        standIns.platform.sessions().forEach(s -> earlier.add(s.sessionId));
    }

    @Subscribe
    public void onEvent(PingActivityEvent event) {
        pings.incrementAndGet();
    }

    @Test
    public void tappedServerStartsSessionAndOpensPlayer() {
        signIn("tester");
        Seed.Server moscow = standIns.platform.server("<b>Moscow</b> Central");
        tap(openServers("Cosmic Racer"), "Moscow Central");

        assertTrue(host.pumpUntil(() -> host.top() instanceof PlayerActivity, 30000));
        SessionManagerService service = (SessionManagerService) host.services.get(0).get();
        assertEquals(MyApplication.sessionNotificationId, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(MyApplication.sessionChannelId));
        PlatformStandIn.Session session = live(account("tester"));
        StartedSessionEvent params = Parcels.unwrap(host.top().getIntent().<Parcelable>getParcelableExtra("sessionParams"));
        assertEquals("127.0.0.1", params.getIp());
        assertEquals(moscow.basePort, (int) params.getPort());
        assertEquals(session.sessionToken, params.getSessionToken());
        assertEquals(session.sessionId, params.getSessionId());
        assertEquals(moscow.serverId, session.serverId);
        assertTrue(host.pumpUntil(() -> "ACTIVE".equals(standIns.platform.sessionStatus(session.sessionId)), 5000));

        // Then a heartbeat every 15 s, each followed by a PingActivityEvent.
        EventBus.getDefault().register(this);
        long activated = System.currentTimeMillis();
        assertTrue(host.pumpUntil(() -> standIns.platform.session(session.sessionId).lastHeartbeat > activated && pings.get() > 0, 20000));
    }

    /** A trial account, with no trial volunteer listening: no server can be counted (code 6). */
    @Test
    public void refusedStartReachesTheUser() {
        standIns.platform.setServerState(standIns.platform.server("<b>Moscow</b> Central").serverId, "OFFLINE");
        signIn("trial");
        tap(openServers("Cosmic Racer"), null);

        assertTrue(host.pumpUntil(() -> shown("responseCode=NO_AVAILABLE_STATIONS"), 15000));
        assertTrue(sessions(account("trial")).isEmpty());
        assertTrue(host.top() instanceof ServerActivity);
    }

    /**
     * Both endpoints of Dungeon Quest refuse the 's' handshake: each is aborted, the second is tried on a
     * copy of the session over a new connection, and then code 7 reaches the user.
     */
    @Test
    public void refusedHandshakesFallBackThenGiveUp() {
        standIns.stream.setDirectory(new StreamStandIn.Directory() {
            @Override
            public boolean handshake(UUID serverId, UUID sessionId) {
                return false;
            }

            @Override
            public UUID sessionForToken(UUID serverId, UUID token) {
                return standIns.platform.sessionForToken(serverId, token);
            }
        });
        signIn("tester");
        tap(openServers("Dungeon Quest"), null);

        assertTrue(host.pumpUntil(() -> shown("responseCode=CANNOT_CONNECT_TO_ANY_SERVER"), 30000));
        List<PlatformStandIn.Session> tried = sessions(account("tester"));
        assertEquals(2, tried.size());
        assertEquals(tried.get(0).sessionId, tried.get(1).copiedFrom);
        for (PlatformStandIn.Session s : tried) {
            assertEquals("ABORTED", s.status);
            assertFalse(records(s.sessionId, "handshake").isEmpty());
        }
        assertTrue(host.top() instanceof ServerActivity);
    }

    /** A start that arrives while another runs is dropped, and leaves the running one busy. */
    @Test
    public void busyServiceDropsAStart() throws Exception {
        SessionManagerService service = Robolectric.buildService(SessionManagerService.class).create().get();
        service.busy.set(true);
        service.onEvent(new StartSessionEvent()); // no token: refused as unauthorized if it ran
        assertTrue(service.busy.get());
    }

    @Test
    public void probeRulesAndOutcomeTexts() {
        // Six 'h' answers make an endpoint count; a wrong byte does not; the fastest comes first.
        AtomicInteger counted = new AtomicInteger();
        EndpointStat slow = probed(counted, 'h', 3_000_000), fast = probed(counted, 'h', 1_000_000),
                wrong = probed(counted, 'x', 1_000);
        assertEquals(2, counted.get());
        assertEquals(List.of(fast, slow), Stream.of(slow, wrong, fast)
                .filter(new ConnectionFilterPredicate(0)).sorted(new EndpointComparator(1)).collect(Collectors.toList()));

        Map<Integer, String> texts = Map.of(3, "ALREADY_STARTED", 4, "NO_ACTIVE", 5, "STATION_BUSY",
                6, "NO_AVAILABLE_STATIONS", 7, "CANNOT_CONNECT_TO_ANY_SERVER");
        texts.forEach((code, text) -> assertTrue(new StartSessionResponse(code, null, null, null, null).toString()
                .startsWith("StartSessionResponse(responseCode=" + text + ",")));
    }

    @After
    public void restoreStandIns() {
        standIns.stream.setDirectory(standIns.platform);
        states.forEach(standIns.platform::setServerState);
    }

    private static EndpointStat probed(AtomicInteger counted, char answer, long nanosEach) {
        EndpointStat stat = new EndpointStat();
        for (int round = 0; round < 6; round++) {
            stat.byteBuffers[round] = ByteBuffer.wrap(new byte[] {(byte) answer});
            new CounterCompletionHandler(System.nanoTime() - nanosEach, counted).completed(1, stat);
        }
        return stat;
    }

    /** Taps the row of the named server, or the header (automatic choice) for null. */
    private void tap(ServerActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.server_list_sfc);
        View[] row = new View[1];
        assertTrue(host.pumpUntil(() -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                if (name == null ? i == 0 : name.equals(Host.texts(list.getChildAt(i)).get(0))) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }, 10000));
        row[0].performClick();
    }

    /** Whether an error dialog with this text has been shown. */
    private static boolean shown(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text));
    }

    private static UUID account(String username) {
        return standIns.platform.account(username).clientId;
    }

    /** The client's sessions started by this test, oldest first. */
    private List<PlatformStandIn.Session> sessions(UUID clientId) {
        return standIns.platform.sessions().stream().filter(s -> s.clientId.equals(clientId) && !earlier.contains(s.sessionId))
                .collect(Collectors.toList());
    }

    private PlatformStandIn.Session live(UUID clientId) {
        return sessions(clientId).stream().filter(s -> !"STOPPED".equals(s.status) && !"ABORTED".equals(s.status))
                .findFirst().orElseThrow();
    }
}
