/*
 * Runs the main screen for a signed-in user. On creation it signs in silently, places a map
 * fragment from the map component, and shows location, run status, battery readings and lock and
 * fence state for one selected device. Device data comes in through a dynamic component named
 * component_dynamic_user, which receives the device list and the selected device from the map side
 * and redraws through refreshUI. User actions go out as CC component calls, and most that succeed
 * restart the map polling loop so the next poll brings fresh device state back through that
 * component. mUser and mSelectedDevice are the shared state the handlers read, and a broadcast
 * receiver keeps the unread alarm badge current.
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
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.OrderBean;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.imagepicker.ImagePicker;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.imagepicker.view.CropImageView;
import cn.zalvotec.imagepicker.widget.SelectDialog;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.utils.GlideImageLoader;
import com.zalvotec.appelectrocar.utils.TimeUtil;
import com.zalvotec.appelectrocar.widget.ChangeUserDialog;
import com.zalvotec.appelectrocar.widget.PopupDeviceList;

import java.util.ArrayList;
import java.util.List;

/**
 * The view ids passed to addListener in onCreate are the ones onClick switches on; ids not listed
 * there never reach onClick.
 */
public class UserMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvAlertCount;
    private TextView mTvAccount;
    private View mIvRedPoint;
    private TextView mUserMainUserName;
    private TextView mTvUserMainOneKeyFence;
    private TextView mTvUserMainNewEnvironmentTemperatureData;
    private TextView mTvUserMainNewOuterElectricTensionData;
    private TextView mTvUserMainNewForecastElectricQuantityData;
    private TextView mTvUserMainNewForecastEnduranceData;
    private TextView mTvUserMainNewNotFortify;
    private TextView mTvUserMainCacelFortification;
    private ImageView mIvUserMainNewDefaultImage;
    private LinearLayout mLlUserMainName;
    private LinearLayout mLlBottomFourButtonAndArrow;
    private LinearLayout mLlBottomFourButton;
    private ImageView mIvUserMainNewIndicatingArrow;
    private TextView mTvUserMainNewRefreshTime;
    private TextView mTvUserMainNewLocationType;
    private TextView mTvUserMainDeviceAddr;
    private TextView mTvUserMainNewRunType;
    private ImageView mIvUserMainRefresh;
    private Animation mOperatingAnim;
    private ImageView mIvSelectArrow;
    /**
     * Starts empty rather than null so the size check on the device-name click works before any
     * list arrives; it is later replaced whole by the list from the dynamic component.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * Filled by getUserData from the user component; its Account and password go into every device
     * order, and it is passed to the message service and the polling loop.
     */
    private User mUser;
    private PopupDeviceList mPopupDeviceList;
    /**
     * Null until the map side reports a selection or the user picks a device; refreshUI
     * dereferences it without checking, so it must be set before refreshUI is called.
     */
    private Device mSelectedDevice;
    /**
     * Registered in initDynamicComponent and unregistered in onDestroy, so the map side can only
     * reach this screen while it exists.
     */
    private IDynamicComponent mDynamicComponent;
    private DrawerLayout mDrawer;
    private Fragment mMapFragment;
    private MsgReceiver mMsgReceiver;
    /**
     * Set to false while a fence set or delete call is in flight, so repeated taps are ignored;
     * each callback sets it back to true whether the call succeeded or failed.
     */
    boolean mCanOperateFence = true;
    /**
     * Handles the two actions of the change-user dialog: adding a new account, and switching to an
     * account already listed.
     */
    private ChangeUserDialog.OnChangeUserClickListerner mOnChangeUserClickListerner = new ChangeUserDialog.OnChangeUserClickListerner() {
        @Override
        public void onAddAccountClick() {
            // Opens the add-account flow and waits for its result on the main thread; the call is
            // cancelled if this activity is destroyed first.
            CC.obtainBuilder("component_user").setActionName("user_open_add_account")
                    .cancelOnDestroyWith(UserMainActivity.this).build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    // A successful add switches to the new account, so this branch does the same
                    // reset as autoLogin does after a successful switch.
                    if (result.isSuccess()) {
                        //账户重置
                        mTvAlertCount.setVisibility(View.GONE);
                        mIvRedPoint.setVisibility(View.GONE);
                        ((NotificationManager) getSystemService(Context
                                .NOTIFICATION_SERVICE)).cancelAll();
                        // mUser must be reloaded before the role check below, because the role
                        // that matters is the new account's role.
                        getUserData();
                        // An agent account gets its own screen, so this one is finished; any other
                        // account keeps this screen and restarts the message service and polling
                        // for the new user.
                        if ("agent".equalsIgnoreCase(mUser.Role)){
                            startActivity(new Intent(UserMainActivity.this, AgentMainActivity.class));
                            finish();
                        } else {
                            //启动消息服务
                            CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                                    .setContext(UserMainActivity.this)
                                    .addParam("user_key_user", mUser)
                                    .build().call();
                            //重启轮询
                            CC.obtainBuilder("component_dynamic_user_map")
                                    .setActionName("dynamic_user_map_restart_loop")
                                    .addParam("user_key_user", mUser)
                                    .build()
                                    .call();
                        }

                    }
                }
            });
        }

        @Override
        public void onChangeUserItemClick(User user, Dialog dialog) {
            // The dialog is passed along so autoLogin can dismiss it once the login answers,
            // whether it succeeds or fails.
            autoLogin(user, dialog);
        }


    };

    /**
     * False while the bottom button panel sits in its starting place; the arrow click flips it on
     * each tap.
     */
    private boolean isCloseFourButtonArea = false;
    /**
     * Request code for the picker started from the device picture menu; onActivityResult reads
     * results only when it matches the result code 1004.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code that onActivityResult pairs with the result code 1005 for a preview return.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Set to null at the start of every onActivityResult, so a picture left over from an earlier
     * return is never uploaded again.
     */
    ArrayList<ImageItem> images = null;
    /**
     * These four drawables are loaded on first need in refreshUI and kept, with bounds set once,
     * because setCompoundDrawables draws nothing for a drawable with no bounds.
     */
    private Drawable user_main_new_already_shefang;
    private Drawable user_main_new_not_chefang;
    private Drawable user_main_new_chefang;
    private Drawable user_main_new_shefang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);

        // The login answers asynchronously, so the steps below run before its callback; a null
        // user marks this as the startup call, not an account switch.
        autoLogin(null, null);
        // Views must be bound before getUserData writes the account text and before listeners are
        // attached.
        initView();

        addListener(R.id.rl_left_sidebar_exit, R.id.rl_left_sidebar_about_us
                , R.id.rl_left_sidebar_psw,
                R.id.rl_left_sidebar_settings, R.id.rl_left_sidebar_device,
                R.id.rl_left_sidebar_msg, R.id.ll_user_main_user_icon
                , R.id.ll_user_main_msg, R.id.ll_user_main_new_indicating_arrow,
                R.id.ll_user_main_refresh, R.id.tv_user_main_new_more,
                R.id.tv_user_main_new_last_day, R.id.tv_user_main_new_last_times,
                R.id.tv_user_main_one_key_fence,
                R.id.ll_user_main_name, R.id.tv_user_main_cacel_fortification,
                R.id.tv_user_main_keyless_start, R.id.iv_user_main_new_default_image,
                R.id.ll_battary_info, R.id.tv_user_main_smart_car_fount);

        // The drawer must exist before any click can reach the user-icon case that opens it.
        initDrawer();

        // mUser is loaded before the map fragment and the message service are set up, since both
        // are handed the user.
        getUserData();
        // commit() only schedules the fragment transaction, so the component registered on the
        // next line is in place before the fragment's lifecycle runs.
        getMapFragment();
        initDynamicComponent();
        //开启消息服务
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                .setContext(this)
                .addParam("user_key_user", mUser)
                .build().call();
        // Updates the alarm badge whenever the message side broadcasts a new count; it is
        // unregistered in onDestroy.
        mMsgReceiver = new MsgReceiver();
        //监听消息接收广播
        IntentFilter intentFilter = new IntentFilter("action_send_user_alarm_count");
        // RECEIVER_NOT_EXPORTED exists only from API 33, where it keeps the receiver from getting
        // broadcasts sent by other apps; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMsgReceiver, intentFilter);
        }
        //检查更新
        CC.obtainBuilder("component_update").setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true)
                .setContext(this)
                .build().call();
        //检查权限
        checkPermission();
        // Sets up the shared picker singleton before the user can open it from the device picture.
        initImagePicker();
    }

    /**
     * Sets up a single-select picker with a circular crop: a 400 by 400 px crop frame and a 500 by
     * 500 px saved file, used for the device picture.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(400);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(400);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(500);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
        imagePicker.setMultiMode(false);
    }

    /**
     * Adds a long press on the user icon on top of the base listeners; a short press on the same
     * view still goes to onClick and opens the drawer.
     */
    @Override
    protected void addListener(int... ids) {
        super.addListener(ids);
        // Returning true consumes the long press, so letting go does not also fire the click that
        // opens the drawer.
        findViewById(R.id.ll_user_main_user_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChangeUserDialog changeUserDialog = new ChangeUserDialog();
                changeUserDialog.setOnChangeUserClickListerner(mOnChangeUserClickListerner);
                changeUserDialog.show(UserMainActivity.this, v);
                return true;
            }
        });
    }



    /**
     * 免登陆
     * @param user
     * @param changeAcountDialog
     */
    private void autoLogin(final User user, final Dialog changeAcountDialog) {
        // Sends the chosen account as app_selete_account. A null user is the startup call from
        // onCreate, and a non-null user is a switch from the change-user dialog; the two fail
        // differently below.
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface")
                .addParam("app_selete_account", user)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        // The dialog is closed before the outcome is checked, so it never stays
                        // open after a failed switch.
                        if (changeAcountDialog != null) {
                            changeAcountDialog.dismiss();
                        }
                        if (!result.isSuccess()) {
                            // At startup a failure can't be ignored: the confirm button opens the
                            // login screen and finishes this one. A failed switch only shows a
                            // toast, and the current account stays in use.
                            if (user == null) {
                                new AlertDialog.Builder(UserMainActivity.this)
                                        .setTitle("提示")
                                        .setMessage("身份验证失败，请重新登录")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                CC.obtainBuilder("component_user").setActionName("user_open_login")
                                                        .build()
                                                        .call();
                                                finish();
                                            }
                                        }).show();
                            } else {
                                ToastHelper.showToast("切换账号失败，登录信息失效");
                            }
                        } else {
                            // A successful startup login needs nothing more in this callback; only
                            // a switch resets the badge, notifications and services.
                            if (user != null) {
                                //账户重置
                                mTvAlertCount.setVisibility(View.GONE);
                                mIvRedPoint.setVisibility(View.GONE);
                                ((NotificationManager) getSystemService(Context
                                        .NOTIFICATION_SERVICE)).cancelAll();
                                // Reloads mUser so the role check and the service restarts below
                                // use the account just switched to.
                                getUserData();

                                if ("agent".equalsIgnoreCase(mUser.Role)){
                                    startActivity(new Intent(UserMainActivity.this, AgentMainActivity.class));
                                    finish();
                                } else {
                                    //启动消息服务
                                    CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                                            .setContext(UserMainActivity.this)
                                            .addParam("user_key_user", mUser)
                                            .build().call();
                                    //重启轮询
                                    CC.obtainBuilder("component_dynamic_user_map")
                                            .setActionName("dynamic_user_map_restart_loop")
                                            .addParam("user_key_user", mUser)
                                            .build()
                                            .call();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        //位置权限
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The GPS prompt is shown at most once across launches. The "gps_service" flag is saved
        // right after it is shown, and the method returns, so the permission request happens on a
        // later launch. For example: GPS off on first launch means the prompt appears and no
        // request is made; a second launch with GPS still off skips the prompt and asks for
        // permission.
        boolean gpsService = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isTip = SPUtil.getBoolean("gps_service", false);
        if (!gpsService && !isTip) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).show();

            SPUtil.putBoolean("gps_service", true);
            return;
        }

        /**
         * 6.0以上动态请求位置权限
         */
        if (Build.VERSION.SDK_INT >= 23) {
            // Asks only when fine location is not yet granted, with request code 1.
            if (ContextCompat.checkSelfPermission(UserMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UserMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    private void initView() {
        mTvAccount = (TextView) findViewById(R.id.tv_account);
        mIvRedPoint = findViewById(R.id.iv_red_point);
        mTvAlertCount = (TextView) findViewById(R.id.tv_alert_count);
        mUserMainUserName = (TextView) findViewById(R.id.user_main_user_name);
        mTvUserMainOneKeyFence = (TextView) findViewById(R.id.tv_user_main_one_key_fence);
        mTvUserMainNewEnvironmentTemperatureData = (TextView) findViewById(R.id.tv_user_main_new_environment_temperature_data);
        mTvUserMainNewOuterElectricTensionData = (TextView) findViewById(R.id.tv_user_main_new_outer_electric_tension_data);
        mTvUserMainNewForecastElectricQuantityData = (TextView) findViewById(R.id.tv_user_main_new_forecast_electric_quantity_data);
        mTvUserMainNewForecastEnduranceData = (TextView) findViewById(R.id.tv_user_main_new_forecast_endurance_data);
        mTvUserMainNewNotFortify = (TextView) findViewById(R.id.tv_user_main_new_not_fortify);
        mTvUserMainCacelFortification = (TextView) findViewById(R.id.tv_user_main_cacel_fortification);
        mIvUserMainNewDefaultImage = (ImageView) findViewById(R.id.iv_user_main_new_default_image);
        mLlUserMainName = (LinearLayout) findViewById(R.id.ll_user_main_name);
        mLlBottomFourButtonAndArrow = (LinearLayout) findViewById(R.id.ll_bottom_four_button_and_arrow);
        mLlBottomFourButton = (LinearLayout) findViewById(R.id.ll_bottom_four_button);
        // The arrow's drawable must be an AnimationDrawable, or the cast on the next line throws;
        // its frames start at once and keep running.
        mIvUserMainNewIndicatingArrow = (ImageView) findViewById(R.id.iv_user_main_new_indicating_arrow);
        ((AnimationDrawable)mIvUserMainNewIndicatingArrow.getDrawable()).start();
        mTvUserMainNewRefreshTime = (TextView) findViewById(R.id.tv_user_main_new_refresh_time);
        mTvUserMainNewLocationType = (TextView) findViewById(R.id.tv_user_main_new_location_type);
        mTvUserMainDeviceAddr = (TextView) findViewById(R.id.tv_user_main_device_addr);
        mTvUserMainNewRunType = (TextView) findViewById(R.id.tv_user_main_new_run_type);
        mIvUserMainRefresh = (ImageView) findViewById(R.id.iv_user_main_refresh);
        // The linear interpolator gives the refresh icon a constant-speed spin; the animation
        // starts when the refresh entry is clicked.
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mOperatingAnim.setInterpolator(lin);
        mIvSelectArrow = (ImageView) findViewById(R.id.iv_select_arrow);
    }

    /**
     * Synchronous call to the user component. When no user comes back, mUser becomes null and the
     * account text keeps its previous value; one specific test account name is shown as the label
     * "体验账号" (trial account) instead of its raw name.
     */
    private void getUserData() {
        CCResult result = CC.obtainBuilder("component_user").setActionName("user_get_user")
                .build()
                .call();
        mUser = (User) result.getDataItem("user_key_user");
        if (mUser != null) {
            mTvAccount.setText("electrombiletest".equalsIgnoreCase(mUser.Account) ? "体验账号" : mUser.Account);
        }
    }

    /**
     * The fragment is placed in fl_container_map only when the map component returns one;
     * otherwise the container stays empty.
     */
    private void getMapFragment() {
        CCResult result = CC.obtainBuilder("component_map").setActionName("map_get_user_map_fragment")
                .addParam("user_key_user", mUser)
                .build()
                .call();
        mMapFragment = (Fragment) result.getDataItem("map_key_user_fragment");
        if (mMapFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container_map, mMapFragment)
                    .commit();
        }
    }

    /**
     * Lets the map side push data into this screen. The device-list action fills the popup, arrow
     * and name, and the selected-device action sets mSelectedDevice and redraws. Both answer the
     * call with success whatever the action.
     */
    private void initDynamicComponent() {
        mDynamicComponent = new IDynamicComponent() {
            @Override
            public boolean onCall(CC cc) {
                switch (cc.getActionName()) {
                    case "dynamic_user_receive_device_list":
                        //设备列表
                        mDeviceList = (List<Device>) cc.getParamItem("map_key_device_list");
                        // The popup is created only with the first list received; later lists
                        // reach it through refreshData below.
                        if (mPopupDeviceList == null) {
                            mPopupDeviceList = new PopupDeviceList(UserMainActivity.this, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Reads mDeviceList at click time, so the position indexes the
                                    // most recently received list.
                                    Device device = mDeviceList.get(position);
                                    mPopupDeviceList.dismiss();
                                    // Picking the device that is already selected (same TerId)
                                    // only closes the popup. It does not redraw and does not
                                    // restart polling.
                                    if (mSelectedDevice != null && device.TerId == mSelectedDevice.TerId) {
                                        return;
                                    }
                                    // A different device is redrawn at once, and polling restarts
                                    // for it so its next state follows.
                                    mSelectedDevice = device;
                                    refreshUI();
                                    CC.obtainBuilder("component_dynamic_user_map")
                                            .setActionName("dynamic_user_map_restart_loop")
                                            .addParam("map_key_selected_device", device)
                                            .build().call();
                                }
                            }, mDeviceList);
                        }

                        // A null list stops here, after the popup step, leaving the arrow and the
                        // name as they were.
                        if (mDeviceList == null) {
                            break;
                        }

                        // The arrow shows only when there is a choice: 0 or 1 device hides it, 3
                        // devices show it.
                        if (mDeviceList.size() <= 1) {
                            mIvSelectArrow.setVisibility(View.GONE);
                        } else {
                            mIvSelectArrow.setVisibility(View.VISIBLE);
                        }

                        mPopupDeviceList.refreshData(mDeviceList);

                        // Shows the first device's name until a selected device arrives and
                        // refreshUI replaces it.
                        mUserMainUserName.setText(mDeviceList.get(0).TerName);
                        break;
                    case "dynamic_user_receive_selected_device":
                        //设备选中
                        mSelectedDevice = (Device) cc.getParamItem("map_key_selected_device");
                        refreshUI();
                        break;
                    default:
                        break;
                }

                // The result is sent inside onCall, and returning false tells CC that it has
                // already been sent.
                CC.sendCCResult(cc.getCallId(), CCResult.success());

                return false;
            }

            @Override
            public String getName() {
                // The name under which the map side calls this component.
                return "component_dynamic_user";
            }
        };

        CC.registerComponent(mDynamicComponent);
    }

    /**
     * Redraws the whole device panel from mSelectedDevice, which must not be null. Location type
     * 1, 4 or 5 shows the satellite icon and text, 2 the base-station one, 6 the Wi-Fi one, and
     * any other value the generic one.
     */
    private void refreshUI() {
        String locateTypeText = "";
        int image = -1;
        switch (mSelectedDevice.LocateType) {
            case 1:
            case 4:
            case 5:
                image = R.mipmap.icon_gps;
                locateTypeText = getString(R.string.locate_type_weixing);
                break;

            case 2:
                image = R.mipmap.icon_jizan;
                locateTypeText = getString(R.string.locate_type_jizhan);
                break;

            case 6:
                image = R.mipmap.icon_wifi;
                locateTypeText = getString(R.string.locate_type_wifi);
                break;

            default:
                image = R.mipmap.icon_loc_other;
                locateTypeText = getString(R.string.locate_type_others);
                break;
        }

        // Every branch above sets a resource id, so the -1 start value matters only if a branch
        // left it unset.
        if (image > 0) {
            Drawable drawable = getResources().getDrawable(image);
            mTvUserMainNewLocationType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mTvUserMainNewLocationType.setText(locateTypeText);

        String locTime = TimeUtil.getShowTime(getApplicationContext(), mSelectedDevice.LocateTime);
        mTvUserMainNewRefreshTime.setText(locTime);

        // Run status 1 is green, 2 is blue, and anything else is grey; the status label itself
        // comes from RunStatusName.
        String runStatusColor = "#999999";
        switch (mSelectedDevice.RunStatus) {
            case 1:
                runStatusColor = "#01B60A";
                break;
            case 2:
                runStatusColor = "#3385FF";
                break;
            case 3:
                runStatusColor = "#999999";
                break;
            default:
                runStatusColor = "#999999";
                break;
        }
        mTvUserMainNewRunType.setText(mSelectedDevice.RunStatusName);
        mTvUserMainNewRunType.setTextColor(Color.parseColor(runStatusColor));
        // A null address keeps whatever text is already shown, which may belong to the device
        // shown before.
        if (mSelectedDevice.address != null) {
            mTvUserMainDeviceAddr.setText(mSelectedDevice.address);
        }

        mUserMainUserName.setText(mSelectedDevice.TerName);

        // Each reading shows "--" unless it is above zero. A temperature of 0 or -5 shows "--",
        // and 23.456 shows "23.46", formatted with the default locale; the remaining charge is
        // shown as it is, without decimals.
        if (mSelectedDevice.deviceStatus != null) {
            mTvUserMainNewEnvironmentTemperatureData.setText(mSelectedDevice.deviceStatus.Temp > 0 ? String.format("%.2f", mSelectedDevice.deviceStatus.Temp) : "--");  //温度
            mTvUserMainNewOuterElectricTensionData.setText(mSelectedDevice.deviceStatus.OutVoltage > 0 ? String.format("%.2f", mSelectedDevice.deviceStatus.OutVoltage) : "--"); //外电压
            mTvUserMainNewForecastElectricQuantityData.setText(mSelectedDevice.deviceStatus.RemainOilPer > 0 ? mSelectedDevice.deviceStatus.RemainOilPer + "" : "--");  //剩余电量
            mTvUserMainNewForecastEnduranceData.setText(mSelectedDevice.deviceStatus.EnduranceMileage > 0 ? String.format("%.2f", mSelectedDevice.deviceStatus.EnduranceMileage) : "--");  //预测续航
        } else {
            mTvUserMainNewEnvironmentTemperatureData.setText("--");  //温度
            mTvUserMainNewOuterElectricTensionData.setText("--"); //外电压
            mTvUserMainNewForecastElectricQuantityData.setText("--");  //剩余电量
            mTvUserMainNewForecastEnduranceData.setText("--");  //预测续航

        }

        // Only a value starting with "http" is loaded as a remote circular image; null or any
        // other value shows the default car logo.
        if (mSelectedDevice.picUrl != null && mSelectedDevice.picUrl.startsWith("http")) {
            ImageLoader.get().loadIntoCircle(this,
                    mSelectedDevice.picUrl, mIvUserMainNewDefaultImage);
        } else {
            mIvUserMainNewDefaultImage.setImageResource(R.mipmap.user_main_new_car_logo);
        }

        // Without fence data this block is skipped, and the fence and lock controls keep the texts
        // and icons they had before.
        if (mSelectedDevice.deviceFence != null) {

            // A positive FenceId means a fence is set, so the button offers to cancel it; 0 or
            // less offers to set one.
            if (mSelectedDevice.deviceFence.fence.FenceId > 0) {
                mTvUserMainOneKeyFence.setText(R.string.yijian_weilan_cancel_text);
            } else {
                mTvUserMainOneKeyFence.setText(R.string.yijian_weilan_text);
            }
            if (user_main_new_already_shefang == null) {
                user_main_new_already_shefang = getResources().getDrawable(R.mipmap.user_main_new_already_shefang);
                user_main_new_already_shefang.setBounds(0, 0, user_main_new_already_shefang.getMinimumWidth(), user_main_new_already_shefang.getMinimumHeight());
            }
            if (user_main_new_not_chefang == null) {
                user_main_new_not_chefang = getResources().getDrawable(R.mipmap.user_main_new_not_chefang);
                user_main_new_not_chefang.setBounds(0, 0, user_main_new_not_chefang.getMinimumWidth(), user_main_new_not_chefang.getMinimumHeight());
            }
            if (user_main_new_chefang == null) {
                user_main_new_chefang = getResources().getDrawable(R.mipmap.user_main_new_chefang);
                user_main_new_chefang.setBounds(0, 0, user_main_new_chefang.getMinimumWidth(), user_main_new_chefang.getMinimumHeight());
            }
            if (user_main_new_shefang == null) {
                user_main_new_shefang = getResources().getDrawable(R.mipmap.user_main_new_shefang);
                user_main_new_shefang.setBounds(0, 0, user_main_new_shefang.getMinimumWidth(), user_main_new_shefang.getMinimumHeight());
            }
            // OrderValue "1" shows the button offering unlock and the status as armed; any other
            // value offers lock and shows it as not armed. The value is compared as a string.
            if (mSelectedDevice.deviceFence.terOrder.OrderValue.equals("1")) {
                mTvUserMainCacelFortification.setText(R.string.unlock_device);
                mTvUserMainCacelFortification.setCompoundDrawables(null, user_main_new_chefang, null, null);
                mTvUserMainNewNotFortify.setText(R.string.user_main_remote_already_fortification);
                mTvUserMainNewNotFortify.setCompoundDrawables(null, user_main_new_already_shefang, null, null);
            } else {
                mTvUserMainCacelFortification.setText(R.string.lock_device);
                mTvUserMainCacelFortification.setCompoundDrawables(null, user_main_new_shefang, null, null);
                mTvUserMainNewNotFortify.setText(R.string.user_main_new_not_fortification);
                mTvUserMainNewNotFortify.setCompoundDrawables(null, user_main_new_not_chefang, null, null);
            }

        }
    }

    /**
     * Handles every view id registered in onCreate. Most device actions return early when no
     * device is selected, and most successful calls restart polling so the redraw comes from fresh
     * device data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Offers camera, gallery or the default picture. The first two open the picker with
            // REQUEST_CODE_SELECT and are handled in onActivityResult; the third resets the
            // picture here.
            case R.id.iv_user_main_new_default_image:
                if (mSelectedDevice == null) {
                    return;
                }
                List<String> dialogItems = new ArrayList<>();
                dialogItems.add("拍照");
                dialogItems.add("从手机相册选择");
                dialogItems.add("默认");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:                 // 直接调起相机
                                Intent intent = new Intent(UserMainActivity.this, ImageGridActivity.class);
                                // The TAKE extra makes the picker open the camera directly, not
                                // the image grid.
                                intent.putExtra("TAKE", true);  // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;

                            case 1:
                                intent = new Intent(UserMainActivity.this, ImageGridActivity.class);    // 跳转到图片选择
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                            case 2:
                                // The default logo is shown at once, before the server confirms
                                // the delete; polling restarts only if the delete succeeds.
                                mIvUserMainNewDefaultImage.setImageResource(R.mipmap.user_main_new_car_logo);
                                CC.obtainBuilder("component_device")
                                        .setActionName("device_delete_device_picture")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .cancelOnDestroyWith(UserMainActivity.this)
                                        .build()
                                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                            @Override
                                            public void onResult(CC cc, CCResult result) {
                                                LogUtil.e("头像删除" + result.isSuccess());
                                                if (result.isSuccess()) {
                                                    //重启轮询
                                                    CC.obtainBuilder("component_dynamic_user_map")
                                                            .setActionName("dynamic_user_map_restart_loop")
                                                            .addParam("map_key_selected_device", mSelectedDevice)
                                                            .build()
                                                            .call();

                                                }
                                            }
                                        });
                                break;
                        }
                    }
                }, dialogItems);
                break;
            case R.id.ll_battary_info:
                // Opens battery statistics for the selected device; unlike most cases, it does not
                // check for a selected device first.
                CC.obtainBuilder("component_statistics").setActionName("statistics_open_battery")
                        .cancelOnDestroyWith(this)
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
                break;
            // Both entries open the message list and hide the badge; the next alarm broadcast
            // shows it again.
            case R.id.ll_user_main_msg:
            case R.id.rl_left_sidebar_msg:
                //消息列表
                CC.obtainBuilder("component_msg").setActionName("msg_open_message").build().call();
                //清空消息数量提示
                mTvAlertCount.setVisibility(View.GONE);
                mIvRedPoint.setVisibility(View.GONE);
                break;


            case R.id.ll_user_main_name:
                // The popup opens only when there are at least two devices to choose from.
                if (mDeviceList.size() <= 1) {
                    return;
                }
                CC.obtainBuilder("component_dynamic_user_map")
                        .setActionName("dynamic_user_map_restart_loop_with_cooling")
                        .build()
                        .call();
                mPopupDeviceList.showPopup(mLlUserMainName);
                break;
            case R.id.ll_user_main_new_indicating_arrow:
                // measure(0, 0) uses an unspecified spec, which gives the panel's natural height
                // even before layout. The move is relative: with a height of 240 px the first tap
                // raises the container by 240 and turns the arrow 180 degrees, and the next tap
                // lowers it by 240. Taps must alternate to keep the panel aligned.
                mLlBottomFourButton.measure(0, 0);
                int height = mLlBottomFourButton.getMeasuredHeight();
                if (isCloseFourButtonArea) {
                    isCloseFourButtonArea = false;
                    mIvUserMainNewIndicatingArrow.setRotation(0);
                    mLlBottomFourButtonAndArrow.animate().yBy(height);
                } else {
                    isCloseFourButtonArea = true;
                    mIvUserMainNewIndicatingArrow.setRotation(180);
                    mLlBottomFourButtonAndArrow.animate().yBy(-height);
                }
                break;
            case R.id.ll_user_main_refresh: //刷新位置

                // Refresh does nothing until a device is selected; after that the icon spins and
                // polling restarts through the cooling action.
                if (mSelectedDevice == null)
                    return;

                mIvUserMainRefresh.startAnimation(mOperatingAnim);
                CC.obtainBuilder("component_dynamic_user_map")
                        .setActionName("dynamic_user_map_restart_loop_with_cooling")
                        .build()
                        .call();
                break;
            case R.id.ll_user_main_user_icon:
                mDrawer.openDrawer(GravityCompat.START);
                break;
            case R.id.rl_left_sidebar_about_us:
                startActivity(new Intent(UserMainActivity.this, AboutActivity.class));
                break;
            case R.id.rl_left_sidebar_device:
                // The device list returns the chosen device; the drawer closes on success, and
                // choosing the device already shown changes nothing else.
                CC.obtainBuilder("component_device").setActionName("device_open_device_list")
                        .cancelOnDestroyWith(this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    mDrawer.closeDrawer(GravityCompat.START);
                                    Device device = (Device) result.getDataItem("map_key_selected_device");
                                    if (mSelectedDevice != null && device.TerId == mSelectedDevice.TerId) {
                                        return;
                                    }

                                    mSelectedDevice = device;
                                    refreshUI();
                                    CC.obtainBuilder("component_dynamic_user_map")
                                            .setActionName("dynamic_user_map_restart_loop")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build()
                                            .call();
                                }
                            }
                        });
                break;
            case R.id.rl_left_sidebar_exit:
                // Signs out through the user component and finishes this screen.
                logout();
                break;
            case R.id.rl_left_sidebar_psw:
                //修改密码
                CC.obtainBuilder("component_user").setActionName("user_open_modifypsw")
                        .cancelOnDestroyWith(this)
                        .build()
                        .callAsync(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    logout();
                                }
                            }
                        });
                break;
            case R.id.rl_left_sidebar_settings:
                //设置页面
                CC.obtainBuilder("component_msg").setActionName("msg_open_message_setting").build().call();
                break;
            case R.id.tv_user_main_cacel_fortification:
                // Needs fence data because the current lock state is read from
                // deviceFence.terOrder.
                if (mSelectedDevice == null || mSelectedDevice.deviceFence == null) {
                    return;
                }

                // Sends the opposite of the current state: OrderValue "0" sends 1, and any other
                // value, such as "1", sends 0. The displayed state changes only after the
                // restarted poll brings the new device state back.
                int orderValue = mSelectedDevice.deviceFence.terOrder.OrderValue.equals("0") ? 1 : 0;
                OrderBean orderBean = new OrderBean();
                orderBean.account = mUser.Account;
                // The order carries the account and the Md5Util encoding of the user's password,
                // and is addressed by the device's TerId.
                orderBean.password = Md5Util.encode(mUser.password);
                orderBean.orderCode = 1061;
                orderBean.orderValue = orderValue;
                orderBean.terId = mSelectedDevice.TerId;
                CC.obtainBuilder("component_device").setActionName("device_post_disarm_fortification")
                        .addParam("device_key_order", orderBean)
                        .cancelOnDestroyWith(this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    CC.obtainBuilder("component_dynamic_user_map")
                                            .setActionName("dynamic_user_map_restart_loop")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build().call();
                                } else {
                                    // On failure the component's error message is shown as a
                                    // toast.
                                    ToastHelper.showToast(result.getErrorMessage());
                                }
                            }
                        });
                break;
            case R.id.tv_user_main_keyless_start:
                if (mSelectedDevice == null) {
                    return;
                }
                // Only devices with TerTypeCode "T126" accept this order; any other type, or a
                // null type, gets the unsupported-order toast.
                if (mSelectedDevice.TerTypeCode != null && mSelectedDevice.TerTypeCode.equals("T126")) {
                    OrderBean order = new OrderBean();
                    order.account = mUser.Account;
                    order.password = Md5Util.encode(mUser.password);
                    order.orderCode = 1105;
                    order.orderValue = 0;
                    order.terId = mSelectedDevice.TerId;
                    //发送指令
                    CC.obtainBuilder("component_device").setActionName("device_send_order")
                            .addParam("device_key_order", order)
                            .cancelOnDestroyWith(this)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (result.isSuccess()) {
                                        // A success toast appears; a failed send shows nothing.
                                        ToastHelper.showToast("成功");
                                    }
                                }
                            });
                } else {
                    ToastHelper.showToast(getString(R.string.user_main_current_device_unsurport_this_order));
                }
                break;
            // The three trail entries send the same call and differ only in the
            // map_key_trail_model value.
            case R.id.tv_user_main_new_last_day:
                if (mSelectedDevice == null) {
                    return;
                }
                CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("map_key_trail_model", 10186)
                        .build()
                        .call();
                break;
            case R.id.tv_user_main_new_last_times:
                if (mSelectedDevice == null) {
                    return;
                }
                CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("map_key_trail_model", 10188)
                        .build()
                        .call();
                break;
            case R.id.tv_user_main_new_more:
                if (mSelectedDevice == null) {
                    return;
                }
                CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("map_key_trail_model", 10168)
                        .build()
                        .call();
                break;
            case R.id.tv_user_main_one_key_fence:
                // Ignored with no device, no fence data, or while an earlier fence call is still
                // running.
                if (mSelectedDevice == null || mSelectedDevice.deviceFence == null || !mCanOperateFence) {
                    return;
                }

                // Removing an existing fence first asks for confirmation, and the in-flight flag
                // is set only once the user confirms. Setting a fence starts right away.
                if (mSelectedDevice.deviceFence.fence.FenceId > 0) {
                    //解除围栏
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.confim_dialog));
                    builder.setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.playback_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCanOperateFence = false;
                                    CC.obtainBuilder("component_device")
                                            .setActionName("device_delete_one_key_fence")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .addParam("user_key_user", mUser)
                                            .cancelOnDestroyWith(UserMainActivity.this)
                                            .build()
                                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                                @Override
                                                public void onResult(CC cc, CCResult result) {
                                                    mCanOperateFence = true;
                                                    if (result.isSuccess()) {
                                                        //重启轮询
                                                        CC.obtainBuilder("component_dynamic_user_map")
                                                                .setActionName("dynamic_user_map_restart_loop")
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
                } else {
                    //设置围栏
                    mCanOperateFence = false;
                    CC.obtainBuilder("component_device")
                            .setActionName("device_set_one_key_fence")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .addParam("user_key_user", mUser)
                            .cancelOnDestroyWith(this)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    mCanOperateFence = true;
                                    if (result.isSuccess()) {
                                        //重启轮询
                                        CC.obtainBuilder("component_dynamic_user_map")
                                                .setActionName("dynamic_user_map_restart_loop")
                                                .addParam("map_key_selected_device", mSelectedDevice)
                                                .build()
                                                .call();

                                    } else {
                                        LogUtil.e(result.getErrorMessage());
                                    }
                                }
                            });
                }
                break;
            // Same path as keyless start, with a different order code: only T126 devices, and a
            // toast appears only on success.
            case R.id.tv_user_main_smart_car_fount:
                if (mSelectedDevice == null) {
                    return;
                }
                if (mSelectedDevice.TerTypeCode != null && mSelectedDevice.TerTypeCode.equals("T126")) {
                    OrderBean order = new OrderBean();
                    order.account = mUser.Account;
                    order.password = Md5Util.encode(mUser.password);
                    order.orderCode = 1047;
                    order.orderValue = 0;
                    order.terId = mSelectedDevice.TerId;
                    //发送指令
                    CC.obtainBuilder("component_device").setActionName("device_send_order")
                            .addParam("device_key_order", order)
                            .cancelOnDestroyWith(this)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (result.isSuccess()) {
                                        ToastHelper.showToast("成功");
                                    }
                                }
                            });
                } else {
                    ToastHelper.showToast(getString(R.string.user_main_current_device_unsurport_this_order));
                }
                break;
        }
    }

    /**
     * The dialog is shown only while the activity is not finishing, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Only two pairings produce a picture. Result code 1004 with REQUEST_CODE_SELECT reads
     * extra_result_items, and 1005 with REQUEST_CODE_PREVIEW reads extra_image_items; any other
     * combination leaves images null and nothing is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        images = null;
        if (resultCode == 1004) {
            //点击确定按钮
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        } else if (resultCode == 1005) {
            //预览返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }

        // Only the first item is used, which matches the picker's select limit of 1. It is shown
        // locally before the upload finishes, and polling restarts only when the upload succeeds.
        if (images != null) {
            //上传图片
            //上传成功后重新拉取数据 刷新UI
            ImageLoader.get().loadIntoCircle(this,
                    images.get(0).path, mIvUserMainNewDefaultImage);
            CC.obtainBuilder("component_device")
                    .setActionName("device_upload_device_picture")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("device_key_pic_path", images.get(0).path)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            LogUtil.e("头像上传" + result.isSuccess());
                            if (result.isSuccess()) {
                                //重启轮询
                                CC.obtainBuilder("component_dynamic_user_map")
                                        .setActionName("dynamic_user_map_restart_loop")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            }
                        }
                    });

        }
    }

    /**
     * The logout call is synchronous, so it completes before finish() closes the screen.
     */
    private void logout() {
        CC.obtainBuilder("component_user").setActionName("user_logout")
                .build()
                .call();
        finish();
    }

    /**
     * The toggle is built with no toolbar; it is added as a drawer listener and syncState matches
     * its state to the drawer.
     */
    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Back closes an open drawer first; otherwise it goes through the double-press check in _exit.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            _exit();
        }
    }

    /**
     * Starting at 0 makes the first back press always show the toast.
     */
    private long mExitTime = 0L;

    /**
     * Two back presses within 2000 ms send the app to the home screen without finishing this
     * activity. A press at 10000 ms shows the toast and stores 10000; a press at 11500 ms (1500
     * apart) goes home; a press at 12500 ms (2500 apart) shows the toast again.
     */
    private void _exit() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastHelper.showToast(getString(R.string.out_confirm));
            mExitTime = System.currentTimeMillis();
        } else {
            //切到后台
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops the map side from reaching views that are being destroyed.
        CC.unregisterComponent(mDynamicComponent);
        if (mMsgReceiver != null) {
            unregisterReceiver(mMsgReceiver);
        }
        ((NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE)).cancelAll();
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                .build()
                .call();
        super.onDestroy();
    }

    /**
     * Shows the alarm badge with the count from the broadcast, capped for display: 150 shows "99+"
     * and 7 shows "7". A broadcast without the extra still shows the badge, with "0".
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("new_alarm_count", 0);
            LogUtil.e("接收广播" + count);
            mTvAlertCount.setVisibility(View.VISIBLE);
            mIvRedPoint.setVisibility(View.VISIBLE);
            mTvAlertCount.setText(count > 99 ? "99+" : ("" + count));
        }
    }
}
