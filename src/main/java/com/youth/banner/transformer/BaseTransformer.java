/*
 * Base for ViewPager page transformers. transformPage runs onPreTransform, then the subclass's
 * onTransform, then onPostTransform, in that order. The first step resets each page so every
 * subclass effect starts from a neutral state.
 */
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
        onPostTransform(page, position);
    }

    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();
        // Resets the rotation, scale, pivot and vertical offset, so effects from an earlier frame
        // or another transformer do not carry over.
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // Cancels ViewPager's own sliding so the page stays in place unless translation is fixed;
        // for example, a width of 1080 at position 0.5 gives -540.
        page.setTranslationX(isTranslationFixed() ? 0f : -width * position);

        if (isFadeEnabled()) {
            // pages fully off screen are hidden, all others fully opaque
            page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        } else {
            page.setAlpha(1f);
        }
    }

    protected static final float max(final float a, final float b) {
        return a < b ? b : a;
    }

    protected boolean isFadeEnabled() {
        return true;
    }

    protected abstract void onTransform(View page, float position);

    protected boolean isTranslationFixed() {
        return false;
    }

    protected void onPostTransform(View page, float position) {

    }
}
