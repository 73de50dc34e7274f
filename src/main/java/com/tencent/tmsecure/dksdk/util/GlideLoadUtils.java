/*
 * Eagerly created singleton whose one method starts an asynchronous Glide load of the url into the
 * view, tied to the given context's lifecycle.
 */
package com.tencent.tmsecure.dksdk.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an icon into an ImageView through Glide.
 */
public class GlideLoadUtils {
    private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();

    private GlideLoadUtils() {
    }

    public static GlideLoadUtils getInstance() {
        return INSTANCE;
    }

    public void glideLoad(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
