/*
 * All state hangs on mHandleX, the left edge of a square handle as wide as the view is tall.
 * onDraw paints the track, label and handle from it, and onTouchEvent moves it between 0 and
 * maxHandleX, then decides on release whether the end was reached. reset puts it back at the
 * start.
 */
package com.veldadex.jiangjiumeng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round handle at the left end of a track. Dragging it to the right end
 * reports setUnLocked(true); letting go earlier puts it back and reports setUnLocked(false).
 */
public class SlideLockView extends View {

    public interface OnUnLockListener {
        void setUnLocked(boolean unLocked);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private OnUnLockListener mListener;
    private float mHandleX;
    private float mDownOffset;
    private boolean mDragging;

    public SlideLockView(Context context) {
        this(context, null);
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black, with alpha 0x88.
        mTrackPaint.setColor(0x88000000);
        mHandlePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        mListener = listener;
    }

    public void showLock() {
        reset();
        setVisibility(View.VISIBLE);
    }

    public void reset() {
        mHandleX = 0;
        mDragging = false;
        invalidate();
    }

    /**
     * The handle is a square of the view's height, so its left edge can travel width minus height;
     * for 400 by 80 that is 320. The result is 0, not negative, on a view narrower than it is
     * tall.
     */
    private float maxHandleX() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mTrack.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(mTrack, h / 2, h / 2, mTrackPaint);
        mTextPaint.setTextSize(h / 3);
        canvas.drawText("滑动解锁", getWidth() / 2f, h / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        // A radius of h/2 - 4 leaves a 4 px margin between the handle and the track's edge.
        canvas.drawCircle(mHandleX + h / 2, h / 2, h / 2 - 4, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within the handle's own span starts a drag; a press elsewhere
                // returns false, so the view gets no more events from that gesture.
                if (event.getX() < mHandleX || event.getX() > mHandleX + getHeight()) {
                    return false;
                }
                mDragging = true;
                // Keeps where inside the handle the finger landed, so the handle does not jump
                // under the finger when it moves.
                mDownOffset = event.getX() - mHandleX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // With offset 30 and the finger at 200 the handle goes to 170, clamped to 0
                    // through maxHandleX.
                    mHandleX = Math.max(0, Math.min(maxHandleX(), event.getX() - mDownOffset));
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                // Unlocked only when the handle sits at the very end; if it falls short by any
                // amount it snaps back through reset.
                boolean unLocked = mHandleX >= maxHandleX();
                if (!unLocked) {
                    reset();
                }
                // Cleared here too, for the unlocked case, where reset is skipped and the handle
                // stays at the end.
                mDragging = false;
                if (mListener != null) {
                    mListener.setUnLocked(unLocked);
                }
                return true;
        }
        return false;
    }
}
