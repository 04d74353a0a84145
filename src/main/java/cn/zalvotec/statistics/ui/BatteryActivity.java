/*
 * Shows battery statistics for one device. A single request covers the span from mStartTime to
 * mEndTime, and its parsed result is kept in hashMap. Three LineChartManager charts are redrawn
 * from that result for a day, week or month view. subscribeUI fills the four summary values and
 * triggers the first draw. The tab listener, the arrow clicks and the calendar result only change
 * mClickType, a per-mode index or mStrSelectDate, then call showLineChart again. showLineChart
 * copies the chosen period into incomeBeanList, updates the label and arrow icons, and gives all
 * three charts the same list and peak voltage.
 */
package cn.zalvotec.statistics.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.remote.entity.BatteryEntity;
import cn.zalvotec.statistics.remote.entity.BatteryWeekEntity;
import cn.zalvotec.statistics.utils.BatteryInfoParse;
import cn.zalvotec.statistics.utils.DateUtil;
import cn.zalvotec.statistics.utils.LineChartManager;
import cn.zalvotec.msg.utils.TabUtils;

import com.github.mikephil.charting.charts.LineChart;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BatteryActivity extends BaseActivity {

    /**
     * Each constant equals the position of its tab in initView, so a tab position can be stored
     * straight into mClickType; onClick and showDWMColor compare against the literals 0, 1 and 2
     * with the same meaning.
     */
    private static final int DAY = 0;
    private static final int WEEK = 1;
    private static final int MONTH = 2;
    private int mClickType = DAY;

    private LineChartManager lineChartManagerTop;
    private LineChartManager lineChartManagerMiddle;
    private LineChartManager lineChartManagerBottom;
    /**
     * Entries of the period on screen; cleared and refilled on each showLineChart call and handed
     * to all three charts.
     */
    private List<BatteryEntity> incomeBeanList = new ArrayList<>();
    private TabLayout mTabDateSelete;

    private LinearLayout mLlBattaryInfo;

    private TextView mTvUserMainNewEnvironmentTemperatureData;
    private TextView mTvUserMainNewOuterElectricTensionData;
    private TextView mTvUserMainNewForecastElectricQuantityData;
    private TextView mTvUserMainNewForecastEnduranceData;
    private TextView mTvDateShow;
    private View mIvDateShowArrowDown;
    private ImageView ivDateShowArrowLeft;
    private ImageView ivDateShowArrowRight;
    private Device mDevice;//在线电动车
    private String mStartTime;
    private String mEndTime;
    /**
     * Entries for mStrSelectDate, looked up again from hashMap on every day-mode draw; null when
     * that date has no key.
     */
    private ArrayList<BatteryEntity> dayList;
    private Drawable drawable_2;
    private TextView mTvBatteryInfoBottomTip;
    private int dayCount = 0;//点击计数天
    private int weekCount = 0;//点击计数周
    private int monthCount = 0;//点击计数月
    /**
     * Date keys for day navigation; dayCount indexes it, and index 0 is where day navigation
     * starts.
     */
    private ArrayList<String> listDateForSeveralMonths;
    /**
     * Taken from hashMap on the first week-mode draw after the response, then kept; weekCount
     * indexes it.
     */
    private ArrayList<BatteryWeekEntity> weekList;
    /**
     * Taken from hashMap on the first month-mode draw after the response, then kept; monthCount
     * indexes it.
     */
    private ArrayList<ArrayList<BatteryEntity>> monthList;
    private BatteryInfoParse mBatteryInfoParse;
    /**
     * Result of parseBatteryInfo; null until the response arrives, so a draw before that finds no
     * entries.
     */
    private HashMap<String, Object> hashMap;
    /**
     * Holds the highest voltage of the entries currently shown. It is reset before each draw.
     */
    private double voltageValue;
    /**
     * Day key as eight digits with no hyphens, used to look up the day's entries in hashMap and to
     * build the dotted label.
     */
    private String mStrSelectDate;
    /**
     * Subscription of the data request, disposed in onDestroy so a late response does not write
     * into a destroyed screen.
     */
    private Disposable mDisposable;
    /**
     * Request code for the calendar picker; onActivityResult applies a result only when it returns
     * with RESULT_CODE_ROUTE_AND_CALENDAR.
     */
    public static final int REQUEST_CODE_VEHICLE_AND_CALENDAR = 0x85;
    public static final int RESULT_CODE_ROUTE_AND_CALENDAR = 0x7C;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        // The intent must carry this device, since subscribeUI reads its TerId without a null
        // check.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        // initView must run before addListener, which registers on the tab strip that initView
        // looks up.
        initView();
        addListener(R.id.rl_return, R.id.iv_date_show_arrow_left, R.id.tv_date_show, R.id.iv_date_show_arrow_down, R.id.iv_date_show_arrow_right);
        subscribeUI();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_battery_info);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        mTabDateSelete = findViewById(R.id.tab_date_selete);
        // The day tab is selected as it is added, before the tab listener exists, so no selection
        // callback fires for it.
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_day1)), true);
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_week)));
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_month)));
        // Queued with post so the indicator is adjusted later on the UI thread, after the tabs
        // added above are in place.
        mTabDateSelete.post(new Runnable() {
            @Override
            public void run() {
                TabUtils.setIndicator(mTabDateSelete, 32, 32);
            }
        });
        mLlBattaryInfo = findViewById(R.id.ll_battary_info);
        mTvUserMainNewEnvironmentTemperatureData = findViewById(R.id.tv_user_main_new_environment_temperature_data);//环境温度
        mTvUserMainNewOuterElectricTensionData = findViewById(R.id.tv_user_main_new_outer_electric_tension_data);//电池电压
        mTvUserMainNewForecastElectricQuantityData = findViewById(R.id.tv_user_main_new_forecast_electric_quantity_data);//电池容量
        mTvUserMainNewForecastEnduranceData = findViewById(R.id.tv_user_main_new_forecast_endurance_data);//预测续航
        mTvDateShow = findViewById(R.id.tv_date_show);
        mIvDateShowArrowDown = findViewById(R.id.iv_date_show_arrow_down);

        LineChart mLineChartTop = findViewById(R.id.chart_top);
        lineChartManagerTop = new LineChartManager(mLineChartTop, this);

        LineChart mLineChartMiddle = findViewById(R.id.chart_middle);
        lineChartManagerMiddle = new LineChartManager(mLineChartMiddle, this);

        LineChart mLineChartBottom = findViewById(R.id.chart_bottom);
        lineChartManagerBottom = new LineChartManager(mLineChartBottom, this);
        drawable_2 = getResources().getDrawable(R.drawable.fade_blue);

        ivDateShowArrowRight = (ImageView) findViewById(R.id.iv_date_show_arrow_right);
        ivDateShowArrowLeft = (ImageView) findViewById(R.id.iv_date_show_arrow_left);

        String tip1 = getString(R.string.text_battery_temperature_tip1);
        String tip2 = getString(R.string.text_battery_temperature_tip2);
        // The temperature figure inside the tip is fixed at 0 and coloured red through an HTML
        // font tag that Html.fromHtml renders.
        String temperature = "<font" + " color='#FE5656'>0</font>";
        mTvBatteryInfoBottomTip = (TextView) findViewById(R.id.tv_battery_info_bottom_tip);
        mTvBatteryInfoBottomTip.setText(Html.fromHtml(tip1 + temperature + tip2));
    }

    /**
     * After the base class handles the clickable view ids, also listens to the tab strip:
     * selecting a tab stores its position as the mode and redraws. Each mode keeps its own index,
     * so returning to a tab shows the period last chosen there; reselecting does nothing.
     */
    @Override
    protected void addListener(int... viewIds) {
        super.addListener(viewIds);
        mTabDateSelete.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mClickType = tab.getPosition();
                showLineChart();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds one request for the device's battery statistics, shows the loading dialog and runs it
     * on the computation scheduler. Results are observed on the main thread so the views can be
     * updated, and both the success and the error path dismiss the dialog.
     */
    @SuppressLint("CheckResult")
    private void subscribeUI() {
        StringRequest r = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/Ter/GetBatteryStatisticsInfo";
            }
        };
        // The span starts at the date DateUtil gives for argument 3 and ends at its short
        // current-date string; that end date, with hyphens removed, is the first day selected.
        mStartTime = DateUtil.getSevralMonthsAgoAndFirstDayTime(3);
        mEndTime = DateUtil.getStringDateShort();
        mStrSelectDate = mEndTime.replace("-", "");
        r.addParams("terId", String.valueOf(mDevice.TerId));
        r.addParams("key", "YOUR_API_KEY");
        r.addParams("startTime", mStartTime);
        r.addParams("endTime", mEndTime);
        mLoadingDialog.show();

        // Created before the request, so it already exists by the time the date label can be
        // clicked.
        mBatteryInfoParse = new BatteryInfoParse(getApplicationContext());
        mDisposable = r.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A JSONException here or a failed unboxing below is routed by RxJava to
                        // the error consumer, which still dismisses the dialog.
                        JSONObject json = new JSONObject(s);
                        hashMap = mBatteryInfoParse.parseBatteryInfo(json, mStartTime);
                        // Each value is unboxed from Object, so these keys must map to Double
                        // values.
                        double temp = (double) hashMap.get("Temp");
                        double voltage = (double) hashMap.get("Voltage");
                        double battery = (double) hashMap.get("Battery");
                        double mileageLife = (double) hashMap.get("MileageLife");
                        listDateForSeveralMonths = (ArrayList<String>) hashMap.get("listDateForSeveralMonths");
                        // A value of exactly 0.0 is shown as "--"; anything else gets two decimals
                        // in the default locale, e.g. 3.5 becomes "3.50".
                        mTvUserMainNewEnvironmentTemperatureData.setText(0.0 == temp ? "--" : (String.format("%.2f", temp)));
                        mTvUserMainNewOuterElectricTensionData.setText(0.0 == voltage ? "--" : (String.format("%.2f", voltage)));
                        mTvUserMainNewForecastElectricQuantityData.setText(0.0 == battery ? "--" : (String.format("%.2f", battery)));
                        mTvUserMainNewForecastEnduranceData.setText(0.0 == mileageLife ? "--" : (String.format("%.2f", mileageLife)));

                        // First draw, using the starting mode and indexes now that hashMap is set.
                        showLineChart();
                        mLoadingDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * 初始化折线
     */

    private void showLineChart() {
        // Each case shows or hides the summary block and the calendar arrow, then refills
        // incomeBeanList from the period chosen by that mode's index.
        switch (mClickType) {
            case DAY:
                mLlBattaryInfo.setVisibility(View.VISIBLE);
                mIvDateShowArrowDown.setVisibility(View.VISIBLE);
                incomeBeanList.clear();
                if (hashMap != null) {
                    // Looked up on every draw so a new mStrSelectDate takes effect; a date without
                    // a key yields null, leaving the list empty and the label as it was.
                    dayList = (ArrayList<BatteryEntity>) hashMap.get(mStrSelectDate);
                }
                if (dayList != null) {
                    incomeBeanList.addAll(dayList);
                    // Turns the eight-digit key into a dotted year.month.day label.
                    mTvDateShow.setText(mStrSelectDate.substring(0, 4) + "." + mStrSelectDate.substring(4, 6) + "." + mStrSelectDate.substring(6, 8));
                }
                break;
            case WEEK:
                mLlBattaryInfo.setVisibility(View.GONE);
                mIvDateShowArrowDown.setVisibility(View.GONE);
                incomeBeanList.clear();

                // Read from hashMap only while weekList is still null, so later draws reuse the
                // same list.
                if (hashMap != null && weekList == null) {
                    weekList = (ArrayList<BatteryWeekEntity>) hashMap.get("weekList");
                }
                if (weekList != null) {
                    // A week whose entry list is null still updates the label with its tradeDate.
                    if (weekList.get(weekCount).mWeekList != null) {
                        incomeBeanList.addAll(weekList.get(weekCount).mWeekList);
                    }
                    mTvDateShow.setText(weekList.get(weekCount).tradeDate);
                }
                break;
            case MONTH:
                mLlBattaryInfo.setVisibility(View.GONE);
                mIvDateShowArrowDown.setVisibility(View.GONE);
                incomeBeanList.clear();
                if (hashMap != null && monthList == null) {
                    monthList = (ArrayList<ArrayList<BatteryEntity>>) hashMap.get("monthList");
                }
                if (monthList != null) {
                    if (monthList.get(monthCount) != null) {
                        incomeBeanList.addAll(monthList.get(monthCount));
                        // The label takes the first four and next two characters of the first
                        // entry's tradeDate, so a non-null month list is expected to hold at least
                        // one entry.
                        String tradeDate = monthList.get(monthCount).get(0).tradeDate;
                        mTvDateShow.setText(tradeDate.substring(0, 4) + "." + tradeDate.substring(4, 6));
                    }
                }

                break;
        }
        // Arrow icons are reset from the current index on every draw, overriding any icon the
        // caller set just before.
        showDWMColor();
        // Peak voltage starts from 0: for voltages 12.1, 12.8 and 12.4 it ends at 12.8, and an
        // empty list leaves 0.
        voltageValue = 0;
        for (BatteryEntity item : incomeBeanList) {
            if (voltageValue < item.voltageValue) {
                voltageValue = item.voltageValue;
            }
        }

        // Charts are redrawn only when there is at least one entry; all three get the same list,
        // colour, mode and peak, and differ only in the fifth argument (1, 2, 3).
        if (incomeBeanList.size() > 0) {
            lineChartManagerTop.showLineChart(
                    incomeBeanList,
                    "",
                    getResources().getColor(R.color.user_main_bg_blue),
                    mClickType,
                    1, voltageValue);
            lineChartManagerMiddle.showLineChart(
                    incomeBeanList,
                    "",
                    getResources().getColor(R.color.user_main_bg_blue),
                    mClickType,
                    2, voltageValue);

            lineChartManagerBottom.showLineChart(
                    incomeBeanList,
                    "",
                    getResources().getColor(R.color.user_main_bg_blue),
                    mClickType,
                    3, voltageValue);
        }
        // The fill drawable is applied after the data on every call, including when no entries
        // were drawn.
        lineChartManagerTop.setChartFillDrawable(drawable_2);
        lineChartManagerMiddle.setChartFillDrawable(drawable_2);
        lineChartManagerBottom.setChartFillDrawable(drawable_2);
    }

    /**
     * The left arrow raises the current mode's index and the right arrow lowers it, each stopping
     * at the ends of the list and greying the arrow that can go no further. The date label opens
     * the calendar only in day mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_date_show_arrow_left) {
            // Moving left always leaves a later period to return to, so the right arrow is
            // re-enabled first.
            ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            if (mClickType == 0) {
                if (listDateForSeveralMonths == null) {
                    return;
                }
                // Advances only below the last index; e.g. with 5 dates and dayCount 3 it becomes
                // 4, equal to size - 1, so the left arrow is greyed.
                if (dayCount < listDateForSeveralMonths.size() - 1) {
                    dayCount += 1;
                    if (dayCount == listDateForSeveralMonths.size() - 1) {
                        //按钮变灰
                        ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                    }
                    // Day mode also moves the lookup key to the date at the new index.
                    mStrSelectDate = listDateForSeveralMonths.get(dayCount);
                    showLineChart();
                }
            } else if (mClickType == 1) {
                if (weekList == null) {
                    return;
                }
                if (weekCount < weekList.size() - 1) {
                    weekCount += 1;
                    if (weekCount == weekList.size() - 1) {
                        //按钮变灰
                        ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                    }
                    showLineChart();
                }
            } else if (mClickType == 2) {
                if (monthList == null) {
                    return;
                }
                if (monthCount < monthList.size() - 1) {
                    monthCount += 1;
                    if (monthCount == monthList.size() - 1) {
                        //按钮变灰
                        ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                    }
                    showLineChart();
                }
            }
        } else if (id == R.id.tv_date_show || id == R.id.iv_date_show_arrow_down) {
            if (mClickType == 0) {
                // Opens the picker only when the parser collected calendar entries; the end date
                // is sent with a 23:59:59 time appended.
                if (mBatteryInfoParse.listRouteCalendarEntities.size() > 0) {
                    Intent intent = new Intent(this, CalendarActivity.class);
                    intent.putExtra("endTime", mEndTime + " 23:59:59");
                    intent.putExtra("RouteCalendarList", mBatteryInfoParse.listRouteCalendarEntities);
                    // The chosen date comes back in onActivityResult under
                    // REQUEST_CODE_VEHICLE_AND_CALENDAR.
                    startActivityForResult(intent, REQUEST_CODE_VEHICLE_AND_CALENDAR);
                }
            }
        } else if (id == R.id.iv_date_show_arrow_right) {
            ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
            if (mClickType == 0) {
                // No null check on the lists here, because an index above 0 can only have been set
                // while the matching list existed.
                if (dayCount > 0) {
                    dayCount -= 1;
                    if (dayCount == 0) {
                        //按钮变灰
                        ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                    }
                    mStrSelectDate = listDateForSeveralMonths.get(dayCount);
                    showLineChart();
                }
            } else if (mClickType == 1) {
                if (weekCount > 0) {
                    weekCount -= 1;
                    if (weekCount == 0) {
                        //按钮变灰
                        ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                    }
                    showLineChart();
                }
            } else if (mClickType == 2) {
                if (monthCount > 0) {
                    monthCount -= 1;
                    if (monthCount == 0) {
                        //按钮变灰
                        ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                    }
                    showLineChart();
                }
            }
        }
    }

    /**
     * 按照天周月点击时改变箭头颜色样式
     */
    public void showDWMColor() {
        // Index 0 is tested first, so a one-element list shows the left arrow enabled and the
        // right greyed; each mode does nothing while its list is null.
        if (mClickType == 0) {
            if (listDateForSeveralMonths != null) {
                if (dayCount == 0) {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                } else if (dayCount == listDateForSeveralMonths.size() - 1) {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                } else {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                }
            }
        } else if (mClickType == 1) {
            if (weekList != null) {
                if (weekCount == 0) {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                } else if (weekCount == weekList.size() - 1) {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                } else {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                }
            }
        } else if (mClickType == 2) {
            if (monthList != null) {
                if (monthCount == 0) {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                } else if (monthCount == monthList.size() - 1) {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                } else {
                    ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                    ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent, such as when the picker closes without a choice, leaves the
        // selection unchanged.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_VEHICLE_AND_CALENDAR:
                    if (resultCode == RESULT_CODE_ROUTE_AND_CALENDAR) {
                        String startTime = data.getStringExtra("startTime");
                        // Only the part before the first space is kept and its hyphens removed,
                        // giving the same key shape as mStrSelectDate.
                        String[] spl = startTime.split(" ");
                        mStrSelectDate = spl[0].replace("-", "");
                        if (listDateForSeveralMonths != null) {
                            // Linear search for the picked key; if several entries match, the last
                            // one sets dayCount.
                            for (int i = 0; i < listDateForSeveralMonths.size(); i++) {
                                if (mStrSelectDate.equals(listDateForSeveralMonths.get(i))) {
                                    dayCount = i;
                                }
                            }
                            if (dayCount == listDateForSeveralMonths.size() - 1) {
                                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                            } else if (dayCount == 0) {
                                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                            } else {
                                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                            }
                            // Redraws the day view at the picked date.
                            showLineChart();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops a pending response from updating views of a finishing
        // screen.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
}
