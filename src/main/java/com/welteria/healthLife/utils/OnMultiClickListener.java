/*
 * Click listener that forwards to onMultiClick at most once per second for each instance, dropping
 * any click that arrives sooner.
 */
package com.welteria.healthLife.utils;

import android.view.View;

// 防止重复点击
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes; after a click that fires,
        // one 400 ms later is dropped and one 1000 ms later fires.
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
