/*
 * Carries only the BGABadge annotation, which names the four view classes that are to get badge
 * support.
 */
package com.allevio.module_common_business.utils

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import cn.bingoogolapple.badgeview.annotation.BGABadge

import com.dratavia.uikit.MyRadioButton

/**
 * 功能:角标配置
 */
@BGABadge(
    View::class,
    ImageView::class,
    FrameLayout::class,
    MyRadioButton::class
)
class BGABadgeInit
