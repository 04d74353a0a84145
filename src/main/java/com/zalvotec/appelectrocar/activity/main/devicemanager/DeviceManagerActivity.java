/*
 * Shows one terminal's device commands in three lists: switch on/off entries, setting parameters
 * and orders. onCreate finds the views, subscribes an observer to the view model's result, then
 * builds the three adapters on this activity's own lists and asks the view model for the list of
 * the terminal given by the "terId" extra. The observer clears and refills those same list
 * objects, re-notifies the adapters, shows or hides each section header and the empty-state text,
 * and ends both the loading dialog and the swipe spinner. A swipe starts the same request again.
 */
package com.zalvotec.appelectrocar.activity.main.devicemanager;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.adapter.OnoffAdapter;
import com.zalvotec.appelectrocar.adapter.OrderAdapter;
import com.zalvotec.appelectrocar.adapter.SettingAdapter;
import com.zalvotec.appelectrocar.biz.DeviceOrderBiz;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.util.HttpUtil;
import com.zalvotec.appelectrocar.util.Tools;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.norbenex.arch.ModuleResult;

public class DeviceManagerActivity extends PermissionActivity {
    private RelativeLayout rl_return;
    private int terId;
    private View view;
    private TextView tv_if_no_data;
    private ListView lv_switch_on_off;
    private ListView lv_setting;
    private ListView lv_order;
    private TextView tv_switch_on_off, tv_setting, tv_order;
    private SwipeRefreshLayout srl_refresh;
    private OnoffAdapter onoffAdapter;
    private SettingAdapter settingAdapter;
    private OrderAdapter orderAdapter;
    private DeviceManagerViewModel deviceManagerViewModel;
    private LoadingDialog dialog;
    private HttpUtil http;
    /**
     * Adapter whose count decides the empty-state text when checkSizeAndShowTextView gets null;
     * initData sets it to the on/off adapter.
     */
    private BaseAdapter mBaseAdapter;
    private ListView mLv;
    /**
     * These three lists are handed to the adapters in initData, so updates clear and refill them
     * in place instead of assigning new lists.
     */
    private ArrayList<DeviceOrder> mOnOffList = new ArrayList<>();
    private ArrayList<DeviceOrder> mOrderList = new ArrayList<>();
    private ArrayList<DeviceOrder> mParmsList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_device);
        initView();
        // initModel must run before initData, which passes the view model to the adapters and
        // starts the first request with it.
        initModel();
        initData();
        initListen();
    }

    private void initView() {
        // A missing extra gives -1, and that value is still used for every request and adapter.
        terId = getIntent().getIntExtra("terId", -1);
        rl_return = findViewById(R.id.rl_return);
        TextView title = findViewById(R.id.tv_title);
        title.setText(getS(R.string.device_title_order));
        tv_if_no_data = findViewById(R.id.tv_if_no_data);
        lv_switch_on_off = findViewById(R.id.lv_switch_on_off);
        lv_setting = findViewById(R.id.lv_setting);
        lv_order = findViewById(R.id.lv_order);
        tv_switch_on_off = findViewById(R.id.tv_switch_on_off);
        tv_setting = findViewById(R.id.tv_setting);
        tv_order = findViewById(R.id.tv_order);
        srl_refresh = findViewById(R.id.srf_refresh);
        srl_refresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
    }

    private void initModel() {
        deviceManagerViewModel = ViewModelProviders.of(this).get(DeviceManagerViewModel.class);
        deviceManagerViewModel.getDeviceOrderListResult.observe(this, mDeviceManagerObserve);
    }

    private void initData() {
        DeviceOrderBiz biz = new DeviceOrderBiz(DeviceManagerActivity.this, deviceManagerViewModel);
        onoffAdapter = new OnoffAdapter(DeviceManagerActivity.this, mOnOffList, deviceManagerViewModel, terId, biz);
        orderAdapter = new OrderAdapter(DeviceManagerActivity.this, mOrderList, deviceManagerViewModel, terId, biz);
        settingAdapter = new SettingAdapter(DeviceManagerActivity.this, mParmsList, deviceManagerViewModel, terId, biz);
        lv_switch_on_off.setAdapter(onoffAdapter);
        lv_setting.setAdapter(settingAdapter);
        lv_order.setAdapter(orderAdapter);
        mBaseAdapter = onoffAdapter;
        // The loading dialog is shown after the request starts and is dismissed by the observer
        // when a result arrives.
        deviceManagerViewModel.getDeviceOrderList(terId);
        dialog = new LoadingDialog(this);
        dialog.show();
    }

    // A null adapter means: re-check the adapter used last time.
    private void checkSizeAndShowTextView(BaseAdapter mAdapter) {
        if (null == mAdapter)
            mAdapter = mBaseAdapter;
        else
            mBaseAdapter = mAdapter;
        // An adapter with no rows shows the no_this_func text; any rows clear the message.
        if (mAdapter.getCount() < 1) {
            tv_if_no_data.setText(getResources().getString(R.string.no_this_func));
        } else {
            tv_if_no_data.setText("");
        }
    }

    private void initListen() {
        rl_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads all three lists; the observer stops the spinner on success, on empty
                // data and on an exception.
                deviceManagerViewModel.getDeviceOrderList(terId);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops swipes after destruction from starting new requests.
        if (srl_refresh != null)
            srl_refresh.setOnRefreshListener(null);
        // Dismissing here keeps the dialog from outliving the activity when no result came back
        // first.
        if (dialog != null)
            dialog.dismiss();
    }

    private Observer<ModuleResult<HashMap<String, ArrayList<DeviceOrder>>>> mDeviceManagerObserve = new Observer<ModuleResult<HashMap<String, ArrayList<DeviceOrder>>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, ArrayList<DeviceOrder>>> hashMapModuleResult) {
            try {
                // A null result throws here and is handled by the catch, which closes the dialog
                // and the spinner.
                HashMap<String, ArrayList<DeviceOrder>> data = hashMapModuleResult.data;
                // A null or empty map counts as a failed load: the lists keep their old contents
                // and a toast is shown.
                if (data != null && data.size() > 0) {
                    mOnOffList.clear();
                    mOrderList.clear();
                    mParmsList.clear();
                    // The three keys must all be present; a missing one gives null, addAll throws,
                    // and the catch leaves the lists cleared up to that point.
                    mOnOffList.addAll(data.get("mOnOffList"));
                    mOrderList.addAll(data.get("mOrderList"));
                    mParmsList.addAll(data.get("mParmsList"));
                    onoffAdapter.notifyDataSetChanged();
                    orderAdapter.notifyDataSetChanged();
                    settingAdapter.notifyDataSetChanged();
                    // Each section header is shown only when its list has entries, so one empty
                    // section hides just its own title.
                    if (mOnOffList.size() > 0)
                        tv_switch_on_off.setVisibility(View.VISIBLE);
                    else
                        tv_switch_on_off.setVisibility(View.GONE);
                    if (mParmsList.size() > 0)
                        tv_setting.setVisibility(View.VISIBLE);
                    else
                        tv_setting.setVisibility(View.GONE);
                    if (mOrderList.size() > 0)
                        tv_order.setVisibility(View.VISIBLE);
                    else
                        tv_order.setVisibility(View.GONE);
                    // Called after the adapters are notified, so each list is handled with its new
                    // item count.
                    Tools.setListOrGridViewHeightBasedOnChildren(lv_switch_on_off);
                    Tools.setListOrGridViewHeightBasedOnChildren(lv_setting);
                    Tools.setListOrGridViewHeightBasedOnChildren(lv_order);
                    // Example: 2 on/off, 0 settings, 0 orders gives 2 > 0, so the message is
                    // cleared; only when all three are empty is the remembered adapter checked.
                    if (mOnOffList.size() + mParmsList.size() + mOrderList.size() > 0)
                        tv_if_no_data.setText("");
                    else
                        checkSizeAndShowTextView(null);
                    srl_refresh.setRefreshing(false);
                } else {
                    MyToast.makeText(getResources().getString(R.string.data_load_fail));
                    srl_refresh.setRefreshing(false);
                }
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null)
                    dialog.dismiss();
                if (srl_refresh != null)
                    srl_refresh.setRefreshing(false);
            }
            // Runs on every path, including after the catch, so the dialog is closed whatever
            // happened above.
            if (dialog != null)
                dialog.dismiss();
        }
    };

    /**
     * Only re-notifies the on/off adapter; nothing is reloaded and the other two lists and their
     * headers stay as they are.
     */
    public void refreshListView() {
        onoffAdapter.notifyDataSetChanged();
    }
}
