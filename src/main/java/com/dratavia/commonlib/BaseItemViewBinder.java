/*
 * Base for MultiType item binders. It holds the hosting Activity, an optional log-type string, a
 * page-info map and a listener for clicks on views inside an item, and getViewById looks up a view
 * inside a holder's item view.
 */
package com.dratavia.commonlib;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

public abstract class BaseItemViewBinder<T ,VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T,VH> {
    /**
     * These static fields are not final, so an assignment anywhere changes the value for every
     * binder.
     */
    public static int DEFAULT_ID = -1;
    public static int DEFAULT_INDEX = -1;
    /**
     * There is no setter; callers assign the public field directly, and it stays null until they
     * do.
     */
    public OnCommonItemClickListener mOnCommonItemClickListener;
    /**
     * Raw map that starts empty; setPageInfos replaces the reference instead of copying the
     * entries.
     */
    public Map pageInfos = new HashMap();
    public Activity mActivity;
    public String logtype;

    public BaseItemViewBinder(Activity activity) {
        mActivity = activity;
    }

    public BaseItemViewBinder(Activity activity,String logtype) {
        mActivity = activity;
        this.logtype = logtype;
    }

    public void setPageInfos(Map pageInfos) {
        this.pageInfos = pageInfos;
    }

    public OnCommonItemClickListener getOnCommonItemClickListener(){
        return mOnCommonItemClickListener;
    }

    public interface OnCommonItemClickListener {
        /**
        * 条目中其它控件的点击回调。
        */
        void onItemClick(@IdRes int id, int position);
    }

    /**
     * Its own T is separate from the class's item type, so the result takes whatever view type the
     * caller assigns it to.
     */
    public <T extends View> T getViewById(RecyclerViewBaseViewHolder holder, @IdRes int id){
        return holder.itemView.findViewById(id);
    }
}
