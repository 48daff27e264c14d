// Stand-in for Glide's RequestBuilder (not served by the reachable registries): one optional bitmap transformation, ImageView targets.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.Objects;

public class RequestBuilder<TranscodeType> {
    private final Context context;
    private final String model;
    private Transformation<Bitmap> transformation;

    RequestBuilder(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        this.transformation = Objects.requireNonNull(transformation);
        return this;
    }

    /** Main thread only. Cancels the view's earlier load; the image arrives later on the main looper. */
    public ViewTarget<ImageView, TranscodeType> into(ImageView view) {
        ViewTarget<ImageView, TranscodeType> target = new ViewTarget<ImageView, TranscodeType>(Objects.requireNonNull(view)) {
        };
        Glide.load(context, view, model, transformation);
        return target;
    }
}
