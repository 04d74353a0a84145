/*
 * Opens the dialogs behind device command list items and posts the chosen command through
 * DeviceManagerViewModel. addRequestListener picks the flow by isSendOrder: 100 posts at once, 101
 * shows a query dialog, and 102 shows a setting form that writes NewValue before posting. The
 * constructor subscribes two observers, but only when the context is a DeviceManagerActivity. One
 * clears the in-flight flag and toasts the post result. The other copies a refreshed OrderValue
 * into the current order and its dialog. mOrder, builder and queryDialog hold only the most recent
 * request, so a newer call replaces what the observers update.
 */
package com.zalvotec.appelectrocar.biz;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.devicemanager.DeviceManagerActivity;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;

import xyz.norbenex.arch.ModuleResult;

public class DeviceOrderBiz {

    private DeviceOrder mOrder;
    private final DeviceManagerViewModel mDeviceManagerViewModel;
    private AlertDialog.Builder builder;
    private AlertDialog queryDialog;
    /**
     * Static, so it is shared by every instance. It is set true after each post, and within this
     * class only the post observer sets it back to false.
     */
    public static boolean isRunningAsyncTask = false;//指令请求进行中标志
    private Context mContext;
    private DeviceManagerActivity activity;

    /**
     * The observer fields are built by field initializers, which run before this body, so they are
     * not null when passed to observe. Because the activity is the lifecycle owner, delivery stops
     * once the activity is destroyed.
     */
    public DeviceOrderBiz(Context context, DeviceManagerViewModel deviceManagerViewModel) {
        mContext = context;
        mDeviceManagerViewModel = deviceManagerViewModel;
        if (context instanceof DeviceManagerActivity) {
            activity = (DeviceManagerActivity) context;
            mDeviceManagerViewModel.postDeviceOrderResult.observe(activity, mPostDeviceOrderObserver);
            mDeviceManagerViewModel.getDeviceOrderArrayListResult.observe(activity, getDeviceOrderArrayListOberver);
        }
    }

    public void addRequestListener(final int terId, final View v, final DeviceOrder order, String desc, final int isSendOrder) {
        this.mOrder = order;
        // Nothing happens unless the order's Description equals desc. This keeps the handler
        // acting only for the list item that was tapped.
        if (order.Description.equals(desc)) { // 同一列表项都执行
            if (isSendOrder == 100) { //开关机
                if (order.Description.equals(desc)) {
                    mDeviceManagerViewModel.postDeviceOrder(terId, order, v);
                    isRunningAsyncTask = true;  //指令请求进行中
                }
                LogUtil.e("toast-post-onoff", "onoff");
            } else if (isSendOrder == 101) { //指令查询
                LogUtil.e("toast-post-order", "order");
                builder = new AlertDialog.Builder(mContext);
                // Only descriptions starting with the query prefix, or OrderCode "1032", fetch the
                // order list and fill the dialog message. Other descriptions reach the dialog
                // below with no message.
                if (desc.startsWith("查询") || "1032".equals(order.OrderCode)) { //查询类指令, 需要有 orderValue, 指令相关联的的值

                    // The list reply is matched by Description in getDeviceOrderArrayListOberver.
                    // It writes the fresh OrderValue into mOrder and into the shown dialog's message.
                    mDeviceManagerViewModel.getDeviceOrderArrayList(terId); // 获取指令列表以更新查询结果

                    builder.setMessage(""); // keeps the message view, so the refreshed value can show
                    if (!TextUtils.isEmpty(order.OrderValue)) builder.setMessage(tagValueRegu(order.OrderValue));
                    else if (!TextUtils.isEmpty(order.OptionLabels)) ;//此处 optionLabels 代表的是下拉列表显示和可选值，是否需要添加查询结果下拉列表框暂未确定。

                }
                String confirm;
                // Picks the positive button label from the current value's length. For example,
                // "12345" (5 characters) shows confirm, while "123456" shows research. OrderValue
                // must not be null here.
                if (order.OrderValue.length() > 5) {  //指令值较长时, 按钮显示为重新查询
                    confirm = mContext.getResources().getString(R.string.research);
                } else {
                    confirm = mContext.getResources().getString(R.string.confirm);
                }

                builder.setTitle(order.Description);
                // The dialog is shown right away, whether or not the list reply has arrived. The
                // list observer updates the builder before show and the live dialog after it.
                // Pressing the positive button posts the same order again with no view.
                queryDialog = builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeviceManagerViewModel.postDeviceOrder(terId, order, null);
                        isRunningAsyncTask = true;
                    }
                }).show();

            } else if (isSendOrder == 102) { //设置
                LogUtil.e("toast-post-set", "set");
                // The VK prefix is stripped before the comparison, so both "VK1072" and "1072"
                // open the tracking form.
                if (paserOrderCodeToInt(order.OrderCode).equals("1072")) { //设置主动上报

                    final View v_dialog = View.inflate(mContext, R.layout.dialog_tracking, null);
                    TextView tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
                    tv_title.setText(order.Description);

                    final RadioButton rb_saving = (RadioButton) v_dialog.findViewById(R.id.rb_saving);
                    final RadioButton rb_tracking = (RadioButton) v_dialog.findViewById(R.id.rb_tracking);
                    final RadioButton rb_continue = (RadioButton) v_dialog.findViewById(R.id.rb_continue);
                    final RadioButton rb_deadline = (RadioButton) v_dialog.findViewById(R.id.rb_deadline);
                    final EditText et_continue = (EditText) v_dialog.findViewById(R.id.et_continue);
                    final EditText et_deadline = (EditText) v_dialog.findViewById(R.id.et_deadline);
                    final LinearLayout ll_tracking = (LinearLayout) v_dialog.findViewById(R.id.ll_tracking);

                    // OrderValue has the form type,mode,number. The literal text "null" means
                    // there is no value yet, and the radio buttons keep their layout defaults.
                    if (!order.OrderValue.equals("null")) {
                        String[] values = order.OrderValue.split(",");
                        // 上传类型
                        if (values[0].equals("0")) {
                            rb_saving.setChecked(true);
                            ll_tracking.setVisibility(View.GONE);
                        } else {
                            rb_tracking.setChecked(true);
                            ll_tracking.setVisibility(View.VISIBLE);
                        }
                        //缺省位为RB_Continue有效
                        if (values.length > 1) {
                            if (values[1].equals("0")) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);
                                if (values.length > 2) {
                                    et_continue.setText(values[2]);
                                    et_continue.setSelection(et_continue.getText().toString().length());
                                }

                            } else {
                                rb_deadline.setChecked(true);
                                rb_continue.setChecked(false);
                                if (values.length > 2) {
                                    et_deadline.setText(values[2]);
                                    et_deadline.setSelection(et_deadline.getText().toString().length());
                                }

                            }
                        }
                    }

                    // Unchecking saving, for example by picking tracking, shows the tracking
                    // section again.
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
                    // The continue and deadline buttons are made exclusive by hand: checking one
                    // clears the other.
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

                    // Focusing either text field selects its option, so the number typed there is
                    // the one used when confirmed.
                    et_continue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);
                            }
                        }
                    });
                    et_deadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                rb_continue.setChecked(false);
                                rb_deadline.setChecked(true);
                            }
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(v_dialog);
                    builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds type,mode,number again. The type is 0 when saving is checked
                            // and 1 otherwise. The mode is 0 for continue and 1 otherwise, with
                            // the number taken from the matching field. For example, tracking with
                            // deadline 30 gives "1,1,30".
                            String newValue = "";
                            if (rb_saving.isChecked()) {
                                if (rb_continue.isChecked()) {
                                    newValue = "0,0," + et_continue.getText().toString();
                                } else {
                                    newValue = "0,1," + et_deadline.getText().toString();
                                }
                            } else {
                                if (rb_continue.isChecked()) {
                                    newValue = "1,0," + et_continue.getText().toString();
                                } else {
                                    newValue = "1,1," + et_deadline.getText().toString();
                                }
                            }
                            order.NewValue = newValue;
                            // rb_saving is passed as the view argument of the post.
                            mDeviceManagerViewModel.postDeviceOrder(terId, order, rb_saving);
                            isRunningAsyncTask = true;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
                } else { //其余设置指令都使用此处
                    final View v_dialog = View.inflate(mContext, R.layout.alert_dialog, null);
                    TextView tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
                    TextView tv_help = (TextView) v_dialog.findViewById(R.id.tv_help);
                    final EditText et_msg = (EditText) v_dialog.findViewById(R.id.et_msg);
                    tv_title.setText(order.Description);
                    tv_help.setText(order.HelpText);
                    // The text "null" becomes an empty field. Any other value is shown for
                    // editing, with the cursor placed after it.
                    if (order.OrderValue.equals("null")) {
                        et_msg.setText("");
                    } else {
                        et_msg.setText(order.OrderValue);
                    }
                    et_msg.setSelection(et_msg.getText().toString().length()); //光标显示在末尾
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(v_dialog);
                    builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String editValue = et_msg.getText().toString();
                            // Whatever is typed, even an empty string, becomes NewValue and is
                            // posted with the EditText as the view argument.
                            order.NewValue = editValue;
                            mDeviceManagerViewModel.postDeviceOrder(terId, order, et_msg);
                            isRunningAsyncTask = true;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
                }

            }
        }
    }

    /**
     * 把指令转换字符类型数值
     */
    public static String paserOrderCodeToInt(String orderCode) {
        // Removes every "VK" in the code, for example "VK1072" becomes "1072".
        // paserOrderCodeToString reverses this for codes with no other VK inside.
        return orderCode.replace("VK", "");
    }

    /**
     * 把指令转换字符类型
     */
    public static String paserOrderCodeToString(String orderCode) {
        return "VK" + orderCode;
    }

    public String tagValueRegu(String orderValue) {
        // Turns each carriage return into CR LF so the dialog breaks lines. For example, "a\rb"
        // becomes "a\r\nb". A value that already holds "\r\n" ends up with "\r\n\n".
        return orderValue.replace("\r", "\r\n");
    }

    private Observer<ModuleResult<OrderResult>> mPostDeviceOrderObserver =
            new Observer<ModuleResult<OrderResult>>() {
                @Override
                public void onChanged(@Nullable ModuleResult<OrderResult> orderResultModuleResult) {
                    // The flag is cleared before anything else, so it is reset even when the code
                    // below throws.
                    isRunningAsyncTask = false;
                    try {
                        OrderResult result = orderResultModuleResult.data;
                        // A null result or an empty Msg shows the no-network message instead.
                        // Exceptions, such as a null wrapper or a null mOrder, are printed and
                        // swallowed.
                        if (result != null && !TextUtils.isEmpty(result.Msg)) {
                            MyToast.makeText(result.Msg);
                        } else { // 下发设备指令失败,用于无网络
                            MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
                        }
                        LogUtil.e("toast-post", mOrder.Description);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
    private Observer<ModuleResult<ArrayList<DeviceOrder>>> getDeviceOrderArrayListOberver =
            new Observer<ModuleResult<ArrayList<DeviceOrder>>>() {
                @Override
                public void onChanged(@Nullable ModuleResult<ArrayList<DeviceOrder>> arrayListModuleResult) {
                    try {
                        ArrayList<DeviceOrder> result = arrayListModuleResult.data;
                        if (result != null && result.size() > 0) {
                            for (DeviceOrder order : result) {
                                // Only the entry whose Description matches the current order is
                                // used. Its OrderValue is written into mOrder, which is the same
                                // object given to addRequestListener, so the caller's order
                                // changes too.
                                if (mOrder != null && mOrder.Description.equals(order.Description)) { //此处只赋值当前指令的返回信息
                                    mOrder.OrderValue = order.OrderValue;
                                    if (!TextUtils.isEmpty(mOrder.OrderValue) && builder != null)
                                        builder.setMessage(tagValueRegu(mOrder.OrderValue));
                                    // setMessage on a dialog that is already showing only takes
                                    // effect because the builder was given a message before show.
                                    if (!TextUtils.isEmpty(mOrder.OrderValue) && queryDialog != null && queryDialog.isShowing())
                                        queryDialog.setMessage(tagValueRegu(mOrder.OrderValue));
                                    LogUtil.e("toast-get", mOrder.Description);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

}
