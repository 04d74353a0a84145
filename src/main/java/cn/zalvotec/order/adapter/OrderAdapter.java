/*
 * Shows a list of one-shot orders, each row a description plus a button. A button press passes
 * that row's OrderModel unchanged to the registered listener, and rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package cn.zalvotec.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.zalvotec.order.R;
import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Used by reference; getCount reads its size each time the list asks.
     */
    private List<OrderModel> mOrderOrderList;

    public OrderAdapter(Context mContext, List<OrderModel> mOrderOrderList) {
        this.mContext = mContext;
        this.mOrderOrderList = mOrderOrderList;
    }

    @Override
    public int getCount() {
        return mOrderOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the tagged holder
        // is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_order_order, null);
            holder.tv_desc = convertView.findViewById(R.id.tv_desc);
            holder.btn_order = convertView.findViewById(R.id.btn_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderModel orderModel = mOrderOrderList.get(position);
        holder.tv_desc.setText(orderModel.Description);
        // Set on every bind so a recycled button sends the model now shown, not an earlier one.
        holder.btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before the first press, as it is called without a null
                // check.
                mOnItemClickListener.onItemClick(orderModel);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_desc;
        Button btn_order;
    }

    /**
     * Only one listener is held; setting again replaces it.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
