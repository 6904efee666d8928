package com.allevio.kaihei

import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog

internal object PrivacyEnsureListenerSecond : KaiMultiChoiceDialog.OnEnsureListener {
    /**
     * Same effect as PrivacyEnsureListener: confirming stores IS_FIRST_OPEN as false.
     */
    override fun onEnsure() {
        UserInfoHelper.putBoolean(UserInfoHelper.IS_FIRST_OPEN, false)
    }
}
