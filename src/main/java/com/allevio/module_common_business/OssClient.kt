package com.allevio.module_common_business

import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.dratavia.commonlib.BaseApplication

/**
 * The one OSS client for uploads to BUCKET. Setting endpoint (e.g. to a local server) makes the
 * next use of oss build a client for it.
 */
class OssClient private constructor() {

    companion object {
        @JvmField
        val INSTANCE = OssClient()
        const val BUCKET = "douyou-play"
    }

    var endpoint = "https://oss-cn-hangzhou.aliyuncs.com"
        @Synchronized set(value) {
            field = value
            client = null
        }

    private var client: OSS? = null

    val oss: OSS
        @Synchronized get() = client ?: OSSClient(
            BaseApplication.getInstance(), endpoint,
            OSSPlainTextAKSKCredentialProvider("OSS_ACCESS_KEY_ID_PLACEHOLDER", "OSS_ACCESS_KEY_SECRET_PLACEHOLDER")
        ).also { client = it }
}
