/*
 * A fixed-size, centered confirmation dialog with a title, a message and two buttons, whose clicks
 * go to an optional listener. Callers set the texts and the listener after construction. With no
 * listener, either button simply dismisses the dialog; with one, closing is left to that listener.
 */
package com.renvalor.gjdj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.views.TranslateButton;

public class BetErrorDialog extends Dialog implements View.OnClickListener {
    private TextView titleText;
    private TextView contentText;
    private TranslateButton cancelBtn;
    private TranslateButton sureBtn;

    /**
     * Kept until setListener is called again; passing null restores the default behaviour where
     * each button dismisses the dialog.
     */
    private BetErrorListener listener;

    public BetErrorDialog(@NonNull Context context) {
        super(context, R.style.center_dialog);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bet_error, null);
        setContentView(view);

        titleText = view.findViewById(R.id.title_txt);
        contentText = view.findViewById(R.id.content_txt);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        sureBtn = view.findViewById(R.id.sure_btn);
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        // Touches outside the window do not close it, so the user leaves through a button or the
        // back key.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is fixed at 280 by 150 dp, converted to pixels for the screen density, so
            // long titles or messages have to fit inside that box.
            params.width = DensityUtil.dpToPx(getContext(), 280);
            params.height = DensityUtil.dpToPx(getContext(), 150);
            window.setAttributes(params);
        }
    }

    public void setListener(BetErrorListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setCancelText(String text) {
        cancelBtn.setString(text);
    }

    public void setSureText(String text) {
        sureBtn.setString(text);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden cancel button also gives up its space in the layout.
     */
    public void setCancelHidden(boolean hidden) {
        if (hidden) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; any id other than the two buttons is ignored.
        final int id = v.getId();
        if (id == R.id.cancel_btn) {
            // When a listener is set, the dialog stays open and the listener must call dismiss
            // itself if it wants the dialog closed.
            if (listener != null) {
                listener.onCancel();
            } else {
                dismiss();
            }
        } else if (id == R.id.sure_btn) {
            if (listener != null) {
                listener.onSure();
            } else {
                dismiss();
            }
        }
    }

    public interface BetErrorListener {
        void onCancel();

        void onSure();
    }
}
