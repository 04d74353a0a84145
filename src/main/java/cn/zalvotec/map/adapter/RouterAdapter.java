/*
 * Lists recorded routes, one row per trip, showing start and end time, start and end address,
 * duration, average speed and mileage. Each bind turns the raw model values into display strings.
 * Tapping a row opens TrailReplayActivity for that trip's time span, with the terminal and device
 * given to the constructor. The launch goes through RouteActivity.startActivityForResult, so the
 * context must be a RouteActivity.
 */
package cn.zalvotec.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.RouteModel;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;

import java.math.BigDecimal;
import java.util.List;

/**
 * Function: 路线
 */

public class RouterAdapter extends RecyclerView.Adapter<RouterAdapter.ViewHolder> {
    private Context mContext;
    private List<RouteModel> mRouteModelList;
    private String mTerId, mTerName;
    private Device mDevice;


    public RouterAdapter(Context context, List<RouteModel> mRouteModelList, String mTerId, String mTerName, Device mDevice) {
        this.mContext = context;
        this.mRouteModelList = mRouteModelList;
        this.mTerId = mTerId;
        this.mTerName = mTerName;
        this.mDevice = mDevice;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_route, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RouteModel routeModel = mRouteModelList.get(position);
        // The 'T' is replaced by a space and the 'Z' removed, so yyyy-MM-ddTHH:mm:ssZ becomes
        // yyyy-MM-dd HH:mm:ss; no time-zone conversion is applied.
        final String startTime = routeModel.StartTime.replace("T", " ").replace("Z", "");
        final String endTime = routeModel.EndTime.replace("T", " ").replace("Z", "");
        holder.tv_route_start_time.setText(startTime);
        holder.tv_route_end_time.setText(endTime);
        holder.iv_route_start_addr.setText(routeModel.startAdr);
        holder.iv_route_end_addr.setText(routeModel.endAdr);
        // Interval is treated as seconds and split into hh:mm:ss, each part padded to two digits.
        // For 3725, ss is 5 → 05; 62 minutes remain, so mm is 2 → 02; hh is 1 → 01; the result is
        // 01:02:05. Hours are not capped, so 100 hours prints as 100.
        int dur = routeModel.Interval;
        int ss = dur % 60;
        String sss;
        if (ss >= 10) {
            sss = ss + "";
        } else {
            sss = "0" + ss;
        }
        dur = dur / 60;
        int mm = dur % 60;
        String mmm;
        if (mm >= 10) {
            mmm = mm + ":";
        } else {
            mmm = "0" + mm + ":";
        }
        int hh = dur / 60;
        String hhh;

        if (hh >= 10) {
            hhh = hh + ":";
        } else {
            hhh = "0" + hh + ":";
        }
        String time = mContext.getString(R.string.playback_item_duration) + (hhh + mmm + sss);
        holder.tv_route_duration.setText(time);

        // Speed is rounded half-up to two decimals, then turned back into a double, so trailing
        // zeros vanish: a rounded 3.10 prints as 3.1.
        BigDecimal wspeed = new BigDecimal(routeModel.AvgSpeed);
        String speed = mContext.getString(R.string.playback_item_average_speed) +
                wspeed.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() +
                mContext.getString(R.string.playback_item_speed_unit);
        holder.tv_route_speed.setText(speed);

        // Mileage gets the same two-decimal half-up rounding as speed.
        BigDecimal mileage = new BigDecimal(routeModel.TravelMileage);
        String mile = mContext.getString(R.string.playback_item_mileage) +
                mileage.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() +
                mContext.getString(R.string.playback_item_mileage_unit);
        holder.tv_route_mileage.setText(mile);

        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The formatted start and end strings, not the raw model times, go to the replay
                // screen along with the terminal id, terminal name and device.
                Intent intent = new Intent(mContext, TrailReplayActivity.class);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                intent.putExtra("terId", mTerId);
                intent.putExtra("terName", mTerName);
                intent.putExtra("map_key_selected_device", mDevice);
                ((RouteActivity) mContext).startActivityForResult(intent, 11036);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRouteModelList.size();
    }

    /**
     * Holds the row views looked up once per inflated row, so binding only sets text and the click
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_root;
        public TextView tv_route_start_time, tv_route_end_time, iv_route_start_addr, iv_route_end_addr, tv_route_mileage, tv_route_duration, tv_route_speed;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_route_start_time = itemView.findViewById(R.id.tv_route_start_time);
            tv_route_end_time = itemView.findViewById(R.id.tv_route_end_time);
            iv_route_start_addr = itemView.findViewById(R.id.iv_route_start_addr);
            iv_route_end_addr = itemView.findViewById(R.id.iv_route_end_addr);
            tv_route_mileage = itemView.findViewById(R.id.tv_route_mileage);
            tv_route_duration = itemView.findViewById(R.id.tv_route_duration);
            tv_route_speed = itemView.findViewById(R.id.tv_route_speed);
        }

    }

}
