package com.norvilix.eate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.ui.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import standin.Host;
import standin.StandIns;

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

    @After
    public void resetStatics() throws InterruptedException {
        // The service's heartbeat loop and the login screen's polling rounds wait in EventBus threads
        // and would post to the next test's bus: the screens stop listening and the threads are woken
        // so that they end now
        host.stack.forEach(c -> EventBus.getDefault().unregister(c.get()));
        host.pumpUntil(() -> {
            boolean running = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(SessionManagerService.class.getName())
                        || f.getClassName().equals(LoginActivity.class.getName()))) {
                    t.getKey().interrupt();
                    running = true;
                }
            }
            return !running;
        }, 10000);
        EventBus.getDefault().unregister(this);
        MyApplication.releaseResources();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MyApplication.prefs = null;
        MyApplication.cacheManager = null;
        ServiceFactory.service = null;
    }
}
