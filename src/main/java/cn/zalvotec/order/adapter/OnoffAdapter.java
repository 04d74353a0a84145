/*
 * Shows a list of on/off orders as rows with a description and a checkbox. A tap on a checkbox
 * writes "1" or "0" into the row's OrderModel and reports the changed model to the listener. For
 * codes 1061, 1062 and their VK forms the change goes through a confirmation dialog first: confirm
 * writes and reports, while cancel, back or an outside tap only put the checkbox back. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package cn.zalvotec.order.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.order.R;
import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.List;

public class OnoffAdapter extends BaseAdapter {

    /**
     * Must be set through setOnItemClickListener before the first toggle reaches it, since every
     * send path calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * The list passed in is kept as given; count, items and the models changed on taps all come
     * from it.
     */
    private List<OrderModel> mOnoffOrderList;

    public OnoffAdapter(Context mContext, List<OrderModel> mOnoffOrderList) {
        this.mContext = mContext;
        this.mOnoffOrderList = mOnoffOrderList;
    }

    @Override
    public int getCount() {
        return mOnoffOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOnoffOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder, so the child views are looked up only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_order_onoff, null);
            holder.tv_desc = convertView.findViewById(R.id.tv_desc);
            holder.cb_onoff = convertView.findViewById(R.id.cb_onoff);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click and dialog callbacks below act on this row's model even after the row
        // is rebound.
        final OrderModel orderModel = mOnoffOrderList.get(position);
        holder.tv_desc.setText(orderModel.Description);
        // Only the exact value "1" shows as checked; "0" or any other text shows as unchecked.
        holder.cb_onoff.setChecked(orderModel.OrderValue.equals("1") ? true : false);
        // The listener is replaced on every bind so a recycled row never reports the model it used
        // to show.
        holder.cb_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // By the time onClick runs, the CheckBox has already toggled itself, so its state
                // is the value the user asks for.
                switch (orderModel.OrderCode) {
                    case "1061":
                    case "VK1061":
                    case "1062":
                    case "VK1062":
                        // These commands ask for confirmation with the help text first
                        if (orderModel.HelpText==null || orderModel.HelpText.isEmpty()) {
                            // Without help text, nothing is sent and OrderValue is left unchanged,
                            // so the checkbox goes back to the model's state.
                            ((CheckBox) view).setChecked(orderModel.OrderValue.equals("1"));
                            break;
                        }
                        // The message field of the shared dialog layout is hidden, because only a
                        // yes or no is needed.
                        View alertView = View.inflate(OnoffAdapter.this.mContext, R.layout.alert_dialog, null);
                        TextView tv_tittle = alertView.findViewById(R.id.tv_title);
                        TextView tv_help = alertView.findViewById(R.id.tv_help);
                        EditText et_msg = alertView.findViewById(R.id.et_msg);
                        et_msg.setVisibility(View.GONE);
                        tv_tittle.setText(orderModel.Description);
                        tv_help.setText(orderModel.HelpText);
                        AlertDialog.Builder builder = new AlertDialog.Builder(OnoffAdapter.this.mContext);
                        builder.setView(alertView);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Example: a row with OrderValue "0" is tapped, the box turns
                                // checked, confirm writes "1" and reports the model.
                                if (((CheckBox) view).isChecked()) {
                                    orderModel.OrderValue = "1";
                                } else {
                                    orderModel.OrderValue = "0";
                                }
                                mOnItemClickListener.onItemClick(orderModel);
                            }
                        });
                        // Until confirm, OrderValue still holds the old value; flipping the box
                        // back undoes the tap.
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Revert the checkbox to its previous state
                                boolean onoff = ((CheckBox) view).isChecked();
                                ((CheckBox) view).setChecked(!onoff);
                            }
                        });
                        // The back key or a tap outside the dialog also puts the checkbox back
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                ((CheckBox) view).setChecked(orderModel.OrderValue.equals("1"));
                            }
                        });
                        builder.show();
                        break;
                    default:
                        // Codes outside the four above are sent at once, with no dialog.
                        if (((CheckBox) view).isChecked()) {
                            orderModel.OrderValue = "1";
                        } else {
                            orderModel.OrderValue = "0";
                        }
                        mOnItemClickListener.onItemClick(orderModel);
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one row so that rebinding a recycled row needs no findViewById
     * calls.
     */
    private class ViewHolder {
        TextView tv_desc;
        CheckBox cb_onoff;
    }

    /**
     * A later call replaces the earlier listener; only one is kept.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
