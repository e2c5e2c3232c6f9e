/*
 * Vertical layout that stacks a status text, a content view built by the subclass and a second
 * status text, and turns vertical drags into refresh or load requests. Both touch methods record
 * the down point and call startPull until a drag passes the touch slop in an allowed direction.
 * From then on pullTo sets the top or bottom text to half the drag distance, and release either
 * collapses it or holds it at the threshold height and calls a listener. mRefreshing blocks new
 * pulls until onRefreshComplete is called.
 */
package com.yy.lib.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.utils.YYScreenUtils;

/**
 * 下拉刷新（及上拉加载）控件：上方的状态头显示"下拉刷新"/"松开刷新"/"正在刷新..."，
 * 设置了OnRefreshListener2时，拉到底部再上拉会在下方显示加载状态并调用onPullUpToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 可下拉刷新，设置OnRefreshListener2时也可上拉加载（默认） */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    // 松开即刷新的拉动高度
    private final int mThreshold;
    private final int mTouchSlop;

    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    /**
     * Y the drag is measured from: the down point until a pull starts, then the point where it
     * started.
     */
    private float mDownY;
    // 1 下拉，-1 上拉，0 未拉动
    private int mPull;
    /**
     * Height in px currently given to the status text, half the drag distance; release compares it
     * with mThreshold.
     */
    private int mPullHeight;
    /**
     * Set when a release starts a refresh or load; while true, startPull ignores drags.
     */
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60dp at the screen density, e.g. 60 * 2.0 + 0.5 = 120.5, truncated to 120 px.
        mThreshold = YYScreenUtils.dpToPx(60);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createStateView(context);
        mFooter = createStateView(context);
        // Runs inside this constructor, before any subclass field initializers, and before
        // addHeaderView, which a subclass may implement through getRefreshableView.
        mRefreshableView = createRefreshableView(context, attrs);
        addHeaderView(mHeader);
        // super.addView bypasses any addView override in a subclass; height 0 with weight 1 lets
        // the content fill whatever space the two status texts leave.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容已在顶部，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容已到底部，可以上拉
     */
    protected boolean isReadyForPullEnd() {
        return false;
    }

    /**
     * 放置状态头，默认在可刷新View的上方
     */
    protected void addHeaderView(View header) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        // Height 0 keeps the text hidden until a pull gives it a height.
        view.setHeight(0);
        return view;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * 刷新（加载）完成，收起状态头
     */
    public void onRefreshComplete() {
        // Must follow each listener callback; until then the view stays in the refreshing state
        // and ignores new pulls.
        mRefreshing = false;
        mHeader.setHeight(0);
        mFooter.setHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each gesture starts fresh, with a new down point and no pull direction.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPull = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mPull == 0) {
            startPull(event.getY());
        }
        // Once a direction is set this returns true, taking the rest of the gesture from the
        // content view so its events go to onTouchEvent.
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = 0;
                // Returning true for DOWN keeps this view receiving the MOVE and UP events when no
                // child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) {
                    startPull(event.getY());
                } else {
                    pullTo(event.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never passed the slop ends with nothing to collapse or report.
                if (mPull != 0) {
                    release();
                }
                return true;
        }
        return false;
    }

    private void startPull(float y) {
        float dy = y - mDownY;
        if (mMode == Mode.DISABLED || mRefreshing) {
            return;
        }
        // A downward drag starts a pull only if the content is at its top and some listener is
        // set; an upward drag needs OnRefreshListener2 and content at its end.
        if (dy > mTouchSlop && isReadyForPullStart()
                && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
            mPull = 1;
        } else if (dy < -mTouchSlop && mOnRefreshListener2 != null && isReadyForPullEnd()) {
            mPull = -1;
        } else {
            return;
        }
        // Moving the start point to where the slop was passed keeps the text from jumping by the
        // slop distance on the first pullTo.
        mDownY = y;
    }

    private void pullTo(float dy) {
        // The cast applies to the max before the integer halving: mPull -1 and dy -250 give 250,
        // so 125 px; a drag back past the start gives 0.
        mPullHeight = (int) Math.max(0, mPull * dy) / 2;
        boolean release = mPullHeight > mThreshold;
        if (mPull > 0) {
            mHeader.setHeight(mPullHeight);
            mHeader.setText(release ? "松开刷新" : "下拉刷新");
        } else {
            mFooter.setHeight(mPullHeight);
            mFooter.setText(release ? "松开加载" : "上拉加载更多");
        }
    }

    private void release() {
        TextView view = mPull > 0 ? mHeader : mFooter;
        // Past the threshold the text is held at the threshold height while the work runs;
        // otherwise it collapses to 0.
        if (mPullHeight > mThreshold) {
            mRefreshing = true;
            view.setHeight(mThreshold);
            // A pull-up can only start with OnRefreshListener2 set, so this call has a listener.
            if (mPull < 0) {
                view.setText("正在加载...");
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                view.setText("正在刷新...");
                // For a pull-down OnRefreshListener takes priority; startPull required at least
                // one of the two.
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                } else {
                    mOnRefreshListener2.onPullDownToRefresh(this);
                }
            }
        } else {
            view.setHeight(0);
        }
        // Cleared so the next gesture starts with no direction and no height.
        mPull = 0;
        mPullHeight = 0;
    }
}
