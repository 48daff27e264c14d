/*
 * Dispatches button clicks by kind, and each kind expects a different runtime type in target. Kind
 * 0 opens the account screen and kind 2 opens the server screen with a product. Kind 1 flips the
 * shared CatalogStore's listening-only filter and swaps the button background to match. Kind 3
 * posts the clicked server on the EventBus, and kind 4 shows or hides a layout. Kind 5 masks the
 * clipboard text into a TextPacket for the shared packet queue, kind 7 ends an action mode, and
 * any other kind collapses a toolbar's action view.
 */
package app.ui;

import android.app.ActivityOptions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.Toolbar;
import android.widget.LinearLayout;

import packets.TextPacket;

import org.greenrobot.eventbus.EventBus;
import app.serverlist.CatalogStore;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;
import com.norvilix.eate.service.ClickServerEvent;
import com.norvilix.eate.ui.activity.AccountActivity;
import com.norvilix.eate.ui.activity.ServerActivity;
import com.norvilix.eate.ui.view.ButtonsViewFull;

import org.parceler.Parcels;

import java.security.SecureRandom;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must be an instance of the type that the kind's branch casts to, or onClick throws
     * ClassCastException.
     */
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Intent intent = new Intent(view.getContext(), AccountActivity.class);
                Bundle bundle = ActivityOptions.makeBasic().toBundle();
                ((BaseFragmentActivity) this.target).startActivity(intent, bundle);
                return;
            case 1:
                CatalogStore catalogStore = MyApplication.getSessionManager();
                boolean listeningOnly;
                // The flag, the cleared servicesDirty and the adapter notification change together
                // under the store lock, so a reader holding the same lock sees them consistently.
                synchronized (catalogStore.lock) {
                    catalogStore.listeningOnly = !catalogStore.listeningOnly;
                    catalogStore.servicesDirty = false;
                    catalogStore.serverAdapter.notifyDataSetChanged();
                    listeningOnly = catalogStore.listeningOnly;
                }
                // The value read inside the lock picks the background, so the button matches the
                // state this click produced even if another thread flips it afterwards.
                if (listeningOnly) {
                    view.setBackground(((ServerActivity) this.target).getDrawable(2131165337));
                    return;
                } else {
                    view.setBackground(((ServerActivity) this.target).getDrawable(2131165335));
                    return;
                }
            case 2:
                Intent intent2 = new Intent(view.getContext(), ServerActivity.class);
                // The product is passed to ServerActivity under PRODUCT_RESPONSE_KEY in the form
                // produced by Parcels.wrap.
                intent2.putExtra("PRODUCT_RESPONSE_KEY", Parcels.wrap((ProductResponse) this.target));
                Bundle bundle2 = ActivityOptions.makeBasic().toBundle();
                view.getContext().startActivity(intent2, bundle2);
                return;
            case 3:
                // The listener does not handle the server click itself; whatever subscribes to
                // ClickServerEvent on the default EventBus does.
                ClickServerEvent clickServerEvent = new ClickServerEvent();
                clickServerEvent.serverResponse = (ServerResponse) this.target;
                EventBus.getDefault().post(clickServerEvent);
                return;
            case 4:
                LinearLayout linearLayout = (LinearLayout) this.target;
                // Any visibility other than 0 counts as hidden and becomes 0, so one click
                // alternates between the two states.
                if (linearLayout.getVisibility() == 0) {
                    linearLayout.setVisibility(8);
                    return;
                } else {
                    linearLayout.setVisibility(0);
                    return;
                }
            case 5:
                ClipData primaryClip = ((ClipboardManager) ((ButtonsViewFull) this.target).getContext().getSystemService("clipboard")).getPrimaryClip();
                if (primaryClip != null) {
                    // Only the first item of the primary clip is used; an empty clip, a null item
                    // or an item without text leaves the queue untouched.
                    ClipData.Item itemAt = primaryClip.getItemAt(0);
                    if (itemAt != null && itemAt.getText() != null) {
                        // The packet goes into this shared queue with offer, which does not block;
                        // if the queue is full the packet is not added and the result is not
                        // checked.
                        BlockingQueue<TextPacket> packetQueue = MyApplication.getPacketQueue();
                        CharSequence text = itemAt.getText();
                        TextPacket textPacket = new TextPacket();
                        // Both arrays start filled with random chars, so the slots after the
                        // terminating zero still hold random values.
                        textPacket.data = new char[128];
                        textPacket.key = new char[128];
                        SecureRandom random = new SecureRandom();
                        int i = 0;
                        while (true) {
                            char[] data = textPacket.data;
                            if (i >= data.length) {
                                break;
                            }
                            data[i] = (char) random.nextInt();
                            i++;
                        }
                        int j = 0;
                        while (true) {
                            char[] key = textPacket.key;
                            if (j >= key.length) {
                                break;
                            }
                            key[j] = (char) random.nextInt();
                            j++;
                        }
                        // Scrambles up to 127 characters plus a terminating zero and masks them with the random key
                        int min = Math.min(text.length(), 127);
                        int k = 0;
                        // Each char is shifted left by 5 and has bits 16 to 20 folded back into
                        // the low bits before being masked with the key. For 'A' (65): 65 << 5 =
                        // 2080, 2080 & 0x1f0000 = 0, so data[0] = 2080 ^ key[0]. At k == min the
                        // shifted value is 0, so that slot holds key[min] itself.
                        while (k < min + 1) {
                            int shifted = k != min ? text.charAt(k) << 5 : 0;
                            int mixed = shifted ^ ((shifted & 0x1f0000) >> 16);
                            textPacket.data[k] = (char) (mixed ^ textPacket.key[k]);
                            k++;
                        }
                        ((ArrayBlockingQueue) packetQueue).offer(textPacket);
                        return;
                    }
                }
                return;
            case 7:
                ((ActionMode) this.target).finish();
                return;
            // Kind 6 and any other unlisted kind land here.
            default:
                ((Toolbar) this.target).collapseActionView();
                return;
        }
    }
}
