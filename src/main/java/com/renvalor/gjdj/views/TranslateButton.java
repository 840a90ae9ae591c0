/*
 * Rounded button that centres a single-line label and, while pressed, darkens its background and
 * can scale itself up. A given buttonColor list becomes a RoundLayout background in the list's
 * default color, using this class's cornerRadius attribute. The label is a TextView built in code
 * from attribute values. onTouchEvent adds the press effects on down and removes them on up or
 * cancel, before normal click handling runs.
 */
package com.renvalor.gjdj.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.util.DensityUtil;

/**
 * 按下时带颜色滤镜和缩放效果的按钮
 *
 */
public class TranslateButton extends RoundLayout {

    private float strokeWidth;
    private int fillColor;
    private int cornerRadius;

    private ColorStateList backgroundColors;

    private int paddingLeft, paddingRight, paddingTop;
    private TextView textView;
    private final String TAG = "TranslateButton";
    private String text;
    private int textResId;
    private float textSize;
    private int textColorRes;

    private boolean colorFilterEnabled = false;
    private boolean scaleEnabled = false;
    /**
     * Used only when scaleEnabled is set; 1.2 draws the button 20% larger about its pivot until
     * release.
     */
    private float scaleFactor = 1.2f;

    public TranslateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    /**
     * The color filter is on by default and scaling is off.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.TranslateButton);
        colorFilterEnabled = a.getBoolean(R.styleable.TranslateButton_colorFilterEnabled, true);
        scaleEnabled = a.getBoolean(R.styleable.TranslateButton_scaleEnabled, false);
        scaleFactor = a.getFloat(R.styleable.TranslateButton_scaleFactor, 1.2f);

        text = a.getString(R.styleable.TranslateButton_buttonText);
        textResId = a.getResourceId(R.styleable.TranslateButton_buttonTextRes, 0);
        // Read in whole pixels and applied with COMPLEX_UNIT_PX, so the 14 sp default is converted
        // once and not scaled again.
        textSize = a.getDimensionPixelSize(R.styleable.TranslateButton_buttonTextSize, DensityUtil.sp2px(getContext(), 14));
        textColorRes = a.getResourceId(R.styleable.TranslateButton_buttonTextColor, R.color.black);

        // Null when buttonColor is absent, which leaves the background to RoundLayout and the XML;
        // otherwise only the list's default color is applied, not its state colors.
        backgroundColors = a.getColorStateList(R.styleable.TranslateButton_buttonColor);
        strokeWidth = a.getFloat(R.styleable.TranslateButton_strokeWidth, 0);
        cornerRadius = a.getLayoutDimension(R.styleable.TranslateButton_cornerRadius, 0);
        fillColor = a.getColor(R.styleable.TranslateButton_fillColor, 0);

        paddingLeft = a.getDimensionPixelSize(R.styleable.TranslateButton_textPaddingLeft, 0);
        paddingRight = a.getDimensionPixelSize(R.styleable.TranslateButton_textPaddingRight, 0);
        paddingTop = a.getDimensionPixelSize(R.styleable.TranslateButton_textPaddingTop, 0);

        a.recycle();

        // Clickable so that super.onTouchEvent consumes the down event, and the up or cancel that
        // clears the press effects is then delivered here too.
        setClickable(true);
        setGravity(Gravity.CENTER);

        textView = new TextView(getContext());
        textView.setLines(1);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(getResources().getColor(textColorRes));

        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(textView);

        // A text resource wins over literal buttonText; with neither, the label is set to null and
        // shows nothing.
        if (textResId != 0){
            textView.setText(textResId);
        }else{
            textView.setText(text);
        }

        if (backgroundColors != null){
            setRoundBackground(cornerRadius, backgroundColors.getDefaultColor());
        }
    }

    public void setString(int resId) {
        setString(getResources().getString(resId));
    }

    public void setString(String str){
        if (textView != null){
            textView.setText(str);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // MULTIPLY with a grey darkens the background while pressed; up and cancel both clear it,
        // so a gesture that slides off the button does not leave it dark.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if(colorFilterEnabled && getBackground() != null)
                getBackground().setColorFilter(0xFF8E8E8E, PorterDuff.Mode.MULTIPLY);
            if (scaleEnabled) {
                setScaleX(scaleFactor);
                setScaleY(scaleFactor);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if(colorFilterEnabled && getBackground() != null)
                getBackground().clearColorFilter();
            if (scaleEnabled) {
                setScaleX(1f);
                setScaleY(1f);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if(colorFilterEnabled && getBackground() != null)
                getBackground().clearColorFilter();
            if (scaleEnabled) {
                setScaleX(1f);
                setScaleY(1f);
            }
        }
        // super keeps the normal pressed state and click delivery, so an OnClickListener still
        // fires after the effects are applied.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * GradientDrawable that switches its fill color as the drawable state changes, taking the
     * colors from a ColorStateList.
     */
    private static class StateRoundDrawable extends GradientDrawable {

        private int currentColor;
        private ColorStateList colorStateList;

        private boolean circular = false;

        //为圆形时圆角半径取宽高较小值的一半
        public StateRoundDrawable(boolean isCircular) {
            circular = isCircular;
        }

        public void setColorStateList(ColorStateList colors) {
            colorStateList = colors;
            // The default color is applied at once so there is a fill before the first state
            // change; colors must not be null.
            setColor(colorStateList.getDefaultColor());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            if (circular) {
                RectF locBounds = new RectF(getBounds());
                // Bounds of 200 by 80 give a radius of 40, so the short ends become semicircles
                // and the shape a pill.
                float radius = locBounds.height() > locBounds.width() ? locBounds.width() : locBounds.height();
                setCornerRadius(radius / 2);
            }
        }

        @Override
        public void setColor(int color) {
            // currentColor tracks the last fill so onStateChange can skip redundant updates; every
            // color change passes through here, including the one from setColorStateList.
            currentColor = color;
            super.setColor(color);
        }

        @Override
        protected boolean onStateChange(int[] states) {
            if (colorStateList != null) {
                // A state with no matching entry gives 0, fully transparent; returning true only
                // on a real change reports that the drawable's look changed.
                int newColor = colorStateList.getColorForState(states, 0);
                if (currentColor != newColor) {
                    setColor(newColor);
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean isStateful() {
            // Reports stateful when the list varies by state, so whatever owns this drawable
            // passes its state changes on to onStateChange.
            return super.isStateful() || (colorStateList != null && colorStateList.isStateful());
        }
    }
}
