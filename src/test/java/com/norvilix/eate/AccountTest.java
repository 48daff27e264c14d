package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.ProxyTokenAuthenticator;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.ui.activity.AccountActivity;
import com.norvilix.eate.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/** The account screen shows the account, goes back and logs out; a refused token opens the login screen. */
public class AccountTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity openAccount(Activity main) {
        main.findViewById(R.id.main_account).performClick();
        host.pump();
        assertTrue(host.top() instanceof AccountActivity);
        return host.top();
    }

    @Test
    public void accountShowsMinutesGoesBackAndLogsOut() {
        signIn("tester");
        Activity main = host.launch();
        Activity account = openAccount(main);
        assertTrue(host.pumpUntil(() -> text(account, R.id.account_prepaid).length() > 0, 10000));
        assertEquals("Test Player", text(account, R.id.account_name));
        assertEquals("tester@example.org", text(account, R.id.account_emails));
        assertEquals("Пробное время: 0 мин", text(account, R.id.account_trial));
        assertEquals("Предоплаченное время: 120 мин", text(account, R.id.account_prepaid));

        account.findViewById(R.id.account_back).performClick();
        host.pump();
        assertSame(main, host.top());

        Activity again = openAccount(main);
        again.findViewById(R.id.log_out).performClick();
        assertNull(storedToken());
        assertTrue(again.isFinishing());
        // Back on the catalogue, which without a token sends the user to sign in
        assertTrue(host.pumpUntil(() -> host.top() instanceof LoginActivity, 10000));
    }

    @Test
    public void unknownTokenOpensLogin() {
        app().saveAuthToken(UUID.randomUUID().toString());
        Activity account = host.start(new Intent(app(), AccountActivity.class));
        assertTrue(host.pumpUntil(() -> host.top() instanceof LoginActivity, 10000));
        assertEquals("", text(account, R.id.account_name));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredTokenIsRenewedOnce() throws IOException, InterruptedException {
        standIns.platform.setTokenTtl(1);
        try {
            signIn("tester");
        } finally {
            standIns.platform.setTokenTtl(0);
        }
        String expired = storedToken();
        Thread.sleep(5); // past the token's 1 ms lifetime
        Activity account = host.start(new Intent(app(), AccountActivity.class));
        assertTrue(host.pumpUntil(() -> text(account, R.id.account_name).length() > 0, 10000));
        String renewed = storedToken();
        assertNotEquals(expired, renewed);

        // A 401 that answers the renewed request is let through: no second renewal
        ProxyTokenAuthenticator authenticator = new ProxyTokenAuthenticator(app(), 21,
                (NorvilixApi) ServiceFactory.createService(null, null));
        Request request = new Request.Builder().url(standIns.baseUrl() + "/accounting/myaccount").build();
        Response refused = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(401).message("Unauthorized").build();
        assertNull(authenticator.authenticate(null, refused.newBuilder().priorResponse(refused).build()));
        assertEquals(renewed, storedToken());
    }
}
