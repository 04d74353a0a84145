/*
 * Builds a month-by-month calendar of the days between the start and end times passed in the
 * intent, marking the days that have a recorded route. onCreate reads terId, startTime and
 * endTime, sets up the RecyclerView with CalendarAdapter over monthList, and subscribeUI asks
 * DateViewModel for the dates with routes. Each time that LiveData emits, resolveDate rebuilds
 * monthList in place and notifies the adapter, which holds the same list object. A loading flag
 * from the same view model shows or hides the base class's loading dialog.
 */
package cn.zalvotec.map.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.map.R;
import cn.zalvotec.map.adapter.CalendarAdapter;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.DateModel;
import cn.zalvotec.map.viewmodel.DateViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends BaseActivity {
    private RecyclerView mRvCalendar;   //RecyclerView calender
    private CalendarAdapter mCalendarAdapter;
    /**
     * Holds one inner list per month. The adapter keeps this same object, so it must be cleared
     * and refilled, never replaced.
     */
    List<List<DateModel>> monthList = new ArrayList<>();
    private String startTime;  //开始时间
    private String endTime;   //结束时间
    private String terId;//设备num

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        Intent intent = getIntent();
        terId = intent.getStringExtra("terId");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        initView();
        // rl_return is the only registered click, and onClick finishes the activity for it.
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.playback_route_calendar_title));
        mRvCalendar = (RecyclerView) findViewById(R.id.rv_calendar);
        mRvCalendar.setLayoutManager(new LinearLayoutManager(CalendarActivity.this, LinearLayoutManager.VERTICAL, false));
        mCalendarAdapter = new CalendarAdapter(CalendarActivity.this, monthList, basicParamInit());
        mRvCalendar.setAdapter(mCalendarAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    private void subscribeUI() {
        // The repository goes through the factory, so the view model is built with it as a
        // constructor argument.
        DateViewModel viewModel = ViewModelProviders.of(this, new DateViewModel.Factory(new MapRepository()))
                .get(DateViewModel.class);
        // Observe loading state
        viewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Observe dates that have routes
        viewModel.getDate(startTime, endTime, terId).observe(this, new Observer<List<DateModel>>() {
            @Override
            public void onChanged(@Nullable List<DateModel> dateModel) {
                resolveDate(dateModel);
            }
        });
    }

    /**
     * 处理时间
     *
     * @param list
     */
    private void resolveDate(List<DateModel> list) {
        // Clearing first makes a repeated emission replace the months instead of appending to
        // them.
        monthList.clear();   //刷新
        // Only the part before the first space is used, split on "-" into year, month and day.
        int startYear = Integer.parseInt(startTime.split(" ")[0].split("-")[0]);
        int startMonth = Integer.parseInt(startTime.split(" ")[0].split("-")[1]);
        int startDay = Integer.parseInt(startTime.split(" ")[0].split("-")[2]);

        int endYear = Integer.parseInt(endTime.split(" ")[0].split("-")[0]);
        int endMonth = Integer.parseInt(endTime.split(" ")[0].split("-")[1]);
        int endDay = Integer.parseInt(endTime.split(" ")[0].split("-")[2]);

        Calendar c = Calendar.getInstance();
        // 指定某年某月的第一天
        boolean isSameYear = startYear == endYear;
        // When the years differ, the end month is shifted by 12. For example, start month 11 and
        // end month 2 give max 14, so index runs from 11 to 14, and 13 and 14 become months 1 and
        // 2 of endYear.
        int max = isSameYear ? endMonth : endMonth + 12;
        for (int index = startMonth; index <= max; index++) {
            //需要返回的一个月内天数集合
            List<DateModel> monthDateList = new ArrayList<>();

            int month = index > 12 ? index - 12 : index;
            int year = index > 12 ? endYear : startYear;
            // month-1是因为月份从0 开始
            c.set(year, month - 1, 1);
            // 月初前的空白天数，星期一为 0
            int num = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            for (int i = 0; i < num; i++) {
                DateModel d = new DateModel();
                // dateType 0 marks a padding cell before the first day of the month.
                d.dateType = 0;
                monthDateList.add(d);
            }
            // 某个月最大天数，比如28，30，31
            int n = c.getActualMaximum(Calendar.DATE);
            for (int i = 1; i <= n; i++) {
                DateModel dateModel = new DateModel();
                // Builds a zero-padded year-month-day string: month 3, day 7 ends in "-03-07". It
                // must match the server's Tdate format for hasRoute to be set.
                dateModel.date = year + "-" + (month < 10 ? "0" : "") + month + "-" + (i < 10 ? "0" : "") + i;
                // Days before the start day in the first month and after the end day in the last
                // month get dateType 1 and are never checked for routes.
                if (index == startMonth && i < startDay) {
                    dateModel.dateType = 1;
                } else if (index == max && i > endDay) {
                    dateModel.dateType = 1;
                } else { //判断当前日期是否对应的服务器返回的有轨迹
                    for (DateModel date : list) {
                        if (date.Tdate.equals(dateModel.date)) {
                            dateModel.hasRoute = true;
                        }
                    }
                    // The end day is the one flagged as today.
                    if (index == max && i == endDay) {
                        dateModel.isToday = true;
                    }
                }
                monthDateList.add(dateModel);
            }
            monthList.add(monthDateList);
        }
        mCalendarAdapter.notifyDataSetChanged();
        // Scrolls to the last month, which holds the end date.
        mRvCalendar.scrollToPosition(mCalendarAdapter.getItemCount() - 1);
    }

    /**
     * Returns the screen width in pixels, which the adapter receives as a constructor argument.
     */
    private int basicParamInit() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics); // 获取当前分辨率
        return outMetrics.widthPixels;
    }
}
