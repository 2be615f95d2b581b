/*
 * Shows a four-stage progress header that inflates its own layout and is driven by setStep with
 * stage 0 through 3. setStep first sizes the progress bar through setVStepView. It then recolors
 * each step's number badge, background block and label, so every step up to the current one looks
 * selected and the rest unselected. The stage order the code encodes is StepOne, StepTwo1,
 * StepTwo, StepThree. No stage is stored, so the views show only what the last matching setStep
 * call painted.
 */
package com.galbevo.auth.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

import com.galbevo.auth.R
import com.galbevo.commonbase.widget.HcRelativeLayout
import com.galbevo.commonbase.widget.HcTextView

import kotlinx.android.synthetic.main.auth_view_main_top_indicator.view.*

class AuthTopIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
    // which the synthetic references such as tvStepOne and vStep need before setStep can run.
    init {
        LayoutInflater.from(context).inflate(R.layout.auth_view_main_top_indicator, this, true)
        initView()
    }

    fun initView() {

    }

    /**
     * 步骤背景选中/未选中样式
     */
    fun styleStepLayout(layout: HcRelativeLayout, isSelected: Boolean) {
        // The branches differ only in the color resource, and setSolidColor is followed by
        // applyStyle in both, the same order styleStepText keeps.
        if (isSelected) {
            layout.setSolidColor(ContextCompat.getColor(context, R.color.common_color_FFDBDBFF))
            layout.applyStyle()
        } else {
            layout.setSolidColor(ContextCompat.getColor(context, R.color.common_color_FFF3F3F6))
            layout.applyStyle()
        }
    }

    /**
     * 步骤序号选中/未选中样式
     */
    fun styleStepText(view: HcTextView, isSelected: Boolean) {
        // In every branch of setStep a step's badge and its label flip together, with the selected
        // badge and label both using the theme color.
        if (isSelected) {
            view.setSolidColor(ContextCompat.getColor(context, R.color.common_theme_color))
            view.applyStyle()
        } else {
            view.setSolidColor(ContextCompat.getColor(context, R.color.common_color_FFD3D3E1))
            view.applyStyle()
        }
    }

    // The weight is set before the colors; for a step outside 0..3 no branch matches, so the
    // weight becomes 1 and badges and labels keep the previous call's colors.
    fun setStep(step: Int) {
        setVStepView(step)
        when (step) {
            // tvStepOne is styled as selected in every branch, and StepOne has no background block
            // here.
            0 -> {
                styleStepText(tvStepOne, true)
                styleStepText(tvStepTwo1, false)
                styleStepLayout(rlStepTwo1, false)
                styleStepText(tvStepTwo, false)
                styleStepLayout(rlStepTwo, false)
                styleStepText(tvStepThree, false)
                styleStepLayout(rlStepThree, false)

                txtStepOne.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo1.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_four))
                txtStepTwo.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_four))
                txtStepThree.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_four))
            }
            // StepTwo1 is selected at step 1 while StepTwo is not, so StepTwo1 comes before
            // StepTwo.
            1 -> {
                styleStepText(tvStepOne, true)
                styleStepText(tvStepTwo1, true)
                styleStepText(tvStepThree, false)

                styleStepLayout(rlStepTwo1, true)
                styleStepLayout(rlStepThree, false)

                styleStepText(tvStepTwo, false)
                styleStepLayout(rlStepTwo, false)

                txtStepOne.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo1.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_four))
                txtStepThree.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_four))
            }
            // Everything but StepThree is selected.
            2 -> {
                styleStepText(tvStepOne, true)
                styleStepText(tvStepTwo, true)
                styleStepLayout(rlStepTwo, true)
                styleStepText(tvStepTwo1, true)
                styleStepLayout(rlStepTwo1, true)

                styleStepText(tvStepThree, false)
                styleStepLayout(rlStepThree, false)

                txtStepOne.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo1.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepThree.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_four))
            }
            // All four stages, StepThree's block included, are selected.
            3 -> {
                styleStepText(tvStepOne, true)
                styleStepText(tvStepTwo, true)
                styleStepText(tvStepThree, true)

                styleStepLayout(rlStepTwo, true)
                styleStepLayout(rlStepThree, true)

                styleStepText(tvStepTwo, true)
                styleStepLayout(rlStepTwo, true)
                styleStepText(tvStepTwo1, true)
                styleStepLayout(rlStepTwo1, true)

                txtStepOne.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo1.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepTwo.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
                txtStepThree.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color))
            }
        }
    }

    /**
     * 按步骤设置进度条权重
     */
    fun setVStepView(step: Int) {
        // Each step maps to its own number, so step 2 gives 2f, while any other value such as -1
        // or 4 gives 1f, the same as step 1.
        val weight = when (step) {
            0 -> 0f
            1 -> 1f
            2 -> 2f
            3 -> 3f
            else -> 1f
        }
        // The cast needs vStep's parent to be a LinearLayout, or it throws ClassCastException;
        // assigning the params back makes the view request a new layout so the weight applies.
        val params = vStep.layoutParams as LinearLayout.LayoutParams
        params.weight = weight
        vStep.layoutParams = params
    }

}
