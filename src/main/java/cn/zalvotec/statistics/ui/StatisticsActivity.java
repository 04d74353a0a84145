/*
 * Shows ride statistics for one device as a horizontal strip of date cells, seven to a screen
 * width, with the middle cell highlighted and its totals shown below. onCreate reads the device,
 * builds the views, attaches the tab, scroll and click listeners, then subscribes to the view
 * model. The first response (type "3") fills dayList, a second request (type "2") fills monthList,
 * and only then is the week view drawn. Tab selection sets the adapter TYPE and data source, while
 * scrolling and clicks move middlePosition, highlight that cell, and fill the date, duration,
 * mileage, count and average views from it.
 */
package cn.zalvotec.statistics.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageAdapter;
import cn.zalvotec.statistics.remote.StatisticsModel;
import cn.zalvotec.statistics.remote.StatisticsRepository;
import cn.zalvotec.statistics.remote.model.MeleageModel;
import cn.zalvotec.msg.utils.TabUtils;
import cn.zalvotec.statistics.viewmodel.StatisticsViewModel;

import com.billy.cc.core.component.CC;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
    /**
     * True only while moveToPosition runs for a click; the idle-scroll snapping in addListener is
     * skipped while it is set.
     */
    private boolean isItemClicked;
    /**
     * Time of the last accepted item click, used to ignore clicks that follow within 400 ms.
     */
    private long preClickTime;
    private MileageAdapter mMileageAdapter;
    private TextView mTvRideStasticsDateNow;
    private TextView mTvThisWeekAverage;
    private TextView mTvThisWeekRideTimes;
    private TextView mTvThisWeekRideMileages;
    private TextView mTvThisWeekTotalTimeDaysUnit;
    private TextView mTvThisWeekTotalTimeMinutesUnit;
    private TextView mTvThisWeekTotalTimeSecondsUnit;
    private TextView mTvThisWeekTotalTimeMinutes;
    private TextView mTvThisWeekTotalTimeDays;
    private TextView mTvThisWeekTotalTimeSeconds;
    private RecyclerView mRvRideStastics;
    private TabLayout mTabDateSelete;
    private Device mDevice;
    /**
     * Filled from the first (type "3") response; both the day and the week tab use it.
     */
    private List<StatisticsModel.ExtraDataBean> dayList = new ArrayList<>();
    /**
     * Filled from the second (type "2") response; only the month tab uses it.
     */
    private List<StatisticsModel.ExtraDataBean> monthList = new ArrayList<>();
    private boolean scrolldirection; //当前滚动的方向；
    /**
     * Created once and reused; it highlights whatever middlePosition holds when it runs, not when
     * it was posted.
     */
    private Runnable mRunnable;
    /**
     * Horizontal delta of the latest onScrolled call, in pixels.
     */
    private int scrollspeed;
    private StatisticsViewModel mStatisticsViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // Must be set before subscribeUI, which reads its TerId for both requests; it is also
        // passed on when the route map is opened.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        // initView must run before addListener, which attaches listeners to the tab layout, list
        // and adapter created there.
        initView();
        addListener(R.id.rl_return, R.id.iv_head_right);
        subscribeUI();
    }

    /**
     * Adapter index of the highlighted cell. With seven cells per screen it sits three after the
     * leftmost visible cell, so 3 is the middle of the first screen.
     */
    private int middlePosition = 3;
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.ride_stastics_ride_stastics));
        mTabDateSelete = (TabLayout) findViewById(R.id.tab_date_selete);
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_day1)));
        // The week tab is selected here before addOnTabSelectedListener is attached, so this does
        // not call changeDataAndRefreshUI; the week data is drawn when the second response
        // arrives.
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_week)), true);
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_month)));
        // Posted so the indicator is sized after the tabs have been laid out.
        mTabDateSelete.post(new Runnable() {
            @Override
            public void run() {
                TabUtils.setIndicator(mTabDateSelete, 32, 32);
            }
        });
        mTvRideStasticsDateNow = (TextView) findViewById(R.id.tv_ride_stastics_date_now);
        mTvThisWeekAverage = (TextView) findViewById(R.id.tv_this_week_average);
        mTvThisWeekRideTimes = (TextView) findViewById(R.id.tv_this_week_ride_times);
        mTvThisWeekRideMileages = (TextView) findViewById(R.id.tv_this_week_ride_mileages);

        mTvThisWeekTotalTimeDaysUnit = (TextView) findViewById(R.id.tv_this_week_total_time_days_unit);
        mTvThisWeekTotalTimeMinutesUnit = (TextView) findViewById(R.id.tv_this_week_total_time_minutes_unit);
        mTvThisWeekTotalTimeSecondsUnit = (TextView) findViewById(R.id.tv_this_week_total_time_seconds_unit);

        mTvThisWeekTotalTimeMinutes = (TextView) findViewById(R.id.tv_this_week_total_time_minutes);
        mTvThisWeekTotalTimeDays = (TextView) findViewById(R.id.tv_this_week_total_time_days);
        mTvThisWeekTotalTimeSeconds = (TextView) findViewById(R.id.tv_this_week_total_time_seconds);

        mRvRideStastics = (RecyclerView) findViewById(R.id.rv_ride_stastics);

        // Cells are width pixels wide, so seven fit across the screen.
        mRvRideStastics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mMileageAdapter = new MileageAdapter(getApplicationContext());
        mRvRideStastics.setAdapter(mMileageAdapter);
    }

    @Override
    protected void addListener(int... viewIds) {
        super.addListener(viewIds);
        mTabDateSelete.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is day (adapter TYPE 1), 1 is week (TYPE 0), 2 is month (TYPE 2).
                switch (tab.getPosition()) {
                    case 0:
                        changeDataAndRefreshUI(true, false, false);
                        break;
                    case 1:
                        changeDataAndRefreshUI(false, true, false);
                        break;
                    case 2:
                        changeDataAndRefreshUI(false, false, true);
                        break;
                }
                // After the data swap, jumps to the newest cells at the right end and highlights
                // the one three before the last.
                showLastDateItem();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mRvRideStastics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snaps to a cell boundary only when scrolling stops by itself, not during a
                // click-driven move.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isItemClicked) {
                    // Offset divided by cell width, rounded half up to a whole cell index.
                    int pageIndex = new BigDecimal(mRvRideStastics.computeHorizontalScrollOffset() / ((double) width))
                            .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    double position = new BigDecimal(mRvRideStastics.computeHorizontalScrollOffset() / ((double) width))
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double suffix = new BigDecimal(mRvRideStastics.computeHorizontalScrollOffset() / ((double) width))
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // Distance in cells from the offset to that rounded index, positive when the
                    // offset rounded up.
                    double scale = new BigDecimal(pageIndex - position)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                    // How far, in pixels, the offset reaches into a partly scrolled cell.
                    int itemRemain = mRvRideStastics.computeHorizontalScrollOffset() % width;
                    int itemCount = mRvRideStastics.computeHorizontalScrollOffset() / width;
                    RecyclerView.LayoutManager layoutManager = mRvRideStastics.getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                        // More than half a cell scrolled, so finish scrolling to the next
                        // boundary. With a 1080 px screen, width is 154: offset 600 leaves 138,
                        // 276 > 154, so scrollBy(16) lands on offset 616, four cells in.
                        if (itemRemain * 2 > width) {
                            int resetScroll = width - itemRemain;
                            mRvRideStastics.scrollBy(resetScroll, 0);
                            //获取第一个可见view的位置
                            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            int firstItemStorationPosition = linearLayoutManager.
                                    findFirstCompletelyVisibleItemPosition();
                            //获取最后一个可见view的位置
                            int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                            int lastItemStorationPosition = linearLayoutManager.
                                    findLastCompletelyVisibleItemPosition();
                            // The first fully visible cell plus three is the middle of the seven;
                            // the highlight itself is posted rather than applied in this call.
                            middlePosition = firstItemStorationPosition + 3;
                            if (mRunnable == null)
                                mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mMileageAdapter.highlightItem(middlePosition);
                                    }
                                };
                            mHandler.postDelayed(mRunnable, 5);
                        } else {
                            // Half a cell or less, so stay on the current whole cell. Offset 500
                            // with width 154 leaves 38; getMiddlePosition gives 500 / 154 = 3,
                            // plus 3 = 6, and cell 3 is brought back into view.
                            getMiddlePosition();
                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                            mMileageAdapter.highlightItem(middlePosition);
                        }
                    } else if (scrolldirection && pageIndex == mMileageAdapter.showData.size() - 1 - 6
                            && scale >= 0.01) {
                        //直接滑动到最后的位置
                        if (scrollspeed >= 15) {
                            middlePosition = mMileageAdapter.showData.size() - 1 - 3;
                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                            mMileageAdapter.highlightItem(middlePosition);
                        } else {
                            getMiddlePosition();
                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                            mMileageAdapter.highlightItem(middlePosition);
                        }
                    } else {
                        getMiddlePosition();
                        mRvRideStastics.scrollToPosition(middlePosition - 3);
                        mMileageAdapter.highlightItem(middlePosition);
                    }
                    // Updates the bottom views from whichever cell middlePosition now names.
                    reFreshBottomDatas();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept for onScrollStateChanged, which reads it once the list goes idle.
                scrollspeed = dx;
                scrolldirection = dx > 0 ? true : false;//向左滚动为true，向右滚动为false
            }
        });
        mMileageAdapter.setOnItemClickListener(new MileageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeleageModel model) {
                // Clicks within 400 ms of the last accepted one are dropped.
                if (System.currentTimeMillis() - preClickTime > 400) {
                    preClickTime = System.currentTimeMillis();
                    isItemClicked = true;
                    // The index drives the scroll, but the bottom views are filled from the
                    // clicked model itself, even when moveToPosition leaves the list where it is.
                    int position = mMileageAdapter.showData.indexOf(model);
                    moveToPosition(position);
                    setArrowBelowDate(model);
                    setTimeLongAndOther(model);
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    Handler mHandler = new Handler();

    public void reFreshBottomDatas() {
        // Skips when the list is empty or middlePosition is out of range, such as -4 after
        // showLastDateItem on an empty list.
        if (mMileageAdapter.showData.size() > 0 && middlePosition >= 0 &&
                middlePosition < mMileageAdapter.showData.size()) {
            MeleageModel model = mMileageAdapter.showData.get(middlePosition);
            setArrowBelowDate(model);
            setTimeLongAndOther(model);
        }
    }


    private int getMiddlePosition() {
        // Index of the leftmost cell plus three, the middle of seven visible cells.
        middlePosition = (getScrollPosition() + 3);
        return middlePosition;
    }

    private int getScrollPosition() {
        // Whole cells scrolled past, truncated: offset 500 with width 154 gives 3.
        return (int) (mRvRideStastics.computeHorizontalScrollOffset() / ((double) width));
    }

    /**
     * Pixel width of one cell, a seventh of the screen width by integer division; 1080 px gives
     * 154. It is set at construction, before any listener reads it.
     */
    int width = Resources.getSystem().getDisplayMetrics().widthPixels / 7;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Opens the route map through a CC component call, passing the same device.
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_route")
                    .addParam("map_key_selected_device", mDevice)
                    .build()
                    .call();
        }
    }

    /**
     * Request type of the data the next response carries, "3" at first and "2" after the first
     * response; the observer in subscribeUI reads it to choose the target list.
     */
    String type = "3";
    public void showLastDateItem() {
        // Scrolls the last cell into view; the middle then sits three before it, hence count - 4.
        // For 30 cells, middlePosition becomes 26.
        mRvRideStastics.scrollToPosition(mMileageAdapter.getItemCount() - 1);
        middlePosition = mMileageAdapter.getItemCount() - 4;
        mMileageAdapter.highlightItem(middlePosition);
        reFreshBottomDatas();
    }

    private void moveToPosition(int position) {
        // Cells 0 to 2 cannot be the middle of a full screen, so clicks on them do not move the
        // list.
        if (position >= 3) {
            // Moving left: bring the cell three before the target into view and make the target
            // the middle.
            if (position < middlePosition) {
                mRvRideStastics.scrollToPosition(position - 3);
                middlePosition = position;
                mMileageAdapter.highlightItem(middlePosition);
            } else if (position > middlePosition && position < mMileageAdapter.showData.size() - 3) {
                int scroll = (position - middlePosition) * width;
                middlePosition = position;
                if (mRunnable == null)
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mMileageAdapter.highlightItem(middlePosition);
                        }
                    };
                // Posted before scrollBy, so the highlight runs after this method returns and
                // reads middlePosition then.
                mHandler.postDelayed(mRunnable, 1);
                mRvRideStastics.scrollBy(scroll, 0);
            }
        }
        // Cleared on every path, including when no move is made.
        isItemClicked = false;
    }

    @SuppressLint("SetTextI18n")
    public void setArrowBelowDate(MeleageModel data) {
        // Branches on adapter TYPE: 0 week, 1 day, 2 month.
        switch (mMileageAdapter.TYPE) {
            case 0://周
                // Week label: year and month from StartDate and EndDate, with the two day numbers
                // taken from the halves of StrngDate split on "-". parseInt drops leading zeros,
                // so "05" shows as 5.
                mTvRideStasticsDateNow.setText(data.StartDate.split("-")[0] + getString(R.string.ride_stastics_year) +
                        Integer.parseInt(data.StartDate.split("-")[1]) + getString(R.string.ride_stastics_month) +
                        Integer.parseInt(data.StrngDate.split("-")[0]) + getString(R.string.playback_route_calendar_sunday) +
                        "-" + Integer.parseInt(data.EndDate.split("-")[0]) + getString(R.string.ride_stastics_year) +
                        Integer.parseInt(data.EndDate.split("-")[1]) + getString(R.string.ride_stastics_month) +
                        Integer.parseInt(data.StrngDate.split("-")[1]) + getString(R.string.playback_route_calendar_sunday));
                break;
            case 1:
                // Day label from the three dash-separated parts of StartDate.
                mTvRideStasticsDateNow.setText(data.StartDate.split("-")[0] + getString(R.string.ride_stastics_year) +
                        Integer.parseInt(data.StartDate.split("-")[1]) + getString(R.string.ride_stastics_month) +
                        Integer.parseInt(data.StartDate.split("-")[2]) + getString(R.string.playback_route_calendar_sunday));
                break;
            case 2:
                // Month label from TimeYear and StrngDate as given.
                mTvRideStasticsDateNow.setText(data.TimeYear + getString(R.string.ride_stastics_year) + data.StrngDate +
                        getString(R.string.ride_stastics_month));
                break;
        }
    }

    public void setTimeLongAndOther(MeleageModel data) {
        // Treated as seconds by every conversion below.
        int time = data.SumInterval;
        switch (mMileageAdapter.TYPE) {
            case 0:
                // Week and month totals show days, hours and minutes; day totals show hours,
                // minutes and seconds.
                getWeekAndMonthLong(time);
                break;
            case 1:
                getDayLong(time);
                break;
            case 2:
                getWeekAndMonthLong(time);
                break;
        }
        // Rounded half up to two places; zero shows as "0.00", any other value in Double's own
        // form, so 12.5 shows as "12.5".
        double mileage = new BigDecimal(data.SumTotalMileage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        mTvThisWeekRideMileages.setText(mileage == 0 ? "0.00" : mileage + "");
        mTvThisWeekRideTimes.setText(data.SumCount + "");
        double averge = 0;
        if (mMileageAdapter.TYPE == 0) {//周
            // Week average is recomputed as distance over hours; with no time it stays 0, so there
            // is no division by zero. 30 over 7200 s gives 30 / 2 = 15.0.
            double hours = data.SumInterval / 60D / 60D;
            if (hours > 0) {
                averge = new BigDecimal(data.SumTotalMileage / hours).setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }
            mTvThisWeekAverage.setText(averge == 0 ? "0.00" : averge + "");
        } else {
            // Day and month use the average speed supplied with the model.
            averge = new BigDecimal(data.SumAvgSpeed).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            if (averge == 0) {
                mTvThisWeekAverage.setText("0.00");
            } else {
                mTvThisWeekAverage.setText(averge + "");
            }
        }
    }

    /**
     * Fills the three slots as hours, minutes and seconds, each padded to two digits and printed
     * as is from 10 up. 3725 s gives 5 s and 62 min in total, so "01", "02", "05".
     */
    public void getDayLong(int totalSecond) {
        mTvThisWeekTotalTimeDaysUnit.setText(getString(R.string.user_main_ride_hours_of_today_unit));
        mTvThisWeekTotalTimeMinutesUnit.setText(getString(R.string.ride_stastics_minute_unit));
        mTvThisWeekTotalTimeSecondsUnit.setText(getString(R.string.ride_stastics_second_unit));
        int second = totalSecond % 60;
        int totalMinute = totalSecond / 60;
        int minute = totalMinute % 60;
        int hour = totalMinute / 60;
        // Both branches print minutes the same way; a zero hour always shows "00".
        if (hour > 0) {
            if (hour >= 10) {
                mTvThisWeekTotalTimeDays.setText(hour + "");
            } else {
                if (hour == 0) {
                    mTvThisWeekTotalTimeDays.setText("00");
                } else {
                    mTvThisWeekTotalTimeDays.setText("0" + hour);
                }
            }
            if (minute >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(minute + "");
            } else {
                if (minute == 0) {
                    mTvThisWeekTotalTimeMinutes.setText("00");
                } else {
                    mTvThisWeekTotalTimeMinutes.setText("0" + minute);
                }
            }
        } else {
            mTvThisWeekTotalTimeDays.setText("00");
            if (minute >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(minute + "");
            } else {
                if (minute == 0) {
                    mTvThisWeekTotalTimeMinutes.setText("00");
                } else {
                    mTvThisWeekTotalTimeMinutes.setText("0" + minute);
                }
            }
        }
        if (second >= 10) {
            mTvThisWeekTotalTimeSeconds.setText(second + "");
        } else {
            if (second == 0) {
                mTvThisWeekTotalTimeSeconds.setText("00");
            } else {
                mTvThisWeekTotalTimeSeconds.setText("0" + second);
            }
        }
    }

    /**
     * Fills the slots as days, hours and minutes, dropping the seconds. 93784 s gives 1563 min, so
     * 3 min, 26 h, which is 2 h and 1 day: "01", "02", "03". Day counts from 100 up print in full.
     */
    public void getWeekAndMonthLong(int totalSecond) {
        mTvThisWeekTotalTimeDaysUnit.setText(getString(R.string.ride_stastics_day));
        mTvThisWeekTotalTimeMinutesUnit.setText(getString(R.string.user_main_ride_hours_of_today_unit));
        mTvThisWeekTotalTimeSecondsUnit.setText(getString(R.string.ride_stastics_minute_unit));
        int totalMinute = totalSecond / 60;
        int minute = totalMinute % 60;
        int totalHour = totalMinute / 60;
        int hour = totalHour % 24;
        int day = totalHour / 24;
        if (day > 0) {
            if (day >= 10) {
                mTvThisWeekTotalTimeDays.setText(day + "");
            } else {
                if (day == 0) {
                    mTvThisWeekTotalTimeDays.setText("00");
                } else {
                    mTvThisWeekTotalTimeDays.setText("0" + day);
                }
            }
            if (hour >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(hour + "");
            } else {
                if (hour == 0) {
                    mTvThisWeekTotalTimeMinutes.setText("00");
                } else {
                    mTvThisWeekTotalTimeMinutes.setText("0" + hour);
                }
            }
        } else {
            mTvThisWeekTotalTimeDays.setText("00");
            if (hour >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(hour + "");
            } else {
                if (hour == 0) {
                    mTvThisWeekTotalTimeMinutes.setText("00");
                } else {
                    mTvThisWeekTotalTimeMinutes.setText("0" + hour);
                }
            }
        }
        if (minute >= 10) {
            mTvThisWeekTotalTimeSeconds.setText(minute + "");
        } else {
            if (minute == 0) {
                mTvThisWeekTotalTimeSeconds.setText("00");
            } else {
                mTvThisWeekTotalTimeSeconds.setText("0" + minute);
            }
        }
    }

    /**
     * Only the first true flag counts, and all false means month. Day and week share dayList, so
     * only TYPE tells them apart in the adapter.
     */
    public void changeDataAndRefreshUI(boolean isDay, boolean isWeek, boolean isMonth) {
        if (isDay) {
            mMileageAdapter.TYPE = 1;
        } else if (isWeek) {
            mMileageAdapter.TYPE = 0;
        } else {
            mMileageAdapter.TYPE = 2;
        }
        mMileageAdapter.setDataSource(isMonth ? monthList : dayList);
        if (mMileageAdapter.showData.size() > 0) {
            // Starts on the fourth cell from the end, the middle when the last cell is at the
            // right edge.
            int position = mMileageAdapter.showData.size() - 4;
            moveToPosition(position);
            setArrowBelowDate(mMileageAdapter.showData.get(position));
            setTimeLongAndOther(mMileageAdapter.showData.get(position));
        }
    }

    private void subscribeUI() {
        // The view model is obtained through its factory, which is given a new repository.
        mStatisticsViewModel = ViewModelProviders.of(this, new StatisticsViewModel.Factory(
                new StatisticsRepository()))
                .get(StatisticsViewModel.class);

        // Shows the loading dialog while the view model reports loading and dismisses it
        // otherwise.
        mStatisticsViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Requests data from midnight 90 days ago up to now; this one observer handles both this
        // response and the next.
        mStatisticsViewModel.getStatistics(type,  mDevice.TerId+""
                ,get90DaysAgoTime(),getNowTime()).observe(this, new Observer<StatisticsModel>() {
            @Override
            public void onChanged(@Nullable StatisticsModel statisticsModel) {
                //第二次请求资源
                if (type.equals("2"))
                {
                    // Second response: month data, after which the week view is drawn to match the
                    // tab selected in initView.
                    int size = statisticsModel.ExtraData.size();
                    monthList.addAll(statisticsModel.ExtraData);
                    changeDataAndRefreshUI(false, true, false);

                }
                else
                {  //第一次请求资源
                    // First response: fills dayList, switches type to "2" and requests again over
                    // the same range, without observing the LiveData that call returns.
                    int size = statisticsModel.ExtraData.size();
                    dayList.addAll(statisticsModel.ExtraData);
                    type = "2";
                    mStatisticsViewModel.getStatistics(type,  mDevice.TerId+""
                            ,get90DaysAgoTime(),getNowTime());
                }
            }
        });
    }

    /**
     * 获取当前时间，格式：yyyy-MM-dd HH:mm
     */
    public String getNowTime()
    {    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Formatted in the default locale and time zone.
        long ts = System.currentTimeMillis();
        Date myDate = new Date(ts);
        String date = simpleDateFormat.format(myDate);//获取当前时间
        return date;
    }

    /**
     * 获取90天前的时间，格式：yyyy-MM-dd 00:00
     */
    public static  String get90DaysAgoTime()
    {    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long ts = System.currentTimeMillis();
        Date myDate = new Date(ts);
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(myDate);//把当前时间赋给日历
        // Subtracting 90 from the day of month relies on the lenient Calendar rolling back across
        // months and years, so the result is exactly 90 days earlier.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 90);  //设置为前90天
        String threeDay = simpleDateFormat.format(calendar.getTime());
        // Time part fixed at midnight, in the same layout as getNowTime.
        return threeDay+" 00:00";
    }
}
