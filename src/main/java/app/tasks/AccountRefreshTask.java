package app.tasks;

import android.app.Activity;
import android.widget.TextView;

import app.ui.LoginCallback;

import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.MyAccountResponse;
import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.PrepaidMsecsLeftResponse;
import com.norvilix.eate.httpclient.WebAccountApi;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kind 4 shows the account on the account screen (owner AccountActivity, api NorvilixApi), and
 * when it uses prepaid time it chains the prepaid request, answered by kind 6. Kind 5 follows the
 * web login (owner LoginClickListener, api WebAccountApi): the login cookies are held by the
 * client's cookie jar, so it asks for the web account, which LoginCallback handles. flag is always
 * false.
 */
public final class AccountRefreshTask implements Callback {
    public final Object owner;
    public final Object api;
    public final int kind;
    public final boolean flag;

    public AccountRefreshTask(Object owner, Object api, int kind, boolean flag) {
        this.owner = owner;
        this.api = api;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (this.kind) {
            case 4: {
                MyAccountResponse account = (MyAccountResponse) response.body();
                Activity activity = (Activity) this.owner;
                ((TextView) activity.findViewById(R.id.account_name)).setText(account.name);
                ((TextView) activity.findViewById(R.id.account_emails))
                        .setText(account.emails == null ? null : String.join(", ", account.emails));
                ((TextView) activity.findViewById(R.id.account_trial))
                        .setText("Пробное время: " + account.trialMinutesLeft() + " мин");
                if (Boolean.TRUE.equals(account.usePrepaid)) {
                    ((NorvilixApi) this.api).getPrepaidMsecsLeft(account.clientId)
                            .enqueue(new AccountRefreshTask(this.owner, this.api, 6, this.flag));
                }
                return;
            }
            case 5:
                ((WebAccountApi) this.api).getMyWebAccount().enqueue(new LoginCallback(this));
                return;
            default: {
                PrepaidMsecsLeftResponse prepaid = (PrepaidMsecsLeftResponse) response.body();
                ((TextView) ((Activity) this.owner).findViewById(R.id.account_prepaid))
                        .setText("Предоплаченное время: " + prepaid.prepaidMinutesLeft() + " мин");
                return;
            }
        }
    }

    /**
     * Posted like ListResultCallback's failures, so a 401 reaches BaseFragmentActivity and opens
     * the login screen.
     */
    @Override
    public final void onFailure(Call call, Throwable t) {
        EventBus.getDefault().post(t);
    }
}
