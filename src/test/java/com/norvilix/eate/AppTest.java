package com.norvilix.eate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.LoginActivity;
import com.norvilix.eate.ui.activity.PlayerActivity;
import com.norvilix.eate.ui.activity.ServerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.Host;
import standin.StandIns;
import standin.platform.PlatformStandIn;
import standin.platform.Seed;

/**
 * Base of the app's tests: the stand-ins run once per JVM (the app reads its base URLs once), each test
 * gets a fresh host, and the statics that outlive an Application under Robolectric are reset after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandIns standIns;
    protected final Host host;

    protected AppTest() {
        synchronized (AppTest.class) {
            if (standIns == null) {
                try {
                    standIns = StandIns.start().useForApp();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        host = new Host();
    }

    protected MyApplication app() {
        return (MyApplication) host.app;
    }

    protected void signIn(String username) {
        app().saveAuthToken(standIns.platform.issueToken(username).toString());
    }

    protected String storedToken() {
        return app().getPrefs().getString("X-Auth-Token", null);
    }

    /** Launches the app and waits until the catalogue lists the three products. */
    protected Activity openCatalogue() {
        Activity main = host.launch();
        RecyclerView products = main.findViewById(R.id.product_list);
        assertTrue(host.pumpUntil(() -> products.getChildCount() == 3, 10000));
        return main;
    }

    /** From the catalogue, as the user does: taps the product's card and waits for its server screen. */
    protected ServerActivity openServers(String title) {
        RecyclerView products = openCatalogue().findViewById(R.id.product_list);
        for (int i = 0; i < products.getChildCount(); i++) {
            View card = products.getChildAt(i);
            if (title.contentEquals(((TextView) card.findViewById(R.id.title)).getText())) {
                card.performClick();
            }
        }
        host.pump();
        return (ServerActivity) host.top();
    }

    /**
     * A session of tester's on the named server as the service leaves it once started (created, token
     * registered, handshaken, ACTIVE), for opening the player directly.
     */
    protected static StartedSessionEvent startedSession(String serverName) {
        Seed.Server server = standIns.platform.server(serverName);
        UUID token = UUID.randomUUID();
        UUID sessionId = standIns.platform.startedSession("tester", server.serverId, token).sessionId;
        return new StartedSessionEvent("127.0.0.1", server.basePort, token, sessionId);
    }

    protected Intent playerIntent(StartedSessionEvent session) {
        return new Intent(host.app, PlayerActivity.class).putExtra("sessionParams", Parcels.wrap(session));
    }

    /** The streaming stand-in's records of the session on the channel ("greeting", "handshake", "input", "control"). */
    protected static List<Map<String, Object>> records(UUID sessionId, String channel) {
        return standIns.stream.records(sessionId).stream().filter(r -> channel.equals(r.get("ch")))
                .collect(Collectors.toList());
    }

    /** The stacks of the threads running code of one of the classes. */
    protected static Map<Thread, StackTraceElement[]> stacksIn(Class<?>... classes) {
        Set<String> names = Arrays.stream(classes).map(Class::getName).collect(Collectors.toSet());
        Map<Thread, StackTraceElement[]> stacks = new LinkedHashMap<>();
        Thread.getAllStackTraces().forEach((thread, frames) -> {
            if (Arrays.stream(frames).anyMatch(f -> names.contains(f.getClassName()))) {
                stacks.put(thread, frames);
            }
        });
        return stacks;
    }

    @After
    public void resetStatics() throws InterruptedException {
        // The service's heartbeat loop and the login screen's polling rounds wait in EventBus threads
        // and would post to the next test's bus: the screens stop listening and the threads are woken
        // so that they end now
        host.stack.forEach(c -> EventBus.getDefault().unregister(c.get()));
        host.pumpUntil(() -> {
            Set<Thread> running = stacksIn(SessionManagerService.class, LoginActivity.class).keySet();
            running.forEach(Thread::interrupt);
            return running.isEmpty();
        }, 10000);
        EventBus.getDefault().unregister(this);
        MyApplication.releaseResources();
        // What a test started on the platform ends, with its streams
        for (PlatformStandIn.Session s : standIns.platform.sessions()) {
            if (Arrays.asList("NEW", "HANDSHAKE", "ACTIVE").contains(s.status)) {
                standIns.platform.stopSession(s.sessionId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MyApplication.prefs = null;
        MyApplication.cacheManager = null;
        ServiceFactory.service = null;
    }
}
