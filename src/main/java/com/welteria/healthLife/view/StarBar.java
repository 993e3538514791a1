/*
 * Draws five stars from one reusable path, grey first and then gold clipped to the filled
 * fraction, and sets a whole-star score from touches. setStarMark clamps the value to 0..5 and
 * redraws, and onMeasure sizes the view from the star size, which an exact height overrides.
 */
package com.welteria.healthLife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welteria.healthLife.utils.CommonUtils;

// 五星评分，点击或滑动选择分数
public class StarBar extends View {

    private static final int STAR_COUNT = 5;

    /**
     * Score in stars from 0 to 5. It may be fractional when set in code, but touch only gives
     * whole values.
     */
    private float starMark = 0;
    private int starSize;
    private int starSpace;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        starSize = CommonUtils.dip2px(context, 18);
        starSpace = CommonUtils.dip2px(context, 5);
    }

    public void setStarMark(float mark) {
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact height sets the star size to the height inside the padding, so the stars
            // grow with the view.
            starSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        }
        // Five stars and four gaps: with 54 px stars and 15 px gaps, that is 330 px plus padding.
        int width = getPaddingLeft() + getPaddingRight() + starSize * STAR_COUNT + starSpace * (STAR_COUNT - 1);
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpace);
            float top = getPaddingTop();
            buildStar(left, top);
            paint.setColor(Color.parseColor("#DDDDDD"));
            canvas.drawPath(starPath, paint);
            // Share of star i to paint gold. A mark of 3.5 gives 1 for stars 0 to 2 and 0.5 for
            // star 3, whose left half is clipped; star 4 gets a negative value and is skipped.
            float fill = Math.min(1, starMark - i);
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                paint.setColor(Color.parseColor("#FFB400"));
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Ten vertices at 36-degree steps from the top, alternating the outer radius with an inner
     * radius of 0.4 of it, fill the starSize square at left, top.
     */
    private void buildStar(float left, float top) {
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f;
        float outer = starSize / 2f;
        float inner = outer * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX() - getPaddingLeft();
                // Each star owns its width plus the gap after it. With 54 px stars and 15 px gaps,
                // x 100 gives 100/69 = 1, so mark 2. Touches left of the padding give 0, and
                // touches past the last star are clamped to 5 by setStarMark.
                int mark = (int) (x / (starSize + starSpace)) + 1;
                setStarMark(x < 0 ? 0 : mark);
                // Stops a scrolling parent from taking over a sliding selection.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
