/*
 * Shows short, centered toasts through one shared Toast whose custom view is inflated once from
 * layout_toast_info and then reused. getInstance builds the single instance on first use, and the
 * constructor's init creates the Toast and its view. Each show call rewrites the txt_msg text and
 * the img_toast icon on that same view before calling show, so a later call replaces what the
 * earlier one displayed.
 */
package com.dratavia.basiclib.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratavia.basiclib.R;

/**
 * 单例Toast 显示类
 * <p>
 * 使用 layout_toast_info 布局，包含图标 img_toast 与文本 txt_msg
 */
public class ToastManager {

    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_ERROR = 3;
    // 单例Toast
    Toast mToast;
    // 单例
    public volatile static ToastManager mInstance = null;

    private LayoutInflater mLayoutInflater;



    public ToastManager(Context context) {
        init(context);
    }

    /**
     * 懒汉式单例
     *
     * @param context
     * @return
     */
    public static ToastManager getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads from both constructing it. The volatile field publishes the
        // finished instance to other threads. The context passed on any later call is ignored.
        if (mInstance == null) {
            synchronized (ToastManager.class) {
                if (mInstance == null) {
                    mInstance = new ToastManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 不适用自定义的任何布局
     *
     * @param mContext
     */
    private void init(Context mContext) {
        init(mContext, -1);
    }

    /**
     * 初始化单例 Toast
     *
     * @param mContext
     * @param id       布局的 Id（当前未使用）
     */
    private void init(Context mContext, int id) {
        // The null guard means the body runs at most once per instance.
        if (mToast == null) {
            // Built from the application context, so the Toast and its inflated view hold no
            // reference to the Activity passed in.
            mToast = new Toast(mContext.getApplicationContext());
            mLayoutInflater = LayoutInflater.from(mContext.getApplicationContext());
            // 默认使用 layout_toast_info 布局
            View toastView = mLayoutInflater.inflate(R.layout.layout_toast_info, null);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(toastView);
        }
    }

    /**
     * 适用自定义的单例的 mToast 来显示Toast对话框
     *
     * @param msg 消息
     */
    public void showToast(String msg) {
        // This overload always shows the success icon.
        TextView mMessage = mToast.getView().findViewById(R.id.txt_msg);
        mMessage.setText(msg);
        ImageView imgToast = mToast.getView().findViewById(R.id.img_toast);
        imgToast.setVisibility(View.VISIBLE);
        imgToast.setImageResource(R.drawable.ic_toast_success);
        mToast.show();
    }

    public void showToast(String msg, int type) {
        TextView mMessage = mToast.getView().findViewById(R.id.txt_msg);
        mMessage.setText(msg);
        // A type other than the three constants leaves the icon as the previous call left it.
        // TYPE_ERROR hides the icon with GONE so only the text shows.
        switch (type) {
            case TYPE_SUCCESS:
                mToast.getView().findViewById(R.id.img_toast).setVisibility(View.VISIBLE);
                ImageView imgSuccess = mToast.getView().findViewById(R.id.img_toast);
                imgSuccess.setImageResource(R.drawable.ic_toast_success);
                break;
            case TYPE_INFO:
                mToast.getView().findViewById(R.id.img_toast).setVisibility(View.VISIBLE);
                ImageView imgInfo = mToast.getView().findViewById(R.id.img_toast);
                imgInfo.setImageResource(R.drawable.ic_toast_info);
                break;
            case TYPE_ERROR:
                mToast.getView().findViewById(R.id.img_toast).setVisibility(View.GONE);
                break;
        }
        mToast.show();
    }

    public void showWarn(String msg) {
        showToast(msg, TYPE_INFO);
    }

    public void showSucc(String msg) {
        showToast(msg, TYPE_SUCCESS);
    }
}
