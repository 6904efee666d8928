package com.allevio.module_common_business.utils.tool

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES/ECB/PKCS5Padding over UTF-8 text. The 128-bit key is the MD5 digest of the key string, and
 * the cipher text travels as Base64 without line breaks.
 */
object AESTool {

    fun encrypt(content: String, key: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.toByteArray()), Base64.NO_WRAP)

    fun decrypt(content: String, key: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.NO_WRAP)))

    private fun cipher(mode: Int, key: String): Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES"))
    }
}
