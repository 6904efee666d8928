/*
 * Wraps one order with its countdown and tag list.
 */
package com.allevio.module_common_business.model

class OrderDetailEntity : KaiBaseEntity() {

    var data: SingleOrderEntity? = null
        private set
    var countdownTime: Int = 0
        private set

    var tags: List<SingleTagEntity>? = null
        private set

    class SingleTagEntity : KaiBaseEntity() {

        var tagId: Int = 0
            private set
        var tagName: String? = null
            private set
        /**
         * Of the tag's fields, only selected has a public setter, so callers can toggle it on an
         * existing tag.
         */
        var selected: Int = 0

    }

}
