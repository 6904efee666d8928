/*
 * Renders one area filter group as a title above a three-column grid of options shown through
 * FilterOptionAdapter. Each bind rebuilds the grid's layout manager and adapter from the item.
 * Tapping an option posts a COMMON_FILTER_AREA event on RxBusHelper, carrying that option's code
 * under "area", so listeners elsewhere learn the chosen area.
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

class SeniorAreaItemViewBinder(activity: Activity) :
    BaseItemViewBinder<FilterEntity.AreaFilterEntity, RecyclerViewBaseViewHolder>(activity) {


    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_main_filter,
                parent,
                false
            )
        )
    }


    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: FilterEntity.AreaFilterEntity
    ) {
        // The title and the nested grid both come from the shared common_binder_main_filter
        // layout.
        val txtFilterName = getViewById<TextView>(holder, R.id.txt_filter_name)
        val rlFilter = getViewById<RecyclerView>(holder,R.id.rl_filter);

        // A new three-span grid manager is set on every bind, replacing whatever a recycled holder
        // had.
        rlFilter.layoutManager = GridLayoutManager(mActivity, 3)
        // The decoration is added only once per RecyclerView. Recycled holders keep their
        // decorations, so adding one on every bind would stack the spacing repeatedly.
        if (rlFilter.itemDecorationCount < 1) {
            rlFilter.addItemDecoration(
                    MultiGapLineGridItemDecoration(
                            mActivity,
                            3,
                            14,
               12
                    )
            )
        }
        txtFilterName.text = item.filterName
        // When item.data is null the adapter is null, and setting it clears any options a recycled
        // holder still showed.
        val adapter = item.data?.let {
            FilterOptionAdapter(mActivity, it, R.layout.common_item_sub_filter)
        }
        rlFilter.adapter = adapter
        // The listener is attached to the fresh adapter each bind, so it always refers to the
        // current item.
        adapter?.setOnCommonItemClickListener(object :BaseAdapter.OnCommonItemClickListener {
            override fun onLongClick(type: Int, position: Int) {

            }

            override fun onItemClick(type: Int, position: Int) {
                val event = BaseEvent.withType(EventConfig.COMMON_FILTER_AREA)
                val params = HashMap<String, Any>()
                // position indexes item.data, the same list given to the adapter, so the tapped
                // option's code is what gets posted. If data is null, no event is posted.
                item.data?.let {
                    params["area"] = it[position].code
                    event.setParams(params)
                    RxBusHelper.post(event)
                }
            }

        })
    }
}
