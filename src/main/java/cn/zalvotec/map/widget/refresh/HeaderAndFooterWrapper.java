/*
 * Adapter that passes every position below the inner adapter's count on to that adapter and, while
 * a footer view is set, adds one extra row after them that shows the view. The footer row is
 * recognised by its position in getItemViewType and gets a bare ViewHolder around the stored view.
 * addFootView and removeFootView only change the field; neither one notifies the list.
 */
package cn.zalvotec.map.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter and shows one footer view (the load-more row of RefreshLayout) after its items.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This type must differ from every view type of the inner adapter, otherwise inner rows would
     * be given the footer holder.
     */
    private static final int TYPE_FOOTER = 200000;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private View mFootView;

    @SuppressWarnings("unchecked")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    public void addFootView(View view) {
        mFootView = view;
    }

    public void removeFootView() {
        mFootView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // With five inner items, position 5 is the footer row.
        if (position >= mInnerAdapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(mFootView) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row has nothing to bind, so positions past the inner items are skipped.
        if (position < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (mFootView == null ? 0 : 1);
    }
}
