/*
 * Adds load-more at the bottom of a SwipeRefreshLayout. After layout it finds the content view,
 * which is a ListView, a RecyclerView, or the first RecyclerView inside a CoordinatorLayout, and
 * watches its scrolling; touch dispatch records where each gesture started and last moved. When
 * the list is at its end, no load is running and the finger moved up by at least the touch slop, a
 * shared footer with a progress bar is attached and OnLoadListener.onLoad is called. The caller
 * must call setLoading(false) once the data arrives, which removes the footer and allows the next
 * load.
 */
package cn.zalvotec.device.widget.refresh;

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

import cn.zalvotec.device.R;

public class RefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;
    private RecyclerView mRecyclerview;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    //是否处于加载状态
    private boolean isLoading = false;
    private int mTouchSlop;

    private OnLoadListener mOnLoadListener;

    private int mYDown;
    private int mXDown;
    private int mLastY;
    private int mLastX;
    private boolean mIsMove;

    /**
     * One footer is inflated once and reused for every load. loadData and setNoMoreData only
     * change its progress bar and text.
     */
    private View mListViewFooter;
    private ProgressBar mPb;
    private TextView mTv;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        //滚动的最小距离
        mTouchSlop = configuration.getScaledTouchSlop();
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.widget_listview_footer, null, false);
        mPb = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
        mTv = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The lookup runs on each layout until a content view is found, because children added
        // from XML do not exist yet when the constructor runs.
        if (mListView == null && mRecyclerview == null) {
            initListView();
        }
    }

    private void initListView() {
        if (getChildCount() > 0) {
            // 第0个子View是刷新指示圈,内容视图在第1个
            final View childView = getChildAt(1);
            // getChildAt returns null when there is only one child, so no branch matches and the
            // lookup is retried on the next layout.
            if(childView instanceof ListView){
                mListView = (ListView) childView;
                // 设置滑动监听
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (canLoad())
                            loadData();
                    }
                });
            }else if(childView instanceof RecyclerView){
                mRecyclerview = (RecyclerView) childView;
                // The adapter must already be a HeaderAndFooterWrapper by the first layout. It is
                // captured once here, and setLoading adds and removes the footer through it.
                mHeaderAndFooterWrapper = (HeaderAndFooterWrapper) mRecyclerview.getAdapter();
                mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (canLoad())
                            loadData();
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }else if(childView instanceof CoordinatorLayout){
                Object view = childView;
                CoordinatorLayout layout = (CoordinatorLayout) childView;
                int count = layout.getChildCount();
                // Only direct children are searched, and the first RecyclerView found is used.
                for (int i = 0; i < count; i++) {
                    View tempView = layout.getChildAt(i);
                    if(tempView instanceof RecyclerView){
                        view = tempView;
                        break;
                    }
                }
                mRecyclerview = (RecyclerView) view;
                mHeaderAndFooterWrapper = (HeaderAndFooterWrapper) mRecyclerview.getAdapter();
                mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (canLoad())
                            loadData();
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is recorded here, before the children and
                // onInterceptTouchEvent see the event, so the later checks compare against it.
                mYDown = (int) ev.getRawY();
                mXDown = (int) ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                mLastX = (int) ev.getRawX();
                mIsMove = true;
                break;
            case MotionEvent.ACTION_UP:
                // Checking on release covers a list that is already at its end and does not
                // scroll, where no scroll callback would fire.
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //判断左右滑动不触发刷新
                if (Math.abs(mXDown-mLastX)>10){
                    return false;
                }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    //判断是否可以加载
    private boolean canLoad() {
        // isPullUp is evaluated last, so it consumes mIsMove only when the list is at its end and
        // no load is running.
        return  isBottom() && !isLoading && isPullUp();
    }

    private boolean isBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            // For example, with 20 items the ListView is at its end when position 19 is the last
            // visible one.
            return mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1);
        } else if (mRecyclerview != null && mRecyclerview.getAdapter() != null) {
            return !mRecyclerview.canScrollVertically(1);
        } else {
            return false;
        }
    }

    //判断是否是上拉操作
    private boolean isPullUp() {
        if(mIsMove){
            // mIsMove is cleared, so a later check returns false until another move event sets it
            // again.
            mIsMove = false;
            //判断上拉去加载
            return (mYDown - mLastY) >= mTouchSlop;
        }
        return false;
    }

    //如果到了最底部,而且是上拉操作.并且当前状态不是正在刷新状态
    private void loadData() {
        if (mOnLoadListener != null) {
            //设置状态
            setLoading(true);
            mPb.setVisibility(VISIBLE);
            // The text is reset to the progress string because setNoMoreData may have replaced it
            // during an earlier load.
            mTv.setText(getResources().getString(R.string.progress_dialog));
            //接口回调
            mOnLoadListener.onLoad();
        }
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if(this.isLoading){
            if(mListView != null){
                mListView.addFooterView(mListViewFooter);
            }else if(mRecyclerview != null){
                mHeaderAndFooterWrapper.addFootView(mListViewFooter);
                // notifyDataSetChanged is posted rather than called directly, because this can run
                // from onScrolled, and RecyclerView rejects adapter notifications while it is
                // scrolling or laying out.
                mRecyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
        }else {
            if(mListView != null && mListViewFooter != null){
                mListView.removeFooterView(mListViewFooter);
            }else if(mRecyclerview != null){
                mHeaderAndFooterWrapper.removeFootView();
                mRecyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
            //加载完毕后恢复初始状态
            mYDown = 0;
            // With both positions at 0 their difference is below any positive touch slop, so no
            // upward pull is detected until a new gesture records fresh positions.
            mLastY = 0;
        }
    }

    public void setNoMoreData(){
        // Only changes how the footer looks and leaves isLoading as it is, so the caller still
        // calls setLoading(false) to remove the footer.
        mPb.setVisibility(GONE);
        mTv.setText(getResources().getString(R.string.no_data));
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad();
    }

}
