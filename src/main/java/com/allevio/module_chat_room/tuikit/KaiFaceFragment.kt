/*
 * Builds a face picker in code. It shows either a seven-column grid of standard emoji or a
 * four-column grid of gif faces from the number and youzi asset folders. Below the grid sits a bar
 * with one tab per group and a delete tab. Tab clicks call selectGroup, which refills the shared
 * faces list, adjusts the columns, highlights the tab and notifies FaceAdapter. FaceAdapter reads
 * group to choose text or image rows and to route taps to onEmojiClick or onCustomFaceClick.
 */
package com.allevio.module_chat_room.tuikit

import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

/**
 * 聊天室表情面板：普通表情和 assets 中的两组自定义动图（数字、骰子），底部切换分组和删除
 */
class KaiFaceFragment : Fragment() {

    /**
     * Set through setListener; with no listener, taps and delete do nothing.
     */
    interface OnEmojiClickListener {
        fun onEmojiDelete()
        fun onEmojiClick(emoji: Emoji)
        fun onCustomFaceClick(groupIndex: Int, emoji: Emoji)
    }

    private var listener: OnEmojiClickListener? = null
    // -1 is the emoji group; 0 and up index FACE_DIRS, matching how face messages are shown.
    private var group = -1
    private val faces = ArrayList<Emoji>()
    private val adapter = FaceAdapter()
    private val tabs = ArrayList<TextView>()
    private var grid: RecyclerView? = null

    fun setListener(listener: OnEmojiClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val dp = ctx.resources.displayMetrics.density
        // tab() appends to tabs, so the list is cleared first; otherwise a recreated view would
        // keep highlighting old tab views.
        tabs.clear()
        val bar = LinearLayout(ctx)
        // Tab i selects group i - 1: 表情 gives -1, 数字 gives 0 (number) and 骰子 gives 1 (youzi).
        TAB_NAMES.forEachIndexed { i, name -> bar.addView(tab(ctx, name) { selectGroup(i - 1) }) }
        bar.addView(tab(ctx, "删除") { listener?.onEmojiDelete() })
        grid = RecyclerView(ctx).apply {
            layoutManager = GridLayoutManager(ctx, 7)
            adapter = this@KaiFaceFragment.adapter
        }
        // Reapplies the last chosen group, so a recreated view opens on the same tab.
        selectGroup(group)
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (220 * dp).toInt())
            // The grid takes the height left after the 40 dp tab bar, about 180 dp of the 220 dp
            // panel.
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, (40 * dp).toInt())
        }
    }

    private fun tab(ctx: Context, name: String, onClick: () -> Unit) = TextView(ctx).apply {
        text = name
        gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        setOnClickListener { onClick() }
        tabs.add(this)
    }

    private fun selectGroup(index: Int) {
        group = index
        faces.clear()
        if (index < 0) {
            faces.addAll(FaceManager.getEmojiList())
        } else {
            // Each gif in the folder is one face, named by its file name: number/3.gif is "3".
            val names = activity.assets.list(FACE_DIRS[index]).orEmpty()
                .map { it.removeSuffix(".gif") }
                .sortedWith(compareBy({ it.length }, { it }))
            // Names sort by length and then by text, so 1, 2, 10 stays in numeric order; a null
            // folder listing gives an empty grid.
            names.forEach { faces.add(Emoji().apply { filter = it }) }
        }
        (grid?.layoutManager as GridLayoutManager?)?.spanCount = if (index < 0) 7 else 4
        // Tab i + 1 matches the group, so the delete tab at index 3 is never highlighted.
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(if (i == index + 1) Color.parseColor("#222222") else Color.GRAY)
            tab.setBackgroundColor(if (i == index + 1) Color.parseColor("#EEEEEE") else Color.WHITE)
        }
        adapter.notifyDataSetChanged()
    }

    private inner class FaceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Every row in one group has the same type, so switching between emoji and gifs makes the
         * grid create holders of the other kind (40 dp text or 64 dp image).
         */
        override fun getItemViewType(position: Int) = if (group < 0) 0 else 1

        override fun getItemCount() = faces.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val dp = parent.resources.displayMetrics.density
            val view = if (viewType == 0) TextView(parent.context).apply { gravity = Gravity.CENTER } else ImageView(parent.context)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((if (viewType == 0) 40 else 64) * dp).toInt())
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val emoji = faces[position]
            val view = holder.itemView
            if (view is TextView) {
                view.text = emoji.filter
            } else {
                Glide.with(view).load("file:///android_asset/${FACE_DIRS[group]}/${emoji.filter}.gif").into(view as ImageView)
            }
            view.setOnClickListener {
                // Custom faces report their group index, the same number used to pick the asset
                // folder.
                if (group < 0) listener?.onEmojiClick(emoji) else listener?.onCustomFaceClick(group, emoji)
            }
        }
    }

    companion object {
        private val TAB_NAMES = arrayOf("表情", "数字", "骰子")
        private val FACE_DIRS = arrayOf("number", "youzi")
    }
}
