/*
 * Checks the battery screen of vehicle 10002, opened through component_statistics. After the
 * temperature figure appears, the test fetches the same reply straight from the server and
 * compares the four figures at two decimals. It then compares the charts under the day, week and
 * month tabs, with days() filtering the reply to the expected range each time. Next, the day
 * view's date opens the calendar, whose month grids, day cells and dots are checked. A day is
 * picked there, and its result is handed back to the battery screen, which must show that day
 * alone.
 */
package cn.zalvotec.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.statistics.ui.BatteryActivity;
import cn.zalvotec.statistics.ui.CalendarActivity;
import cn.zalvotec.statistics.utils.DateUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** Battery figures and the three charts by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest extends ScreenTestBase {

    private BatteryActivity screen;
    /**
     * Set once inside the test; days() reads it, so it must be filled before any chart check.
     */
    private JsonObject reply;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LineDataSet chart(int id) {
        // Only the first data set of each chart is compared.
        return ((LineChart) screen.findViewById(id)).getData().getDataSetByIndex(0);
    }

    /** The server's days from..today in date order. */
    private List<JsonObject> days(LocalDate from) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("Items")) {
            LocalDate d = LocalDate.parse(e.getAsJsonObject().get("Date").getAsString());
            // Keeps items dated from the given day through today, both included and in the reply's
            // own order. A day the reply lacks gives an empty list, so callers that use get(0)
            // would fail.
            if (!d.isBefore(from) && !d.isAfter(LocalDate.now())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Voltage on the top chart and mileage on the bottom chart, day by day; the middle chart in % of the top. */
    private void assertCharts(List<JsonObject> expected) {
        assertEquals(expected.size(), chart(R.id.chart_top).getEntryCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).get("Voltage").getAsDouble(), chart(R.id.chart_top).getEntryForIndex(i).getY(), 0.001);
            assertEquals(expected.get(i).get("Mileage").getAsDouble(), chart(R.id.chart_bottom).getEntryForIndex(i).getY(), 0.001);
            // The middle chart's Y values are percentages, so only the entry data is matched: a
            // Date of yyyy-MM-dd must appear as yyyyMMdd.
            assertEquals(expected.get(i).get("Date").getAsString().replace("-", ""), chart(R.id.chart_middle).getEntryForIndex(i).getData());
        }
    }

    /** The calendar's cell of a day, from the month grids the adapter has bound. */
    private View cell(RecyclerView months, LocalDate d) {
        // The adapter's last position is the current month, and each month back moves one position
        // down. With 4 items, a day in last month maps to 4 - 1 - 1 = 2.
        int month = months.getAdapter().getItemCount() - 1 - (int) ChronoUnit.MONTHS.between(YearMonth.from(d), YearMonth.now());
        RecyclerView grid = months.findViewHolderForAdapterPosition(month).itemView.findViewById(R.id.rv_item_calendar);
        // getValue() % 7 turns Sunday into 0 and Monday to Saturday into 1 to 6, which is the
        // number of blank cells before day 1. In a month starting on a Wednesday (3), day 10 sits
        // at 3 + 10 - 1 = 12.
        return grid.findViewHolderForAdapterPosition(d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1).itemView;
    }

    private void tab(int position) {
        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(position).select();
        // Runs the main looper so the tab's redraw finishes before the charts are read.
        idle();
    }

    @Test
    public void figuresAndChartsShowTheServerValues() throws Exception {
        Intent intent = open("component_statistics", "statistics_open_battery", device(10002), BatteryActivity.class.getName());
        screen = Robolectric.buildActivity(BatteryActivity.class, intent).setup().get();
        waitFor("the battery answer", new Condition() {
            @Override
            public boolean holds() {
                return !text(R.id.tv_user_main_new_environment_temperature_data).isEmpty();
            }
        });
        // The query is built with DateUtil so that it covers the same range the screen asks for.
        reply = new Gson().fromJson(server("api/Ter/GetBatteryStatisticsInfo?terId=10002&key=k&startTime="
                + DateUtil.getSevralMonthsAgoAndFirstDayTime(3) + "&endTime=" + DateUtil.getStringDateShort()), JsonObject.class);

        assertEquals(String.format("%.2f", reply.get("Temp").getAsDouble()), text(R.id.tv_user_main_new_environment_temperature_data));
        assertEquals(String.format("%.2f", reply.get("Voltage").getAsDouble()), text(R.id.tv_user_main_new_outer_electric_tension_data));
        assertEquals(String.format("%.2f", reply.get("Battery").getAsDouble()), text(R.id.tv_user_main_new_forecast_electric_quantity_data));
        assertEquals(String.format("%.2f", reply.get("MileageLife").getAsDouble()), text(R.id.tv_user_main_new_forecast_endurance_data));

        LocalDate today = LocalDate.now();
        assertCharts(days(today));
        // The first middle entry is the base of the percentages, so it must be exactly 100.
        assertEquals(100, chart(R.id.chart_middle).getEntryForIndex(0).getY(), 0.001);

        tab(1);
        // The week starts on Sunday: on a Wednesday (3) it goes back three days, and on a Sunday
        // (7 % 7 = 0) it stays on today.
        assertCharts(days(today.minusDays(today.getDayOfWeek().getValue() % 7)));
        tab(2);
        assertCharts(days(today.withDayOfMonth(1)));

        // The day view's date opens the calendar: four months up to today, days with mileage dotted, today circled.
        tab(0);
        screen.findViewById(R.id.tv_date_show).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(BatteryActivity.REQUEST_CODE_VEHICLE_AND_CALENDAR, asked.requestCode);
        // The calendar is given the end of today as its last moment.
        assertEquals(today + " 23:59:59", asked.intent.getStringExtra("endTime"));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        idle();
        RecyclerView months = calendar.findViewById(R.id.rv_calendar);
        assertEquals(4, months.getAdapter().getItemCount());
        // The last day of the previous month; the loop below runs from the first of that month
        // until the month after the current one begins.
        LocalDate last = today.withDayOfMonth(1).minusDays(1);
        for (LocalDate d = last.withDayOfMonth(1); d.getMonth() != today.plusMonths(1).getMonth(); d = d.plusDays(1)) {
            View c = cell(months, d);
            assertEquals(String.valueOf(d.getDayOfMonth()), ((TextView) c.findViewById(R.id.tv_date)).getText().toString());
            // Only today's cell has a background.
            assertEquals(d.equals(today), c.findViewById(R.id.tv_date).getBackground() != null);
            // Future days are not clickable, and their dots are not checked.
            assertEquals(!d.isAfter(today), c.hasOnClickListeners());
            if (!d.isAfter(today)) {
                assertEquals(days(d).get(0).get("Mileage").getAsDouble() > 0, c.findViewById(R.id.tv_dot).getVisibility() == View.VISIBLE);
            }
        }

        // Picking last month's latest day with a ride returns 0x7C; the day view then shows that day's values.
        LocalDate pick = last;
        // Walks back from the month's last day to the latest day with mileage, but stops at day 1
        // even when that day has none.
        while (pick.getDayOfMonth() > 1 && days(pick).get(0).get("Mileage").getAsDouble() == 0) {
            pick = pick.minusDays(1);
        }
        cell(months, pick).performClick();
        assertEquals(BatteryActivity.RESULT_CODE_ROUTE_AND_CALENDAR, shadowOf(calendar).getResultCode());
        assertEquals(pick + " 00:00:00", shadowOf(calendar).getResultIntent().getStringExtra("startTime"));
        // Delivers the calendar's result to the battery screen as if the calendar had finished.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        idle();
        // The chosen day is shown as yyyy.MM.dd.
        assertEquals(pick.toString().replace("-", "."), text(R.id.tv_date_show));
        assertCharts(days(pick).subList(0, 1));
    }
}
