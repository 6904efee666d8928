/*
 * Binds one price filter section: a title and a three-column grid of price options from
 * FilterOptionAdapter. When an option is tapped, its minPrice and maxPrice are posted in a
 * BaseEvent of type COMMON_FILTER_PRICE through RxBusHelper, so listeners elsewhere receive the
 * choice without a direct reference to this binder. The grid's layout manager and adapter are
 * rebuilt on every bind, while its decoration is added only once per view.
 */
package com.allevio.module_common_business.adapter

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.FilterEntity
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration

class SeniorPriceItemViewBinder(activity: Activity) : BaseItemViewBinder<FilterEntity.PriceFilterEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_filter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: FilterEntity.PriceFilterEntity) {
        val txtFilterName = getViewById(holder, R.id.txt_filter_name) as TextView
        val rlFilter = getViewById(holder, R.id.rl_filter) as RecyclerView

        // A fresh GridLayoutManager is set on each bind, so a recycled grid always has three
        // spans.
        rlFilter.layoutManager = GridLayoutManager(this.mActivity, 3)
        // Recycled holders keep their decorations, so without this check every rebind would add
        // another decoration and the gaps would keep growing.
        if (rlFilter.itemDecorationCount < 1) {
            rlFilter.addItemDecoration(MultiGapLineGridItemDecoration(this.mActivity, 3, 14, 12))
        }

        txtFilterName.text = item.filterName
        val adapter = item.data?.let {
            FilterOptionAdapter(mActivity, it, R.layout.common_item_sub_filter)
        }
        // When data is null the adapter is null, which leaves the grid empty and sets no click
        // listener.
        rlFilter.adapter = adapter
        adapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            // subPosition indexes item.data; position is not used here.
            override fun onItemClick(position: Int, subPosition: Int) {
                val event = BaseEvent.withType(EventConfig.COMMON_FILTER_PRICE)
                val params = HashMap<String, Any>()
                item.data?.let {
                    // Null prices become empty strings, so the map holds only non-null values.
                    params["minPrice"] = it[subPosition].minPrice ?: ""
                    params["maxPrice"] = it[subPosition].maxPrice ?: ""
                    event.params = params
                    RxBusHelper.post(event)
                }
            }

            // Long clicks are ignored.
            override fun onLongClick(position: Int, subPosition: Int) {
            }

        })
    }
}
