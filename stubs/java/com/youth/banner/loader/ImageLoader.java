package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the image banner library, which no registry here serves: the image loader that
 * the banner hands each image path to.
 */
public abstract class ImageLoader {

    /** Shows the image at path in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
