/*
 * Replays a device's recorded positions on a map. A search panel asks a view model for the points
 * of the last one or three trips, or of a start/end time range, and LiveData observers store the
 * returned Device list, draw the track and start playback. Playback runs in MyThread on a
 * single-thread executor: it animates one segment at a time on the UI thread and waits until the
 * map's animation callback notifies it. The seek bar, step buttons, pause and lifecycle callbacks
 * all steer that loop through the shared seekBarIndex, count and falt fields. Address lookups go
 * to DeviceViewModel, and a flag routes each result to either the info label or a parking-point
 * bubble.
 */
package com.zalvotec.appelectrocar.activity.main.maplocationabout;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.MyOnClickListerer;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.custom.datepickerforplayback.GregorianDatePicker;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.factory.MapMethodFactory;
import com.zalvotec.appelectrocar.mapmethod.MapMethodInterface;
import com.zalvotec.appelectrocar.util.BaiduMapUtil;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.ScreenUtil;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;
import com.zalvotec.appelectrocar.viewmodel.PlaybackDeviceViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import xyz.norbenex.arch.ModuleResult;

/**
 * 轨迹回放
 */
@SuppressLint("HandlerLeak")
public class PlaybackActivity extends PermissionActivity {

    /**
     * Set on each parking-marker tap from the reused bubble view; the address observer measures
     * rl_content and resizes rl_Background to fit the address text.
     */
    RelativeLayout rl_content, rl_Background;
    private RelativeLayout rl_mapView;

    /**
     * Map implementation from MapMethodFactory; every drawing, camera and animation call in this
     * class goes through it, and the calls made from MyThread are wrapped in runOnUiThread.
     */
    private MapMethodInterface mMapMethod;

    private RelativeLayout rl_return;//返回键

    private LinearLayout playback_select_search_type;//搜索类型界面

    private RadioGroup radioGroup;//搜索类型界面的radiogroup对象
    private RadioButton radiobutton_recently_1route;//搜索类型界面的最近1次行程
    private RadioButton radiobutton_recently_3route;//搜索类型界面的最近3次行程
    private RadioButton radiobutton_today_route;//搜索类型界面的今天轨迹
    private RadioButton radiobutton_yestoday_route;//搜索类型界面的昨日轨迹
    private RadioButton radiobutton_custom_route;//搜索类型界面的自定义轨迹
    private CheckBox cb_playback_filter_lbs;//lbs过滤
    private Button btn_playback_cancel;//取消按钮
    private Button btn_playback_confirm;//开始按钮

    //搜索类型界面的开始 结束时间
    private RelativeLayout rl_playback_time;
    private TextView tv_playback_start_time;
    private TextView tv_playback_end_time;
    private GregorianDatePicker gregorianDatePicker_startTime;
    private GregorianDatePicker gregorianDatePicker_endTime;

    private View view_bg;//地图的灰色背景
    private LinearLayout playback_player_control;//回放播放控制控件及相关信息

    private TextView tv_playback_player_control_and_show_title;
    private TextView tv_playback_player_control_and_show_time;
    private TextView tv_playback_player_control_and_show_speed;
    private TextView tv_playback_player_control_and_show_navigation;
    private TextView tv_playback_player_control_and_show_check_addr;

    private SeekBar seekBar;
    private LinearLayout ll_zomm_by;//地图的放大和缩小控制
    private ImageView iv_show_on_screen_center;

    private TextView tv_playback_real_journey;//实际里程
    private TextView tv_playback_total_journey;//总里程

    private ImageView iv_previous_button;

    private ImageView iv_next_button;
    private LinearLayout ll_playback_play_speed;
    private ImageView iv_playback_play_speed;
    private TextView tv_playback_play_speed;

    private LinearLayout ll_playback_play_reset;
    private ImageView iv_playback_reset;

    private LoadingDialog dialog;

    /**
     * Points of the current track, in the order returned by the last successful search; only the
     * two list observers clear and refill it, and seekBarIndex, count and the seek bar progress
     * (max size - 1) all index into it.
     */
    private ArrayList<Device> listDevice = new ArrayList<Device>();

    /**
     * Single worker thread, so a new playback run queues behind any run still in progress instead
     * of running beside it; onDestroy shuts it down with interruption.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Held by MyThread across one loop pass; MyThread.run is the only code that locks it.
     */
    ReentrantLock lock = new ReentrantLock();

    /**
     * Values the speed button cycles through, passed as the speed argument of
     * startAnimatorForPlayback; the button labels them 1x, 2x and 3x in this order.
     */
    private int speeds[] = new int[]{500, 5000, 10000};//回放速度档位
    /**
     * Starting value only; initData replaces it with the saved "SPEED" preference, default
     * speeds[0], before any playback can start.
     */
    private int speed = 20;

    /**
     * Trip argument for getPlaybackDeviceListFromRoute: "11" for the last-one-trip option, "13"
     * for the last-three-trips option.
     */
    private String diJiCiXinCheng = "11";//行程请求参数
    /**
     * Filter argument for both request kinds: 2 while the filter checkbox is checked, which is its
     * initial state, and 0 when it is unchecked.
     */
    private int filterLbs = 2;

    /**
     * Read in initMap during onCreate; the playback code reads rl_mapView's size again each time,
     * into locals of the same names, instead of using these fields.
     */
    private int mapViewWidth;
    private int mapViewHeight;

    /**
     * Passed to mMapMethod.clearLines when play starts; set to 1 for a fresh result or running
     * playback and to 2 after a pause, step or seek, so the next start clears in the mode that
     * matches how playback stopped.
     */
    private int preStatus = 1;//停止回放之前的状态
    private DeviceViewModel deviceViewModel;
    /**
     * Run flag for MyThread's loop: true while playing. Pause, drag start, reset, the end-of-track
     * check and the lifecycle callbacks set it false, and the worker leaves the loop at its next
     * test.
     */
    boolean falt;//是否暂停 false为暂停
    /**
     * Direction of the single-step animation: true animates from point i + 1 back to i, false from
     * i - 1 forward to i.
     */
    private boolean isfanfangxiang;//是否是反方向
    /**
     * Index of the current point, shared by the UI thread and MyThread; the worker animates from
     * this point to the next and then advances it.
     */
    int seekBarIndex = 0;
    /**
     * Index used for address lookups and by the end-of-track message; callers set it from the seek
     * bar before use.
     */
    int count = 0;

    /**
     * Seek-bar progress at the previous drag event; compared with tuodongi to choose the
     * direction.
     */
    int starti;
    /**
     * Progress at the latest user drag event; tuodongbofang animates the one step that ends there.
     */
    int tuodongi;

    private boolean isPlay;//cb_bofang 是否点击 播放

    /**
     * Inflated on the first parking-marker tap and reused for every later one.
     */
    View mBubbleWindow = null;
    private Device bubbleDevice;

    private PlaybackDeviceViewModel playbackDeviceViewModel;//回放MVVM的viewModel

    /**
     * True from a parking-marker tap until the next address result, which then fills the bubble
     * instead of the info label.
     */
    private boolean isClickFromParkingPointMark;
    /**
     * Set when a time field is tapped while another option is checked; the custom-option branch
     * then keeps the times already shown instead of loading its own defaults.
     */
    private boolean isStartOrEndTimeClick;

    private String timeStart, timeStop;

    /**
     * Device id from the "terId" extra, -1 when the extra is absent; both request kinds send it.
     */
    private int terid;

    /**
     * 90 days in seconds (90 × 86400 = 7776000); a time search whose start lies at least this far
     * in the past is refused.
     */
    static private int three_month = 7776000;
    private String TerName;

    /**
     * Set when onPause paused running playback, so that onResume starts it again.
     */
    private boolean isFromPausePause;
    /**
     * Set by a user drag; when preTuoDongBoFangStatues is also true, releasing the bar resumes
     * playback.
     */
    private boolean isFromTuoDongBoFang;
    /**
     * True when a drag interrupted running playback; the pause branch and the end-of-track message
     * clear it.
     */
    private boolean preTuoDongBoFangStatues;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initMap reads TerName from the intent before initView puts it in the
        // title, and initView makes the default radio click and the filter check before initListen
        // attaches listeners, so neither writes a preference nor changes filterLbs.
        super.onCreate(savedInstanceState);

        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);//初始化地图

        setContentView(R.layout.activity_playback);

        initMap();

        initView();

        initListen();

        initModel();

        initData();
    }

    /**
     * Finds the map container, hands it to the map implementation, reads the intent extras and
     * wires the map-type, fit-all and zoom controls.
     */
    public void initMap() {
        rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
        view_bg = findViewById(R.id.view_bg);

        mapViewWidth = rl_mapView.getWidth();
        mapViewHeight = rl_mapView.getHeight();


        mMapMethod.initView(null, rl_mapView);
        mMapMethod.initListen(null, null);

        Intent intent = getIntent();
        Device mDevice = (Device) intent.getSerializableExtra("mDevice");
        TerName = intent.getStringExtra("TerName");
        terid = intent.getIntExtra("terId", -1);
        LogUtil.e("queren-terid", terid + "");

        if (mDevice != null) {
            mMapMethod.setData(mDevice);
        }
        // The camera move is posted 666 ms later on the main handler; any exception it throws is
        // printed and ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mMapMethod.moveCameraToCarLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 666);


        RelativeLayout rl_map_type = (RelativeLayout) findViewById(R.id.rl_map_type);
        final CheckBox cb_map_type = (CheckBox) findViewById(R.id.cb_map_type);
        iv_show_on_screen_center = (ImageView) findViewById(R.id.iv_show_on_screen_center);
        ll_zomm_by = (LinearLayout) findViewById(R.id.ll_zomm_by);
        RelativeLayout zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        RelativeLayout zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);


        // Tapping the row only toggles the checkbox; the checkbox listener then switches the map
        // type, so both routes end in mapTypeChange.
        rl_map_type.setOnClickListener(new View.OnClickListener() {////地图类型切换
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

        iv_show_on_screen_center.setOnClickListener(new View.OnClickListener() {//显示所有点
            @Override
            public void onClick(View view) {
                mMapMethod.moveCameraShowAllPointsForPlayback();
            }
        });

        // The zoom-in control passes false and the zoom-out control passes true to the same
        // zoomOut method; the flag alone picks the direction.
        zoomIn.setOnClickListener(new View.OnClickListener() {//放大
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });

        zoomOut.setOnClickListener(new View.OnClickListener() {//缩小
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
    }

    //初始化控件
    private void initView() {
        rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        playback_select_search_type = (LinearLayout) findViewById(R.id.playback_select_search_type);

        dialog = new LoadingDialog(this);
        /** 搜索类型界面相关的控件 start */

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_playback);
        radiobutton_recently_1route = (RadioButton) findViewById(R.id.radiobutton_recently_1route);
        // The click runs before initListen attaches the group listener, so it checks the default
        // option without writing PLAY_BACK_SPINNER_SELECT; the stored value then rests on its
        // default 0 and on the reset in onDestroy.
        radiobutton_recently_1route.performClick();
        radiobutton_recently_3route = (RadioButton) findViewById(R.id.radiobutton_recently_3route);
        radiobutton_today_route = (RadioButton) findViewById(R.id.radiobutton_today_route);
        radiobutton_yestoday_route = (RadioButton) findViewById(R.id.radiobutton_yestoday_route);
        radiobutton_custom_route = (RadioButton) findViewById(R.id.radiobutton_custom_route);


        rl_playback_time = (RelativeLayout) findViewById(R.id.rl_playback_time);
        tv_playback_start_time = (TextView) findViewById(R.id.tv_playback_start_time);
        tv_playback_end_time = (TextView) findViewById(R.id.tv_playback_end_time);

        initDatePicker();

        cb_playback_filter_lbs = (CheckBox) findViewById(R.id.cb_playback_filter_lbs);
        // Checked before its listener exists, which matches the initial filterLbs of 2.
        cb_playback_filter_lbs.setChecked(true);

        btn_playback_cancel = (Button) findViewById(R.id.btn_playback_cancel);
        btn_playback_confirm = (Button) findViewById(R.id.btn_playback_confirm);

        /** 搜索类型界面相关的控件 end */

        /** 播放控制相关的控件 start */

        playback_player_control = (LinearLayout) findViewById(R.id.playback_player_control);

        tv_playback_player_control_and_show_title = (TextView) findViewById(R.id.tv_playback_player_control_and_show_title);
        // TerName was already read in initMap; an empty or missing name leaves the layout's own
        // title.
        if (!TextUtils.isEmpty(TerName)) {
            tv_playback_player_control_and_show_title.setText(TerName);
        }
        tv_playback_player_control_and_show_time = (TextView) findViewById(R.id.tv_playback_player_control_and_show_time);
        tv_playback_player_control_and_show_speed = (TextView) findViewById(R.id.tv_playback_player_control_and_show_speed);
        tv_playback_player_control_and_show_navigation = (TextView) findViewById(R.id.tv_playback_player_control_and_show_navigation);
        tv_playback_player_control_and_show_check_addr = (TextView) findViewById(R.id.tv_playback_player_control_and_show_check_addr);

        seekBar = (SeekBar) findViewById(R.id.sb_playback_player_control_and_show_timeline);
        tv_playback_real_journey = (TextView) findViewById(R.id.tv_playback_real_journey);
        tv_playback_total_journey = (TextView) findViewById(R.id.tv_playback_total_journey);

        ll_playback_play_speed = (LinearLayout) findViewById(R.id.ll_playback_play_speed);
        ll_playback_play_reset = (LinearLayout) findViewById(R.id.ll_playback_play_reset);
        tv_playback_play_speed = (TextView) findViewById(R.id.tv_playback_play_speed);
        iv_playback_play_speed = (ImageView) findViewById(R.id.iv_playback_play_speed);
        iv_playback_reset = (ImageView) findViewById(R.id.iv_playback_reset);

        iv_previous_button = (ImageView) findViewById(R.id.iv_previous_button);
        iv_next_button = (ImageView) findViewById(R.id.iv_next_button);
        cb_bofang = (CheckBox) findViewById(R.id.cb_bofang);

        /** 播放控制相关的控件 end */
    }

    //初始化监听事件
    private void initListen() {
        rl_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Saves the chosen option as an index from 0 to 4 under PLAY_BACK_SPINNER_SELECT, which
        // the confirm button reads back; options 2 to 4 also show the time row and fill it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radiobutton_recently_1route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);
                        rl_playback_time.setVisibility(View.GONE);
                        isStartOrEndTimeClick = false;
                        break;

                    case R.id.radiobutton_recently_3route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 1);
                        rl_playback_time.setVisibility(View.GONE);
                        isStartOrEndTimeClick = false;
                        break;

                    case R.id.radiobutton_today_route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 2);
                        isStartOrEndTimeClick = false;
                        rl_playback_time.setVisibility(View.VISIBLE);
                        tv_playback_start_time.setText(BaiduMapUtil.getTodayTime());
                        tv_playback_end_time.setText(BaiduMapUtil.getNowTime());
                        break;

                    case R.id.radiobutton_yestoday_route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 3);
                        isStartOrEndTimeClick = false;
                        rl_playback_time.setVisibility(View.VISIBLE);
                        tv_playback_start_time.setText(BaiduMapUtil.getYestodayTime());
                        // The end keeps the text of yesterday's start time before its first space
                        // and appends " 23:59", so the range ends at the last minute of that day.
                        tv_playback_end_time.setText(BaiduMapUtil.getYestodayTime().split(" ")[0] + " 23:59");
                        break;

                    case R.id.radiobutton_custom_route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 4);
                        rl_playback_time.setVisibility(View.VISIBLE);
                        // The week-to-now defaults load only when the option is picked directly; a
                        // time-field tap sets isStartOrEndTimeClick first, so the times already
                        // shown stay.
                        if (!isStartOrEndTimeClick) {
                            tv_playback_start_time.setText(BaiduMapUtil.getFirstDayOfWeekTime());
                            tv_playback_end_time.setText(BaiduMapUtil.getNowTime());
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        tv_playback_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A time tap first switches to the custom option through performClick, so the
                // group listener saves index 4. The picker then opens on the current text, and the
                // search panel stays hidden until the picker's handler shows it again.
                if (!radiobutton_custom_route.isChecked()) {
                    isStartOrEndTimeClick = true;
                    radiobutton_custom_route.performClick();
                }
                gregorianDatePicker_startTime.show(tv_playback_start_time.getText().toString());
                playback_select_search_type.setVisibility(View.GONE);
            }
        });


        tv_playback_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!radiobutton_custom_route.isChecked()) {
                    isStartOrEndTimeClick = true;
                    radiobutton_custom_route.performClick();
                }
                gregorianDatePicker_endTime.show(tv_playback_end_time.getText().toString());
                playback_select_search_type.setVisibility(View.GONE);
            }
        });


        cb_playback_filter_lbs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cb_playback_filter_lbs.isChecked()) {
                    filterLbs = 2;
                } else {
                    filterLbs = 0;
                }
            }
        });

        btn_playback_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a track loaded, cancel goes back to the player view; with no points it
                // closes the activity.
                if (listDevice.size() > 0) {
                    playback_select_search_type.setVisibility(View.GONE);

                    view_bg.setVisibility(View.VISIBLE);
                    playback_player_control.setVisibility(View.VISIBLE);
                    iv_show_on_screen_center.setVisibility(View.VISIBLE);
                    ll_zomm_by.setVisibility(View.VISIBLE);
                } else if (listDevice.size() < 1) {
                    finish();
                }

            }
        });


        //搜索事件 300ms阻止连点
        btn_playback_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within 300 ms of the last accepted one are ignored. The request in flight
                // is cancelled first, and the observers drop its cancel result without a message;
                // the new request follows 100 ms later on the main handler.
                if (System.currentTimeMillis() - continuousTempTimes > 300) {
                    continuousTempTimes = System.currentTimeMillis();
                    playbackDeviceViewModel.cancelHttpRequest();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the saved option, not the radio state; 0 and 1 request by trip
                            // count, and 2 to 4 request by the start and end texts.
                            int mCountRoute = SPUtils.getInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);
                            LogUtil.e("queren", mCountRoute + "");

                            if (mCountRoute == 0) {
                                if (dialog != null) {//显示 加载中
                                    dialog.show();
                                }
                                diJiCiXinCheng = "11";
                                playbackDeviceViewModel.getPlaybackDeviceListFromRoute(terid, filterLbs, diJiCiXinCheng);
                            } else if (mCountRoute == 1) {
                                if (dialog != null) {//显示 加载中
                                    dialog.show();
                                }
                                diJiCiXinCheng = "13";
                                playbackDeviceViewModel.getPlaybackDeviceListFromRoute(terid, filterLbs, diJiCiXinCheng);
                            } else if (mCountRoute > 1) {
                                try {
                                    timeStart = tv_playback_start_time.getText().toString();
                                    timeStop = tv_playback_end_time.getText().toString();
                                    // Both texts must match yyyy-MM-dd HH:mm; a parse failure is
                                    // only printed, and no loading dialog or request follows.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                    Date date1 = simpleDateFormat.parse(timeStart);
                                    Date date2 = simpleDateFormat.parse(timeStop);
                                    if (date1.getTime() > date2.getTime()) {
                                        MyToast.makeText(new int[]{R.string.starttime_not_greater_endtime});
                                    } else {
                                        String strTime = simpleDateFormat.format(new Date());
                                        // Age of the start time in seconds, measured from the
                                        // current minute, since now is formatted and parsed again
                                        // to drop the seconds. Example: a start two days ago gives
                                        // 172800, below three_month, so the request is sent; a
                                        // start 91 days ago gives 7862400 and shows the limit
                                        // toast.
                                        long timeSpan = (simpleDateFormat.parse(strTime).getTime() - date1.getTime()) / 1000;

                                        if (timeSpan >= three_month) {
                                            MyToast.makeText(new int[]{R.string.beyond_the_limit_of_time});
                                        } else {
                                            if (dialog != null) {//显示 加载中
                                                dialog.show();
                                            }
                                            playbackDeviceViewModel.getPlaybackDeviceListFromStartAndEndTime(terid, filterLbs, timeStart, timeStop);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 100);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release acts only when the track has at least three points.
                if (listDevice == null || listDevice.size() <= 2) {
                    return;
                }
                preStatus = 2;

                // If the drag paused running playback, this click turns cb_bofang back on and
                // MyonClick restarts playback from seekBarIndex, which the drag has already set.
                if (isFromTuoDongBoFang && preTuoDongBoFangStatues) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", "2,seekBarIndex = " + seekBarIndex + ",listDevice = " + listDevice.size() + ",seekbarmax = " + seekBar.getMax());
                }

                seekBarIndex = seekBar.getProgress();

                Device device = listDevice.get(seekBarIndex);
                setAddressText(device);

                // While paused, count follows the bar, and the label click looks up the address of
                // this point.
                if (!cb_bofang.isChecked()) {
                    count = seekBarIndex;
                    tv_playback_player_control_and_show_check_addr.performClick();
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===8");
                }
                if (seekBarIndex == listDevice.size()) {
                    seekBarIndex = seekBarIndex - 1;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Makes the playback loop stop at its next test and records where the drag began.
                falt = false;
                starti = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listDevice == null || listDevice.size() <= 1) {
                    return;
                }

                // Only user drags act here; setProgress calls from playback and the step buttons
                // are ignored.
                if (fromUser) {
                    tuodongi = seekBar.getProgress();
                    if (tuodongi > -1) {
                        seekBarIndex = tuodongi;

                        // Direction comes from the previous drag position: 4 to 6 is forward
                        // (isfanfangxiang false) and 6 to 4 is backward; an unchanged position
                        // counts as backward.
                        if ((tuodongi - starti) > 0) {
                            isfanfangxiang = false;
                        } else {
                            isfanfangxiang = true;
                        }
                        tuodongbofang();
                        starti = tuodongi;

                        // setChecked changes the box without a click, so MyonClick's pause branch
                        // does not run; preTuoDongBoFangStatues records that playback must resume
                        // on release.
                        if (cb_bofang.isChecked()) {
                            cb_bofang.setChecked(false);
                            preTuoDongBoFangStatues = true;
                        }
                        isFromTuoDongBoFang = true;
                    }
                }
            }
        });

        mMapMethod.getParkingPointDevice(new MyOnClickListerer() {
            @Override
            public void onClick(Object obj) {

                // Marks the next address result for the bubble, then requests the address of the
                // tapped point.
                bubbleDevice = (Device) obj;
                isClickFromParkingPointMark = true;
                deviceViewModel.getAddressForLatLng(bubbleDevice.getLatGps(), bubbleDevice.getLonGps());
                if (mBubbleWindow == null) {
                    mBubbleWindow = View.inflate(PlaybackActivity.this, R.layout.window_for_parking_point_bubble, null);
                    mBubbleWindow.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                rl_content = (RelativeLayout) mBubbleWindow.findViewById(R.id.rl_content);
                rl_Background = (RelativeLayout) mBubbleWindow.findViewById(R.id.rl1);
                tv_window_bubble_title = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_title);
                tv_window_bubble_title.setText(TerName);
                tv_window_bubble_endtime = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_endtime);
                tv_window_bubble_hour = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_hour);
                window_bubble_hour = (TextView) mBubbleWindow.findViewById(R.id.window_bubble_hour);
                tv_window_bubble_day = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_day);
                window_bubble_day = (TextView) mBubbleWindow.findViewById(R.id.window_bubble_day);
                tv_window_bubble_minute = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_minute);
                tv_window_bubble_seconds = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_seconds);
                tv_window_bubble_address = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_address);

                tv_window_bubble_endtime.setText(bubbleDevice.getLocateTime());
                // Stay time in seconds, split into days, hours, minutes and seconds; the day and
                // hour parts hide when zero. Example: 90061 gives 1 day, 1 hour, 1 minute, 1
                // second; 125 gives 2 minutes 5 seconds with day and hour hidden.
                int playbackStayTime = bubbleDevice.getStayTime();

                if ((playbackStayTime / 3600) / 24 != 0) {
                    tv_window_bubble_day.setText(playbackStayTime / 3600 / 24 + "");
                    tv_window_bubble_day.setVisibility(View.VISIBLE);
                    window_bubble_day.setVisibility(View.VISIBLE);
                } else {
                    tv_window_bubble_day.setVisibility(View.GONE);
                    window_bubble_day.setVisibility(View.GONE);
                }

                if (playbackStayTime / 3600 % 24 != 0) {
                    tv_window_bubble_hour.setText(playbackStayTime / 3600 % 24 + "");
                    tv_window_bubble_hour.setVisibility(View.VISIBLE);
                    window_bubble_hour.setVisibility(View.VISIBLE);
                } else {
                    tv_window_bubble_hour.setVisibility(View.GONE);
                    window_bubble_hour.setVisibility(View.GONE);
                }

                tv_window_bubble_minute.setText(playbackStayTime / 60 % 60 + "");
                tv_window_bubble_seconds.setText(playbackStayTime % 60 + "");
            }
        });
    }

    /**
     * Bubble views, looked up again from mBubbleWindow on every parking-marker tap.
     */
    TextView tv_window_bubble_title, tv_window_bubble_endtime, tv_window_bubble_hour, window_bubble_hour,
            tv_window_bubble_day, window_bubble_day, tv_window_bubble_minute, tv_window_bubble_seconds, tv_window_bubble_address;

    /**
     * Time of the last accepted confirm click, used by the 300 ms guard.
     */
    private long continuousTempTimes;
    /**
     * Counts time-range results; only the log lines read it.
     */
    private int time_out_count;

    /**
     * Click handler for the address label and the speed, reset, previous, play and next controls,
     * chosen by view id.
     */
    public void MyonClick(View view) {
        switch (view.getId()) {

            case R.id.tv_playback_player_control_and_show_check_addr:
                // Looking up an address first pauses running playback through a real click, so the
                // pause branch below runs; the result goes to the label unless a parking-marker
                // lookup is still pending.
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 3);
                }
                deviceViewModel.getAddressForLatLng(listDevice.get(count).getLatGps(), listDevice.get(count).getLonGps());
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===1");
                break;
            case R.id.ll_playback_play_speed:
                // Cycles 500 → 5000 → 10000 → 500, and any other value restarts at 500; the choice
                // is saved under "SPEED" for initData.
                if (speed == speeds[0]) {
                    speed = speeds[1];
                    iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed2x));
                    tv_playback_play_speed.setText(getS(R.string.playback_player_and_show_speed_2x));
                } else if (speed == speeds[1]) {
                    speed = speeds[2];
                    iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed3x));
                    tv_playback_play_speed.setText(getS(R.string.playback_player_and_show_speed_3x));
                } else {
                    speed = speeds[0];
                    iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed1x));
                    tv_playback_play_speed.setText(getS(R.string.playback_player_and_show_speed_1x));
                }
                SPUtils.putInt(this, "SPEED", speed);
                break;
            case R.id.ll_playback_play_reset://重置
                // Stops playback and swaps the player view for the search panel; listDevice is
                // kept, so cancel can go back to it.
                falt = false;
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 4);
                }
                view_bg.setVisibility(View.GONE);
                playback_player_control.setVisibility(View.GONE);
                iv_show_on_screen_center.setVisibility(View.GONE);
                ll_zomm_by.setVisibility(View.GONE);
                playback_select_search_type.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_previous_button:
                // At progress 0 the first-point toast shows and nothing moves. Otherwise a press
                // while playing only pauses, and a press while paused steps back one point and
                // animates from the later point to it.
                count = seekBar.getProgress();
                if (listDevice.size() >= 1) {
                    if (count < 1) {
                        MyToast.makeText(new int[]{R.string.first_point});
                        return;
                    }
                    if (cb_bofang.isChecked()) {
                        cb_bofang.performClick();
                        LogUtil.e("text-cb", 5);
                        return;
                    }
                    cb_bofang.setChecked(false);
                    falt = false;
                    seekBar.setProgress(--count);
                    seekBarIndex = count;
                    Device device = listDevice.get(count);
                    setAddressText(device);
                    tv_playback_player_control_and_show_check_addr.performClick();
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===2");
                    isfanfangxiang = true;
                    duandianbofang();
                    preStatus = 2;
                }
                break;
            case R.id.cb_bofang:
                isPlay = true;
                if (null == listDevice || listDevice.size() <= 0) {
                    return;
                }
                // The box has already toggled when this runs, so checked means the user asked to
                // play.
                if (cb_bofang.isChecked()) {
                    tv_playback_player_control_and_show_check_addr.setText("");
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===4");
                    mMapMethod.clearLines(preStatus);
                    mMapMethod.removeMarkerForPlayback();

                    // At the last point, playback starts over from 0 after the lines are cleared
                    // in mode 1.
                    if (seekBarIndex == seekBar.getMax()) {
                        mMapMethod.clearLines(1);
                        seekBar.setProgress(0);//滑动条的值
                        seekBarIndex = 0;
                    }

                    falt = true;
                    // MyThread sleeps 100 ms, then loops while falt stays true.
                    threadPool.execute(new MyThread());
                    preStatus = 1;
                } else {
                    preStatus = 2;
                    mMapMethod.cancelAnimatorForPlayback();

                    // Mid-segment the bar still shows the segment's start while the info texts
                    // already show its end, so the paused view moves on by one point, except at
                    // the last point. Example: pausing at progress 5 of 10 shows point 6.
                    count = seekBar.getProgress();
                    falt = false;
                    LogUtil.e("count", count + "暂停" + "size=" + listDevice.size() + "max=" + seekBar.getMax());
                    if (count != seekBar.getMax()) {
                        count = count + 1;
                    }
                    if (count < listDevice.size()) {
                        Device device = listDevice.get(count);
                        setAddressText(device);
                        tv_playback_player_control_and_show_check_addr.performClick();
                        LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===5");
                    }
                    preTuoDongBoFangStatues = false;
                }

                break;
            case R.id.iv_next_button:
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 6);
                    return;
                }
                // Mirrors the previous button: a press while playing only pauses, the last index
                // shows the end toast, and otherwise the view steps forward one point and animates
                // from the earlier point.
                count = seekBar.getProgress();
                if (listDevice.size() >= 1) {
                    if (count == (listDevice.size() - 1)) {
                        MyToast.makeText(new int[]{R.string.end_point});
                        return;
                    } else {
                        cb_bofang.setChecked(false);
                        falt = false;
                        seekBar.setProgress(++count);
                        seekBarIndex = count;
                        Device device = listDevice.get(count);
                        setAddressText(device);
                        tv_playback_player_control_and_show_check_addr.performClick();
                        LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===3");
                        isfanfangxiang = false;
                        duandianbofang();
                        preStatus = 2;
                    }
                }
                break;
        }
    }


    /**
     * Play/pause checkbox, where checked means playing; MyonClick's cb_bofang case acts on each
     * click, while setChecked calls elsewhere change the state without that handling.
     */
    private CheckBox cb_bofang;


    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();


    //初始化MVVM 中数据层
    private void initModel() {
        // Both view models are scoped to this activity; the two list results are handled the same
        // way, and the address result feeds either the label or the bubble.
        playbackDeviceViewModel = ViewModelProviders.of(this).get(PlaybackDeviceViewModel.class);
        playbackDeviceViewModel.getPlaybackDeviceListFromStartAndEndTimeResult.observe(this, mDeviceListFromStartAndEndTimeObserve);
        playbackDeviceViewModel.getPlaybackDeviceListFromRouteResult.observe(this, mDeviceListFromRouteObserve);


        deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        deviceViewModel.getAddressResult.observe(this, mAddressFromLatLngObserve);
    }

    /**
     * Handles time-range results. A list of at least two points resets the player, stores the
     * list, draws it and starts playback. Timeouts and empty results show a toast, and a cancelled
     * request is only logged; errors arrive as Volley error class names. The loading dialog is
     * dismissed in every case, even after an exception.
     */
    private Observer<ModuleResult<HashMap<String, Object>>> mDeviceListFromStartAndEndTimeObserve = new Observer<ModuleResult<HashMap<String, Object>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, Object>> moduleResult) {

            try {
                ++time_out_count;
                HashMap<String, Object> map = moduleResult.data;
                if (map != null) {
                    String result_error_or_cancel = (String) map.get("result_error_or_cancel");
                    ArrayList<Device> result_array = (ArrayList<Device>) map.get("result_array");

                    if (result_array != null && result_array.size() > 1) {

                        cb_bofang.setEnabled(true);
                        preStatus = 1;
                        mMapMethod.clearLines(preStatus);
                        seekBarIndex = 0;
                        seekBar.setProgress(0);

                        // The bar stays disabled until addCustomElementsDemo enables it after
                        // drawing.
                        seekBar.setEnabled(false);



                        playback_select_search_type.setVisibility(View.GONE);
                        view_bg.setVisibility(View.VISIBLE);
                        playback_player_control.setVisibility(View.VISIBLE);
                        iv_show_on_screen_center.setVisibility(View.VISIBLE);
                        ll_zomm_by.setVisibility(View.VISIBLE);

                        // listDevice must be filled before addCustomElementsDemo, whose play click
                        // reads it.
                        listDevice.clear();
                        listDevice.addAll(result_array);
                        addCustomElementsDemo(result_array);


                        LogUtil.e("time_out-0", "listdata= " + time_out_count);

                    } else if ("com.android.volley.TimeoutError".equals(result_error_or_cancel)) {
                        MyToast.makeText(getS(R.string.thistime_time_out));
                        LogUtil.e("time_out-1", "time_out= " + time_out_count);

                    } else if ("com.android.volley.CancelRequestError".equals(result_error_or_cancel)) {
                        LogUtil.e("time_out-2", "cancel= " + time_out_count);

                    } else {
                        MyToast.makeText(getS(R.string.playback_result_null));
                        LogUtil.e("time_out-3", "result_null= " + time_out_count);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog != null) {//加载中
                dialog.dismiss();
            }
        }
    };

    /**
     * Handles trip-count results exactly as the time-range observer does, without the counter.
     */
    private Observer<ModuleResult<HashMap<String, Object>>> mDeviceListFromRouteObserve = new Observer<ModuleResult<HashMap<String, Object>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, Object>> moduleResult) {

            try {
                HashMap<String, Object> map = moduleResult.data;
                if (map != null) {
                    String result_error_or_cancel = (String) map.get("result_error_or_cancel");
                    ArrayList<Device> result_array = (ArrayList<Device>) map.get("result_array");

                    if (result_array != null && result_array.size() > 1) {

                        cb_bofang.setEnabled(true);
                        preStatus = 1;
                        mMapMethod.clearLines(preStatus);
                        seekBarIndex = 0;
                        seekBar.setProgress(0);

                        seekBar.setEnabled(false);

                        playback_select_search_type.setVisibility(View.GONE);
                        view_bg.setVisibility(View.VISIBLE);
                        playback_player_control.setVisibility(View.VISIBLE);
                        iv_show_on_screen_center.setVisibility(View.VISIBLE);
                        ll_zomm_by.setVisibility(View.VISIBLE);

                        listDevice.clear();
                        listDevice.addAll(result_array);
                        addCustomElementsDemo(result_array);

                    } else if ("com.android.volley.TimeoutError".equals(result_error_or_cancel)) {
                        MyToast.makeText(getS(R.string.thistime_time_out));
                        LogUtil.e("time_out-11", "time_out");

                    } else if ("com.android.volley.CancelRequestError".equals(result_error_or_cancel)) {
                        LogUtil.e("time_out-22", "cancel");

                    } else {
                        MyToast.makeText(getS(R.string.playback_result_null));
                        LogUtil.e("time_out-33", "result_null");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog != null) {//加载中
                dialog.dismiss();
            }
        }
    };

    /**
     * Ignores empty results and the literal text "null". With the parking flag set, it fills the
     * bubble, resizes it, shows it at bubbleDevice and clears the flag; otherwise it writes the
     * address to the info label.
     */
    private Observer<ModuleResult<String>> mAddressFromLatLngObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> moduleResult) {
            String address = moduleResult.data;
            if (!"null".equals(address) && !TextUtils.isEmpty(address)) {
                if (isClickFromParkingPointMark) {
                    tv_window_bubble_address.setText(
                            getSpannableStringBuilder(
                                    ContextCompat.getColor(PlaybackActivity.this, R.color.playback_title_color),
                                    getS(R.string.address_text) + address));


                    // measure(0, 0) passes unspecified specs, so these are the views' natural
                    // heights.
                    rl_content.measure(0, 0);
                    int contentHeight = rl_content.getMeasuredHeight();

                    tv_window_bubble_address.measure(0, 0);
                    int addressHeight = tv_window_bubble_address.getMeasuredHeight();


                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_Background.getLayoutParams();
                    Paint paint = tv_window_bubble_address.getPaint();
                    float measureText = paint.measureText(getS(R.string.address_text) + address);


                    double count = Math.ceil(measureText / ScreenUtil.dip2px(PlaybackActivity.this, 192.0F));

                    layoutParams.height = (int) Math.ceil(contentHeight + (addressHeight * count) + (addressHeight * 0.2));
                    LogUtil.e("height-1", "measureText =" + measureText + ",count =" + count + ",contentHeight =" + contentHeight + ",addressHeight = " + addressHeight);
                    rl_Background.setLayoutParams(layoutParams);

                    if (bubbleDevice != null) {
                        mMapMethod.showWindowAndMoveCamera(bubbleDevice, true, mBubbleWindow, -1);
                    }
                    isClickFromParkingPointMark = false;
                } else {
                    tv_playback_player_control_and_show_check_addr.setText(address);
                }
                LogUtil.e("text", count + "暂停" + "size=" + listDevice.size() + "max=" + seekBar.getMax());
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===6");
            }
        }
    };

    /**
     * Restores the saved speed; any value other than speeds[0] or speeds[1] shows the 3x icon.
     */
    private void initData() {
        speed = SPUtils.getInt(this, "SPEED", speeds[0]);
        if (speed == speeds[0]) {
            iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed1x));
            tv_playback_play_speed.setText(R.string.playback_player_and_show_speed_1x);
        } else if (speed == speeds[1]) {
            iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed2x));
            tv_playback_play_speed.setText(R.string.playback_player_and_show_speed_2x);
        } else {
            iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed3x));
            tv_playback_play_speed.setText(R.string.playback_player_and_show_speed_3x);
        }
    }

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String str) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), str.indexOf("\u00a0"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Created on the main thread, so messages from MyThread are handled on the UI thread. Code 73
     * marks the end of the track: it unchecks play without a click, clears the drag-resume flag
     * and shows the point at count with its address.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 73) {
                cb_bofang.setChecked(false);
                preTuoDongBoFangStatues = false;
                Device device = listDevice.get(count);
                setAddressText(device);
                tv_playback_player_control_and_show_check_addr.performClick();
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===7");
            }
        }
    };

    /**
     * One playback run. Each pass takes the segment from seekBarIndex to seekBarIndex + 1, starts
     * its animation on the UI thread and waits on this object until the animation's callback
     * notifies it, then advances the index and the bar. The run ends when falt turns false, and an
     * interrupt from shutdownNow during the wait is caught and also ends it.
     */
    private class MyThread implements Runnable {
        private long tempTime;
        /**
         * True only for a run's first segment; passed to startAnimatorForPlayback and cleared once
         * it has started.
         */
        private boolean isInit = true;
        /**
         * Monitor shared by the wait below and the notify in the animation callback.
         */
        private MyThread myThread = this;

        @SuppressLint("NewApi")
        @Override
        public void run() {

            try {
                SystemClock.sleep(100);

                while (falt) {
                    // Reaching the last point ends the run: the flag drops, and message 73 lets
                    // the UI thread uncheck play and show that point.
                    if (seekBarIndex == seekBar.getMax()) {
                        falt = false;
                        LogUtil.e("text-getMax1", seekBarIndex);
                        seekBar.setProgress(seekBarIndex);
                        count = seekBarIndex;
                        Message msg = mHandler.obtainMessage();
                        msg.what = 73;
                        mHandler.sendMessage(msg);
                        LogUtil.e("text-getMax", seekBarIndex);
                    }
                    lock.lock();
                    List<Device> listLine = new ArrayList<>();
                    for (int c = 0; c < seekBarIndex + 2; c++) {
                        if (c <= seekBarIndex) {
                            Device device = listDevice.get(c);
                            listLine.add(device);
                        }
                    }

                    if (seekBarIndex < listDevice.size()) {
                        if (seekBarIndex == seekBar.getMax()) {
                            // The last point has no next point; continue goes back to the loop
                            // test, which now fails.
                            continue;
                        }
                        final Device tempDevice1 = listDevice.get(seekBarIndex);
                        final Device tempDevice2 = listDevice.get(seekBarIndex + 1);

                        PlaybackActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Point point1 = mMapMethod.mapLatlngToScreenLocation(tempDevice1);
                                Point point2 = mMapMethod.mapLatlngToScreenLocation(tempDevice2);

                                //rl_mapView 为空时重新获取
                                if (rl_mapView == null) {
                                    rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
                                }

                                int mapViewWidth = rl_mapView.getWidth();
                                int mapViewHeight = rl_mapView.getHeight();

                                if ((point2.x < 0 || point2.x > mapViewWidth || point2.y < 0 || point2.y > mapViewHeight)) {//超出屏幕
                                    // The camera follows only when the next point leaves the map
                                    // view, at most once every 500 ms.
                                    if (System.currentTimeMillis() - tempTime > 500) {//此处时间避免频繁移动地图
                                        mMapMethod.animateCamera(tempDevice2);
                                        tempTime = System.currentTimeMillis();
                                    }
                                }

                                // The callback notifies myThread when this segment's animation
                                // ends, which releases the wait below.
                                mMapMethod.startAnimatorForPlayback(tempDevice1, tempDevice2, PlaybackActivity.this, isInit
                                        , false, speed, point1, point2, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                synchronized (myThread) {
                                                    myThread.notify();
                                                }
                                            }
                                        }, false);
                                setAddressText(tempDevice2);
                                isInit = false;
                            }
                        });
                        // Blocks until the animation callback calls notify on myThread.
                        synchronized (myThread) {//等待本段动画结束
                            myThread.wait();
                        }
                    } else {
                        // Past the end, the index steps back to the last point, which gets a
                        // marker; the increment below then restores it.
                        PlaybackActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Device mDevice = listDevice.get(--seekBarIndex);
                                setAddressText(mDevice);
                                mMapMethod.addMarkerForPlayback(mDevice);
                            }
                        });
                    }
                    seekBarIndex++;

                    lock.unlock();
                    if (seekBarIndex < listDevice.size()) {
                        // The bar is set only while the index is still inside the list.
                        seekBar.setProgress(seekBarIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * More than 2000 points only shows a toast. From 2 to 2000, the line is drawn, fitted to the
     * screen 300 ms later, and the play box is clicked; the worker's initial 100 ms sleep comes
     * before its first read of the bar's max set below. Fewer points remove the line and disable
     * the controls.
     */
    public void addCustomElementsDemo(ArrayList<Device> mlist) {
        int len = mlist.size();
        if (len > 2000) {
            MyToast.makeText(getS(R.string.shorten_the_time));
        } else if (len >= 2) {
            mMapMethod.drawPlaybackLine(mlist);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_show_on_screen_center.performClick();
                }
            }, 300);

            cb_bofang.performClick();
            LogUtil.e("text-cb", 1);
            iv_previous_button.setEnabled(true);
            iv_next_button.setEnabled(true);
            seekBar.setEnabled(true);

            // Max is size - 1, so every progress value is a valid list index.
            seekBar.setMax(mlist.size() - 1);

        } else {
            mMapMethod.removePlaybackLine();

            cb_bofang.setClickable(false);
            seekBar.setEnabled(false);
            iv_previous_button.setEnabled(false);
            iv_next_button.setEnabled(false);
            MyToast.makeText(getS(R.string.thistime_no_record));
        }
    }

    /**
     * Step-button animation: backward runs from point seekBarIndex + 1 to seekBarIndex, forward
     * from seekBarIndex - 1; the callers have already checked the index bounds.
     */
    private void duandianbofang() {
        if (isfanfangxiang) {
            final Device tempDevice1 = listDevice.get(seekBarIndex + 1);
            final Device tempDevice2 = listDevice.get(seekBarIndex);
            uichange(tempDevice1, tempDevice2);
        } else {
            final Device tempDevice1 = listDevice.get(seekBarIndex - 1);
            final Device tempDevice2 = listDevice.get(seekBarIndex);
            uichange(tempDevice1, tempDevice2);
        }
    }

    /**
     * Animates the one drag step that ends at tuodongi. Backward skips the last index, which has
     * no later point, and clears lines in mode 1 at 0; forward skips index 0, which has no earlier
     * point.
     */
    private void tuodongbofang() {
        if (isfanfangxiang) {
            if (tuodongi != seekBar.getMax()) {
                if (tuodongi <= 0) {
                    mMapMethod.clearLines(1);
                }
                final Device tempDevice1 = listDevice.get(tuodongi + 1);
                final Device tempDevice2 = listDevice.get(tuodongi);
                uichange(tempDevice1, tempDevice2);
            }
        } else {
            if (tuodongi != 0) {
                final Device tempDevice1 = listDevice.get(tuodongi - 1);
                final Device tempDevice2 = listDevice.get(tuodongi);
                uichange(tempDevice1, tempDevice2);
            }
        }
    }

    /**
     * On the UI thread: moves the camera when the target is off the map view, without a throttle
     * here, redraws the green line through points 0 to seekBarIndex, animates the marker between
     * the two points in the set direction with a no-op callback, and updates the info texts.
     */
    private void uichange(final Device tempDevice11, final Device tempDevice22) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Point point1 = mMapMethod.mapLatlngToScreenLocation(tempDevice11);
                Point point2 = mMapMethod.mapLatlngToScreenLocation(tempDevice22);

                //rl_mapView 为空时重新获取
                if (rl_mapView == null) {
                    rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
                }
                int mapViewWidth = rl_mapView.getWidth();
                int mapViewHeight = rl_mapView.getHeight();

                if ((point2.x < 0 || point2.x > mapViewWidth || point2.y < 0 || point2.y > mapViewHeight)) {//超出屏幕
                    mMapMethod.animateCamera(tempDevice22);
                }

                List<Device> listLine = new ArrayList<>();
                for (int c = 0; c < seekBarIndex + 1; c++) {
                    if (c <= seekBarIndex) {
                        Device device = listDevice.get(c);
                        listLine.add(device);
                    }
                }
                try {
                    mMapMethod.drawGreenLine(listLine);
                    mMapMethod.startAnimatorForPlayback(tempDevice11, tempDevice22, PlaybackActivity.this, true, isfanfangxiang
                            , speed, point1, point2, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAddressText(tempDevice22);
            }
        });
    }

    /**
     * Fills time, speed and positioning type from the point; the two mileage texts need at least
     * two points and show this point's mileage and, as the total, the last point's. Exceptions are
     * printed and ignored.
     */
    private void setAddressText(Device tempDevice2) {

        try {
            tv_playback_player_control_and_show_time.setText(tempDevice2.getLocateTime());
            tv_playback_player_control_and_show_speed.setText(tempDevice2.getRate());
            tv_playback_player_control_and_show_navigation.setText(tempDevice2.getLocateType());

            if (listDevice != null && listDevice.size() >= 2) {
                tv_playback_real_journey.setText(tempDevice2.getMileage() + "km");
                tv_playback_total_journey.setText(listDevice.get(listDevice.size() - 1).getMileage() + "km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both pickers allow times from 2016-01-01 00:00 up to the moment they were built; each result
     * writes its field unless empty and shows again the search panel that the tap had hidden.
     */
    private void initDatePicker() {
        gregorianDatePicker_startTime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    tv_playback_start_time.setText(time);
                }
                playback_select_search_type.setVisibility(View.VISIBLE);
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_startTime.showSpecificTime(true); // 显示时和分
        gregorianDatePicker_startTime.setIsLoop(true); // 允许循环滚动

        gregorianDatePicker_endTime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    tv_playback_end_time.setText(time);
                }
                playback_select_search_type.setVisibility(View.VISIBLE);
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_endTime.showSpecificTime(true); // 显示时和分
        gregorianDatePicker_endTime.setIsLoop(true); // 允许循环滚动
    }

    //暂停时停止播放，恢复时继续
    @Override
    protected void onPause() {
        // Pausing through a real click runs the pause branch, and the flag lets onResume start
        // playback again.
        mMapMethod.onPause();

        if (cb_bofang.isChecked()) {
            cb_bofang.performClick();
            isFromPausePause = true;
        }

        falt = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();

        // Restarts only playback that onPause stopped, and only if it is not already playing.
        if (isFromPausePause) {
            if (!cb_bofang.isChecked()) {
                isFromPausePause = false;
                cb_bofang.performClick();
            }
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();

        super.onStop();
        falt = false;
    }

    @Override
    protected void onDestroy() {
        falt = false;
        // Clearing falt first makes the loop stop at its next test; shutdownNow interrupts a
        // worker waiting on an animation, and its catch ends the run. The search option goes back
        // to 0, matching the default radio button on the next launch.
        threadPool.shutdownNow();
        SPUtils.putInt(this, "PLAY_BACK_SPINNER_SELECT", 0);
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

}
