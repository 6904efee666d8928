/*
 * Base Flowable subscriber for network calls. When the subscription starts, it shows a
 * non-cancelable loading dialog. It logs each item in onNext and dismisses the dialog on error or
 * completion. An HttpException also triggers a "cannot connect to server" error toast. Setting
 * interrupt to true skips the dialog in onStart and all handling in onError. Subclasses that
 * override these methods call super to keep this behaviour.
 */
package com.dratavia.platform.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dratavia.basiclib.toast.ToastManager;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.network.exception.ResultException;
import com.dratavia.uikit.DialogUtils;

import io.reactivex.subscribers.DisposableSubscriber;

import retrofit2.HttpException;

public abstract class BaseSubscriber<T> extends DisposableSubscriber<T> {
    private final String TAG = getClass().getSimpleName();
    /**
     * Default text shown in the loading dialog. An empty or null msg passed to the second
     * constructor means no dialog is shown.
     */
    String tips = "正在加载中";
    public Context mContext;
    public DialogUtils progressDialogUtil;
    public boolean interrupt = false;

    public BaseSubscriber(Context context) {
        mContext = context;
        progressDialogUtil = DialogUtils.getInstants();
    }

    public BaseSubscriber(Context mContext, String msg) {
        this.mContext = mContext;
        this.tips = msg;
        progressDialogUtil = DialogUtils.getInstants();
    }

    /**
     * Returns this for chaining. It must be called before subscribing, because onStart reads the
     * flag only once.
     */
    public BaseSubscriber setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
        return this;
    }

    @Override
    public void onNext(T t) {
        LogUtil.d(TAG, String.format("Response content:{ %s }", t.toString()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!interrupt) {
            if (!TextUtils.isEmpty(tips)) {
                try {
                    progressDialogUtil.showLoadingDialog(mContext, tips,false);
                    progressDialogUtil.getLoadingDialog().setCancelable(false);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // When interrupt is true, nothing here runs: no dismiss, no toast and no log.
        if (!interrupt) {
            progressDialogUtil.dismiss();
            // A ResultException gets no toast. Only an HttpException gets the connection toast,
            // and any other error is just logged.
            if(!(t instanceof ResultException)){
                if(t instanceof HttpException){
                    ToastManager.getInstance(mContext).showToast("无法连接到服务器", ToastManager.TYPE_ERROR);
                }
            }

            LogUtil.d(TAG, String.format("Response content:{ %s }", t.getMessage()));
        }
    }

    @Override
    public void onComplete() {
        // Dismisses whether or not interrupt is set.
        if(progressDialogUtil!=null){
            progressDialogUtil.dismiss();
        }
    }
}
