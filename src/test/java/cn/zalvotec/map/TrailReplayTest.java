package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.map.data.remote.HistoryTrailRequest;
import cn.zalvotec.map.data.remote.model.TrackLogModel;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.baidu.mapapi.map.BaiduMap;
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

/** J19: trail replay of device 10001, opened from the user home and the agent home. */
@RunWith(RobolectricTestRunner.class)
public class TrailReplayTest extends MapTestBase {

    private static String hoursAgo(double hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - (long) (hours * 3600000)));
    }

    private TrailReplayActivity open(int trailMode) throws Exception {
        map("map_open_trail_replay", "map_key_selected_device", located(10001), "map_key_trail_model", trailMode);
        return Robolectric.buildActivity(TrailReplayActivity.class, opened(TrailReplayActivity.class)).setup().get();
    }

    /** Picks the custom range as the date pickers would, then confirms. */
    private static void query(TrailReplayActivity a, String start, String end) {
        ((RadioGroup) a.findViewById(R.id.radioGroup_playback)).check(R.id.radiobutton_custom_route);
        ((TextView) a.findViewById(R.id.tv_playback_start_time)).setText(start);
        ((TextView) a.findViewById(R.id.tv_playback_end_time)).setText(end);
        a.findViewById(R.id.btn_playback_confirm).performClick();
    }

    private static void waitForTrail(final BaiduMap m) throws Exception {
        waitFor("the trail", () -> !markers(m, R.mipmap.icon_end).isEmpty());
    }

    @Test
    public void todayPlaysPausesAndSteps() throws Exception {
        final TrailReplayActivity a = open(10186);
        BaiduMap m = mapOf(a.getWindow().getDecorView());
        waitForTrail(m);
        assertEquals(1, markers(m, R.mipmap.icon_start).size());
        assertFalse(overlays(m, Polyline.class).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertEquals("蓝色电动车", text(a, R.id.tv_playback_player_control_and_show_title));

        final SeekBar progress = a.findViewById(R.id.sb_play_progress);
        Thread.sleep(350);
        a.findViewById(R.id.iv_play_button).performClick();
        idleFor(3000);
        final String prompt = a.getString(R.string.playback_player_and_show_check_address);
        waitFor("the address of the paused point",
                () -> !text(a, R.id.tv_playback_player_control_and_show_check_addr).equals(prompt));
        int paused = progress.getProgress();
        idleFor(3000);
        assertEquals(paused, progress.getProgress());

        a.findViewById(R.id.iv_previous_button).performClick();
        final int back = progress.getProgress();
        String time = text(a, R.id.tv_playback_player_control_and_show_time);
        a.findViewById(R.id.iv_next_button).performClick();
        assertEquals(back + 1, progress.getProgress());
        assertNotEquals(time, text(a, R.id.tv_playback_player_control_and_show_time));

        Thread.sleep(350);
        a.findViewById(R.id.iv_play_button).performClick();
        waitFor("playback to go on", () -> progress.getProgress() > back + 2);
    }

    @Test
    public void customRangeMarksStaysOfFiveMinutesAndSumsTheMileage() throws Exception {
        TrailReplayActivity a = open(0);
        String start = hoursAgo(25), end = hoursAgo(14);
        query(a, start, end);
        BaiduMap m = mapOf(a.getWindow().getDecorView());
        waitForTrail(m);

        HistoryTrailRequest request = new HistoryTrailRequest();
        Map<String, String> params = new HashMap<>();
        params.put("terid", "10001");
        params.put("excLocateType", "0");
        params.put("top", "2000");
        params.put("locateTime1", start);
        params.put("locateTime2", end);
        params.put("key", "YOUR_API_KEY");
        request.addParams(params);
        List<TrackLogModel> points = request.request().blockingFirst();
        int stays = 0;
        double km = 0;
        for (int i = 0; i < points.size(); i++) {
            km += points.get(i).Mileage;
            if (i > 0 && i < points.size() - 1 && points.get(i).StayTime >= 300) {
                stays++;
            }
        }
        assertTrue(stays > 0);
        assertEquals(stays, markers(m, R.mipmap.icon_stop).size());
        String total = Double.valueOf(new DecimalFormat("0.00").format(km)) + "km";
        assertEquals(total, text(a, R.id.tv_playback_total_journey));
    }

    @Test
    public void rangeWithoutTrackSaysSo() throws Exception {
        TrailReplayActivity a = open(0);
        query(a, hoursAgo(24 * 60), hoursAgo(24 * 59));
        waitFor("the toast", () -> "该时间段无轨迹".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertTrue(markers(mapOf(a.getWindow().getDecorView()), R.mipmap.icon_end).isEmpty());
    }

    @Test
    public void rangeIsCheckedBeforeAsking() throws Exception {
        TrailReplayActivity a = open(0);
        query(a, hoursAgo(24 * 91), hoursAgo(24 * 80));
        idle();
        assertEquals(a.getString(R.string.beyond_the_limit_of_time), ShadowToast.getTextOfLatestToast());

        query(a, hoursAgo(2), hoursAgo(3));
        idle();
        assertEquals(a.getString(R.string.starttime_not_greater_endtime), ShadowToast.getTextOfLatestToast());
    }
}
