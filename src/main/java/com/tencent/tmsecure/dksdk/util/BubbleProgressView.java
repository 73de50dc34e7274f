/*
 * Draws a full-width track, a fill from the left edge across the clamped progress fraction, and
 * the rounded percent centred on top, each time the view is invalidated.
 */
package com.tencent.tmsecure.dksdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress bar: the filled part and the percent in it.
 */
public class BubbleProgressView extends View {
    /**
     * The paints are built once and reused on every draw.
     */
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public BubbleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0xFFDDDDDD);
        mFillPaint.setColor(0xFFFF5657);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14 is scaled by scaledDensity, so the text follows the user's font size like 14sp.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress from 0 to 1
     */
    public void setProgress(float progress) {
        // Out-of-range input is clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0; invalidate then
        // schedules a redraw.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, mTrackPaint);
        canvas.drawRect(0, 0, width * mProgress, height, mFillPaint);
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically.
        float baseline = height / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // For example 0.456 rounds to 46 and shows "46%".
        canvas.drawText(Math.round(mProgress * 100) + "%", width / 2, baseline, mTextPaint);
    }
}
