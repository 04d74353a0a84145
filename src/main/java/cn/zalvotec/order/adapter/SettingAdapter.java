/*
 * Shows a list of setting orders, each row a description plus a button labelled with the settings
 * string. A press hands that row's OrderModel, unchanged, to the registered listener, and rows are
 * reused through a ViewHolder stored in the view's tag.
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

public class SettingAdapter extends BaseAdapter {

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Held by reference; count and rows follow this list's current contents.
     */
    private List<OrderModel> mSettingOrderList;

    public SettingAdapter(Context mContext, List<OrderModel> mSettingOrderList) {
        this.mContext = mContext;
        this.mSettingOrderList = mSettingOrderList;
    }

    @Override
    public int getCount() {
        return mSettingOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettingOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Uses the same row layout as the plain order list; only the button label differs.
            convertView = View.inflate(mContext, R.layout.item_order_order, null);
            holder.tv_desc = convertView.findViewById(R.id.tv_desc);
            holder.btn_order = convertView.findViewById(R.id.btn_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderModel orderModel = mSettingOrderList.get(position);
        holder.tv_desc.setText(orderModel.Description);
        // The label is set on each bind, so a recycled row always shows the settings text whatever
        // its button showed before.
        holder.btn_order.setText(mContext.getResources().getString(R.string.device_btnsetting));
        // Replaced on every bind so the press reports the model at this position, not one from an
        // earlier use of the row.
        holder.btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires setOnItemClickListener to have been called first; the listener is used
                // without a null check.
                mOnItemClickListener.onItemClick(orderModel);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_desc;
        Button btn_order;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Replaces any listener set before; all rows share this single listener.
        mOnItemClickListener = onItemClickListener;
    }
}
