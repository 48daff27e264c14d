/*
 * Handles clicks on the login screen. Kind 0 restarts the scanner preview. Any other kind builds a
 * WebAccountApi and sends the user name and password fields as a login request. The response goes
 * asynchronously to an AccountRefreshTask created with this listener.
 */
package app.ui;

import okhttp3.OkHttpClient;

import android.view.View;
import android.widget.EditText;

import app.tasks.AccountRefreshTask;

import com.norvilix.eate.httpclient.HeaderCookieJar;
import com.norvilix.eate.httpclient.SiteClientConfig;
import com.norvilix.eate.httpclient.WebAccountApi;
import com.norvilix.eate.ui.activity.LoginActivity;

import retrofit2.Retrofit;

public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int kind) {
        this.kind = kind;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.scanner.startPreview();
                return;
            default:
                WebAccountApi webAccountApi;
                // A fresh OkHttpClient with its own HeaderCookieJar is built for every login. The
                // shared Retrofit builder is given that client and built while
                // SiteClientConfig.LOCK is held, so another holder of the lock cannot swap the
                // client between client() and build().
                synchronized (SiteClientConfig.LOCK) {
                    OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
                    okHttpBuilder.addInterceptor(SiteClientConfig.siteJsonConfig);
                    okHttpBuilder.cookieJar(new HeaderCookieJar());
                    OkHttpClient okHttpClient = okHttpBuilder.build();
                    Retrofit.Builder apiBuilder = SiteClientConfig.siteRetrofitBuilder;
                    apiBuilder.client(okHttpClient);
                    webAccountApi = apiBuilder.build().create(WebAccountApi.class);
                }
                EditText editText = (EditText) this.activity.findViewById(2131230936);
                EditText passwordText = (EditText) this.activity.findViewById(2131230935);
                // This listener is passed to the task first. LoginCallback later expects the
                // task's owner to be a LoginClickListener and reaches the activity through it.
                webAccountApi.login(String.valueOf(editText.getText()), String.valueOf(passwordText.getText())).enqueue(new AccountRefreshTask(this, webAccountApi, 5, false));
                return;
        }
    }
}
