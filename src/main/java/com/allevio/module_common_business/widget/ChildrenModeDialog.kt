/*
 * Builds centered, lightly dimmed prompt dialogs about the children mode, both from the same
 * layout with an open_mode button and an i_know button. Each factory inflates the layout, wires
 * both buttons to dismiss after their action, and then sets cancel rules and window attributes.
 * The first variant can be closed with Back. The second cannot be cancelled, and uses its mode
 * argument to choose text and navigation target.
 */
package com.allevio.module_common_business.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.ChildrenModeActivity
import com.allevio.module_common_business.activity.ChildrenModePsdActivity

/**
 * The private constructor means instances come only from the two buildDialog factories.
 */
class ChildrenModeDialog private constructor(context: Context, themeResId: Int): Dialog(context, themeResId) {
    companion object {
        /**
         * 青少年模式提示弹框，可点击外部以外的方式取消
         */
        fun buildDialog(context: Context): ChildrenModeDialog {
            val mDialog = ChildrenModeDialog(context, R.style.commonDialogStyle)
            // Inflated with no parent, so the dialog applies its own layout params once
            // setContentView runs.
            val view = LayoutInflater.from(context).inflate(R.layout.common_dialog_children_mode, null, false)
            view.findViewById<View>(R.id.open_mode).setOnClickListener {
                // 跳转到青少年模式页面
                NavRouter.getInstance().toActivity(context, ChildrenModeActivity::class.java).setUp()
                mDialog.dismiss()
            }
            view.findViewById<View>(R.id.i_know).setOnClickListener {
                mDialog.dismiss()
            }
            mDialog.setContentView(view)
            mDialog.setCancelable(true)
            // Back cancels this dialog, but taps outside it do not.
            mDialog.setCanceledOnTouchOutside(false)
            val window = mDialog.window
            // The gravity is set on the live attributes object. Reassigning the attributes below
            // is what makes the window apply the gravity and the dim together.
            window!!.attributes.gravity = Gravity.CENTER
            val lp = mDialog.window!!.attributes
            // A dim of 0.2 darkens the content behind the dialog by 20 percent.
            lp.dimAmount = 0.2f
            mDialog.window!!.attributes = lp
            return mDialog
        }

        /**
         * 不可取消的青少年模式弹框，mode 为 0 时显示关闭模式，否则显示密码入口
         */
        fun buildDialog(context: Context, mode: Int, onclick: View.OnClickListener): ChildrenModeDialog {
            val mDialog = ChildrenModeDialog(context, R.style.commonDialogStyle)
            val view = LayoutInflater.from(context).inflate(R.layout.common_dialog_children_mode, null, false)
            val tvContent = view.findViewById<TextView>(R.id.content)
            // Only mode 0 selects the first texts; any other value, such as 3 or -1, selects the
            // password wording.
            tvContent.text = if (mode == 0) context.getString(R.string.children_mode_dialog_content) else context.getString(R.string.children_mode_dialog_content2)
            val tvOpenMode = view.findViewById<TextView>(R.id.open_mode)
            tvOpenMode.text = if (mode == 0) context.getString(R.string.children_mode_dialog_close_mode) else context.getString(R.string.children_mode_dialog_vc_psd)
            tvOpenMode.setOnClickListener {
                if (mode == 0) {
                    // 跳转到青少年模式页面
                    NavRouter.getInstance().toActivity(context, ChildrenModeActivity::class.java).setUp()
                } else {
                    // 跳转到密码页面
                    NavRouter.getInstance().toActivity(context, ChildrenModePsdActivity::class.java).putInt("MODE_TYPE", 3).setUp()
                }
                mDialog.dismiss()
            }

            view.findViewById<View>(R.id.i_know).setOnClickListener {
                // The caller's listener runs with the clicked view before the dialog closes.
                onclick.onClick(it)
                mDialog.dismiss()
            }
            mDialog.setContentView(view)
            // Neither Back nor outside taps close it, so only the two buttons dismiss it.
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)

            val window = mDialog.window
            window!!.attributes.gravity = Gravity.CENTER
            val lp = mDialog.window!!.attributes
            lp.dimAmount = 0.2f
            mDialog.window!!.attributes = lp
            return mDialog
        }
    }
}
