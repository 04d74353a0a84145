/*
 * Supplies one row per Device for a list view. Each row shows the device's name or IMEI, with a
 * separator view under every row except the last.
 */
package com.zalvotec.appelectrocar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;

import com.zalvotec.appelectrocar.R;

import java.util.List;

public class PopAdapter extends BaseAdapter {
    private Context mContext;
    private List<Device> mDatas;
    public PopAdapter(Context mContext, List<Device> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = new ViewHolder();
        View view = View.inflate(mContext,R.layout.item_device_pop_user_main,null);
        mHolder.tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
        mHolder.v_solid =  view.findViewById(R.id.v_solid);

        Device device =  mDatas.get(position);
        // TerName is shown only when it is non-empty and is not the literal text "null"; otherwise
        // the row falls back to the IMEI.
        if (!TextUtils.isEmpty(device.TerName)&&!"null".equals(device.TerName)) {
            mHolder.tv_device_name.setText(device.TerName);
        } else {
            mHolder.tv_device_name.setText(device.IMEI);
        }
        // The v_solid separator is hidden only on the last row, so no line appears below the final
        // entry. Every row is inflated fresh, so the other rows keep their separator visible.
        if (position==mDatas.size()-1) {
            mHolder.v_solid.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        TextView tv_device_name;
        View v_solid;

    }
}
