package cn.zalvotec.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import cn.zalvotec.statistics.ui.BatteryActivity;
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

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J22: battery figures and the three charts by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest extends ScreenTestBase {

    private BatteryActivity screen;
    private JsonObject reply;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LineDataSet chart(int id) {
        return ((LineChart) screen.findViewById(id)).getData().getDataSetByIndex(0);
    }

    /** The server's days from..today in date order. */
    private List<JsonObject> days(LocalDate from) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("Items")) {
            LocalDate d = LocalDate.parse(e.getAsJsonObject().get("Date").getAsString());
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
            assertEquals(expected.get(i).get("Date").getAsString().replace("-", ""), chart(R.id.chart_middle).getEntryForIndex(i).getData());
        }
    }

    private void tab(int position) {
        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(position).select();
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
        reply = new Gson().fromJson(server("api/Ter/GetBatteryStatisticsInfo?terId=10002&key=k&startTime="
                + DateUtil.getSevralMonthsAgoAndFirstDayTime(3) + "&endTime=" + DateUtil.getStringDateShort()), JsonObject.class);

        assertEquals(String.format("%.2f", reply.get("Temp").getAsDouble()), text(R.id.tv_user_main_new_environment_temperature_data));
        assertEquals(String.format("%.2f", reply.get("Voltage").getAsDouble()), text(R.id.tv_user_main_new_outer_electric_tension_data));
        assertEquals(String.format("%.2f", reply.get("Battery").getAsDouble()), text(R.id.tv_user_main_new_forecast_electric_quantity_data));
        assertEquals(String.format("%.2f", reply.get("MileageLife").getAsDouble()), text(R.id.tv_user_main_new_forecast_endurance_data));

        LocalDate today = LocalDate.now();
        assertCharts(days(today));
        assertEquals(100, chart(R.id.chart_middle).getEntryForIndex(0).getY(), 0.001);

        tab(1);
        assertCharts(days(today.minusDays(today.getDayOfWeek().getValue() % 7)));
        tab(2);
        assertCharts(days(today.withDayOfMonth(1)));
    }
}
