/*
 * Base for dialogs that supply a layout and set up their views in a fixed order inside onCreate:
 * first the content view from getLayoutId, then the close button wiring, then initView for the
 * subclass. mData holds a value passed through setData for subclasses to use.
 */
package com.dratavia.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;

import com.dratavia.uikit.R;

public abstract class BaseDialog<T> extends Dialog {
    public T mData;
    public BaseDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
    }
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public void setData(T data) {
        this.mData = data;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setBaseOpt();
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void setBaseOpt()
    {
        // The img_close view is optional; layouts without it simply get no close handler.
        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        if (imgClose != null) {
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
