/*
 * Tests the trail replay screen of device 10001 in the modes passed as map_key_trail_model:
 * drawing, play, pause and step controls, speed cycling, the last-trips and yesterday queries,
 * stay markers and total mileage over a custom range, empty ranges, and range checks. For
 * comparison, the helpers send the same history and last-trip requests straight to the server,
 * with the parameters the screen uses. draws() decides whether the drawn start and end markers
 * match those answers. waitFor polls it, so a query still loading just makes it return false.
 */
package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.map.data.remote.HistoryTrailRequest;
import cn.zalvotec.map.data.remote.NewTrailRequest;
import cn.zalvotec.map.data.remote.model.TrackLogModel;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Trail replay of device 10001, opened from the user home and the agent home. */
@RunWith(RobolectricTestRunner.class)
public class TrailReplayTest extends MapTestBase {

    private static String hoursAgo(double hours) {
        // Fractional hours work: 1/60.0 hours is 60000 ms, one minute, and 0.5 hours is 1800000
        // ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - (long) (hours * 3600000)));
    }

    private TrailReplayActivity open(int trailMode) throws Exception {
        // The mode is passed as given, together with the selected device.
        map("map_open_trail_replay", "map_key_selected_device", located(10001), "map_key_trail_model", trailMode);
        return Robolectric.buildActivity(TrailReplayActivity.class, opened(TrailReplayActivity.class)).setup().get();
    }

    /** Picks the custom range as the date pickers would, then confirms. */
    private static void query(TrailReplayActivity a, String start, String end) {
        ((RadioGroup) a.findViewById(R.id.radioGroup_playback)).check(R.id.radiobutton_custom_route);
        ((TextView) a.findViewById(R.id.tv_playback_start_time)).setText(start);
        ((TextView) a.findViewById(R.id.tv_playback_end_time)).setText(end);
        // The radio button is checked before the times are typed, because picking a range can fill
        // the time fields itself, as picking yesterday does; the typed range is what the confirm
        // button reads.
        a.findViewById(R.id.btn_playback_confirm).performClick();
    }

    private static void waitForTrail(final BaiduMap m) throws Exception {
        waitFor("the trail", () -> !markers(m, R.mipmap.icon_end).isEmpty());
    }

    /** The stand-in server's answer for a time range, as the screen asks for it. */
    private static List<TrackLogModel> history(String start, String end) {
        HistoryTrailRequest request = new HistoryTrailRequest();
        Map<String, String> params = new HashMap<>();
        params.put("terid", "10001");
        params.put("excLocateType", "0");
        params.put("top", "2000");
        params.put("locateTime1", start);
        params.put("locateTime2", end);
        params.put("key", "YOUR_API_KEY");
        request.addParams(params);
        // blockingFirst waits for the request's first result and returns it on the test thread.
        return request.request().blockingFirst();
    }

    /** The server's last trip ("11") or last three trips ("13"). */
    private static List<TrackLogModel> lastTrips(String topnum) {
        NewTrailRequest request = new NewTrailRequest();
        Map<String, String> params = new HashMap<>();
        params.put("terid", "10001");
        params.put("excLocateType", "0");
        params.put("topnum", topnum);
        params.put("key", "YOUR_API_KEY");
        request.addParams(params);
        // Only the point list is returned, not the rest of the response.
        return request.request().blockingFirst().TrackPointList;
    }

    /** The trail starts and ends at the server's second and last but one points; a running trip may gain a point meanwhile. */
    private static boolean draws(BaiduMap m, List<TrackLogModel> rows) {
        List<Marker> start = markers(m, R.mipmap.icon_start), end = markers(m, R.mipmap.icon_end);
        // Anything but exactly one start marker and one end marker counts as not yet drawn.
        if (start.size() != 1 || end.size() != 1) {
            return false;
        }
        // Needs at least three points, or the index lookups throw. With 10 points the start must
        // sit on index 1 and the end on index 8, or on index 7. A tolerance of 1e-9 asks for the
        // same coordinates.
        TrackLogModel first = rows.get(1), last = rows.get(rows.size() - 2), before = rows.get(rows.size() - 3);
        return apart(start.get(0).getPosition(), first.BLatitude, first.BLongitude) < 1e-9
                && (apart(end.get(0).getPosition(), last.BLatitude, last.BLongitude) < 1e-9
                || apart(end.get(0).getPosition(), before.BLatitude, before.BLongitude) < 1e-9);
    }

    @Test
    public void todayPlaysPausesAndSteps() throws Exception {
        // Mode 10186 draws the trail without asking for a range, so the selector is hidden.
        final TrailReplayActivity a = open(10186);
        BaiduMap m = mapOf(a.getWindow().getDecorView());
        waitForTrail(m);
        assertEquals(1, markers(m, R.mipmap.icon_start).size());
        assertFalse(overlays(m, Polyline.class).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertEquals("蓝色电动车", text(a, R.id.tv_playback_player_control_and_show_title));

        final SeekBar progress = a.findViewById(R.id.sb_play_progress);
        // A real 350 ms passes before each click on the play button.
        Thread.sleep(350);
        // This click pauses: afterwards the address text leaves its prompt, and the progress stays
        // fixed for three more seconds.
        a.findViewById(R.id.iv_play_button).performClick();
        idleFor(3000);
        final String prompt = a.getString(R.string.playback_player_and_show_check_address);
        waitFor("the address of the paused point",
                () -> !text(a, R.id.tv_playback_player_control_and_show_check_addr).equals(prompt));
        int paused = progress.getProgress();
        idleFor(3000);
        assertEquals(paused, progress.getProgress());

        // Previous and then next should land one step after the point where previous stopped, and
        // show a different time.
        a.findViewById(R.id.iv_previous_button).performClick();
        final int back = progress.getProgress();
        String time = text(a, R.id.tv_playback_player_control_and_show_time);
        a.findViewById(R.id.iv_next_button).performClick();
        assertEquals(back + 1, progress.getProgress());
        assertNotEquals(time, text(a, R.id.tv_playback_player_control_and_show_time));

        Thread.sleep(350);
        a.findViewById(R.id.iv_play_button).performClick();
        // Clicking play again resumes, and the progress moves more than two steps past that point.
        waitFor("playback to go on", () -> progress.getProgress() > back + 2);
    }

    @Test
    public void lastTripsAndYesterdayDrawTheServersTrailsAndSpeedCycles() throws Exception {
        TrailReplayActivity a = open(10188);
        BaiduMap m = mapOf(a.getWindow().getDecorView());
        waitForTrail(m);
        // Mode 10188 draws the server's last trip.
        assertTrue(draws(m, lastTrips("11")));
        String[] labels = {"2x", "3x", "1x"};
        int[] icons = {R.mipmap.icon_speed2x, R.mipmap.icon_speed3x, R.mipmap.icon_speed1x};
        // Each click moves the speed on from 1x to 2x to 3x and back to 1x; the icon is checked by
        // the resource id it was created from.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.ll_playback_play_speed).performClick();
            assertEquals(labels[i], text(a, R.id.tv_playback_play_speed));
            ImageView icon = a.findViewById(R.id.iv_playback_play_speed);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        a = open(10168);
        final BaiduMap three = mapOf(a.getWindow().getDecorView());
        // Mode 10168 shows the selector with the last-three-trips option checked, and nothing is
        // drawn until confirm is clicked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertTrue(((RadioButton) a.findViewById(R.id.radiobutton_recently_3route)).isChecked());
        a.findViewById(R.id.btn_playback_confirm).performClick();
        waitForTrail(three);
        assertTrue(draws(three, lastTrips("13")));

        // Reset comes before picking yesterday; picking it fills in 00:00 to 23:59 of the date 24
        // hours ago.
        a.findViewById(R.id.ll_playback_play_reset).performClick();
        ((RadioGroup) a.findViewById(R.id.radioGroup_playback)).check(R.id.radiobutton_yesterday_route);
        String day = hoursAgo(24).substring(0, 10);
        assertEquals(day + " 00:00", text(a, R.id.tv_playback_start_time));
        assertEquals(day + " 23:59", text(a, R.id.tv_playback_end_time));
        a.findViewById(R.id.btn_playback_confirm).performClick();
        final List<TrackLogModel> yesterday = history(day + " 00:00", day + " 23:59");
        // The same map is polled until the drawn markers match yesterday's points and no longer
        // the earlier three trips.
        waitFor("yesterday's trail", () -> draws(three, yesterday));
    }

    @Test
    public void customRangeMarksStaysOfFiveMinutesAndSumsTheMileage() throws Exception {
        TrailReplayActivity a = open(0);
        // An 11-hour range, from 25 hours ago to 14 hours ago.
        String start = hoursAgo(25), end = hoursAgo(14);
        query(a, start, end);
        BaiduMap m = mapOf(a.getWindow().getDecorView());
        waitForTrail(m);

        List<TrackLogModel> points = history(start, end);
        int stays = 0;
        double km = 0;
        for (int i = 0; i < points.size(); i++) {
            km += points.get(i).Mileage;
            // Mileage is summed over every point, but stays count only for interior points with
            // StayTime of 300 or more. With StayTime values 400, 300, 100 and 500, only index 1
            // counts, which gives one stay.
            if (i > 0 && i < points.size() - 1 && points.get(i).StayTime >= 300) {
                stays++;
            }
        }
        assertTrue(stays > 0);
        assertEquals(stays, markers(m, R.mipmap.icon_stop).size());
        // The value is rounded to two decimals, then Double.valueOf drops trailing zeros: 12.50
        // becomes "12.5km" and 3.00 becomes "3.0km".
        String total = Double.valueOf(new DecimalFormat("0.00").format(km)) + "km";
        assertEquals(total, text(a, R.id.tv_playback_total_journey));

        // Point k of the trail is the server's point k + 1, and the time shown is that point's.
        Thread.sleep(350);
        a.findViewById(R.id.iv_play_button).performClick();
        idleFor(1000);
        a.findViewById(R.id.iv_next_button).performClick();
        idle();
        // The progress value is the trail index, k in the comment above.
        int at = ((SeekBar) a.findViewById(R.id.sb_play_progress)).getProgress();
        assertEquals(points.get(at + 1).LocateTime1, text(a, R.id.tv_playback_player_control_and_show_time));
    }

    @Test
    public void rangeWithoutTrackSaysSo() throws Exception {
        TrailReplayActivity a = open(0);
        // A one-day range between 60 and 59 days ago is expected to hold no track.
        query(a, hoursAgo(24 * 60), hoursAgo(24 * 59));
        waitFor("the toast", () -> "该时间段无轨迹".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertTrue(markers(mapOf(a.getWindow().getDecorView()), R.mipmap.icon_end).isEmpty());

        // Two points leave nothing between the first and the last, so that is no trail either.
        String start = null, end = null;
        // Steps back one minute at a time through the last 24 hours, looking at two-minute
        // windows, until one holds exactly two points; for k = 0 the window runs from two minutes
        // ago to now.
        for (int k = 0; k < 24 * 60 && start == null; k++) {
            String from = hoursAgo((k + 2) / 60.0), to = hoursAgo(k / 60.0);
            if (history(from, to).size() == 2) {
                start = from;
                end = to;
            }
        }
        assertTrue("a range with two points", start != null);
        // Toasts are counted first, so the earlier toast with the same text cannot satisfy the
        // wait.
        final int shown = ShadowToast.shownToastCount();
        query(a, start, end);
        waitFor("the toast", () -> ShadowToast.shownToastCount() > shown
                && "该时间段无轨迹".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(markers(mapOf(a.getWindow().getDecorView()), R.mipmap.icon_end).isEmpty());
    }

    @Test
    public void rangeIsCheckedBeforeAsking() throws Exception {
        TrailReplayActivity a = open(0);
        // A range that starts 91 days ago is refused. idle() is enough here, because the check
        // gives its toast without waiting on the server.
        query(a, hoursAgo(24 * 91), hoursAgo(24 * 80));
        idle();
        assertEquals(a.getString(R.string.beyond_the_limit_of_time), ShadowToast.getTextOfLatestToast());

        // The start is 2 hours ago and the end 3 hours ago, so the start comes after the end.
        query(a, hoursAgo(2), hoursAgo(3));
        idle();
        assertEquals(a.getString(R.string.starttime_not_greater_endtime), ShadowToast.getTextOfLatestToast());
    }
}
