/*
 * Writes the text of a search field into the shared CatalogStore as the user types: kind 0 sets
 * the product query and any other kind the server query. Only onTextChanged does any work; the
 * before and after callbacks return without acting for every kind.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.serverlist.CatalogStore;

import com.norvilix.eate.MyApplication;

public final class QueryTextWatcher implements TextWatcher {
    /**
     * Chooses which query, dirty flag and adapter the watcher updates: 0 for products, anything
     * else for servers.
     */
    public final int kind;

    public QueryTextWatcher(int kind) {
        this.kind = kind;
    }

    private final void handleAfterChange(Editable editable) {
    }

    private final void handleBeforeChange(Editable editable) {
    }

    private final void handleTextChange(int start, int before, int count, CharSequence charSequence) {
    }

    private final void handleTextChangeAlt(int start, int before, int count, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                CatalogStore catalogStore = MyApplication.getSessionManager();
                // The query, the cleared productsDirty flag and the adapter notification happen
                // under the store lock, so a reader holding it never sees the new query with the
                // old flag.
                synchronized (catalogStore.lock) {
                    catalogStore.productQuery = charSequence;
                    // The adapter is notified on every keystroke, including changes that leave the
                    // text empty.
                    catalogStore.productsDirty = false;
                    catalogStore.productAdapter.notifyDataSetChanged();
                }
                return;
            default:
                CatalogStore catalogStore2 = MyApplication.getSessionManager();
                // Same order as the product branch, applied to the server query, servicesDirty and
                // the server adapter.
                synchronized (catalogStore2.lock) {
                    catalogStore2.serverQuery = charSequence;
                    catalogStore2.servicesDirty = false;
                    catalogStore2.serverAdapter.notifyDataSetChanged();
                }
                return;
        }
    }
}
