package app.serverlist;

import android.view.View;

import com.norvilix.eate.service.ClickServerEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a new ClickServerEvent on every click, ignoring the clicked view.
 */
public final class ServiceStartClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        EventBus.getDefault().post(new ClickServerEvent());
    }
}
