/*
 * Title bar that inflates a layout with left and right tap areas and a centred title, set up from
 * XML attributes and afterwards from code. The constructor reads text, icon, color, size,
 * background and status bar options, applies the text styling, and then fills the title and each
 * side by a fixed priority order. Taps on either side's button or container pass through one
 * handler to a registered listener. Without a listener, a left tap goes back in the attached
 * activity, if any, and a right tap does nothing. On KitKat and later a spacer reserves the status
 * bar height unless immersiveStatusBar is false.
 */
package com.renvalor.gjdj.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.StringUtils;

public class TopBar extends RelativeLayout {

    private Activity activity;

    private View rootView;

    private RelativeLayout leftContainer, rightContainer;
    private Button leftButton, rightButton;
    private TextView leftTextView, titleTextView, rightTextView;
    private ImageView titleImageView;

    /**
     * A resource id of 0 means not set; initView relies on that to choose what the title and each
     * side show.
     */
    private int titleTextRes, titleImageRes, leftTextRes, rightTextRes;
    private int leftIconRes, rightIconRes;
    private int titleColorRes, titleSize;
    private int leftTextColorRes, rightTextColorRes;
    private int leftTextSize, rightTextSize;
    private String titleText, leftText, rightText;
    /**
     * True by default when read from XML; with null attrs it stays false and no status bar spacer
     * is added.
     */
    private boolean immersiveStatusBar;
    private int topbarBackgroundRes;

    private View toolbar;

    /**
     * Null until a listener is set or until the first left tap installs the default one.
     */
    private TopbarButtonListener buttonListener;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(attrs);
    }

    public void initView(AttributeSet attrs){
        // Inflated with attach set, so the layout's views become children of this bar and the
        // lookups below search them.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_topbar, this, true);
        toolbar = rootView.findViewById(R.id.toolbar);
        leftTextView = (TextView) rootView.findViewById(R.id.left_txt);
        titleTextView = (TextView) rootView.findViewById(R.id.title_txt);
        rightTextView = (TextView) rootView.findViewById(R.id.right_txt);
        leftButton = (Button) rootView.findViewById(R.id.left_img);
        rightButton = (Button) rootView.findViewById(R.id.right_img);
        leftContainer = (RelativeLayout) rootView.findViewById(R.id.left_view);
        rightContainer = (RelativeLayout) rootView.findViewById(R.id.right_view);
        titleImageView = (ImageView) rootView.findViewById(R.id.title_img);

        // With null attrs nothing below is read: ids stay 0, strings stay null and the text views
        // keep the inflated layout's styling.
        if (attrs != null){
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TopBar);

            titleTextRes = array.getResourceId(R.styleable.TopBar_titleTextRes, 0);
            titleImageRes = array.getResourceId(R.styleable.TopBar_titleImg, 0);
            titleText = array.getString(R.styleable.TopBar_titleText);

            leftTextRes = array.getResourceId(R.styleable.TopBar_leftTextRes, 0);
            leftIconRes = array.getResourceId(R.styleable.TopBar_leftIcon, 0);
            leftText = array.getString(R.styleable.TopBar_leftText);

            rightTextRes = array.getResourceId(R.styleable.TopBar_rightTextRes, 0);
            rightIconRes = array.getResourceId(R.styleable.TopBar_rightIcon, 0);
            rightText = array.getString(R.styleable.TopBar_rightText);

            titleColorRes = array.getResourceId(R.styleable.TopBar_titleColor, R.color.white);
            // Sizes are resolved to pixels here, 20 sp for the title and 14 sp for each side by
            // default, and applied with COMPLEX_UNIT_PX so they are not scaled a second time.
            titleSize = array.getDimensionPixelSize(R.styleable.TopBar_titleTextSize, DensityUtil.sp2px(getContext(), 20));

            leftTextColorRes = array.getResourceId(R.styleable.TopBar_leftTextColor, R.color.white);
            leftTextSize = array.getDimensionPixelSize(R.styleable.TopBar_leftTextSize, DensityUtil.sp2px(getContext(), 14));

            rightTextColorRes = array.getResourceId(R.styleable.TopBar_rightTextColor, R.color.white);
            rightTextSize = array.getDimensionPixelSize(R.styleable.TopBar_rightTextSize, DensityUtil.sp2px(getContext(), 14));

            immersiveStatusBar = array.getBoolean(R.styleable.TopBar_immersiveStatusBar, true);
            topbarBackgroundRes = array.getResourceId(R.styleable.TopBar_topbarBackground, R.color.topbar_bg);

            array.recycle();

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleTextView.setTextColor(getResources().getColor(titleColorRes));
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
            leftTextView.setTextColor(getResources().getColor(leftTextColorRes));
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            rightTextView.setTextColor(getResources().getColor(rightTextColorRes));
        }

        // Same spacing as the hot top bar: the toolbar spacer takes the status bar height, and
        // after layout a fixed height of this view is grown by the same amount for RelativeLayout
        // or LinearLayout parents only; wrap_content and match_parent already hold the spacer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveStatusBar) {
            toolbar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) AppConfig.statusBarHeight));
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                        if (params.height >= 0) {
                            params.height += AppConfig.statusBarHeight;
                        }
                        setLayoutParams(params);
                    } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                        if (params.height >= 0) {
                            params.height += AppConfig.statusBarHeight;
                        }
                        setLayoutParams(params);
                    }
                }
            });
        }

        // One handler serves both buttons and both containers, so tapping the icon or the area
        // around it counts as the same side's click.
        ButtonClickHandler listener = new ButtonClickHandler();
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        leftContainer.setOnClickListener(listener);
        rightContainer.setOnClickListener(listener);

        // The title takes the first source that is set: string resource, then literal text, then
        // image; the image view is made visible only in that last case.
        if (titleTextRes != 0) {
            setTitleTxt(titleTextRes);
        } else if (StringUtils.isNotEmpty(titleText)) {
            setTitleTxt(titleText);
        } else if (titleImageRes != 0) {
            titleImageView.setImageResource(titleImageRes);
            titleImageView.setVisibility(View.VISIBLE);
        }

        // Each side prefers an icon, then a text resource, then literal text, so leftIcon together
        // with leftText shows only the icon.
        if (leftIconRes != 0) {
            setLeftIcon(leftIconRes);
        } else if (leftTextRes != 0) {
            setLeftTxt(leftTextRes);
        } else if (StringUtils.isNotEmpty(leftText)) {
            setLeftTxt(leftText);
        }

        if (rightIconRes != 0) {
            setRightIcon(rightIconRes);
        } else if (rightTextRes != 0) {
            setRightTxt(rightTextRes);
        } else if (StringUtils.isNotEmpty(rightText)) {
            setRightTxt(rightText);
        }
    }

    /**
     * Only the default left-click behaviour uses it, calling onBackPressed; without it that
     * default tap does nothing.
     */
    public void setAttachActiviy(Activity attachActivity) {
        activity = attachActivity;
    }

    public void setTopbarButtonOnClickListener(TopbarButtonListener listener) {
        buttonListener = listener;
    }

    /**
     * 设置左边的图标
     * 隐藏左边的文字
     * @param iconRes 图标ID号
     */
    public void setLeftIcon(int iconRes) {
        leftContainer.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
        // The icon becomes the button's background, so it is stretched to the button's bounds.
        leftButton.setBackgroundResource(iconRes);
    }

    /**
     * Hiding the container also hides any views added through addRightView.
     */
    public void hideRightViews() {
        rightContainer.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
    }

    /**
     * 右边的图标
     * 隐藏右边的文字
     * @param iconRes 图标ID
     */
    public void setRightIcon(int iconRes) {
        rightContainer.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
        rightButton.setBackgroundResource(iconRes);
    }

    /**
     * 设置左侧文字
     * @param textRes 文字资源ID
     */
    public void setLeftTxt(int textRes) {
        // Resolves the id through the context's resources and delegates, so both overloads update
        // the left area the same way.
        setLeftTxt(getContext().getResources().getString(textRes));
    }

    public void setLeftTxt(String text) {
        leftContainer.setVisibility(View.VISIBLE);
        // The button is hidden so the text stands in for the icon in the left area.
        leftButton.setVisibility(View.GONE);
        leftTextView.setText(text);
    }

    /**
     * 右边的文本
     * @param textRes 文本资源ID
     */
    public void setRightTxt(int textRes) {
        setRightTxt(getContext().getResources().getString(textRes));
    }

    public void setRightTxt(String text) {
        rightContainer.setVisibility(View.VISIBLE);
        // As on the left side, the icon button is hidden so the text takes its place.
        rightButton.setVisibility(View.GONE);
        rightTextView.setText(text);
    }

    /**
     * 设置标题文本信息
     * @param textRes 文本资源ID
     */
    public void setTitleTxt(int textRes) {
        setTitleTxt(getContext().getResources().getString(textRes));
    }

    public void setTitleTxt(String text) {
        titleTextView.setText(text);
    }

    public TextView getTitleTxt() {
        return titleTextView;
    }

    public void addRightView(View view) {
        // Appended after the container's existing children, and the container is shown even if
        // hideRightViews had hidden it.
        rightContainer.addView(view);
        rightContainer.setVisibility(View.VISIBLE);
    }

    public interface TopbarButtonListener {
        /**
         * Called for taps on the left or right area; setting a listener replaces the default back
         * navigation on the left.
         */
        void onLeftClick();
        void onRightClick();
    }

    private class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each side's container and button share a case. Only a left tap creates the default
            // listener, and it then stays set, so later right taps reach its empty onRightClick;
            // with no listener at all a right tap is ignored.
            switch (view.getId()) {
                case R.id.left_view:
                case R.id.left_img:
                    if (buttonListener == null) {
                        buttonListener = new DefaultButtonListener();
                    }
                    buttonListener.onLeftClick();
                    break;
                case R.id.right_view:
                case R.id.right_img:
                    if (buttonListener == null) {
                        return;
                    }
                    buttonListener.onRightClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name; a missing id and a size of 0 or
     * less both fall back to 25 dp converted to pixels.
     */
    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        if (resourceId > 0) {
            int barHeight = context.getResources().getDimensionPixelOffset(
                    resourceId);
            if (barHeight > 0) {
                return barHeight;
            } else {
                return DensityUtil.dip2px(context, 25);
            }
        } else {
            return DensityUtil.dip2px(context, 25);
        }
    }

    //默认的点击实现
    private class DefaultButtonListener implements TopbarButtonListener {

        @Override
        public void onLeftClick() {
            // activity is read at tap time, so setAttachActiviy may be called after construction
            // or changed later.
            if (activity != null) {
                activity.onBackPressed();
            }
        }

        @Override
        public void onRightClick() {
        }
    }
}
