// Stand-in for Glide's RequestManager (not served by the reachable registries): starts drawable loads by URL.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** A null URL is allowed; the target view is then cleared. */
    public RequestBuilder<Drawable> load(String string) {
        return new RequestBuilder<>(context, string);
    }
}
