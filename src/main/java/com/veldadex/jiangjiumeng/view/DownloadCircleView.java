/*
 * setProgress clamps and stores the percent. onDraw rebuilds the oval, ring, arc and label from
 * the view's current width and height on every pass, so it keeps up with resizing.
 */
package com.veldadex.jiangjiumeng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress (0-100) drawn as an arc over a grey ring, with the percentage in the middle.
 */
public class DownloadCircleView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public DownloadCircleView(Context context) {
        this(context, null);
    }

    public DownloadCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels and shared by the ring and the arc, so the arc lies exactly
        // over the ring.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#e33e0e"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // 150 shows 100% and -3 shows 0%. This does not call invalidate, so the new value appears
        // only on the next redraw.
        mProgress = Math.max(0, Math.min(100, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke because the stroke is centred on the path; without
        // the inset its outer half would be clipped at the view's edges.
        float half = mRingPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(mOval, mRingPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; 25 percent gives 90 degrees, a
        // quarter circle.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mArcPaint);
        // The text is a quarter of the height, so it scales with the view.
        mTextPaint.setTextSize(getHeight() / 4f);
        // Subtracting the mean of descent and ascent centres the glyphs vertically: with ascent
        // -30 and descent 8 on a 100 px view, y = 50 + 11 = 61.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", getWidth() / 2f, y, mTextPaint);
    }
}
