package app.serverlist;

import F2.e_2;

import android.view.View;

import com.norvilix.eate.service.ClickServerEvent;

/**
 * Posts a new ClickServerEvent on every click, ignoring the clicked view.
 */
public final class ServiceStartClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        e_2.b().e(new ClickServerEvent());
    }
}
