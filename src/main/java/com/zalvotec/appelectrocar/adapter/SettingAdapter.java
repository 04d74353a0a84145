/*
 * Lists device orders as numbered rows, each with a button; a press sends that row's order through
 * a shared DeviceOrderBiz with the code 102, building one on first use if none was passed in. A
 * single timestamp shared by all rows throttles presses, so at most one request goes out per 500
 * ms, whichever row is tapped.
 */
package com.zalvotec.appelectrocar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.MyBaseAdapter;
import com.zalvotec.appelectrocar.biz.DeviceOrderBiz;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends MyBaseAdapter<DeviceOrder>{
	private List<DeviceOrder> mDatas = new ArrayList<>();
	private Context mContext;
	private int terId;
	private final DeviceManagerViewModel deviceManagerViewModel;
	/**
	 * Time of the last sent request in ms; it starts at 0, so the first press always gets through.
	 */
	private long tempTime;
	private DeviceOrderBiz biz;

	public SettingAdapter(Context context, ArrayList<DeviceOrder> datas, DeviceManagerViewModel deviceManagerViewModel,
						  int terId, DeviceOrderBiz biz) {
		this.mContext = context;
		this.mDatas = datas;
		this.terId = terId;
		this.deviceManagerViewModel = deviceManagerViewModel;
		this.biz = biz;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_setting, null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DeviceOrder item_onOff = mDatas.get(position);
		holder.tv_num.setText(""+(position+1));
		holder.tv_desc.setText(item_onOff.Description);
		
		final ViewHolder hold = holder;
		// Set on every bind so a recycled row's button targets the order currently at this
		// position.
		holder.btn_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(biz==null){
					biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
				}
				// 500ms 内的重复点击忽略
				if(System.currentTimeMillis()-tempTime>500){
					biz.addRequestListener(terId, hold.btn_order, 
							item_onOff, hold.tv_desc.getText().toString(), 102);
					// Stamped only after a send, so dropped presses do not push the window
					// forward.
					tempTime = System.currentTimeMillis();
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_num;
		TextView tv_desc;
		Button btn_order;
	}
}
