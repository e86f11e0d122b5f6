/*
 * Draws a horizontal bar split into three segments whose widths are fractions of the view width:
 * num1 in green with rounded left corners, num2 in blue, and the rest in grey with rounded right
 * corners. Each segment is labelled at its centre with spaceSize times its fraction, formatted by
 * StorageUtil.convertGB. setProportion stores the fractions and size and requests a redraw.
 */
package com.renlalia.wanyoucloud.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RectangleView extends View {

	private float num1 = 0;
	private float num2 = 0;
	private Paint mPaint = new Paint();
	private double spaceSize;

	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);

		int width = getWidth();
		int height = getHeight();

		// corner radii: rounded left side / rounded right side
		float[] radioltl = {8,8,0,0,0,0,8,8};
		float[] radioltr = {0,0,8,8,8,8,0,0};
		
		RectF rectF = null;
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;

		Path path  = new Path();
		mPaint.setColor(Color.rgb(142, 204, 0));
		left = 0;
		top = 0;
		right = num1*width;
		bottom = height;
		rectF = new RectF(left, top, right, bottom);
		path.addRoundRect(rectF, radioltl, Path.Direction.CW);
		canvas.drawPath(path, mPaint);
		
		mPaint.setColor(Color.rgb(63, 137, 255));
		left = num1*width;
		// Adding 0.5 before truncating rounds the middle segment's right edge to the nearest
		// pixel.
		Rect rectmdl = new Rect((int)left, (int)top, (int)((num1+num2)*width+0.5), (int)bottom);	
		canvas.drawRect(rectmdl, mPaint);
		
		Path path2  = new Path();
		mPaint.setColor(Color.rgb(177, 177, 177));
		left = (num1+num2)*width;
		right = width;
		rectF = new RectF(left,top,right,bottom);
		path2.addRoundRect(rectF, radioltr, Path.Direction.CW);
		canvas.drawPath(path2, mPaint);

		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(40);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeWidth(0);
		Paint.FontMetrics fm = mPaint.getFontMetrics(); 
		// Subtracting half of top plus bottom from height/2 makes the glyph box straddle the
		// vertical centre.
		int baseline = (int) (height/2 - fm.top/2 - fm.bottom/2);
		// Each label sits at its segment's midpoint; with width 400 and num1 0.25 the first label
		// is at x 50.
		canvas.drawText(StorageUtil.convertGB(spaceSize*num1), num1 * width / 2,
				baseline, mPaint);
		canvas.drawText(StorageUtil.convertGB(spaceSize*num2),
				(num1 + num2/2) * width, baseline, mPaint);
		// The grey segment is labelled only when num1 plus num2 is below 1.
		if(1-num1-num2 > 0){
			canvas.drawText(StorageUtil.convertGB(spaceSize*(1 - num1 - num2)),
					(num1 * width+num2 * width + width)/2, baseline, mPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 设置
	 * 
	 * @param num1
	 */
	public void setProportion(float num1,float num2,double spaceSize) {
		this.num1 = num1;
		this.num2 = num2;
		this.spaceSize = spaceSize;
		invalidate();
	}
}
