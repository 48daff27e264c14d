/*
 * Handles the result of the web account login request. A response without login data shakes the
 * password field. Otherwise the proxy token is turned into an auth token, saved on the
 * application, and the login screen is left. Any Throwable raised while reading the response is
 * posted on the default EventBus, as is a failed request.
 */
package app.ui;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.core.TokenStore;
import app.tasks.AccountRefreshTask;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.httpclient.MyWebAccountResponse;
import com.norvilix.eate.ui.activity.LoginActivity;

import java.util.UUID;
import retrofit2.Response;

// Callback of the web account login request
public final class LoginCallback implements Callback<MyWebAccountResponse> {
    /**
     * Its owner must be a LoginClickListener, since it is the only way this callback reaches the
     * login activity.
     */
    public final AccountRefreshTask callback;

    public LoginCallback(AccountRefreshTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<MyWebAccountResponse> call, Throwable t) {
        // Request failures go to the same EventBus sink as errors while handling a response.
        EventBus.getDefault().post(t);
    }

    @Override
    public final void onResponse(Call<MyWebAccountResponse> call, Response<MyWebAccountResponse> result) {
        try {
            // A null body makes getLogin throw NullPointerException, which the catch posts to the
            // EventBus.
            MyWebAccountResponse login = result.body();
            MyWebAccountResponse.Login accountResponse = login.getLogin();
            AccountRefreshTask callback = this.callback;
            LoginActivity activity = ((LoginClickListener) callback.owner).activity;
            if (accountResponse == null) {
                View editText = activity.findViewById(2131230935);
                Animation shake = AnimationUtils.loadAnimation(editText.getContext(), 2130771993);
                editText.startAnimation(shake);
                return;
            }
            String proxyToken = login.getLogin().getProxyToken().getProxyToken();
            TokenStore tokenStore = ((TokenStore) ((LoginClickListener) callback.owner).activity.getApplication());
            // UUID.fromString rejects a token that is not in UUID form with
            // IllegalArgumentException, so nothing is saved. A valid one is rewritten in UUID's
            // canonical lowercase text.
            String token = String.valueOf(UUID.fromString(proxyToken));
            ((MyApplication) tokenStore).saveAuthToken(token);
            ((LoginClickListener) callback.owner).activity.onBackPressed();
        } catch (Throwable t) {
            EventBus.getDefault().post(t);
        }
    }
}
