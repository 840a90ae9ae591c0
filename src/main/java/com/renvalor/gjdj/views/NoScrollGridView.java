/*
 * Grid that measures tall enough for all its rows, so it can sit inside a scrolling parent without
 * scrolling itself, and that can draw cell dividers over its children. Dividers are switched on by
 * the drawDividers attribute in the two-argument constructor. They are drawn in dispatchDraw after
 * the children, with the column count worked out from the first child's width.
 */
package com.renvalor.gjdj.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.util.DensityUtil;

//不可滚动的表格视图，扩展支持分割线
public class NoScrollGridView extends GridView {

    /**
     * Divider drawing is off unless the drawDividers attribute is set.
     */
    private boolean drawDividers = false;
    private int dividerWidth = 2;//预定默认的分割线宽度，2px

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // One density-independent pixel, converted for this screen, replaces the field's initial
        // value.
        dividerWidth = DensityUtil.dip2px(context, 1);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NoScrollGridView);
            drawDividers = array.getBoolean(R.styleable.NoScrollGridView_drawDividers, false);
            array.recycle();
        }
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST size lets every row be measured instead of being capped by the
        // parent. Shifting right by 2 keeps the value within MeasureSpec's size bits, because the
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (drawDividers) {
            View localView = getChildAt(0);
            if (localView == null) {
                return;
            }
            // Integer division: a 1080 px grid with 360 px cells gives 3 columns.
            int column = getWidth() / localView.getWidth();
            int childCount = getChildCount();

            Paint localPaint;
            localPaint = new Paint();
            localPaint.setStyle(Paint.Style.STROKE);
            localPaint.setStrokeWidth(dividerWidth);
            localPaint.setColor(getContext().getResources().getColor(R.color.self_item_line));
            // Counting from 1, with 3 columns and 7 cells: cells 3 and 6 get only a bottom line,
            // cell 7 (beyond 7 - 7 % 3 = 6) gets only a right line, and cells 1, 2, 4 and 5 get
            // both.
            for (int index = 0; index < childCount; index++) {
                View cellView = getChildAt(index);
                //每行最后一列
                if ((index + 1) % column == 0) {
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), localPaint);
                } else if ((index + 1) > (childCount - (childCount % column))) {//未排满的最后一行
                    canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), localPaint);
                } else {//其他情况
                    canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), localPaint);
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), localPaint);
                }
            }
        }
    }
}
