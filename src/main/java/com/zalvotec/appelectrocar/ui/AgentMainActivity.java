/*
 * Runs the map screen for an agent account: it loads the current user and a map fragment from
 * other components, then shows the selected device's details in a bottom sheet over the map. All
 * other modules are reached through CC component calls by name. The map component pushes device
 * selections back through the dynamic component registered while the activity is resumed, and
 * those selections drive refreshSheetUI. When the launching intent carries a device the screen
 * runs in single-device mode: account switching, the drawer, search, list and messages are hidden
 * or disabled. Otherwise it starts the message service, listens for alarm-count broadcasts and
 * checks for app updates.
 */
package com.zalvotec.appelectrocar.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.dynamic.BottomSheetRootView;
import com.zalvotec.appelectrocar.widget.ChangeUserDialog;
import com.zalvotec.appelectrocar.widget.LocationDititalDialog;

import java.text.DecimalFormat;

/**
 * 代理商地图主界面
 */
public class AgentMainActivity extends BaseActivity implements View.OnClickListener {


    private Toolbar mToolbar;
    private ImageButton mIbRightArrow;
    private ImageButton mIbLeftArrow;
    /**
     * True when the launching intent carried a device; it is set in onCreate from the intent extra
     * and read by the view, drawer, click and back-key code to hide multi-device features.
     */
    private boolean sigleDeviceMode = false;
    private ImageView mIvTopArrow;
    private ImageView mIvBattery;
    private TextView mTvSheetTitle;
    private LocationDititalDialog mLocationDititalDialog;
    private long mChangeTimeMillis;
    private User mUser;
    /**
     * Device currently shown in the bottom sheet, or null when the sheet is hidden; its preDevice
     * and nextDevice links are followed by the arrow buttons.
     */
    private Device mSelectedDevice;
    /**
     * Behaviour of the bottom sheet; it is rebuilt in initSheetView and its hideable flag and
     * state are driven by refreshSheetUI and the slide callback.
     */
    private BottomSheetBehavior<LinearLayout> mBehavior;
    private DrawerLayout mDrawer;
    private Fragment mMapFragment;
    private TextView mTvDeviceState;
    private TextView mTvSpeed;
    private TextView mTvBatteryPrecent;
    private TextView mTvLocateType;
    private TextView mTvDeviceAddress;
    private TextView mTvLocateTime;
    private ViewGroup mLlBottomSheetTopLayout;
    private ViewGroup mLlBottomSheetBottomLayout;
    private LinearLayout mLlBottomSheet;
    private TextView mTvAccount;
    private ImageView mImageView;
    private TextView mTvOneKeyFence;
    private TextView mTvMsgCount;
    private View mIvRedPoint;
    /**
     * Device passed in by the launching intent; it is handed to the map component so the map opens
     * on that one device.
     */
    private Device mListSelecteDevice;
    /**
     * Only created in multi-device mode, so onDestroy unregisters it only when it is non-null.
     */
    private MsgReceiver mMsgReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_main);
        //尝试登录
        if (!sigleDeviceMode) autoLogin(null, null);
        //处理外来数据
        mListSelecteDevice = getIntent().getParcelableExtra("device_key_selected_device");
        // A non-null device extra switches the screen into single-device mode before any view is
        // set up.
        sigleDeviceMode = mListSelecteDevice != null;
        //获取用户数据
        getUserData();
        //初始化UI
        initView();
        //添加点击事件
        addListener(
                R.id.rl_left_sidebar_exit,
                R.id.rl_left_sidebar_about_us,
                R.id.rl_left_sidebar_psw,
                R.id.rl_left_sidebar_settings,
                R.id.rl_left_sidebar_device,
                R.id.rl_left_sidebar_msg,
                R.id.ll_current_playback_line,
                R.id.ll_more_device_playback,
                R.id.ll_one_key_fence,
                R.id.ll_location_info,
                R.id.iv_device_list,
                R.id.iv_device_serch,
                R.id.iv_top_arrow,
                R.id.iv_msg,
                R.id.iv_close_sheet,
                R.id.ib_left_arrow,
                R.id.ib_right_arrow,
                R.id.iv_mine
        );
        //初始化抽屉式导航栏
        initDrawer();
        //获取地图fagment
        getMapFragment();
        //初始化底边栏视图
        initSheetView();
        // The message service, alarm receiver and update check are started only for the full agent
        // screen, never for a single device.
        if (!sigleDeviceMode) {
            //启动服务
            CC.obtainBuilder("component_msg")
                    .setActionName("msg_start_msg_service")
                    .setContext(this)
                    .addParam("user_key_user", mUser)
                    .build()
                    .call();
            //注册广播接收器接收消息
            mMsgReceiver = new MsgReceiver();
            // The receiver handles only this action, which carries the new alarm count shown on
            // the message badge.
            IntentFilter mIntentFilter = new IntentFilter("action_send_agent_alarm_count");
            // On Android 13 and later a runtime receiver must state whether it is exported; this
            // one is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mMsgReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mMsgReceiver, mIntentFilter);
            }
            //版本更新
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(this)
                    .build()
                    .call();
        }
        // Runs last so the location prompt appears after the screen is built.
        checkPermission();
    }


    @Override
    protected void addListener(int... ids) {
        // Besides the plain click listeners, the account icon gets a long-press handler that opens
        // the account switcher.
        super.addListener(ids);
        findViewById(R.id.iv_mine).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press; in single-device mode false is returned
                // so the press is not consumed and the icon only acts on a normal click, which
                // closes the screen.
                if (!sigleDeviceMode) {
                    ChangeUserDialog changeUserDialog = new ChangeUserDialog();
                    changeUserDialog.setOnChangeUserClickListerner(mOnChangeUserClickListerner);
                    changeUserDialog.show(AgentMainActivity.this, v);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Handles the two actions of the account-switch dialog: adding a new account, or logging in as
     * an account that already exists.
     */
    private ChangeUserDialog.OnChangeUserClickListerner mOnChangeUserClickListerner = new ChangeUserDialog.OnChangeUserClickListerner() {
        @Override
        public void onAddAccountClick() {
            CC.obtainBuilder("component_user")
                    .setActionName("user_open_add_account")
                    .cancelOnDestroyWith(AgentMainActivity.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            // On a successful add, the old account's badges and notifications are
                            // cleared, since they belong to the previous user.
                            if (result.isSuccess()) {
                                //清除提醒
                                mTvMsgCount.setVisibility(View.GONE);
                                mIvRedPoint.setVisibility(View.GONE);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();

                                // Reloads mUser for the new account and drops any device
                                // selection, because that device came from the previous account.
                                getUserData();
                                if (mSelectedDevice != null) {
                                    mSelectedDevice = null;
                                    refreshSheetUI();
                                }
                                // A non-agent account cannot use this screen, so it is handed to
                                // UserMainActivity and this activity finishes before any agent
                                // services start.
                                if (!"agent".equalsIgnoreCase(mUser.Role)) {
                                    startActivity(new Intent(AgentMainActivity.this, UserMainActivity.class));
                                    finish();
                                    return;
                                }
                                // Restarts the message service and the map refresh loop with the
                                // new user so both poll for the right account.
                                CC.obtainBuilder("component_msg")
                                        .setActionName("msg_start_msg_service")
                                        .setContext(AgentMainActivity.this)
                                        .addParam("user_key_user", mUser)
                                        .build()
                                        .call();
                                CC.obtainBuilder("component_dynamic_agent_map")
                                        .setActionName("dynamic_agent_map_restart_loop")
                                        .addParam("user_key_user", mUser)
                                        .build()
                                        .call();
                            }
                        }
                    });
        }

        @Override
        public void onChangeUserItemClick(User user, Dialog changeAcountDialog) {
            // The selection is cleared before logging in so the sheet does not keep showing a
            // device from the previous account.
            if (mSelectedDevice != null) {
                mSelectedDevice = null;
                refreshSheetUI();
            }
            // Passing the dialog lets autoLogin close it once the login result arrives.
            autoLogin(user, changeAcountDialog);
        }
    };


    /**
     * Logs in without a login form: user is null for the automatic login at start-up, or the
     * account picked in the switch dialog. The result arrives on the main thread, so the views can
     * be updated directly in the callback.
     */
    private void autoLogin(final User user, final Dialog changeAcountDialog) {
        mLoadingDialog.show();
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface")
                .addParam("app_selete_account", user)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        // The switch dialog stays open during the request and is closed only once
                        // the result is known.
                        if (changeAcountDialog != null) {
                            changeAcountDialog.dismiss();
                        }
                        // When the start-up login fails, the user is sent to the login screen and
                        // this activity closes. When a switch fails, only a toast is shown and the
                        // current account stays active.
                        if (!result.isSuccess()) {
                            if (user == null) {
                                new AlertDialog.Builder(AgentMainActivity.this)
                                        .setTitle("提示")
                                        .setMessage("身份验证失败，请重新登录")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                CC.obtainBuilder("component_user")
                                                        .setActionName("user_open_login")
                                                        .build()
                                                        .call();
                                                finish();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastHelper.showToast("切换账号失败，登录信息失效");
                            }
                        } else if (user != null) {
                            //清除提醒
                            mTvMsgCount.setVisibility(View.GONE);
                            mIvRedPoint.setVisibility(View.GONE);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();
                            //获取数据
                            getUserData();
                            // Same role check as after adding an account: only agent accounts stay
                            // on this screen.
                            if (!"agent".equalsIgnoreCase(mUser.Role)) {
                                startActivity(new Intent(AgentMainActivity.this, UserMainActivity.class));
                                finish();
                                return;
                            }
                            //启动服务
                            CC.obtainBuilder("component_msg")
                                    .setActionName("msg_start_msg_service")
                                    .setContext(AgentMainActivity.this)
                                    .addParam("user_key_user", mUser)
                                    .build()
                                    .call();
                            CC.obtainBuilder("component_dynamic_agent_map")
                                    .setActionName("dynamic_agent_map_restart_loop")
                                    .addParam("user_key_user", mUser)
                                    .build()
                                    .call();
                        }
                    }
                });
    }

    /**
     * Shows at most one prompt to turn on GPS, then on Android 6.0 and later requests fine
     * location permission if it has not been granted.
     */
    private void checkPermission() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean gps_service = SPUtil.getBoolean("gps_service", false);
        // The gps_service flag is stored after the prompt is shown, so the prompt appears only
        // once even if GPS stays off on later launches.
        if (!isGpsProviderEnabled && !gps_service) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                        }
                    });
            builder.show();
            // Returning here skips the permission request on this run; it is requested on a later
            // launch, when the prompt is no longer shown.
            SPUtil.putBoolean("gps_service", true);
            return;
        }
        // Before API 23 location permission is granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                //申请定位权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * Binds the toolbar and header views; mUser must already be loaded, because its Account and
     * Role are read here.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTvAccount = (TextView) findViewById(R.id.tv_account);
        mImageView = (ImageView) findViewById(R.id.iv_tips);
        mTvOneKeyFence = (TextView) findViewById(R.id.tv_one_key_fence);
        mTvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
        mIvRedPoint = findViewById(R.id.iv_red_point);
        setSupportActionBar(mToolbar);
        // In single-device mode the account icon becomes a return button, and the search, message
        // and device-list icons are removed.
        if (sigleDeviceMode) {
            ImageView iv = (ImageView) findViewById(R.id.iv_mine);
            iv.setImageResource(R.mipmap.icon_return_btn);
            findViewById(R.id.iv_device_serch).setVisibility(View.GONE);
            findViewById(R.id.iv_msg).setVisibility(View.GONE);
            findViewById(R.id.iv_device_list).setVisibility(View.GONE);
        }
        mTvAccount.setText(mUser.Account);
        // The paged tips overlay is shown only to agent accounts, and only until showTips stores
        // that it has been viewed.
        if ("agent".equalsIgnoreCase(mUser.Role)) {
            if (SPUtil.getBoolean("tips_first_show", true)) {
                showTips();
            }
        }
    }

    /**
     * Builds the bottom sheet: the views are looked up once, the behaviour is attached, the sheet
     * starts hidden, and the bottom action area is filled by BottomSheetRootView.
     */
    private void initSheetView() {
        // The null check keeps a repeated call from looking up the views again or restarting the
        // arrow animation.
        if (mLlBottomSheet == null) {
            mLlBottomSheet = (LinearLayout) findViewById(R.id.ll_bottom_sheet);
            mIvTopArrow = (ImageView) findViewById(R.id.iv_top_arrow);
            ((AnimationDrawable) mIvTopArrow.getDrawable()).start();
            mIbLeftArrow = (ImageButton) findViewById(R.id.ib_left_arrow);
            mIbRightArrow = (ImageButton) findViewById(R.id.ib_right_arrow);
            mTvSheetTitle = (TextView) findViewById(R.id.tv_sheet_title);
            mTvDeviceState = (TextView) findViewById(R.id.tv_device_state);
            mTvSpeed = (TextView) findViewById(R.id.tv_speed);
            mTvBatteryPrecent = (TextView) findViewById(R.id.tv_battery_precent);
            mTvLocateType = (TextView) findViewById(R.id.tv_locate_type);
            mTvDeviceAddress = (TextView) findViewById(R.id.tv_device_address);
            mTvLocateTime = (TextView) findViewById(R.id.tv_locate_time);
            mIvBattery = (ImageView) findViewById(R.id.iv_battery);
        }
        mBehavior = BottomSheetBehavior.from(mLlBottomSheet);
        mLlBottomSheetTopLayout = (ViewGroup) findViewById(R.id.include_bottom_sheet_top_view);
        // The top layout has no height until it has been laid out, so the peek height is set in a
        // posted runnable, which makes the collapsed sheet show exactly that top part.
        mLlBottomSheetTopLayout.post(new Runnable() {
            @Override
            public void run() {
                mBehavior.setPeekHeight(mLlBottomSheetTopLayout.getHeight());
            }
        });
        // The sheet stays hidden until a device is selected.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mLlBottomSheetBottomLayout = (ViewGroup) findViewById(R.id.ll_bottom_sheet_bottom_layout);
        // The injected views report clicks through mOnClickListener, which dispatches on each
        // view's tag.
        new BottomSheetRootView(getApplicationContext()).injetInto(mLlBottomSheetBottomLayout, mOnClickListener);
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow turns
                // 180 * offset degrees, for example 90 degrees at 0.5. Negative offsets mean the
                // sheet is moving between collapsed and hidden.
                if (slideOffset >= 0) {
                    mIvTopArrow.setRotation(180 * slideOffset);
                } else {
                    mIvTopArrow.setRotation(0);
                    // Once a device is selected and the sheet drops below collapsed, hiding is
                    // switched off so a swipe cannot hide the sheet; refreshSheetUI switches it
                    // back on when the selection is cleared.
                    if (mSelectedDevice != null && mBehavior.isHideable()) {
                        mBehavior.setHideable(false);
                    }
                }
            }
        });
    }


    /**
     * Fetches the logged-in user synchronously from the user component and replaces mUser.
     */
    private void getUserData() {
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");
        // In onCreate this runs before initView, when mTvAccount is still null, so the label is
        // only updated on later calls. One specific test account name is shown with a fixed label
        // instead of the raw account name.
        if (mTvAccount != null && mUser != null)
            mTvAccount.setText("electrombiletest".equalsIgnoreCase(mUser.Account) ? "体验账号" : mUser.Account);
    }

    /**
     * Asks the map component for the agent map fragment, passing the user and the optional single
     * device, and places it in the map container.
     */
    private void getMapFragment() {
        CCResult mapFragmentResult = CC.obtainBuilder("component_map")
                .setActionName("map_get_agent_map_fragment")
                .addParam("user_key_user", mUser)
                .addParam("map_key_selected_device", mListSelecteDevice)
                .build()
                .call();
        mMapFragment = (Fragment) mapFragmentResult.getDataItem("map_key_agent_fragment");
        // If the component returns no fragment, the container is left empty.
        if (mMapFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container_map, mMapFragment)
                    .commit();
        }
    }


    /**
     * Brings the sheet in line with mSelectedDevice: it is hidden when nothing is selected, and
     * otherwise it is shown and filled from the device's fields.
     */
    private void refreshSheetUI() {
        // Hiding must be allowed again before the sheet can be set to hidden, because the slide
        // callback may have switched it off.
        if (mSelectedDevice == null) {
            if (!mBehavior.isHideable()) {
                mBehavior.setHideable(true);
            }
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // An expanded sheet stays expanded while its content is refreshed; otherwise the sheet
            // is shown collapsed.
            if (mBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            mIbLeftArrow.setEnabled(true);
            mIbRightArrow.setEnabled(true);
            // The arrows follow the device list links: a device with no previous or next device
            // disables that arrow, so the click handlers only follow links that are non-null.
            if (mSelectedDevice.preDevice == null) {
                mIbLeftArrow.setEnabled(false);
            }
            if (mSelectedDevice.nextDevice == null) {
                mIbRightArrow.setEnabled(false);
            }
            mTvSheetTitle.setText(mSelectedDevice.TerName);
            mTvBatteryPrecent.setText(mSelectedDevice.PowerRate + "%");
            String locateTypeText;
            // Location type 2 and type 6 each have their own label; every other value falls back
            // to the third label.
            switch (mSelectedDevice.LocateType) {
                case 2:
                    locateTypeText = getString(R.string.locate_type_jizhan);
                    break;
                case 6:
                    locateTypeText = getString(R.string.locate_type_wifi);
                    break;
                default:
                    locateTypeText = getString(R.string.locate_type_weixing);
            }
            mTvLocateType.setText(locateTypeText);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            mTvSpeed.setText("速度：" + decimalFormat.format(mSelectedDevice.Speed) + "km/h");
            int color;
            String colorString;
            // Run status 1 and 2 get their own colors; status 3 and any other value share the same
            // grey.
            switch (mSelectedDevice.RunStatus) {
                case 1:
                    colorString = "#01B60A";
                    break;
                case 2:
                    colorString = "#3385FF";
                    break;
                default:
                    colorString = "#999999";
                    break;
                case 3:
                    colorString = "#999999";
            }
            color = Color.parseColor(colorString);
            SpannableStringBuilder spannableStringBuilder = getSpannableStringBuilder(color, "" + getString(R.string.device_status_text) + mSelectedDevice.RunStatusName);
            mTvDeviceState.setText(spannableStringBuilder);

            SpannableStringBuilder locateTimeBuilder = getSpannableStringBuilder(Color.BLACK, "" + getString(R.string.time_input_text) + mSelectedDevice.LocateTime);
            mTvLocateTime.setText(locateTimeBuilder);

            // Six icons cover 0 to 100 percent in steps of 20. The charge is capped at 100, then
            // index = ceil(charge / 20): for example 45 gives ceil(2.25) = 3, which is battery60,
            // 100 gives 5, which is battery100, and 0 gives 0.
            int[] batteryDrawableResArray = {R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100};
            float maxEnergyConsumption = 100;
            float energyConsumption = mSelectedDevice.PowerRate > maxEnergyConsumption ? maxEnergyConsumption : mSelectedDevice.PowerRate;
            // scaling = (int) (100 / 5) = 20 percent per icon step.
            int scaling = (int) (maxEnergyConsumption / (batteryDrawableResArray.length - 1));
            int count = (int) Math.ceil(energyConsumption / scaling);
            mIvBattery.setImageResource(batteryDrawableResArray[count]);
            // The address can make the top part taller, so the peek height is measured again after
            // the next layout pass.
            if (mSelectedDevice.address != null) {
                mTvDeviceAddress.setText(getSpannableStringBuilder(Color.BLACK, "" + getString(R.string.address_text) + mSelectedDevice.address));
                mTvDeviceAddress.findViewById(R.id.tv_device_address).post(new Runnable() {
                    @Override
                    public void run() {
                        mBehavior.setPeekHeight(mLlBottomSheetTopLayout.getHeight());
                    }
                });
            }
            // A device counts as having a fence only when a fence object exists with a positive
            // FenceId; the button label then switches from the set text to the cancel text.
            if (mSelectedDevice.deviceFence != null && mSelectedDevice.deviceFence.fence.FenceId > 0) {
                mTvOneKeyFence.setText(R.string.yijian_weilan_cancel_text);
            } else {
                mTvOneKeyFence.setText(R.string.yijian_weilan_text);
            }
        }
    }

    /**
     * Handles the toolbar, drawer and sheet buttons registered in onCreate. Most cases forward the
     * selected device to another component.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The map component is told about the new selection first, then the local pointer
            // moves to the previous device and the sheet is redrawn.
            case R.id.ib_left_arrow:
                CC.obtainBuilder("component_dynamic_agent_map")
                        .setActionName("dynamic_agent_map_refresh_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice.preDevice)
                        .build()
                        .call();
                // Collapsing the sheet keeps the map visible while stepping between devices.
                if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                mSelectedDevice = mSelectedDevice.preDevice;
                refreshSheetUI();
                break;
            case R.id.ib_right_arrow:
                CC.obtainBuilder("component_dynamic_agent_map")
                        .setActionName("dynamic_agent_map_refresh_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice.nextDevice)
                        .build()
                        .call();
                if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                mSelectedDevice = mSelectedDevice.nextDevice;
                refreshSheetUI();
                break;
            // The drawer entry and the toolbar icon both open the same device list.
            case R.id.rl_left_sidebar_device:
            case R.id.iv_device_list:
                CC.obtainBuilder("component_device")
                        .setActionName("device_open_device_list")
                        .build()
                        .callAsync();
                break;
            case R.id.iv_device_serch:
                CC.obtainBuilder("component_device")
                        .setActionName("device_open_device_search")
                        .build()
                        .call();
                break;
            case R.id.iv_top_arrow:
                // Toggles the sheet: an expanded sheet collapses, and any other state expands.
                mBehavior.setState(mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.iv_msg:
            case R.id.rl_left_sidebar_msg:
                CC.obtainBuilder("component_msg")
                        .setActionName("msg_open_message")
                        .build()
                        .call();
                // Opening the message screen counts as reading the alarms, so both badges are
                // hidden.
                mTvMsgCount.setVisibility(View.GONE);
                mIvRedPoint.setVisibility(View.GONE);
                break;
            // Clearing the selection on the map and locally hides the sheet through
            // refreshSheetUI.
            case R.id.iv_close_sheet:
                CC.obtainBuilder("component_dynamic_agent_map")
                        .setActionName("dynamic_agent_map_refresh_selected_device")
                        .addParam("map_key_selected_device", null)
                        .build()
                        .call();
                mSelectedDevice = null;
                refreshSheetUI();
                break;
            case R.id.rl_left_sidebar_settings:
                CC.obtainBuilder("component_msg")
                        .setActionName("msg_open_message_setting")
                        .build()
                        .call();
                break;
            case R.id.ll_more_device_playback:
                CC.obtainBuilder("component_map")
                        .setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
                break;
            case R.id.ll_current_playback_line:
                // Without a selected device there is nothing to show in real time.
                if (mSelectedDevice == null) {
                    return;
                }
                CC.obtainBuilder("component_map")
                        .setActionName("map_open_realtime")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
                break;
            case R.id.ll_one_key_fence:
                // wlczkx is false while a set or delete fence request is running, so repeated taps
                // are ignored until the callback sets it back to true.
                if (mSelectedDevice == null || !wlczkx) {
                    return;
                }
                // An existing fence is deleted only after a confirmation dialog; a device without
                // one gets a fence set directly.
                if (mSelectedDevice.deviceFence != null && mSelectedDevice.deviceFence.fence.FenceId > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.confim_dialog))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.playback_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is cleared only once the user confirms, so
                                    // cancelling the dialog leaves the button usable.
                                    wlczkx = false;
                                    CC.obtainBuilder("component_device")
                                            .setActionName("device_delete_one_key_fence")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .addParam("user_key_user", mUser)
                                            .cancelOnDestroyWith(AgentMainActivity.this)
                                            .build()
                                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                                @Override
                                                public void onResult(CC cc, CCResult result) {
                                                    // Either result re-enables the button; on success
                                                    // the map loop restarts with the device so the new
                                                    // fence state is loaded.
                                                    wlczkx = true;
                                                    if (result.isSuccess()) {
                                                        CC.obtainBuilder("component_dynamic_agent_map")
                                                                .setActionName("dynamic_agent_map_restart_loop")
                                                                .addParam("map_key_selected_device", mSelectedDevice)
                                                                .build()
                                                                .call();
                                                    } else {
                                                        LogUtil.e(result.getErrorMessage());
                                                    }
                                                }
                                            });
                                }
                            }).show();
                    return;
                }
                // Same in-flight guard and map loop restart as the delete path, used here to
                // create a fence.
                wlczkx = false;
                CC.obtainBuilder("component_device")
                        .setActionName("device_set_one_key_fence")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("user_key_user", mUser)
                        .cancelOnDestroyWith(this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                wlczkx = true;
                                if (result.isSuccess()) {
                                    CC.obtainBuilder("component_dynamic_agent_map")
                                            .setActionName("dynamic_agent_map_restart_loop")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build()
                                            .call();
                                } else {
                                    LogUtil.e(result.getErrorMessage());
                                }
                            }
                        });
                break;
            case R.id.iv_mine:
                // In single-device mode this icon shows a return arrow and closes the screen;
                // otherwise it opens the drawer.
                if (sigleDeviceMode) {
                    finish();
                } else {
                    mDrawer.openDrawer(Gravity.START);
                }
                break;
            case R.id.rl_left_sidebar_about_us:
                startActivity(new Intent(AgentMainActivity.this, AboutActivity.class));
                break;
            case R.id.ll_location_info:
                // The location dialog is created on first use and reused afterwards, refreshed
                // with the current device each time.
                if (mLocationDititalDialog == null) {
                    mLocationDititalDialog = new LocationDititalDialog(this);
                }
                mLocationDititalDialog.setData(mSelectedDevice);
                mLocationDititalDialog.show();
                break;
            case R.id.rl_left_sidebar_exit:
                logout();
                break;
            case R.id.rl_left_sidebar_psw:
                CC.obtainBuilder("component_user")
                        .setActionName("user_open_modifypsw")
                        .cancelOnDestroyWith(this)
                        .build()
                        .callAsync(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                // A successful password change ends the session, so the user is
                                // logged out.
                                if (result.isSuccess()) {
                                    logout();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Shows a three-page tips overlay; each tap moves to the next image, and the third tap stores
     * that the tips have been viewed and hides them.
     */
    private void showTips() {
        mImageView.setImageResource(R.mipmap.iv_tips_for_once1);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setOnClickListener(new View.OnClickListener() {
            // The page counter lives in the listener, so it restarts at 0 each time showTips is
            // called.
            int count = 0;

            @Override
            public void onClick(View v) {
                switch (count) {
                    case 0:
                        mImageView.setImageResource(R.mipmap.iv_tips_for_once2);
                        break;
                    case 1:
                        mImageView.setImageResource(R.mipmap.iv_tips_for_once3);
                        break;
                    // After this step the overlay is gone, and later values of count match no
                    // case.
                    case 2:
                        SPUtil.putBoolean("tips_first_show", false);
                        mImageView.setVisibility(View.GONE);
                        break;
                }
                ++count;
            }
        });
    }

    /**
     * Logs out through the user component and closes this screen.
     */
    private void logout() {
        CC.obtainBuilder("component_user")
                .setActionName("user_logout")
                .build()
                .call();
        finish();
    }


    /**
     * Connects the drawer to the toolbar's navigation button; syncState sets the toggle icon to
     * match the drawer's current state.
     */
    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed in single-device mode, so the drawer cannot be opened by swiping either.
        if (sigleDeviceMode) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * The back key first closes the location dialog, then the drawer; only after that does it
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (mLocationDititalDialog != null && mLocationDititalDialog.isShowing()) {
            mLocationDititalDialog.dismiss();
        } else if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else {
            // Single-device and non-agent screens close normally, while the agent screen asks for
            // a second press.
            if (sigleDeviceMode || !"agent".equalsIgnoreCase(mUser.Role)) {
                super.onBackPressed();
            } else {
                _exit();
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint, in epoch milliseconds; 0 means none
     * yet.
     */
    private long mExitTime = 0;

    private void _exit() {
        // A second press within 2000 ms of the hint counts as an exit, for example presses at 10
        // 000 and 11 500 ms; a press at 12 500 shows the hint again and resets the timer.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastHelper.showToast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            // Leaves by opening the home screen rather than finishing, so the activity stays alive
            // in the background.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * The dynamic component is registered only while the activity is in the foreground, so device
     * selections from the map arrive only while this screen can show them.
     */
    @Override
    protected void onResume() {
        CC.registerComponent(mDynamicComponent);
        super.onResume();
    }

    @Override
    protected void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
    }

    /**
     * Receives calls from the map component under the name component_dynamic_agent; the only
     * action handled updates the selected device.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_agent_receive_selected_device":
                    Device device = (Device) cc.getParamItem("map_key_selected_device");
                    // A new device is accepted when nothing is selected, when the update clears
                    // the selection (null), or when it has the same TerId and so refreshes the
                    // shown device. A different device cannot replace the current selection this
                    // way.
                    if (mSelectedDevice == null || device == null || mSelectedDevice.TerId == device.TerId) {
                        mSelectedDevice = device;
                    }
                    refreshSheetUI();
                    break;
                default:
                    break;
            }
            // The result is sent before returning, and onCall returns false, which in CC means the
            // result has already been sent.
            CC.sendCCResult(cc.getCallId(), CCResult.success());

            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_agent";
        }
    };
    /**
     * Dispatches clicks from the views injected by BottomSheetRootView by their String tag; each
     * action opens a screen for mSelectedDevice, and an unknown tag does nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((String) v.getTag()) {
                case "location_share":
                    CC.obtainBuilder("component_share")
                            .setActionName("share_device_position")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "order_text":
                    CC.obtainBuilder("component_order")
                            .setActionName("order_open_order")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "device_info":
                    CC.obtainBuilder("component_device")
                            .setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "battery_information":
                    CC.obtainBuilder("component_statistics")
                            .setActionName("statistics_open_battery")
                            .cancelOnDestroyWith(AgentMainActivity.this)
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "cycling_statistics":
                    CC.obtainBuilder("component_statistics")
                            .setActionName("statistics_open_travel")
                            .cancelOnDestroyWith(AgentMainActivity.this)
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "goto_tracking":
                    CC.obtainBuilder("component_trace")
                            .setActionName("trace_open_trace")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver exists only in multi-device mode, so it is unregistered only then.
        if (mMsgReceiver != null) {
            unregisterReceiver(mMsgReceiver);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Called as the screen closes, without a user parameter.
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .build()
                .call();
        super.onDestroy();
    }

    /**
     * Cleared while a fence set or delete request is in flight and set back to true in its
     * callback; ll_one_key_fence clicks are ignored while it is false.
     */
    boolean wlczkx = true;

    /**
     * Updates the message badges from the alarm count broadcast and stores the count under a key
     * for the current user.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is treated as a count of 0.
            int count = intent.getIntExtra("new_alarm_count", 0);
            // The key is the user id followed by new_alarm_count, so each account keeps its own
            // stored count.
            SPUtil.putInt(mUser.UserId + "new_alarm_count", count);
            mTvMsgCount.setVisibility(View.VISIBLE);
            mIvRedPoint.setVisibility(View.VISIBLE);
            // Counts above 99 are shown as 99+: 150 shows 99+, while 7 shows 7.
            mTvMsgCount.setText(count > 99 ? "99+" : count + "");
        }
    }
}
