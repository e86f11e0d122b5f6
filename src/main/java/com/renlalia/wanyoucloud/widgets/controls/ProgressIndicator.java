/*
 * Draws a horizontal bar whose filled part is a window, at most one third of the capacity wide,
 * that slides from left to right as progress rises. Colours, frame width and capacity come from
 * styled attributes when an AttributeSet is given. Otherwise the field defaults stay, and their
 * colours all have zero alpha. setProgress and setCapacity store values and invalidate, and onDraw
 * then picks one of three cases from where progress falls relative to thirds of the capacity.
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

public class ProgressIndicator extends View {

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

	public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public ProgressIndicator(Context context) {
		this(context, null);
	}

	public ProgressIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initialize(AttributeSet attrs) {
		if(attrs != null){
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.ProgressIndicator);
			// bgColor falls back to its current field value, while the other attributes use
			// literal defaults.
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
		// frameWidth / 2 is integer division, so a width of 1 gives an inset of 0.
		recF.set(frameWidth / 2,
				frameWidth / 2,
				getWidth() - frameWidth / 2,
				getHeight() - frameWidth / 2);
		// A frame width of zero skips the border stroke entirely.
		if(frameWidth > 0){
			canvas.drawRect(recF, borderPaint);
		}
		canvas.drawRect(recF, bgPaint);

		// With capacity 100 and width 300, progress 20 is at most 33, so the fill grows from the
		// left edge to 60.
		if(curProgress <= capacity / 3){
			int right = (int)((float)curProgress / capacity * getWidth());
			recF.set(frameWidth / 2,
					frameWidth / 2,
					right - frameWidth / 2,
					getHeight() - frameWidth / 2);
			canvas.drawRect(recF, indicatorPaint);
		}else if(curProgress > capacity / 3 * 2){
			int left = (int)((float)curProgress / capacity * getWidth());
			recF.set(left - frameWidth / 2,
					frameWidth / 2,
					getWidth(),
					getHeight() - frameWidth / 2);
			canvas.drawRect(recF, indicatorPaint);
		}else{
			// Middle case, a window of constant width: progress 50 gives right = 150 and left =
			// (50 - 33) / 100 * 300 = 51.
			int right = (int)((float)curProgress / capacity * getWidth());
			int left = (int)((float)(curProgress - capacity / 3) / capacity * getWidth());
			recF.set(left - frameWidth / 2,
					frameWidth / 2,
					right - frameWidth / 2,
					getHeight() - frameWidth / 2);
			canvas.drawRect(recF, indicatorPaint);
		}
	}
}
