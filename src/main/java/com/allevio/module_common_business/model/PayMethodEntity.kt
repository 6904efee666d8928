/*
 * Describes one payment choice, with payType defaulting to 1.
 */
package com.allevio.module_common_business.model

class PayMethodEntity : KaiBaseEntity() {
    /**
     * JvmName renames the generated setters, so the explicit setPayType and setMethodText methods
     * don't clash with them on the JVM.
     */
    @set:JvmName("payTypeProperty") var payType: Int = 1
    @set:JvmName("methodTextProperty") var methodText: String? = null
    fun setPayType(type: Int) { payType = type }
    fun setMethodText(text: String?) { methodText = text }
}
