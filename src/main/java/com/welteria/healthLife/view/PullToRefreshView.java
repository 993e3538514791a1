/*
 * Wraps one content child with a bar above and a bar below, and reveals a bar by scrolling the
 * whole container when the content sits at an edge and the user drags further. onFinishInflate
 * builds the bars, and onMeasure and onLayout keep the content filling the box while the bars sit
 * just outside it. The intercept and touch handlers track one gesture in mPullState. A release
 * past the bar height sets mRefreshState and calls the matching listener, and the caller's
 * complete method scrolls back; no pull starts while a refresh is active.
 */
package com.welteria.healthLife.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welteria.healthLife.utils.CommonUtils;

/**
 * 下拉刷新、上拉加载更多。布局中只放一个子View（ListView、GridView、ScrollView等），
 * 头部和底部由本控件添加：内容在顶部时下拉出现头部，内容到底时上拉出现底部。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Direction of the current drag: set by checkPullStart and cleared on each down and each
     * release.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /**
     * Which bar is holding the view open while its listener works; any value but STATE_NONE blocks
     * new pulls.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_HEADER_REFRESHING = 1;
    private static final int STATE_FOOTER_REFRESHING = 2;

    private View mHeaderView, mFooterView, mContentView;
    private TextView mHeaderTextView, mFooterTextView;
    private ProgressBar mHeaderProgressBar, mFooterProgressBar;
    /**
     * Both are 50 dp. A drag must reveal this much before release starts a refresh, and a refresh
     * holds the view scrolled by exactly this much.
     */
    private int mHeaderViewHeight, mFooterViewHeight;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mPullState = PULL_NONE;
    private int mRefreshState = STATE_NONE;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Vertical moves no larger than this scaled slop never start a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderViewHeight = CommonUtils.dip2px(context, 50);
        mFooterViewHeight = CommonUtils.dip2px(context, 50);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken before the bars are added, so the first inflated child becomes the content.
        mContentView = getChildAt(0);

        LinearLayout header = createBar();
        mHeaderProgressBar = (ProgressBar) header.getChildAt(0);
        mHeaderTextView = (TextView) header.getChildAt(1);
        mHeaderTextView.setText("下拉刷新");
        mHeaderView = header;
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // The negative top margin keeps the header out of LinearLayout's own stacking; onLayout
        // places it above the top edge in any case.
        headerParams.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, 0, headerParams);

        LinearLayout footer = createBar();
        mFooterProgressBar = (ProgressBar) footer.getChildAt(0);
        mFooterTextView = (TextView) footer.getChildAt(1);
        mFooterTextView.setText("上拉加载更多");
        mFooterView = footer;
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    /**
     * Both bars share this shape: a hidden 20 dp spinner 8 dp left of a grey 14 sp label, centred.
     * Callers reach them by child index 0 and 1.
     */
    private LinearLayout createBar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        int size = CommonUtils.dip2px(getContext(), 20);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = CommonUtils.dip2px(getContext(), 8);
        bar.addView(progressBar, progressParams);
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(14);
        bar.addView(textView);
        return bar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-measures the content at exactly the inner size, so the bars measured along with it
        // take no height from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContentView != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContentView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Children are placed by hand: the header from -headerHeight to 0, the content in the
        // padded box, and the footer from height downward. The bars start off-screen and show only
        // when scrollTo moves the container.
        int width = r - l;
        int height = b - t;
        mHeaderView.layout(0, -mHeaderViewHeight, width, 0);
        mContentView.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        mFooterView.layout(0, height, width, height + mFooterViewHeight);
    }

    private boolean isContentAtTop() {
        // canScrollVertically(-1) is false once the content cannot scroll further up.
        return !mContentView.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        return !mContentView.canScrollVertically(1);
    }

    // 根据手指移动的方向判断是否开始下拉或上拉
    private boolean checkPullStart(float dx, float dy) {
        // Rejects the move while a refresh runs, while it is within the slop, or when it is more
        // horizontal than vertical. For example, dx 40 with dy 30 never starts a pull.
        if (mRefreshState != STATE_NONE || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // A downward drag needs a header listener and content at its top, so headerRefreshing
        // later always has a listener to call.
        if (dy > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
            mPullState = PULL_DOWN;
            return true;
        }
        if (dy < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
            mPullState = PULL_UP;
            return true;
        }
        return false;
    }

    /**
     * Takes the gesture from the content only once checkPullStart accepts a move; until then
     * children keep receiving events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getRawX();
                mDownY = e.getRawY();
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return checkPullStart(e.getRawX() - mDownX, e.getRawY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dy is measured from the raw down point recorded in onInterceptTouchEvent.
        float dy = event.getRawY() - mDownY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down lets later moves reach this view when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive here without an accepted pull keep retrying checkPullStart and
                // are otherwise swallowed.
                if (mPullState == PULL_NONE && !checkPullStart(event.getRawX() - mDownX, dy)) {
                    return true;
                }
                if (mPullState == PULL_DOWN) {
                    // Half the finger travel is shown. With a 150 px header, dy 320 gives offset
                    // 160, which passes the height, so the label switches to release-to-refresh.
                    // The max(0) stops scrolling the wrong way if the finger returns above its
                    // start.
                    int offset = (int) Math.max(0, dy / 2);
                    scrollTo(0, -offset);
                    mHeaderTextView.setText(offset >= mHeaderViewHeight ? "松开刷新" : "下拉刷新");
                } else if (mPullState == PULL_UP) {
                    // Same for the footer with the sign reversed: dy -200 scrolls the view up by
                    // 100.
                    int offset = (int) Math.max(0, -dy / 2);
                    scrollTo(0, offset);
                    mFooterTextView.setText(offset >= mFooterViewHeight ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullState == PULL_DOWN) {
                    if (-getScrollY() >= mHeaderViewHeight) {
                        headerRefreshing();
                    } else {
                        scrollTo(0, 0);
                    }
                } else if (mPullState == PULL_UP) {
                    if (getScrollY() >= mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        scrollTo(0, 0);
                    }
                }
                // Cleared on every up or cancel; the refresh state stays until a complete call.
                mPullState = PULL_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Pins the view with the header fully shown and hands control to the listener.
     */
    private void headerRefreshing() {
        mRefreshState = STATE_HEADER_REFRESHING;
        scrollTo(0, -mHeaderViewHeight);
        mHeaderProgressBar.setVisibility(VISIBLE);
        mHeaderTextView.setText("正在刷新...");
        mOnHeaderRefreshListener.onHeaderRefresh(this);
    }

    private void footerRefreshing() {
        mRefreshState = STATE_FOOTER_REFRESHING;
        scrollTo(0, mFooterViewHeight);
        mFooterProgressBar.setVisibility(VISIBLE);
        mFooterTextView.setText("正在加载...");
        mOnFooterRefreshListener.onFooterRefresh(this);
    }

    /**
     * Resets the header bar. It scrolls back and clears the state only when no footer refresh is
     * active and no drag is in progress.
     */
    public void onHeaderRefreshComplete() {
        mHeaderProgressBar.setVisibility(GONE);
        mHeaderTextView.setText("下拉刷新");
        if (mRefreshState != STATE_FOOTER_REFRESHING && mPullState == PULL_NONE) {
            mRefreshState = STATE_NONE;
            scrollTo(0, 0);
        }
    }

    public void onFooterRefreshComplete() {
        mFooterProgressBar.setVisibility(GONE);
        mFooterTextView.setText("上拉加载更多");
        if (mRefreshState != STATE_HEADER_REFRESHING && mPullState == PULL_NONE) {
            mRefreshState = STATE_NONE;
            scrollTo(0, 0);
        }
    }

    /**
     * With no header listener, downward pulls never start; the footer listener gates upward pulls
     * the same way.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
