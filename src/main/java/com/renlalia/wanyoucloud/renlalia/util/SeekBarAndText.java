/*
 * Draws a caller-supplied text above a seek bar's thumb, and adds top padding at construction so
 * the text has room. On every draw it asks the SongTimeCallBack for the text and places it centred
 * on the thumb's position along the track. It clamps the text inside the view, and draws nothing
 * while no callback or text is set.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar that writes a text (for example "01:02/03:04") above its thumb. The text comes from
 * the SongTimeCallBack and follows the thumb as the progress changes.
 */
public class SeekBarAndText extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private SongTimeCallBack songTimeCallBack;

    public SeekBarAndText(Context context) {
        this(context, null);
    }

    public SeekBarAndText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SeekBarAndText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.rgb(0x96, 0x96, 0x96));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        // room above the bar for the text
        int textRoom = (int) (textPaint.getTextSize() * 1.6f);
        // With a text-size scale of 2, 11sp gives 22px text, and 22 × 1.6 = 35.2 truncates to 35px
        // of extra top padding.
        setPadding(getPaddingLeft(), getPaddingTop() + textRoom, getPaddingRight(), getPaddingBottom());
    }

    public void setSongTimeCallBack(SongTimeCallBack songTimeCallBack) {
        this.songTimeCallBack = songTimeCallBack;
        // Redraws at once so the new callback's text shows without waiting for a progress change.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (songTimeCallBack == null) return;
        String text = songTimeCallBack.getDrawText();
        if (text == null) return;
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // A max of zero puts the text at the track's left edge instead of dividing by zero.
        float fraction = getMax() > 0 ? (float) getProgress() / getMax() : 0f;
        float center = getPaddingLeft() + available * fraction;
        float x = center - textBounds.width() / 2f;
        // This keeps the text inside the view. For example, with a width of 300, text 60 wide and
        // a centre of 290, x = 260, which is clamped to 240.
        x = Math.max(0, Math.min(x, getWidth() - textBounds.width()));
        // The baseline sits 0.4 text sizes above the padded top, inside the room added in the
        // constructor.
        float y = getPaddingTop() - textPaint.getTextSize() * 0.4f;
        canvas.drawText(text, x, y, textPaint);
    }

    public interface SongTimeCallBack {
        /**
         * Time text for a progress value.
         */
        String getSongTime(int progress);

        /**
         * The text drawn above the thumb.
         */
        String getDrawText();
    }
}
