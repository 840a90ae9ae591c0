/*
 * Imitates the banner view with one full-size ImageView filled through the loader, a title line
 * and a text indicator along the bottom. While it is attached and holds more than one image, a
 * posted runnable moves to the next image every two seconds, and a tap reports the current
 * position.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image banner library, which no registry here serves: the banner view. Shows
 * one image at a time through the loader with its title and a position indicator, turns to the
 * next one every few seconds and reports a tap by the position of the image shown.
 */
public class Banner extends FrameLayout {
    private static final int DELAY = 2000;

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView indicatorView;
    private ImageLoader loader;
    private OnBannerListener listener;
    private int style = 1;
    private List<String> titles = new ArrayList<>();
    private List<?> images = new ArrayList<>();
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % images.size();
            show();
            postDelayed(this, DELAY);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike the library, which pages its images in a ViewPager that can be swiped, this stub
        // has a single ImageView and changes it only on its timer, so a swipe does nothing.
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        indicatorView = new TextView(context);
        indicatorView.setTextColor(Color.WHITE);
        bottom.addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x44000000);
        titleView.setSingleLine(true);
        bottom.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setIndicatorGravity(6);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && current < images.size()) {
                    listener.OnBannerClick(current);
                }
            }
        });
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }

    /** Style: 0 none, 1 dots, 2 number, 3 number and title, 4 and 5 dots and title. */
    public Banner setBannerStyle(int style) {
        this.style = style;
        return this;
    }

    /** Indicator place: 5 left, 6 centre, 7 right. */
    public Banner setIndicatorGravity(int gravity) {
        int horizontal = gravity == 5 ? Gravity.LEFT : gravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).gravity = horizontal;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    /** Shows the first image and starts turning them over. */
    public Banner start() {
        current = 0;
        removeCallbacks(turn);
        show();
        if (images.size() > 1) {
            postDelayed(turn, DELAY);
        }
        return this;
    }

    private void show() {
        if (images.isEmpty()) {
            imageView.setImageDrawable(null);
            titleView.setVisibility(GONE);
            indicatorView.setText("");
            return;
        }
        if (loader != null) {
            loader.displayImage(getContext(), images.get(current), imageView);
        }
        titleView.setText(current < titles.size() ? titles.get(current) : "");
        titleView.setVisibility(style >= 3 ? VISIBLE : GONE);
        StringBuilder indicator = new StringBuilder();
        if (style == 2 || style == 3) {
            indicator.append(current + 1).append('/').append(images.size());
        } else if (style != 0) {
            for (int i = 0; i < images.size(); i++) {
                indicator.append(i == current ? '\u25CF' : '\u25CB');
            }
        }
        indicatorView.setText(indicator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(turn);
        if (images.size() > 1) {
            postDelayed(turn, DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
