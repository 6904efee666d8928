/*
 * Receives PayImpl's payment outcomes on its handler's thread.
 */
package com.allevio.module_common_business.pay;

public interface IPayView {

    //支付成功
    public void onPaySuccess();

    //支付失败
    public void onPayFail();
}
