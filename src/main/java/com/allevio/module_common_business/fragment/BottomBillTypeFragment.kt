/*
 * Shows a bottom sheet with a three-column grid of five bill types, and highlights the type passed
 * in through the fragment arguments. newInstance stores the process type, and onFirstView later
 * reads it back to build the list and choose the highlighted position. A tap on an entry first
 * posts a COMMON_CHOOSE_BILL_TYPE event on RxBus that carries the tapped entity. It then calls the
 * item listener, which dismisses the sheet.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.BillActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration

import java.util.HashMap

import kotlinx.android.synthetic.main.common_fragment_base_bill_type.*

class BottomBillTypeFragment : BaseBottomFragment() {
  companion object {
    val PROCESS_TYPE = "processType"

    /**
     * The value goes into the arguments Bundle, so onFirstView can read it even when the framework
     * recreates the fragment.
     */
    fun newInstance(processType: String?): BottomBillTypeFragment {
      val args = Bundle()
      args.putString(PROCESS_TYPE, processType)
      val fragment = BottomBillTypeFragment()
      fragment.arguments = args
      return fragment
    }
  }

  override fun getLayoutId(): Int = R.layout.common_fragment_base_bill_type

  override fun initView(mainView: View?) {

  }

  override fun onFirstView() {
    val processType = arguments?.getString(PROCESS_TYPE)
    // With three columns, the five entries fill one row of three and one row of two.
    rl_bill_type.layoutManager = GridLayoutManager(mContext, 3)
    rl_bill_type.addItemDecoration(MultiGapLineGridItemDecoration(mContext, 3, 7, 15))
    // The order of this list must match the index mapping below. Position 0 has no processType,
    // and positions 1 to 4 hold recharge, pay, exchange pay and income.
    val list = ArrayList<BillTypeEntity>().apply {
      var temp = BillTypeEntity().apply {
        billTypeName = "全部"
      }
      add(temp)
      temp = BillTypeEntity().apply {
        billTypeName = "充值"
        this.processType = BillActivity.PROCESS_TYPE_RECHARGE
      }
      add(temp)
      temp = BillTypeEntity().apply {
        billTypeName = "支付"
        this.processType = BillActivity.PROCESS_TYPE_PAY
      }
      add(temp)
      temp = BillTypeEntity().apply {
        billTypeName = "兑换"
        this.processType = BillActivity.PROCESS_TYPE_EXCHANGE_PAY
      }
      add(temp)
      temp = BillTypeEntity().apply {
        billTypeName = "收入"
        this.processType = BillActivity.PROCESS_TYPE_INCOME
      }
      add(temp)
    }
    if (processType.isNullOrEmpty()) {
    }
    // Position of the entry whose processType matches the argument; "all" otherwise
    val index = when (processType) {
      // For example, PROCESS_TYPE_PAY gives 2, which is the third entry. A null or unrecognised
      // value falls through to 0.
      BillActivity.PROCESS_TYPE_RECHARGE -> 1
      BillActivity.PROCESS_TYPE_PAY -> 2
      BillActivity.PROCESS_TYPE_EXCHANGE_PAY -> 3
      BillActivity.PROCESS_TYPE_INCOME -> 4
      else -> 0
    }
    // The adapter is null when mContext is null. The safe calls below then skip the listener, the
    // assignment and the refresh.
    val adapter = mContext?.let { BillTypeAdapter(it, list, R.layout.common_item_bill_type, index) }
    adapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
      override fun onLongClick(id: Int, position: Int) {
      }

      // This runs after the adapter has already posted the selection event, so the sheet closes
      // only once the choice is published.
      override fun onItemClick(id: Int, position: Int) {
        dismiss()
      }
    })
    rl_bill_type.adapter = adapter
    adapter?.notifyDataSetChanged()
  }

  // currentChosenIndex picks the one position drawn in blue. Clicks never change it, because the
  // sheet is dismissed instead.
  class BillTypeAdapter(context: Context, list: List<BillTypeEntity>, layout: Int, var currentChosenIndex: Int) :
    BaseAdapter<BillTypeEntity>(context, list, layout) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val txtBillType = getViewById<TextView>(holder, R.id.txt_bill_type)
      val data = mDatas[position]
      txtBillType.text = data.billTypeName
      // Every bind restyles the view in both branches. Recycled views therefore never keep the
      // blue highlight from an earlier position.
      if (position == currentChosenIndex) {
        txtBillType.setTextColor(ContextCompat.getColor(mContext, R.color.main_blue))
        txtBillType.setBackgroundResource(R.drawable.bg_round_stroke_blue)
      } else {
        txtBillType.setTextColor(ContextCompat.getColor(mContext, R.color.color_main_font))
        txtBillType.setBackgroundResource(R.drawable.bg_round_stroke_grey)
      }
      // The listener is replaced on each bind and captures the data for this position, so the
      // event carries the entity that was shown.
      holder.itemView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          val event = BaseEvent.withType(EventConfig.COMMON_CHOOSE_BILL_TYPE)
          val params = HashMap<String, Any>()
          params["data"] = data
          event.params = params
          RxBusHelper.post(event)
          // The listener receives holder.adapterPosition as it is when the click happens, not the
          // position from bind time.
          mOnCommonItemClickListener?.onItemClick(DEFAULT_ID, holder.adapterPosition)
        }
      })
    }
  }

  // This entity is the payload posted under "data". It has a null processType for the first entry.
  class BillTypeEntity : KaiBaseEntity() {
    var billTypeName: String? = null
    var processType: String? = null
  }
}
