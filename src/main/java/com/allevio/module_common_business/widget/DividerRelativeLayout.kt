/*
 * Builds a single row in code: a label on the start side, an EditText on the end side, an optional
 * arrow and end image, and a one-dp divider pinned to the bottom. initView creates and styles
 * every child once, from the DividerRelativeLayout styleable attributes, and each constructor
 * calls it. After that, the setters and click hooks only change views that already exist. The
 * label is positioned against the right text's id, and the right text against the arrow's id, so
 * those ids must be set before layout. The lateinit view fields are valid only once initView has
 * run.
 */
package com.allevio.module_common_business.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.dratavia.basiclib.utils.DisplayUtil
import com.allevio.module_common_business.R

class DividerRelativeLayout : RelativeLayout {

    lateinit var imageArrow: ImageView
    lateinit var leftText: TextView
    /**
     * An EditText rather than a TextView, so the value can be typed when rightEditable is set.
     * With it unset, the field cannot take focus and acts as plain text.
     */
    lateinit var rightText: EditText
    /**
     * Added to the layout only when rightImageResource is given.
     */
    lateinit var rightImage: ImageView

    constructor(context: Context) : super(context) {
        initView(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Every attribute read below must happen before ta.recycle() at the end of this method.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.DividerRelativeLayout)
        // Fallback edge length for the square end image: 15dp converted to pixels.
        val defaultImageWitdh = DisplayUtil.dip2px(context, 15f).toFloat()

        val divider = View(context)
        leftText = TextView(context)
        rightText = EditText(context)
        imageArrow = ImageView(context)
        rightImage = ImageView(context)

        // Ids let the RelativeLayout rules below refer to siblings: the label sits START_OF
        // rl_txt_right, and the right text sits START_OF rl_img_arrow. rightImage gets no id
        // because no rule positions against it.
        leftText.id = R.id.rl_txt_left
        rightText.id = R.id.rl_txt_right
        imageArrow.id = R.id.rl_img_arrow
        // Divider: full width, 1dp high, pinned to the bottom edge.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 1f))
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        // MATCH_PARENT combined with START_OF makes the label fill all the space before the right
        // text, so a long label is squeezed rather than drawn over the field.
        val leftLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        leftLp.addRule(RelativeLayout.CENTER_VERTICAL)
        leftLp.addRule(RelativeLayout.ALIGN_PARENT_START)
        leftLp.addRule(RelativeLayout.START_OF, R.id.rl_txt_right)

        //左侧文字样式设置
        val leftTextStr = ta.getString(R.styleable.DividerRelativeLayout_leftText)
        val leftColor = ta.getColor(R.styleable.DividerRelativeLayout_leftTextColor, ContextCompat.getColor(context, R.color.color_main_font))
        // The default 16 is raw pixels, not scaled dp or sp. Values set in XML come back already
        // converted to pixels, which is why both text sizes are applied with COMPLEX_UNIT_PX.
        val leftSize = ta.getDimensionPixelSize(R.styleable.DividerRelativeLayout_leftTextSize, 16)
        val leftBold = ta.getBoolean(R.styleable.DividerRelativeLayout_leftBold, false)

        //右侧文字样式设置
        val rightTextStr = ta.getString(R.styleable.DividerRelativeLayout_rightText)
        val rightColor = ta.getColor(R.styleable.DividerRelativeLayout_rightTextColor, ContextCompat.getColor(context, R.color.color_main_font))
        val rightSize = ta.getDimensionPixelSize(R.styleable.DividerRelativeLayout_rightTextSize, 16)
        val rightEditable = ta.getBoolean(R.styleable.DividerRelativeLayout_rightEditable, false)
        val rightHint = ta.getString(R.styleable.DividerRelativeLayout_rightHintText)
        val rightImageWidth = ta.getDimension(R.styleable.DividerRelativeLayout_rightImageWidth, defaultImageWitdh)
        // -1 means no resource was given; it is checked again before rightImage is added.
        val rightImageResource = ta.getResourceId(R.styleable.DividerRelativeLayout_rightImageResource, -1)

        leftText.layoutParams = leftLp
        leftText.text = leftTextStr
        leftText.setTextColor(leftColor)
        if (leftBold) {
            leftText.typeface = Typeface.DEFAULT_BOLD
        }
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize.toFloat())

        rightText.setText(rightTextStr)
        // The 50dp minimum width keeps a visible area even when the text is empty.
        rightText.minWidth = DisplayUtil.dip2px(context,50f)
        // When rightEditable is false, the field cannot take focus, so no keyboard appears for it.
        rightText.isFocusable = rightEditable
        // Clears the EditText's default underline background so the value looks like plain text.
        rightText.setBackground(null)
        rightText.setTextColor(rightColor)
        rightText.gravity = Gravity.END
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize.toFloat())
        if (rightHint != null) {
            rightText.hint = rightHint
        }

        val arrowLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        arrowLp.addRule(RelativeLayout.ALIGN_PARENT_END)
        arrowLp.addRule(RelativeLayout.CENTER_VERTICAL)
        imageArrow.setImageResource(R.drawable.icon_new_right_arrow)

        val rightLp: RelativeLayout.LayoutParams
        // With the arrow enabled, the right text sits START_OF the arrow with a 10-pixel end
        // margin. Otherwise the text takes the parent end itself, and the arrow is GONE so it
        // occupies no space.
        if (ta.getBoolean(R.styleable.DividerRelativeLayout_enableArrow, false)) {
            rightLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rightLp.addRule(RelativeLayout.START_OF, R.id.rl_img_arrow)
            rightLp.addRule(RelativeLayout.CENTER_VERTICAL)
            rightLp.marginEnd = 10
            imageArrow.visibility = View.VISIBLE
        } else {
            rightLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rightLp.addRule(RelativeLayout.ALIGN_PARENT_END)
            rightLp.addRule(RelativeLayout.CENTER_VERTICAL)
            imageArrow.visibility = View.GONE
        }

        imageArrow.layoutParams = arrowLp
        rightText.layoutParams = rightLp

        // Square of rightImageWidth pixels; for example, the 15dp default on a density-2 screen
        // gives 30x30.
        val rightImageLp = RelativeLayout.LayoutParams(rightImageWidth.toInt(), rightImageWidth.toInt())
        rightImageLp.addRule(RelativeLayout.ALIGN_PARENT_END)
        rightImageLp.addRule(RelativeLayout.CENTER_VERTICAL)
        if (rightImageResource != -1) {
            rightImage.setImageResource(rightImageResource)
            rightImage.layoutParams = rightImageLp
            // Added before the other children, so it is drawn underneath them.
            this.addView(rightImage)
        }

        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_common_divider))
        divider.layoutParams = lp

        // Add order sets drawing order: divider first, then the label, the right text and the
        // arrow on top.
        this.addView(divider)
        this.addView(leftText)
        this.addView(rightText)
        this.addView(imageArrow)
        // Returns the TypedArray to the system; nothing may read ta after this.
        ta.recycle()
    }

    fun setLeftText(str: String) {
        leftText.text = str
    }

    fun setRightText(str: String) {
        rightText.setText(str)
    }

    /**
     * Current contents of the right field as a String, including text the user typed when it is
     * editable.
     */
    val rightText_2: String
        get() = rightText.text.toString()

    fun setLeftClick(listener: View.OnClickListener) {
        leftText.setOnClickListener(listener)
    }

    /**
     * The listener goes on the right field only, not on the whole row.
     */
    fun setRightClick(listener: View.OnClickListener) {
        rightText.setOnClickListener(listener)
    }
}
