/*
 * Stand-in for PullToRefreshBase of the PullToRefresh library (the fork with auto refresh that the
 * app was built against). It has no pull gesture and no loading header: it holds the refreshable
 * view and calls the app's listeners. Written from the app's calls only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 不能下拉也不能上拉 */
        DISABLED,
        /** 下拉刷新和上拉加载都可以 */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnAutoRefreshListener {
        void onAutoRefreshing();
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.BOTH;
    private boolean mRefreshing;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnAutoRefreshListener mAutoRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The inner view takes the layout's attributes (numColumns, divider...), but not the id or
        // visibility, which belong to this wrapper.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void setAutoRefreshListener(OnAutoRefreshListener listener) {
        mAutoRefreshListener = listener;
    }

    /**
     * 自动刷新: the listener is called later from the main looper, so screens may register it
     * after calling this.
     */
    public void autoRefreshing() {
        mRefreshing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAutoRefreshListener != null) {
                    mAutoRefreshListener.onAutoRefreshing();
                }
            }
        });
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Test hook: a finished pull-down gesture. Does nothing in Mode.DISABLED. */
    public void simulatePullDown() {
        if (mMode == Mode.DISABLED || mOnRefreshListener2 == null) return;
        mRefreshing = true;
        mOnRefreshListener2.onPullDownToRefresh(this);
    }

    /** Test hook: a finished pull-up gesture. Does nothing in Mode.DISABLED. */
    public void simulatePullUp() {
        if (mMode == Mode.DISABLED || mOnRefreshListener2 == null) return;
        mRefreshing = true;
        mOnRefreshListener2.onPullUpToRefresh(this);
    }
}
