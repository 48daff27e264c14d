package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.norvilix.eate.httpclient.UnauthorizedException;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.ui.activity.LoginActivity;
import com.norvilix.eate.ui.activity.PlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;

import org.parceler.Parcels;

/**
 * Base of every screen. While started it is registered with the default EventBus: a started
 * session opens the player, an UnauthorizedException opens the login screen, and any other
 * failure is shown in a dialog.
 */
public class BaseFragmentActivity extends Activity {
    public static int DEFAULT_CODE;

    /**
     * Registers before a subclass's onStart goes on, so the events it posts there already reach
     * its own subscribers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * PlayerActivity reads the session from the extra "sessionParams", as in the service's
     * notification intents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StartedSessionEvent event) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("sessionParams", Parcels.wrap(event));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnauthorizedException e) {
        startLoginActivity();
    }

    /**
     * With event inheritance an UnauthorizedException reaches this handler as well; it is left to
     * the handler above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Throwable t) {
        if (t instanceof UnauthorizedException) {
            return;
        }
        // StartSessionResponse and ApiException carry no message; their toString names the code.
        String message = t.getMessage() != null ? t.getMessage() : t.toString();
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogDismissListener())
                .show();
    }

    /**
     * What a subscriber throws (the service's StartSessionResponse codes and UnauthorizedException,
     * the login polling's I/O errors) reaches the bus only wrapped. It is handled like a posted
     * failure; called directly, not posted again, so a failing dialog cannot loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscriberExceptionEvent event) {
        if (event.throwable instanceof UnauthorizedException) {
            onEvent((UnauthorizedException) event.throwable);
        } else {
            onEvent(event.throwable);
        }
    }

    public void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
