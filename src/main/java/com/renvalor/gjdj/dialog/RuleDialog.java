/*
 * A centered rules dialog whose only control is a close button, with its content area set to the
 * screen width minus 50 dp.
 */
package com.renvalor.gjdj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.views.RoundLayout;
import com.renvalor.gjdj.views.TranslateButton;

public class RuleDialog extends Dialog implements View.OnClickListener {
    private final String TAG = "RuleDialog";

    private RoundLayout contentLayout;
    private TranslateButton closeButton;

    public RuleDialog(@NonNull Context context) {
        super(context, R.style.center_dialog);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rule, null);
        setContentView(view);

        contentLayout = view.findViewById(R.id.content_layout);
        closeButton = view.findViewById(R.id.close_btn);

        // Only the close button has a listener, so onClick acts on that one id.
        closeButton.setOnClickListener(this);

        // When there is no window, the content width is left as the layout defines it.
        if (getWindow() == null) {
            return;
        }

        // The cast requires the content layout's parent to be a LinearLayout. At a density of 3,
        // for example, 50 dp is 150 px, so a 1080 px screen gives a width of 930 px.
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = (int) (AppConfig.screenWidth - DensityUtil.dpToPx(getContext(), 50));
        contentLayout.setLayoutParams(contentParams);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.close_btn) {
            dismiss();
        }
    }

}
