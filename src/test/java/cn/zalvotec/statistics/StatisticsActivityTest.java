/*
 * Checks the ride statistics of vehicle 10002, opened through component_statistics, and the way to
 * the trip history. When the ride count shows, the test asks the server directly for the same
 * 90-day window, starting from the screen's own get90DaysAgoTime. It sums the day rows for the
 * current week and for today, and the month rows for the current month. Each sum is compared with
 * the mileage and count shown after switching tabs. Last, the header's right icon must start the
 * map module's route screen.
 */
package cn.zalvotec.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import cn.zalvotec.statistics.remote.StatisticsModel;
import cn.zalvotec.statistics.ui.StatisticsActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/** Ride statistics by day, week and month, and the way to the trip history. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest extends ScreenTestBase {

    private StatisticsActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The server's rows of device 10002 over the screen's 90 days: QueryType 3 by day, 2 by month. */
    private StatisticsModel.ExtraDataBean[] rows(String queryType) throws Exception {
        // The end time is taken to the minute; both times are URL-encoded because they contain a
        // space.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        String body = server("api/TrackLog/GetTrackCountInfo?QueryType=" + queryType + "&TerID=10002&key=k&StartTime="
                + URLEncoder.encode(StatisticsActivity.get90DaysAgoTime(), "UTF-8") + "&EndTime=" + URLEncoder.encode(now, "UTF-8"));
        return new Gson().fromJson(body, StatisticsModel.class).ExtraData.toArray(new StatisticsModel.ExtraDataBean[0]);
    }

    /** Mileage and ride count of the rows from..to (day rows) or of the month of from (month rows). */
    private double[] sum(StatisticsModel.ExtraDataBean[] rows, LocalDate from, LocalDate to, boolean months) {
        double[] s = new double[2];
        for (StatisticsModel.ExtraDataBean r : rows) {
            // Month rows are placed on day 1 of their month, and day rows use TimeNumber as the
            // day of the month.
            LocalDate d = LocalDate.of(r.TimeYear, r.TimeMonth, months ? 1 : r.TimeNumber);
            // Month rows count only for the month of from; day rows count from from through to,
            // both included.
            boolean in = months ? d.equals(from.withDayOfMonth(1)) : !d.isBefore(from) && !d.isAfter(to);
            if (in) {
                s[0] += r.SumTotalMileage;
                // Duplicate rows for one day are both added.
                s[1] += r.SumCount;
            }
        }
        return s;
    }

    private void assertShown(double[] expected) {
        // The tolerance allows for the shown mileage being rounded, for example to two places.
        assertEquals(expected[0], Double.parseDouble(text(R.id.tv_this_week_ride_mileages)), 0.006);
        // The summed count is kept as a double and cut to an int for the comparison.
        assertEquals((int) expected[1], Integer.parseInt(text(R.id.tv_this_week_ride_times)));
    }

    @Test
    public void mileageByDayWeekMonthFromTheServerTrips() throws Exception {
        Intent intent = open("component_statistics", "statistics_open_travel", device(10002),
                StatisticsActivity.class.getName());
        screen = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        waitFor("both statistics answers", new Condition() {
            @Override
            public boolean holds() {
                return !text(R.id.tv_this_week_ride_times).isEmpty();
            }
        });
        StatisticsModel.ExtraDataBean[] days = rows("3");
        LocalDate today = LocalDate.now();
        // The week runs Sunday to Saturday: on a Saturday (6) it goes back six days, and on a
        // Sunday (7 % 7 = 0) it goes back none.
        LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);

        // The week tab opens on the current week (Sunday to Saturday).
        assertShown(sum(days, sunday, sunday.plusDays(6), false));

        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(0).select();
        // Runs the looper so the tab's new totals are on screen before they are read.
        idle();
        assertShown(sum(days, today, today, false));

        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(2).select();
        idle();
        // The month tab is compared with the month rows, QueryType 2, for the current month.
        assertShown(sum(rows("2"), today, today, true));

        // "Trip history" opens the route screen of the map module.
        screen.findViewById(R.id.iv_head_right).performClick();
        idle();
        assertEquals("cn.zalvotec.map.ui.RouteActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
