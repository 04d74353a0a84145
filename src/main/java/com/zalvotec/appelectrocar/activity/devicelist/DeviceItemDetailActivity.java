/*
 * Shows one device on the inherited location map, with an optional street-view panorama panel
 * above it. onCreate takes the device entity from the intent, and initView hides the multi-device
 * toolbar icons and finds the panorama views. initData builds the panorama, fills the bottom
 * sheet, moves the camera and records baseline Y values for the locate button and zoom controls.
 * The checkbox and focus-button listeners then show, hide or enlarge the panorama, and they put
 * those controls back at their baseline plus the bottom-sheet header height. When latitude and
 * longitude are both zero, a toast replaces that setup and requestData sends no location request.
 */
package com.zalvotec.appelectrocar.activity.devicelist;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;

public class DeviceItemDetailActivity extends MoreDeviceLocationActivity {

    /**
     * Holds the same object as mSelectedEntity from onCreate, and is the entity used for the
     * panorama, for reselection from the focus button and for location requests.
     */
    private MoreDeviceListEntity mSingleSelectedEntity;
    private RelativeLayout rl_quanjin;
    private CheckBox iv_map_now;
    private RelativeLayout rl_map_now;
    /**
     * Starts true and becomes false the first time the checkbox listener adds a panorama view.
     * While it is still true, unchecking removes the panorama that initStreetView created, so the
     * next check builds a fresh one and sets this false.
     */
    private boolean isFirst = true;
    private ImageView iv_focus_street_view;
    /**
     * Panel height saved just before the panorama is set to MATCH_PARENT, and put back when it
     * leaves full size.
     */
    private int mStreetViewHeight;
    /**
     * Baseline Y values set once in initData. The controls are placed at baseline plus
     * mBottomSheetTopViewHeight.
     */
    private float iv_location_Y;
    private float iv_zoomBy_Y;
    private RelativeLayout rl_map_type;
    private View activity_more_device_location;
    private Bundle mSavedInstanceState;
    /**
     * True while the checkbox is checked, and checked by followBottomSheetAnimate.
     */
    private boolean isStreetViewOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //从上个Activity获取到车辆数据的Intent
        mSelectedEntity = (MoreDeviceListEntity) getIntent().getSerializableExtra("mSelectedEntity");
        // The entity and device are assigned before super.onCreate so they are already set when
        // the superclass setup runs. The saved state is kept for building the panorama later.
        mSingleSelectedEntity = mSelectedEntity;
        mSelectedDevice = mSingleSelectedEntity.castToDevice();
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initAlertMsgPushService() {
        //do nothing
    }

    @Override
    public void initView() {
        super.initView();
        //初始化全景对象
        mMapMethod.initPanorama(this);
        findViewById(R.id.iv_mine).setVisibility(View.GONE);
        findViewById(R.id.iv_search_device).setVisibility(View.GONE);
        findViewById(R.id.iv_msg).setVisibility(View.GONE);
        findViewById(R.id.iv_device_list).setVisibility(View.GONE);
        tv_alert_count.setVisibility(View.GONE);
        tv_alert_count = null;
        rl_map_now = (RelativeLayout) findViewById(R.id.rl_map_now);
        rl_map_now.setVisibility(View.VISIBLE);
        iv_map_now = (CheckBox) findViewById(R.id.iv_map_now);
        rl_quanjin = (RelativeLayout) findViewById(R.id.rl_quanjin);
        iv_focus_street_view = (ImageView) findViewById(R.id.iv_focus_street_view);
        activity_more_device_location = findViewById(R.id.activity_more_device_location);
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.iv_return).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_map_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the checkbox, which fires the checked-change listener
                // below.
                iv_map_now.setChecked(!iv_map_now.isChecked());
            }
        });
        iv_map_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (iv_map_now.isChecked()) {
                    isStreetViewOpen = true;
                    rl_quanjin.setVisibility(View.VISIBLE);
                    iv_focus_street_view.setVisibility(View.VISIBLE);
                    // The panorama is added only when the container is empty, so an existing
                    // panorama view is reused instead of stacked.
                    if (rl_quanjin.getChildCount() == 0) {
                        isFirst = false;
                        mMapMethod.showPanoramaView(DeviceItemDetailActivity.this, rl_quanjin, mSavedInstanceState);
                    }

                    if (mSingleSelectedEntity != null) {
                        Device mDevice = mSingleSelectedEntity.castToDevice();
                        // showStreetPano reports whether a panorama could be shown. On failure the
                        // focus button is hidden because there is nothing to enlarge.
                        boolean isShowSuccess = mMapMethod.showStreetPano(mDevice, iv_map_now);
                        if (!isShowSuccess) {
                            iv_focus_street_view.setVisibility(View.GONE);
                        }
                    }

                    if (bottomSheet.getVisibility() == View.VISIBLE) {
                        // Posted so the controls move after the newly visible panel has been laid
                        // out.
                        rl_quanjin.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_location.setY(iv_location_Y + mBottomSheetTopViewHeight);
                                ll_zomm_by.setY(iv_zoomBy_Y + mBottomSheetTopViewHeight);
                            }
                        });
                    }
                } else {
                    isStreetViewOpen = false;
                    ViewGroup.LayoutParams lp = rl_quanjin.getLayoutParams();
                    // Closing while at full size first restores the saved height, so the next
                    // opening starts at the normal size with the normal icon.
                    if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        lp.height = mStreetViewHeight;
                        iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                    }

                    rl_quanjin.setVisibility(View.GONE);
                    iv_focus_street_view.setVisibility(View.GONE);
                    // Only while isFirst is true and the container holds its single panorama child
                    // is that panorama deleted.
                    if (isFirst) {
                        if (rl_quanjin.getChildCount() == 1) {
                            mMapMethod.deletePanoramaView(DeviceItemDetailActivity.this, rl_quanjin);
                        }
                    }
                    if (bottomSheet.getVisibility() == View.VISIBLE) {
                        iv_location.setY(iv_location_Y + mBottomSheetTopViewHeight);
                        ll_zomm_by.setY(iv_zoomBy_Y + mBottomSheetTopViewHeight);
                    }
                }
            }
        });

        iv_focus_street_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams lp = rl_quanjin.getLayoutParams();
                // MATCH_PARENT means full size. The saved height is restored, and after layout the
                // controls return to baseline and the device is selected again. Otherwise the
                // bottom sheet is hidden, the current height is saved and the panel fills its
                // parent.
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = mStreetViewHeight;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                    iv_location.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_location.setY(iv_location_Y + mBottomSheetTopViewHeight);
                            ll_zomm_by.setY(iv_zoomBy_Y + mBottomSheetTopViewHeight);
                            // The reselection is skipped if the activity is already finishing when
                            // the posted task runs.
                            if (!DeviceItemDetailActivity.this.isFinishing()) {
                                clickDataEntity(mSingleSelectedEntity, false);
                            }
                        }
                    });
                } else {
                    hideBehaviorBottmSheet();
                    mStreetViewHeight = lp.height;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view_revese);
                }
                // Applying the params makes the container lay out again with the changed height.
                rl_quanjin.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // A non-null device with latitude and longitude both zero has no position, so only a toast
        // is shown and the map and panorama setup is skipped.
        if (mSelectedDevice != null && mSelectedDevice.getLat() == 0 && mSelectedDevice.getLon() == 0) {
            MyToast.makeText(R.string.device_no_position_info);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //给rl_parent添加一个规则，让它在全景的下面显示
                View rl_parent = findViewById(R.id.rl_parent);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_parent.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_quanjin);
            }
            //1.展开街景所需要的地图定位的经纬度
            initStreetView();
            bottomSheet.setVisibility(View.VISIBLE);
            initAllViewText(mSelectedEntity,null);
            //2.车辆列表有关布局的初始化(显示在地图的底部)
            ll_bottom_sheet_top_layout.post(new Runnable() {
                @Override
                public void run() {
                    // The peek height is the header's measured height, which is known only after
                    // layout, hence the post.
                    behavior.setPeekHeight(ll_bottom_sheet_top_layout.getHeight());
                }
            });
            initAnimateViewParams();
            bottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    // The stored baseline is one more header height above the new Y. For example,
                    // with Y 800 and a height of 100, the view moves to 700 and 600 is stored, so
                    // with street view open or closed it sits at 600 + 100 = 700.
                    iv_location.setY(iv_location.getY() - mBottomSheetTopViewHeight);
                    iv_location_Y = iv_location.getY() - mBottomSheetTopViewHeight;
                    ll_zomm_by.setY(ll_zomm_by.getY() - mBottomSheetTopViewHeight);
                    iv_zoomBy_Y = ll_zomm_by.getY() - mBottomSheetTopViewHeight;
                }
            });

            // 1 = DrawerLayout lock mode "locked closed"
            mDrawer.setDrawerLockMode(1);
            // Selects the device after a 600 ms delay, unless the activity is finishing by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceItemDetailActivity.this.isFinishing()) {
                        clickDataEntity(mSelectedEntity, false);
                    }
                }
            }, 600);

            //移动镜头
            mMapMethod.moveCamera(mSelectedEntity.castToDevice());
        }

    }

    /**
     * 初始化全景View
     */
    private void initStreetView() {
        mMapMethod.showPanoramaView(this, rl_quanjin, mSavedInstanceState);
        // setData runs only when both coordinates are nonzero, so a device with just one zero
        // coordinate also gets no panorama data here.
        if (mSelectedDevice != null && (mSelectedDevice.getLat() != 0 && mSelectedDevice.getLon() != 0)) {
            mMapMethod.setData(mSelectedDevice);
        }
    }

    @Override
    public void followBottomSheetAnimate(int offset) {
        // While street view is open, the controls keep their fixed positions instead of shifting
        // by the bottom sheet's offset.
        if (!isStreetViewOpen) {
            ll_zomm_by.animate().yBy(offset);
            iv_location.animate().yBy(offset);
        }
    }

    @Override
    protected void updateStreetView(Device deviceLocationMsg) {
        if (deviceLocationMsg != null && mSelectedDevice != null) {
            // The panorama is redrawn only when the reported GPS coordinates differ from those of
            // the device loaded at creation. mSelectedDevice is not changed here, so each later
            // report at a new position compares against the original values.
            if (deviceLocationMsg.getLatGps() != mSelectedDevice.getLatGps() || deviceLocationMsg.getLonGps() != mSelectedDevice.getLonGps()) {
                mMapMethod.showStreetPano(deviceLocationMsg, iv_map_now);
            }
        }
    }

    @Override
    public void requestData(int condition) {
        // With no position, only the loading indicator is hidden. Otherwise the location is
        // requested using the terminal id converted to a string.
        if(mSelectedDevice != null && mSelectedDevice.getLat() == 0 && mSelectedDevice.getLon() == 0){
            if(loading_progress!=null){
                loading_progress.setVisibility(View.GONE);
            }
        } else {
            mDeviceViewModel.getDeviceLocationMsg(mSingleSelectedEntity.TerId + "");
        }
    }
}
