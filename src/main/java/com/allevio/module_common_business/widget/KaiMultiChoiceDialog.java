/*
 * Shows a confirm dialog with a title, content and buttons, plus an optional WebView that loads a
 * page and hands tapped links to NavRouter instead of following them. A Builder gathers the title,
 * content, labels, layout, page path and listeners. Its show() copies these into a new dialog that
 * the back key and outside touches cannot close, so only the two buttons dismiss it. onCreate
 * reads all fields once, at first creation, binds the views by id and wires each button to dismiss
 * before calling its listener. Setters called after that do not update the views.
 */
package com.allevio.module_common_business.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dratavia.platform.router.NavRouter;
import com.allevio.module_common_business.R;

public class KaiMultiChoiceDialog extends Dialog {
    private boolean isSingle;
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    /**
     * A value of -1 selects the dialog_title_content layout.
     */
    private int layoutId = -1;
    private String title;
    private String content;
    TextView txtContent;
    TextView txtEnsure;
    TextView txtCancel;
    private TextView txtTitle;
    OnEnsureListener mOnEnsureListener;
    OnCancelListener mOnCancelListener;
    /**
     * This view exists only if the chosen layout has a view with the id webContent, so every use
     * is null-checked.
     */
    WebView webContent;
    /**
     * This is the page loaded into webContent. It is ignored when empty or when the layout has no
     * WebView.
     */
    private String webPath;

    /**
     * This is separate from Dialog's own setOnCancelListener and fires only on the cancel button.
     * Passing a null s replaces the default label, and onCreate then leaves the layout's text.
     */
    public void setOnCancelListener(@Nullable String s, OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
        cancelStr = s;
    }

    public void setOnEnsureListener(@Nullable String s, OnEnsureListener onEnsureListener) {
        this.mOnEnsureListener = onEnsureListener;
        ensureStr = s;
    }

    /**
     * This constructor uses CustomDialogStyle, unlike the one-argument constructor below.
     */
    public KaiMultiChoiceDialog(@NonNull Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content = content;
    }

    /**
     * This applies MultiChoiseDialogStyle and is the constructor that Builder.show() calls.
     */
    public KaiMultiChoiceDialog(@NonNull Context context) {
        super(context, R.style.MultiChoiseDialogStyle);
    }

    public KaiMultiChoiceDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    /**
     * This is a String overload that stores the text for txt_title and leaves the window title
     * unchanged.
     */
    public void setTitle(String s) {
        this.title = s;
    }

    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public void setContent(String s) {
        this.content = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout must provide btn_ensure, btn_cancel, txt_content and txt_title; only
        // webContent may be absent.
        setContentView(layoutId == -1 ? R.layout.dialog_title_content : layoutId);
        txtEnsure = (TextView) findViewById(R.id.btn_ensure);
        txtCancel = (TextView) findViewById(R.id.btn_cancel);
        txtContent = (TextView) findViewById(R.id.txt_content);
        webContent = (WebView) findViewById(R.id.webContent);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        if (webContent != null) {
            webContent.setWebViewClient(new WebViewClient() {
                @RequiresApi(api = 21)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri url = request.getUrl();
                    NavRouter.getInstance().toUri(getContext(), url);
                    return true;
                }
            });
            // Returning true stops the WebView from navigating by itself. The URL string goes to
            // NavRouter with the dialog's context, so a tapped link leaves the dialog open and the
            // shown page unchanged.
            webContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    NavRouter.getInstance().toUri(getContext(), url);
                    return true;
                }
            });
        }
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified this is needed inside the anonymous class. Dismiss runs before the
                // listener, so the dialog closes even when no listener is set.
                KaiMultiChoiceDialog.this.dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });
        txtEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KaiMultiChoiceDialog.this.dismiss();
                if (mOnEnsureListener != null) {
                    mOnEnsureListener.onEnsure();
                }
            }
        });
        // When single is set, this hides the cancel button and leaves only the ensure button.
        if (isSingle) {
            txtCancel.setVisibility(View.GONE);
        }
        // Null or empty strings are skipped, so the layout's own texts remain.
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

        // The page loads only when there is both a non-empty path and a WebView. Disabling the
        // scrollbars only hides them.
        if (!TextUtils.isEmpty(webPath) && webContent != null) {
            webContent.loadUrl(webPath);
            webContent.setVerticalScrollBarEnabled(false);
            webContent.setHorizontalScrollBarEnabled(false);
        }


    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnEnsureListener {
        void onEnsure();
    }


    /**
     * Each show() call builds and shows a new dialog from the collected values.
     */
    public static class Builder {
        Context mContext;
        String title;
        String content;
        int layoutId = -1;
        String cancelStr = "取消";
        /**
         * The builder's default ensure label differs from the dialog's, and it reaches the dialog
         * only when an ensure listener is set.
         */
        String ensureStr = "确定";
        OnEnsureListener mOnEnsureListener;
        OnCancelListener mOnCancelListener;
        private boolean single;
        String webPath;

        public Builder(Context context) {
            this.mContext = context;
        }


        /**
         * An empty s leaves the current label, so setOnEnsureListener("", l) keeps the builder
         * default.
         */
        public Builder setOnEnsureListener(String s, OnEnsureListener onEnsureListener) {
            this.mOnEnsureListener = onEnsureListener;
            if (!TextUtils.isEmpty(s)) {
                ensureStr = s;
            }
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

        public Builder setContent(String s) {
            this.content = s;
            return this;
        }


        public Builder setTitle(String s) {
            this.title = s;
            return this;
        }

        public Builder setWebPath(String webPath) {
            this.webPath = webPath;
            return this;
        }

        public Builder setOnCancelListener(String s, OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(s)) {
                cancelStr = s;
            }
            return this;
        }

        public void show() {
            KaiMultiChoiceDialog eDialog = new KaiMultiChoiceDialog(mContext);
            eDialog.setContent(content);
            eDialog.setTitle(title);
            eDialog.setLayoutId(layoutId);
            eDialog.setSingle(single);
            eDialog.setWebPath(webPath);
            // With both set to false, neither the back key nor an outside tap can close the
            // dialog; it closes only through its buttons or a dismiss call.
            eDialog.setCanceledOnTouchOutside(false);
            eDialog.setCancelable(false);
            // Labels are forwarded only with a listener. With none, the dialog keeps its own
            // default label and the button only dismisses.
            if (mOnCancelListener != null) {
                eDialog.setOnCancelListener(cancelStr, mOnCancelListener);
            }
            if (mOnEnsureListener != null) {
                eDialog.setOnEnsureListener(ensureStr, mOnEnsureListener);
            }
            eDialog.show();
        }
    }

}
