package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.ui.view.MySurfaceView;

import packets.ImageRequest;

/**
 * Kind 0 shows or hides the settings panel, kind 1 locks the cursor to the player surface and kind
 * 2 asks the server to switch video compression.
 */
public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public SettingToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        switch (kind) {
            case 0:
                b.getRootView().findViewById(R.id.settings_layout)
                        .setVisibility(checked ? View.VISIBLE : View.GONE);
                break;
            case 1: {
                // While captured, the mouse sends relative moves through PointerCapture.
                MySurfaceView player_sfc = b.getRootView().findViewById(R.id.player_sfc);
                if (checked) {
                    player_sfc.requestPointerCapture();
                } else {
                    player_sfc.releasePointerCapture();
                    player_sfc.updatePointerIcon();
                }
                break;
            }
            case 2: {
                // id 1 turns compression on and 0 turns it off; no size is requested.
                ImageRequest request = new ImageRequest();
                request.id = checked ? 1 : 0;
                MyApplication.getPacketQueue().offer(request);
                break;
            }
        }
    }
}
