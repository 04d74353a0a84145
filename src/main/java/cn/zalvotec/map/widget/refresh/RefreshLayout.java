/*
 * Extends SwipeRefreshLayout with pull-up loading. After layout it finds the scrolling child (a
 * ListView, a RecyclerView, or a RecyclerView inside a CoordinatorLayout) and listens to its
 * scrolling, while dispatchTouchEvent records where a drag started and last moved. A load starts
 * when the list is at its bottom, no load is running and the finger has moved up by at least the
 * touch slop: a footer with a progress bar appears and the OnLoadListener is called. The caller
 * then calls setLoading(false) to remove the footer and allow the next load.
 */
package cn.zalvotec.map.widget.refresh;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalvotec.map.R;

/**
 * 基于SwipeRefreshLayout的刷新控件，支持上拉加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    //可加载更多的ListView
    private ListView mListView;
    //为ListView，添加一个底部加载布局
    private View mListViewFooter;
    //上次在屏幕上的xy坐标
    private int mLastX, mLastY;
    //判断是否上拉中
    private boolean mIsMove;
    //按下时在屏幕上的xy坐标
    private int mYDown, mXDown;
    //系统认为的滑动最短距离
    private int mTouchSlop;
    //进度条
    private ProgressBar mPb;
    //底部提示文字显示：
    private TextView mTv;
    //回调接口
    private OnLoadListener mOnLoadListener;
    //是否在加载中
    private boolean isLoading = false;
    private RecyclerView mRecyclerview;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Minimum upward drag in pixels, scaled for the screen, that isPullUp accepts as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //为ListView，添加一个底部加载布局
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.widget_listview_footer,
                null, false);
        // One footer view is created here and reused by every load, in both the ListView and the
        // RecyclerView cases.
        mPb = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
        mTv = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are added after construction, so the lookup waits for layout. It runs on every
        // layout while neither mListView nor mRecyclerview is set.
        if (mListView == null && mRecyclerview == null) {
            //查找可加载更多的子View
            initListView();
        }
    }

    private void initListView() {
        //容器中有子View时才初始化
        if (getChildCount() > 0) {
            // Index 1 is used because SwipeRefreshLayout adds its own refresh indicator as a child
            // in its constructor, ahead of the content view.
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                mListView = (ListView) childView;
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (canLoad()) {
                            loadData();
                        }
                    }
                });
            } else if (childView instanceof RecyclerView) {
                mRecyclerview = (RecyclerView) childView;
                // The adapter must already be a HeaderAndFooterWrapper at the first layout,
                // because setLoading adds and removes the footer through it.
                mHeaderAndFooterWrapper = (HeaderAndFooterWrapper) mRecyclerview.getAdapter();

                mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (canLoad()) {
                            loadData();
                        }
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            } else if(childView instanceof CoordinatorLayout){
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) childView;
                int childCount = coordinatorLayout.getChildCount();

                // Takes the first RecyclerView among the CoordinatorLayout's direct children.
                // Listener and footer handling then match the plain RecyclerView case.
                for (int i = 0; i < childCount; i++) {
                    if(coordinatorLayout.getChildAt(i) instanceof RecyclerView){
                        childView = coordinatorLayout.getChildAt(i);
                        break;
                    }
                }

                mRecyclerview = (RecyclerView) childView;
                mHeaderAndFooterWrapper = (HeaderAndFooterWrapper) mRecyclerview.getAdapter();
                mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (canLoad()) {
                            loadData();
                        }
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point of the gesture; isPullUp compares its y value with the last MOVE
                // position.
                mYDown = (int) event.getRawY();
                mXDown = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Set on every MOVE and cleared by isPullUp, so a pull-up counts only if a move
                // has been seen since the previous check.
                mIsMove = true;
                mLastY = (int) event.getRawY();
                mLastX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // Checked on release as well as from the scroll listeners, so a pull that ends at
                // the bottom can start a load without another scroll event.
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // mLastX is already current here, since dispatchTouchEvent records it before
                // calling super. More than 10 pixels of sideways travel leaves the gesture to the
                // child.
                if (Math.abs(mXDown - mLastX) > 10) {//横向滑动时不拦截
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            default:
                return super.onInterceptTouchEvent(event);
        }
    }


    private boolean canLoad() {
        // isPullUp runs last and clears mIsMove, so the move flag is used up only when the list is
        // at its bottom and idle.
        return isBottom() && !isLoading && isPullUp();
    }

    private boolean isBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            return mListView.getLastVisiblePosition()
                    == (mListView.getAdapter().getCount() - 1);
        } else if (mRecyclerview != null && mRecyclerview.getAdapter() != null) {
            // canScrollVertically(1) returning false means the RecyclerView cannot scroll any
            // further down.
            return !mRecyclerview.canScrollVertically(1);
        } else {
            return false;
        }
    }

    private boolean isPullUp() {
        if (mIsMove) {
            mIsMove = false;
            // Example: down at y=900 and last move at y=860 give 40, which passes if the slop is
            // 40 or less. A downward drag gives a negative value and never passes.
            return (mYDown - mLastY) >= mTouchSlop;
        } else {
            return false;
        }
    }

    private void loadData() {
        if (mOnLoadListener != null) {
            // isLoading turns true before onLoad runs, so touch and scroll checks cannot start a
            // second load until setLoading(false).
            setLoading(true);
            mPb.setVisibility(VISIBLE);
            mTv.setText(getResources().getString(R.string.progress_dialog));
            mOnLoadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (isLoading) {
            if (mListView != null) {
                mListView.addFooterView(mListViewFooter);
            } else if (mRecyclerview != null) {
                mHeaderAndFooterWrapper.addFootView(mListViewFooter);
                // The adapter refresh is posted because this can run inside a RecyclerView scroll
                // callback, where RecyclerView rejects adapter change notifications.
                mRecyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
        } else {
            if (mListView != null && mListViewFooter != null) {
                mListView.removeFooterView(mListViewFooter);
            } else if (mRecyclerview != null) {
                mHeaderAndFooterWrapper.removeFootView();
                mRecyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
            // Clearing the stored y values means isPullUp sees no upward distance until a new
            // gesture records fresh positions.
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setNoMoreData() {
        // Only the footer's contents change; the footer stays attached and later loads are not
        // blocked.
        mPb.setVisibility(GONE);
        mTv.setText(getResources().getString(R.string.no_data));
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mOnLoadListener = onLoadListener;
    }

    /**
     * Interface definition for a callback to be invoked when list reaches the
     * last item (the last item is visible to the user) A call to {@link OnLoadListener#onLoad()} will
     * indicate that we reach the last item.
     */
    public interface OnLoadListener {
        /**
         * Called from touch or scroll handling on the UI thread once canLoad passes. The
         * implementation fetches more data and then calls setLoading(false).
         */
        void onLoad();
    }

}
