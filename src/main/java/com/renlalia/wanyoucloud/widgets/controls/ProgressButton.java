/*
 * Draws a circular progress ring with an icon in its centre: a full base-colour circle, then a
 * secondary arc and a primary arc that both start at the top and sweep clockwise, then one of two
 * drawables chosen by the running flag. The constructor reads colours, stroke width and both
 * drawables from styled attributes. layout() fixes the icon bounds to the centre half of the view,
 * and onDraw reads those bounds, so drawing relies on layout having run first. The setters store
 * new values and call invalidate() so the next onDraw shows them.
 */
package com.renlalia.wanyoucloud.widgets.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renlalia.wanyoucloud.R;

/**
 * 自定义进度按钮，有进度环的样式
 * 目前支持 基础颜色、一级进度指示颜色、二级进度指示颜色、进度指示线条宽度的属性
 */
public class ProgressButton extends View implements View.OnClickListener{

    private final static String TAG = ProgressButton.class.getSimpleName();

    private int maxProgress = 100;      // 进度最大值
    private int curProgress = 25;       // 进度值
    private int secondProgress = 0;     // 第二层进度值

    private int baseColor = 0xFF888888;
    private int firstIndicatorColor = Color.BLUE;   //当前进度颜色
    private int secondIndicatorColor = 0xFF00FFFF;  //第二层进度可采用不同颜色，缓冲
    private float indicatorWidth = 3;

    private static double sqrt2;
    private boolean isPaused = false;
    private boolean isRunning = false;

    private Paint paintArc;
    private RectF ringRect;
    private Rect drawRect;
    private Drawable pauseDrawable;     // 正在运行时显示
    private Drawable processDrawable;   // 未运行时显示

    public ProgressButton(Context context, AttributeSet attrs){
        super(context, attrs);
        sqrt2 = Math.sqrt(2);

        // Attributes are read by styleable index, and each colour and width falls back to the same
        // default as its field initialiser. Both drawables stay null when the attribute is not
        // supplied.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        baseColor = ta.getColor(0, 0xFF888888);
        firstIndicatorColor = ta.getColor(3, Color.BLUE);
        secondIndicatorColor = ta.getColor(6, 0xFF00FFFF);
        indicatorWidth = ta.getDimension(4, 3);
        processDrawable = ta.getDrawable(2);
        pauseDrawable = ta.getDrawable(1);
        ta.recycle();

        // One Paint is reused for all three arcs and only its colour changes in onDraw, so the
        // stroke style and width set here apply to every arc.
        paintArc = new Paint();
        paintArc.setAntiAlias(true);
        paintArc.setColor(baseColor);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(indicatorWidth);
        ringRect = new RectF();
    }

    /**
     * 用于修正按钮区域的位置
     */
    @Override
    public void layout(int l, int t, int r, int b){
        super.layout(l, t, r, b);
        // Recomputed on every layout so the icon follows size changes; a 200x200 view gives (50,
        // 50, 150, 150), the centre half.
        drawRect = getHalfDrawRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insetting by half the stroke width keeps the stroke inside the view; a stroke of 3 on a
        // 100-wide view makes the ring span 1.5 to 98.5.
        ringRect.set(indicatorWidth / 2, indicatorWidth / 2,
                getWidth() - indicatorWidth / 2, getHeight() - indicatorWidth / 2);

        paintArc.setColor(baseColor);
        canvas.drawArc(ringRect, 0.0f, 360.0f, false, paintArc);

        paintArc.setColor(secondIndicatorColor);
        // The sweep is proportional to progress over maxProgress: secondProgress 50 of 100 draws
        // 180 degrees starting at -90, which is the top.
        canvas.drawArc(ringRect, -90.0f, 360.0f * secondProgress / maxProgress, false, paintArc);

        // Drawn last so the primary arc lies over the secondary one where they overlap.
        paintArc.setColor(firstIndicatorColor);
        canvas.drawArc(ringRect, -90.0f, 360.0f * curProgress / maxProgress, false, paintArc);

        // The running flag alone picks the icon: processDrawable while idle, pauseDrawable while
        // running.
        if(!isRunning){
            processDrawable.setBounds(drawRect);
            processDrawable.draw(canvas);
        }else{
            pauseDrawable.setBounds(drawRect);
            pauseDrawable.draw(canvas);
        }
    }

    /**
     * Bounds of the square inscribed in the ring, shrunk by the stroke. For a 200-wide view with
     * stroke 3 the width is 200/1.414 - 3*1.414, about 137.
     */
    @SuppressWarnings("unused")
    private Rect getMaxDrawRect(){
        int offsetx = getDrawRegionOffsetX();
        int offsety = getDrawRegionOffsetY();
        return new Rect(offsetx, offsety,
                offsetx + getDrawRegionWidth(),
                offsety + getDrawRegionHeight());
    }

    private Rect getHalfDrawRect(){
        int offsetx = getWidth() / 4;
        int offsety = getHeight() / 4;
        return new Rect(offsetx, offsety,
                offsetx + getWidth() / 2,
                offsety + getHeight() / 2);
    }

    private int getDrawRegionWidth(){
        // 设置内部按钮的区域大小
        return (int)(getWidth() / sqrt2 - indicatorWidth * sqrt2);
    }

    private int getDrawRegionHeight(){
        // 设置内部按钮的区域大小
        return (int)(getHeight() / sqrt2 - indicatorWidth * sqrt2);
    }

    /**
     * (2 - sqrt2) / 4 * width is half the gap between the view width and the inscribed width
     * width/sqrt2, which centres the square; for width 200 and stroke 3 it is about 29.3 + 2.1,
     * truncated to 31.
     */
    private int getDrawRegionOffsetX(){
        // 设置内部按钮的区域与整体控件的偏移
        return (int)((2 - sqrt2) / 4 * getWidth() + indicatorWidth / sqrt2);
    }

    /**
     * Uses the factors 0.15 and 1.4; a height of 200 with stroke 3 gives 30 + 2.14, truncated to
     * 32.
     */
    private int getDrawRegionOffsetY(){
        // 设置内部按钮的区域与整体控件的偏移
        return (int)(getHeight() * 0.15f + indicatorWidth / 1.4f);
    }

    public void setProgress(int val){
        // Stored as given with no clamping; the sweep is worked out from it against maxProgress at
        // draw time.
        curProgress = val;
        invalidate();
    }

    public void setSecondProgress(int val){
        secondProgress = val;
        invalidate();
    }

    @Override
    public void onClick(View view) {

    }

    public void setIsPaused(boolean val){
        isPaused = val;
        invalidate();
    }

    public void setIsRunning(boolean val){
        isRunning = val;
        invalidate();
    }

    public void setPauseDrawable(int id){
        // Replaces the drawable without calling invalidate(), so the new icon appears on the next
        // redraw.
        pauseDrawable = getResources().getDrawable(id);
    }

    public void setProcessDrawable(int id){
        processDrawable = getResources().getDrawable(id);
    }
}
