/*
 * Empty marker interface that PayImpl implements.
 */
package com.allevio.module_common_business.pay;

public interface IPayInterface {

}
