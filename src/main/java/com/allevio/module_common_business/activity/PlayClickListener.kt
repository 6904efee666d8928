/*
 * On click, starts KaiAudioPlayer playback of the user's userRadio with a callback that ignores
 * completion.
 */
package com.allevio.module_common_business.activity

import android.view.View
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.KaiAudioPlayer

internal class PlayClickListener(
        private val response: UserEntity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The user's userRadio must be set before any click, or the non-null assertion throws.
        KaiAudioPlayer.instance.startPlay(response.userRadio!!, PlayCompletionCallback())
    }
}
