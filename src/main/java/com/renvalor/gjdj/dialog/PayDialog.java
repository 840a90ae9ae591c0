/*
 * A bottom-sheet payment chooser whose two buttons ask the hosting RechargeActivity to request
 * payment with the matching pay type code. The host activity is found by unwrapping the dialog's
 * context. If no activity is found, a toast is shown and the dialog stays open.
 */
package com.renvalor.gjdj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.RechargeActivity;
import com.renvalor.gjdj.base.BaseApplication;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TranslateButton;

public class PayDialog extends Dialog implements View.OnClickListener {
    private final String TAG = "PayDialog";

    private TranslateButton alipayBtn;
    private TranslateButton wechatBtn;

    public PayDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        setContentView(view);

        alipayBtn = view.findViewById(R.id.alipay_btn);
        wechatBtn = view.findViewById(R.id.wechat_pay_btn);

        alipayBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams params = window.getAttributes();
            // The sheet is as wide as the screen, taken from AppConfig.screenWidth, and 195 dp
            // tall.
            params.width = (int) AppConfig.screenWidth;
            params.height = DensityUtil.dpToPx(getContext(), 195);
            params.y = 0;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // A dialog built with a theme gets a ContextThemeWrapper as its context, which is why the
        // activity is found by unwrapping instead of a direct cast.
        Activity activity = findActivity(getContext());
        if (activity == null) {
            ToastUtils.showToast(R.string.prompt_data_resolve_error);
        } else {
            final int viewId = v.getId();
            // The activity is cast to RechargeActivity, so this dialog is meant to be shown from
            // that screen.
            if (viewId == R.id.alipay_btn) {
                ((RechargeActivity) activity).requestPayment(CodeEnums.PayType.ANDROID_NATIVE_ALIPAY.getCode());
            } else if (viewId == R.id.wechat_pay_btn) {
                // WeChat pay is requested only when the WeChat app is installed; otherwise a toast
                // appears and the dialog stays open for another choice.
                if (!((BaseApplication) activity.getApplication()).getWxApi().isWXAppInstalled()) {
                    ToastUtils.showToast(R.string.not_install_wechat);
                    return;
                }
                ((RechargeActivity) activity).requestPayment(CodeEnums.PayType.ANDROID_NATIVE_WECHAT_PAY.getCode());
            }
            // Reached after a request is made, and also by a click on any other id, which simply
            // closes the dialog.
            dismiss();
        }
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until an Activity turns up. It returns
     * null for a null context or for a context that is neither an Activity nor a wrapper.
     */
    private static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
