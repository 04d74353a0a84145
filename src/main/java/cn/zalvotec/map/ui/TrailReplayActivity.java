/*
 * Replays a device's recorded track on a map, with play, pause, speed, step and seek controls.
 * onCreate reads the device and mode extras, builds the views and map, subscribes to the view
 * model and, for some modes, queries right away; confirm() queries a range chosen in the selection
 * panel. Either observer hands the returned log list to initAnim, which builds mPoints, draws
 * start, end, stop markers and the line, then starts playback. playPause submits a MyRunable to a
 * single-thread executor that animates one segment at a time and blocks until the map reports the
 * segment's end. playIndex and isPause are shared between that worker and the UI thread, and the
 * seek bar and step buttons move playIndex directly.
 */
package cn.zalvotec.map.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;
import cn.zalvotec.map.data.remote.model.TrackLogModel;
import cn.zalvotec.map.uitls.DateUtil;
import cn.zalvotec.map.viewmodel.TrailReplayViewModel;
import cn.zalvotec.map.widget.InfoWindowCreater;
import cn.zalvotec.map.widget.datepicker.GregorianDatePicker;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 终端回放界面
 */
public class TrailReplayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Holds the map view created in initMapView; it is cleared in onDestroy before the map itself
     * is destroyed.
     */
    private RelativeLayout mMapContainer;
    private IMapView mIMapView;
    /**
     * Tracks which map type is shown; the map-type click flips it and passes the new value to
     * setMapType.
     */
    private boolean mapTypeNormal = true;

    /**
     * Map positions for playback: one per log except the first and last, so point k belongs to log
     * k+1.
     */
    private List<LocationData> mPoints = new ArrayList<>();
    /**
     * Logs of the loaded track, with Mileage turned into a running total by initAnim; empty until
     * a query succeeds.
     */
    private List<TrackLogModel> mTrackLogModelList = new ArrayList<>();
    private ImageView mIvPlaybackPlaySpeed;
    private TextView mSpeed;
    /**
     * Ids returned by the map for the start and end markers and the line, kept so the next
     * initAnim can remove them before drawing a new track.
     */
    private String mStartMarkerId;
    private String mEndMarkerId;
    private String mLineId;
    private SeekBar mSeekBar;
    private ImageView mPlayPause;
    /**
     * Single worker thread so that only one MyRunable runs at a time, in submit order.
     */
    private ExecutorService mExecutorService;
    private CheckBox mCbMapType;
    private CheckBox mCbPlaybackFilterLbs;
    private RadioGroup mRadioGroup;
    private RelativeLayout mRlPlaybackTime;
    private TextView mTvPlaybackStartTime;
    private TextView mTvPlaybackEndTime;
    GregorianDatePicker mStartDatePicker;
    GregorianDatePicker mEndDatePicker;
    private View mIncludeTrailReplaySelect;
    private TrailReplayViewModel mViewModel;
    private Device mDevice;
    private TextView mTvPlaybackPlayerControlAndShowTitle;
    private TextView mTvPlaybackPlayerControlAndShowTime;
    private TextView mTvPlaybackPlayerControlAndShowSpeed;
    private TextView mTvPlaybackPlayerControlAndShowNavigation;
    private TextView mTvPlaybackPlayerControlAndShowCheckAddr;
    private TextView mTvPlaybackRealJourney;
    private TextView mTvPlaybackTotalJourney;
    /**
     * Values for type, chosen by the radio group: ONE and THREE send fixed query codes, OTHERS
     * sends the start and end times shown.
     */
    public static final int ONE = 0;
    public static final int THREE = 1;
    public static final int OTHERS = 2;
    public int type;
    /**
     * Device id sent with each query; taken from the device extra, then replaced by the "terId"
     * extra when a terminal name is passed in.
     */
    private String mTerId;
    /**
     * Non-null only when the caller passed "terName"; this switches the screen to a fixed-range
     * mode without the selection panel.
     */
    private String mTerName;
    private String mStartTime;
    private String mEndTime;
    /**
     * Mode from the "map_key_trail_model" extra; 0 when absent, and subscribeUI only acts on the
     * values 10186, 10188 and 10168.
     */
    private int mTrailMode;


    /**
     * Once the map has loaded, centres it on the selected device's position.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            if (mDevice != null) {
                mIMapView.setCenter(new LocationData(mDevice.BLatitude, mDevice.BLongitude));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.zalvotec.map.R.layout.activity_trail_replay);
        mExecutorService = Executors.newSingleThreadExecutor();
        // The device extra is read at once for its TerId, so the screen needs
        // "map_key_selected_device" in every launch.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        mTerId = String.valueOf(mDevice.TerId);
        mTrailMode = getIntent().getIntExtra("map_key_trail_model", 0);

        mTerName = getIntent().getStringExtra("terName");
        // In terminal-name mode the reset control is hidden, the head icon changes, and the time
        // range and id come from the extras instead of the form.
        if (mTerName != null) {
            findViewById(cn.zalvotec.map.R.id.ll_playback_play_reset).setVisibility(View.GONE);
            ImageView headRight = (ImageView) findViewById(R.id.iv_head_right);
            headRight.setImageResource(R.mipmap.icon_off_large);
            mStartTime = getIntent().getStringExtra("start_time");
            mEndTime = getIntent().getStringExtra("end_time");
            mTerId = getIntent().getStringExtra("terId");

        }

        // Views must be found before addListener, which sets the seek bar listener, and before
        // initMapView, which adds the map to mMapContainer.
        initView();
        addListener(cn.zalvotec.map.R.id.ll_playback_play_speed, cn.zalvotec.map.R.id.rl_zoomin, cn.zalvotec.map.R.id.rl_zoomout,
                cn.zalvotec.map.R.id.iv_next_button, cn.zalvotec.map.R.id.rl_map_type, cn.zalvotec.map.R.id.rl_return, cn.zalvotec.map.R.id.iv_set_screen_center,
                cn.zalvotec.map.R.id.tv_playback_start_time, cn.zalvotec.map.R.id.tv_playback_end_time, cn.zalvotec.map.R.id.iv_play_button,
                cn.zalvotec.map.R.id.tv_playback_player_control_and_show_check_addr, cn.zalvotec.map.R.id.ll_playback_play_reset,
                cn.zalvotec.map.R.id.btn_playback_cancel, cn.zalvotec.map.R.id.btn_playback_confirm, R.id.iv_head_right, cn.zalvotec.map.R.id.iv_previous_button);
        initMapView();
        // subscribeUI creates mViewModel, so it must run before any query; it may also call
        // confirm() itself, which is why the views are set up first.
        subscribeUI();
        initDatePicker();
        if (mTerName != null) {
            mIncludeTrailReplaySelect.setVisibility(View.GONE);
            // The query for the passed-in range runs 100 ms later, with filter flag "2" and code
            // "2000", after the panel is hidden.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewModel.QueryTrail(mTerId, "2", "2000", mStartTime, mEndTime);
                }
            }, 100);

        }
    }

    /**
     * Finds the controls, hides the traffic and device-location buttons, and selects the most
     * recent route option, so a fresh screen starts with type ONE.
     */
    private void initView() {
        findViewById(cn.zalvotec.map.R.id.iv_set_screen_center).setVisibility(View.VISIBLE);
        findViewById(cn.zalvotec.map.R.id.rl_lukuang).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(cn.zalvotec.map.R.string.guiji_huifang_text);
        mIncludeTrailReplaySelect = findViewById(cn.zalvotec.map.R.id.include_trail_replay_select);
        findViewById(cn.zalvotec.map.R.id.rl_lukuang).setVisibility(View.GONE);
        findViewById(R.id.device_location).setVisibility(View.GONE);
        mMapContainer = (RelativeLayout) findViewById(cn.zalvotec.map.R.id.rl_map_container);
        mSeekBar = (SeekBar) findViewById(cn.zalvotec.map.R.id.sb_play_progress);
        mSpeed = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_play_speed);
        mIvPlaybackPlaySpeed = (ImageView) findViewById(cn.zalvotec.map.R.id.iv_playback_play_speed);
        mPlayPause = (ImageView) findViewById(cn.zalvotec.map.R.id.iv_play_button);
        mCbMapType = (CheckBox) findViewById(cn.zalvotec.map.R.id.cb_map_type);
        mCbPlaybackFilterLbs = (CheckBox) findViewById(cn.zalvotec.map.R.id.cb_playback_filter_lbs);
        mRadioGroup = (RadioGroup) findViewById(cn.zalvotec.map.R.id.radioGroup_playback);
        mRadioGroup.check(cn.zalvotec.map.R.id.radiobutton_recently_1route);
        type = ONE;
        mRlPlaybackTime = (RelativeLayout) findViewById(cn.zalvotec.map.R.id.rl_playback_time);
        mTvPlaybackStartTime = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_start_time);
        mTvPlaybackEndTime = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_end_time);
        // Each option sets type and the visibility of the time row; the three dated options also
        // fill the time fields with a default range.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == cn.zalvotec.map.R.id.radiobutton_recently_1route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    type = ONE;
                } else if (checkedId == cn.zalvotec.map.R.id.radiobutton_recently_3route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    type = THREE;
                } else if (checkedId == cn.zalvotec.map.R.id.radiobutton_today_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getTodayTime());
                    mTvPlaybackEndTime.setText(DateUtil.getNowTime());
                } else if (checkedId == cn.zalvotec.map.R.id.radiobutton_yesterday_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getYesterdayTime());
                    // Yesterday's end time keeps the part of getYesterdayTime() before the first
                    // space and adds " 23:59"; for "D HH:mm" it gives "D 23:59".
                    mTvPlaybackEndTime.setText(DateUtil.getYesterdayTime().split(" ")[0] + " 23:59");
                } else if (checkedId == cn.zalvotec.map.R.id.radiobutton_custom_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getFirstDayOfWeekTime());
                    mTvPlaybackEndTime.setText(DateUtil.getNowTime());
                }
            }
        });
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void addListener(@IdRes int... viewsId) {
        super.addListener(viewsId);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initMapView() {
        // The map comes from MapFactory; its view fills the container and its own zoom controls
        // are turned off, since the zoom buttons here call zoomIn.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        View mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);
        mIMapView.zoomScaleControlsEnable(false);
    }

    private void subscribeUI() {
        // The view model comes from ViewModelProviders with a factory built on a new
        // MapRepository, so it is kept for this activity across configuration changes.
        mViewModel = ViewModelProviders.of(this, new TrailReplayViewModel.Factory(new MapRepository())).get(TrailReplayViewModel.class);
        mViewModel.getHistoryTrailByTime().observe(this, new Observer<List<TrackLogModel>>() {
            @Override
            public void onChanged(@Nullable List<TrackLogModel> trackLogModels) {
                // Fewer than three logs leaves no point once the first and last are dropped, so
                // the toast is shown and the selection panel reopened.
                if (trackLogModels == null || trackLogModels.size() < 3) {
                    ToastHelper.showToast("该时间段无轨迹");
                    mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    return;
                }
                mTrackLogModelList = trackLogModels;
                initAnim();
            }
        });
        mViewModel.getNewlyTrail().observe(this, new Observer<NewlyTrailModel>() {
            @Override
            public void onChanged(@Nullable NewlyTrailModel newlyTrailModel) {

                // Same three-log minimum as the history observer, applied to the newest-trail
                // result.
                if (newlyTrailModel.TrackPointList == null || newlyTrailModel.TrackPointList.size() < 3) {
                    ToastHelper.showToast("该时间段无轨迹");
                    mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    return;
                }
                mTrackLogModelList = newlyTrailModel.TrackPointList;
                initAnim();
            }
        });
        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean b) {
                // Shows or dismisses the base class's loading dialog as the view model's loading
                // flag changes.
                if (b)
                    mLoadingDialog.show();
                else
                    mLoadingDialog.dismiss();
            }
        });

        // Launch modes: 10186 queries today up to now, 10188 queries the most recent route, both
        // with the panel hidden; 10168 only preselects the three-route option and leaves the panel
        // open.
        if (mTrailMode > 0) {
            switch (mTrailMode) {
                case 10186:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_today_route);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getTodayTime());
                    mTvPlaybackEndTime.setText(DateUtil.getNowTime());

                    confirm();
                    break;
                case 10188:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_recently_1route);
                    type = ONE;
                    confirm();
                    break;
                case 10168:
                    mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    mRadioGroup.check(R.id.radiobutton_recently_3route);
                    type = THREE;
                    break;

            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cn.zalvotec.map.R.id.rl_zoomin) {// 放大
            mIMapView.zoomIn(true);
        } else if (id == cn.zalvotec.map.R.id.rl_zoomout) {// 缩小
            mIMapView.zoomIn(false);
        } else if (id == cn.zalvotec.map.R.id.iv_previous_button) {
            goAhead(false);
        } else if (id == cn.zalvotec.map.R.id.iv_next_button) {
            goAhead(true);
        } else if (id == cn.zalvotec.map.R.id.iv_play_button) {
            playPause();
        } else if (id == cn.zalvotec.map.R.id.rl_map_type) {
            // The checkbox takes the old value before the flip; when normal is shown it becomes
            // checked and the map switches away from normal.
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == cn.zalvotec.map.R.id.ll_playback_play_speed) {//改变速度
            changeSpeed();
        } else if (id == cn.zalvotec.map.R.id.iv_set_screen_center) {//让轨迹一直保持在地图的中心
            // The track bounds are applied now and again 100 ms later; nothing happens before a
            // track is loaded.
            if (mPoints != null && mPoints.size() > 0) {
                mIMapView.setMapBounds(mPoints, true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIMapView.setMapBounds(mPoints, true);
                    }
                }, 100);
            }
        } else if (id == cn.zalvotec.map.R.id.btn_playback_cancel) {
            // With no track loaded there is nothing to return to, so cancel closes the screen;
            // otherwise it only hides the panel.
            if (mTrackLogModelList == null || mTrackLogModelList.size() == 0) {
                finish();
                return;
            }
            mIncludeTrailReplaySelect.setVisibility(View.GONE);
        } else if (id == cn.zalvotec.map.R.id.btn_playback_confirm) {
            confirm();
        } else if (id == cn.zalvotec.map.R.id.tv_playback_start_time) {
            // Touching either time field switches to the custom option, which also refills both
            // fields, and then opens the picker at the time now shown.
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mStartDatePicker.show(mTvPlaybackStartTime.getText().toString());
        } else if (id == cn.zalvotec.map.R.id.tv_playback_end_time) {
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mEndDatePicker.show(mTvPlaybackEndTime.getText().toString());
        } else if (id == cn.zalvotec.map.R.id.ll_playback_play_reset) {//重置
            // Reset pauses a running playback before showing the panel.
            if (!isPause)
                playPause();
            mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
        } else if (id == cn.zalvotec.map.R.id.rl_return) {//返回
            finish();
        } else if (id == cn.zalvotec.map.R.id.tv_playback_player_control_and_show_check_addr) {//设备地址
            // While playing, tapping the address line pauses, and pausing starts the address
            // lookup through refreshAddress.
            if (!isPause) {
                if (mTrackLogModelList.size() > 0)
                    playPause();
            }
        } else if (id == R.id.iv_head_right) {
            // In terminal-name mode the head button returns RESULT_OK and closes; otherwise it
            // opens RouteActivity for the same device with request code 0x3f3.
            if (mTerName != null) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            Intent intent = new Intent(this, RouteActivity.class);
            intent.putExtra("map_key_selected_device", mDevice);
            startActivityForResult(intent, 0x3f3);
        }
    }

    private void confirm() {
        // Filter flag "2" when the filter box is checked and "0" when not; it is sent with every
        // query type.
        String FilterFlag = mCbPlaybackFilterLbs.isChecked() ? "2" : "0";
        String startTime = mTvPlaybackStartTime.getText().toString();
        String endTime = mTvPlaybackEndTime.getText().toString();
        // ONE and THREE send the fixed codes "11" and "13" without times; OTHERS sends "2000" with
        // the two times as shown.
        switch (type) {
            case ONE:
                mViewModel.QueryTrail(mTerId, FilterFlag, "11");
                break;
            case THREE:
                mViewModel.QueryTrail(mTerId, FilterFlag, "13");
                break;
            case OTHERS://自定义查询轨迹
                //查询时间大小限制,开始时间不能大于结束时间,开始时间距离当前时间不能超过90天
                if (dateCheck(startTime, endTime)) return;
                // Reached only when dateCheck returned false, that is, when the range passed its
                // checks.
                mViewModel.QueryTrail(mTerId, FilterFlag, "2000", startTime, endTime);

                break;
        }
    }

    /**
     * Returns true when the query must not run: a start after the end, or a start earlier than
     * DateUtil.get90DaysAgoTime(). Start 10:30 and end 09:00 on the same day gives true with the
     * first toast. If a string does not match "yyyy-MM-dd HH:mm", the ParseException is printed
     * and the method returns false.
     */
    private boolean dateCheck(String startTime, String endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            Date endDate = simpleDateFormat.parse(endTime);
            if (startDate.getTime() > endDate.getTime()) {
                ToastHelper.showToast(getString(R.string.starttime_not_greater_endtime));
                return true;
            }
            Date date = simpleDateFormat.parse(DateUtil.get90DaysAgoTime());
            if (date.getTime() > startDate.getTime()) {
                ToastHelper.showToast(getString(cn.zalvotec.map.R.string.beyond_the_limit_of_time));
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        // Resets the replay for a new track: closes any info window, rewinds playIndex and hides
        // the selection panel.
        mIMapView.hideInfoWindow();
        playIndex = 0;
        mIncludeTrailReplaySelect.setVisibility(View.GONE);
        mPoints.clear();
        List<MarkerItem> markerItemList = new ArrayList<>();
        double totalMileage = 0;
        // Turns each log's Mileage into a running total; mileages 0.5, 1.0, 0.25 become 0.5, 1.5,
        // 1.75, so the last log holds the trip total.
        for (int i = 0; i < mTrackLogModelList.size(); i++) {
            TrackLogModel log = mTrackLogModelList.get(i);
            totalMileage += log.Mileage;
            log.Mileage = totalMileage;
            // The first and last logs add mileage but no point, so 5 logs give 3 points.
            if (i == 0 || i == (mTrackLogModelList.size() - 1)) {
                continue;
            }
            LocationData locationData = new LocationData(log.BLatitude, log.BLongitude);
            mPoints.add(locationData);
            // Logs with StayTime of 300 or more also get a stop marker that carries the log for
            // the click listener.
            if (log.StayTime >= 300) {
                markerItemList.add(new MarkerItem(locationData, R.mipmap.icon_stop, log));
            }
        }


        // The seek bar runs over point indexes, so with 3 points its range is 0 to 2, matching
        // playIndex.
        mSeekBar.setMax(mPoints.size() - 1);
        // Old markers and line are removed only when a track was drawn before, which a non-null
        // start id shows.
        if (mStartMarkerId != null) {
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);
        }
        mStartMarkerId = mIMapView.addMarker(mPoints.get(0), R.mipmap.icon_start, 0);
        mEndMarkerId = mIMapView.addMarker(mPoints.get(mPoints.size() - 1), R.mipmap.icon_end, 0);
        mLineId = mIMapView.drawLine(mPoints, Color.BLUE);

        mIMapView.addMoreMarker(markerItemList, 2, mOnMarkerClickListener);
        // The map is fitted to the whole track after 100 ms.
        if (mPoints != null && mPoints.size() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIMapView.setMapBounds(mPoints, false);
                }
            }, 100);
        }
        // playIndex is 0 and isPause is still true here, so this starts playback from the first
        // point, unless a press came in the last 300 ms.
        playPause();
    }

    /**
     * 刷新UI
     */
    private void refreshControllerUI() {
        // Fills the info panel for the point at playIndex; does nothing until a track has been
        // loaded.
        if (mTrackLogModelList.size() == 0) {
            return;
        }
        // Point k comes from log k+1, because initAnim skipped the first log when building
        // mPoints.
        TrackLogModel trackLogModel = mTrackLogModelList.get(playIndex + 1);
        // The panel views are looked up on first use and kept in fields.
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            mTvPlaybackPlayerControlAndShowTitle = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_player_control_and_show_title);
            mTvPlaybackPlayerControlAndShowTime = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_player_control_and_show_time);
            mTvPlaybackPlayerControlAndShowSpeed = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_player_control_and_show_speed);
            mTvPlaybackPlayerControlAndShowNavigation = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_player_control_and_show_navigation);
            mTvPlaybackPlayerControlAndShowCheckAddr = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_player_control_and_show_check_addr);
            mTvPlaybackRealJourney = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_real_journey);
            mTvPlaybackTotalJourney = (TextView) findViewById(cn.zalvotec.map.R.id.tv_playback_total_journey);

        }
        mTvPlaybackPlayerControlAndShowTitle.setText(mTerName == null ? mDevice.TerName : mTerName);
        mTvPlaybackPlayerControlAndShowTime.setText(trackLogModel.LocateTime1);
        mTvPlaybackPlayerControlAndShowSpeed.setText(String.valueOf(trackLogModel.Speed));
        String navigation;
        // LocateType 2 and 6 pick their own strings; any other value uses the locate_type_weixing
        // string.
        switch (trackLogModel.LocateType) {
            case 2:
                navigation = getString(cn.zalvotec.map.R.string.locate_type_jizhan);
                break;
            case 6:
                navigation = getString(cn.zalvotec.map.R.string.locate_type_wifi);
                break;
            default:
                navigation = getString(cn.zalvotec.map.R.string.locate_type_weixing);
                break;
        }
        mTvPlaybackPlayerControlAndShowNavigation.setText(navigation);
        // Formats to two decimals with a US dot, then parses back to a double, which drops
        // trailing zeros: 12.30 becomes "12.3" and 5.00 becomes "5.0".
        String realJourney = String.valueOf(Double.valueOf(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(trackLogModel.Mileage)));
        String totalJourney = String.valueOf(Double.valueOf(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(mTrackLogModelList.get(mTrackLogModelList.size() - 1).Mileage)));
        mTvPlaybackRealJourney.setText(realJourney + "km");
        mTvPlaybackTotalJourney.setText(totalJourney + "km");
        // The address line is reset to its prompt only while playing or dragging, so an address
        // found after a pause stays until playback moves again.
        if (!isPause || isTD) {
            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(cn.zalvotec.map.R.color.playback_player_and_show_tv_check_address_color));
            mTvPlaybackPlayerControlAndShowCheckAddr.setText(cn.zalvotec.map.R.string.playback_player_and_show_check_address);
        }

    }

    /**
     * Looks up the address of the current point's Latitude and Longitude and writes it into the
     * address line in black; the callback is asked for on the main thread and tied to this
     * activity's destruction, and a failed result leaves the line unchanged.
     */
    private void refreshAddress() {
        TrackLogModel log = mTrackLogModelList.get(playIndex + 1);
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", log.Latitude + "," + log.Longitude)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String addr = (String) result.getDataItem("device_key_device_address");
                            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                            mTvPlaybackPlayerControlAndShowCheckAddr.setText(addr);
                        }
                    }
                });
    }

    /**
     * Cycles animSpeed slow, normal, fast, slow, with labels and icons 1x, 2x, 3x; the worker
     * reads animSpeed at each new segment, so a change applies from the next segment.
     */
    public void changeSpeed() {
        if (animSpeed == MapFactory.SPEED_SLOW) {
            animSpeed = MapFactory.SPEED_NORMAL;
            mSpeed.setText(cn.zalvotec.map.R.string.playback_player_and_show_speed_2x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed2x);
        } else if (animSpeed == MapFactory.SPEED_NORMAL) {
            animSpeed = MapFactory.SPEED_FAST;
            mSpeed.setText(cn.zalvotec.map.R.string.playback_player_and_show_speed_3x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed3x);
        } else if (animSpeed == MapFactory.SPEED_FAST) {
            animSpeed = MapFactory.SPEED_SLOW;
            mSpeed.setText(cn.zalvotec.map.R.string.playback_player_and_show_speed_1x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed1x);
        }
    }

    double animSpeed = MapFactory.SPEED_SLOW;
    /**
     * volatile because the worker reads isPause before each segment and sets it at the end, while
     * UI handlers set it too.
     */
    volatile boolean isPause = true;
    /**
     * Index of the current point in mPoints, from 0 to mPoints.size() - 1; written by the worker,
     * the seek bar and the step buttons.
     */
    volatile int playIndex = 0;

    /**
     * Toggles playback; a call within 300 ms of the last accepted one is ignored, and lifecycle
     * callers set prePressTime to 0 first so theirs always goes through.
     */
    public void playPause() {
        if (System.currentTimeMillis() - prePressTime < 300) {
            return;
        }
        prePressTime = System.currentTimeMillis();

        if (isPause) {

            if (mTvPlaybackPlayerControlAndShowCheckAddr != null) {
                mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(cn.zalvotec.map.R.color.playback_player_and_show_tv_check_address_color));
                mTvPlaybackPlayerControlAndShowCheckAddr.setText(cn.zalvotec.map.R.string.playback_player_and_show_check_address);
            }
            // Playing from the last point restarts at 0; with 3 points, index 2 rewinds to 0 and
            // the old animation is cleared.
            if (playIndex == mPoints.size() - 1) {
                playIndex = 0;
            }
            if (playIndex == 0) {
                mIMapView.cleanAnimation();
            }
            // Moves to the current point before the worker starts, so the first segment begins
            // there.
            mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
            refreshControllerUI();
            isPause = false;
            // A new worker per play; the single-thread executor runs it only after any earlier
            // worker has returned.
            mExecutorService.execute(new MyRunable());
        } else {
            // Pausing stops the running segment; the worker sees isPause only at the next segment
            // boundary, and the address of the stop point is fetched.
            mIMapView.stopAnimation();
            isPause = true;
            refreshAddress();
        }
        updataPlayState();

    }

    /**
     * The button background follows isPause, so this must run after each change to it.
     */
    private void updataPlayState() {
        mPlayPause.setBackgroundResource(isPause ? R.mipmap.btn_play_pause : R.mipmap.btn_play_on);
    }


    /**
     * Set in onPause when playback was running, so onResume can start it again.
     */
    boolean animPlayState;

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        // Resumes only what onPause stopped; prePressTime is cleared so the 300 ms guard cannot
        // drop this call.
        if (animPlayState) {
            prePressTime = 0;
            playPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        // Leaving the screen pauses a running replay and records that it was running.
        if (!isPause) {
            prePressTime = 0;
            playPause();
            animPlayState = true;
        } else {
            animPlayState = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running animation, then interrupts the worker through shutdownNow, and only then
        // removes the map view and destroys the map.
        if (!isPause) {
            mIMapView.stopAnimation();
            isPause = true;
        }
        mExecutorService.shutdownNow();
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags move the index, because the worker also sets progress on each segment and
        // that must not jump the map again.
        if (isTD) {
            playIndex = progress;
            mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
            refreshControllerUI();
        }
    }

    /**
     * True while the user holds the seek bar thumb; refreshControllerUI also uses it to reset the
     * address line during a drag.
     */
    boolean isTD = false;
    boolean animPlayStateSeekBar;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTD = true;
        if (!isPause) {
            playPause();
            animPlayStateSeekBar = true;
        } else {
            animPlayStateSeekBar = false;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTD = false;
        // Playback restarts after the drag only if it was running and the thumb is not on the last
        // point; a paused replay gets the address of the new point.
        if (animPlayStateSeekBar && playIndex < mPoints.size() - 1)
            playPause();
        if (isPause)
            refreshAddress();
    }

    /**
     * Steps one point back or forward, clamped to 0 and mPoints.size() - 1, and leaves playback
     * paused; with one point or fewer it does nothing.
     */
    public void goAhead(boolean isForward) {
        if (mPoints == null || mPoints.size() <= 1) {
            return;
        }
        if (!isPause) {
            mIMapView.stopAnimation();
            isPause = true;
        }
        if (isForward && playIndex < mPoints.size() - 1) {
            playIndex++;
        }
        if (!isForward && playIndex > 0) {
            playIndex--;
        }
        // Moves the map, the info panel, the play button and the seek bar to the new index, then
        // looks up its address.
        mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
        refreshControllerUI();
        updataPlayState();
        mSeekBar.setProgress(playIndex);
        refreshAddress();
    }

    /**
     * Clicking a stop marker looks up the address of its log and shows an info window at the log's
     * BLatitude and BLongitude.
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(Object obj) {
            final TrackLogModel log = (TrackLogModel) obj;
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", log.Latitude + "," + log.Longitude)
                    .cancelOnDestroyWith(TrailReplayActivity.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                InfoWindowCreater creater = new InfoWindowCreater(TrailReplayActivity.this);
                                // The device's TerName is shown unless it is null, empty or the
                                // text "null", in which case the IMEI is used.
                                String terName = mDevice.TerName != null && !mDevice.TerName.isEmpty()
                                        && !mDevice.TerName.equals("null") ? mDevice.TerName : mDevice.IMEI;
                                String address = (String) result.getDataItem("device_key_device_address");
                                View view = creater.create(terName, log, address);
                                mIMapView.showInfoWindow(view, new LocationData(log.BLatitude, log.BLongitude));
                            }
                        }
                    });
        }
    };

    /**
     * Time of the last accepted playPause, for its 300 ms guard.
     */
    long prePressTime = 0;


    /**
     * Both pickers run from a fixed earliest time to the current time at creation, show the time
     * of day and loop their wheels; an empty result leaves the field unchanged.
     */
    private void initDatePicker() {
        mStartDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String datetime) {
                if (!TextUtils.isEmpty(datetime))
                    mTvPlaybackStartTime.setText(datetime);
            }
        }, "2016-01-01 00:00", DateUtil.getNowTime());
        mStartDatePicker.showSpecificTime(true);
        mStartDatePicker.setIsLoop(true);
        mEndDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String datetime) {
                if (!TextUtils.isEmpty(datetime))
                    mTvPlaybackEndTime.setText(datetime);
            }
        }, "2016-01-01 00:00", DateUtil.getNowTime());
        mEndDatePicker.showSpecificTime(true);
        mEndDatePicker.setIsLoop(true);
    }

    /**
     * Any RESULT_OK result, whatever the request code, closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            finish();
    }

    /**
     * The worker that plays the track, and the listener the map calls when a segment ends; since
     * both roles are one object, wait and notify share its monitor.
     */
    private class MyRunable implements Runnable, AnimationListener {
        private LocationData mFromL;
        private LocationData mToL;

        @Override
        public void run() {

            // Each turn animates one segment from point i to i+1, so with 3 points it plays 0 to 1
            // and then 1 to 2.
            for (int i = playIndex; i < mPoints.size() - 1; i++) {
                // A pause is only seen here, between segments, so the loop stops before the next
                // segment starts and leaves playIndex to whoever paused or stepped.
                if (isPause) {
                    break;
                }
                // playIndex is set to i and then moved to i+1, so while a segment plays it already
                // names the point being approached.
                playIndex = i;
                mFromL = mPoints.get(playIndex);
                mToL = mPoints.get(++playIndex);
                mSeekBar.setProgress(playIndex);
                // The segment is set up here with the speed read at this moment; startAnimation is
                // posted to the UI thread.
                mIMapView.initAnimation(mFromL, mToL, R.mipmap.baidumap_device_icon_moving, MyRunable.this,
                        animSpeed, Color.GREEN);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIMapView.startAnimation();
                    }
                });
                // wait until animationEnd() signals that this segment has finished
                synchronized (this) {
                    // Blocks until animationEnd() calls notify, then refreshes the panel on the UI
                    // thread and places the map exactly on the new point.
                    try {
                        wait();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshControllerUI();
                            }
                        });
                        mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //更新UI界面
                if (playIndex == mPoints.size() - 1) {
                    // Reaching the last point stops playback, then the address lookup and the play
                    // button update are posted to the UI thread.
                    isPause = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAddress();
                            updataPlayState();
                        }
                    });

                }
            }
        }

        @Override
        public void animationEnd() {
            synchronized (this) {
                notify();
            }

        }
    }

}
