/*
 * Shows a confirm dialog with a title, a message, an ensure button and an optional cancel button,
 * and fixes its layout and texts when the dialog is first created. Callers either set fields on a
 * dialog directly or fill a Builder, whose show() copies its values into a new dialog and shows
 * it. onCreate reads every field once and binds the four views by id. It hooks each button to
 * dismiss the dialog before calling its listener, and it makes the window background transparent.
 * Setters therefore take effect only when called before the first show.
 */
package com.allevio.module_common_business.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratavia.uikit.R;

public class KaiHeiDialog extends Dialog {
    private boolean isSingle;
    /**
     * These are the default button labels. Passing a null label later overwrites them, and because
     * onCreate sets only non-empty strings, the layout's own text then shows.
     */
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    /**
     * A value of -1 selects the default dialog_title_content layout.
     */
    private int layoutId=-1;
    private String title;
    private String content;
    TextView txtContent;
    TextView txtEnsure;
    TextView txtCancel;
    private TextView txtTitle;
    OnEnsureListener mOnEnsureListener;
    OnCancelListener mOnCancelListener;

    /**
     * This overloads Dialog's own setOnCancelListener with the nested interface, and the listener
     * runs only when the cancel button is clicked, after dismiss. A null s replaces the default
     * label, so the layout's text shows instead.
     */
    public void setOnCancelListener(@Nullable String s,KaiHeiDialog.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
        cancelStr = s;
    }

    public void setOnEnsureListener(@Nullable String s,OnEnsureListener onEnsureListener) {
        this.mOnEnsureListener = onEnsureListener;
        ensureStr = s;
    }

    /**
     * Both this constructor and the one-argument constructor apply CustomDialogStyle through the
     * themed constructor.
     */
    public KaiHeiDialog(@NonNull Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content=content;
    }

    public KaiHeiDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
        this.cancelStr = "取消";
        this.ensureStr = "确认";
        layoutId=-1;
    }

    public KaiHeiDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    public interface  OnCancelListener{
        void onCancel();
    }
    public interface OnEnsureListener{
        void onEnsure();
    }
    /**
     * This overloads Dialog.setTitle(CharSequence) for String arguments. It only stores the text
     * for the txt_title view and does not touch the window title.
     */
    public void setTitle(String s) {
        this.title = s;
    }

    /**
     * When true, onCreate hides the cancel button so that only the ensure button remains.
     */
    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public void setContent(String s) {
        this.content = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout must hold views with the ids btn_ensure, btn_cancel, txt_content and
        // txt_title. If one is missing, its lookup returns null and the calls below fail.
        setContentView(layoutId==-1? R.layout.dialog_title_content:layoutId);
        txtEnsure = (TextView) findViewById(R.id.btn_ensure);
        txtCancel = (TextView) findViewById(R.id.btn_cancel);
        txtContent = (TextView) findViewById(R.id.txt_content);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        // Dismiss comes first, so the dialog closes whether or not a listener is set.
        txtCancel.setOnClickListener(view -> {
            this.dismiss();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        });
        txtEnsure.setOnClickListener(view -> {
            this.dismiss();
            if (mOnEnsureListener != null) {
                mOnEnsureListener.onEnsure();
            }
        });
        if (isSingle) {
            txtCancel.setVisibility(View.GONE);
        }
        // A null or empty string skips setText, which keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(ensureStr)) {
            txtEnsure.setText(ensureStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            txtCancel.setText(cancelStr);
        }
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        Window window = getWindow();
        // Color 0 is fully transparent, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Collects values and applies them to a fresh dialog in show(), so each show() call builds and
     * shows a new instance.
     */
    public static class Builder {
        Context mContext;
        String title;
        String content;
        int layoutId=-1;
        String cancelStr = "取消";
        /**
         * The builder's default ensure label differs from the dialog's. It reaches the dialog only
         * when an ensure listener is set; otherwise the dialog keeps its own default.
         */
        String ensureStr = "确定";
        OnEnsureListener mOnEnsureListener;
        OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            this.mContext = context;
        }


        /**
         * An empty s keeps the current label, so setOnEnsureListener(null, l) shows the builder
         * default.
         */
        public Builder setOnEnsureListener(String s,OnEnsureListener onEnsureListener) {
            this.mOnEnsureListener = onEnsureListener;
            if (!TextUtils.isEmpty(s)) {
                ensureStr = s;
            }
            return this;
        }

        private boolean single;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setSingle(boolean isSingle) {
            this.single = isSingle;
            return this;
        }

        public Builder setContent(String s) {
            this.content = s;
            return this;
        }


        public Builder setTitle(String s) {
            this.title = s;
            return this;
        }

        public Builder setOnCancelListener(String s,OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(s)) {
                cancelStr = s;
            }
            return this;
        }

        public void show() {
            KaiHeiDialog eDialog = new KaiHeiDialog(mContext);
            eDialog.setContent(content);
            eDialog.setTitle(title);
            eDialog.setLayoutId(layoutId);
            eDialog.setSingle(single);
            // Labels are passed only together with a listener, so without one the dialog's own
            // defaults remain.
            if (mOnCancelListener != null) {
                eDialog.setOnCancelListener(cancelStr,mOnCancelListener);
            }
            if (mOnEnsureListener != null) {
                eDialog.setOnEnsureListener(ensureStr,mOnEnsureListener);
            }
            eDialog.show();
        }
    }
}
