/*
 * Edits a device's name, contact, phone, plate number, install date, buy date and remark. It
 * receives terId and the current entity through intent extras and prefills the inputs from them.
 * Save copies the inputs into the entity. If the name is unchanged it posts the other fields
 * directly; otherwise it posts the name first, and that observer posts the rest once the name
 * succeeds. A successful second post, or the back key, returns the entity with result code 303,
 * which DeviceInfoActivity checks. The two date fields open pickers that write back only the date
 * part.
 */
package com.zalvotec.appelectrocar.activity.main.devicemanager;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.custom.datepickerforplayback.GregorianDatePicker;
import com.zalvotec.appelectrocar.entity.DeviceinfoEntity;
import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.util.BaiduMapUtil;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.DeviceinfoViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import xyz.norbenex.arch.ModuleResult;

public class DeviceInfoEditActivity extends PermissionActivity {

    private EditText device_info_device_name, device_info_user_name, device_info_user_connect_phone_num, device_info_plate_num, device_info_remarks;
    private TextView device_info_install_time, device_info_buy_time;
    private DeviceinfoViewModel deviceinfoViewModel;
    private LoadingDialog dialog;
    private int terId;
    private DeviceinfoEntity entity;
    private TextView tv_save;
    private GregorianDatePicker gregorianDatePicker_setuptime, gregorianDatePicker_buytime;
    private SimpleDateFormat format;
    /**
     * Name at open, compared on save to decide whether the separate name request is needed; it
     * stays "" when no entity was passed.
     */
    private String tempDeviceName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_info_device);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both extras come from DeviceInfoActivity's edit click, which puts terId and the entity
        // into one bundle.
        terId = bundle.getInt("terId", -1);
        entity = bundle.getParcelable("entity");
        initView();
        initDatePicker();
        initModel();
        initListen();
    }

    private void initView() {
        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText(getS(R.string.device_info_edit_tv_title));
        tv_save = ((TextView) findViewById(R.id.tv_clear_msg));
        tv_save.setText(getS(R.string.device_info_save));
        tv_save.setVisibility(View.VISIBLE);

        device_info_device_name = ((EditText) findViewById(R.id.device_info_device_name));
        device_info_user_name = ((EditText) findViewById(R.id.device_info_user_name));
        device_info_user_connect_phone_num = ((EditText) findViewById(R.id.device_info_user_connect_phone_num));
        device_info_plate_num = ((EditText) findViewById(R.id.device_info_plate_num));
        device_info_install_time = ((TextView) findViewById(R.id.device_info_plate_install_time));
        device_info_buy_time = ((TextView) findViewById(R.id.device_info_plate_buy_time));
        device_info_remarks = ((EditText) findViewById(R.id.device_info_plate_remarks));

        if (entity != null) {
            device_info_device_name.setText(entity.getTerName());
            tempDeviceName = entity.getTerName();
            device_info_user_name.setText(entity.getContact());
            device_info_user_connect_phone_num.setText(entity.getTel());
            device_info_plate_num.setText(entity.getPlateNo());
            device_info_install_time.setText(entity.getSetupTime());
            device_info_buy_time.setText(entity.getBuyTime());
            device_info_remarks.setText(entity.getRemark());
        }

        // Focuses the name field with the cursor at its end; for a name of "Car 7" the selection
        // index is 5.
        device_info_device_name.requestFocus();
        device_info_device_name.setSelection(device_info_device_name.getText().toString().length());

        setupInputLayout();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", entity);
        intent.putExtras(bundle);
        // Uses the same 303 code as a successful save, so the caller refreshes from this entity,
        // which holds whatever the last save click copied into it, whether or not the post
        // succeeded.
        setResult(303, intent);
        finish();
        super.onBackPressed();
    }

    private void initListen() {
        RelativeLayout rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        rl_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller's result code other than 303, so
                // its display is not refreshed.
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed in the other-info observer, or in the name observer
                // when the name save does not succeed.
                if (dialog == null) {
                    dialog = new LoadingDialog(DeviceInfoEditActivity.this);
                }
                // With no entity, a tap only creates the dialog and sends no request.
                if (entity != null) {
                    dialog.show();
                    entity.setTerName(device_info_device_name.getText().toString());
                    entity.setContact(device_info_user_name.getText().toString());
                    entity.setTel(device_info_user_connect_phone_num.getText().toString());
                    entity.setPlateNo(device_info_plate_num.getText().toString());
                    entity.setSetupTime(device_info_install_time.getText().toString());
                    entity.setBuyTime(device_info_buy_time.getText().toString());
                    entity.setRemark(device_info_remarks.getText().toString());
                    // A changed name is posted first; its observer then posts the remaining fields
                    if (tempDeviceName.equals(device_info_device_name.getText().toString())) {
                        deviceinfoViewModel.postDeviceOtherInfo(terId, entity);
                    } else {
                        deviceinfoViewModel.postDeviceName(terId, entity.getTerName());
                    }
                }
            }
        });
        // The format is used only for the picker's fallback of the current date and time.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        device_info_install_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String install_time = device_info_install_time.getText().toString().trim();
                // A stored date gets a midnight time added, so "2019-03-08" opens the picker at
                // "2019-03-08 00:00:00"; an empty field or a single character opens it at the
                // current time.
                if (!TextUtils.isEmpty(install_time) && install_time.length() > 1) {
                    gregorianDatePicker_setuptime.show(install_time + " 00:00:00");
                } else {
                    gregorianDatePicker_setuptime.show(format.format(new Date()));
                }
            }
        });
        device_info_buy_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buy_time = device_info_buy_time.getText().toString().trim();
                if (!TextUtils.isEmpty(buy_time) && buy_time.length() > 1) {
                    gregorianDatePicker_buytime.show(buy_time + " 00:00:00");
                } else {
                    gregorianDatePicker_buytime.show(format.format(new Date()));
                }
            }
        });
    }

    private void initModel() {
        deviceinfoViewModel = ViewModelProviders.of(this).get(DeviceinfoViewModel.class);
        // Both observers follow this activity's lifecycle, so results stop arriving once it is
        // destroyed.
        deviceinfoViewModel.postDeviceNameResult.observe(this, postDeviceNameObserver);
        deviceinfoViewModel.postDeviceOtherInfoResult.observe(this, postDeviceOtherinfoObserver);
    }

    /**
     * On success, chains the second request that saves the remaining fields; other outcomes
     * toast or log and dismiss the dialog.
     */
    Observer<ModuleResult<HttpResult>> postDeviceNameObserver = new Observer<ModuleResult<HttpResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HttpResult> httpResultModuleResult) {
            // With no data in the result, the only action is closing the dialog.
            HttpResult httpResult = httpResultModuleResult.data;
            if (httpResult != null) {
                try {
                    if (httpResult.getIsSuccess()) {
                        if (entity != null) {
                            // The dialog stays up here, and the other-info observer closes it
                            // after the second request returns.
                            deviceinfoViewModel.postDeviceOtherInfo(terId, entity);
                        }
                    } else {
                        MyToast.makeText(httpResult.getMsg());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            } else if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    Observer<ModuleResult<HttpResult>> postDeviceOtherinfoObserver = new Observer<ModuleResult<HttpResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HttpResult> httpResultModuleResult) {
            // Handles the final save request, whether it was posted directly by the save click or
            // chained after a successful name post.
            HttpResult httpResult = httpResultModuleResult.data;
            if (httpResult != null) {
                try {
                    if (httpResult.getIsSuccess()) {
                        MyToast.makeText(getS(R.string.device_info_success));
                        // Hides the soft keyboard before finishing, because the edit fields may
                        // still have focus.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity", entity);
                        intent.putExtras(bundle);
                        // On success, hands the edited entity back under code 303 so
                        // DeviceInfoActivity updates its seven editable fields.
                        setResult(303, intent);
                        finish();
                    } else {
                        // On failure the screen stays open with the user's edits, so save can be
                        // tapped again; the dialog is closed below.
                        MyToast.makeText(httpResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            // Runs after success, server failure and a null result alike, so the dialog never
            // stays open once this observer fires.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private void initDatePicker() {
        // The picker range runs from the fixed start date to the time returned by
        // BaiduMapUtil.getNowTime().
        gregorianDatePicker_setuptime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // Keeps only the text before the first space, so "2018-05-03 10:00" is stored
                    // as "2018-05-03", and the click handler adds the time back when the picker
                    // reopens.
                    device_info_install_time.setText(time.split(" ")[0]);
                }
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_setuptime.showSpecificTime(false);
        gregorianDatePicker_setuptime.setIsLoop(true);

        gregorianDatePicker_buytime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // Same date-only write-back as the install-time picker, applied to the
                    // buy-time field.
                    device_info_buy_time.setText(time.split(" ")[0]);
                }
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_buytime.showSpecificTime(false);
        gregorianDatePicker_buytime.setIsLoop(true);
    }
}
