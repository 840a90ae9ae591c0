/*
 * Feeds banner images to the banner library through Glide, showing each image unscaled in the
 * center with ic_img_fail as the placeholder while it loads.
 */
package com.renvalor.gjdj.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordenex.hpdj.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        // CENTER draws the image at its own size, so a larger image is cropped by the view's
        // bounds rather than fitted.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        GlideUtils.loadImageWithOptionalError(context,path,false,imageView);
        Glide.with(context.getApplicationContext())
            .load(path)
            .apply(new RequestOptions()
                .placeholder(R.mipmap.ic_img_fail))
            .into(imageView);

    }
}
