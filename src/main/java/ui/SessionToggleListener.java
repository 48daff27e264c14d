package ui;

import android.widget.CompoundButton;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.service.StartedSessionEvent;
import com.norvilix.eate.service.StopSessionEvent;
import com.norvilix.eate.ui.activity.PlayerActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Checking the toggle stops the session, like the close action of PlayerActivity.
 */
public final class SessionToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PlayerActivity activity;
    public final StartedSessionEvent session;

    public SessionToggleListener(PlayerActivity activity, StartedSessionEvent session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        if (!checked) return;
        EventBus.getDefault().post(new StopSessionEvent(session.getSessionId(),
                ServiceFactory.getService((MyApplication) activity.getApplication())));
        activity.finish();
        try {
            MyApplication.releaseResources();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
