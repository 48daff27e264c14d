package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.service.StartSessionEvent;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A session ends by the disconnect toggle, the reminder's close action or a failed heartbeat. */
public class SessionEndTest extends AppTest {
    private static final long SECOND = 1_000_000_000L;
    private static final UUID COSMIC_RACER = UUID.fromString("aaaaaaaa-0001-4000-8000-000000000001");

    private SessionManagerService startService() {
        signIn("tester");
        return (SessionManagerService) host.startService(new Intent(app(), SessionManagerService.class));
    }

    private String status(StartedSessionEvent session) {
        return standIns.platform.sessionStatus(session.getSessionId());
    }

    private static List<Thread> workers() {
        List<Thread> threads = new ArrayList<>();
        for (Thread t : new Thread[] {MyApplication.readerThread, MyApplication.writerThread, MyApplication.decoderThread,
                MyApplication.encoderThread, MyApplication.monitorThread, MyApplication.senderThread,
                MyApplication.receiverThread}) {
            if (t != null) {
                threads.add(t);
            }
        }
        return threads;
    }

    private Notification reminder() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(MyApplication.sessionNotificationId);
        return n != null && "Playhub".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
    }

    @After
    public void restoreLogging() {
        standIns.stream.setLogging(true);
    }

    @Test
    public void disconnectToggleStopsSessionAndPlayer() throws Exception {
        signIn("tester");
        host.startService(new Intent(app(), SessionManagerService.class));
        StartedSessionEvent session = startedSession("Kazan East");
        PlayerActivity player = host.start(playerIntent(session));
        assertTrue(host.pumpUntil(() -> PlayerStreamTest.greeted(session.getSessionId()).size() == 4, 10000));
        List<Thread> threads = workers();
        assertEquals(7, threads.size());

        player.findViewById(R.id.toggle_settings).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.settings_layout).getVisibility());
        player.findViewById(R.id.toggle_disconnect).performClick();

        assertTrue(host.pumpUntil(() -> "STOPPED".equals(status(session)) && host.top() == null
                && threads.stream().noneMatch(Thread::isAlive), 20000));
        assertTrue(player.isDestroyed());
        assertNull(MyApplication.codecHolder);
        assertTrue(MyApplication.taskQueue.isEmpty() && MyApplication.pendingQueue.isEmpty()
                && MyApplication.packetQueue.isEmpty());
    }

    @Test
    public void reminderCloseActionStopsWithoutConnecting() throws Exception {
        SessionManagerService service = startService();
        NorvilixApi api = ServiceFactory.getService(app());
        StartedSessionEvent session = startedSession("Kazan East");
        StartSessionEvent start = new StartSessionEvent();
        start.setSessionId(session.getSessionId());

        // The player has not answered for 21 s, the last reminder was 41 s ago
        SessionManagerService.lastHeartbeatNanos.set(System.nanoTime() - 21 * SECOND);
        SessionManagerService.lastNotifyNanos.set(System.nanoTime() - 41 * SECOND);
        service.showTimeoutNotification(api, start, session);
        Notification reminder = reminder();
        assertEquals("Сессия продолжаетcя. Через 10 минут будет закрыта автоматически",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Продолжить", reminder.actions[0].title.toString());
        assertEquals("Завершить", reminder.actions[1].title.toString());
        Intent proceed = shadowOf(reminder.actions[0].actionIntent).getSavedIntent();
        assertNull(proceed.getAction());
        assertEquals(session, Parcels.unwrap(proceed.getParcelableExtra("sessionParams")));

        reminder.actions[1].actionIntent.send();
        host.pump();
        assertTrue(host.pumpUntil(() -> "STOPPED".equals(status(session)), 10000));
        assertNull(host.top());
        assertTrue(workers().isEmpty());
        assertTrue(PlayerStreamTest.greeted(session.getSessionId()).isEmpty());
    }

    @Test
    public void reminderRules() throws Exception {
        SessionManagerService service = startService();
        NorvilixApi api = ServiceFactory.getService(app());
        StartedSessionEvent session = startedSession("Kazan East");
        StartSessionEvent start = new StartSessionEvent();
        start.setSessionId(session.getSessionId());

        // 20 s without an answer is not yet late
        SessionManagerService.lastHeartbeatNanos.set(System.nanoTime() - 20 * SECOND);
        SessionManagerService.lastNotifyNanos.set(System.nanoTime() - 60 * SECOND);
        service.showTimeoutNotification(api, start, session);
        assertNull(reminder());
        // Late, but reminded 40 s ago: no second reminder yet
        SessionManagerService.lastHeartbeatNanos.set(System.nanoTime() - 30 * SECOND);
        SessionManagerService.lastNotifyNanos.set(System.nanoTime() - 40 * SECOND);
        service.showTimeoutNotification(api, start, session);
        assertNull(reminder());
        // 10 min 59 s: the last reminder, the session goes on
        SessionManagerService.lastHeartbeatNanos.set(System.nanoTime() - 659 * SECOND);
        SessionManagerService.lastNotifyNanos.set(System.nanoTime() - 60 * SECOND);
        service.showTimeoutNotification(api, start, session);
        assertTrue(reminder().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Через 0 минут"));
        assertEquals("ACTIVE", status(session));
        // 11 min: the service stops the session itself
        SessionManagerService.lastHeartbeatNanos.set(System.nanoTime() - 660 * SECOND);
        service.showTimeoutNotification(api, start, session);
        assertEquals("STOPPED", status(session));
    }

    @Test
    public void failedHeartbeatFinishesPlayer() throws Exception {
        signIn("tester");
        Activity main = host.launch();
        StartSessionEvent start = new StartSessionEvent();
        start.setToken(UUID.fromString(storedToken()));
        start.setProductResponse(new ProductResponse());
        start.getProductResponse().productId = COSMIC_RACER;
        start.setServerResponse(new ServerResponse());
        start.getServerResponse().serverId = standIns.platform.server("Kazan East").serverId;
        start.setForce(true);
        Intent intent = new Intent(app(), SessionManagerService.class);
        intent.putExtra("serviceIntent", Parcels.wrap(start));
        host.startService(intent);

        // The service starts the session and the launcher opens the player on StartedSessionEvent
        assertTrue(host.pumpUntil(() -> host.top() instanceof PlayerActivity, 30000));
        UUID id = Parcels.<StartedSessionEvent>unwrap(host.top().getIntent().getParcelableExtra("sessionParams")).getSessionId();
        assertTrue(host.pumpUntil(() -> "ACTIVE".equals(standIns.platform.sessionStatus(id)), 10000));
        List<Thread> threads = workers();

        // Stopped on the server: the next heartbeat (15 s) fails and the player closes. Meanwhile the
        // channels reconnect at once after each refused greeting: keep those out of the log.
        standIns.stream.setLogging(false);
        standIns.platform.stopSession(id);
        assertTrue(host.pumpUntil(() -> host.top() == main, 25000));
        assertTrue(threads.stream().noneMatch(Thread::isAlive));
        assertFalse(threads.isEmpty());
    }
}
