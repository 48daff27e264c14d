/*
 * A click handler for the server list header that posts a new ClickServerEvent to the default
 * EventBus on each tap.
 */
package app.serverlist;

import org.greenrobot.eventbus.EventBus;

import android.view.View;

import com.norvilix.eate.service.ClickServerEvent;

public final class ServiceStartClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        EventBus.getDefault().post(new ClickServerEvent());
    }
}
