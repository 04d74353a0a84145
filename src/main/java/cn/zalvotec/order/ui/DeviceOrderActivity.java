/*
 * Shows a device's commands in three sections (on/off switches, settings and queries) and sends
 * the user's choices back through OrderViewModel. The device comes from the launching intent and
 * the user from a CC component call. The list observer sorts each fetched OrderModel into one of
 * three backing lists and tags it with a type code. onItemClick later dispatches on that code:
 * on/off items are sent directly, settings open an edit dialog, and queries open a confirm dialog.
 * showQueryResult lets a query refetch the list without redrawing the sections.
 */
package cn.zalvotec.order.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.order.R;
import cn.zalvotec.order.adapter.OnItemClickListener;
import cn.zalvotec.order.adapter.OnoffAdapter;
import cn.zalvotec.order.adapter.OrderAdapter;
import cn.zalvotec.order.adapter.SettingAdapter;
import cn.zalvotec.order.data.OrderRepository;
import cn.zalvotec.order.data.remote.model.OrderModel;
import cn.zalvotec.order.viewmodel.OrderViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.List;

public class DeviceOrderActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * Read from the intent; its TerId keys every list fetch and every send.
     */
    private Device mDevice;
    private OrderViewModel mOrderViewModel;
    private User mUser;
    private SwipeRefreshLayout mSrfRefresh;
    private ListView mLvOrder;
    /**
     * Mirrors the latest isLoading value, and onItemClick ignores taps while it is true.
     */
    private Boolean mIsLoading;
    private ListView mLvSwitchOnOff;
    private OnoffAdapter mOnoffAdapter;
    private TextView mTvSwitchOnOff;
    private TextView mTvSetting;
    private ListView mLvSetting;
    private SettingAdapter mSettingAdapter;
    private TextView mTvOrder;
    private OrderAdapter mOrderAdapter;
    /**
     * The observer clears and refills these same list instances, which were handed to the
     * adapters, and then notifies each adapter.
     */
    List<OrderModel> onoffOrderList = new ArrayList<>();
    List<OrderModel> settingOrderList = new ArrayList<>();
    List<OrderModel> orderOrderList = new ArrayList<>();
    /**
     * 为true时表示刚发送了指令，刷新到的数据不更新列表显示；下拉刷新时重置为false
     */
    private boolean showQueryResult = false;

    /**
     * Order matters: initView creates the adapters that addListener uses, and subscribeUI needs
     * mUser for the factory and the views for its observers.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_order);
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        // A synchronous call to the user component; the returned data item is cast to User and
        // later passed to the ViewModel factory.
        CCResult result = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call();
        mUser = (User) result.getDataItem("user_key_user");
        initView();
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device_title_order);
        mSrfRefresh = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and the loading dialog driven by isLoading
                // shows progress instead.
                mSrfRefresh.setRefreshing(false);
                // Clears the query flag so the refetched list is drawn again.
                showQueryResult = false;
                mOrderViewModel.getOrderListByTerId(mDevice.TerId);
            }
        });

        mTvSwitchOnOff = (TextView) findViewById(R.id.tv_switch_on_off);
        mLvSwitchOnOff = (ListView) findViewById(R.id.lv_switch_on_off);
        mOnoffAdapter = new OnoffAdapter(this,onoffOrderList);
        mLvSwitchOnOff.setAdapter(mOnoffAdapter);

        mTvSetting = (TextView) findViewById(R.id.tv_setting);
        mLvSetting = (ListView) findViewById(R.id.lv_setting);
        mSettingAdapter = new SettingAdapter(this,settingOrderList);
        mLvSetting.setAdapter(mSettingAdapter);

        mTvOrder = (TextView) findViewById(R.id.tv_order);
        mLvOrder = (ListView) findViewById(R.id.lv_order);
        mOrderAdapter = new OrderAdapter(this,orderOrderList);
        mLvOrder.setAdapter(mOrderAdapter);
    }
    /**
     * Runs after initView, since the three adapters must already exist. All item clicks are routed
     * to onItemClick.
     */
    @Override
    public void addListener(@IdRes int... ids) {
        super.addListener(ids);
        mOnoffAdapter.setOnItemClickListener(this);
        mSettingAdapter.setOnItemClickListener(this);
        mOrderAdapter.setOnItemClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // rl_return is the only id registered, so this is the back action.
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }


    /**
     * ViewModelProviders scopes the ViewModel to this activity, so the factory, with its new
     * OrderRepository and the user, only builds it when none exists yet.
     */
    private void subscribeUI() {
        OrderViewModel.Factory factory = new OrderViewModel.Factory(new OrderRepository(), mUser);
        mOrderViewModel = ViewModelProviders.of(this, factory).get(OrderViewModel.class);
        mOrderViewModel.getOrderListByTerId(mDevice.TerId).observe(this, new Observer<List<OrderModel>>() {
            @Override
            public void onChanged(@Nullable List<OrderModel> orderModels) {
                // Clearing first keeps repeated emissions from duplicating rows.
                onoffOrderList.clear();
                settingOrderList.clear();
                orderOrderList.clear();
                for(OrderModel model : orderModels){
                    // The split is used only by the on/off test below, which needs exactly two
                    // options.
                    String[] split = model.OptionValues.split(",");
                    // Example: ControlType "radio", OptionValues "on,off" and OrderCode "1081"
                    // give type 101 (on/off). The exact code "1072" is kept out of this branch and
                    // the next one, so it always lands in settings, where setOrder opens the
                    // tracking dialog.
                    if(model.ControlType.equals("radio") && split.length == 2 && !model.OrderCode.equals("1072")){
                        model.type = 101;
                        onoffOrderList.add(model);
                    }else if(model.OrderType != 0 && !model.OrderCode.equals("1072") ){
                        model.type = 102;
                        orderOrderList.add(model);
                    }else{
                        model.type = 103;
                        settingOrderList.add(model);
                    }
                }
                // When a query has just been sent, the lists are already refilled, but the
                // adapters are not notified and the headers and heights stay as they were.
                if(showQueryResult)return;
                // A section's header is shown only when its list is non-empty, and hidden
                // otherwise.
                if(onoffOrderList.size() > 0) {
                    mTvSwitchOnOff.setVisibility(View.VISIBLE);
                    mOnoffAdapter.notifyDataSetChanged();
                    // Fixes the ListView's height to the sum of its rows so it shows every row at
                    // once.
                    setListOrGridViewHeightBasedOnChildren(mLvSwitchOnOff);
                }else{
                    mTvSwitchOnOff.setVisibility(View.GONE);
                    // Notifying even when the list is empty makes the adapter drop the rows it
                    // showed before.
                    mOnoffAdapter.notifyDataSetChanged();
                }
                if(settingOrderList.size() > 0) {
                    mTvSetting.setVisibility(View.VISIBLE);
                    mSettingAdapter.notifyDataSetChanged();
                    setListOrGridViewHeightBasedOnChildren(mLvSetting);
                }else{
                    mTvSetting.setVisibility(View.GONE);
                    mSettingAdapter.notifyDataSetChanged();
                }
                if(orderOrderList.size() > 0) {
                    mTvOrder.setVisibility(View.VISIBLE);
                    mOrderAdapter.notifyDataSetChanged();
                    setListOrGridViewHeightBasedOnChildren(mLvOrder);
                }else{
                    mTvOrder.setVisibility(View.GONE);
                    mOrderAdapter.notifyDataSetChanged();
                }
            }
        });
        // mLoadingDialog is shown while a request runs and dismissed when it finishes or fails.
        mOrderViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                if(aBoolean){
                    mLoadingDialog.show();
                }else{
                    mLoadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * Dispatches on the type tagged during sorting: 101 sends the stored value at once and toasts
     * the reply's Msg, 102 opens the query dialog and 103 opens the setting dialog.
     */
    @Override
    public void onItemClick(final OrderModel orderModel) {
        if(mIsLoading) return;
        switch (orderModel.type){
            case 101:
                // The item's current OrderValue is sent unchanged.
                mOrderViewModel.sendOrder(mDevice.TerId, orderModel.OrderCode, orderModel.OrderValue).observe(this, new Observer<BaseModel>() {
                    @Override
                    public void onChanged(@Nullable BaseModel model) {
                        ToastHelper.showToast(model.Msg);
                    }
                });
                break;
            case 102:
                sendOrder(orderModel);
                break;
            case 103:
                setOrder(orderModel);
                break;
        }
    }

    /**
     * Code 1072 or VK1072 gets a tracking dialog with mode and limit options; any other code gets
     * a single text field. Both write the new value into the model and send it.
     */
    private void setOrder(final OrderModel orderModel) {
        View view;
        switch (orderModel.OrderCode){
            case "1072":
            case "VK1072":
                view = View.inflate(this, R.layout.dialog_tracking, null);
                final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                final RadioButton rb_saving = (RadioButton) view.findViewById(R.id.rb_saving);
                final RadioButton rb_tracking = (RadioButton) view.findViewById(R.id.rb_tracking);
                final RadioButton rb_continue = (RadioButton) view.findViewById(R.id.rb_continue);
                final RadioButton rb_deadline = (RadioButton) view.findViewById(R.id.rb_deadline);
                final EditText et_continue = (EditText) view.findViewById(R.id.et_continue);
                final EditText et_deadline = (EditText) view.findViewById(R.id.et_deadline);
                final LinearLayout ll_tracking = (LinearLayout) view.findViewById(R.id.ll_tracking);
                titleView.setText(orderModel.Description);
                // The literal string "null" marks an item with no stored value, so the dialog
                // keeps its layout defaults. Example: "1,1,30" checks tracking, shows ll_tracking,
                // checks deadline and puts 30 into et_deadline.
                if (!orderModel.OrderValue.equals("null")) {
                    String[] split = orderModel.OrderValue.split(",");
                    // A first field of "0" means saving mode; any other value means tracking.
                    if (split[0].equals("0")) {
                        rb_saving.setChecked(true);
                        ll_tracking.setVisibility(View.GONE);
                    } else {
                        rb_tracking.setChecked(true);
                        ll_tracking.setVisibility(View.VISIBLE);
                    }
                    // The limit and number fields are optional; with only one field, only the mode
                    // is restored.
                    if (split.length > 1) {
                        if (split[1].equals("0")) {
                            rb_continue.setChecked(true);
                            rb_deadline.setChecked(false);
                            if (split.length > 2) {
                                et_continue.setText(split[2]);
                                // Moves the cursor to the end of the restored text.
                                et_continue.setSelection(et_continue.getText().toString().length());
                            }
                        } else {
                            rb_deadline.setChecked(true);
                            rb_continue.setChecked(false);
                            if (split.length > 2) {
                                et_deadline.setText(split[2]);
                                et_deadline.setSelection(et_deadline.getText().toString().length());
                            }
                        }
                    }
                }
                // Keeps ll_tracking visible exactly while rb_saving is unchecked.
                rb_saving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ll_tracking.setVisibility(View.GONE);
                        } else {
                            ll_tracking.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // rb_continue and rb_deadline are kept exclusive by hand: checking either one
                // unchecks the other.
                rb_continue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rb_deadline.setChecked(false);
                        }
                    }
                });
                rb_deadline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rb_continue.setChecked(false);
                        }
                    }
                });
                // Focusing a number field selects the option that field belongs to, so the value
                // read on confirm comes from the field the user typed in.
                et_continue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            rb_continue.setChecked(true);
                            rb_deadline.setChecked(false);
                        }
                    }
                });
                // Same as for et_continue, for the deadline option.
                et_deadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            rb_continue.setChecked(false);
                            rb_deadline.setChecked(true);
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds "mode,limit,number"; e.g. tracking with deadline 30 gives
                        // "1,1,30". Deadline takes the number from et_deadline, continue from
                        // et_continue.
                        String value;
                        if (rb_saving.isChecked()) {
                            if (rb_continue.isChecked()) {
                                value = "0,0," + et_continue.getText().toString();
                            } else {
                                value = "0,1," + et_deadline.getText().toString();
                            }
                        } else {
                            if (rb_continue.isChecked()) {
                                value = "1,0," + et_continue.getText().toString();
                            } else {
                                value = "1,1," + et_deadline.getText().toString();
                            }
                        }
                        // Stored on the model so this dialog prefills the value when reopened for
                        // the same item, until the list is fetched again.
                        orderModel.OrderValue = value;
                        // No observer is attached, so this send shows no toast; only the loading
                        // dialog reflects it.
                        mOrderViewModel.sendOrder(mDevice.TerId,orderModel.OrderCode,orderModel.OrderValue);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            default:
                // A generic dialog that shows the description and help text and edits the raw
                // value.
                view = View.inflate(this,R.layout.alert_dialog,null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
                final EditText et_msg = (EditText) view.findViewById(R.id.et_msg);
                tv_title.setText(orderModel.Description);
                tv_help.setText(orderModel.HelpText);
                // The "null" literal becomes an empty field instead of the text null.
                if(orderModel.OrderValue.equals("null")) {
                    et_msg.setText("");
                }else{
                    et_msg.setText(orderModel.OrderValue);
                }
                et_msg.setSelection(et_msg.getText().toString().length());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Whatever is typed is sent as-is, including an empty string.
                                orderModel.OrderValue = et_msg.getText().toString();
                                mOrderViewModel.sendOrder(mDevice.TerId,orderModel.OrderCode,orderModel.OrderValue);
                            }
                        })
                        .setNegativeButton(R.string.cancel,null);
                alertDialog.show();
                break;
        }
    }

    /**
     * 发送查询指令
     */
    private void sendOrder(final OrderModel orderModel) {
        // Setting the flag before refetching lets the backing lists update without redrawing the
        // sections; the dialog below uses the model as it was when tapped.
        showQueryResult = true;
        mOrderViewModel.getOrderListByTerId(mDevice.TerId);
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(orderModel.Description);
        // The stored value is shown only when it is non-empty and the description starts with 查询
        // or the code is 1032.
        if(orderModel.OrderValue != null && !orderModel.OrderValue.isEmpty() &&
                (orderModel.Description.startsWith("查询") || orderModel.OrderCode.equals("1032")))
            builder.setMessage(stringFormat(orderModel.OrderValue));
        // A value longer than five characters labels the button research and otherwise confirm;
        // "12345" gives confirm and "123456" gives research.
        builder.setNegativeButton(R.string.cancel,null).setPositiveButton(orderModel.OrderValue != null && orderModel.OrderValue.length() > 5 ? R.string.research : R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A query always sends an empty value, and the reply's Msg is toasted.
                mOrderViewModel.sendOrder(mDevice.TerId,orderModel.OrderCode,"").observe(DeviceOrderActivity.this, new Observer<BaseModel>() {
                    @Override
                    public void onChanged(@Nullable BaseModel model) {
                        ToastHelper.showToast(model.Msg);
                    }
                });
            }
        }).show();
    }

    /**
     * Turns every carriage return into CR LF: "a\rb" becomes "a\r\nb", and an existing "\r\n"
     * becomes "\r\n\n".
     */
    public String stringFormat(String a){
        return a.replace("\r","\r\n");
    }

    /**
     * 根据子项重新计算ListView或GridView的高度
     */
    public void setListOrGridViewHeightBasedOnChildren(View listView) {
        // Each row is built from the adapter and measured with measure(0, 0), an unspecified spec,
        // and the heights are added with one divider between each pair of rows. Example: three
        // rows of 40 px with a 2 px divider give 124. Callers here pass only non-empty lists.
        if (listView instanceof ListView) {

            ListView listView1 = (ListView) listView;
            ListAdapter listAdapter = listView1.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView1);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView1.getLayoutParams();
            params.height = totalHeight + (listView1.getDividerHeight() * (listAdapter.getCount() - 1));

            listView1.setLayoutParams(params);
        } else if (listView instanceof GridView) {
            GridView listView2 = (GridView) listView;
            ListAdapter listAdapter2 = listView2.getAdapter();
            if (listAdapter2 == null) {
                return;
            }

            int totalHeight2 = 0;
            // The loop runs getCount() / getNumColumns() times with integer division, so 7 items
            // in 3 columns measure two items.
            for (int i = 0; i < listAdapter2.getCount() / listView2.getNumColumns(); i++) {
                View listItem = listAdapter2.getView(i, null, listView2);
                listItem.measure(0, 0);
                totalHeight2 += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params2 = listView2.getLayoutParams();
            int verticalSpacing = listView2.getVerticalSpacing();
            // The vertical spacing is multiplied by the item count minus one.
            params2.height = totalHeight2 + (verticalSpacing * (listAdapter2.getCount() - 1));

            listView2.setLayoutParams(params2);
        }

    }
}
