package com.renvalor.gjdj.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nordenex.hpdj.R;

/**
 * RoundLayout.java
 *
 * 支持圆角背景的布局文件 默认背景色为白色 圆形半径为默认值为0 不显示 需指定非0值才有效
 *
 */
public class RoundLayout extends RelativeLayout {

    private int cornerRadius;
    private int backgroundColor;

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(attrs);
    }

    /**
     * The background color is white by default and the corner radius 0. A radius of 0 leaves the
     * XML background in place.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundLayout);

        backgroundColor = array.getColor(R.styleable.RoundLayout_roundColor, Color.WHITE);
        cornerRadius = array.getLayoutDimension(R.styleable.RoundLayout_cornerRadius, 0);

        array.recycle();

        if (cornerRadius != 0){
            setRoundBackground(cornerRadius, backgroundColor);
        }
    }

    /**
     * change the default background to a round layout
     *
     * @param radius around corners radius
     * @param bgColor background color
     */
    @SuppressWarnings("ConstantConditions")
    protected void setRoundBackground(int radius, int bgColor) {
        // Replaces any existing background, including one set in XML.
        cornerRadius = radius;
        backgroundColor = bgColor;

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(backgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            this.setBackground(background);
        } else {
            //noinspection deprecation
            this.setBackgroundDrawable(background);
        }
    }
}
