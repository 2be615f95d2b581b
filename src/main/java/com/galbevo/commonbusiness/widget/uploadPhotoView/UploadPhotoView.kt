package com.galbevo.commonbusiness.widget.uploadPhotoView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galbevo.commonbusiness.R

/**
 * A photo slot: a tap picks a photo, which is shown, uploaded and, when the layout gives
 * app:recognize (bankCard, idCardFront or idCardBack), recognised; see [UploadController].
 */
class UploadPhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val photoView = ImageView(context)
    val controller: UploadController
    private val requiredMark = TextView(context)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.UploadPhotoView)
        controller = UploadController(this, a.getString(R.styleable.UploadPhotoView_recognize))
        a.recycle()
        setBackgroundColor(0xFFF3F3F6.toInt())
        addView(TextView(context).apply { text = "点击上传" }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        photoView.scaleType = ImageView.ScaleType.CENTER_CROP
        photoView.setOnClickListener { controller.pick() }
        addView(photoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        requiredMark.text = "必填"
        requiredMark.setTextColor(0xFFE27469.toInt())
        addView(requiredMark, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    /** Shows or hides the mark that this photo is required. */
    fun setVisibilityImg(visible: Boolean) {
        requiredMark.visibility = if (visible) VISIBLE else GONE
    }

    override fun onDetachedFromWindow() {
        controller.release()
        super.onDetachedFromWindow()
    }
}
