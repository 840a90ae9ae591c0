/*
 * Wraps Glide image loading into an ImageView, binding every request to the application context so
 * loads follow the app's lifecycle rather than an Activity's. Requests share a no-animation option
 * set, optionally with a placeholder, and the boolean helpers choose between the plain and the
 * ic_img_fail-placeholder variants.
 */
package com.renvalor.gjdj.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordenex.hpdj.R;

public class GlideUtils {

    /**
     * Shared by the plain loads; dontAnimate shows the image without a crossfade.
     */
    private final static RequestOptions defaultOptions = new RequestOptions()
            .dontAnimate();

    public static void loadImage(Context context, Object path, ImageView imageView) {

        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(defaultOptions)
                .into(imageView);
    }

    public static void loadImage(Context context, String path, ImageView imageView) {

        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(defaultOptions)
                .into(imageView);

    }

    public static void loadImageWithPlaceholder(Context context, Object path, int placeId, ImageView imageView) {
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(new RequestOptions().placeholder(placeId).dontAnimate())
                .into(imageView);
    }

    /**
     * Clones defaultOptions before adding the placeholder, so the shared instance carries no
     * placeholder into later loads.
     */
    public static void loadImageWithPlaceholder(Context context, String path, int placeId, ImageView imageView) {
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(defaultOptions.clone().placeholder(placeId))
                .into(imageView);
    }

    /**
     * The int resId is boxed to Integer and so goes to the Object overloads.
     */
    public static void loadResourceImage(Context context, int resId, boolean useErrorImage, ImageView imageView) {
        if (useErrorImage) {
            loadImageWithPlaceholder(context, resId, R.mipmap.ic_img_fail, imageView);
        } else
            loadImage(context, resId, imageView);
    }

    public static void loadImageWithOptionalError(Context context, Object path, boolean useErrorImage, ImageView imageView) {
        if (useErrorImage) {
            loadImageWithPlaceholder(context, path, R.mipmap.ic_img_fail, imageView);
        } else
            loadImage(context, path, imageView);
    }
}
