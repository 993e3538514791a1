// Working replacement for the WheelPicker library (not served), written from the app's callers
// (SelectDateY*/SelectDateYM*/AllFriendActivity/CashCouponDetailActivity): a wheel that draws
// its selected item in the middle with its neighbours above and below, moves by drag, fling or
// tap and snaps to an item, and tells its OnItemSelectedListener when the user settles on
// another item. setSelectedItemPosition moves it without telling the listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel for picking one item from a list: it has no cyclic, curved or curtain modes, and none of
 * the setters for them or for the visible item count that the library's WheelPicker offers, so the
 * list always stops at its first and last item and always shows five rows.
 */
public class WheelPicker extends View {
    private static final int HALF_VISIBLE = 2;

    private List<?> data = new ArrayList<>();
    private int currentPosition;
    private OnItemSelectedListener listener;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private int itemHeight;
    private int offset;
    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            settle();
        }
    };
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private int touchSlop;
    private int minFling;
    private int maxFling;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size, colours and row count are fixed here, and the XML attributes are passed
        // on to View but never read, whereas the library's WheelPicker reads its wheel_*
        // attributes, such as the item text size and the visible item count, from the layout.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#e5e5e5"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<?> data) {
        this.data = data;
        setSelectedItemPosition(currentPosition);
        requestLayout();
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        removeCallbacks(settleRunnable);
        currentPosition = clamp(position);
        offset = currentPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = textPaint.measureText("0000");
        for (Object item : data) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) (textWidth * 1.6f) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * (HALF_VISIBLE * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int first = offset / itemHeight - HALF_VISIBLE - 1;
        int last = offset / itemHeight + HALF_VISIBLE + 1;
        for (int i = Math.max(first, 0); i <= last && i < data.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance < 0.5f) {
                textPaint.setColor(Color.parseColor("#333333"));
                textPaint.setFakeBoldText(true);
            } else {
                textPaint.setColor(Color.parseColor("#999999"));
                textPaint.setFakeBoldText(false);
            }
            textPaint.setAlpha((int) (255 * Math.max(0.15f, 1 - distance / (HALF_VISIBLE + 1))));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                removeCallbacks(settleRunnable);
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                lastY += dy;
                // The offset is clamped to the first and last item rather than wrapped, since this
                // stub has no cyclic mode.
                offset = Math.max(0, Math.min(offset - dy, (data.size() - 1) * itemHeight));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    int tapped = Math.round((offset + event.getY() - getHeight() / 2f) / itemHeight);
                    scroller.startScroll(0, offset, 0, clamp(tapped) * itemHeight - offset, 200);
                } else if (Math.abs(velocity) > minFling) {
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                postOnAnimation(settleRunnable);
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                postOnAnimation(settleRunnable);
                break;
        }
        return true;
    }

    private void settle() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            if (!scroller.isFinished()) {
                postOnAnimation(settleRunnable);
                return;
            }
        }
        int target = clamp(Math.round((float) offset / itemHeight));
        if (offset != target * itemHeight) {
            scroller.startScroll(0, offset, 0, target * itemHeight - offset, 150);
            postOnAnimation(settleRunnable);
            return;
        }
        if (target != currentPosition) {
            currentPosition = target;
            if (listener != null) {
                listener.onItemSelected(this, data.get(target), target);
            }
        }
    }

    public interface OnItemSelectedListener {

        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
