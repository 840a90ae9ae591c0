/*
 * Bottom-anchored dialog that collects two text entries and hands them to a
 * CommodityDetailsActivity. The caller opens it through showFor, which stores the activity before
 * showing. The confirm button requires both fields to be non-empty and needs a stored activity; it
 * then dismisses and passes both strings to submitExchange. Cancel only dismisses.
 */
package com.renvalor.gjdj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.CommodityDetailsActivity;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.views.TranslateButton;

public class ContactInputDialog extends Dialog implements View.OnClickListener{

    private final String tag = "QQAndPhoneDialog";
    private EditText qqEdit;
    private EditText phoneEdit;
    private TranslateButton cancelButton;
    private TranslateButton sureButton;
    private CommodityDetailsActivity detailsActivity;

    public ContactInputDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        initViews(context);
    }

    /**
     * Inflates with a null parent, then sizes the window after setContentView: full screen width
     * from AppConfig.screenWidth, 200 dp tall, pinned to the bottom with no vertical offset.
     */
    private void initViews(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qq_and_phone,null);
        setContentView(view);
        qqEdit  = (EditText)view.findViewById(R.id.qq_txt);
        phoneEdit = (EditText)view.findViewById(R.id.phone_txt);
        cancelButton = (TranslateButton) view.findViewById(R.id.cancel_btn);
        sureButton = (TranslateButton)view.findViewById(R.id.sure_btn);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        Window window = getWindow();
        if(window != null){
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) AppConfig.screenWidth;
            layoutParams.height = DensityUtil.dpToPx(getContext(),200.0F);
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.sure_btn:
                // An empty field makes the confirm tap do nothing; the dialog stays open and gives
                // no sign of which field is missing.
                if(StringUtils.isEmpty(qqEdit.getText().toString())){
                    return;
                }

                if(StringUtils.isEmpty(phoneEdit.getText().toString())){
                    return;
                }

                // If the dialog was opened with plain show() instead of showFor, detailsActivity
                // is null and a filled-in confirm does nothing.
                if(detailsActivity != null){
                    dismiss();
                    detailsActivity.submitExchange(qqEdit.getText().toString(),phoneEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * The activity is stored before show() so a confirm tap finds a receiver; the reference is
     * kept after dismissal and replaced on the next call.
     */
    public void showFor(CommodityDetailsActivity activity){
        detailsActivity = activity;
        show();
    }

}
