/*
 * Handles clicks on the account screen: kind 0 clears the saved auth token by saving null and then
 * closes the activity, and any other kind acts like the back button.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.ui.activity.AccountActivity;

public final class AccountClickListener implements View.OnClickListener {
    public final int kind;
    public final AccountActivity activity;

    public AccountClickListener(AccountActivity accountActivity, int kind) {
        this.kind = kind;
        this.activity = accountActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The token is cleared before finish, so the screen never closes with the old
                // token still saved.
                Activity activity = this.activity;
                ((MyApplication) activity.getApplication()).saveAuthToken(null);
                activity.finish();
                return;
            default:
                this.activity.onBackPressed();
                return;
        }
    }
}
