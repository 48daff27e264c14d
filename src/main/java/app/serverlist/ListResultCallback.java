/*
 * A Retrofit callback that stores a downloaded list in CatalogStore and tells the matching adapter
 * to redraw. Kind 0 replaces the products; any other kind reorders the servers into distance bands
 * and replaces the services. Each replacement clears the store's cache flag under its lock, so the
 * next filtered read rebuilds. A null body leaves the store untouched, and failures of either kind
 * are posted to the default EventBus.
 */
package app.serverlist;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;

import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import retrofit2.Response;

public final class ListResultCallback implements Callback {
    public final int kind;
    public final CatalogStore store;

    public ListResultCallback(CatalogStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final void onResponse(Call call, Response result) {
        List v;
        switch (this.kind) {
            case 0:
                v = (List<ProductResponse>) result.body();
                if (v != null) {
                    synchronized (this.store.lock) {
                        this.store.products = v;
                        this.store.productsDirty = false;
                        this.store.productAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                v = (List<ServerResponse>) result.body();
                if (v != null) {
                    // Servers come in groups 30 km apart; each group except the last is shuffled
                    LinkedList<ServerResponse> ordered = new LinkedList<>();
                    int currentDistance = 0;
                    List current = new LinkedList();
                    for (ServerResponse s : (List<ServerResponse>) v) {
                        // A server starts a new band only when its distance is more than 30,000
                        // above the current band's start; servers with a null distance stay in the
                        // current band. For example, distances 5,000, 20,000, 40,000, 45,000 and
                        // 90,000 give the bands [5,000, 20,000] and [40,000, 45,000], both
                        // shuffled, then [90,000], which is kept as is.
                        if (s.distance != null && s.distance.intValue() > currentDistance + 30_000) {
                            currentDistance = s.distance.intValue();
                            // When the band is still empty, a far server only moves the band
                            // start, so an empty band is never flushed.
                            if (!current.isEmpty()) {
                                Collections.shuffle(current);
                                ordered.addAll(current);
                                current = new LinkedList();
                            }
                        }
                        current.add(s);
                    }
                    ordered.addAll(current);
                    synchronized (this.store.lock) {
                        this.store.services = ordered;
                        this.store.servicesDirty = false;
                        this.store.serverAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public final void onFailure(Call call, Throwable error) {
        switch (this.kind) {
            case 0: EventBus.getDefault().post(error); break;
            default: EventBus.getDefault().post(error); break;
        }
    }
}
