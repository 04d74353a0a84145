/*
 * Lists user accounts in a list view, one row per User, showing each Account string padded on the
 * right with spaces.
 */
package com.zalvotec.appelectrocar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;

import com.zalvotec.appelectrocar.R;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private Context				mContext;
	public List<User> list;

	public AccountAdapter(Context context,List<User> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_account_device_more_lv, null);

		TextView mTv_account_name = (TextView) view.findViewById(R.id.tv_account_name);

		String account = list.get(position).Account;
		// Shorter accounts get more trailing spaces, in steps: under 4 characters get 9 spaces, 4
		// to 5 get 8, 6 to 7 get 6, 8 to 9 get 4, and 10 or more get none. For example, "abc" is
		// shown followed by 9 spaces.
		if (account.length()<4) {
			mTv_account_name.setText(account+"         ");
		} else if (account.length()<6) {
			mTv_account_name.setText(account+"        ");
		} else if (account.length()<8) {
			mTv_account_name.setText(account+"      ");
		} else if (account.length()<10) {
			mTv_account_name.setText(account+"    ");
		} else {
			mTv_account_name.setText(account);
		}

		return view;
	}
}
