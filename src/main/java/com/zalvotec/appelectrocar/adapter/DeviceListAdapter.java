/*
 * Binds a list of devices to RecyclerView rows and drives one shared bottom-sheet dialog of device
 * actions, whose buttons are built from a raw resource. Tapping a row's more button records the
 * selected device, asks DeviceViewModel for that device's lock state and shows the sheet; an
 * observer then stores the returned lock order and restyles the lock button. Pressing the lock
 * button flips that order's OrderValue and sends it, and a second observer either confirms the
 * flip or reverts it. The other sheet buttons open screens for the selected device, adding
 * isFromDeviceList when the adapter is hosted by DevicelistActivity. The context must be a
 * BaseActivity because both observers use it as their lifecycle owner.
 */
package com.zalvotec.appelectrocar.adapter;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.devicelist.DeviceItemDetailActivity;
import com.zalvotec.appelectrocar.activity.devicelist.DevicelistActivity;
import com.zalvotec.appelectrocar.activity.main.devicemanager.DeviceInfoActivity;
import com.zalvotec.appelectrocar.activity.main.devicemanager.DeviceManagerActivity;
import com.zalvotec.appelectrocar.activity.main.maplocationabout.NavigationActivity;
import com.zalvotec.appelectrocar.activity.main.maplocationabout.PlaybackActivity;
import com.zalvotec.appelectrocar.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.MainBottomSheetButtonEntity;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.OneKeyFenceAndLockedEntity;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.parse.MainBottomSheetLayoutParse;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.ResourceUtil;
import com.zalvotec.appelectrocar.util.ScreenUtil;
import com.zalvotec.appelectrocar.util.Tools;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import xyz.norbenex.arch.ModuleResult;

/**
 * 列表
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list itself, so the adapter reads the same
     * list object the caller holds.
     */
    private List<Device> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * Device whose sheet or detail screen was opened last. Either row click listener sets it, and
     * both observers and bottomSheetClick read it. It is null until the first click.
     */
    private MoreDeviceListEntity mSelectedEntity;
    /**
     * Receives the lock state requested when the more button is tapped. Every branch ends by
     * restyling the lock button.
     */
    private Observer<ModuleResult<OneKeyFenceAndLockedEntity>> mOneKekFenceAndLockedObserver = new Observer<ModuleResult<OneKeyFenceAndLockedEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OneKeyFenceAndLockedEntity> oneKeyFenceAndLockedEntityModuleResult) {
            OneKeyFenceAndLockedEntity entity = oneKeyFenceAndLockedEntityModuleResult.data;

            DeviceOrder deviceOrder = entity.deviceOrder;
            // Only an order for the selected TerId with a non-empty OrderCode becomes the lock
            // order. Any other returned order gives the not-supported toast, and no order at all
            // simply shows the device as unlocked.
            if (deviceOrder != null && deviceOrder.TerId == mSelectedEntity.TerId && !TextUtils.isEmpty(deviceOrder.OrderCode)) {
                mLockedDeviceOrder = deviceOrder;
                // OrderValue "1" means locked; any other value shows the device as unlocked.
                if (deviceOrder.OrderValue.equals("1")) {
                    mIsLocked = true;
                    showLockedStatus();
                } else {
                    mIsLocked = false;
                    showLockedStatus();
                }

            } else if (deviceOrder != null) {
                mIsLocked = false;
                MyToast.makeText(R.string.device_not_support_locked);
                showLockedStatus();
            } else {
                mIsLocked = false;
                showLockedStatus();
            }

        }
    };


    private BottomSheetDialog bottomSheetDialogLocationDetails;
    private TextView tv_terName;
    private ImageView iv_locked;
    private TextView tv_locked;
    /**
     * State the lock button currently displays; showLockedStatus reads it.
     */
    private boolean mIsLocked;
    /**
     * True from the moment a lock order is sent until its result arrives. While it is true,
     * further lock taps are ignored without a toast.
     */
    private boolean mIsLoadingSendLockedOrder;
    /**
     * Handles the reply to a lock order sent from bottomSheetClick. A success needs both a message
     * and the success flag; a reply with no message falls back to the generic address-failure
     * toast.
     */
    private Observer<ModuleResult<OrderResult>> mSendOrderLockedResult = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> moduleResult) {
            OrderResult entity = moduleResult.data;
            boolean isSuccess = false;
            // The result always applies to the order that was sent. The lock button only follows
            // it if that order still belongs to the selected device.
            if (entity.getMsg() != null && entity.isIsSuccess()) {

                if (mSendingLockedOrder.TerId == mSelectedEntity.TerId) {
                    // The sent value "0" leaves the device shown unlocked; any other sent value
                    // shows it locked.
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
                MyToast.makeText(R.string.api_address_fail);
            }

            if (!isSuccess) {
                // On failure, the value flipped before sending is flipped back. Because this is
                // the same object as mLockedDeviceOrder, the stored order matches the device
                // again: e.g. "0" sent and rejected restores "1".
                mSendingLockedOrder.OrderValue = mSendingLockedOrder.OrderValue.equals("0") ? "1" : "0";
            }
            // Clearing the flag lets the lock button send again.
            mIsLoadingSendLockedOrder = false;
        }
    };
    private final DeviceViewModel mDeviceViewModel;
    /**
     * Last valid lock order for the selected device. Its OrderValue is toggled in place before
     * each send.
     */
    private DeviceOrder mLockedDeviceOrder;
    /**
     * Points to the order object at send time, so the reply updates that order even if a newer
     * lock result has replaced mLockedDeviceOrder in the meantime.
     */
    private DeviceOrder mSendingLockedOrder;

    public DeviceListAdapter(Context context, List<Device> datas, DeviceViewModel deviceViewModel) {
        this.mContext = context;
        this.mDatas = datas;
        // The cast means the adapter must be built with a BaseActivity context; both observers
        // then follow that activity's lifecycle.
        deviceViewModel.getOneKeyFenceAndisLockedResult.observe((BaseActivity) this.mContext, mOneKekFenceAndLockedObserver);
        deviceViewModel.getSendOrderLockedResult.observe((BaseActivity) this.mContext, mSendOrderLockedResult);
        mDeviceViewModel = deviceViewModel;
        // The sheet is built once per adapter. Its views tv_terName, iv_locked and tv_locked are
        // reused for every device selected later.
        initBottomSheetBehaviorDialog();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).
                inflate(R.layout.item_device_list, parent, false));
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Device device = mDatas.get(position);
        holder.tv_device_state.setText(device.getRunStatusName());
        // Only status codes 0, 1, 3 and 4 set a colour and icon. Any other value, e.g. 2, leaves
        // whatever the recycled holder showed before.
        if (device.getTerUseStatuse() == 0) {//行驶
            holder.tv_device_state.setTextColor(Color.parseColor("#0ca908"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_move);
        } else if (device.getTerUseStatuse() == 1) {//停止
            holder.tv_device_state.setTextColor(Color.parseColor("#3989ff"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_stop);
        } else if (device.getTerUseStatuse() == 3) {//离线
            holder.tv_device_state.setTextColor(Color.parseColor("#999999"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_offline);
        } else if (device.getTerUseStatuse() == 4) {//未启用
            holder.tv_device_state.setTextColor(Color.parseColor("#cccccc"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_unused);
        }
        holder.tv_terName.setText(device.getTerName());
        holder.tv_imei.setText("IMEI: " + device.getImeiNo());


        holder.iv_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection comes from the device bound to this row at click time. The lock
                // request goes out before the sheet shows, so the lock button keeps its previous
                // state until the observer answers.
                mSelectedEntity = device.castToMoreDeviceListEntity();
                mDeviceViewModel.getOneKeyFenceAndisLocked("" + mSelectedEntity.TerId);
                tv_terName.setText(mSelectedEntity.TerName);
                bottomSheetDialogLocationDetails.show();
            }
        });

        holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap also changes the selection, so a later sheet action would use this
                // device.
                mSelectedEntity = device.castToMoreDeviceListEntity();
                Intent intent = new Intent(mContext, DeviceItemDetailActivity.class);
                intent.putExtra("mSelectedEntity", mSelectedEntity);
                if (mContext instanceof DevicelistActivity) {
                    intent.putExtra("isFromDeviceList", true);
                }
                mContext.startActivity(intent);
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_terName;    //车标题
        TextView tv_imei;    //IMEI;
        TextView tv_device_state;//车状态
        ImageView iv_device_state;//状态图
        ImageView iv_more_btn;//右侧更多按钮
        LinearLayout ll_item_content;

        public ViewHolder(View view) {
            super(view);

            tv_terName = (TextView) view.findViewById(R.id.tv_terName);
            tv_imei = (TextView) view.findViewById(R.id.tv_imei);
            tv_device_state = (TextView) view.findViewById(R.id.tv_device_state);
            iv_device_state = (ImageView) view.findViewById(R.id.iv_device_state);
            iv_more_btn = (ImageView) view.findViewById(R.id.iv_more_btn);
            ll_item_content = (LinearLayout) view.findViewById(R.id.ll_item_content);
        }

    }

    /**
     * Lays out the button list parsed from the raw file in rows of four and wraps them in the
     * dialog.
     */
    private void initBottomSheetBehaviorDialog() {
        ViewGroup view_bottom_sheet = (ViewGroup) View.inflate(mContext, R.layout.include_device_list_bottom_sheet, null);
        tv_terName = (TextView) view_bottom_sheet.findViewById(R.id.tv_terName);
        String assets2String = Tools.getAssets2String(mContext, R.raw.bottom_sheet_device_list_dialog);
        ArrayList<MainBottomSheetButtonEntity> buttonEntities = MainBottomSheetLayoutParse.parseFileString(assets2String);

        int lineItemsCount;
        int i = 0;

        // 每行4个按钮，不足的用空白占位
        for (int j = 0; j < buttonEntities.size() / 4f; j++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, ScreenUtil.dip2px(mContext, 14), 0, ScreenUtil.dip2px(mContext, 14));
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            Drawable drawable;

            // Each row gets a divider between its items, padded 8 dp.
            if (j < buttonEntities.size() / 4f) {
                drawable = mContext.getResources().getDrawable(R.drawable.main_icon_sheet_split_line);
                linearLayout.setDividerDrawable(drawable);
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerPadding(ScreenUtil.dip2px(mContext, 8));
            }

            // Index i carries over between rows, so each row takes the next four entries; for j =
            // 2 it runs from 8 up to 12.
            lineItemsCount = (j + 1) * 4;
            for (; i < lineItemsCount; i++) {

                if (i < buttonEntities.size()) {
                    final MainBottomSheetButtonEntity buttonEntity = buttonEntities.get(i);
                    ViewGroup viewGroup = (ViewGroup) View.inflate(mContext, R.layout.item_bottom_sheet_botton, null);
                    ImageView image = (ImageView) viewGroup.getChildAt(0);
                    TextView title = (TextView) viewGroup.getChildAt(1);

                    // The view of the button whose identifier is order_locked is kept so
                    // showLockedStatus can restyle it later.
                    if (buttonEntity.getIdentifier().equals("order_locked")) {
                        iv_locked = image;
                        tv_locked = title;
                    }

                    // The icon is looked up by its resource name in the drawable type.
                    image.setImageResource(ResourceUtil.getResId(mContext, buttonEntity.getImageResName(), "drawable"));
                    title.setText(buttonEntity.getTitle());

                    // The tag carries the entity, so the click handler knows which action was
                    // pressed.
                    viewGroup.setTag(buttonEntity);
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomSheetClick((MainBottomSheetButtonEntity) viewGroup.getTag());
                        }
                    });
                    // Zero width with weight 1 gives each of the four slots an equal share of the
                    // row.
                    LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(0, -2, 1);
                    viewGroup.setLayoutParams(paramsItem);
                    linearLayout.addView(viewGroup);
                } else {
                    // Slots past the end of the list become 1-pixel spacers with the same weight,
                    // so a partial last row keeps its columns aligned: with 10 buttons, row 2
                    // holds entries 8 and 9 and two spacers.
                    View view = new View(mContext);
                    LinearLayout.LayoutParams paramsSolid = new LinearLayout.LayoutParams(0, 1, 1);
                    view.setLayoutParams(paramsSolid);
                    linearLayout.addView(view);
                }
            }

            view_bottom_sheet.addView(linearLayout);
        }


        bottomSheetDialogLocationDetails = new BottomSheetDialog(mContext);

        bottomSheetDialogLocationDetails.setContentView(view_bottom_sheet);
    }

    /**
     * The label offers the opposite action: a locked device shows the unlock text, and an unlocked
     * one shows the lock text.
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

    /**
     * Chooses the action by the identifier string from the raw file; an identifier that matches no
     * branch does nothing.
     */
    public void bottomSheetClick(MainBottomSheetButtonEntity entity) {
        if ("order_locked".equals(entity.getIdentifier())) {//车辆设防

            // A send needs a lock order with a code for the currently selected device and no send
            // already pending. Flipping the value first means a locked device ("1") is sent "0", a
            // request to unlock.
            if (mLockedDeviceOrder != null
                    && !TextUtils.isEmpty(mLockedDeviceOrder.OrderCode)
                    && mLockedDeviceOrder.TerId == mSelectedEntity.TerId
                    && !mIsLoadingSendLockedOrder) {
                mLockedDeviceOrder.OrderValue = mLockedDeviceOrder.OrderValue.equals("0") ? "1" : "0";
                mSendingLockedOrder = mLockedDeviceOrder;
                mDeviceViewModel.sendOrderLocked(mLockedDeviceOrder);
                mIsLoadingSendLockedOrder = true;
            } else if (!mIsLoadingSendLockedOrder) {
                MyToast.makeText(R.string.un_get_locked_msg);
            }

        } else if ("current_playback".equals(entity.getIdentifier())) {//实时轨迹
            if (mSelectedEntity != null) {

                Device mDevice = this.mSelectedEntity.castToDevice();
                // A latitude or longitude of exactly 0, a TerId of -1 or an empty name all count
                // as having no position.
                if (mDevice != null && mDevice.getLat() != 0 && mDevice.getLon() != 0 && mDevice.getTerId() != -1 && !TextUtils.isEmpty(mDevice.getTerName())) {
                    Intent intent = new Intent(mContext, RealtimeTrajectoryActivity.class);
                    intent.putExtra("mDevice", mDevice);
                    if (mContext instanceof DevicelistActivity) {
                        intent.putExtra("isFromDeviceList", true);
                    }
                    mContext.startActivity(intent);
                } else {
                    MyToast.makeText(R.string.device_no_position_info);
                }
            }
        } else if ("playback".equals(entity.getIdentifier())) {//轨迹回放

            Intent intent = new Intent(mContext, PlaybackActivity.class);
            // The playback title falls back to the IMEI when TerName is null or empty.
            if (mSelectedEntity.TerName != null && !mSelectedEntity.TerName.equals("")) {
                intent.putExtra("TerName", mSelectedEntity.TerName);
            } else {
                intent.putExtra("TerName", mSelectedEntity.IMEI);
            }
            intent.putExtra("mDevice", this.mSelectedEntity.castToDevice());
            intent.putExtra("terId", mSelectedEntity.TerId);
            if (mContext instanceof DevicelistActivity) {
                intent.putExtra("isFromDeviceList", true);
            }
            mContext.startActivity(intent);

        } else if ("order_text".equals(entity.getIdentifier())) {//指令交互

            Intent intent = new Intent(mContext, DeviceManagerActivity.class);
            intent.putExtra("terId", mSelectedEntity.TerId);
            LogUtil.e("terId-1", "" + mSelectedEntity.TerId);
            if (mContext instanceof DevicelistActivity) {
                intent.putExtra("isFromDeviceList", true);
            }
            mContext.startActivity(intent);

        } else if ("goto_tracking".equals(entity.getIdentifier())) {//导航

            // Navigation needs a known TerId and non-zero coordinates; otherwise it shows the same
            // no-position toast as the real-time track.
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1 && mSelectedEntity.castToDevice().getLat() != 0 && mSelectedEntity.castToDevice().getLon() != 0) {
                Intent intent = new Intent(mContext, NavigationActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                if (mContext instanceof DevicelistActivity) {
                    intent.putExtra("isFromDeviceList", true);
                }
                mContext.startActivity(intent);
            } else {
                MyToast.makeText(R.string.device_no_position_info);
            }

        } else if ("moving_data".equals(entity.getIdentifier())) {//里程数据 开发中
            // Mileage data, find-car and keyless start only show the still-in-development toast.
            MyToast.makeText(mContext.getString(R.string.developing_please_wait));
        } else if ("device_info".equals(entity.getIdentifier())) {//设备信息

            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                if (mContext instanceof DevicelistActivity) {
                    intent.putExtra("isFromDeviceList", true);
                }
                mContext.startActivity(intent);
            }

        } else if ("find_car".equals(entity.getIdentifier())) {//寻车
            MyToast.makeText(mContext.getString(R.string.developing_please_wait));
        } else if ("no_key_Start".equals(entity.getIdentifier())) {//无钥匙启动
            MyToast.makeText(mContext.getString(R.string.developing_please_wait));
        }

    }

}
