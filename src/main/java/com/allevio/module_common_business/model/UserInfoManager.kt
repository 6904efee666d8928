/*
 * Persists a UserEntity as a Java-serialized, Base64-encoded string in a single preference entry,
 * and rebuilds it on read. Saving, reading and clearing all go through UserInfoHelper, so that
 * helper must be initialized first.
 */
package com.allevio.module_common_business.model

import com.allevio.module_common_business.config.CommonConfig
import org.apache.commons.codec.binary.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class UserInfoManager {

    companion object {
        /**
         * Each read of INSTANCE builds a new manager, which is harmless because the class holds no
         * state of its own.
         */
        val INSTANCE: UserInfoManager
            get() = UserInfoManager()
    }

    fun removeUserVo() {
        // Clearing stores an empty string, which readUserVo decodes to zero bytes; opening the
        // object stream on those bytes throws, which is caught, so null is returned.
        UserInfoHelper.putString(CommonConfig.USERINFO, "")
    }


    /**
     * 持久化模型到本地
     * @param userVo
     */
    fun saveUserVo(userVo: UserEntity) {
        val baos = ByteArrayOutputStream()
        try {
            val oos = ObjectOutputStream(baos)
            oos.writeObject(userVo)
            // 最后序列化到本地的字节数组
            val bs = Base64.encodeBase64(baos.toByteArray())
            val oAuthBase64 = String(bs)
            // 持久化
            UserInfoHelper.putString(CommonConfig.USERINFO, oAuthBase64)
        } catch (e: IOException) {
            // On failure nothing is written, so the previously saved value is kept.
            e.printStackTrace()
        }

    }

    /**
     * 读取用户模型
     * @return
     */
    fun readUserVo(): UserEntity? {
        var userVo: UserEntity? = null
        val productBase64 = UserInfoHelper.getString(CommonConfig.USERINFO)
        val base64 = Base64.decodeBase64(productBase64.toByteArray())
        val bais = ByteArrayInputStream(base64)
        try {
            val bis = ObjectInputStream(bais)
            try {
                userVo = bis.readObject() as UserEntity
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return userVo
    }
}
