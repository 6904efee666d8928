/*
 * Click listener that closes the given bottom sheet, checking isShowing first so a click on an
 * already dismissed sheet does nothing.
 */
package com.allevio.module_chat_room.chatroom

import android.support.design.widget.BottomSheetDialog
import android.view.View

/**
 * 点击后关闭底部弹窗的监听器
 *
 * 如果 BottomSheetDialog 仍然显示则关闭它
 */
internal class DoFinishDismissListener(
    private val bottomSheet: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (bottomSheet.isShowing) {
            bottomSheet.dismiss()
        }
    }
}
