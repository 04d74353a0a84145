/*
 * Shows a numbered list of device orders as on/off rows, each with a checkbox that reflects
 * whether the order's OrderValue is "1". A tap on a checkbox becomes a request through a
 * DeviceOrderBiz, which the adapter either receives or builds on first use and then reuses for
 * every row. The request carries the terminal id, the checkbox, the order with NewValue set from
 * the new checked state, the row text and the code 100. A tap made while DeviceOrderBiz reports a
 * running task is undone, and four order codes with help text ask for confirmation in a dialog
 * first.
 */
package com.zalvotec.appelectrocar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.MyBaseAdapter;
import com.zalvotec.appelectrocar.biz.DeviceOrderBiz;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;
import java.util.List;

public class OnoffAdapter extends MyBaseAdapter<DeviceOrder>{
	/**
	 * The constructor replaces this empty list with the caller's list itself, not a copy, so the
	 * row count follows that list.
	 */
	private List<DeviceOrder> mDatas = new ArrayList<>();
	private Context mContext;
	private int terId;
	private final DeviceManagerViewModel deviceManagerViewModel;
	/**
	 * May arrive null; the first tap that sends a request then creates one and keeps it for all
	 * later taps on any row.
	 */
	private DeviceOrderBiz biz;

	public OnoffAdapter(Context context, ArrayList<DeviceOrder> datas, DeviceManagerViewModel deviceManagerViewModel,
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
		// Rows are recycled: a fresh view is inflated and its widgets cached in a ViewHolder tag
		// only when convertView is null; otherwise the cached holder is reused and every widget is
		// rebound below.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_onoff, null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.cb_onoff = (CheckBox) convertView.findViewById(R.id.cb_onoff);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DeviceOrder item_onOff = mDatas.get(position);
		// Row numbers are 1-based, so position 0 shows "1".
		holder.tv_num.setText(""+(position+1));
		holder.tv_desc.setText(item_onOff.Description);
		boolean flag = false;
		// Only the exact string "1" counts as on; "0" or any other value shows the box unchecked.
		if(item_onOff.OrderValue.equals("1"))flag = true;
		holder.cb_onoff.setChecked(flag);
		
		final ViewHolder hold = holder;
		final CheckBox tempCbOnOff = holder.cb_onoff;
		// The listener is set again on every bind so that a recycled checkbox acts on the order
		// now shown in this row, not the one it showed before.
		holder.cb_onoff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A CheckBox has already flipped its checked state when this runs, so flipping it
				// again restores what the user saw before tapping.
				if(DeviceOrderBiz.isRunningAsyncTask){
					// 请求进行中，撤销本次勾选
					tempCbOnOff.setChecked(!tempCbOnOff.isChecked());
					MyToast.makeText(R.string.oftenperation);
				}else{
					// Confirmation applies only to these four codes, and only when HelpText is
					// non-null and non-empty; other orders are sent at once.
					if(("1061".equals(item_onOff.OrderCode) || "VK1061".equals(item_onOff.OrderCode) ||
							"1062".equals(item_onOff.OrderCode) || "VK1062".equals(item_onOff.OrderCode)) 
							&& (item_onOff.HelpText!=null) && (item_onOff.HelpText.toString().length()>0)){
						View v_dialog = View.inflate(mContext, R.layout.alert_dialog, null);
				        TextView tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
				        TextView tv_help = (TextView) v_dialog.findViewById(R.id.tv_help);
				        EditText et_msg = (EditText) v_dialog.findViewById(R.id.et_msg);
				        // The dialog layout's text field is hidden here because these rows only
				        // need a yes or no.
				        et_msg.setVisibility(View.GONE);
				        tv_title.setText(item_onOff.Description);
				        tv_help.setText(item_onOff.HelpText);
				        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				        builder.setView(v_dialog);
				        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog does not change the box, so this is the state left by
								// the tap: a tap that turned the box on sends "1".
								if(hold.cb_onoff.isChecked()){
									item_onOff.NewValue = "1";
								}else{
									item_onOff.NewValue = "0";
								}
								if(biz==null){
									biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
								}
								biz.addRequestListener(terId, hold.cb_onoff,
										item_onOff, hold.tv_desc.getText().toString(), 100);
							}
						});
				        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both declining and dismissing the dialog undo the tap's toggle,
								// so the box shows its old state and nothing is sent.
								tempCbOnOff.setChecked(!tempCbOnOff.isChecked());
							}
						});
				        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								tempCbOnOff.setChecked(!tempCbOnOff.isChecked());
							}
						});
				        builder.show();
					}else{
						// Same send path as the confirm button, taken without a dialog.
						if(hold.cb_onoff.isChecked()){
							item_onOff.NewValue = "1";
						}else{
							item_onOff.NewValue = "0";
						}
						if(biz==null){
							biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
						}
						biz.addRequestListener(terId, hold.cb_onoff,
								item_onOff, hold.tv_desc.getText().toString(), 100);
					}
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_num;
		TextView tv_desc;
		CheckBox cb_onoff;
	}
}
