/*
 * View that paints its whole area in one color, so the line it shows takes its thickness and
 * length from the size the layout gives it.
 */
package com.renvalor.gjdj.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.nordenex.hpdj.R;

public class LineView extends View {

    private final int defaultLineWidth = 1;
    private final int defaultLineHeight = 2;


    private int lineWidth;
    private int lineColor;

    public LineView(Context context) {
        super(context);
        initAttrs(null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // Each read falls back to its default when the attribute is not given, which also covers
        // the null attrs from the one-argument constructor.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.LineView);

        lineWidth = array.getInt(R.styleable.LineView_lineWidth, defaultLineWidth);
        lineColor = array.getInt(R.styleable.LineView_lineColor,
                    getResources().getColor(R.color.line_color));

        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawColor fills the canvas, which is clipped to this view's bounds, so no stroke width
        // plays any part in what is drawn.
        canvas.drawColor(lineColor);
    }
}
