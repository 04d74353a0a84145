/*
 * Backs the account drop-down. setData copies the given users into the adapter's own list. Each
 * row shows an account and a delete button. A tap on delete first closes the popup window, then
 * passes the row's position to the listener. The listener and the window are both optional and may
 * be set in any order before a tap.
 */
package cn.zalvotec.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.user.R;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.widget.PopupAccountList;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面下拉的已登录账号列表，每行可删除
 */
public class PopAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The adapter keeps its own copy, so later changes to the caller's list show only after
     * another setData.
     */
    private final List<UserBean> mData = new ArrayList<>();
    private PopupAccountList.OnPopItemClickListener mListener;
    private PopupWindow mPopWindow;

    public PopAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<UserBean> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnPopItemClickListener(PopupAccountList.OnPopItemClickListener listener) {
        mListener = listener;
    }

    public void setPopWindow(PopupWindow popWindow) {
        mPopWindow = popWindow;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setData reorders or shortens the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_account, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_account)).setText(mData.get(position).account);
        // The click listener is set on every bind because a recycled row would otherwise report
        // the position it showed before.
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the listener runs, so a listener that changes the data
                // does not act on a visible popup.
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                if (mListener != null) {
                    mListener.onPopItemClick(position);
                }
            }
        });
        return convertView;
    }
}
