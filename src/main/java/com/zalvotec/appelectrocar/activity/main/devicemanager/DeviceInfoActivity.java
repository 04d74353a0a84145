/*
 * Shows the stored details of one device, identified by the "terId" intent extra, as read-only
 * text. onCreate builds the views and shows a loading dialog, registers an observer on the view
 * model's device-info LiveData, and then asks the view model to load that device. The observer
 * copies the loaded entity into the fields and closes the dialog. The edit button passes terId and
 * the current entity to DeviceInfoEditActivity with request code 202. A 303 result brings back an
 * updated entity, which refreshes the fields the edit screen can change.
 */
package com.zalvotec.appelectrocar.activity.main.devicemanager;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.entity.DeviceinfoEntity;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.DeviceinfoViewModel;

import xyz.norbenex.arch.ModuleResult;

public class DeviceInfoActivity extends PermissionActivity {

    private TextView device_info_imei, device_info_device_name, device_info_device_type, device_info_device_traffic_card, device_info_user_name, device_info_user_connect_phone_num, device_info_plate_num
            , device_info_install_time, device_info_buy_time, device_info_turn_on_time, device_info_service_due, device_info_remarks;
    private TextView tv_edit_or_save;
    private DeviceinfoViewModel deviceinfoViewModel;
    private int terId;
    /**
     * Holds the most recent device entity, either from the load or from the edit screen's result;
     * it stays null until the first load delivers data, so an early tap on edit passes null.
     */
    private DeviceinfoEntity entity;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_device);
        // -1 is used when the extra is absent, and that value is sent to the view model unchanged.
        terId = getIntent().getIntExtra("terId", -1);
        initView();
        initListen();
        // initModel must run before initData, because initData calls the view model that initModel
        // assigns.
        initModel();
        initData();
    }

    private void initView() {
        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText(getS(R.string.device_info_tv_title));
        tv_edit_or_save = ((TextView) findViewById(R.id.tv_clear_msg));
        tv_edit_or_save.setText(getS(R.string.device_info_edit));
        tv_edit_or_save.setVisibility(View.VISIBLE);

        device_info_imei = ((TextView) findViewById(R.id.device_info_imei));
        device_info_device_name = ((TextView) findViewById(R.id.device_info_device_name));
        device_info_device_type = ((TextView) findViewById(R.id.device_info_device_type));
        device_info_device_traffic_card = ((TextView) findViewById(R.id.device_info_device_traffic_card));
        device_info_user_name = ((TextView) findViewById(R.id.device_info_user_name));
        device_info_user_connect_phone_num = ((TextView) findViewById(R.id.device_info_user_connect_phone_num));
        device_info_plate_num = ((TextView) findViewById(R.id.device_info_plate_num));
        device_info_install_time = ((TextView) findViewById(R.id.device_info_plate_install_time));
        device_info_buy_time = ((TextView) findViewById(R.id.device_info_plate_buy_time));
        device_info_turn_on_time = ((TextView) findViewById(R.id.device_info_plate_turn_on_time));
        device_info_service_due = ((TextView) findViewById(R.id.device_info_plate_service_due));
        device_info_remarks = ((TextView) findViewById(R.id.device_info_plate_remarks));

        // The dialog shown here is dismissed only by the device-info observer once a result
        // arrives.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
    }

    private void initListen() {
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_edit_or_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceInfoActivity.this, DeviceInfoEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("terId", terId);
                bundle.putParcelable("entity", entity);
                intent.putExtras(bundle);
                startActivityForResult(intent, 202);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 303 from the edit screen triggers a refresh; its return arrow just
        // finishes, so no 303 arrives and the display is left as it was.
        if (requestCode == 202 && resultCode == 303) {
            // The field is replaced even when the result carries no entity, and in that case the
            // old text stays on screen.
            entity = data.getExtras().getParcelable("entity");
            if (entity != null) {
                // Only the seven editable fields are refreshed; IMEI, type, traffic card, turn-on
                // time and service due keep the loaded values.
                device_info_device_name.setText(entity.getTerName());
                device_info_user_name.setText(entity.getContact());
                device_info_user_connect_phone_num.setText(entity.getTel());
                device_info_plate_num.setText(entity.getPlateNo());
                device_info_install_time.setText(entity.getSetupTime());
                device_info_buy_time.setText(entity.getBuyTime());
                device_info_remarks.setText(entity.getRemark());
            }
        }
    }

    private void initModel() {
        // The ViewModel is scoped to this activity, so it outlasts configuration changes such as
        // rotation.
        deviceinfoViewModel = ViewModelProviders.of(this).get(DeviceinfoViewModel.class);
        deviceinfoViewModel.getDeviceinfoResult.observe(this, getDeviceinfoObserver);
    }

    private void initData() {
        deviceinfoViewModel.getDeviceInfo(terId);
    }

    Observer<ModuleResult<DeviceinfoEntity>> getDeviceinfoObserver = new Observer<ModuleResult<DeviceinfoEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<DeviceinfoEntity> deviceinfoEntityModuleResult) {
            // The entity field is overwritten even when the result has no data, which leaves the
            // edit button passing null.
            entity = deviceinfoEntityModuleResult.data;
            try {
                if (entity != null) {
                    device_info_imei.setText(entity.getIMEI());
                    device_info_device_name.setText(entity.getTerName());
                    device_info_device_type.setText(entity.getTerTypeCode());
                    device_info_device_traffic_card.setText(entity.getMobile());
                    device_info_user_name.setText(entity.getContact());
                    device_info_user_connect_phone_num.setText(entity.getTel());
                    device_info_plate_num.setText(entity.getPlateNo());
                    device_info_install_time.setText(entity.getSetupTime());
                    device_info_buy_time.setText(entity.getBuyTime());
                    device_info_turn_on_time.setText(entity.getInNetTime());
                    device_info_service_due.setText(entity.getExpireTime());
                    device_info_remarks.setText(entity.getRemark());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The dialog is closed here and again after the try, so it closes whether or not
                // filling the fields throws.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
}
