/*
 * Keeps horizontal page swipes inside the pager. On each touch it first stops ancestors from
 * intercepting, then lets them take the gesture back once a move turns mostly vertical.
 */
package com.welteria.healthLife.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// 横向滑动时不让外层的ScrollView、下拉刷新拦截
public class MyViewPager extends ViewPager {

    private float downX, downY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Compared against the down point. With dx 10 and dy 30 the parent may intercept
                // again, so an outer scroll or pull-to-refresh takes over.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
