/*
 * Draws a pill-shaped bar with a rounded fill that grows from the left edge in proportion to
 * progress over capacity. It reads the same styleable attribute set as ProgressIndicator, with the
 * same defaults, including fully transparent colours when no attributes are given. Its setters
 * store values and invalidate so that onDraw repaints.
 */
package com.renlalia.wanyoucloud.widgets.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlalia.wanyoucloud.R;

public class Progressload extends View {

	private static final String TAG = "ProgressIndicator";

	private int frameWidth = 1;
	private int bgColor = Color.argb(0, 0xff, 0xff, 0xff);
	private int frameColor = Color.argb(0, 0x36, 0x86, 0xff);
	private int indicatorColor = Color.argb(0, 0x36, 0x86, 0xff);
	private int capacity = 100;
	private int curProgress = 0;
	private Paint bgPaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint indicatorPaint = new Paint();
	private RectF recF;

	public Progressload(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public Progressload(Context context) {
		this(context, null);
	}

	public Progressload(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initialize(AttributeSet attrs) {
		if(attrs != null){
			// Uses the ProgressIndicator styleable, so both views accept the same XML attributes
			// at the same indices.
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.ProgressIndicator);
			bgColor = ta.getColor(0, bgColor);
			frameWidth = ta.getDimensionPixelSize(3, 1);
			frameColor = ta.getColor(2, Color.argb(0, 0x36, 0x86, 0xff));
			indicatorColor = ta.getColor(4, Color.argb(0, 0x36, 0x86, 0xff));
			capacity = ta.getInteger(1, 100);
			ta.recycle();
		}

		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);

		borderPaint.setColor(frameColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(frameWidth);
		borderPaint.setStyle(Paint.Style.STROKE);

		indicatorPaint.setColor(indicatorColor);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);

		recF = new RectF();
	}

	public void setProgress(int progress) {
		// Only values above capacity are clamped; negative values pass through unchanged.
		this.curProgress = progress > capacity ? capacity : progress;
		invalidate();
	}

	public int getProgress() {
		return curProgress;
	}

	public void setCapacity(int cap) {
		// Current progress is not re-clamped against the new capacity.
		this.capacity = cap;
		invalidate();
	}

	public int getCapacity() {
		return this.capacity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		recF.set(frameWidth / 2,
				frameWidth / 2,
				getWidth() - frameWidth / 2,
				getHeight() - frameWidth / 2);
		if(frameWidth > 0){
			// A corner radius equal to the full height is larger than half the height, so the ends
			// are fully rounded.
			canvas.drawRoundRect(recF, getHeight(), getHeight(), borderPaint);
		}
		canvas.drawRoundRect(recF, getHeight(), getHeight(), bgPaint);

		// Progress of zero or less skips the fill. Capacity 100, width 200 and progress 30 give
		// right = 60, so with frameWidth 1 the fill spans 0 to 60.
		if(curProgress > 0){
			int right = (int)((float)curProgress / capacity * getWidth());
			recF.set(frameWidth / 2,
					frameWidth / 2,
					right - frameWidth / 2,
					getHeight() - frameWidth / 2);
			canvas.drawRoundRect(recF, getHeight(), getHeight(), indicatorPaint);
		}
	}
}
