/*
 * Shows a scrollable calendar of months for picking a day with recorded routes. Each month gets a
 * GridViewHolder, which writes a year-month title and fills a nested seven-column grid through
 * GridAdapter. That adapter reads the day list the holder stored just before attaching it. Each
 * day is an ItemViewHolder: a square cell one seventh of the screen wide. Tapping a day of the
 * shown month sends that day's time span back to the hosting CalendarActivity and closes it, so
 * the context passed in must be that activity.
 */
package cn.zalvotec.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.DateModel;
import cn.zalvotec.map.ui.CalendarActivity;

import java.util.List;

/**
 * Function: 轨迹日历
 */

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * One inner list per month, in display order; each holds the cells of that month's grid, which
     * may include days outside the month (dateType 1).
     */
    private List<List<DateModel>> mMonthList;
    private int mScreenWidth;

    public CalendarAdapter(Context context, List<List<DateModel>> monthList, int screenWidth) {
        mContext = context;
        mMonthList = monthList;
        this.mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridViewHolder)
            ((GridViewHolder) holder).refreshData(mMonthList.get(position), position);
        else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).refreshData(mMonthList.get(position).get(position - 2), position);
        }
    }

    @Override
    public int getItemCount() {
        return mMonthList.size();
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView item_recyclerview;
        private TextView tv_calendar_title;
        private List<DateModel> data;
        /**
         * Seven columns, so each grid row is one week.
         */
        private final int ONE_LINE_SHOW_NUMBER = 7;

        public GridViewHolder(View view) {
            super(view);
            item_recyclerview = view.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = view.findViewById(R.id.tv_calendar_title);
        }

        public void refreshData(List<DateModel> list, int position) {
            this.data = list;
            // Year and month come from the last entry's date. The text before the first space is
            // split on '-' into year, month and day, so dates must look like yyyy-MM-dd followed
            // by a space. An empty list throws here.
            String year = list.get(list.size() - 1).date.split(" ")[0].split("-")[0];
            String month = list.get(list.size() - 1).date.split(" ")[0].split("-")[1];
            tv_calendar_title.setText(year + mContext.getString(R.string.playback_route_calendar_year) + month + mContext.getString(R.string.playback_route_calendar_month));
            GridLayoutManager manager = new GridLayoutManager(mContext, ONE_LINE_SHOW_NUMBER, LinearLayoutManager.VERTICAL, false);
            item_recyclerview.setLayoutManager(manager);
            item_recyclerview.setBackgroundResource(R.color.colorPrimary);
            // A new GridAdapter is set on every bind and reads this holder's data field, which is
            // why data is assigned at the top of refreshData.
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

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date;
        private TextView tv_dot;
        private RelativeLayout rl_item_route_calenadar;

        public ItemViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
            tv_dot = view.findViewById(R.id.tv_dot);
            rl_item_route_calenadar = view.findViewById(R.id.rl_item_route_calenadar);
            ViewGroup.LayoutParams linearParams = rl_item_route_calenadar.getLayoutParams();
            // Integer division makes the cell a square of width/7 pixels, e.g. 1080 / 7 = 154,
            // with the remainder dropped.
            linearParams.width = linearParams.height = mScreenWidth / 7;
            rl_item_route_calenadar.setLayoutParams(linearParams);
        }

        public void refreshData(final DateModel data, int position) {
            // dateType 1 is a day outside the month and is only greyed. dateType 2 is a day of the
            // month and gets the route dot, click handling and the today highlight. Any other
            // value leaves the cell unchanged.
            switch (data.dateType) {
                case 1:// 不是这个月的日期显示为灰色
                    tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
                    // parseInt drops a leading zero from the day part, so '07' shows as 7.
                    tv_date.setText(String.format("%s", Integer.parseInt(data.date.split(" ")[0].split("-")[2])));
                    break;
                case 2:
                    tv_date.setText(String.format("%s", Integer.parseInt(data.date.split(" ")[0].split("-")[2])));
                    // The dot is visible only for days with a recorded route; INVISIBLE keeps its
                    // layout space.
                    if (data.hasRoute)
                        tv_dot.setVisibility(View.VISIBLE);
                    else tv_dot.setVisibility(View.INVISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The result covers the whole chosen day, from 00:00:00 to 23:59:59,
                            // under the keys startTime and endTime. The cast throws
                            // ClassCastException if the adapter was built with any context other
                            // than CalendarActivity.
                            Intent intent = new Intent();
                            intent.putExtra("startTime", data.date.split(" ")[0] + " 00:00:00");
                            intent.putExtra("endTime", data.date.split(" ")[0] + " 23:59:59");
                            ((CalendarActivity) mContext).setResult(Activity.RESULT_OK, intent);
                            ((CalendarActivity) mContext).finish();
                        }
                    });
                    // Today's cell gets a circle background and a different text color on top of
                    // the normal day setup.
                    if (data.isToday) {
                        tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                        tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
