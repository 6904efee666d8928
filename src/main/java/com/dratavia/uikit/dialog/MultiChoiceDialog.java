/*
 * Shows a confirmation dialog with a title, a message and ensure and cancel buttons, set up
 * through setters or the nested Builder. Setters only store values in fields, and onCreate, which
 * runs on the first show, copies them into the views. All settings must therefore be made before
 * the dialog is first shown. Either button dismisses the dialog and then calls its listener if one
 * is set.
 */
package com.dratavia.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratavia.uikit.R;

public class MultiChoiceDialog extends Dialog {


    OnEnsureListener mOnEnsureListener;

    public interface OnEnsureListener {

        void onEnsure();

    }

    public interface OnCancelListener {
        void onCancel();
    }

    private TextView txtTitle;
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    OnCancelListener mOnCancelListener;
    TextView txtEnsure;
    TextView txtCancel;
    TextView txtContent;
    private boolean isSingle;
    private String title;
    private String content;
    /**
     * A value of -1 selects the built-in dialog_title_content layout.
     */
    private int layoutId = -1;
    public MultiChoiceDialog(@NonNull Context context) {
        super(context);
    }

    public MultiChoiceDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout must contain btn_ensure, btn_cancel, txt_content and txt_title, because
        // each found view is used directly.
        setContentView(layoutId == -1 ? R.layout.dialog_title_content : layoutId);
        txtEnsure = (TextView) findViewById(R.id.btn_ensure);
        txtCancel = (TextView) findViewById(R.id.btn_cancel);
        txtContent = (TextView) findViewById(R.id.txt_content);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCancelListener != null) mOnCancelListener.onCancel();
            }
        });
        txtEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnEnsureListener != null) mOnEnsureListener.onEnsure();

            }
        });

        // A single-button dialog hides cancel with GONE, so the button takes no space.
        if (isSingle) txtCancel.setVisibility(View.GONE);


        // Null or empty strings leave whatever text the layout already has.
        if (!TextUtils.isEmpty(ensureStr))
            txtEnsure.setText(ensureStr);
        if(!TextUtils.isEmpty(cancelStr))
        txtCancel.setText(cancelStr);
        if(!TextUtils.isEmpty(content))
        txtContent.setText(content);
        if(!TextUtils.isEmpty(title))
        txtTitle.setText(title);


    }

    /**
     * Passing a null label replaces the default, so the layout's own cancel text is shown.
     */
    public void setOnCancelListener(@Nullable String cancelStr, OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        this.cancelStr = cancelStr;
    }


    public void setOnEnsureListener(@Nullable String ensureStr, OnEnsureListener onEnsureListener) {
        mOnEnsureListener = onEnsureListener;
        this.ensureStr = ensureStr;
    }

    /**
     * Unlike the one-argument constructor, this one applies CustomDialogStyle.
     */
    public MultiChoiceDialog(@NonNull Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content = content;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument selects this method, which only
     * stores the text for txt_title and does not set a window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Collects settings and creates a new MultiChoiceDialog on every show call, so one Builder can
     * show the same dialog repeatedly.
     */
    public static class Builder {


        OnCancelListener mOnCancelListener;
        OnEnsureListener mOnEnsureListener;
        String cancelStr = "取消";
        String ensureStr = "确定";
        Context mContext;
        String content;
        String title;
        private boolean single;
        int layoutId = -1; // -1 for default

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * A null or empty label keeps the previous label, which starts as the Builder's default.
         */
        public Builder setOnEnsureListener(String ensureStr, OnEnsureListener onEnsureListener) {
            this.mOnEnsureListener = onEnsureListener;
            if (!TextUtils.isEmpty(ensureStr))
                this.ensureStr = ensureStr;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setSingle(boolean isSingle) {
            this.single = isSingle;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnCancelListener(String cancelStr, OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(cancelStr))
                this.cancelStr = cancelStr;
            return this;
        }

        public void show() {
            // Uses the one-argument constructor, so the dialog does not get CustomDialogStyle.
            MultiChoiceDialog dialog = new MultiChoiceDialog(mContext);
            dialog.setContent(content);
            dialog.setTitle(title);
            dialog.setLayoutId(layoutId);
            dialog.setSingle(single);
            // Labels are passed only with a non-null listener; a label set together with a null
            // listener is dropped and the dialog shows its own default.
            if (mOnCancelListener != null)
                dialog.setOnCancelListener(cancelStr, mOnCancelListener);
            if (mOnEnsureListener != null)
                dialog.setOnEnsureListener(ensureStr, mOnEnsureListener);

            dialog.show();
        }
    }

    /**
     * Like the other setters, this takes effect only if called before onCreate runs.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}
