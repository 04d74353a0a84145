/*
 * Shows one block per month, each with a title and a seven-column grid of day cells; tapping an
 * in-range day returns a whole-day time span to the hosting activity. The outer adapter binds each
 * month's entity list into a GridViewHolder. That holder stores the list and installs a new
 * GridAdapter, whose ItemViewHolder cells read from the same list. Each cell's look depends on
 * getIsIncludeIn90Days: 2 leaves the cell unbound, 0 makes a tappable day with an optional route
 * dot, and any other value greys it out. The day matching the date part of mEndTime is also
 * circled.
 */
package cn.zalvotec.statistics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.remote.entity.RouteCalendarEntity;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ArrayList<RouteCalendarEntity>> mMonthList;
    private Context mContext;
    private int mScreenWidth;
    /**
     * Only the text before the first space is compared with each cell's date, so any time-of-day
     * part is ignored.
     */
    private String mEndTime;

    public CalendarAdapter(Context context, ArrayList<ArrayList<RouteCalendarEntity>> monthList, int screenWidth, String endTime) {
        this.mContext = context;
        this.mMonthList = monthList;
        this.mScreenWidth = screenWidth;
        this.mEndTime = endTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only GridViewHolder is created here, so each outer position is a whole month.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridViewHolder) {
            ((GridViewHolder) holder).refreshData(mMonthList.get(position), position);
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).refreshData(mMonthList.get(position).get(position - 2), position);
        }
    }

    @Override
    public int getItemCount() {
        return mMonthList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date, tv_dot;
        private RelativeLayout rl_item_route_calenadar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            rl_item_route_calenadar = (RelativeLayout) itemView.findViewById(R.id.rl_item_route_calenadar);
            ViewGroup.LayoutParams params = rl_item_route_calenadar.getLayoutParams();
            // Cells are square, and seven fill the width; for example, a screenWidth of 1080 gives
            // 154 by 154 px cells.
            params.width = params.height = mScreenWidth / 7;
            rl_item_route_calenadar.setLayoutParams(params);
        }

        public void refreshData(final RouteCalendarEntity data, int position) {
            // Status 2 returns before any text, dot or click listener is set.
            if (data.getIsIncludeIn90Days() == 2)
                return;
            else if (data.getIsIncludeIn90Days() == 0) {
                // The day number is the third dash-separated field of the date part, and parseInt
                // drops the leading zero, so "07" is shown as "7".
                tv_date.setText(Integer.parseInt(data.getCalendarDate().split(" ")[0].split("-")[2]) + "");
                if (data.isHaveRoute())
                    tv_dot.setVisibility(View.VISIBLE);
                else
                    tv_dot.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast means mContext must be an Activity; the result code 124 and the
                        // two extras are what the caller reads after finish().
                        Intent intent = new Intent();
                        // Appending 00:00:00 and 23:59:59 to the same date makes the returned span
                        // cover the whole tapped day.
                        intent.putExtra("startTime", data.getCalendarDate().split(" ")[0] + " 00:00:00");
                        intent.putExtra("endTime", data.getCalendarDate().split(" ")[0] + " 23:59:59");
                        ((Activity) mContext).setResult(124, intent);
                        ((Activity) mContext).finish();
                    }
                });
            } else {
                // Out-of-range days are greyed and get no click listener, so they cannot return a
                // time span.
                tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
                tv_date.setText(Integer.parseInt(data.getCalendarDate().split(" ")[0].split("-")[2]) + "");
            }
            // Entity dates may or may not carry a time part; the first branch compares only the
            // date part, the second compares the whole value.
            if (data.getCalendarDate().contains(" ") && mEndTime.split(" ")[0].equals(data.getCalendarDate().split(" ")[0])) {
                tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
            } else if (!data.getCalendarDate().contains(" ") && mEndTime.split(" ")[0].equals(data.getCalendarDate())) {
                tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
            }
        }
    }


    private class GridViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView item_recyclerview;
        private List<RouteCalendarEntity> data;
        private final int ONE_LINE_SHOW_NUMBER = 7;
        private TextView tv_calendar_title;

        public GridViewHolder(View itemView) {
            super(itemView);
            item_recyclerview = (RecyclerView) itemView.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = (TextView) itemView.findViewById(R.id.tv_calendar_title);
        }

        public void refreshData(List<RouteCalendarEntity> data, int position) {
            // GridAdapter reads this field directly, so it must be assigned before the new adapter
            // is installed below.
            this.data = data;
            // The year and month in the title come from the list's last entry.
            String year = data.get(data.size() - 1).getCalendarDate().split(" ")[0].split("-")[0];
            String month = data.get(data.size() - 1).getCalendarDate().split(" ")[0].split("-")[1];
            tv_calendar_title.setText(year + mContext.getString(R.string.playback_route_calendar_year) + month + mContext.getString(R.string.playback_route_calendar_month));
            // Seven columns put one week on each grid row.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, ONE_LINE_SHOW_NUMBER, GridLayoutManager.VERTICAL, false);
            item_recyclerview.setLayoutManager(layoutManager);
            item_recyclerview.setBackgroundResource(R.color.colorPrimary);
            item_recyclerview.setAdapter(new GridAdapter());
        }

        private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar_item, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ItemViewHolder) holder).refreshData(data.get(position), position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        }
    }


}
