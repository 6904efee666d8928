// Stands in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.BasePickerView).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * A bottom dialog: the custom layout (or a cancel / title / confirm bar) over a row of wheels.
 * Confirming reports the wheels' values through returnData.
 */
public abstract class BasePickerView {
    protected final PickerOptions mOptions;
    private final Dialog mDialog;
    private final LinearLayout mWheels;
    /** Handed to the select listener as the view that confirmed. */
    protected View mClickView;

    protected BasePickerView(PickerOptions options) {
        mOptions = options;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (options.layoutRes != 0) {
            mClickView = LayoutInflater.from(options.context).inflate(options.layoutRes, root, false);
            root.addView(mClickView);
            if (options.customListener != null) options.customListener.customLayout(mClickView);
        } else {
            root.addView(titleBar());
        }
        mWheels = new LinearLayout(options.context);
        mWheels.setGravity(Gravity.CENTER);
        // The divider color only draws a 1px frame round the whole row of wheels, where the
        // library draws lines above and below the centre item.
        if (options.dividerColor != 0) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(1, options.dividerColor);
            mWheels.setBackground(frame);
        }
        root.addView(mWheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A Dialog is always used here, while the library's picker by default adds itself to the
        // activity's decor view and uses a dialog only when isDialog is set.
        mDialog = new Dialog(options.context);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View titleBar() {
        LinearLayout bar = new LinearLayout(mOptions.context);
        TextView cancel = barText("取消");
        TextView title = barText(mOptions.textContentTitle);
        TextView confirm = barText("确定");
        title.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        mClickView = confirm;
        return bar;
    }

    private TextView barText(String text) {
        TextView tv = new TextView(mOptions.context);
        int padding = (int) (12 * mOptions.context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        return tv;
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(mOptions.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker only gained setTextColor and setTextSize in API 29, so below that the
        // center text color and content size are ignored here, unlike the library's own wheels,
        // which honour them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (mOptions.textColorCenter != 0) wheel.setTextColor(mOptions.textColorCenter);
            if (mOptions.textSizeContent > 0) wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    mOptions.textSizeContent, mOptions.context.getResources().getDisplayMetrics()));
        }
        mWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Reports the wheels' current values to the select listener. */
    public abstract void returnData();

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
