package com.renvalor.gjdj.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g.g;
import com.nordenex.hpdj.R;

public class GlideUtils {

    /**
     * One shared option set is used for every default load.
     */
    private final static g defaultOptions = new g()
            .u();

    public static void loadImage(Context context, Object path, ImageView imageView) {

        d_2.c(context.getApplicationContext())
                .b(path)
                .a(defaultOptions)
                .a(imageView);
    }

    public static void loadImage(Context context, String path, ImageView imageView) {

        // The String overload does the same as the Object one.
        d_2.c(context.getApplicationContext())
                .b(path)
                .a(defaultOptions)
                .a(imageView);

    }

    public static void loadImageWithPlaceholder(Context context, Object path, int placeId, ImageView imageView) {
        d_2.c(context.getApplicationContext())
                .b(path)
                .a(new g().h(placeId).u())
                .a(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String path, int placeId, ImageView imageView) {
        d_2.c(context.getApplicationContext())
                .b(path)
                .a(defaultOptions.h(placeId))
                .a(imageView);
    }

    public static void loadResourceImage(Context context, int resId, boolean useErrorImage, ImageView imageView) {
        if (useErrorImage) {
            // The fail image is used as a placeholder only; no error image is set.
            loadImageWithPlaceholder(context, resId, R.mipmap.ic_img_fail, imageView);
        } else
            loadImage(context, resId, imageView);
    }

    public static void loadImageWithOptionalError(Context context, Object resId, boolean useErrorImage, ImageView imageView) {
        if (useErrorImage) {
            loadImageWithPlaceholder(context, resId, R.mipmap.ic_img_fail, imageView);
        } else
            loadImage(context, resId, imageView);
    }
}
