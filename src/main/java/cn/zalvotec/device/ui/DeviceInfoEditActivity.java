/*
 * Edits a device record handed in by DeviceInfoActivity and saves it through DeviceInfoViewModel,
 * using the current user fetched from the user component. The save tap copies every form field
 * into the shared DeviceInfoModel. If the device name changed, a name save runs first and, only on
 * success, chains the info save. The int flag tells one shared observer which reply it is
 * handling. A successful info save returns the model with RESULT_OK and closes the screen, and the
 * install and buy times come from two date pickers that keep only the date part.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;
import cn.zalvotec.device.widget.datepicker.GregorianDatePicker;

import com.billy.cc.core.component.CC;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText mDeviceInfoDeviceName;
    private EditText mDeviceInfoUserName;
    private EditText mDeviceInfoUserConnectPhoneNum;
    private EditText mDeviceInfoPlateNum;
    private TextView mDeviceInfoInstallTime;
    private TextView mDeviceInfoBuyTime;
    private EditText mDeviceInfoRemarks;
    private TextView mTvClearMsg;
    private DeviceInfoModel mDeviceInfoModel;
    private boolean mIsLoading;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    /**
     * Read from the user component in onCreate and passed to the ViewModel factory, whereas the
     * viewing screen passes null.
     */
    private User mUser;
    /**
     * One observer serves both the name-save and the info-save LiveData. The flag field, not the
     * LiveData that emitted, decides how each reply is handled.
     */
    private Observer<BaseModel> mObserver;
    /**
     * The name held before the pending rename. It is put back into the model when the name save
     * fails.
     */
    private String mOldDeviceName;
    /**
     * Formats the current time for the pickers' start value and their second bound; the pattern
     * has minutes but no seconds.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * 2 means a name save is outstanding and an info save must follow; 1 means the next reply is
     * the final info-save result. onClick sets the value before each request, and the observer
     * lowers it from 2 to 1.
     */
    int flag = 1;
    private GregorianDatePicker gregorianDatePicker_buytime;
    private GregorianDatePicker gregorianDatePicker_setuptime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_edit);
        mDeviceInfoModel = getIntent().getParcelableExtra(DeviceInfoActivity.DEVICE_INFO);
        // Fetches the user with a blocking component call and casts it to User. It must be
        // available before subscribeUI builds the factory.
        mUser = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call()
                .getDataItem("user_key_user");
        initView();
        addListener(R.id.rl_return, R.id.device_info_plate_install_time, R.id.device_info_plate_buy_time, R.id.tv_clear_msg);
        subscribeUI();
        initDatePicker();
    }

    private void initView() {
        View rlHeadContainer = findViewById(R.id.rl_head_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlHeadContainer.getLayoutParams();
        // Fixes the header at 50dp, converted to pixels for this screen's density.
        layoutParams.height = ScreenUtil.dip2px(this, 50.0F);
        rlHeadContainer.setLayoutParams(layoutParams);
        mTvClearMsg = findViewById(R.id.tv_clear_msg);
        mTvClearMsg.setText(R.string.device_info_save);
        mTvClearMsg.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.device_info_edit_tv_title);
        mDeviceInfoDeviceName = findViewById(R.id.device_info_device_name);
        mDeviceInfoDeviceName.requestFocus();
        mDeviceInfoUserName = findViewById(R.id.device_info_user_name);
        mDeviceInfoUserConnectPhoneNum = findViewById(R.id.device_info_user_connect_phone_num);
        mDeviceInfoPlateNum = findViewById(R.id.device_info_plate_num);
        mDeviceInfoInstallTime = findViewById(R.id.device_info_plate_install_time);
        mDeviceInfoBuyTime = findViewById(R.id.device_info_plate_buy_time);
        mDeviceInfoRemarks = findViewById(R.id.device_info_plate_remarks);
        // The fields are filled only when a model was passed in.
        if (mDeviceInfoModel != null) {
            mDeviceInfoDeviceName.setText(mDeviceInfoModel.TerName);
            Editable text = mDeviceInfoDeviceName.getText();
            // Puts the caret after the prefilled name, so typing appends to it.
            Selection.setSelection(text, text.length());

            mDeviceInfoUserName.setText(mDeviceInfoModel.Contact);
            mDeviceInfoUserConnectPhoneNum.setText(mDeviceInfoModel.Tel);
            mDeviceInfoPlateNum.setText(mDeviceInfoModel.PlateNo);
            mDeviceInfoInstallTime.setText(mDeviceInfoModel.SetupTime);
            // Reads the buy time from the nested Car object, the same place the viewing screen
            // shows it from.
            mDeviceInfoBuyTime.setText(mDeviceInfoModel.Car.BuyTime);
            mDeviceInfoRemarks.setText(mDeviceInfoModel.Remark);
        }
    }

    private void subscribeUI() {
        mDeviceInfoViewModel = ViewModelProviders.of(this,
                new DeviceInfoViewModel.Factory(new DeviceRepository(), mUser)).get(DeviceInfoViewModel.class);
        mObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel baseModel) {
                // A reply while flag is 2 is the name save's. Lowering flag first makes the
                // chained info save's reply fall through to the else branch.
                if (flag == 2) {
                    flag--;
                    if (!baseModel.IsSuccess) {
                        // Rolls back the rename and stops, so no info save is sent. The other
                        // fields copied in onClick stay in the model.
                        mDeviceInfoModel.TerName = mOldDeviceName;
                        ToastHelper.showToast(baseModel.Msg);
                        return;
                    }
                    // Attaches the same observer to the info-save LiveData; with flag now 1, its
                    // reply is treated as the final result.
                    mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel).observe(DeviceInfoEditActivity.this, mObserver);
                } else {
                    // The info save's message is shown here. On failure the screen stays open
                    // with the edits in place.
                    ToastHelper.showToast(baseModel.Msg);
                    if (baseModel.IsSuccess) {
                        Intent intent = new Intent();
                        intent.putExtra(DeviceInfoActivity.DEVICE_INFO, mDeviceInfoModel);
                        // Sends the saved model back under DEVICE_INFO, so DeviceInfoActivity can
                        // repaint without reloading.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        };
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Stores the loading state that onClick checks, so a second save is blocked while
                // one is running.
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_clear_msg) {
            // Ignores save taps while a request is in flight, so a double tap cannot send the same
            // save twice.
            if (mIsLoading) return;
            String deviceName = mDeviceInfoDeviceName.getText().toString().trim();
            mDeviceInfoModel.Contact = mDeviceInfoUserName.getText().toString().trim();
            mDeviceInfoModel.Tel = mDeviceInfoUserConnectPhoneNum.getText().toString().trim();
            mDeviceInfoModel.PlateNo = mDeviceInfoPlateNum.getText().toString().trim();
            mDeviceInfoModel.SetupTime = mDeviceInfoInstallTime.getText().toString().trim();
            mDeviceInfoModel.Car.BuyTime = mDeviceInfoBuyTime.getText().toString().trim();
            // Writes the buy time both to Car and to the model's own BuyTime field, keeping the
            // two copies equal.
            mDeviceInfoModel.BuyTime = mDeviceInfoModel.Car.BuyTime;
            mDeviceInfoModel.Remark = mDeviceInfoRemarks.getText().toString().trim();
            // Detects a rename by comparing the trimmed text with the stored name. For example,
            // stored "A" and typed " A " count as unchanged and go straight to the info save.
            if (!mDeviceInfoModel.TerName.equals(deviceName)) {
                mOldDeviceName = mDeviceInfoModel.TerName;
                mDeviceInfoModel.TerName = deviceName;
                // Set before the request, so the first reply the observer sees is routed to the
                // name-save branch.
                flag = 2;
                mDeviceInfoViewModel.saveDeviceName(mDeviceInfoModel).observe(this, mObserver);
            } else {
                flag = 1;
                mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel).observe(this, mObserver);
            }
        } else if (id == R.id.device_info_plate_install_time) {
            // An empty or one-character field opens the picker at the current time. Otherwise the
            // stored yyyy-MM-dd value gets " 00:00:00" appended before it is shown.
            String s = mDeviceInfoInstallTime.getText().toString().trim();
            if (TextUtils.isEmpty(s) || s.length() <= 1) {
                gregorianDatePicker_setuptime.show(format.format(new Date()));
            } else {
                gregorianDatePicker_setuptime.show(s + " 00:00:00");
            }
        } else if (id == R.id.device_info_plate_buy_time) {
            // Uses the same rule as the install time, for the buy-time picker.
            String s = mDeviceInfoBuyTime.getText().toString().trim();
            if (TextUtils.isEmpty(s) || s.length() <= 1) {
                gregorianDatePicker_buytime.show(format.format(new Date()));
            } else {
                gregorianDatePicker_buytime.show(s + " 00:00:00");
            }
        }
    }

    //时间选择器
    private void initDatePicker() {
        // Each picker gets a fixed starting time string and the current time formatted with
        // format, both captured when the screen is created.
        gregorianDatePicker_setuptime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // Keeps only the text before the first space, so a yyyy-MM-dd HH:mm result is
                    // stored as yyyy-MM-dd.
                    mDeviceInfoInstallTime.setText(time.split(" ")[0]);
                }
            }
        }, "2016-01-01 00:00", format.format(new Date()));
        gregorianDatePicker_setuptime.showSpecificTime(false);
        gregorianDatePicker_setuptime.setIsLoop(true);

        gregorianDatePicker_buytime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // Trims the buy-time result to the date part in the same way.
                    mDeviceInfoBuyTime.setText(time.split(" ")[0]);
                }
            }
        }, "2016-01-01 00:00", format.format(new Date()));
        gregorianDatePicker_buytime.showSpecificTime(false);
        gregorianDatePicker_buytime.setIsLoop(true);
    }
}
