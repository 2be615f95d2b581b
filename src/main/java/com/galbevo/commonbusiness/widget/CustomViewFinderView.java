/*
 * Draws a barcode-scanner overlay: a shaded mask around the framing rectangle, solid corner
 * brackets, a light bitmap that sweeps down inside the frame, and a hint line of text. The
 * constructors start a ValueAnimator whose every update calls invalidate, so onDraw runs again
 * each frame. Each onDraw call moves scanLineY by scanStep, so the sweep speed follows the frame
 * rate. Detaching from the window cancels the animator, and attaching again restarts it.
 */
package com.galbevo.commonbusiness.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import com.galbevo.commonbusiness.R;

import com.galbevo.commonbase.util.DisplayUtils;

import me.dm7.barcodescanner.core.ViewFinderView;

public class CustomViewFinderView extends ViewFinderView {
    public final Paint textPaint = new Paint();
    public final Paint cornerPaint = new Paint();
    /**
     * These resource lookups run as field initializers, after the base ViewFinderView constructor
     * returns and before initPaints is called.
     */
    public final int cornerColor = getResources().getColor(R.color.yellow);
    public final String hintText = getResources().getString(R.string.scan_qr);
    public final Bitmap lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.business_scan_light);
    /**
     * Height of the band the light bitmap is stretched into; drawScanLight uses it both to size
     * the band and to decide when to restart the sweep.
     */
    public final float lightHeight = DisplayUtils.dp2px(85);
    /**
     * Amount added to scanLineY on each draw; a larger value gives a faster sweep.
     */
    public int scanStep = 4;
    /**
     * Zero stands for "not placed yet"; drawScanLight then moves it to the frame's top edge.
     */
    public int scanLineY;
    public ValueAnimator animator;
    /**
     * One pulse of the laser: the alpha rises from 0 to 255 and falls back over eight steps, and
     * each drawLaser call moves one step.
     */
    public static final int[] ALPHAS =    {0, 64, 128, 192, 255, 192, 128, 64};
    public int alphaIndex = 0;

    public CustomViewFinderView(Context context) {
        super(context);
        initPaints();
    }
    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    private void initPaints() {
        // 初始化文字画笔
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                11, getResources().getDisplayMetrics());
        textPaint.setTextSize(textPixelSize);
        // Asks the base class for a square framing rectangle, which all the drawing code below
        // positions itself against.
        setSquareViewFinder(true);
        // 初始化四角画笔
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4);
        // 填充样式
        cornerPaint.setStyle(Paint.Style.FILL);
        startAnimation();
    }
    @Override
    public void drawLaser(Canvas canvas) {
        Rect framingRect = getFramingRect();
        mLaserPaint.setAlpha(ALPHAS[alphaIndex]);
        // The index wraps after the last entry, so the sequence runs 0, 64, 128 … 64 and starts
        // again at 0.
        alphaIndex = (alphaIndex + 1) % ALPHAS.length;

        // For example, top 100 and height 400 give middle 300, so the bar covers y 299 to 302.
        int middle = framingRect.height() / 2 + framingRect.top;
        canvas.drawRect(framingRect.left + 2, middle - 1, framingRect.right - 1, middle + 2, mLaserPaint);

        // 设置动画
        postInvalidateDelayed(80,
                framingRect.left-10,
                framingRect.top-10,
                framingRect.right+10,
                framingRect.bottom+10);

    }
    @Override
    public void drawViewFinderBorder(Canvas canvas) {
        int lineThick = DisplayUtils.dp2px(4);
        int lineLength = DisplayUtils.dp2px(22);
        Rect frame = getFramingRect();
        // Each corner is made of one vertical and one horizontal bar, lineThick thick and
        // lineLength long. The pieces are offset by lineThick so they do not overlap: with left
        // 100, thickness 12 and length 66, the top-left vertical covers x 100 to 112 and the
        // horizontal covers x 112 to 166.
        Rect topLeftVertical = new Rect(frame.left, frame.top, frame.left + lineThick, frame.top + lineLength);
        Rect topLeftHorizontal = new Rect(frame.left + lineThick, frame.top, frame.left + lineLength, frame.top + lineThick);
        Rect topRightHorizontal = new Rect(frame.right - lineLength, frame.top, frame.right, frame.top + lineThick);
        Rect topRightVertical = new Rect(frame.right - lineThick, frame.top + lineThick, frame.right, frame.top + lineLength);
        Rect bottomLeftVertical = new Rect(frame.left, frame.bottom - lineLength, frame.left + lineThick, frame.bottom);
        Rect bottomLeftHorizontal = new Rect(frame.left + lineThick, frame.bottom - lineThick, frame.left + lineLength, frame.bottom);
        Rect bottomRightHorizontal = new Rect(frame.right - lineLength, frame.bottom - lineThick, frame.right, frame.bottom);
        Rect bottomRightVertical = new Rect(frame.right - lineThick, frame.bottom - lineLength, frame.right, frame.bottom - lineThick);
        canvas.drawRect(topLeftVertical, cornerPaint);
        canvas.drawRect(topLeftHorizontal , cornerPaint);
        canvas.drawRect(topRightHorizontal , cornerPaint);
        canvas.drawRect(topRightVertical , cornerPaint);
        canvas.drawRect(bottomLeftVertical, cornerPaint);
        canvas.drawRect(bottomLeftHorizontal, cornerPaint);
        canvas.drawRect(bottomRightHorizontal, cornerPaint);
        canvas.drawRect(bottomRightVertical, cornerPaint);
    }
    @Override
    public void drawViewFinderMask(Canvas canvas) {
        // The four bands tile the canvas outside the frame. The side bands run from the frame top
        // to bottom + 1, and the right band starts at right + 1, so the frame's own pixels stay
        // unshaded.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect framingRect = getFramingRect();
        // 上方遮罩
        canvas.drawRect(0, 0, width, framingRect.top, mFinderMaskPaint);
        // 左侧遮罩
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, mFinderMaskPaint);
        // 右侧遮罩
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, mFinderMaskPaint);
        // 底部遮罩
        canvas.drawRect(0, framingRect.bottom + 1, width, height, mFinderMaskPaint);
    }
    public final void drawScanLight(Canvas canvas) {
        Rect frame = getFramingRect();
        // On the first draw the line is placed at the frame top and then advanced by scanStep.
        if (scanLineY == 0) {
            scanLineY = frame.top;
        }
        // The band spans scanLineY - lightHeight - 50 to scanLineY - 50. With bottom 500 and
        // lightHeight 255, the reset happens at 805, when the band sits at 500 to 755, fully below
        // the clipped frame. After a reset the band starts above the frame and enters it once the
        // line has moved 50 past the top.
        if (scanLineY>=frame.bottom+lightHeight+50) {
            scanLineY = frame.top;
        } else {
            scanLineY += scanStep;
        }
        //截取扫描框尺寸
        canvas.save();
        canvas.clipRect(frame);
        Rect lightRect = new Rect(frame.left, scanLineY-(int)lightHeight-50, frame.right, scanLineY-50);
        // A null source rectangle stretches the whole bitmap to fill lightRect.
        canvas.drawBitmap(lightBitmap, null, lightRect, cornerPaint);

        canvas.restore();

    }
    public final void drawHintText(Canvas canvas) {
        Rect frame = getFramingRect();
        float textY,textX;
        if (frame != null) {
            // 方框外下方20dp
            textY = frame.bottom + textPaint.getTextSize() + DisplayUtils.dp2px(20);
            float textWidth = textPaint.measureText(hintText);
            // Centres the text on the frame: left 100, right 500 and text width 120 give x = 100 +
            // (400 - 120) / 2 = 240.
            textX = frame.left + (frame.right - frame.left - textWidth) / 2;
        } else {
            // 没有方框时: 20dp from the left, just above the bottom edge
            textX = DisplayUtils.dp2px(20);
            textY = canvas.getHeight() - textPaint.getTextSize() - 10;
        }

        canvas.drawText(hintText, textX, textY, textPaint);
    }
    public void startAnimation() {
        // The animated value is never read. The animator only supplies update ticks, and with an
        // Integer.MAX_VALUE ms duration those ticks keep coming for as long as it is not
        // cancelled.
        animator = ValueAnimator.ofInt(0, 150);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(Integer.MAX_VALUE);
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新挂到窗口时恢复被取消的动画
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 清理动画
        if (animator != null) {
            animator.cancel();
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        // With no framing rectangle only the hint text is drawn, at the fallback position near the
        // bottom-left.
        Rect frame = getFramingRect();
        if (frame != null) {
            // 绘制遮罩、边框和扫描光
            this.drawViewFinderMask(canvas);  // 遮罩
            this.drawViewFinderBorder(canvas); // 边框


            drawScanLight(canvas);
        }

        // 添加自定义文字
        drawHintText(canvas);
    }
}
