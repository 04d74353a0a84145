/*
 * Image view that shows upload progress. setProgress stores a value and triggers a redraw, and
 * onDraw draws the normal image, then the mask and the percentage on top.
 */
package cn.zalvotec.device.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示上传进度的图片：进度在 1-99 之间时，未完成部分盖一层半透明遮罩并显示百分比
 */
public class ProgressImageView extends ImageView {

    private final Paint mMaskPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(Color.parseColor("#88000000"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // A 14 sp text size, converted to pixels with the font scale.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 0 or below, and at 100 or above, only the plain image is drawn.
        if (mProgress <= 0 || mProgress >= 100) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The mask covers the top part, shrinking as progress grows. With progress 30 and height
        // 200 it spans 0 to 140.
        canvas.drawRect(0, 0, width, height * (100 - mProgress) / 100f, mMaskPaint);
        // Text is centred horizontally. Its baseline sits at mid-height.
        canvas.drawText(mProgress + "%", width / 2f, height / 2f, mTextPaint);
    }
}
