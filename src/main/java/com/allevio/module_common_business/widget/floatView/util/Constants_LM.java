/*
 * Holds one shared string constant, OBTAIN_NUMBER, used as a key.
 */
package com.allevio.module_common_business.widget.floatView.util;

public class Constants_LM {

    public static final String OBTAIN_NUMBER = "daytask_obtain_number";

}
