/*
 * Holds the product and server lists with their search filters, and caches the filtered results
 * for the two list adapters. ListResultCallback replaces a raw list and clears the matching flag.
 * The next getFilteredProducts or getFilteredServers call then rebuilds the filtered list under
 * the lock and sets the flag, and later calls return that cached list until the flag is cleared
 * again.
 */
package app.serverlist;

import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class CatalogStore {
    public CharSequence productQuery = "";
    public CharSequence serverQuery = "";
    public boolean listeningOnly = false;
    public ProductResponse selectedProduct = null;
    public List<ProductResponse> filteredProducts = new ArrayList<>();
    public ArrayList<ServerResponse> filteredServers = new ArrayList<>();
    public List<ProductResponse> products = new ArrayList<>();
    public AbstractList<ServerResponse> services = new ArrayList<>();
    /**
     * While true, the getters return the cached filtered list without rereading the query, so a
     * change to productQuery, serverQuery or listeningOnly takes effect only after the flag is set
     * back to false.
     */
    public boolean productsDirty = false;
    public boolean servicesDirty = false;
    /**
     * An empty array used only as the monitor that guards the fields above; ListResultCallback and
     * ProductListAdapter also synchronize on it.
     */
    public final Object[] lock = {};

    public final ProductListAdapter productAdapter = new ProductListAdapter(0);
    public final ProductListAdapter serverAdapter = new ProductListAdapter(1);

    public final List<ProductResponse> getFilteredProducts() {
        String q;
        List r;

        synchronized (lock) {
            if (this.productsDirty) {
                r = this.filteredProducts;
            } else {
                q = String.valueOf(this.productQuery);
                List v = this.products;
                // An empty query skips filtering, so filteredProducts becomes the very same list
                // object as products.
                if (!"".equals(q)) {
                    ArrayList f = new ArrayList();
                    for (ProductResponse x : (List<ProductResponse>) v) {
                        if (StringUtils.containsIgnoreCase(x.getTitle(), q) ||
                                StringUtils.containsIgnoreCase(x.getAliases(), q)) {
                            f.add(x);
                        }
                    }
                    v = f;
                }
                this.filteredProducts = v;
                this.productsDirty = true;
                r = v;
            }
        }

        return r;
    }

    public final List<ServerResponse> getFilteredServers() {
        String q;
        boolean b;
        List<ServerResponse> v2;
        ArrayList r;

        synchronized (lock) {
            if (this.servicesDirty) {
                r = this.filteredServers;
            } else {
                q = String.valueOf(this.serverQuery);
                b = this.listeningOnly;
                List v = this.services;
                ArrayList f = new ArrayList<>();
                for (ServerResponse x : (List<ServerResponse>) v) {
                    if (StringUtils.containsIgnoreCase(x.getName(), q) ||
                            StringUtils.containsIgnoreCase(x.getCityName(), q)) {
                        // Unlike products, servers always go through the loop; with an empty query
                        // a server still drops out if both its name and city name are null,
                        // because containsIgnoreCase returns false for null text.
                        if (!b || "LISTEN".equals(x.getState())) {
                            f.add(x);
                        }
                    }
                }
                v2 = f;
                this.filteredServers = (ArrayList) v2;
                this.servicesDirty = true;
                r = f;
            }
        }

        return r;
    }
}
