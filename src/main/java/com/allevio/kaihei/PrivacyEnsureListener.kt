package com.allevio.kaihei

import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog

internal object PrivacyEnsureListener : KaiMultiChoiceDialog.OnEnsureListener {
    /**
     * Confirming stores IS_FIRST_OPEN as false; closing without confirming leaves it unchanged.
     */
    override fun onEnsure() {
        UserInfoHelper.putBoolean(UserInfoHelper.IS_FIRST_OPEN, false)
    }
}
