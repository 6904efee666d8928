/*
 * Fills the screen from the skill JSON, then sends one request per change. The switch sends the
 * order-taking status. A price picked in BasePriceChooseFragment comes back here as a
 * COMMON_CHOOSE_SERVICE_PRICE event and is sent as a priceId. Both go through update, which adds
 * the skill's playerAbilityId, and only update's success blocks change ability and the shown text.
 */
package com.allevio.module_common_business.auth

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.ApiConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BasePriceChooseFragment
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_activity_update_service_status.*
import kotlinx.coroutines.launch

/**
 * One skill's service settings: taking orders on or off, and its price (picked in
 * BasePriceChooseFragment). The skill arrives as JSON under "ability".
 */
class UpdateServiceStatusActivity : BaseKaiheiActivity() {
    /**
     * Set in initData from the ability extra. showPrice, update and onEvent all read it, so
     * initData must have run before any of them.
     */
    lateinit var ability: GameAbilityEntity

    override fun getLayoutId(): Int = R.layout.common_activity_update_service_status

    override fun initView() {
        setTitleText("服务设置")
    }

    override fun initData() {
        ability = GsonUtils.fromJson2(intentDelegate.getStringExtra("ability"), GameAbilityEntity::class.java)
        txt_ability_name.text = ability.title
        ability.icon?.let { img_service_icon.loadRoundTransForm(this, it, 10) }
        dl_level.setRightText(ability.gameLevel ?: "")
        showPrice()
        // The switch is set before its listener is attached, so loading the current status sends
        // no request.
        sw_service.isChecked = ability.serviceStatus == 1
        sw_service.setOnCheckedChangeListener { _, isChecked ->
            val status = if (isChecked) 1 else 0
            update(RequestUtil("PlayerOrdersMode").putString("type", "2").putInt("status", status)) {
                ability.serviceStatus = status
                ToastManager.getInstance(this).showToast("接单状态修改成功")
            }
        }
        dl_price.setOnClickListener {
            // A skill with no price list gives the picker an empty JSON array.
            BasePriceChooseFragment.newInstance(GsonUtils.toJson(ability.priceList ?: listOf<Any>()))
                .show(supportFragmentManager, "price")
        }
    }

    private fun showPrice() {
        // For example, abilityPrice "20" and abilityPriceType "h" show as "20豆子/h"; a null part
        // becomes empty.
        dl_price.setRightText("${ability.abilityPrice ?: ""}豆子/${ability.abilityPriceType ?: ""}")
    }

    /**
     * Sends the request for this skill; onSuccess runs only when the server accepts it.
     */
    private fun update(request: RequestUtil, onSuccess: () -> Unit) {
        commonScope.launch {
            val call = UserInfoApiService.getInstance().callRequest(request.putInt("abilityId", ability.playerAbilityId).buildAuth())
            ResponseUtil.decryptDataUltra(this@UpdateServiceStatusActivity, doRequest(call), CommonResultEntity::class.java) { onSuccess() }
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.COMMON_CHOOSE_SERVICE_PRICE) {
            val price = baseEvent.params["price"] as GameAbilityEntity.GameNewAbilityEntity
            // A missing priceId is sent as an empty string.
            update(RequestUtil(ApiConfig.PLAYER_ABILITY_SERVICE).putString("priceId", price.priceId ?: "")) {
                // Only the price value is stored back; abilityPriceType stays as it was.
                ability.abilityPrice = price.priceValue.toString()
                showPrice()
                ToastManager.getInstance(this).showToast("价格修改成功")
            }
        }
    }
}
