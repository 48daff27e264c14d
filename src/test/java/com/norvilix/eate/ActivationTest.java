package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvilix.eate.ui.activity.LoginActivity;
import com.norvilix.eate.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;

import java.util.UUID;


import standin.platform.PlatformStandIn;

/** Sign-in by device activation: the code is shown, polled every 5 s, and confirmed on the site. */
public class ActivationTest extends AppTest {
    private static final long ROUND = 5000 + 5000;

    @After
    public void restoreActivationTtl() {
        standIns.platform.setActivationTtl(10 * 60_000L);
    }

    @Test
    public void confirmedCodeStoresTokenAndExpiredCodeIsReplaced() {
        // Without a token the catalogue's 401 opens the login screen.
        host.launch();
        assertTrue(host.pumpUntil(() -> host.top() instanceof LoginActivity, 10000));
        LoginActivity login = (LoginActivity) host.top();
        TextView shown = login.findViewById(R.id.activationcode);
        assertTrue(host.pumpUntil(() -> shown.getText().length() > 0, 10000));
        PlatformStandIn.Activation first = pending(shown.getText().toString());
        assertEquals("PENDING", first.status);
        assertTrue(first.hwInfo.isObject());

        // Round 1: not confirmed yet, the chain goes on with the same code.
        assertTrue(host.pumpUntil(() -> pending(first.code).polls == 1, ROUND));
        assertEquals(first.code, shown.getText().toString());

        // Round 2: the activation has expired (404), so a fresh one with a new code is shown.
        standIns.platform.setActivationTtl(1);
        assertTrue(host.pumpUntil(() -> !shown.getText().toString().equals(first.code), ROUND));
        standIns.platform.setActivationTtl(10 * 60_000L);
        PlatformStandIn.Activation second = pending(shown.getText().toString());
        assertNotEquals(first.activationId, second.activationId);
        assertEquals(second.activationId.toString(), app().getPrefs().getString("currentActivationId", null));

        // Round 3: the user confirms the new code on the site; the token is stored, the screen closes.
        UUID token = standIns.platform.confirmActivation(second.code, "tester");
        assertTrue(host.pumpUntil(() -> !(host.top() instanceof LoginActivity), ROUND));
        assertEquals(token.toString(), storedToken());
        assertTrue(login.isDestroyed());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void recreatedScreenResumesStoredActivationAndDropsOlderChain() {
        LoginActivity login = host.start(new Intent(host.app, LoginActivity.class));
        TextView shown = login.findViewById(R.id.activationcode);
        assertTrue(host.pumpUntil(() -> shown.getText().length() > 0, 10000));
        String code = shown.getText().toString();
        int activations = standIns.platform.activations().size();

        // Recreated while the first chain waits: the stored code is shown and polled, none is asked for.
        host.stack.peek().recreate();
        LoginActivity recreated = (LoginActivity) host.top();
        assertNotSame(login, recreated);
        host.pump();
        assertEquals(code, recreated.<TextView>findViewById(R.id.activationcode).getText().toString());

        // Both chains poll once; then the older one's next round is dropped and only the newer one waits.
        assertTrue(host.pumpUntil(() -> pending(code).polls == 2 && waitingChains() == 1, ROUND));
        assertFalse(host.pumpUntil(() -> waitingChains() > 1, 1000));
        assertEquals(activations, standIns.platform.activations().size());
    }

    /** Threads of polling rounds in their 5 s wait. */
    private static int waitingChains() {
        return (int) stacksIn(LoginActivity.class).values().stream()
                .filter(frames -> frames[0].getMethodName().startsWith("sleep")).count();
    }

    private static PlatformStandIn.Activation pending(String code) {
        return standIns.platform.activations().stream()
                .filter(a -> a.code.equals(code) && !"CONSUMED".equals(a.status))
                .reduce((a, b) -> b).orElseThrow();
    }
}
