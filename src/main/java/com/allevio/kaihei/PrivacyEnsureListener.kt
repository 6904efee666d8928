package com.allevio.kaihei

import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog

internal object PrivacyEnsureListener : KaiMultiChoiceDialog.OnEnsureListener {
    /**
     * Confirming stores IS_FIRST_OPEN as false and the agreed version; closing without confirming
     * leaves both unchanged.
     */
    override fun onEnsure() {
        UserInfoHelper.putBoolean(UserInfoHelper.IS_FIRST_OPEN, false)
        UserInfoHelper.putString(UserInfoHelper.CURRENT_VERSION, "1.2.8")
    }
}
