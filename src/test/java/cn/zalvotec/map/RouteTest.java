/*
 * Tests the trip history screen of device 10001: newest-first order, trip addresses, paging by
 * pulling up, filtering by a day picked in the calendar, and opening a trip in the replay screen.
 * The setup opens the screen and waits for nine rows, so every test starts from the full list.
 * Rows are read through row(), which lays the list out in a tall box first, so every row has a
 * view holder. Results between screens are passed by hand: the test takes the recorded
 * start-for-result intent, builds the next activity from it, and feeds its result back.
 */
package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.map.ui.CalendarActivity;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;
import cn.zalvotec.map.widget.refresh.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The trip history of device 10001 (9 trips in the last 90 days), opened from the statistics screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RouteTest extends MapTestBase {

    /**
     * Set by the setup before each test and read by the helpers and the tests.
     */
    private RouteActivity route;
    private RecyclerView list;

    @Before
    public void openTripHistory() throws Exception {
        map("map_open_route", "map_key_selected_device", located(10001));
        route = Robolectric.buildActivity(RouteActivity.class, opened(RouteActivity.class)).setup().get();
        list = route.findViewById(R.id.rv_route);
        // Each test relies on the history holding exactly nine trips.
        waitForRows(9);
    }

    private void waitForRows(final int count) throws Exception {
        // The adapter count also includes the load-more row while it is shown, as the paging test
        // shows: nine trips plus one row gives ten.
        waitFor(count + " trips", () -> list.getAdapter().getItemCount() == count);
    }

    private View row(int position) {
        // The list is measured and laid out at 1080 by 8000 on every call, so rows 0 to 8 all have
        // view holders; a position that was never laid out has no holder, and the next line would
        // throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String startTime(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_route_start_time)).getText().toString();
    }

    private void touch(View v, int action, int y) {
        // A single pointer at x = 100 and the given y, with down time and event time both now and
        // meta state 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool only after the view has handled it.
        e.recycle();
    }

    @Test
    public void tripsComeNewestFirstWithTheirAddressesAndPageOn() throws Exception {
        for (int i = 1; i < 9; i++) {
            // Start times are compared as strings, so this relies on their date-first format;
            // strictly greater means no two trips share a start time. For i = 1, row 0 must sort
            // after row 1.
            assertTrue(startTime(i - 1).compareTo(startTime(i)) > 0);
        }
        // Addresses fill in after the rows, so the wait is on the end address of the last row.
        waitFor("the addresses", () -> ((TextView) row(8).findViewById(R.id.iv_route_end_addr)).length() > 0);
        String start = ((TextView) row(0).findViewById(R.id.iv_route_start_addr)).getText().toString();
        String end = ((TextView) row(0).findViewById(R.id.iv_route_end_addr)).getText().toString();
        assertTrue(start.contains("号"));
        // Fails if either address of the first trip still contains a double quote.
        assertFalse("the geocoder's JSON string shows without its quote marks", (start + end).contains("\""));

        RefreshLayout refresh = route.findViewById(R.id.rfl_refresh);
        // The list is laid out before the gesture, so the refresh layout sees positioned rows.
        row(0);
        // The finger moves up 200 px, from y = 800 to y = 600, and lifts: a pull-up that asks for
        // the next page.
        touch(refresh, MotionEvent.ACTION_DOWN, 800);
        touch(refresh, MotionEvent.ACTION_MOVE, 600);
        touch(refresh, MotionEvent.ACTION_UP, 600);
        // Right after release the list holds nine trips plus one load-more row, which makes ten.
        assertEquals("the load-more row", 10, list.getAdapter().getItemCount());
        // When the count is back to nine, the load-more row has gone and the next page added no
        // trips.
        waitForRows(9);
    }

    @Test
    public void calendarMarksTripDaysAndAPickedDayReloadsTheList() throws Exception {
        TreeMap<String, Integer> tripsPerDay = new TreeMap<>();
        for (int i = 0; i < 9; i++) {
            // The first ten characters of the start time are the date; merge with Integer::sum
            // counts trips that fall on the same day. The TreeMap keeps dates sorted, so
            // firstKey() is the earliest one.
            tripsPerDay.merge(startTime(i).substring(0, 10), 1, Integer::sum);
        }
        route.findViewById(R.id.iv_head_right).performClick();
        // The same intent is used later to hand the calendar's result back to the trip list.
        ShadowActivity.IntentForResult asked = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), asked.intent.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        final RecyclerView months = calendar.findViewById(R.id.rv_calendar);
        // A 90-day history can span four calendar months, so at least four month rows are awaited.
        waitFor("the months", () -> months.getAdapter().getItemCount() >= 4);

        TreeMap<String, View> marked = markedDays(months);
        // The dotted days must match the trip days exactly, with no day missing and no extra day.
        assertEquals(tripsPerDay.keySet(), marked.keySet());

        String day = tripsPerDay.firstKey();
        marked.get(day).performClick();
        // Picking a day finishes the calendar at once, with RESULT_OK.
        assertTrue(calendar.isFinishing());
        ShadowActivity picked = shadowOf(calendar);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // Robolectric does not pass results between activities, so the calendar's result is
        // delivered to the trip list here.
        shadowOf(route).receiveResult(asked.intent, picked.getResultCode(), picked.getResultIntent());
        // The reloaded list holds exactly that day's trips, and each of them starts on that date.
        waitForRows(tripsPerDay.get(day));
        for (int i = 0; i < tripsPerDay.get(day); i++) {
            assertTrue(startTime(i).startsWith(day));
        }
    }

    /** The calendar's day cells that carry the trip dot, by date. */
    private static TreeMap<String, View> markedDays(RecyclerView months) {
        // Only rows that are laid out count as children, so the month list gets a 20000 px height
        // to lay out every month.
        months.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 1080, 20000);
        TreeMap<String, View> out = new TreeMap<>();
        for (int i = 0; i < months.getChildCount(); i++) {
            View month = months.getChildAt(i);
            // The title is split on runs of non-digits, and its first two numbers are used as year
            // and month.
            String[] ym = ((TextView) month.findViewById(R.id.tv_calendar_title)).getText().toString().split("\\D+");
            RecyclerView days = month.findViewById(R.id.rv_item_calendar);
            for (View cell : cells(days)) {
                if (cell.findViewById(R.id.tv_dot).getVisibility() == View.VISIBLE) {
                    String d = ((TextView) cell.findViewById(R.id.tv_date)).getText().toString();
                    // The day is zero-padded to match the yyyy-MM-dd keys, so a cell reading 7
                    // becomes 07.
                    out.put(String.format("%s-%s-%02d", ym[0], ym[1], Integer.parseInt(d)), cell);
                }
            }
        }
        return out;
    }

    /**
     * Copies only the children that exist, which are the day cells that have been laid out.
     */
    private static List<View> cells(ViewGroup days) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            out.add(days.getChildAt(i));
        }
        return out;
    }

    @Test
    public void aTripCardReplaysThatTrip() throws Exception {
        String start = startTime(0);
        // The click goes to the card's root view.
        row(0).findViewById(R.id.ll_root).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(route).getNextStartedActivityForResult();
        Intent i = asked.intent;
        assertEquals(TrailReplayActivity.class.getName(), i.getComponent().getClassName());
        // The replay screen gets the trip through its start time, sent under the "start_time"
        // extra.
        assertEquals(start, i.getStringExtra("start_time"));

        final TrailReplayActivity replay = Robolectric.buildActivity(TrailReplayActivity.class, i).setup().get();
        // The end marker appearing is taken as the sign that the trail has been drawn.
        waitFor("the trip's trail", () -> !markers(mapOf(replay.getWindow().getDecorView()), R.mipmap.icon_end).isEmpty());
        // The range selector stays hidden because the trip is already given.
        assertEquals(View.GONE, replay.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertEquals("蓝色电动车", text(replay, R.id.tv_playback_player_control_and_show_title));
        // The time shown, compared as a string, is not earlier than the trip's start.
        assertFalse(text(replay, R.id.tv_playback_player_control_and_show_time).compareTo(start) < 0);
    }
}
