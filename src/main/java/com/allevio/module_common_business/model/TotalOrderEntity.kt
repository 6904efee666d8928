/*
 * Pairs an order total with a nullable list of single orders.
 */
package com.allevio.module_common_business.model

class TotalOrderEntity : KaiBaseEntity() {
    val total = 0

    val data: List<SingleOrderEntity>? = null
}
