/*
 * Vertical ticker that keeps two child views from JDViewAdapter: one is shown and one waits just
 * below it. Every GAP ms a ValueAnimator raises mOffset from 0 to the view height, and relayout
 * slides both children up. At the end of each slide the top child is rebound to the next item and
 * moved to the bottom, and the next scroll is posted. The adapter must be set before start(),
 * which is also called on attach to a window; with fewer than two items nothing scrolls.
 */
package com.welteria.healthLife.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welteria.healthLife.adapter.JDViewAdapter;

// 垂直滚动的公告栏：每隔一段时间由JDViewAdapter提供的下一组内容从下方滚入
public class JDAdverView extends ViewGroup {

    private static final int GAP = 3000;
    private static final int ANIM_DURATION = 500;

    private JDViewAdapter mAdapter;
    /**
     * Adapter position of the item bound to the last child.
     */
    private int mPosition;
    private float mOffset;  // 当前滚动的距离(0~高度)
    private ValueAnimator mAnimator;

    private Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // A single child means a single item, so there is nothing to scroll to.
            if (getChildCount() < 2) {
                return;
            }
            mAnimator = ValueAnimator.ofFloat(0, getHeight());
            mAnimator.setDuration(ANIM_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mOffset = (float) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    View first = getChildAt(0);
                    // The scrolled-out view is reused: it is removed from the top, rebound and
                    // appended at the bottom. With three items the children go from items 0,1 to
                    // 1,2 and then to 2,0.
                    removeViewAt(0);
                    // Wraps around to item 0 after the last item.
                    mPosition = (mPosition + 1) % mAdapter.getCount();
                    mAdapter.setItem(first, mAdapter.getItem(mPosition));
                    addView(first);
                    // Resetting the offset together with the new child order keeps the visible
                    // item in place.
                    mOffset = 0;
                    requestLayout();
                    // Each cycle schedules the next one, so the ticker keeps running until its
                    // callbacks are removed.
                    postDelayed(mScrollTask, GAP);
                }
            });
            mAnimator.start();
        }
    };

    public JDAdverView(Context context) {
        super(context);
    }

    public JDAdverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(JDViewAdapter adapter) {
        mAdapter = adapter;
        setupAdapter();
    }

    private void setupAdapter() {
        // Stops any pending scroll first. Listeners are removed before cancel because cancel
        // triggers onAnimationEnd, which would otherwise rotate the children and post another
        // scroll.
        removeCallbacks(mScrollTask);
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        removeAllViews();
        mOffset = 0;
        mPosition = 0;
        if (mAdapter.getCount() == 0) {
            return;
        }
        View first = mAdapter.getView(this);
        mAdapter.setItem(first, mAdapter.getItem(0));
        addView(first);
        // Only a second item gets a second child; mPosition then points at item 1, the one waiting
        // below.
        if (mAdapter.getCount() > 1) {
            mPosition = 1;
            View second = mAdapter.getView(this);
            mAdapter.setItem(second, mAdapter.getItem(1));
            addView(second);
        }
    }

    /**
     * Call this again after setAdapter on an attached view, because setupAdapter cancels the
     * pending scroll without rescheduling it.
     */
    public void start() {
        removeCallbacks(mScrollTask);
        if (mAdapter != null && mAdapter.getCount() > 1) {
            postDelayed(mScrollTask, GAP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // Children take the full height when it is exact, otherwise their own natural height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }
        // Without an exact height, the view is as tall as its tallest child.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : childHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i sits i view-heights down, shifted up by mOffset. At offset 0, child 0 is
            // shown and child 1 is just below; at an offset equal to the height, child 1 is in
            // place.
            int top = (int) (i * height - mOffset);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mScrollTask);
        // Listeners are removed first so that cancelling neither rotates the children nor reposts
        // the scroll.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mOffset = 0;
    }
}
