/*
 * Static helpers that build AppCompat alert dialogs of two kinds. One is a single-choice list that
 * can write the picked item back into a text view. The other is a title and message dialog with
 * negative and positive buttons. Each kind has a show variant, which displays the dialog at once,
 * and a create variant, which returns it for the caller to show. A button with no caller listener
 * gets a private listener that starts a given intent, or only closes the dialog when that intent
 * is null.
 */
package com.renvalor.gjdj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.util.StringUtils;

public class DialogUtils {

    /**
     * The view must be non-null here, because its tag is read unconditionally. When set, that tag
     * holds the index picked last time and overrides checkedItem, so reopening the list shows the
     * earlier choice.
     */
    public static void showSingleChoiceDialog(Context context,
                                              String title, final String[] items, final View view, int checkedItem,
                                              DialogInterface.OnClickListener onClickListener) {
        if (view.getTag() != null) {
            checkedItem = (int) view.getTag();
        } else {
            // Any negative index becomes -1, which AlertDialog treats as no item checked; for
            // example, checkedItem -5 opens the list with nothing selected.
            if (checkedItem < 0) {
                checkedItem = -1;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(items, checkedItem,
                        onClickListener == null ? new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The view is expected to be a TextView or an EditText.
                                if (view instanceof TextView) {
                                    ((TextView) view).setText(items[which]);
                                } else {
                                    ((EditText) view).setText(items[which]);
                                }
                                // The index stored in the tag is what lets the next call preselect
                                // the same item.
                                view.setTag(which);
                                // Cancelling right after the pick closes the list without a
                                // separate confirm step.
                                dialog.cancel();
                            }
                        } : onClickListener
                );
        Dialog dialog = builder.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    /**
     * @param hideCancel 取消按钮是否隐藏
     */
    public static void showDialog(final Context context, String title, String message,
                                  String negativeString, DialogInterface.OnClickListener onNegativeClickListener, Intent intentNegative,
                                  String positiveString, DialogInterface.OnClickListener onPositiveClickListener, Intent intentPositive, boolean hideCancel) {

        // The title and message are added only when non-empty, so an empty title leaves no title
        // area at all.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        if (StringUtils.isNotEmpty(message)) {
            builder.setMessage(message);
        }

        // When hideCancel is true, no negative button is added, whatever text, listener or intent
        // is passed.
        if (!hideCancel) {
            // For each button, a non-empty text with a listener uses that listener, and a
            // non-empty text without one uses the intent listener. An empty text takes the default
            // string resource with the intent listener, and any listener passed is then ignored.
            if (StringUtils.isNotEmpty(negativeString)) {
                if (onNegativeClickListener == null) {
                    builder.setNegativeButton(negativeString, new IntentClickListener(context, intentNegative));
                } else {
                    builder.setNegativeButton(negativeString, onNegativeClickListener);
                }
            } else {
                builder.setNegativeButton(R.string.cancel, new IntentClickListener(context, intentNegative));
            }
        }

        // A positive button is added on every call; with a null text and a null intent, it shows
        // the R.string.sure label and only dismisses.
        if (StringUtils.isNotEmpty(positiveString)) {
            if (onPositiveClickListener == null) {
                builder.setPositiveButton(positiveString, new IntentClickListener(context, intentPositive));
            } else {
                builder.setPositiveButton(positiveString, onPositiveClickListener);
            }
        } else {
            builder.setPositiveButton(R.string.sure, new IntentClickListener(context, intentPositive));
        }
        builder.show();
    }

    public static Dialog createSingleChoiceDialog(Context context,
                                                  String title, final String[] items, final View view, int checkedItem,
                                                  DialogInterface.OnClickListener onClickListener) {

        // A null view skips the tag lookup, so checkedItem alone decides the initial selection.
        if (view != null && view.getTag() != null) {
            checkedItem = (int) view.getTag();
        } else {
            if (checkedItem < 0) {
                checkedItem = -1;
            }
        }
        // The selection and default-handler rules match showSingleChoiceDialog; the difference is
        // that the dialog is only created, not shown.
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(items, checkedItem,
                        onClickListener == null ? new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (view instanceof TextView) {
                                    ((TextView) view).setText(items[which]);
                                } else {
                                    ((EditText) view).setText(items[which]);
                                }
                                view.setTag(which);
                                dialog.cancel();
                            }
                        } : onClickListener
                )
                .create();
        Window window = dialog.getWindow();//找到dialog的window
        // Gravity is set on the created window before it is shown, so the dialog opens centered.
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * @param hideCancel 取消按钮是否隐藏
     */
    public static Dialog createDialog(final Context context, String title, String message,
                                      String negativeString, DialogInterface.OnClickListener onNegativeClickListener, Intent intentNegative,
                                      String positiveString, DialogInterface.OnClickListener onPositiveClickListener, Intent intentPositive, boolean hideCancel) {

        // The title, message and button rules mirror showDialog, but the dialog is returned
        // unshown so the caller decides when it appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        if (StringUtils.isNotEmpty(message)) {
            builder.setMessage(message);
        }

        if (!hideCancel) {
            if (StringUtils.isNotEmpty(negativeString)) {
                if (onNegativeClickListener == null) {
                    builder.setNegativeButton(negativeString, new IntentClickListener(context, intentNegative));
                } else {
                    builder.setNegativeButton(negativeString, onNegativeClickListener);
                }
            } else {
                builder.setNegativeButton(R.string.cancel, new IntentClickListener(context, intentNegative));
            }
        }

        if (StringUtils.isNotEmpty(positiveString)) {
            if (onPositiveClickListener == null) {
                builder.setPositiveButton(positiveString, new IntentClickListener(context, intentPositive));
            } else {
                builder.setPositiveButton(positiveString, onPositiveClickListener);
            }
        } else {
            builder.setPositiveButton(R.string.sure, new IntentClickListener(context, intentPositive));
        }
        return builder.create();
    }

    /**
     * Fallback button listener built from a context and an intent that may be null.
     */
    private static class IntentClickListener implements DialogInterface.OnClickListener {
        private Context context;
        private Intent intent;

        public IntentClickListener(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null intent only closes the dialog; otherwise the activity is started, and the
            // AlertDialog button still closes the dialog after this listener returns.
            if (intent == null) {
                dialog.dismiss();
            } else {
                context.startActivity(intent);
            }
        }
    }
}
