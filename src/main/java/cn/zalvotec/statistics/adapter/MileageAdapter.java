/*
 * Turns raw per-day mileage records into bar-chart columns grouped by week, day or month, chosen
 * by the public TYPE field. setDataSource passes the records to resolveDataByType, which builds
 * buckets reaching back about ninety days, folds each record into its bucket and orders them
 * oldest first. It then adds three blank entries at each end, so either end can sit at the centre
 * of a seven-column window. setDataSource labels the newest bucket and stores the maximum that
 * onBindViewHolder uses to scale bar heights. highlightItem moves the emphasised column, and taps
 * on real columns reach the registered listener.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.remote.StatisticsModel;
import cn.zalvotec.statistics.remote.model.MeleageModel;
import cn.zalvotec.statistics.ui.StatisticsActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 骑行统计每周、每天和每月里程
 */
public class MileageAdapter extends RecyclerView.Adapter<MileageAdapter.ViewHolder> {

    /**
     * TYPE selects both the bucketing in resolveDataByType and the label in setDataSource, so it
     * must be set before setDataSource; changing it later does not rebuild showData.
     */
    public int TYPE = MileageAdapter.WEEK;
    public static final int WEEK = 0;
    public static final int DAY = 1;
    public static final int MONTH = 2;
    /**
     * ITEM_COUNT / 2, which is 3, is used throughout both as the number of blank entries at each
     * end and as the distance from a window's edge to its centre.
     */
    public static final int ITEM_COUNT = 7;

    //列表中显示的数据
    public List<MeleageModel> showData = new ArrayList<>();
    private Context mContext;
    /**
     * Set by setDataSource to the largest SumTotalMileage among real entries; every bar's height
     * is scaled against it.
     */
    private double max = 0;
    //高亮条目
    private int mHighlight = ITEM_COUNT / 2;
    private OnItemClickListener mListener;


    public interface OnItemClickListener {
        void onItemClick(MeleageModel item);
    }

    public MileageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root the inflated view has no layout params, so they are set explicitly
        // below.
        View view = View.inflate(mContext, R.layout.item_ride_stastics, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // Each column takes a seventh of the full display width, so seven columns fill the screen;
        // for example, 1080 px gives 154 px. A height of -1 is MATCH_PARENT.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / ITEM_COUNT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, -1);
        viewHolder.rl_item_ride_rootview.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final MeleageModel model = showData.get(position);
        holder.tv_date.setText(model.StrngDate);
        // The value is rounded to two places, and doubleValue drops trailing zeros, so 7.50
        // becomes "7.5".
        String miles = new BigDecimal(model.SumTotalMileage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        String mileages_unit = mContext.getResources().getString(R.string.user_main_estimated_mileage_unit);
        // A recycled holder may still have a shrunken size from an earlier bind, so the size is
        // first reset to the layout's original pixel size.
        holder.tv_miles.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.milesTextSize);
        // Longer strings get smaller sp sizes, for example "123.45" at normal size, "1234.56" at
        // 8, "12345.67" at 6 and "123456.78" at 4. Anything longer than nine characters is rounded
        // to a whole number and shown without the unit. The >9 test must come before >8 and >7.
        if (miles.length() <= 6) {
            holder.tv_miles.setText(miles + mileages_unit);
        } else if (miles.length() > 9) {
            miles = new BigDecimal(model.SumTotalMileage).setScale(0, BigDecimal.ROUND_HALF_UP) + "";
            holder.tv_miles.setText(miles);
        } else if (miles.length() > 8) {
            holder.tv_miles.setTextSize(4f);
            holder.tv_miles.setText(miles + mileages_unit);
        } else if (miles.length() > 7) {
            holder.tv_miles.setTextSize(6f);
            holder.tv_miles.setText(miles + mileages_unit);
        } else if (miles.length() > 6) {
            holder.tv_miles.setTextSize(8f);
            holder.tv_miles.setText(miles + mileages_unit);
        }

        // Hides the line on the blank entries; with n entries these are positions 0 to 2 and n-3
        // to n-1.
        if (position < ITEM_COUNT / 2 || position > showData.size() - ITEM_COUNT / 2 - 1) {
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // Only the highlighted column shows its mileage text; the others keep the text invisible.
        if (mHighlight == position) {
            holder.iv_selected_culumner.setBackgroundResource(R.mipmap.ride_statistics_columnar_now);
            holder.tv_miles.setVisibility(View.VISIBLE);
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.user_main_bg_blue));
            holder.view_line.setBackground(mContext.getResources().getDrawable(R.color.user_main_bg_blue));
            holder.ll_selected_kilemeters.setBackgroundColor(Color.parseColor("#ffF4F8FF"));
        } else {
            holder.iv_selected_culumner.setBackgroundResource(R.mipmap.ride_statistics_columnar_other);
            holder.tv_miles.setVisibility(View.INVISIBLE);
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.user_main_this_week_ride_condition));
            holder.view_line.setBackground(mContext.getResources().getDrawable(R.color.ride_stastics_columnar_line_bg));
            holder.ll_selected_kilemeters.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        // Position n-4 is the newest real entry, which shows the NowDate label set by
        // setDataSource instead of its own date.
        if (position == getItemCount() - ITEM_COUNT / 2 - 1) {//中间项日期显示
            holder.tv_date.setText(model.NowDate);
        }

        // Zero-mileage columns, including all six blank entries, show no bar.
        if (model != null && model.SumTotalMileage > 0) {
            holder.iv_selected_culumner.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected_culumner.setVisibility(View.GONE);
        }

        double allMileages = model.SumTotalMileage;
        // The top padding shrinks as mileage rises: with max 20, a mileage of 5 gives (1 - 0.25) *
        // 180 = 135 dp of padding, and a mileage equal to max gives 0, a full-height bar. If max
        // is 0, 0/0 is NaN and the int cast yields 0.
        double dis = (1 - allMileages / max) * 180;
        int pixels = (int) dis;
        holder.rl_item_ride_rootview.setPadding(0, ScreenUtil.dip2px(mContext, pixels), 0, 0);
        holder.rl_item_ride_rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank entries ignore taps. mListener is used without a null check, so
                // setOnItemClickListener must be called before a real column can be tapped.
                if (position < ITEM_COUNT / 2 || position > showData.size() - ITEM_COUNT / 2 - 1) {
                    return;
                }
                mListener.onItemClick(model);
            }
        });
    }


    @Override
    public int getItemCount() {
        return showData.size();
    }


    public void setDataSource(List<StatisticsModel.ExtraDataBean> list) {
        resolveDataByType(list);
        // After resolveDataByType, index size - 4 is the last real entry, which is the newest
        // bucket.
        MeleageModel model = showData.get(showData.size() - ITEM_COUNT / 2 - 1);
        //日期显示修改
        switch (TYPE) {
            case WEEK://周
                model.NowDate = mContext.getString(R.string.ride_stastics_now_this_week);
                break;
            case DAY://天
                model.NowDate = mContext.getString(R.string.ride_stastics_now_today);
                break;
            case MONTH://月
                model.NowDate = mContext.getString(R.string.ride_stastics_now_this_month);
                break;
        }
        // MaxMileages is a running maximum built from oldest to newest, so the newest entry holds
        // the maximum over all real entries.
        max = model.MaxMileages;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 高亮一个条目
     */
    public void highlightItem(int position) {
        // The default highlight, 3, is the oldest real entry.
        this.mHighlight = position;
        // Rebinds the seven positions centred on the new highlight so their colours and mileage
        // visibility update.
        for (int i = position - ITEM_COUNT / 2; i <= position + ITEM_COUNT / 2; i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * 根据类型 处理显示数据
     *
     * @param list 原始数据
     */
    private void resolveDataByType(List<StatisticsModel.ExtraDataBean> list) {
        // Buckets are first built newest-first in fullData, then copied into showData in reverse
        // order at the end.
        showData.clear();
        //日历
        Calendar calendar = Calendar.getInstance();
        List<MeleageModel> fullData = new ArrayList<>();
        SimpleDateFormat format;
        MeleageModel emptyValueModel;
        //显示类型
        switch (TYPE) {
            // Builds up to 17 Sunday-to-Saturday weeks going back from the current one, which
            // covers more than ninety days.
            case WEEK://获取每周日期显示
                format = new SimpleDateFormat("yyyy-MM-dd");
                //计算周
                for (int i = 0; i < 17; i++) {
                    MeleageModel model = new MeleageModel();
                    try {
                        // The first pass keeps the current week; later passes step the calendar
                        // back one week from the Saturday it was left on.
                        if (i == 0) {
                            calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 0);
                        } else {
                            calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 1);
                        }
                        // Both helpers move the calendar, so the order matters: the first moves it
                        // to Sunday, and the second then moves it to that week's Saturday.
                        String starDateOfWeek = getFirstDayOfWeekWithInternationalStandard(calendar);
                        String endDateOfWeek = getLastDayOfWeekWithInternationalStandard(calendar);
                        model.StartDate = starDateOfWeek;
                        model.EndDate = endDateOfWeek;
                        // The label joins the two day-of-month parts, for example "28-03" for a
                        // week that crosses into a new month.
                        model.StrngDate = starDateOfWeek.split("-")[2] + "-" + endDateOfWeek.split("-")[2];
                        Date date = format.parse(endDateOfWeek);
                        Date date0 = format.parse(StatisticsActivity.get90DaysAgoTime());
                        // Only weeks whose Saturday falls on or after the ninety-days-ago date are
                        // kept.
                        if (date.getTime() >= date0.getTime()) {
                            fullData.add(model);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // 遍历list里面的子项相加
                for (int i = 0; i < list.size(); i++) {
                    StatisticsModel.ExtraDataBean bean = list.get(i);
                    String timeYear = bean.TimeYear + "";
                    // Month and day are zero-padded to match the yyyy-MM-dd pattern; for example,
                    // TimeMonth 3 and TimeNumber 5 give "03" and "05".
                    String timeMonth = (bean.TimeMonth >= 10) ? (bean.TimeMonth + "") : ("0" + bean.TimeMonth);
                    String timeNumber = (bean.TimeNumber >= 10) ? (bean.TimeNumber + "") : ("0" + bean.TimeNumber);
                    String dateStr = (timeYear + "-" + timeMonth + "-" + timeNumber);
                    try {
                        Date date = format.parse(dateStr);
                        for (int k = 0; k < fullData.size(); k++) {
                            MeleageModel model = fullData.get(k);
                            Date startDate = format.parse(model.StartDate);
                            Date endDate = format.parse(model.EndDate);
                            // All dates are parsed at midnight, so the inclusive bounds count both
                            // Sunday and Saturday records in the week.
                            if ((date.getTime() >= startDate.getTime()) && (date.getTime() <= endDate.getTime())) {
                                model.SumTotalMileage = model.SumTotalMileage + bean.SumTotalMileage;
                                model.SumAvgSpeed = model.SumAvgSpeed + bean.SumAvgSpeed;
                                model.SumInterval = model.SumInterval + bean.SumInterval;
                                model.SumCount = model.SumCount + bean.SumCount;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DAY://重写日总结日期
                format = new SimpleDateFormat("yyyy-MM-dd");
                // Builds 91 daily buckets, from today back 90 days.
                for (int i = 0; i <= 90; i++) {
                    MeleageModel model = new MeleageModel();
                    if (i == 0) {
                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
                    } else {
                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
                    }
                    model.StartDate = format.format(calendar.getTime());
                    model.EndDate = format.format(calendar.getTime());
                    // Each daily bucket is labelled with its day of month only.
                    model.StrngDate = format.format(calendar.getTime()).split("-")[2];
                    fullData.add(model);
                }
                for (int i = 0; i < fullData.size(); i++) {
                    emptyValueModel = fullData.get(i);
                    for (int k = 0; k < list.size(); k++) {
                        StatisticsModel.ExtraDataBean bean = list.get(k);
                        String timeYear = bean.TimeYear + "";
                        String timeMonth = (bean.TimeMonth >= 10) ? (bean.TimeMonth + "") : ("0" + bean.TimeMonth);
                        String timeNumber = (bean.TimeNumber >= 10) ? (bean.TimeNumber + "") : ("0" + bean.TimeNumber);
                        String dateStr = (timeYear + "-" + timeMonth + "-" + timeNumber);
                        // Matching is by exact string equality, so zero-padding is required. The
                        // values are assigned rather than added, so a later record for the same
                        // date replaces an earlier one.
                        if (emptyValueModel.StartDate.equals(dateStr)) {
                            emptyValueModel.SumTotalMileage = bean.SumTotalMileage;
                            emptyValueModel.SumAvgSpeed = bean.SumAvgSpeed;
                            emptyValueModel.SumInterval = bean.SumInterval;
                            emptyValueModel.SumCount = bean.SumCount;
                        }
                    }
                }
                break;
            case MONTH:
                //90天前的月份
                String deadTime = StatisticsActivity.get90DaysAgoTime();
                // deadMonth is the month number, 1 to 12, of the ninety-days-ago date.
                int deadMonth = Integer.parseInt(deadTime.split("-")[1]);
                int newMonth = 0;
                // Adds months going back from the current one and stops after reaching deadMonth,
                // with at most four months. For example, if the current month is 5 and deadMonth
                // is 2, the buckets are 5, 4, 3 and 2.
                for (int i = 0; i < 4; i++) {
                    MeleageModel model = new MeleageModel();
                    if (i == 0) {
                        newMonth = calendar.get(Calendar.MONTH) + 1;
                    } else {
                        calendar.add(Calendar.MONTH, -1);
                        newMonth = calendar.get(Calendar.MONTH) + 1;
                    }
                    model.TimeYear = calendar.get(Calendar.YEAR);
                    model.StrngDate = newMonth + "";
                    fullData.add(model);
                    if (deadMonth == newMonth) break;
                }
                //遍历list添加到各个月份
                for (int i = 0; i < list.size(); i++) {
                    int month = list.get(i).TimeMonth;
                    StatisticsModel.ExtraDataBean bean = list.get(i);
                    for (int k = 0; k < fullData.size(); k++) {
                        MeleageModel model = fullData.get(k);
                        // Records are matched on TimeMonth alone; the TimeYear stored on each
                        // bucket is not compared.
                        if (Integer.parseInt(model.StrngDate) == month) {
                            model.SumTotalMileage = model.SumTotalMileage + bean.SumTotalMileage;
                            model.SumAvgSpeed = model.SumAvgSpeed + bean.SumAvgSpeed;
                            model.SumInterval = model.SumInterval + bean.SumInterval;
                            model.SumCount = model.SumCount + bean.SumCount;
                        }
                    }
                }
                break;
        }
        // Walks from oldest to newest so that each bucket's MaxMileages is the highest mileage
        // seen so far, including its own.
        double temp = 0;
        for (int i = fullData.size() - 1; i >= 0; i--) {
            MeleageModel model = fullData.get(i);
            if (model.SumTotalMileage > temp) {
                temp = model.SumTotalMileage;
            }
            model.MaxMileages = temp;
            showData.add(model);
        }
        // One shared blank instance fills three slots at each end; its zero mileage hides its bar,
        // and it lets the first and last real entries reach the window centre.
        MeleageModel mm = new MeleageModel();
        showData.add(0, mm);
        showData.add(0, mm);
        showData.add(0, mm);
        showData.add(mm);
        showData.add(mm);
        showData.add(mm);
    }

    /**
     * 将日历移到本周第一天（周日），返回该日期
     */
    public static String getFirstDayOfWeekWithInternationalStandard(Calendar cd) {
        // Moves back to Sunday, where DAY_OF_WEEK is 1; for example, a Wednesday (4) moves back 3
        // days. The passed calendar itself is changed.
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        int dayOfWeek1 = 1;
        cd.add(Calendar.DATE, -dayOfWeek + dayOfWeek1);
        return dateToStr(cd.getTime());
    }

    /**
     * 将日历移到本周最后一天（周六），返回该日期
     */
    public static String getLastDayOfWeekWithInternationalStandard(Calendar cd) {
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        int dayOfWeek2 = 7;
        // From any day, this moves forward to Saturday (7); for example, from Sunday (1) it moves
        // forward 6 days. The passed calendar itself is changed.
        cd.add(Calendar.DATE, -dayOfWeek + dayOfWeek2);
        return dateToStr(cd.getTime());
    }

    public static String dateToStr(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_miles, tv_date; //里程，时间
        ImageView iv_selected_culumner; //柱状
        RelativeLayout rl_item_ride_rootview;//条目跟布局
        LinearLayout ll_selected_kilemeters;//其余时间段选中后的
        View view_line;
        float milesTextSize;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_miles = (TextView) itemView.findViewById(R.id.tv_selected_time_ride_mileages);
            // The size is kept in pixels so onBindViewHolder can restore it with COMPLEX_UNIT_PX
            // after a smaller sp size was applied.
            milesTextSize = tv_miles.getTextSize();
            tv_date = (TextView) itemView.findViewById(R.id.tv_selected_time_date);
            iv_selected_culumner = (ImageView) itemView.findViewById(R.id.iv_selected_culumner);
            rl_item_ride_rootview = (RelativeLayout) itemView.findViewById(R.id.rl_item_ride_rootview);
            ll_selected_kilemeters = (LinearLayout) itemView.findViewById(R.id.ll_selected_kilemeters);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }
}
