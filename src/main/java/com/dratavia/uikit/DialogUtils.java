/*
 * Keeps at most one loading dialog in a lazily created singleton: showLoadingDialog first
 * dismisses the previous dialog, then builds a centred spinner-and-text panel in code and shows
 * it. dismiss closes the dialog and clears the reference, so getLoadingDialog returns null until
 * the next show.
 */
package com.dratavia.uikit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One loading dialog for the whole app: a spinner with a message. Showing it again replaces the
 * one on screen.
 */
public class DialogUtils {

    /**
     * volatile so the double-checked locking in getInstants publishes a fully built instance.
     */
    private static volatile DialogUtils sInstance;
    private Dialog mLoadingDialog;

    public static DialogUtils getInstants() {
        if (sInstance == null) {
            synchronized (DialogUtils.class) {
                if (sInstance == null) {
                    sInstance = new DialogUtils();
                }
            }
        }
        return sInstance;
    }

    public void showLoadingDialog(Context context, String msg, boolean cancelOnTouchOutside) {
        dismiss();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 16dp in pixels; for example, density 2 gives 32px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // Black at about 80% opacity (alpha 0xCC).
        content.setBackgroundColor(0xCC000000);
        content.addView(new ProgressBar(context));
        TextView txtMsg = new TextView(context);
        txtMsg.setTextColor(Color.WHITE);
        txtMsg.setText(msg);
        content.addView(txtMsg);
        mLoadingDialog = new Dialog(context, R.style.CustomDialogStyle);
        mLoadingDialog.setContentView(content);
        mLoadingDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        mLoadingDialog.show();
    }

    /**
     * The dialog of the last showLoadingDialog, or null after dismiss.
     */
    public Dialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public void dismiss() {
        // Dismisses the dialog only while it is still on screen, but drops the reference in either
        // case.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }
}
