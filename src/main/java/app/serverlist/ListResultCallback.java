package app.serverlist;

import K2.T_2;
import K2.e_2;
import K2.h_2;

import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores a list result. Kind 0 replaces products; any other kind replaces servers. A null body
 * leaves the store unchanged.
 */
public final class ListResultCallback implements h_2 {
    public final int kind;
    public final CatalogStore store;

    public ListResultCallback(CatalogStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final void r(e_2 call, T_2 result) {
        List v;
        switch (this.kind) {
            case 0:
                v = (List<ProductResponse>) result.b;
                if (v != null) {
                    synchronized (this.store.lock) {
                        this.store.products = v;
                        // Resetting the flag makes the next getFilteredProducts() filter the new
                        // list.
                        this.store.productsDirty = false;
                        this.store.productAdapter.a.a();
                    }
                }
                break;
            default:
                v = (List<ServerResponse>) result.b;
                if (v != null) {
                    // Servers come in groups 30 km apart; each group except the last is shuffled
                    LinkedList<ServerResponse> ordered = new LinkedList<>();
                    int currentDistance = 0;
                    List current = new LinkedList();
                    for (ServerResponse s : (List<ServerResponse>) v) {
                        // The threshold counts from the distance that opened the group, not the
                        // previous server; a null distance stays in the current group. Example: 0,
                        // 10000, 35000, 40000, 70000 gives shuffled {0, 10000}, then shuffled
                        // {35000, 40000}, then {70000}.
                        if (s.distance != null && s.distance.intValue() > currentDistance + 30_000) {
                            currentDistance = s.distance.intValue();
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
                        this.store.serverAdapter.a.a();
                    }
                }
                break;
        }
    }

    @Override
    public final void e(e_2 call, Throwable error) {
        switch (this.kind) {
            case 0: F2.e_2.b().e(error); break;
            default: F2.e_2.b().e(error); break;
        }
    }
}
