/*
 * Shows a read-only summary of one device's record. The selected device arrives as a parcelable
 * extra, and its TerId drives a DeviceInfoViewModel query. Each DeviceInfoModel that comes back is
 * written into the text views by refreshUI. A second LiveData reports loading state; it toggles
 * the shared loading dialog and blocks the edit tap. Tapping the header's right-hand text opens
 * DeviceInfoEditActivity with the current model, and a RESULT_OK reply swaps in the edited model
 * without a new query.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 传递的设备信息
     */
    public static String DEVICE_INFO = "device_info";

    /**
     * Request code for the edit screen; onActivityResult acts only on replies that carry it.
     */
    private static final int DEVICE_INFO_EDIT = 25748;
    private TextView mEtDeviceImei;
    private TextView mEtDeviceName;
    private TextView mEtDeviceType;
    private TextView mEtDeviceNumber;
    private TextView mEtDeviceConsumerName;
    private TextView mEtDeviceConsumerPhone;
    private TextView mEtDeviceConsumerCarNumber;
    private TextView mEtDeviceInstallTime;
    private TextView mEtDeviceBuyTime;
    private TextView mEtDeviceServiceStartTime;
    private TextView mEtDeviceServiceEndTime;
    private TextView mEtDeviceRemark;
    private TextView mTvClearMsg;
    /**
     * 设备
     */
    private Device mSelectDevice;
    /**
     * Latest value from the loading LiveData; while it is true, the edit tap is ignored.
     */
    private Boolean mIsLoading;
    /**
     * Holds the model from the ViewModel or from the edit screen. It is null until the first
     * delivery, and refreshUI and the edit tap do nothing while it is null.
     */
    private DeviceInfoModel mDeviceInfoModel;
    private DeviceInfoViewModel mDeviceInfoViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // The selected device has its own extra key, separate from DEVICE_INFO. Its TerId is read
        // in subscribeUI and onClick, so the extra must be present.
        mSelectDevice = getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        addListener(R.id.rl_return, R.id.tv_clear_msg, R.id.ll_device_photo);
        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.ll_device_photo).setVisibility(View.GONE);
        mTvClearMsg = findViewById(R.id.tv_clear_msg);
        mTvClearMsg.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.device_info_tv_title);
        mEtDeviceImei = findViewById(R.id.tv_device_imei);
        mEtDeviceName = findViewById(R.id.tv_device_name);
        mEtDeviceType = findViewById(R.id.tv_device_type);
        mEtDeviceNumber = findViewById(R.id.tv_device_number);
        mEtDeviceConsumerName = findViewById(R.id.tv_device_consumer_name);
        mEtDeviceConsumerPhone = findViewById(R.id.tv_device_consumer_phone);
        mEtDeviceConsumerCarNumber = findViewById(R.id.tv_device_consumer_car_number);
        mEtDeviceInstallTime = findViewById(R.id.tv_device_install_time);
        mEtDeviceBuyTime = findViewById(R.id.tv_device_buy_time);
        mEtDeviceServiceStartTime = findViewById(R.id.tv_device_service_start_time);
        mEtDeviceServiceEndTime = findViewById(R.id.tv_device_service_end_time);
        mEtDeviceRemark = findViewById(R.id.tv_device_remark);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_clear_msg) {
            if (mDeviceInfoModel == null || mIsLoading) return;
            Intent intent = new Intent(this, DeviceInfoEditActivity.class);
            // Puts the selected device's TerId on the model before it is parcelled, so the edit
            // screen works on the same terminal that was queried.
            mDeviceInfoModel.TerId = mSelectDevice.TerId;
            intent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(intent, DEVICE_INFO_EDIT);
        } else if (id == R.id.ll_device_photo) {
            Intent intent = new Intent(this, DevicePhotoActivity.class);
            intent.putExtra("terid", String.valueOf(mSelectDevice.TerId));
            startActivity(intent);
        }
    }

    /**
     * 订阅
     */
    private void subscribeUI() {
        // Builds the factory with a fresh repository and no user. ViewModelProviders keys the
        // instance to this activity, so a rotation reuses the existing ViewModel.
        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(new DeviceRepository(), null)).get(DeviceInfoViewModel.class);
        // With this activity as lifecycle owner, updates arrive only while it is started. A null
        // delivery leaves the views unchanged, because refreshUI checks for null.
        mDeviceInfoViewModel.getDeviceInfo(String.valueOf(mSelectDevice.TerId)).observe(this, new Observer<DeviceInfoModel>() {
            @Override
            public void onChanged(@Nullable DeviceInfoModel deviceInfoModel) {
                mDeviceInfoModel = deviceInfoModel;
                refreshUI();
            }
        });
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    private void refreshUI() {
        if (mDeviceInfoModel != null) {
            mEtDeviceImei.setText(mDeviceInfoModel.IMEI);
            mEtDeviceName.setText(mDeviceInfoModel.TerName);
            mEtDeviceType.setText(mDeviceInfoModel.TerTypeCode);
            mEtDeviceNumber.setText(mDeviceInfoModel.Mobile);
            mEtDeviceConsumerName.setText(mDeviceInfoModel.Contact);
            mEtDeviceConsumerPhone.setText(mDeviceInfoModel.Tel);
            mEtDeviceConsumerCarNumber.setText(mDeviceInfoModel.PlateNo);
            mEtDeviceInstallTime.setText(mDeviceInfoModel.SetupTime);
            mEtDeviceBuyTime.setText(mDeviceInfoModel.Car.BuyTime);
            // Swaps the "T" separator for a space and keeps the first 19 characters, so
            // yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss. The value must be at least 19
            // characters long.
            mEtDeviceServiceStartTime.setText(mDeviceInfoModel.InNetTime.replace("T", " ").substring(0, 19));
            mEtDeviceServiceEndTime.setText(mDeviceInfoModel.ExpireTime.replace("T", " ").substring(0, 19));
            mEtDeviceRemark.setText(mDeviceInfoModel.Remark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEVICE_INFO_EDIT && resultCode == RESULT_OK) {
            // The returned model replaces the local copy directly; the ViewModel is not asked to
            // reload.
            mDeviceInfoModel = data.getParcelableExtra(DEVICE_INFO);
            refreshUI();
        }
    }
}
