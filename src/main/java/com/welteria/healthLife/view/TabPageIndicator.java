/*
 * Shows one equal-width text tab per page of a ViewPager, colours the selected tab, and draws an
 * underline, dividers and an indicator under the current title. setViewPager registers a page
 * listener and builds the tabs from the adapter. The listener stores the page position and scroll
 * offset, and onDraw slides the indicator from one title's text bounds toward the next.
 */
package com.welteria.healthLife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.utils.CommonUtils;

// ViewPager的标签栏：标签平分宽度，指示条与标签文字等宽并随页面滑动
public class TabPageIndicator extends HorizontalScrollView {

    public enum IndicatorMode {
        MODE_WEIGHT_NOEXPAND_NOSAME
    }

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private IndicatorMode indicatorMode = IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME;
    /**
     * Page the indicator starts from and the fraction, 0 to 1, scrolled toward the next page; both
     * come from onPageScrolled.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Page whose tab gets textColorSelected; it changes on selection, not during a drag.
     */
    private int selectedPosition = 0;

    private int indicatorColor = Color.parseColor("#df0000");
    private int underlineColor = Color.parseColor("#1A000000");
    private int dividerColor = Color.parseColor("#1A000000");
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth = 1;
    private int textSize;
    private int textColor = Color.parseColor("#666666");
    private int textColorSelected = Color.parseColor("#df0000");

    private Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs spread over the full width. setWillNotDraw(false)
        // lets onDraw run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = CommonUtils.dip2px(context, 2);
        underlineHeight = CommonUtils.dip2px(context, 1);
        dividerPadding = CommonUtils.dip2px(context, 12);
        textSize = CommonUtils.dip2px(context, 14);
    }

    /**
     * The pager's adapter must already be set, because the tabs are built from it at once.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Resetting the offset places the indicator exactly under the selected tab.
                selectedPosition = position;
                currentPosition = position;
                currentPositionOffset = 0f;
                updateTabStyles();
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Rebuilds every tab from the adapter. Width 0 with weight 1 gives each tab an equal
        // share, and a tap selects the page captured in position.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        // Styles are applied here, so colours and size set before setViewPager also reach the new
        // tabs.
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Text size is in pixels, matching the px value stored by the constructor and
            // setTextSize.
            tab.setTextColor(i == selectedPosition ? textColorSelected : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        // Drawn in onDraw, which runs before the tab views draw on top. The underline spans the
        // whole tab row.
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 指示条宽度等于文字宽度，滑动时在两个标签之间插值
        float[] current = indicatorBounds(currentPosition);
        float left = current[0];
        float right = current[1];
        // Interpolates linearly toward the next tab: bounds [40, 80] and [160, 220] at offset 0.25
        // give left 70 and right 115. The last tab has no next one, so it is skipped.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            float[] next = indicatorBounds(currentPosition + 1);
            left = left + (next[0] - left) * currentPositionOffset;
            right = right + (next[1] - right) * currentPositionOffset;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dividerWidth);
        // One divider at the right edge of every tab but the last, inset by dividerPadding from
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    /**
     * Measures the title with the tab's own paint and centres that width on the tab, so the
     * indicator is as wide as the text rather than the tab.
     */
    private float[] indicatorBounds(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        float textWidth = tab.getPaint().measureText(tab.getText().toString());
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        return new float[]{center - textWidth / 2f, center + textWidth / 2f};
    }

    public void setIndicatorMode(IndicatorMode indicatorMode) {
        this.indicatorMode = indicatorMode;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * The colour and size setters restyle the existing tabs at once; the other setters only
     * redraw.
     */
    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }
}
