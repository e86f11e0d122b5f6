/*
 * Draws a circular progress indicator: a base-colour ring, an arc sized by curProgress out of
 * maxProgress, the percentage in the middle and a title on a rounded pill near the bottom. The
 * constructor reads styled attributes and prepares one Paint, which onDraw reconfigures for each
 * shape in turn. layout() caches the centre rectangle that onDraw uses to place text, so the view
 * must be laid out before it is drawn.
 */
package com.renlalia.wanyoucloud.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlalia.wanyoucloud.R;

public class ProgressView extends View implements View.OnClickListener {
    private static final String TAG = "ProgressButton";

    /**
     * Shared by all instances and reassigned to the same value by every constructor; the
     * draw-region helpers divide by it.
     */
    private static double sqrt2;
    private Paint paintArc;
    private Rect drawRect;
    private RectF ringRect;

    private int maxProgress = 100;
    private int curProgress = 0;
    private String title = "";
    private int baseColor = 0xff888888;
    private int firstIndicatorColor = 0xff0000ff;
    private float indicatorWidth = 3;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sqrt2 = Math.sqrt(2);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressButton);
        // Attributes are read by index in the ProgressButton styleable, falling back to the same
        // defaults as the field initialisers.
        baseColor = ta.getColor(0, 0xff888888);
        firstIndicatorColor = ta.getColor(3,
                0xff0000ff);
        indicatorWidth = ta.getDimension(
                4, 3);
        title = ta
                .getString(5);
        // A missing title becomes empty so drawText never receives null.
        if (title == null) {
            title = "";
        }
        ta.recycle();

        paintArc = new Paint();
        paintArc.setAntiAlias(true);
        paintArc.setColor(baseColor);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(indicatorWidth);

        ringRect = new RectF();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Recomputed on every layout so the centre rectangle follows size changes; onDraw reads it
        // without a null check.
        drawRect = getHalfDrawRect();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(indicatorWidth);
        // Insetting by half the stroke width keeps the stroke inside the view; right and bottom
        // are pulled in a further 20px.
        ringRect.set(indicatorWidth/2, indicatorWidth/2,getWidth() - 20 - indicatorWidth/2, getHeight() - 20 - indicatorWidth/2);
        paintArc.setColor(baseColor);
        c.drawArc(ringRect, 0, 360, false, paintArc);

        paintArc.setColor(firstIndicatorColor);
        // Starts at 90 degrees, the bottom of the oval, and the negative sweep runs
        // counter-clockwise; curProgress 25 of 100 sweeps -90 degrees.
        c.drawArc(ringRect, 90, curProgress * -360f / maxProgress, false, paintArc);

        // The pill is filled with the indicator colour still on the paint; it is 160px wide and
        // 60px tall, ends 20px above the bottom and is centred on width/2.
        paintArc.setStyle(Paint.Style.FILL);
        paintArc.setAntiAlias(true);
        RectF rectF = new RectF(drawRect.centerX() - 80,
                getHeight() - 80, drawRect.centerX() + 80, getHeight() - 20);
        c.drawRoundRect(rectF, 30, 30, paintArc);

        paintArc.setColor(0xffffffff);
        paintArc.setTextSize(40);
        paintArc.setTextAlign(Paint.Align.CENTER);
        paintArc.setStrokeWidth(0);
        Paint.FontMetricsInt fontMetrics = paintArc.getFontMetricsInt();
        // Puts the title baseline half a text height above the bottom edge, less the stroke width.
        int baseline = getHeight()-(int)indicatorWidth - ( fontMetrics.bottom - fontMetrics.top) / 2;
        c.drawText(title,
                drawRect.centerX(),
                baseline
                , paintArc);

        paintArc.setColor(0xff000000);
        paintArc.setTextSize(60);
        paintArc.setTextAlign(Paint.Align.CENTER);
        paintArc.setStrokeWidth(0);
        // Centres the percentage vertically in drawRect using the metrics taken at 40px text size,
        // before the switch to 60px.
        int baseline1 = (drawRect.bottom+ drawRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        c.drawText(curProgress + "%",
                drawRect.centerX(),
                baseline1
                , paintArc);
    }

    private Rect getMaxDrawRect() {
        int x = getDrawRegionOffsetX();
        int y = getDrawRegionOffsetY();
        return new Rect(x, y, x + getDrawRegionWidth(), y + getDrawRegionHeight());
    }

    private Rect getHalfDrawRect() {
        int x = getWidth() / 4;
        int y = getHeight() / 4;
        return new Rect(x, y, x + getWidth() / 2, y + getHeight()/2);
    }

    private int getDrawRegionWidth() {
        return (int) (getWidth() / sqrt2 - sqrt2 * indicatorWidth);
    }

    private int getDrawRegionHeight() {
        return (int) (getHeight() / sqrt2 - sqrt2 * indicatorWidth);
    }

    private int getDrawRegionOffsetX() {
        return (int) ((2 - sqrt2) / 4 * getWidth() + indicatorWidth / sqrt2);
    }

    private int getDrawRegionOffsetY() {
        return (int) (getHeight() * 0.15f + indicatorWidth / 1.4f);
    }

    @Override
    public void onClick(View v) {

    }

    public void setProgress(int progress){
        curProgress = progress;
        invalidate();
    }
}
