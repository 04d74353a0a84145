/*
 * Shows the calendar entries passed in by the caller as a vertical list, starting scrolled to its
 * last item. The entry list, the screen width in pixels and the end-time string all go to
 * CalendarAdapter, and the back control closes the screen.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.CalendarAdapter;
import cn.zalvotec.statistics.remote.entity.RouteCalendarEntity;

import java.util.ArrayList;

/**
 * 日历选择
 */
public class CalendarActivity extends BaseActivity {

    private RecyclerView mRvCalendar;
    private CalendarAdapter mCalendarAdapter;
    private ArrayList<ArrayList<RouteCalendarEntity>> routeCalendarList;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        Intent intent = getIntent();
        // Both extras are read before initView, which hands them to the adapter; a missing list
        // extra gives null.
        routeCalendarList = (ArrayList<ArrayList<RouteCalendarEntity>>) intent.getSerializableExtra("RouteCalendarList");
        endTime = intent.getStringExtra("endTime");
        initView();
        addListener(R.id.rl_return);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.playback_route_calendar_title));
        mRvCalendar = findViewById(R.id.rv_calendar);
        mRvCalendar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCalendarAdapter = new CalendarAdapter(this, routeCalendarList, basicParamInit(), endTime);
        mRvCalendar.setAdapter(mCalendarAdapter);
        // The adapter is set first so its item count is known when jumping to the last position.
        mRvCalendar.scrollToPosition(mCalendarAdapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        }
    }

    /**
     * Width of the default display in pixels, read through DisplayMetrics and passed to the
     * adapter.
     */
    private int basicParamInit() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;//手机屏幕的宽
    }
}
