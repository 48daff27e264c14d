// Stand-in for Glide's Transformation (not served by the reachable registries): works on the decoded resource directly, no Resource wrapper or cache key.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> {
    /** Returns the resource fitted to outWidth x outHeight; may return the given one unchanged. */
    T transform(Context context, T resource, int outWidth, int outHeight);
}
