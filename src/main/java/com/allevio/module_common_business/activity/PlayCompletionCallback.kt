/*
 * A KaiAudioPlayer callback that ignores completion, whether success is true, false or null.
 */
package com.allevio.module_common_business.activity

import com.allevio.module_common_business.utils.KaiAudioPlayer

class PlayCompletionCallback : KaiAudioPlayer.Callback {
    override fun onCompletion(success: Boolean?) {
        // Do noooooooothing.
    }
}
