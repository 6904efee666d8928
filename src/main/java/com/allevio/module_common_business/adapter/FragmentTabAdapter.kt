package com.allevio.module_common_business.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.RadioGroup

/**
 * Shows fragments[i] in the container when the i-th button of the group is checked, hiding the
 * one shown before. A fragment is added on its first showing and kept afterwards.
 */
class FragmentTabAdapter(
    private val activity: FragmentActivity,
    private val fragments: List<Fragment>,
    private val containerId: Int,
    radioGroup: RadioGroup
) : RadioGroup.OnCheckedChangeListener {

    private var current: Fragment? = null

    init {
        radioGroup.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val index = (0 until group.childCount).firstOrNull { group.getChildAt(it).id == checkedId } ?: return
        val fragment = fragments.getOrNull(index) ?: return
        if (fragment === current) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerId, fragment)
        transaction.commitNowAllowingStateLoss()
        current = fragment
    }

    fun removeFragment(fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        if (fragment === current) current = null
    }
}
