/*
 * Builds a socket message as JSON in the form {"action": …, "data": {…}}. A Builder collects both
 * parts, and toJson returns an empty string unless both were set.
 */
package com.allevio.module_chat_room

import com.dratavia.commonlib.utils.GsonUtils

class SocketActionMaker private constructor(builder: Builder) {
    private val action: String? = builder.action
    private val data: Map<String, Any>? = builder.data

    fun toJson(): String {
        val jsonMap = HashMap<String, Any>()
        return if (action != null && data != null) {
            jsonMap["action"] = action
            jsonMap["data"] = data
            GsonUtils.toJson(jsonMap)
        } else ""
    }

    class Builder {
        internal var action: String? = null
        internal var data: Map<String, Any>? = null
        /**
         * Each setter returns the builder so that calls can be chained; calling a setter again
         * replaces the earlier value.
         */
        fun setAction(action: String): Builder {
            this.action = action
            return this
        }

        fun setData(data: Map<String, Any>): Builder {
            this.data = data
            return this
        }

        fun build(): SocketActionMaker {
            return SocketActionMaker(this)
        }
    }
}
