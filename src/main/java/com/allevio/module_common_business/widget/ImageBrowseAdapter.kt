/*
 * Pager adapter that shows each image URL in imageList as a zoomable PhotoView page loaded with
 * Glide; a long press on a page saves that image. Each page's view is also returned as its key
 * object, which isViewFromObject and destroyItem rely on.
 */
package com.allevio.module_common_business.widget

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.allevio.module_common_business.utils.FileUtils
import com.allevio.module_common_business.widget.ZoomImage.PhotoView

class ImageBrowseAdapter(private val imageList: List<String>?, private val mActivity: Activity) : PagerAdapter() {

    override fun getCount(): Int {
        // A null list counts as zero pages, so instantiateItem gets no position to build and its
        // !! is not reached that way.
        return imageList?.size ?: 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageUrl = imageList!![position]
        val image = PhotoView(container.context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Glide.with(mActivity) ties the load to the activity's lifecycle.
        Glide.with(mActivity).load(imageUrl).into(image)
        container.addView(image)
        image.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                FileUtils.saveImage(mActivity, imageUrl)
                // Returning true consumes the long press, so no further long-click handling runs.
                return true
            }
        })
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }
}
