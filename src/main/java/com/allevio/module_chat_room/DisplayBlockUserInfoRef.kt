/*
 * Wraps one ChatPersonDataActivity as a bound, mutable reference to its userInfo property, so
 * reads and writes through the reference go straight to that activity's field; owner, name and
 * signature describe the property's getter.
 */
package com.allevio.module_chat_room

import com.allevio.module_common_business.model.UserEntity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DisplayBlockUserInfoRef(
    activity: ChatPersonDataActivity
) : MutablePropertyReference0(activity){
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ChatPersonDataActivity::class.java)

    override val name: String
        get() = "userInfo"

    override fun getSignature() = "getUserInfo()Lcom/allevio/module_common_business/model/UserEntity;"

    override fun get(): Any? = (receiver as ChatPersonDataActivity).userInfo

    /**
     * The cast accepts null but throws ClassCastException for any value that is not a UserEntity.
     */
    override fun set(value: Any?) {
        (receiver as ChatPersonDataActivity).userInfo = value as UserEntity?
    }
}
