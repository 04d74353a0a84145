/*
 * Binds Device objects to rows that show a colored run status, a status icon, the terminal name
 * and the IMEI. A tap on the row content passes the device to the listener. A tap on the more
 * button stores the device in mDevice and opens one bottom sheet, which is built in the
 * constructor and shared by all rows. The sheet's buttons go to mOnClickListener, which picks a
 * component and action from the tapped view's tag and passes it mDevice, so the sheet acts on
 * whichever device last opened it.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.R;
import cn.zalvotec.device.dynamic.BottomSheetRootView;

import com.billy.cc.core.component.CC;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    /**
     * Device of the row last tapped; the sheet actions read it.
     */
    private Device mDevice;
    private BottomSheetDialog mBottomSheetDialog;
    private Context mContext;
    private List<Device> mDeviceList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Title view inside the bottom sheet, not the row's own name view; it is updated each time the
     * sheet opens.
     */
    private TextView tv_terName;

    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public DeviceListAdapter(Context context, List<Device> deviceList) {
        mContext = context;
        mDeviceList = deviceList;
        // The sheet is inflated once here and reused for every row, so only its title and mDevice
        // change between openings.
        ViewGroup bottomSheetRoot = (ViewGroup) View.inflate(mContext, R.layout.include_device_list_bottom_sheet, null);
        tv_terName = bottomSheetRoot.findViewById(R.id.tv_terName);
        // mOnClickListener is already set at this point, because field initializers run before the
        // constructor body even though the field is declared further down.
        new BottomSheetRootView(mContext).injetInto(bottomSheetRoot, mOnClickListener);
        mBottomSheetDialog = new BottomSheetDialog(mContext);
        mBottomSheetDialog.setContentView(bottomSheetRoot);
    }

    @Override
    public DeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps the layout params from
        // its XML.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    @Override
    public void onBindViewHolder(DeviceListAdapter.ViewHolder holder, int position) {
        final Device device = mDeviceList.get(position);
        holder.tv_device_state.setText(device.RunStatusName);
        String colorString;
        int resId;
        // The status code picks the text color and the icon together. Any code other than 1, 2 or
        // 3, e.g. 0, gets light gray text and the unused icon.
        switch (device.RunStatus) {
            //行驶中
            case 1:
                colorString = "#0ca908";
                resId = R.mipmap.icon_ev_move;
                break;
            //停止
            case 2:
                colorString = "#3989ff";
                resId = R.mipmap.icon_ev_stop;
                break;
            //离线
            case 3:
                colorString = "#999999";
                resId = R.mipmap.icon_ev_offline;
                break;
            default:
                colorString = "#cccccc";
                resId = R.mipmap.icon_ev_unused;
                break;
        }
        holder.tv_device_state.setTextColor(Color.parseColor(colorString));
        holder.iv_device_state.setImageResource(resId);
        holder.tv_terName.setText(device.TerName);
        holder.tv_imei.setText("IMEI: " + device.IMEI);
        holder.iv_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device is stored before the sheet is shown, because sheet actions read
                // mDevice and not the row.
                mDevice = device;
                tv_terName.setText(mDevice.TerName);
                mBottomSheetDialog.show();
            }
        });
        holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDevice = device;
                // With no listener set, the tap only updates mDevice.
                if(mOnItemClickListener != null){
                    mOnItemClickListener.OnItemClick(device);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_terName;
        TextView tv_imei;
        TextView tv_device_state;
        ImageView iv_device_state;
        ImageView iv_more_btn;
        LinearLayout ll_item_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_terName = itemView.findViewById(R.id.tv_terName);
            tv_imei = itemView.findViewById(R.id.tv_imei);
            tv_device_state = itemView.findViewById(R.id.tv_device_state);
            iv_device_state = itemView.findViewById(R.id.iv_device_state);
            iv_more_btn = itemView.findViewById(R.id.iv_more_btn);
            ll_item_content = itemView.findViewById(R.id.ll_item_content);
        }
    }

    /**
     * Handles taps on the sheet's buttons. Every view wired here must carry a String tag: a null
     * tag makes the string switch throw, and a non-String tag fails the cast. Unknown tags do
     * nothing, and each case calls one component action with the device under
     * map_key_selected_device.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((String) v.getTag()) {
                case "goto_tracking":
                    CC.obtainBuilder("component_trace")
                            .setActionName("trace_open_trace")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "order_text":
                    CC.obtainBuilder("component_order")
                            .setActionName("order_open_order")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;

                // current_playback and playback both go to the map component, one to the real-time
                // view and the other to the trail replay.
                case "current_playback":
                    CC.obtainBuilder("component_map")
                            .setActionName("map_open_realtime")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "playback":
                    CC.obtainBuilder("component_map")
                            .setActionName("map_open_trail_replay")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "device_info":
                    CC.obtainBuilder("component_device")
                            .setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                // Cycling statistics and battery information use the same statistics component and
                // differ only in the action name.
                case "cycling_statistics":
                    CC.obtainBuilder("component_statistics")
                            .setActionName("statistics_open_travel")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "battery_information":
                    CC.obtainBuilder("component_statistics")
                            .setActionName("statistics_open_battery")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                default:
                    break;
            }
        }
    };

}
