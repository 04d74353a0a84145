/*
 * Shows many tracked devices together on a map reached through MapMethodInterface. Tapping a
 * device opens a bottom sheet with its state, address, fence and lock controls, and the screen
 * also hosts the left drawer, the alert badge and account switching. Requests start in
 * attemptGetMoreDevice, which sets mIsLoading and calls requestData; DeviceViewModel answers
 * through LiveData observers that rewrite mDeviceListDatas and mSelectedEntity, redraw overlays,
 * move the camera and clear mIsLoading. A Runnable re-requests every 20000 ms between onStart and
 * onStop, and mIsLoading stops a second request from starting while one is pending. onCreate
 * builds views before listeners and view models before initData, which asks for permissions and,
 * whatever the answers, schedules the first request 666 ms later.
 */
package com.zalvotec.appelectrocar.activity.main.moredevicelocation;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.devicelist.DeviceItemDetailActivity;
import com.zalvotec.appelectrocar.activity.devicelist.DeviceSearchActivity;
import com.zalvotec.appelectrocar.activity.devicelist.DevicelistActivity;
import com.zalvotec.appelectrocar.activity.main.FragmentContentActivity;
import com.zalvotec.appelectrocar.activity.main.aboutus.AboutActivity;
import com.zalvotec.appelectrocar.activity.main.addaccount.AddAccountActivity;
import com.zalvotec.appelectrocar.activity.main.alertmsg.MainPollGetMsgCenterFragment;
import com.zalvotec.appelectrocar.activity.main.alertmsg.msgset.MsgSettingActivity;
import com.zalvotec.appelectrocar.activity.main.devicemanager.DeviceInfoActivity;
import com.zalvotec.appelectrocar.activity.main.devicemanager.DeviceManagerActivity;
import com.zalvotec.appelectrocar.activity.main.maplocationabout.NavigationActivity;
import com.zalvotec.appelectrocar.activity.main.maplocationabout.PlaybackActivity;
import com.zalvotec.appelectrocar.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.zalvotec.appelectrocar.activity.main.modifypassword.ModifyPasswordActivity;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyOnClickListerer;
import com.zalvotec.appelectrocar.custom.DialogLoginError;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.custom.RightLayoutDialog;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.entity.MainBottomSheetButtonEntity;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.OneKeyFenceAndLockedEntity;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.TerFence;
import com.zalvotec.appelectrocar.entity.User;
import com.zalvotec.appelectrocar.factory.MapMethodFactory;
import com.zalvotec.appelectrocar.mapmethod.MapMethodInterface;
import com.zalvotec.appelectrocar.module.user.UserModuleImpl;
import com.zalvotec.appelectrocar.parse.MainBottomSheetLayoutParse;
import com.zalvotec.appelectrocar.service.GeTuiReceiveIntentService;
import com.zalvotec.appelectrocar.service.PollGetService;
import com.zalvotec.appelectrocar.util.DensityUtil;
import com.zalvotec.appelectrocar.util.ResourceUtil;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.ScreenUtil;
import com.zalvotec.appelectrocar.util.TimeUtil;
import com.zalvotec.appelectrocar.util.Tools;
import com.zalvotec.appelectrocar.util.permission.OnPermissionsDeniedListener;
import com.zalvotec.appelectrocar.util.permission.OnPermissionsGrantedListener;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.util.permission.PermissionBuilder;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;
import com.zalvotec.appelectrocar.viewmodel.FenceViewModel;
import com.zalvotec.appelectrocar.viewmodel.LoginViewModel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import xyz.norbenex.arch.ModuleResult;

/**
 * 多台设备定位
 */
public class MoreDeviceLocationActivity extends PermissionActivity {

    public static final String TAG = "MoreDevice";
    /**
     * Camera modes flipped by clickLocationButton: MODE_LOCATION_DEVICE frames the devices,
     * MODE_LOCATION_PHONE frames the phone position. changeCamera and the refresh observers pass
     * the current value on to the map layer.
     */
    private static final int MODE_LOCATION_DEVICE = 0;
    private static final int MODE_LOCATION_PHONE = 1;
    /**
     * Static flag read by mLoginObserver after an add-account login: the map is reloaded for the
     * new account only while it is true, and the observer resets it to false once consumed.
     */
    public static boolean isDoRefreshMap = false;

    /**
     * Set when the add-account entry is tapped; it makes onStart log in again instead of
     * requesting devices, and lets mLoginObserver react to that login.
     */
    private boolean isAddAccountClick;
    public BottomSheetBehavior<View> behavior;
    public DeviceViewModel mDeviceViewModel;
    public TextView tv_title;
    public ImageView iv_location;
    public MapMethodInterface mMapMethod;
    public TextView iconfont_device_list ;

    /**
     * Paging and agent filter passed unchanged to getMoreDeviceList; mHandler replaces agentId
     * from the agent dialog and the choose-device button resets it to "0".
     */
    public int pageIndex = 1;
    public int pageSize = 100;
    public String agentId = "0";
    /**
     * Device whose bottom sheet is open, or null when nothing is selected. List refreshes replace
     * it with the new object that has the same TerId, so references taken earlier go stale after a
     * refresh.
     */
    public MoreDeviceListEntity mSelectedEntity;
    /**
     * Full Device from the single-device request, used by the location details dialog; cleared
     * together with mSelectedEntity when the sheet hides.
     */
    public Device mSelectedDevice;
    /**
     * Devices currently drawn on the map: a list result clears and refills it, while a
     * single-device result is merged into it by TerId.
     */
    private ArrayList<MoreDeviceListEntity> mDeviceListDatas = new ArrayList<>();
    /**
     * 是否自动移动地图镜头
     */
    public boolean mIsMoveCamera = true;
    /**
     * Traffic layer toggle; the surrounding row only flips the checkbox, and the checkbox listener
     * does the map work.
     */
    private CheckBox cbLukuang;
    private RelativeLayout rlLukuang;

    private RelativeLayout rl_map_type, rl_baidumap_type_background;
    private CheckBox cb_map_type;
    private TextView tv_location_type;
    public TextView tv_dailishang;
    private RightLayoutDialog contactDialog;
    private int measuredWidth;
    private FloatingActionButton fab;
    private ImageView iv_top_arrow;
    public View bottomSheet;
    private ImageView iv_close_bottom_sheet;
    private TextView tv_device_name;
    private TextView tv_device_state;
    private TextView tv_speed;
    /**
     * Zoom button column that followBottomSheetAnimate shifts together with iv_location when the
     * sheet slides in or out.
     */
    public View ll_zomm_by;
    /**
     * Initial Y positions of the zoom column and location button, recorded in a post() after the
     * first layout because getY is 0 before layout.
     */
    public float mZommByY = 0;
    public float mLocationY = 0;
    public ViewGroup ll_bottom_sheet_top_layout;
    public ViewGroup ll_bottom_sheet_bottom_layout;
    private TextView tv_location_time;
    private TextView tv_address;
    public View mBottomSheetTopView;
    private Toolbar mToolbar;
    private RelativeLayout rl_left_sidebar_msg, rl_left_sidebar_device, rl_left_sidebar_settings,
            rl_left_sidebar_psw, rl_left_sidebar_about_us, rl_left_sidebar_exit;
    private TextView tv_left_sidebar_user_account;
    public DrawerLayout mDrawer;
    private ImageView iv_msg;
    private ImageView iv_mine;
    private ImageView iv_device_list;
    private ImageView iv_search_device;
    public TextView tv_alert_count;
    private View ll_device_info;
    private View ll_device_info_text;
    private ImageButton ib_left_arrow;
    private ImageButton ib_right_arrow;
    private RelativeLayout zoomIn;
    private RelativeLayout zoomOut;
    public View loading_progress;
    private RelativeLayout rl_choose_device;
    /**
     * True while a device request is in flight; attemptGetMoreDevice refuses to start another, and
     * the list and detail observers clear it at the end of each result.
     */
    private boolean mIsLoading;

    /**
     * Heights measured once by initAnimateViewParams and reused by the show and hide slide
     * animations.
     */
    int mBottomSheetBootomViewHeight = 0;
    float mBottomSheetTopViewY = 0;
    /**
     * Compared with the clock in the marker click listener so taps closer than 300 ms apart are
     * ignored.
     */
    private long isClickEntityTime;//记录点击图标的时间
    private LoginViewModel mLoginViewModel;
    private ArrayList<User> mAccountList;
    private List<User> mAccountPasswordList;
    private Vibrator mVibrator;

    /**
     * Equals 1 for the first load after resume or an account change; attemptGetMoreDevice shows
     * the loading overlay only then, and each applied refresh increments it.
     */
    private int fristTime = 1;
    /**
     * Makes the automatic re-login after a failed login result happen at most once.
     */
    private boolean mIsCheckedLogin = false;

    /**
     * Time of the last finished device request; the location button starts a new request only when
     * more than 5000 ms have passed since then.
     */
    private long mDeviceLastRefreshTime;
    private int mLocationMode = MODE_LOCATION_DEVICE;
    /**
     * Page counter for the first-use tips: 1 shows the second image, 2 shows the third, anything
     * higher hides them.
     */
    private int count = 1;
    private ImageView iv_left_sidebar_red_dot;
    private CoordinatorLayout cl_parent;

    private FenceViewModel mFenceViewModel;

    /**
     * Fence list passed to deleteFence; only its first element is used when drawing, and after
     * creating a fence it holds one TerFence carrying just the new id.
     */
    private ArrayList<TerFence> mListForOneKeyFence;
    /**
     * 一键围栏数据
     */
    public int oneKeyFenceId;
    /**
     * Whether the one-key fence circle is drawn. Refresh observers redraw or delete the circle
     * from it, and bottomSheetClick chooses between delete and create with it.
     */
    private boolean isDrawFenceCircle = false;
    /**
     * Radius used by drawCircle; it comes from the server fence or is set to 300 after a fence is
     * created here.
     */
    public float oneKeyFenceMeter;

    private ImageView iv_close;
    BottomSheetDialog bottomSheetDialogLocationDetails;
    private TextView tv_location_details_location_time;
    private TextView tv_location_details_call_time;
    private TextView tv_location_details_stay_time;
    private TextView tv_location_details_speed;
    private TextView tv_location_details_beidou;
    private TextView tv_location_details_gps;
    private TextView tv_location_details_signal;
    private TextView tv_location_details_location_type;
    private TextView tv_battery_text;
    private ImageView iv_battery;
    private ImageView iv_location_details_signal;
    /**
     * Zero means the sheet views have not been measured yet; initAnimateViewParams measures them
     * only while this is 0.
     */
    public int mBottomSheetTopViewHeight = 0;
    private ImageView iv_locked;
    private TextView tv_locked;
    /**
     * Lock state shown on the lock button; showLockedStatus renders it and the lock-order
     * observers set it.
     */
    private boolean mIsLocked;
    /**
     * Set when another remembered account is picked; mLoginObserver reloads the map only when a
     * successful login arrives while it is set.
     */
    private boolean isChangeAccountClick;
    private GeTuiMsgReceiver mGeTuiMsgReceiver;
    private PollGetBroadcastReceiver mPollGetBroadcastReceiver;
    /**
     * True until the first overlay draw after start, account change or device choice. While true
     * the refresh observers skip changeCamera, and the flag is passed to addMoreDeviceOverlay.
     */
    private boolean mIsInit = true;

    /**
     * mLockedDeviceOrder is the lock order fetched for the selected device. When a command is
     * sent, mSendingLockedOrder points at that same object, so flipping or reverting OrderValue
     * through one changes the other until a newer order replaces mLockedDeviceOrder.
     */
    private DeviceOrder mLockedDeviceOrder;
    private DeviceOrder mSendingLockedOrder;
    public TextView tv_one_key_fence;

    /**
     * Blocks sending a second lock command until mSendOrderLockedResult has handled the first one.
     */
    private boolean mIsLoadingSendLockedOrder;

    /**
     * Set-up order matters: listeners and the bottom sheet use views found in initView, and
     * initData reads mLoginViewModel created in initModel.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A stored value of -1 means the tips were never completed; finishing them stores 2, so
        // this branch is skipped on later launches.
        if (SPUtils.getInt(this,"iv_tips_for_once",-1)==-1){
            initTipsForUse();
        }
        initView();
        initListener();
        initDrawer();
        initDrawerListner();
        initBottomSheetBehavior();
        initModel();
        initAlertMsgPushService();
        initData();

    }

    /**
     * Shows three tip images one after another on a single ImageView. Example: first tap shows
     * image 2 (count 1 to 2), second tap shows image 3 (count 2 to 3), third tap hides it, saves
     * the completion flag and drops the bitmap.
     */
    private void initTipsForUse() {
        final ImageView iv_tips = (ImageView) findViewById(R.id.iv_tips);
        iv_tips.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.iv_tips_for_once1));
        iv_tips.setVisibility(View.VISIBLE);
        iv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count==1){
                    iv_tips.setImageDrawable(ContextCompat.getDrawable(MoreDeviceLocationActivity.this,R.drawable.iv_tips_for_once2));
                    count++;
                }else if(count==2){
                    iv_tips.setImageDrawable(ContextCompat.getDrawable(MoreDeviceLocationActivity.this,R.drawable.iv_tips_for_once3));
                    count++;
                }else {
                    iv_tips.setVisibility(View.GONE);
                    SPUtils.putInt(MoreDeviceLocationActivity.this,"iv_tips_for_once",2);
                    releaseImageViewResouce(iv_tips);
                }
            }
        });
    }
    /**
     * Detaches the image and background from the view when it holds a BitmapDrawable; null views
     * and other drawable types are left as they are.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(0);
            if (bitmap != null && !bitmap.isRecycled()) {
            }
        }
    }

    /**
     * Each drawer entry starts its screen or action and then closes the drawer so it is not open
     * when the user comes back.
     */
    private void initDrawerListner() {
        rl_left_sidebar_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message center is FragmentContentActivity hosting
                // MainPollGetMsgCenterFragment by class name, with the same extras the top message
                // icon uses.
                Intent intent = new Intent(MoreDeviceLocationActivity.this, FragmentContentActivity.class);
                intent.putExtra("title", getString(R.string.msg_center_text));
                intent.putExtra("className", MainPollGetMsgCenterFragment.class.getName());
                intent.putExtra("show_head_default", false);
                startActivity(intent);
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityToDeviceListActivity();
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreDeviceLocationActivity.this, MsgSettingActivity.class));
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreDeviceLocationActivity.this, AboutActivity.class));
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account exit is handled by UserModuleImpl; this screen only closes the drawer
                // afterwards.
                UserModuleImpl.exitAccount(MoreDeviceLocationActivity.this);
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    public void startActivityToDeviceListActivity() {

        Intent intent = new Intent(MoreDeviceLocationActivity.this, DevicelistActivity.class);
        startActivity(intent);

    }

    /**
     * Called again after every account switch, so the null checks register each receiver only on
     * the first call; onDestroy unregisters them. It then starts alert polling through the
     * fragment helper and redraws the badge.
     */
    public void initAlertMsgPushService() {
        if (mPollGetBroadcastReceiver==null){
            mPollGetBroadcastReceiver = new PollGetBroadcastReceiver();
            IntentFilter  filter = new IntentFilter("com.zalvotec.appelectrocar.view.mainytmb.message.PollGetBroadcastReceiver");
            registerReceiver(mPollGetBroadcastReceiver, filter);
        }
        if (mGeTuiMsgReceiver==null){
            mGeTuiMsgReceiver = new GeTuiMsgReceiver();
            IntentFilter  geTuiFilter    = new IntentFilter("com.zalvotec.appelectrocar.view.mainytmb.message.GeTuiMsgReceiver");
            registerReceiver(mGeTuiMsgReceiver, geTuiFilter);
        }
        // The badge is redrawn right away from the stored per-user count instead of waiting for
        // the next broadcast.
        MainPollGetMsgCenterFragment.initAlertMsgPushService(this);
        initRedCircleCount();
    }

    public void initView() {
        // The map object is created and attached to rl_parent first, because initListener and the
        // bottom sheet setup call into mMapMethod.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(MyApplication.userName);
        tv_title = ((TextView) findViewById(R.id.tv_title));
        // Title is limited to one line about six ems wide and ends with an ellipsis when the
        // account name is longer.
        tv_title.setMaxEms(6);
        tv_title.setMaxLines(1);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setText(MyApplication.userName);
        iv_mine = ((ImageView) findViewById(R.id.iv_mine));
        iv_search_device = findViewById(R.id.iv_search_device);
        iv_msg = ((ImageView) findViewById(R.id.iv_msg));
        iv_device_list = ((ImageView) findViewById(R.id.iv_device_list));
        tv_alert_count = ((TextView) findViewById(R.id.tv_alert_count));
        ll_zomm_by = findViewById(R.id.ll_zomm_by);
        zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);
        loading_progress = findViewById(R.id.loading_progress);
        /*
        * 加载动画
        * */
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.anim_rotate);
        // A linear interpolator keeps the loading ring spinning at constant speed instead of
        // easing at each turn.
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        loading_progress.findViewById(R.id.iv_loading_outside).startAnimation(anim);
        rlLukuang = ((RelativeLayout) findViewById(R.id.rl_lukuang));
        cbLukuang = ((CheckBox) findViewById(R.id.cb_lukuang));
        rl_map_type = ((RelativeLayout) findViewById(R.id.rl_map_type));
        cb_map_type = ((CheckBox) findViewById(R.id.cb_map_type));
        iv_location = findViewById(R.id.iv_location);
        btn_quan_ping = (Button) findViewById(R.id.btn_quan_ping);
        tv_dailishang = ((TextView) findViewById(R.id.tv_dailishang));
        // The agent button is hidden for packages with this name prefix; otherwise it shows only
        // when the stored user_role is "agent".
        if (getPackageName().startsWith("com.tcl.yunlu.baid")){
            tv_dailishang.setVisibility(View.GONE);
        }else {
            if (SPUtils.getString(getApplicationContext(),"user_role","").equals("agent")){
                tv_dailishang.setVisibility(View.VISIBLE);
            }else {
                tv_dailishang.setVisibility(View.GONE);
            }

        }
        // The device list icon is forced visible here regardless of the layout default.
        iconfont_device_list = (TextView) findViewById(R.id.iconfont_device_list);
        iconfont_device_list.setVisibility(View.VISIBLE);
        rl_choose_device = findViewById(R.id.rl_choose_device);
        cl_parent = (CoordinatorLayout) findViewById(R.id.cl_parent);
        // The sheet's top views are looked up inside the included layout, because ids such as
        // tv_address also exist in the temporary copy measured by initAnimateViewParams.
        View bottomSheetTopView = findViewById(R.id.include_bottom_sheet_top_view);
        ll_device_info_text = bottomSheetTopView.findViewById(R.id.ll_device_info_text);
        ib_left_arrow = (ImageButton) bottomSheetTopView.findViewById(R.id.ib_left_arrow);
        ib_right_arrow = (ImageButton) bottomSheetTopView.findViewById(R.id.ib_right_arrow);
        ResourceUtil.setBackgroundPressedSelector(this, ib_left_arrow, R.drawable.arrow_circle_left, R.drawable.arrow_circle_left_pressed);
        ResourceUtil.setBackgroundPressedSelector(this, ib_right_arrow, R.drawable.arrow_circle_right, R.drawable.arrow_circle_right_pressed);
        ll_device_info = bottomSheetTopView.findViewById(R.id.ll_device_info);

        iv_locked = (ImageView) bottomSheetTopView.findViewById(R.id.iv_locked);
        tv_locked = (TextView) bottomSheetTopView.findViewById(R.id.tv_locked);
        tv_one_key_fence = (TextView) bottomSheetTopView.findViewById(R.id.tv_one_key_fence);

        iv_top_arrow = (ImageView) bottomSheetTopView.findViewById(R.id.iv_top_arrow);
        // The arrow drawable must be an AnimationDrawable; the cast fails for any other drawable,
        // and start() loops its frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_top_arrow.getDrawable();
        animationDrawable.start();
        iv_close_bottom_sheet = (ImageView) bottomSheetTopView.findViewById(R.id.iv_close_bottom_sheet);
        tv_device_name = (TextView) bottomSheetTopView.findViewById(R.id.tv_device_name);
        tv_device_state = (TextView) bottomSheetTopView.findViewById(R.id.tv_device_state);
        tv_speed = (TextView) bottomSheetTopView.findViewById(R.id.tv_speed);
        tv_location_time = (TextView) bottomSheetTopView.findViewById(R.id.tv_location_time);
        tv_address = (TextView) bottomSheetTopView.findViewById(R.id.tv_address);
        tv_location_type = (TextView) bottomSheetTopView.findViewById(R.id.tv_location_type);
        tv_battery_text = (TextView) bottomSheetTopView.findViewById(R.id.tv_battery_text);
        iv_battery = (ImageView) bottomSheetTopView.findViewById(R.id.iv_battery);
        //DrawerLayout
        rl_left_sidebar_msg = (RelativeLayout) findViewById(R.id.rl_left_sidebar_msg);
        rl_left_sidebar_device = (RelativeLayout) findViewById(R.id.rl_left_sidebar_device);
        rl_left_sidebar_settings = (RelativeLayout) findViewById(R.id.rl_left_sidebar_settings);
        rl_left_sidebar_psw = (RelativeLayout) findViewById(R.id.rl_left_sidebar_psw);
        rl_left_sidebar_about_us = (RelativeLayout) findViewById(R.id.rl_left_sidebar_about_us);
        rl_left_sidebar_exit = (RelativeLayout) findViewById(R.id.rl_left_sidebar_exit);
        tv_left_sidebar_user_account = ((TextView) findViewById(R.id.tv_left_sidebar_user_account));
        iv_left_sidebar_red_dot = (ImageView) findViewById(R.id.iv_left_sidebar_red_dot);

        // For the account name matched here the sidebar shows the experience-account string
        // resource instead of the raw name.
        if("electrombiletest".equals(MyApplication.userName)){
            tv_left_sidebar_user_account.setText(getS(R.string.experience_account));
        }else {
            tv_left_sidebar_user_account.setText(MyApplication.userName);
        }
    }

    /**
     * Wires every control on the map screen; it runs after initView because it dereferences views
     * found there.
     */
    public void initListener() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Marker taps arrive from the map layer with the tapped MoreDeviceListEntity as the
        // object.
        mMapMethod.initMoreDeviceMap(new MyOnClickListerer() {
            @Override
            public void onClick(Object obj) {
                // Taps within 300 ms of the previous one are dropped. An accepted tap clears the
                // fence search, resets the fence label and switches to device mode before
                // selecting the entity.
                if (System.currentTimeMillis() - isClickEntityTime > 300) {
                    isClickEntityTime = System.currentTimeMillis();
                    mMapMethod.searchFence(null);
                    isDrawFenceCircle = false;
                    tv_one_key_fence.setText(R.string.yijian_weilan_text);//一键围栏
                    mLocationMode = MODE_LOCATION_DEVICE;
                    MoreDeviceListEntity entity = ((MoreDeviceListEntity) obj);
                    clickDataEntity(entity, true);
                    // The map layer reports whether the entity sits at the start, the end or in
                    // between its device order, and initLeftRightStatus turns that code into arrow
                    // states.
                    int isInStartOrEnd = mMapMethod.isCanTurnDeviceBy(entity);
                    initLeftRightStatus(isInStartOrEnd);
                }
            }
        });
        // The boolean passed to zoomOut selects the zoom direction. Both buttons clear
        // mIsMoveCamera so the next refresh does not undo a manual zoom.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMoveCamera = false;
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMoveCamera = false;
                mMapMethod.zoomOut(true);
            }
        });

        // Tapping the row only flips the checkbox, so the row and a direct checkbox tap both reach
        // the single change listener.
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });

        // The listener reads the checkbox state again rather than using isChecked; both give the
        // same value here.
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });

        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });
        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });
        // Opens the agent dialog on the right: width half the screen width plus 80 px, height the
        // content view height minus 25 dp. Example: 1080 px wide screen gives 620 px.
        tv_dailishang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选取区域的宽高
                View v1 = getWindow().findViewById(android.R.id.content);
                v1.getWidth();
                int v1Height = v1.getHeight();
                //选取弹出框的宽高
                int layoutWidth = new ScreenUtil(MoreDeviceLocationActivity.this).getScreenWidth() / 2 + 80;
                // Uses the height of the activity content area, so the dialog fits below the
                // status bar rather than the full screen.
                int layoutHeight = v1Height;
                layoutHeight -= DensityUtil.dip2px(MoreDeviceLocationActivity.this, 25);
                //判断Dialog需不需要新建
                if (contactDialog == null) {
                    // Created once and reused; it receives mHandler, whose handleMessage applies
                    // the chosen agent and reloads the list.
                    contactDialog = new RightLayoutDialog(MoreDeviceLocationActivity.this, mHandler);
                }
                //弹出Dialog
                contactDialog.show(layoutWidth, layoutHeight);
            }
        });
        // Frames every device currently in mDeviceListDatas, whatever the location mode is.
        btn_quan_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.showAllDevice(mDeviceListDatas);
            }
        });
        // Arrows step through devices on the map with a 300 ms debounce shared by both buttons;
        // turnDeviceBy(false) goes back, true goes forward, and its return code sets the arrow
        // states.
        ib_left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - mLastClickLeftRightTime >= 300) {
                    mLastClickLeftRightTime = System.currentTimeMillis();
                    mLocationMode = MODE_LOCATION_DEVICE;
                    int isInStartOrEnd = mMapMethod.turnDeviceBy(false);
                    initLeftRightStatus(isInStartOrEnd);
                }
            }
        });
        ib_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - mLastClickLeftRightTime >= 300) {
                    mLastClickLeftRightTime = System.currentTimeMillis();
                    mLocationMode = MODE_LOCATION_DEVICE;
                    int isInStartOrEnd = mMapMethod.turnDeviceBy(true);
                    initLeftRightStatus(isInStartOrEnd);
                }
            }
        });
        // Recenters on the selected device using its B-prefixed coordinates; it relies on
        // mSelectedEntity being set, which holds while the sheet is showing.
        ll_device_info_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device d = new Device();
                d.setLat(mSelectedEntity.BLatitude);
                d.setLon(mSelectedEntity.BLongitude);
                mMapMethod.animateCamera(d);
            }
        });

        // Opens the device chooser and resets to the account-wide view: agentId goes back to "0",
        // the sheet closes and mIsInit is set so the next list is drawn as a first load.
        rl_choose_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreDeviceLocationActivity.this, ChangeShowingDevicesActivity.class));
                agentId = "0";
                tv_title.setText(MyApplication.userName);
                hideBehaviorBottmSheet();
                mIsInit = true;
            }
        });
        iv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });
        iv_search_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this,DeviceSearchActivity.class);
                startActivity(intent);
            }
        });
        // The arrow toggles between collapsed and expanded; dragging and settling states are
        // ignored.
        iv_top_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    showBehaviorBottmSheet(BottomSheetBehavior.STATE_EXPANDED, true);
                } else if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    showBehaviorBottmSheet(BottomSheetBehavior.STATE_COLLAPSED, true);
                }
            }
        });
        // See clickLocationButton for the refresh throttle and the mode cycling.
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLocationButton();
            }
        });
        iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, FragmentContentActivity.class);
                intent.putExtra("title", getString(R.string.msg_center_text));
                intent.putExtra("className", MainPollGetMsgCenterFragment.class.getName());
                intent.putExtra("show_head_default", false);
                startActivity(intent);
            }
        });
        iv_device_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityToDeviceListActivity();
            }
        });
    }

    /**
     * ActionBarDrawerToggle links the toolbar button and the drawer; syncState makes the icon
     * match the drawer's current state.
     */
    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Sets up the sheet close actions, its BottomSheetBehavior, the floating button animations and
     * the button grid built from a raw resource, then the location details dialog.
     */
    private void initBottomSheetBehavior() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBehaviorBottmSheet();
            }
        });
        // Closing the sheet also clears the fence search and the drawn circle, unlike the floating
        // button, which only hides the sheet.
        iv_close_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBehaviorBottmSheet();
                mMapMethod.searchFence(null);
                isDrawFenceCircle = false;
                tv_one_key_fence.setText(R.string.yijian_weilan_text);//一键围栏
            }
        });
        // The sheet starts GONE; showBehaviorBottmSheet makes it visible when a device is
        // selected.
        bottomSheet = findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheet.setVisibility(View.GONE);
        // Replaces BottomSheetBehavior's private mNestedScrollingChildRef with an empty
        // WeakReference so the behavior holds no nested scrolling child. If the field is not found
        // or is inaccessible, the exception is printed and setup continues.
        try {
            Field mNestedScrollingChildRef = BottomSheetBehavior.class.getDeclaredField("mNestedScrollingChildRef");
            mNestedScrollingChildRef.setAccessible(true);
            mNestedScrollingChildRef.set(behavior, new WeakReference<>(null));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        ll_bottom_sheet_top_layout = ((ViewGroup) findViewById(R.id.include_bottom_sheet_top_view));
        ll_bottom_sheet_bottom_layout = (ViewGroup) findViewById(R.id.ll_bottom_sheet_bottom_layout);
        // Peek height is set after layout, because getHeight returns 0 before the top layout is
        // measured; the sheet then collapses to exactly its top part.
        ll_bottom_sheet_top_layout.post(new Runnable() {
            @Override
            public void run() {
                behavior.setPeekHeight(ll_bottom_sheet_top_layout.getHeight());
            }
        });
        // Stores the positions of the zoom column and location button once they are laid out.
        ll_zomm_by.post(new Runnable() {
            @Override
            public void run() {
                mZommByY = ll_zomm_by.getY();
                mLocationY = iv_location.getY();
            }
        });
        // The floating button fades in over 200 ms when the sheet settles expanded or collapsed,
        // and fades out when it is hidden; hideListener makes it GONE when the fade ends.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_EXPANDED || i == BottomSheetBehavior.STATE_COLLAPSED) {
                    fab.animate().cancel();
                    fab.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(200L)
                            .setListener(showListener);
                } else if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    fab.animate()
                            .alpha(0f)
                            .scaleX(0f)
                            .scaleY(0f)
                            .setDuration(200L)
                            .setListener(hideListener);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

                // Slide offsets are negative between collapsed and hidden and run 0..1 from
                // collapsed to expanded. Sheet heights are measured before anything depends on
                // them.
                initAnimateViewParams();

                // No new button animation starts while mBottomSheetIsAnimate is set, so the
                // per-frame slide callbacks do not restart a running fade.
                if (!mBottomSheetIsAnimate)
                    if (v < 0) {
                        fab.animate()
                                .alpha(0f)
                                .scaleX(0f)
                                .scaleY(0f)
                                .setDuration(200L)
                                .setListener(hideListener);
                    } else {
                        fab.animate()
                                .alpha(1f)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(200L)
                                .setListener(showListener);
                    }
                // The arrow turns with the sheet: offset 0.5 gives 90 degrees, fully expanded
                // gives 180; below collapsed it stays at 0.
                if (v >= 0) {
                    iv_top_arrow.setRotation(180 * v);
                } else {
                    iv_top_arrow.setRotation(0);
                }
            }

            // Both listeners keep mBottomSheetIsAnimate true for the length of a button fade; only
            // the hide listener changes visibility.
            Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fab.setVisibility(View.GONE);
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };

            Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
        });
        // Lays out the parsed buttons four per row, with index i carried across rows. Example: 6
        // buttons gives 6/4f = 1.5, so rows j=0 and j=1; row 0 holds items 0-3, row 1 holds items
        // 4 and 5 plus two empty weight-1 spacers that keep the columns aligned.
        ArrayList<MainBottomSheetButtonEntity> entities = MainBottomSheetLayoutParse.parseFileString(Tools.getAssets2String(this, R.raw.bottom_sheet_bottom_layout));
        int i = 0;
        for (int j = 0; j < entities.size() / 4f; j++) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, ScreenUtil.dip2px(this, 14), 0, ScreenUtil.dip2px(this, 14));
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Dividers go on every row except the last; with 6 buttons only row 0 passes 0 < 0.5.
            if (j < entities.size() / 4f - 1) {
                linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.main_icon_sheet_split_line));
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerPadding(ScreenUtil.dip2px(this, 8));
            }
            for (int k = (j + 1) * 4; i < k; i++) {
                if (i < entities.size()) {
                    MainBottomSheetButtonEntity entity = entities.get(i);
                    final ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.item_bottom_sheet_botton, null);
                    ImageView image = (ImageView) viewGroup.getChildAt(0);
                    TextView title = (TextView) viewGroup.getChildAt(1);
                    // The icon is found by the drawable name stored in the parsed entry, so the
                    // layout file names drawables rather than ids.
                    image.setImageResource(ResourceUtil.getResId(this, entity.getImageResName(), "drawable"));
                    title.setText(entity.getTitle());
                    viewGroup.setTag(entity);
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is kept as the view tag and read back on click to dispatch
                            // by its identifier.
                            bottomSheetClick((MainBottomSheetButtonEntity) viewGroup.getTag());
                        }
                    });
                    LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(0, -2, 1f);
                    viewGroup.setLayoutParams(paramsItem);
                    linearLayout.addView(viewGroup);
                } else {
                    // Spacer with weight 1 and 1 px height that fills an empty slot in the last
                    // row.
                    View view = new View(this);
                    LinearLayout.LayoutParams paramsSolid = new LinearLayout.LayoutParams(0, 1, 1f);
                    view.setLayoutParams(paramsSolid);
                    linearLayout.addView(view);
                }
            }
            ll_bottom_sheet_bottom_layout.addView(linearLayout);
        }

        initBottomSheetLocationDetails();
    }

    /**
     * 位置详情弹窗初始化
     */
    private void initBottomSheetLocationDetails() {
        // The details dialog and its views are built once here and reused;
        // initLocationDetailsAllViewText fills them each time the dialog opens or a single-device
        // result arrives.
        View view_location_details = View.inflate(this, R.layout.include_location_details, null);
        tv_location_details_location_time = (TextView) view_location_details.findViewById(R.id.tv_location_details_location_time);
        tv_location_details_call_time = (TextView) view_location_details.findViewById(R.id.tv_location_details_call_time);
        tv_location_details_stay_time = (TextView) view_location_details.findViewById(R.id.tv_location_details_stay_time);
        tv_location_details_speed = (TextView) view_location_details.findViewById(R.id.tv_location_details_speed);
        tv_location_details_beidou = (TextView) view_location_details.findViewById(R.id.tv_location_details_beidou);
        tv_location_details_gps = (TextView) view_location_details.findViewById(R.id.tv_location_details_gps);
        tv_location_details_signal = (TextView) view_location_details.findViewById(R.id.tv_location_details_signal);
        tv_location_details_location_type = (TextView) view_location_details.findViewById(R.id.tv_location_details_location_type);
        iv_location_details_signal = (ImageView) view_location_details.findViewById(R.id.iv_location_details_signal);
        iv_close = (ImageView) view_location_details.findViewById(R.id.iv_close);

        bottomSheetDialogLocationDetails = new BottomSheetDialog(this);
        bottomSheetDialogLocationDetails.setContentView(view_location_details);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialogLocationDetails.dismiss();
            }
        });
    }

    /**
     * 点击定位按钮
     */
    private void clickLocationButton() {
        // A refresh starts only if more than 5000 ms have passed since the last result and nothing
        // is loading; the camera change below happens either way.
        if (System.currentTimeMillis() - mDeviceLastRefreshTime > 5000 && !mIsLoading) {
            attemptGetMoreDevice(2);
        }
        // Each tap switches mode and frames the new target, unless the camera was moved by hand:
        // then the current mode is framed again without switching. Example: device mode, sheet
        // hidden, no manual zoom gives phone-centred view and phone mode.
        if (mLocationMode == MODE_LOCATION_DEVICE) {
            // With the sheet hidden, device mode frames all devices and phone mode centres on the
            // phone; with it visible, the map layer frames phone and device for the mode passed
            // in.
            if (!mIsMoveCamera&&bottomSheet.getVisibility()==View.GONE){
                mMapMethod.showAllDevice(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showPhoneLocationInCenter(mDeviceListDatas);
                mLocationMode = MODE_LOCATION_PHONE;
            } else {
                if (!mIsMoveCamera&&bottomSheet.getVisibility()==View.VISIBLE){
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true);
                }else if (bottomSheet.getVisibility() == View.VISIBLE) {
                    mLocationMode = MODE_LOCATION_PHONE;
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true);
                }
            }
        } else if (mLocationMode == MODE_LOCATION_PHONE) {
            if (!mIsMoveCamera&&bottomSheet.getVisibility()==View.GONE){
                mMapMethod.showPhoneLocationInCenter(mDeviceListDatas);
            }else if (bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showAllDevice(mDeviceListDatas);
                mLocationMode = MODE_LOCATION_DEVICE;
            } else {
                if (!mIsMoveCamera&&bottomSheet.getVisibility()==View.VISIBLE){
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true);
                }else if (bottomSheet.getVisibility() == View.VISIBLE) {
                    mLocationMode = MODE_LOCATION_DEVICE;
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true);
                }
            }
        }
        // Auto camera movement is re-enabled after any tap, so later refreshes follow the devices
        // again.
        mIsMoveCamera = true;
    }

    /**
     * Handles login results for the startup login, the account switcher and the add-account flow.
     * Flags set before each login pick which branch reloads the map.
     */
    private Observer<ModuleResult<OrderResult>> mLoginObserver = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> orderResultModuleResult) {
            // The ModuleResult is dereferenced directly; data may be null, which every branch
            // below checks.
            OrderResult entity = orderResultModuleResult.data;
            // A successful switch resets the load flags so the next load shows the overlay and is
            // drawn as initial, clears old overlays, reloads, rebinds alerts and rebuilds the
            // account list without the new current account.
            if (isChangeAccountClick && entity != null && entity.isIsSuccess()) {
                isChangeAccountClick = false;
                mIsLoading = false;
                mIsInit = true;
                fristTime = 1;
                if("electrombiletest".equals(MyApplication.userName)){
                    tv_left_sidebar_user_account.setText(getS(R.string.experience_account));
                }else {
                    tv_left_sidebar_user_account.setText(MyApplication.userName);
                }
                mMapMethod.clear();
                attemptGetMoreDevice(2);
                initAlertMsgPushService();
                longPressEvent();
            }
            // After an add-account login the drawer label is updated, but the map reloads only if
            // isDoRefreshMap was set.
            if (isAddAccountClick && entity != null && entity.isIsSuccess()) {
                isAddAccountClick = false;
                if("electrombiletest".equals(MyApplication.userName)){
                    tv_left_sidebar_user_account.setText(getS(R.string.experience_account));
                }else {
                    tv_left_sidebar_user_account.setText(MyApplication.userName);
                }
                if (isDoRefreshMap) {
                    isDoRefreshMap = false;
                    mIsLoading = false;
                    mIsInit = true;
                    fristTime = 1;
                    mMapMethod.clear();
                    attemptGetMoreDevice(2);
                    initAlertMsgPushService();
                    longPressEvent();
                }
            }
            // A failure with a message other than the API-address failure text shows that message
            // and the login error dialog. A failure without a message, or with that text, retries
            // the login once using the stored credentials.
            if (entity != null && !entity.isIsSuccess() && entity.getMsg() != null && !entity.getMsg().equals(getS(R.string.api_address_fail))) {
                MyToast.makeText(entity.getMsg());
                DialogLoginError dialog = new DialogLoginError(MoreDeviceLocationActivity.this);
                dialog.show();
            } else if (entity != null && !entity.isIsSuccess() && !mIsCheckedLogin) {
                mLoginViewModel.login(MyApplication.userName, MyApplication.passWord);
                mIsCheckedLogin = true;
            }
        }
    };

    /**
     * Applies a whole-list result. A null or empty list leaves the current devices and selection
     * on the map, but the tail still records the time and clears the loading state.
     */
    private Observer<ModuleResult<ArrayList<MoreDeviceListEntity>>> mMoreDeviceListObserver = new Observer<ModuleResult<ArrayList<MoreDeviceListEntity>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<MoreDeviceListEntity>> arrayListModuleResult) {
            try {
                ArrayList<MoreDeviceListEntity> resultList = arrayListModuleResult.data;
                //刷新数据
                if (resultList != null && resultList.size() > 0) {
                    // The list object is kept and only its contents are replaced, because the same
                    // list is passed to the map layer and to the camera calls.
                    mDeviceListDatas.clear();
                    mDeviceListDatas.addAll(resultList);
                    // Points mSelectedEntity at the fresh object with the same TerId so the sheet
                    // shows new values; if the device is gone, the old object stays selected.
                    for (MoreDeviceListEntity mDeviceListData : mDeviceListDatas) {
                        if (mSelectedEntity != null && mDeviceListData.TerId == mSelectedEntity.TerId) {
                            mSelectedEntity = mDeviceListData;
                        }
                    }
                    // The camera moves only after the first load and while auto-move is on, so a
                    // manual zoom is kept until the location button is tapped.
                    if (!mIsInit&&mIsMoveCamera) {
                        changeCamera();
                    }
                    // Overlays are drawn with the current mIsInit, which is then cleared so later
                    // results count as refreshes.
                    mMapMethod.addMoreDeviceOverlay(mDeviceListDatas,mIsInit);
                    mIsInit = false;
                    if (mDeviceListDatas.size() == 0) {
                        MyToast.makeText(new int[]{R.string.no_can_use_device_text});
                        hideBehaviorBottmSheet();
                    }
                    // For a selected device the address is requested again, the map gets its new
                    // data, and the fence circle is redrawn or removed according to
                    // isDrawFenceCircle.
                    if (mSelectedEntity != null) {
                        mDeviceViewModel.getAddressForLatLng(mSelectedEntity.Latitude, mSelectedEntity.Longitude);
                        mMapMethod.setData(mSelectedEntity.castToDevice());
                        if (!isDrawFenceCircle) {
                            mMapMethod.deleteFence();
                            tv_one_key_fence.setText(R.string.yijian_weilan_text);//一键围栏
                        } else {
                            drawCircle(false);
                            tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);//取消围栏
                        }
                    }
                    // Counted only for applied results, so the loading overlay shows again only
                    // after onResume or an account switch resets this to 1.
                    fristTime++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block even when parsing or drawing throws, so a failed result
            // still unblocks polling.
            mDeviceLastRefreshTime = System.currentTimeMillis();
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            mIsLoading = false;
        }
    };

    /**
     * Applies a single-device result from requestData. Results without data or without an IMEI are
     * ignored, apart from the timing and loading reset at the end.
     */
    private Observer<ModuleResult<Device>> mGetDeviceLocationMsgObserver = new Observer<ModuleResult<Device>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<Device> deviceModuleResult) {
            try {
                Device deviceLocationMsg = deviceModuleResult.data;
                // updateStreetView is a hook called with each accepted result before it is merged.
                if (deviceLocationMsg != null && deviceLocationMsg.getImeiNo() != null) {
                    updateStreetView(deviceLocationMsg);
                    boolean isContainsDevice = false;
                    // When the result is for the selected device, it becomes mSelectedDevice for
                    // the details dialog, and mSelectedEntity is rebuilt from it.
                    if (mSelectedEntity != null && deviceLocationMsg.getTerId() == mSelectedEntity.TerId) {
                        mSelectedDevice = deviceLocationMsg;
                        initLocationDetailsAllViewText(mSelectedDevice);
                        mSelectedEntity = deviceLocationMsg.castToMoreDeviceListEntity();
                    }
                    // The result is copied into every list entry with the same TerId; if none
                    // matches, a new entry is appended, so a device missing from the list still
                    // appears.
                    for (MoreDeviceListEntity mDeviceListData : mDeviceListDatas) {
                        if (mDeviceListData.TerId == deviceLocationMsg.getTerId()) {
                            deviceLocationMsg.saveToMoreDeviceListEntity(mDeviceListData);
                            isContainsDevice = true;
                        }
                    }
                    // isContainsDevice stays false only when no entry matched above.
                    if (!isContainsDevice) {
                        mDeviceListDatas.add(deviceLocationMsg.castToMoreDeviceListEntity());
                    }
                    if (!mIsInit&&mIsMoveCamera) {
                        changeCamera();
                    }
                    mMapMethod.addMoreDeviceOverlay(mDeviceListDatas,mIsInit);
                    mIsInit = false;
                    if (mDeviceListDatas.size() == 0) {
                        MyToast.makeText(new int[]{R.string.no_can_use_device_text});
                        hideBehaviorBottmSheet();
                    }
                    if (mSelectedEntity != null) {
                        mDeviceViewModel.getAddressForLatLng(mSelectedEntity.Latitude, mSelectedEntity.Longitude);
                        mMapMethod.setData(mSelectedEntity.castToDevice());
                        if (!isDrawFenceCircle) {
                            mMapMethod.deleteFence();
                            tv_one_key_fence.setText(R.string.yijian_weilan_text);//一键围栏
                        } else {
                            drawCircle(false);
                            tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);//取消围栏
                        }
                    }
                    // Unlike the list observer, this path also frames phone and device for the
                    // current mode, moving the camera only while mIsMoveCamera is true.
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode,true,mIsMoveCamera);
                    fristTime++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDeviceLastRefreshTime = System.currentTimeMillis();
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            mIsLoading = false;
        }
    };
    /*
    * 获取地理信息
    * */
    private Observer<ModuleResult<String>> mAddressObserver = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> stringModuleResult) {
            final String address = stringModuleResult.data;

            // TextUtils.isEmpty also covers null; an empty or missing address leaves the sheet
            // text unchanged, and without a selection the address is dropped.
            if (address != null && !TextUtils.isEmpty(address)) {

                cl_parent.getHeight();

                if (mSelectedEntity != null) {
                    initAllViewText(mSelectedEntity, address);
                }
            }
        }
    };
    /**
     * 一键围栏、锁车信息
     */
    private Observer<ModuleResult<OneKeyFenceAndLockedEntity>> mOneKekFenceAndLockedObserver = new Observer<ModuleResult<OneKeyFenceAndLockedEntity>>() {
        // Applies fence and lock data for one device; results for a device that is no longer
        // selected reset the fence view and show the lock as unlocked.
        @Override
        public void onChanged(@Nullable ModuleResult<OneKeyFenceAndLockedEntity> entityModuleResult) {
            OneKeyFenceAndLockedEntity entity = entityModuleResult.data;
            // Stored before the checks, so mListForOneKeyFence reflects the latest result even
            // when nothing is drawn.
            mListForOneKeyFence = entity.terFence;
            //围栏信息
            if ( mListForOneKeyFence== null || mListForOneKeyFence.size() == 0 || mSelectedEntity == null || mSelectedEntity.TerId != entity.terId) {
                mMapMethod.searchFence(null);
                isDrawFenceCircle = false;
                tv_one_key_fence.setText(R.string.yijian_weilan_text);//一键围栏
            } else {
                    // Only the first fence is used: its id and radius are kept for later delete
                    // and redraw, and the circle is drawn without the create flag.
                    TerFence terFence = mListForOneKeyFence.get(0);
                    oneKeyFenceId = terFence.getFenceId();
                    oneKeyFenceMeter = terFence.getMeter();
                    mMapMethod.searchFence(terFence);
                    drawCircle(false);
                    tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);//取消围栏
            }
            // The camera is reframed after each fence result, moving only while mIsMoveCamera is
            // true.
            mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode,true,mIsMoveCamera);
            //锁车信息
            DeviceOrder deviceOrder = entity.deviceOrder;
            // Three lock cases: an order with a code for the selected device is remembered and
            // OrderValue "1" shows locked; an order for the selected device without a code means
            // lock is unsupported; anything else shows unlocked.
            if (mSelectedEntity != null && deviceOrder!=null&& deviceOrder.TerId == mSelectedEntity.TerId && !TextUtils.isEmpty(deviceOrder.OrderCode)) {
                mLockedDeviceOrder = deviceOrder;
                if (deviceOrder.OrderValue.equals("1")) {
                    mIsLocked = true;
                    showLockedStatus();
                } else {
                    mIsLocked = false;
                    showLockedStatus();
                }
            } else if (mSelectedEntity != null && deviceOrder !=null && deviceOrder.TerId == mSelectedEntity.TerId) {
                //未获取到锁车信息
                mIsLocked = false;
                // No order code means this device cannot be locked, so the toast tells the user
                // and the button shows unlocked.
                MyToast.makeText(new int[]{R.string.device_not_support_locked});
                showLockedStatus();
            } else {
                mIsLocked = false;
                showLockedStatus();
            }
        }
    };

    /**
     * Handles the create-fence reply; replies for a device that is no longer selected are ignored.
     */
    private Observer<ModuleResult<MoreDeviceListEntity>> mSaveOneKeyFenceObserver = new Observer<ModuleResult<MoreDeviceListEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<MoreDeviceListEntity> moreDeviceModuleResult) {
            MoreDeviceListEntity entity = moreDeviceModuleResult.data;
            if (mSelectedEntity != null && mSelectedEntity.TerId == entity.TerId) {
                HttpResult hr = entity.httpResult;
                if (hr != null) {
                    boolean isSuccess = hr.getIsSuccess();
                    // On success the server returns the new fence id in the extra data. The radius
                    // is fixed at 300, and a one-element fence list is built so a later delete can
                    // pass that id back.
                    if (isSuccess) {//创建围栏成功
                        MyToast.makeText(getResources().getString(R.string.yijianweilan));//一键围栏成功
                        oneKeyFenceId = hr.getExtraData();
                        oneKeyFenceMeter = 300;
                        mListForOneKeyFence = new ArrayList<>();
                        TerFence tf = new TerFence();
                        tf.setFenceId(oneKeyFenceId);
                        mListForOneKeyFence.add(tf);

                        // The create flag tells the map layer this circle is new, and the camera
                        // moves to fit the 300 radius.
                        drawCircle(true);
                        mMapMethod.moveFenceCamera(300, true, true);
                        tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);//取消围栏
                    } else {//创建围栏失败
                        MyToast.makeText(hr.getMsg());
                    }
                }
            }
        }
    };

    /**
     * Handles the delete-fence reply for the selected device; on success the circle and flag are
     * cleared so the next tap creates a fence again.
     */
    private Observer<ModuleResult<MoreDeviceListEntity>> mDeleteFenceObserver = new Observer<ModuleResult<MoreDeviceListEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<MoreDeviceListEntity> moreDeviceModuleResult) {
            MoreDeviceListEntity entity = moreDeviceModuleResult.data;
            if (mSelectedEntity != null && mSelectedEntity.TerId == entity.TerId) {
                if ( entity.httpResult!=null) {
                    HttpResult hr =  entity.httpResult;
                    boolean isSuccess = hr.getIsSuccess();
                    if (isSuccess) {//删除围栏成功
                        MyToast.makeText(getResources().getString(R.string.yijianshanchu));//一键删除成功
                        isDrawFenceCircle = false;
                        mMapMethod.deleteFence();
                        tv_one_key_fence.setText(R.string.yijian_weilan_text);//一键围栏
                    } else {//删除围栏失败
                        MyToast.makeText(hr.getMsg());
                    }
                }
            }
        }
    };

    /**
     * Handles the reply to a lock or unlock command sent from bottomSheetClick.
     */
    private Observer<ModuleResult<OrderResult>> mSendOrderLockedResult = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> orderResultModuleResult) {
            OrderResult entity = orderResultModuleResult.data;
            boolean isSuccess = false;
            // The result always applies to the order that was sent. The lock button only follows it
            // if that order still belongs to the selected device.
            if (mSendingLockedOrder != null) {
                if (entity.getMsg() != null && entity.isIsSuccess()) {
                    if (mSelectedEntity != null && mSendingLockedOrder.TerId == mSelectedEntity.TerId) {
                        if (mSendingLockedOrder.OrderValue.equals("0")) {
                            mIsLocked = false;
                        } else {
                            mIsLocked = true;
                        }
                        showLockedStatus();
                    }
                    MyToast.makeText(entity.getMsg());
                    isSuccess = true;
                } else if (entity.getMsg() != null) {
                    MyToast.makeText(entity.getMsg());
                } else {
                    MyToast.makeText(new int[]{R.string.api_address_fail});
                }
                // On failure OrderValue is flipped back, restoring the value before the tap; while
                // mLockedDeviceOrder is the same object, the next tap sends the same request
                // again. Example: stored "0", tap sends "1", failure returns it to "0".
                if (!isSuccess) {
                    mSendingLockedOrder.OrderValue = mSendingLockedOrder.OrderValue.equals("0") ? "1" : "0";
                }
            }
            // Cleared at the end of every reply handled here, so the lock button accepts the next
            // tap.
            mIsLoadingSendLockedOrder = false;
        }
    };

    /**
     * Every observer is bound to this activity's lifecycle, so results are delivered only while it
     * is at least started.
     */
    private void initModel() {
        //登录
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // ViewModelProviders returns the same LoginViewModel, DeviceViewModel and FenceViewModel
        // instances for this activity across configuration changes.
        mLoginViewModel.loginResult.observe(this, mLoginObserver);

        //获取设备列表
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        // The list and single-device results share the same tail logic; requestData decides which
        // of the two requests is made.
        mDeviceViewModel.getMoreDeviceListResult.observe(this, mMoreDeviceListObserver);
        mDeviceViewModel.getDeviceLocationMsgResult.observe(this, mGetDeviceLocationMsgObserver);
        mDeviceViewModel.getAddressResult.observe(this, mAddressObserver);
        //获取一键围栏和锁车信息
        mDeviceViewModel.getOneKeyFenceAndisLockedResult.observe(this, mOneKekFenceAndLockedObserver);

        mFenceViewModel = ViewModelProviders.of(this).get(FenceViewModel.class);
        //一键围栏
        mFenceViewModel.saveOneKeyFenceResult.observe(this, mSaveOneKeyFenceObserver);
        //删除围栏
        mFenceViewModel.deleteFenceResult.observe(this, mDeleteFenceObserver);

        mDeviceViewModel.getSendOrderLockedResult.observe(this, mSendOrderLockedResult);
    }

    /**
     * Starts phone positioning, optionally logs in, and chains the permission prompts that lead to
     * the first device request.
     */
    public void initData() {
        mScreenUtil = new ScreenUtil(this);
        // Phone positioning starts before any request, so the phone position can be shown as soon
        // as the first camera call needs it.
        mMapMethod.startPosition();
        mMapMethod.setStartGetPhoneLatlon(true);
        // Logs in automatically only if enabled and no retry has happened yet; mLoginObserver
        // handles the result.
        if (!mIsCheckedLogin && mLoginViewModel.getIsAutoLogin()) {
            mLoginViewModel.login(MyApplication.userName, MyApplication.passWord);
        }
        // Holds off polling and the location button until the permission chain finishes and clears
        // this flag.
        mIsLoading = true;
        // Location permission first; granting, denying or dismissing its rationale dialog all move
        // on to the storage and phone-state request.
        createPermissionBuilderAndRequest(2, R.string.permission_location_rationale, R.string.permission_location_rationale_again,
                new OnPermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(PermissionBuilder builder, List<String> perms) {
                        getSdcardAndReadPhonePermission();
                    }
                }, new OnPermissionsDeniedListener() {
                    @Override
                    public void onPermissionsDenied(PermissionBuilder builder, List<String> perms) {
                        MyToast.makeText(getS(R.string.permission_location_denied));
                        getSdcardAndReadPhonePermission();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSdcardAndReadPhonePermission();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
        // Builds the remembered-account list and the long-press switcher on the avatar.
        longPressEvent();
    }

    /**
     * Any outcome of this second request clears mIsLoading and schedules the first device load, so
     * the map loads even without these permissions.
     */
    private void getSdcardAndReadPhonePermission() {
        createPermissionBuilderAndRequest(1,
                R.string.permission_sdcard_rationale,
                R.string.permission_sdcard_rationale_again,
                new OnPermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(PermissionBuilder builder, List<String> perms) {
                        // mIsLoading must be cleared before the delayed call, or
                        // attemptGetMoreDevice would refuse it.
                        mIsLoading = false;
                        firstRequestMoreDevice();
                    }
                }, new OnPermissionsDeniedListener() {
                    @Override
                    public void onPermissionsDenied(PermissionBuilder builder, List<String> perms) {
                        MyToast.makeText(getS(R.string.permission_sdcard_denied));
                        mIsLoading = false;
                        firstRequestMoreDevice();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsLoading = false;
                        firstRequestMoreDevice();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 首次请求多设备信息
     */
    private void firstRequestMoreDevice() {
        //延迟请求
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted Runnables run directly and bypass mHandler.handleMessage, so this call is
                // not treated as an agent selection.
                attemptGetMoreDevice(2);
            }
        }, 666);
    }

    /**
     * 点击图标设备信息
     *
     * @param entity
     */
    public void clickDataEntity(MoreDeviceListEntity entity, boolean isAnimate) {
        // Does nothing while the activity is finishing. Otherwise it selects the entity, fills the
        // sheet without an address, highlights the marker and shows the sheet collapsed.
        if (!isFinishing()) {
            mSelectedEntity = entity;
            initAllViewText(entity, null);
            mMapMethod.setMoreDeviceSelectedState(entity);
            showBehaviorBottmSheet(BottomSheetBehavior.STATE_COLLAPSED, isAnimate);
            // Arrows are enabled only when there is more than one device to step through.
            if (mDeviceListDatas.size() > 1) {
                ib_left_arrow.setEnabled(true);
                ib_right_arrow.setEnabled(true);
            } else {
                ib_left_arrow.setEnabled(false);
                ib_right_arrow.setEnabled(false);
            }
            mMapMethod.setData(mSelectedEntity.castToDevice());
            // The address, fence and lock state and the saved selection are requested for the new
            // device; their observers fill the sheet as replies arrive.
            mDeviceViewModel.getAddressForLatLng(mSelectedEntity.Latitude, mSelectedEntity.Longitude);
            mDeviceViewModel.getOneKeyFenceAndisLocked("" + mSelectedEntity.TerId);
            mDeviceViewModel.saveSelectedDevice(mSelectedEntity.castToDevice());

            // Selecting a device re-enables auto camera movement.
            mIsMoveCamera = true;
        }
    }

    /**
     * 长按头像按钮，切换账户
     */
    private void longPressEvent() {
        // The switcher lists remembered accounts except the current one, in reverse of the stored
        // order.
        mAccountPasswordList = mLoginViewModel.getRemeberAccountList();
        mAccountList = new ArrayList<>();
        for (User user : mAccountPasswordList) {
            if (!user.getAccount().equals(MyApplication.userName)) {
                mAccountList.add(user);
            }
        }
        Collections.reverse(mAccountList);
        // Long press vibrates, then shows a small account dialog anchored under the avatar;
        // returning true consumes the press so no click follows.
        iv_mine.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                //震动模式：延迟100毫秒后震动50毫秒
                if (mVibrator == null) {
                    mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                }
                // Pattern: wait 100 ms, vibrate 50 ms; -1 plays it once.
                long[] pattern = {100, 50};
                //-1表示不重复
                mVibrator.vibrate(pattern, -1);
                LayoutInflater inflater = LayoutInflater.from(MoreDeviceLocationActivity.this);
                final LinearLayout ll_dialog_view = (LinearLayout) inflater.inflate(R.layout.dialog_acount_change_less6, null);
                final ListView lv_more_device_account = ((ListView) ll_dialog_view.findViewById(R.id.lv_more_device_account));
                final TextView more_device_add_account = ll_dialog_view.findViewById(R.id.more_device_add_account);
                AccountAdapter accountAdapter = new AccountAdapter(MoreDeviceLocationActivity.this, mAccountList);
                lv_more_device_account.setDividerHeight(1);
                lv_more_device_account.setAdapter(accountAdapter);
                final Dialog changeAcountDialog = new Dialog(MoreDeviceLocationActivity.this, R.style.ChangeDeviceDialog);
                changeAcountDialog.setCanceledOnTouchOutside(true);
                changeAcountDialog.show();
                // With more than 5 accounts the list height is fixed at 228 dp so the dialog
                // scrolls instead of growing.
                if (mAccountList.size() > 5) {
                    ViewGroup.LayoutParams layoutParams = lv_more_device_account.getLayoutParams();
                    layoutParams.height = ScreenUtil.dip2px(MoreDeviceLocationActivity.this, 228);
                    lv_more_device_account.setLayoutParams(layoutParams);
                }
                //设置对话框位置
                Window dialogWindow = changeAcountDialog.getWindow();
                dialogWindow.setContentView(ll_dialog_view);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Positions the dialog from the top-left corner instead of the default centre.
                dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                //获取状态条的高度
                int statusBarHeight = -1;
                // If the platform dimen is missing, the status bar height stays -1 in the y
                // calculation.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                //设置对话框x、y坐标
                int iconHeight = iv_mine.getMeasuredHeight();

                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // y = status bar height + avatar height - 15 dp. Example: 72 px bar, 144 px icon,
                // 15 dp = 45 px at density 3, giving y = 171.
                lp.x = ScreenUtil.dip2px(MoreDeviceLocationActivity.this, 15);//新位置X坐标
                lp.y = statusBarHeight + iconHeight - ScreenUtil.dip2px(MoreDeviceLocationActivity.this, 15);//新位置Y坐标
                dialogWindow.setAttributes(lp);
                //弹窗点击事件
                dialogClickEvent(lv_more_device_account, more_device_add_account, changeAcountDialog);
                return true;
            }
        });
    }

    /**
     * Connects the switcher dialog: a list row switches to that account, and the add entry opens
     * the add-account screen.
     */
    public void dialogClickEvent(ListView lv_more_device_account, final TextView more_device_add_account, final Dialog changeAcountDialog) {
        if (lv_more_device_account != null) {
            lv_more_device_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The current session is torn down before the global credentials change, so no
                    // pending reply for the old account lands on the cleared map.
                    changeAccountExit();
                    changeAcountDialog.dismiss();
                    isChangeAccountClick = true;
                    loading_progress.setVisibility(View.VISIBLE);
                    // Rows map one-to-one onto mAccountList because the adapter uses that same
                    // list.
                    MyApplication.userName = mAccountList.get(i).getAccount();
                    MyApplication.passWord = mAccountList.get(i).getPassword();
                    MyApplication.userId = mAccountList.get(i).getUserId();
                    MyApplication.role = mAccountList.get(i).getRole();
                    mLoginViewModel.login(mAccountList.get(i).getAccount(), mAccountList.get(i).getPassword());
                }
            });
        }
        if (more_device_add_account != null) {
            // Adding an account stops current requests and push binding and closes the sheet;
            // isAddAccountClick makes onStart log in again when the user comes back.
            more_device_add_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeAcountDialog.dismiss();
                    Intent intent = new Intent(MoreDeviceLocationActivity.this, AddAccountActivity.class);
                    startActivity(intent);
                    mDeviceViewModel.cancelHttpRequest();
                    GeTuiReceiveIntentService.unBindGeTui();
                    iv_close_bottom_sheet.performClick();
                    isAddAccountClick = true;
                }
            });
        }
    }

    /**
     * Cancels requests, unbinds push and clears the map; performClick runs the close button's
     * listener, so the sheet and fence view are reset too.
     */
    private void changeAccountExit() {
        mDeviceViewModel.cancelHttpRequest();
        GeTuiReceiveIntentService.unBindGeTui();
        mMapMethod.clear();
        iv_close_bottom_sheet.performClick();
    }

    /**
     * Handles sheet buttons by view id: lock or unlock, real-time track, playback and one-key
     * fence.
     */
    public void bottomSheetClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_locked_unlock://锁车/解锁
                // A command is sent only when a lock order with a code exists for the selected
                // device; without one a toast is shown unless a command is still pending.
                if (mLockedDeviceOrder != null && !TextUtils.isEmpty(mLockedDeviceOrder.OrderCode) && mLockedDeviceOrder.TerId == mSelectedEntity.TerId) {
                    //是否在发送锁车命令请求
                    if(!mIsLoadingSendLockedOrder){
                        // Requests the opposite of the stored value: "1" shows as locked here, so
                        // sending "0" unlocks. The shared object is flipped before sending, and
                        // the result observer reverts it on failure.
                        mLockedDeviceOrder.OrderValue = mLockedDeviceOrder.OrderValue.equals("0") ? "1" : "0";
                        mSendingLockedOrder = mLockedDeviceOrder;
                        mDeviceViewModel.sendOrderLocked(mLockedDeviceOrder);
                        mIsLoadingSendLockedOrder = true;
                    }
                } else if(!mIsLoadingSendLockedOrder){
                    MyToast.makeText(new int[]{R.string.un_get_locked_msg});//获取锁车信息失败
                }
                break;
            case R.id.ll_current_playback_line://实时轨迹
                if (mSelectedEntity != null) {
                    Device mDevice = mSelectedEntity.castToDevice();
                    // Real-time tracking opens only for a device with non-zero coordinates, a
                    // TerId other than -1 and a non-empty name.
                    if (mDevice != null && mDevice.getLat() != 0 && mDevice.getLon() != 0 && mDevice.getTerId() != -1 && !TextUtils.isEmpty(mDevice.getTerName())) {
                        Intent intent = new Intent(this, RealtimeTrajectoryActivity.class);
                        intent.putExtra("mDevice", mDevice);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_more_device_playback://查看当前设备历史轨迹
                Intent intent = new Intent(MoreDeviceLocationActivity.this, PlaybackActivity.class);
                // Playback is titled with the device name, or with its IMEI when the name is null
                // or empty.
                if (mSelectedEntity.TerName != null && !mSelectedEntity.TerName.equals("")) {
                    intent.putExtra("TerName", mSelectedEntity.TerName);
                } else {
                    intent.putExtra("TerName", mSelectedEntity.IMEI);
                }
                intent.putExtra("mDevice", mSelectedEntity.castToDevice());
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
                break;
            case R.id.ll_one_key_fence://一键围栏/取消围栏
                // An existing fence is deleted only after confirmation; without one a fence is
                // created right away; replies arrive in the fence observers.
                if (isDrawFenceCircle) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.Confirm_delete_one_key_weilan)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mFenceViewModel.deleteFence(mSelectedEntity, mListForOneKeyFence, MyApplication.userName, MyApplication.passWord);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                } else {
                    mFenceViewModel.saveOneKeyFence(mSelectedEntity, MyApplication.userName, MyApplication.passWord);
                }
                break;
            default:
                break;
        }
    }
    /*
    * 点击底部Sheet按钮显示详情
    * */
    public void bottomSheetClick(MainBottomSheetButtonEntity entity) {
        // Dispatches the grid buttons by the identifier from the parsed layout file; unknown
        // identifiers do nothing, and several only show a still-developing toast.
        if ("goto_tracking".equals(entity.getIdentifier())) {
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(this, NavigationActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
            }
        } else if ("location_details".equals(entity.getIdentifier())) {     //位置详情
            // The dialog shows the last single-device data; if that is null or for another device,
            // initLocationDetailsAllViewText starts a refresh instead.
            bottomSheetDialogLocationDetails.show();
            initLocationDetailsAllViewText(mSelectedDevice);//初始化位置详情界面
        } else if ("moving_data".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        } else if ("device_info".equals(entity.getIdentifier())) {//设备详情
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
            }
        } else if ("order_text".equals(entity.getIdentifier())) {//指令调试
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(this, DeviceManagerActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
            }
        } else if ("find_car".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        } else if ("no_key_Start".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        }

    }

    /*
    * 隐藏底部Sheet
    * */
    public void hideBehaviorBottmSheet() {
        // Selection is cleared before animating, so later requests fetch the whole list and marker
        // highlight is removed even when the sheet is not showing.
        mMapMethod.clearMoreDeviceSelectedState();
        mSelectedEntity = null;
        mSelectedDevice = null;
        initAnimateViewParams();
        // Slides out only from a settled, visible sheet, moving it down by its top and bottom
        // heights over 200 ms.
        if (bottomSheet.getVisibility() == View.VISIBLE && (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED || behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)) {

            float fromYDelta = behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ? mBottomSheetTopViewY : mBottomSheetTopViewY + mBottomSheetBootomViewHeight;

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0,
                    0, (mBottomSheetTopViewY + mBottomSheetTopViewHeight) + mBottomSheetBootomViewHeight);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBottomSheetIsAnimate = false;
                    bottomSheet.setVisibility(View.GONE);
                    // The sheet is reset to collapsed while hidden, so the next show starts
                    // collapsed.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomSheet.startAnimation(translateAnimation);
            // Moves the zoom column and location button down by the top height, mirroring the
            // upward move made when the sheet slid in.
            followBottomSheetAnimate(mBottomSheetTopViewHeight);
        }
    }

    /**
     * Without animation the sheet is made visible in whatever state it had; with animation a
     * hidden sheet slides up and settles collapsed, and a visible one just moves to the requested
     * state.
     */
    private void showBehaviorBottmSheet(int state, boolean animate) {
        if (!isFinishing()) {
            if (!animate) {
                if (!isFinishing()) {
                    try {
                        bottomSheet.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {

                initAnimateViewParams();

                // The requested state is applied only when the sheet is already visible; a hidden
                // sheet always ends collapsed after sliding in.
                if (bottomSheet.getVisibility() == View.GONE) {

                    bottomSheet.setVisibility(View.VISIBLE);

                    // Slides from one top-height below its resting offset up to it over 200 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            0, 0,
                            mBottomSheetTopViewY + mBottomSheetTopViewHeight, mBottomSheetTopViewY);
                    translateAnimation.setDuration(200);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mBottomSheetIsAnimate = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mBottomSheetIsAnimate = false;
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    bottomSheet.startAnimation(translateAnimation);
                    // Controls move up by the top height; hideBehaviorBottmSheet moves them back
                    // down by the same amount.
                    followBottomSheetAnimate(-mBottomSheetTopViewHeight);
                } else {
                    behavior.setState(state);
                }
            }
        }
    }

    /**
     * yBy moves relative to the current position, so show and hide calls must pair for the
     * controls to end where they started.
     */
    public void followBottomSheetAnimate(int offset) {
        ll_zomm_by.animate().yBy(offset);
        iv_location.animate().yBy(offset);
    }

    /**
     * Measures once using the temporary copy of the sheet's top view; measure(0, 0) passes an
     * unspecified spec, so the views report their natural height.
     */
    public void initAnimateViewParams() {
        if (mBottomSheetTopViewHeight == 0) {
            mBottomSheetTopView = findViewById(R.id.include_temp_bottom_sheet_top_view);
            // If measuring still yields 0, the check runs again on the next call.
            mBottomSheetTopView.measure(0, 0);
            mBottomSheetTopViewHeight = mBottomSheetTopView.getMeasuredHeight();
            ll_bottom_sheet_bottom_layout.measure(0, 0);
            mBottomSheetBootomViewHeight = ll_bottom_sheet_bottom_layout.getMeasuredHeight();
        }
    }

    /**
     * Single entry point for device requests: the mIsLoading guard keeps at most one request
     * pending, and the observers clear it.
     */
    private void attemptGetMoreDevice(int condition) {
        if (!mIsLoading && !isFinishing()) {
            mIsLoading = true;
            // The overlay shows only on the first load after resume or an account switch; polling
            // refreshes stay silent.
            if (fristTime == 1) {
                loading_progress.setVisibility(View.VISIBLE);
            }
            // With a device selected, fence and lock info is refreshed in parallel with the device
            // data.
            if (mSelectedEntity != null && mSelectedEntity.TerId != 0) {
                mDeviceViewModel.getOneKeyFenceAndisLocked("" + mSelectedEntity.TerId);
            }
            requestData(condition);
        }
    }

    public void requestData(int condition) {
        // With the sheet open and a device selected only that device is refreshed. Otherwise the
        // whole list is fetched: page 1 of up to 100 devices for agentId, which is "0" when no
        // agent is chosen.
        if (bottomSheet.getVisibility() == View.VISIBLE && mSelectedEntity != null) {
            if (mSelectedEntity != null) {
                mDeviceViewModel.getDeviceLocationMsg("" + mSelectedEntity.TerId);
            }
        } else {
            mDeviceViewModel.getMoreDeviceList(pageIndex, pageSize, condition, agentId, true);
        }
    }

    /**
     * The button offers the opposite action: a locked device shows the unlock label and icon, and
     * vice versa.
     */
    private void showLockedStatus() {
        if (mIsLocked) {
            iv_locked.setImageResource(R.drawable.main_icon_sheet_shefang);
            tv_locked.setText(R.string.unlock_device);
        } else {
            iv_locked.setImageResource(R.drawable.main_icon_sheet_chefang);
            tv_locked.setText(R.string.lock_device);
        }
    }

    /*
    * 根据定位模式调整地图镜头
    * */
    private void changeCamera() {
        // Same framing choices as clickLocationButton, but the mode is never switched here.
        if (mLocationMode == MODE_LOCATION_DEVICE) {
            if (bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showAllDevice(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true);
            }
        } else if (mLocationMode == MODE_LOCATION_PHONE) {
            if (bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showPhoneLocationInCenter(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true);
            }
        }
    }

    /**
     * Called with each accepted single-device result before it is merged; it does nothing here,
     * and being protected lets a subclass override it.
     */
    protected void updateStreetView(Device deviceLocationMsg) {
    }

    /**
     * The float radius is truncated for drawing (300.7 becomes 300), and the flag makes later
     * refreshes redraw the circle.
     */
    public void drawCircle(boolean isCreateOneKeyFence) {
        mMapMethod.drawOneKeyFenceCircle((int) oneKeyFenceMeter, isCreateOneKeyFence);
        isDrawFenceCircle = true;
    }

    /**
     * 根据当前设备在列表中的位置设置左右箭头是否可用
     */
    private void initLeftRightStatus(int isInStartOrEnd) {
        // Code 0 means a middle device (both arrows on), 1 the first device (left off), 2 the last
        // device (right off); other codes leave the arrows unchanged.
        if (isInStartOrEnd == 0) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(true);
        } else if (isInStartOrEnd == 1) {
            ib_left_arrow.setEnabled(false);
            ib_right_arrow.setEnabled(true);
        } else if (isInStartOrEnd == 2) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(false);
        }
        // Makes sure the sheet is showing after stepping or tapping a marker.
        showBehaviorBottmSheet(BottomSheetBehavior.STATE_COLLAPSED, true);
    }


    /**
     * Each push broadcast adds one to the per-user counter stored under the user id plus
     * "newMsgCount" (4 becomes 5), then redraws the badge.
     */
    public class GeTuiMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = SPUtils.getInt(context, MyApplication.userId + "newMsgCount", 0);
            ++count;
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", count);
            initRedCircleCount();
        }
    }

    /**
     * 标题，红色数字BroadcastReceiver
     */
    public class PollGetBroadcastReceiver extends BroadcastReceiver {
        /**
         * A poll broadcast replaces the counter with AlertCount and stores the poll window for the
         * current user.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int newMsgCount = intent.getIntExtra("AlertCount", 0);
            String startTime = intent.getStringExtra("mStartTime");
            String endTime = intent.getStringExtra("mEndTime");
            // The stored end time is the received one plus 1000 ms, converted through TimeUtil.
            endTime = TimeUtil.getStringFromLong(TimeUtil.getLongFromString1(endTime) + 1000);
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", newMsgCount);
            SPUtils.putString(context, MyApplication.userId + "mStartTime", startTime);
            SPUtils.putString(context, MyApplication.userId + "mEndTime", endTime);
            initRedCircleCount();
        }
    }

    /**
     * Does nothing before tv_alert_count exists; without a user id the badge and sidebar dot are
     * hidden.
     */
    private void initRedCircleCount() {
        if (tv_alert_count != null) {
            if (MyApplication.userId != null) {
                int index = SPUtils.getInt(this, MyApplication.userId + "newMsgCount", 0);
                // Counts above 99 show "99+"; 150 becomes "99+", 7 becomes "7".
                if (index > 99) {
                    tv_alert_count.setText("99+");
                } else {
                    tv_alert_count.setText("" + index);
                }
                // A count of 0 hides both the badge and the sidebar dot; any other count shows
                // them.
                if (tv_alert_count.getText().equals("0")) {
                    tv_alert_count.setVisibility(View.GONE);
                    iv_left_sidebar_red_dot.setVisibility(View.GONE);
                } else {
                    tv_alert_count.setVisibility(View.VISIBLE);
                    iv_left_sidebar_red_dot.setVisibility(View.VISIBLE);
                }
            } else {
                tv_alert_count.setVisibility(View.GONE);
                iv_left_sidebar_red_dot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置位置部分详情信息函数
     *
     * @param entity
     */
    public void initAllViewText(MoreDeviceListEntity entity, Object address) {
        // Measurement runs first so mBottomSheetTopView is assigned before the address branch uses
        // it.
        initAnimateViewParams();

        //定位方式
        tv_location_type.setText(entity.LocateType);

        //电量百分比
        int[] resId = new int[]{R.drawable.battery0, R.drawable.battery1, R.drawable.battery2, R.drawable.battery3, R.drawable.battery4, R.drawable.battery5};
        //确定最大电量的百分比
        int max_battery = 100;
        //电量百分比
        float battery = entity.PowerRate;
        // Battery values above 100 are clamped so the icon index stays within the six drawables.
        if (battery > max_battery) {
            battery = max_battery;
        }
        // Step is 100 / 5 = 20 in integer division, then the percentage is rounded up. Example: 45
        // gives ceil(2.25) = 3 (battery3); 100 gives 5; 0 gives 0.
        int res_index = (int) Math.ceil(battery / (max_battery / (resId.length - 1)));
        iv_battery.setImageResource(resId[res_index]);
        tv_battery_text.setText(entity.PowerRate + "%");
        // 根据设备运行状态选择文字颜色
        String color;
        // RunStatus picks the status text colour: 1 green, 2 blue, 3 grey, anything else light
        // grey.
        if (entity.RunStatus == 1) {
            color = "#23a505";      //绿色
        } else if (entity.RunStatus == 2) {
            color = "#10a1fe";      //蓝色
        } else if (entity.RunStatus == 3) {
            color = "#adadad";      //灰色
        } else {
            color = "#c8c8c8";    //浅灰色
        }

        tv_device_name.setText(entity.TerName);//名称
        String name = entity.RunStatusName;//静止和行驶
        // Status text is shown only when a status name exists; "run" and "stop" in any case become
        // Moving and Static, and other names are shown as they are.
        if (name != null) {
            //判断设备运动状态为“run”或“stop”时 name =“Moving”或“Static”
            if (name.equalsIgnoreCase("run")) {
                name = "Moving";
            } else if (name.equalsIgnoreCase("stop")) {
                name = "Static";
            }
            String text = getResources().getString(R.string.device_status_text) + name;
            SpannableStringBuilder style = getSpannableStringBuilder(Color.parseColor(color), text);
            tv_device_state.setText(style);
        }
        tv_speed.setText(entity.Speed + "km/h");    //速度
        tv_location_time.setText(getSpannableStringBuilder(Color.BLACK, getS(R.string.time_input_text) + entity.LocateTime));  //定位时间

        // The address goes first into the temporary top view. After it lays out, its height
        // becomes the peek height, so a longer address is not cut off, and the visible top view
        // gets the coloured address.
        if (address != null) {
            ((TextView) mBottomSheetTopView.findViewById(R.id.tv_address)).setText(getS(R.string.address_text) + address);
            final Object finalAddress = address;
            mBottomSheetTopView.findViewById(R.id.tv_address).post(new Runnable() {
                @Override
                public void run() {
                    behavior.setPeekHeight(mBottomSheetTopView.getHeight());
                    tv_address.setText(getSpannableStringBuilder(Color.BLACK, getS(R.string.address_text) + String.valueOf(finalAddress)));
                }
            });
        }
    }

    /**
     * 位置详情数据
     */
    public void initLocationDetailsAllViewText(Device entity) {
        try {
            // Details are filled only for the currently selected device; a null or mismatched
            // device starts a new request instead.
            if (entity != null && entity.getTerId() == mSelectedEntity.TerId) {
            /*位置详情*/
                //最后定位时间
                String locateTime = entity.getLocateTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Empty and literal "null" times show as blank; valid times have their seconds
                // dropped, yyyy-MM-dd HH:mm:ss becoming yyyy-MM-dd HH:mm.
                if (locateTime != null && !locateTime.equals("") && !locateTime.equals("null")) {  //  替换掉""，"null"值
                    Date date = simpleDateFormat.parse(locateTime);
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    locateTime = simpleDateFormat.format(date);
                } else {
                    locateTime = "";
                }
                tv_location_details_location_time.setText(locateTime);

                //最后更新时间
                SimpleDateFormat str = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Last command time comes as epoch milliseconds and is formatted to the minute.
                tv_location_details_call_time.setText(str.format(new Date(entity.getLastCmdDt())));

                //停留时间
                //行驶中或状态为空时，停留时间显示0；否则去掉停留时间中的秒数部分
                String runStatusNameString = entity.getRunStatusName();
                // Moving devices, or a status containing "null", show 0 stay time; otherwise the
                // seconds part of the stay text is removed.
                if (runStatusNameString.contains(getResources().getString(R.string.moving)) || runStatusNameString.contains("null") || runStatusNameString.contains("行驶")) {
                    tv_location_details_stay_time.setText("0");
                } else {
                    String stopTimeSpan = entity.getStopTimeSpan();
                    // Chinese text is cut just after the minute character; if there is no minute
                    // character, indexOf gives -1 and the result is empty.
                    if (stopTimeSpan.contains("秒")) {
                        stopTimeSpan = stopTimeSpan.substring(0, stopTimeSpan.indexOf("分") + 1);
                    } else if (stopTimeSpan.contains("Second")) {
                        // English text keeps only the first letter of each unit, then drops the
                        // seconds. Example: "2Hour30Minute15Second" becomes "2H30M15S", then
                        // "2H30M".
                        stopTimeSpan = stopTimeSpan.replaceAll("(?<=[a-zA-Z]).*?(?=(\\d+|$))","").replaceAll("\\d+(s|S)", "");
                    } else {
                        stopTimeSpan = entity.getStopTimeSpan();
                    }
                    tv_location_details_stay_time.setText(stopTimeSpan);
                }

                //行驶速度
                tv_location_details_speed.setText(entity.getRate() + "km/h");

                //北斗位置数
                tv_location_details_beidou.setText(entity.getDipperRate());

                //GPS位置数
                tv_location_details_gps.setText(entity.getGpsRate());

                //定位类型
                tv_location_details_location_type.setText(entity.getLocateType());

                //信号
                int[] signalResId = new int[]{R.drawable.signal0, R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4};
                //确定最大信号的数值
                int maxSignal = 33;
                // Signal above 33 is clamped; step is 33 / 4 = 8 in integer division.
                int gsm = Integer.valueOf(entity.getGsmRate());     //信号
                if (gsm > maxSignal) {
                    gsm = maxSignal;
                }
                // Example: 20 / 8 = 2 (signal2), 33 / 8 = 4 (signal4), 7 / 8 = 0 (signal0).
                int resIndex = gsm / (maxSignal / (signalResId.length - 1));
                iv_location_details_signal.setImageResource(signalResId[resIndex]);
                tv_location_details_signal.setText("" + gsm);
            } else {
                // The selection and the details disagree, so fresh data is requested; the detail
                // observer calls this method again when it arrives.
                attemptGetMoreDevice(2);  //设备对比，不一致重新获取
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String allStr) {
        SpannableStringBuilder style = new SpannableStringBuilder(allStr);
        // Colours from the first no-break space to the end; the text must contain one, since
        // indexOf returns -1 otherwise and setSpan rejects a negative start.
        int index = allStr.indexOf("\u00A0");
        style.setSpan(new ForegroundColorSpan(color), index, allStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Adapter for the account switcher; it shares mAccountList, so row positions match the indexes
     * used in the item click.
     */
    public class AccountAdapter extends BaseAdapter {
        private Context mContext;
        public ArrayList<User> list;

        public AccountAdapter(Context context, ArrayList<User> list) {
            mContext = context;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int i) {
            return list.get(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        /**
         * A new row is inflated each time and the recycled view is not reused.
         */
        public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
            view = View.inflate(mContext, R.layout.item_account_device_more_lv, null);
            final TextView account = view.findViewById(R.id.tv_account_name);
            String str_account = list.get(i).getAccount();

            // Short names are padded with trailing spaces: under 4 chars get 9, under 6 get 8,
            // under 8 get 6, under 10 get 4; longer names are left as they are.
            if (str_account.length() < 4) {
                account.setText(str_account + "         ");
            } else if (str_account.length() < 6) {
                account.setText(str_account + "        ");
            } else if (str_account.length() < 8) {
                account.setText(str_account + "      ");
            } else if (str_account.length() < 10) {
                account.setText(str_account + "    ");
            } else {
                account.setText(str_account);
            }
            return view;
        }

    }

    /**
     * Set while a sheet slide or button fade runs; onSlide starts no button animation while it is
     * true.
     */
    boolean mBottomSheetIsAnimate = false;
    /**
     * Handler created on the main thread during construction; it carries agent selections and the
     * delayed requests and polling runnables.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message must carry a String[] of agent id then title; the sheet closes before the
            // reload.
            String[] content = (String[]) msg.obj;
            agentId = content[0];
            tv_title.setText(content[1]);
            hideBehaviorBottmSheet();
            int method ;
            // Agent "0" requests with condition 1, any other agent with condition 2.
            if(agentId.equals("0")){
                method = 1;
            }else {
                method = 2;
            }
            attemptGetMoreDevice(method);
        }
    };
    /**
     * Polling loop: requests when idle, then re-posts itself after mRequestTime; onStop and finish
     * remove it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the request while loading but keeps the loop alive by re-posting below.
            if (!mIsLoading) {
                attemptGetMoreDevice(2);
            }
            mHandler.postDelayed(this, mRequestTime);
        }
    };
    /**
     * Polling period in milliseconds, used both for the first post in onStart and for each
     * re-post.
     */
    private int mRequestTime = 20000;
    /**
     * Shared debounce time for both arrow buttons.
     */
    private long mLastClickLeftRightTime;
    private Button btn_quan_ping;
    private ScreenUtil mScreenUtil;

    /**
     * Starts the map and restarts polling; removeCallbacks first keeps a single poll chain when
     * onStart runs again.
     */
    protected void onStart() {
        super.onStart();
        mMapMethod.onStart();
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, mRequestTime);
        // After an account change or add, login runs again and mLoginObserver reloads on success;
        // otherwise devices are requested directly after the 666 ms delay.
        if (!isChangeAccountClick && !isAddAccountClick) {
            firstRequestMoreDevice();
        } else {
            mLoginViewModel.login(MyApplication.userName, MyApplication.passWord);
        }
    }

    /**
     * Resets fristTime so the next load shows the overlay, and redraws the badge from stored
     * counts.
     */
    protected void onResume() {
        super.onResume();
        mMapMethod.onResume();
        fristTime = 1;
        initRedCircleCount();
        // A device-list selection elsewhere closes this screen when it comes back to the front.
        if (MyApplication.isDeviceListClick){
            finish();
        }
    }

    @Override
    public void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    /**
     * Polling stops while the screen is not visible; onStart restarts it.
     */
    @Override
    public void onStop() {
        mMapMethod.onStop();
        mHandler.removeCallbacks(mRunnable);
        super.onStop();
    }

    /**
     * Cancels the agent dialog's requests and unregisters both receivers registered in
     * initAlertMsgPushService.
     */
    public void onDestroy() {
        mMapMethod.onDestroy();
        if (loading_progress != null) {
            loading_progress.setVisibility(View.GONE);
        }
        if (contactDialog != null) {
            contactDialog.mHttpUtil.cancelAllRequest();
            contactDialog.hide();
        }
        if (mPollGetBroadcastReceiver != null) {
            unregisterReceiver(mPollGetBroadcastReceiver);
        }
        if (mGeTuiMsgReceiver != null) {
            unregisterReceiver(mGeTuiMsgReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stops polling and pending requests before finishing.
     */
    public void finish() {
        mHandler.removeCallbacks(mRunnable);
        mDeviceViewModel.cancelHttpRequest();
        // PollGetService is stopped unless this instance is a DeviceItemDetailActivity.
        if (!(this instanceof DeviceItemDetailActivity)) {//停止轮询服务
            PollGetService.isRun = false;
            Intent intent = new Intent(this, PollGetService.class);
            intent.putExtra("stopRun", true);
            stopService(intent);
        }
        super.finish();
    }

    /**
     * Time of the first back press; exitApp finishes only if a second press comes within 2000 ms.
     */
    private long exitTime = 0;

    /**
     * super.onKeyDown is not called: a DeviceItemDetailActivity instance finishes on any key,
     * otherwise back goes through exitApp.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this instanceof DeviceItemDetailActivity) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            /**
             * 如果是mainActivity的话，双击退出
             */
            exitApp();
        }
        // Returns false for every key after handling it here.
        return false;
    }

    /**
     * The first press shows the quit hint and starts the 2000 ms window; a second press inside it
     * finishes.
     */
    public void exitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            MyToast.makeText(getResources().getString(R.string.quitapp));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so an "exitApp" extra of true finishes
        // this screen.
        setIntent(intent);
        boolean isExitApp = getIntent().getBooleanExtra("exitApp", false);
        if (isExitApp) {
            finish();
        }
    }
}
