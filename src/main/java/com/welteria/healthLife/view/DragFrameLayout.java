/*
 * Frame layout whose topmost child, the last one added, can be dragged around within the layout's
 * bounds by changing its translation. A touch that starts on that child is intercepted and handled
 * here. Moving past the system touch slop turns the touch into a drag, and lifting without
 * dragging fires DragImageClickListener. Touches elsewhere go through normal FrameLayout handling.
 */
package com.welteria.healthLife.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

// 最后一个子View（悬浮的购物车图标）可在本布局内拖动，点击它时回调DragImageClickListener
public class DragFrameLayout extends FrameLayout {

    private DragImageClickListener dragImageListener;
    /**
     * The child being dragged during the current gesture; null when no gesture on it is in
     * progress.
     */
    private View dragView;
    private float downX, downY;
    /**
     * Translation at ACTION_DOWN; drag offsets are added to these values.
     */
    private float startTranslationX, startTranslationY;
    private boolean isDragging;
    /**
     * Distance in pixels a finger may move before a touch counts as a drag.
     */
    private int touchSlop;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragImageListener(DragImageClickListener dragImageListener) {
        this.dragImageListener = dragImageListener;
    }

    /**
     * Hit-tests only the last child, and only while it is visible; getHitRect follows its current
     * translation, so the test tracks where the child has been dragged.
     */
    private boolean isInDragView(float x, float y) {
        if (getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(getChildCount() - 1);
        if (child.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        child.getHitRect(rect);
        return rect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture on ACTION_DOWN means no child sees it, even when the dragged child is
        // clickable itself.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInDragView(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInDragView(event.getX(), event.getY())) {
                    return super.onTouchEvent(event);
                }
                dragView = getChildAt(getChildCount() - 1);
                // Raw screen coordinates are used because the dragged child moves; offsets stay
                // relative to the fixed down point.
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = dragView.getTranslationX();
                startTranslationY = dragView.getTranslationY();
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    break;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once movement exceeds touchSlop, the gesture stays a drag until it ends.
                if (!isDragging && Math.hypot(dx, dy) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Clamps so the child's edges stay inside this layout: for a 1080 px wide
                    // layout and a child spanning 900 to 1000, translationX is kept between -900
                    // and 80.
                    float minX = -dragView.getLeft();
                    float maxX = getWidth() - dragView.getRight();
                    float minY = -dragView.getTop();
                    float maxY = getHeight() - dragView.getBottom();
                    dragView.setTranslationX(Math.max(minX, Math.min(maxX, startTranslationX + dx)));
                    dragView.setTranslationY(Math.max(minY, Math.min(maxY, startTranslationY + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragView == null) {
                    break;
                }
                // A gesture that never became a drag counts as a tap.
                if (!isDragging && dragImageListener != null) {
                    dragImageListener.onClick();
                }
                dragView = null;
                return true;
            // Cancel ends the gesture without firing the click.
            case MotionEvent.ACTION_CANCEL:
                dragView = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface DragImageClickListener {
        void onClick();
    }
}
