/*
 * Shows one device's live position and trail on a map, with a street-view panorama pane above it.
 * onCreate reads the device from the intent and sets up the map object from MapMethodFactory. A
 * Timer then asks DeviceViewModel for the device's location every 10 seconds. The observer writes
 * each reply into mDevice, fills the info views and requests an address. It also appends moved
 * positions to mDeviceList, which huaXian hands to the map to draw. mDevice is written on the main
 * thread and read on the timer thread, and the lifecycle callbacks forward to the map object
 * before the activity's own teardown.
 */
package com.zalvotec.appelectrocar.activity.main.maplocationabout;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.factory.MapMethodFactory;
import com.zalvotec.appelectrocar.mapmethod.MapMethodInterface;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xyz.norbenex.arch.ModuleResult;

public class RealtimeTrajectoryActivity extends BaseActivity {
    private RelativeLayout zoomIn, zoomOut, rlLukuang, rl_baidumap_type_background, rl_map_now, rl_map_type, rl_quanjin, rl_map, device_location;

    private RelativeLayout ll_view;

    private CheckBox cb_map_type, cbLukuang, iv_map_now;

    private TextView device_name, device_status, device_speed, device_navigation, device_time, device_address, ll_detail1;

    private LinearLayout ll_detail2;

    private ImageView iv_focus_street_view;

    private RelativeLayout rl_parent;

    /**
     * True until the first location reply has been drawn, and passed to drawRealTimeTrajectory as
     * its start-point flag, so only one reply is ever drawn as the start.
     */
    private boolean isQiDian = true;
    /**
     * Cleared when the checkbox re-creates the panorama view; while still true, unchecking street
     * view deletes the panorama if the container holds exactly one child.
     */
    private boolean isFirst = true;

    /**
     * Kept so the panorama view can be re-created later from the checkbox listener with the same
     * bundle onCreate received.
     */
    private Bundle mSavedInstanceState;

    /**
     * Volatile because the observer replaces it on the main thread while the timer task reads it
     * on the Timer's own thread.
     */
    private volatile Device mDevice;
    /**
     * Trail points in arrival order; the last element is what each new reply is compared against,
     * and the whole list is passed to the map on every redraw.
     */
    private List<Device> mDeviceList = new ArrayList<>();

    /**
     * Posts the delayed camera move from initStreetView; onDestroy removes it.
     */
    private Handler myHandler = new Handler();
    private Runnable mRunnable;

    private boolean isFullScreen = false;

    private int terId;

    private MapMethodInterface mMapMethod;

    private Timer timer;
    /**
     * Shown once in initStreetView and dismissed after each observer callback, whether the reply
     * succeeded or failed.
     */
    private LoadingDialog dialog;

    private DeviceViewModel mDeviceViewModel;

    /**
     * Holds the panorama height from before it went full-screen, so both the full-screen toggle
     * and hiding street view can restore it.
     */
    private int mStreetViewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSavedInstanceState = savedInstanceState;

        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(RealtimeTrajectoryActivity.this);
        mMapMethod.initPanorama(RealtimeTrajectoryActivity.this);
        setContentView(R.layout.activity_realtime_trajectory);
        // The extra may be absent; mDevice then stays null, terId stays 0, no camera move is
        // scheduled and the timer sends no requests.
        mDevice = (Device) getIntent().getSerializableExtra("mDevice");

        if (mDevice != null) {
            terId = mDevice.getTerId();
        }
        // initModel must run before initStreetView, because the timer task starts with zero delay
        // and calls mDeviceViewModel on its first run.
        initView();
        initModel();
        initListen();
        initStreetView(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.text_realtime_trajectory));
        zoomIn = findViewById(R.id.rl_zoomin);
        zoomOut = findViewById(R.id.rl_zoomout);
        rlLukuang = findViewById(R.id.rl_lukuang);
        cbLukuang = findViewById(R.id.cb_lukuang);
        rl_map_type = findViewById(R.id.rl_map_type);
        cb_map_type = findViewById(R.id.cb_map_type);
        ll_view = findViewById(R.id.ll_view);
        rl_quanjin = findViewById(R.id.rl_quanjin);
        rl_map = findViewById(R.id.rl_map);
        iv_focus_street_view = findViewById(R.id.iv_focus_street_view);
        rl_map_now = findViewById(R.id.rl_map_now);
        iv_map_now = findViewById(R.id.iv_map_now);
        device_location = findViewById(R.id.device_location);
        ll_detail1 = findViewById(R.id.ll_detail1);
        ll_detail2 = findViewById(R.id.ll_detail2);
        device_name = findViewById(R.id.device_name);
        device_status = findViewById(R.id.device_status);
        device_speed = findViewById(R.id.device_speed);
        device_navigation = findViewById(R.id.device_navigation);
        device_time = findViewById(R.id.device_time);
        device_address = findViewById(R.id.device_address);
        rl_parent = findViewById(R.id.rl_parent);
        rl_parent.setFocusableInTouchMode(true);
        rl_parent.setFocusable(true);

        // The map view is attached inside rl_parent, the same container later passed to
        // drawRealTimeTrajectory.
        mMapMethod.initView(null,rl_parent);
    }

    private void initStreetView(Bundle savedInstanceState) {
        mMapMethod.showPanoramaView(this,rl_quanjin,savedInstanceState);
        // Only a device whose latitude and longitude are both non-zero seeds the map and gets the
        // delayed camera move; otherwise the map waits for the first polled reply.
        if (mDevice != null && mDevice.getLat() != 0 && mDevice.getLon() != 0) {
            mMapMethod.setData(mDevice);
            mDeviceList.clear();

            // Any exception from the camera move is printed and dropped, so a failed move does not
            // crash the main thread.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        mMapMethod.moveCameraToCarLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            myHandler.postDelayed(mRunnable, 666);
        }

        dialog = new LoadingDialog(this);
        dialog.show();

        timer = new Timer();
        // Runs on the Timer's background thread and copies mDevice into a local, so the null check
        // and the request see the same object even if the observer swaps it meanwhile.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Device device = mDevice;
                // A terId of -1 skips the request. Example: with terId 42 the request id is "42",
                // sent at 0, 10000 and 20000 ms until onDestroy cancels the timer.
                if (device != null && device.getTerId() != -1) {
                    mDeviceViewModel.getDeviceLocationMsg("" + device.getTerId());
                }
            }
        }, 0, 10 * 1000);
    }

    private void initModel() {
        // The ViewModel is scoped to this activity, and LiveData delivers to these observers on
        // the main thread only while the activity is at least started.
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceLocationMsgResult.observe(this, mGetDeviceLocationMsgObserver);
        mDeviceViewModel.getAddressResult.observe(this, mAddressObserver);
    }

    private Observer<ModuleResult<Device>> mGetDeviceLocationMsgObserver = new Observer<ModuleResult<Device>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<Device> deviceModuleResult) {
            // A null deviceModuleResult throws at the first dereference; the catch prints it and
            // closes the dialog, and the next poll tries again.
            try {
                // Each reply with data replaces mDevice. A failed reply (null, or the empty Device
                // the module returns, which has no IMEI) keeps the previous device, so polling goes on.
                Device result = deviceModuleResult.data;
                if (result != null && result.getImeiNo() != null) {
                    mDevice = result;
                    // An empty or null terminal name falls back to the IMEI, which the check above
                    // guarantees is non-null.
                    if (mDevice.getTerName() != null && !mDevice.getTerName().equals("")) {
                        device_name.setText(mDevice.getTerName());
                    } else {
                        device_name.setText(mDevice.getImeiNo());
                    }
                    String runStatusName = mDevice.getRunStatusName();

                    String textColor;
                    //只接terUseStatuse
                    if (mDevice.getTerUseStatuse() == 0) {
                        textColor = "#23a505";
                    } else if (mDevice.getTerUseStatuse() == 1) {
                        textColor = "#10a1fe";
                    } else if (mDevice.getTerUseStatuse() == 3) {
                        textColor = "#adadad";
                    } else {
                        textColor = "#c8c8c8";
                    }

                    // "run" and "stop" are matched ignoring case and shown as "Moving" and
                    // "Static"; other values are shown as received. A null status leaves the
                    // previous text in place.
                    if (runStatusName != null) {
                        if (runStatusName.equalsIgnoreCase("run")) {
                            runStatusName = "Moving";
                        } else if (runStatusName.equalsIgnoreCase("stop")) {
                            runStatusName = "Static";
                        }
                        String deviceStateText = getResources().getString(R.string.device_status_text) + runStatusName;
                        // The status label resource must contain a no-break space, because the
                        // colour span starts there; without one the span call throws and the catch
                        // ends this reply's update.
                        SpannableStringBuilder style = getSpannableStringBuilder(Color.parseColor(textColor), deviceStateText);
                        device_status.setText(style);
                    }
                    device_speed.setText(mDevice.getRate());
                    device_navigation.setText(mDevice.getLocateType());
                    device_time.setText(mDevice.getLocateTime());

                    // Requested on every reply from the GPS coordinates; the text arrives later
                    // through mAddressObserver.
                    mDeviceViewModel.getAddressForLatLng(mDevice.getLatGps(), mDevice.getLonGps());

                    // The first reply is always drawn as the start point, and isQiDian is cleared
                    // only afterwards. Later replies are appended when latitude or longitude
                    // differs from the last stored point.
                    if (isQiDian) {
                        mMapMethod.showStreetPano(mDevice, iv_map_now);
                        mDeviceList.add(mDevice);
                        huaXian(isQiDian, mDeviceList);
                        isQiDian = false;
                    } else if (mDeviceList != null && mDevice != null
                            && mDeviceList.size() > 0
                            && (mDeviceList.get(mDeviceList.size() - 1).getLat() != mDevice.getLat()
                            || mDeviceList.get(mDeviceList.size() - 1).getLon() != mDevice.getLon())) {
                        mMapMethod.showStreetPano(mDevice, iv_map_now);
                        mDeviceList.add(mDevice);
                        huaXian(isQiDian, mDeviceList);
                    }
                    //强制GC
                    System.gc();
                    System.runFinalization();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // Runs after every callback, so the loading dialog closes on the first reply even when
            // that reply carried no data.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * 逆地理编码转换地址
     */
    private Observer<ModuleResult<String>> mAddressObserver = new Observer<ModuleResult<String>>() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onChanged(@Nullable ModuleResult<String> stringModuleResult) {
            // A null result throws, which is caught and printed, and the old address text stays.
            try {
                String mAddress = stringModuleResult.data;
                if (mAddress != null) {
                    // The address label is prefixed, and the span colours it black from the
                    // label's no-break space onward.
                    device_address.setText(getSpannableStringBuilder(Color.BLACK, getS(R.string.address_text) + mAddress));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String value) {

        SpannableStringBuilder style = new SpannableStringBuilder(value);
        style.setSpan(new ForegroundColorSpan(color), value.indexOf("\u00a0"), value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * The list goes by reference, so the map sees the full trail each time. Callers here are
     * already on the main thread, where runOnUiThread runs the action at once.
     */
    private void huaXian(final Boolean qidian, final List<Device> devicelist) {
        runOnUiThread(() -> {
            try {
                mMapMethod.drawRealTimeTrajectory(qidian, devicelist,rl_parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initListen() {
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // rl_zoomin passes false and rl_zoomout passes true to the same map method.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
        // Tapping the container only flips the checkbox, so the map change always goes through the
        // checkbox listener below.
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
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the box's state, which matches the isChecked argument here.
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });
        rl_map_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_map_now.setChecked(!iv_map_now.isChecked());

            }
        });
        /**
         * 设置全景街景地图
         */
        iv_map_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the pane is shown and the panorama is re-created if a previous
                // uncheck had deleted it, then pointed at the latest trail point.
                if (iv_map_now.isChecked()) {
                    rl_quanjin.setVisibility(View.VISIBLE);
                    if (rl_quanjin.getChildCount() == 0) {
                        isFirst = false;
                        mMapMethod.showPanoramaView(RealtimeTrajectoryActivity.this,rl_quanjin,mSavedInstanceState);
                    }
                    if (mDeviceList.size() != 0 && mDevice != null) {
                        // Shadows the field with the last stored point, so the panorama follows
                        // the trail rather than a reply that did not move.
                        Device mDevice = mDeviceList.get(mDeviceList.size() - 1);
                        mMapMethod.showStreetPano(mDevice,iv_map_now);
                    }
                } else {
                    // Restores the saved height before hiding, so the pane is not full-screen when
                    // shown again; the change is applied by the layout request below.
                    ViewGroup.LayoutParams lp = rl_quanjin.getLayoutParams();
                    if (lp.height == LinearLayout.LayoutParams.MATCH_PARENT) {
                        lp.height = mStreetViewHeight;
                        iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                    }
                    rl_quanjin.setVisibility(View.GONE);
                    // Only while isFirst is still true is the panorama deleted; after the checkbox
                    // has re-created it once, later unchecks just hide it.
                    if (isFirst && rl_quanjin.getChildCount() == 1) {
                        mMapMethod.deletePanoramaView(RealtimeTrajectoryActivity.this,rl_quanjin);
                    }
                }
                ll_view.requestLayout();
                ll_view.invalidate();
            }
        });
        /**
         * 点击全屏
         */
        iv_focus_street_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the saved height and MATCH_PARENT. Example: a 600-pixel pane is
                // stored, grows to fill the parent, and returns to 600 on the next tap.
                ViewGroup.LayoutParams lp = rl_quanjin.getLayoutParams();
                if (lp.height == LinearLayout.LayoutParams.MATCH_PARENT) {
                    lp.height = mStreetViewHeight;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                } else {
                    mStreetViewHeight = lp.height;
                    lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view_revese);
                }
                rl_quanjin.setLayoutParams(lp);
            }
        });

        /**
         * 点击回到设备位置
         */
        device_location.setOnClickListener(new View.OnClickListener() {
            // Goes to the latest polled device, or the intent's device before any reply has
            // arrived.
            @Override
            public void onClick(View v) {
                /**
                 * 回到设备位置
                 */
                mMapMethod.animateCamera(mDevice);
            }
        });

        /**
         * 点击隐藏车辆信息
         */
        ll_detail1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_detail1.setVisibility(View.GONE);
                ll_detail2.setVisibility(View.VISIBLE);
            }
        });

        ll_detail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_detail2.setVisibility(View.GONE);
                ll_detail1.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onStart() {
        // Each lifecycle method forwards to the map object first and then to the superclass.
        mMapMethod.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
        System.gc();
        System.runFinalization();
    }

    /**
     * 销毁地图
     */
    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no poll runs while the map and views are being torn
        // down.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mMapMethod != null) {
            // The panorama is removed from rl_quanjin before the map object itself is destroyed.
            mMapMethod.deletePanoramaView(RealtimeTrajectoryActivity.this,rl_quanjin);
            mMapMethod.onDestroy();
        }
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
        if (rl_parent != null) {
            rl_parent.removeAllViews();
            rl_parent.destroyDrawingCache();
        }
        if (myHandler != null) {
            // Removes the pending camera move and all other queued work, so nothing touches the
            // map after onDestroy.
            myHandler.removeCallbacks(mRunnable);
            myHandler.removeCallbacksAndMessages(null);
        }
        if (mRunnable != null) {
        }
        // The control containers are emptied before super.onDestroy runs.
        if (rlLukuang != null) {
            rlLukuang.removeAllViews();
        }
        if (rl_baidumap_type_background != null) {
            rl_baidumap_type_background.removeAllViews();
            rl_baidumap_type_background = null;
        }
        if (rl_map_now != null) {
            rl_map_now.removeAllViews();
        }
        if (rl_map_type != null) {
            rl_map_type.removeAllViews();
            rl_map_type = null;
        }
        if (rl_quanjin != null) {
            rl_quanjin.removeAllViews();
        }
        if (zoomIn != null) {
            zoomIn.removeAllViews();
        }
        if (zoomOut != null) {
            zoomOut.removeAllViews();
        }
        super.onDestroy();
    }
}
