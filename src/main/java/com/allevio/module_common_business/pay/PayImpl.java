/*
 * Runs an Alipay app payment and reports the outcome to an IPayView. goToAliPay calls the blocking
 * PayTask.payV2 on a new thread and posts the result map to mHandler. The handler reads the status
 * code, notifies the view or shows a toast, and then dismisses mDialog. A Handler built with no
 * looper binds to the thread that creates PayImpl, so build it on the main thread for the
 * callbacks and toasts to run there.
 */
package com.allevio.module_common_business.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.allevio.module_common_business.pay.payentity.PayResult;

import java.util.Map;

public class PayImpl implements IPayInterface {
    private IPayView iPayView;
    private Activity mActivity;

    private static final int SDK_PAY_FLAG = 1;                  //支付宝app支付
    private static final int CANCLE_DIALOG = 2;                 //取消Dialog

    private Dialog mDialog;

    public PayImpl(Activity mActivity, IPayView iPayView) {
        this.iPayView = iPayView;
        this.mActivity = mActivity;
    }

    //取消Dialog
    public void cancleDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    //处理支付宝支付结果
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // The map from payV2 is wrapped in PayResult so that its status and result
                    // fields can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // 同步获取的
                    String resultStatus = payResult.getResultStatus();
                    // Only 9000 counts as success. 6001 and 5000 call onPayFail, and any other
                    // code only shows a toast without notifying the view.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        iPayView.onPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {//用户中途取消
                        iPayView.onPayFail();
                    } else if (TextUtils.equals(resultStatus, "5000")) {//重复请求
                        iPayView.onPayFail();
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    cancleDialog();
                    break;
                case CANCLE_DIALOG:
                    cancleDialog();
                default:
                    break;
            }
        }
    };

    public void goToAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the payment ends, which is why it runs off the main thread.
                // The true argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                if (result == null) {
                    Log.i("msp1", "kong");
                }
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending the result to the handler moves its processing back to the handler's
                // thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
