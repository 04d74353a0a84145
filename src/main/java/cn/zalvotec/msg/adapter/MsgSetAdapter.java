/*
 * RecyclerView adapter over a list of MsgSetModel that the caller owns, with one row per item
 * showing a name and a checkbox. Ticking or clearing a box writes 1 or 0 into the IsOpen of the
 * same item in that list. The caller therefore reads the edited switches back from the list it
 * passed in; nothing is sent from here.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;

import java.util.List;

/**
 * 告警类型开关，勾选直接改写 IsOpen
 */
public class MsgSetAdapter extends RecyclerView.Adapter<MsgSetAdapter.Holder> {

    private final LayoutInflater mInflater;
    private final List<MsgSetModel> mData;

    public MsgSetAdapter(Context context, List<MsgSetModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_msg_set, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final MsgSetModel model = mData.get(position);
        // Code is shown when an item has no Text.
        holder.name.setText(model.Text == null ? model.Code : model.Text);
        // The listener is removed first, because otherwise setChecked on a recycled holder would
        // fire the old listener and write this row's state into the model bound before it.
        holder.open.setOnCheckedChangeListener(null);
        // Only the value 1 shows as checked; any other value shows unchecked.
        holder.open.setChecked(model.IsOpen == 1);
        holder.open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The final local captures this row's model, so each checkbox writes only to its
                // own item.
                model.IsOpen = isChecked ? 1 : 0;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox open;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_msg_set_name);
            open = (CheckBox) itemView.findViewById(R.id.cb_msg_set);
        }
    }
}
