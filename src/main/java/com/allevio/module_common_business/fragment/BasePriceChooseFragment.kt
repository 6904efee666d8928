/*
 * A price picker that reads a JSON array of GameNewAbilityEntity from its arguments and shows it
 * as a four-column grid. The fragment and PayMethodAdapter share one list object, so filling it in
 * onFirstView and notifying the adapter fills the grid. Tapping an available item marks it as
 * chosen, while tapping an unavailable one shows its tip. The confirm button posts the chosen
 * entity on the event bus and then closes the dialog. Create it through newInstance so the JSON is
 * stored under EXTRA.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration

/**
 * 价格选择
 */
class BasePriceChooseFragment : BaseBottomFragment() {

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_base_price_choose
    }


    /**
     * The adapter is built in initView and stays null if mContext is null at that point; then
     * nothing is shown and confirm does nothing.
     */
    var mAdatper: PayMethodAdapter? = null
    /**
     * This is the same list object the adapter reads as mDatas, which is why addAll followed by
     * notifyDataSetChanged updates the grid.
     */
    val list = arrayListOf<GameAbilityEntity.GameNewAbilityEntity>()

    override fun initView(mainView: View?) {
        mAdatper = mContext?.let { PayMethodAdapter(it, list, R.layout.common_item_price_choose) };
    }

    override fun onFirstView() {

        // This is the JSON string that newInstance put in the arguments.
        val jsonValue = arguments?.getString(EXTRA)
        var priceList = GsonUtils.fromJsonArray(jsonValue, GameAbilityEntity.GameNewAbilityEntity::class.java);
        // A null parse result leaves the list empty, and the grid shows no prices.
        if (priceList != null) {
            list.addAll(priceList)
            mAdatper?.notifyDataSetChanged()
        }

        //确认
        view!!.findViewById<Button>(R.id.btn_opt).setOnClickListener {
            // choseIndex can index list directly because the adapter binds this same list.
            mAdatper?.takeIf { it.choseIndex >= 0 }?.let {
                // The entity at the chosen position is posted under the "price" key before the
                // dialog closes; with none chosen the tap does nothing.
                val gameNewAbilityEntity = list.get(it.choseIndex)
                val params = hashMapOf<String, Any>();
                params["price"] = gameNewAbilityEntity;
                val newEvent = BaseEvent.withType(EventConfig.COMMON_CHOOSE_SERVICE_PRICE).apply {
                    this.params = params
                }
                RxBusHelper.post(newEvent)
                dismiss()
            }

        }


        // Four items per row, so for example 10 prices lay out as rows of 4, 4 and 2.
        view!!.findViewById<RecyclerView>(R.id.rl_price_list).layoutManager =
                GridLayoutManager(mContext, 4)
        view!!.findViewById<RecyclerView>(R.id.rl_price_list).addItemDecoration(
                MultiGapLineGridItemDecoration(
                        mContext,
                        4,
                        10,
                        10
                )
        )
        // The adapter is attached after the data is loaded, so the first layout already has every
        // price.
        view!!.findViewById<RecyclerView>(R.id.rl_price_list).adapter = mAdatper

    }

    /**
     * 价格列表展示
     */
    class PayMethodAdapter(
            context: Context,
            list: List<GameAbilityEntity.GameNewAbilityEntity>,
            layout: Int
    ) : BaseAdapter<GameAbilityEntity.GameNewAbilityEntity>(context, list, layout) {


        /**
         * -1 means nothing is chosen; only a tap on an item with priceStatus 1 changes it.
         */
        var choseIndex: Int = -1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


            val payMethodEntity = mDatas[position]
            val txt_price = getViewById(holder, R.id.txt_price) as TextView
            // The chosen look wins over the status; otherwise priceStatus 1 draws the normal grey
            // border and any other value draws the forbidden one.
            if (choseIndex == position) {
                txt_price.setBackgroundResource(R.drawable.bg_round_stroke_chosen_1);
            } else if (payMethodEntity.priceStatus == 1) {
                txt_price.setBackgroundResource(R.drawable.bg_round_stroke_grey_1);
            } else {
                txt_price.setBackgroundResource(R.drawable.bg_round_stroke_forbidden_1);
            }
            // For example, priceValue 50 shows as "50豆".
            txt_price.text = "${payMethodEntity.priceValue}豆"

            holder.itemView.setOnClickListener {
                if (payMethodEntity.priceStatus == 1) {
                    // adapterPosition gives the row's current place, and notifyDataSetChanged
                    // rebinds every row so the previously chosen one loses its highlight.
                    choseIndex = holder.adapterPosition;
                    notifyDataSetChanged();
                } else {
                    // An unavailable price leaves choseIndex unchanged and only shows priceTips.
                    ToastManager.getInstance(mContext).showToast(payMethodEntity.priceTips)
                }
            }
        }
    }

    companion object {
        val EXTRA: String = "extra"
        /**
         * The JSON goes in under EXTRA, the same key onFirstView reads back.
         */
        fun newInstance(extra: String): BasePriceChooseFragment {
            val args = Bundle()
            args.putString(EXTRA, extra)
            val fragment = BasePriceChooseFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
