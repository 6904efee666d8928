/*
 * When run, shows the shared floating action controller, then assigns the given map as its room
 * info.
 */
package com.allevio.kaihei

import com.allevio.module_common_business.widget.floatView.FloatActionController

import java.util.HashMap

class FloatRoomRunnable(private val params: Map<*, *>) : Runnable {
    override fun run() {
        FloatActionController.getInstance().show()
        FloatActionController.getInstance().roomInfo = params as HashMap<*, *>
    }
}
