/*
 * Drives the search screen as agent01 and checks what it stores under the preference key
 * deviceSearchHistoryagent01, a comma-terminated list with the newest query first. Each search
 * sets the query, taps the search button and polls until the result list shows exactly the
 * expected device. For a query with no match, it waits for an empty list with the not-found toast.
 */
package cn.zalvotec.device.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.DeviceTestBase;
import cn.zalvotec.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search devices by name or IMEI (a quote in the query finds nothing, without breaking the condition); the history is kept per account (newest 50) and can be cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends DeviceTestBase {

    /**
     * Rebuilt for each phase; the tests call finish() before reading the stored history, so the
     * save is bound to leaving the screen.
     */
    private SearchActivity screen;

    /** expectedName null: no device matches, and the screen says so. */
    private void search(String keyWord, final String expectedName) throws Exception {
        ((EditText) screen.findViewById(R.id.et_head_search_body)).setText(keyWord);
        screen.findViewById(R.id.tv_head_search_btn).performClick();
        final RecyclerView results = screen.findViewById(R.id.rv_search_list);
        // The keyword doubles as the wait's name in the timeout message.
        waitFor(keyWord, new Condition() {
            @Override
            public boolean holds() {
                if (expectedName == null) {
                    return results.getAdapter().getItemCount() == 0
                            && "没有找到相关设备".equals(ShadowToast.getTextOfLatestToast());
                }
                return results.getAdapter().getItemCount() == 1 && expectedName.equals(
                        ((TextView) row(results, 0).findViewById(R.id.tv_terName)).getText().toString());
            }
        });
    }

    @Test
    public void searchesByNameAndImeiAndKeepsTheHistory() throws Exception {
        agent01();
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search("蓝色", "蓝色电动车");
        search("110005", "配送车B");
        search("蓝'色", null);
        screen.finish();
        // Three queries, newest first, each followed by a comma; the one that matched nothing is
        // kept as well.
        assertEquals("蓝'色,110005,蓝色,", SPUtil.getString("deviceSearchHistoryagent01", ""));

        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = screen.findViewById(R.id.lv_search_history_list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_history_content).getVisibility());
        // The reopened screen reads the stored history, with the newest query as item 0.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("蓝'色", history.getAdapter().getItem(0));

        screen.findViewById(R.id.iv_delete_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
        screen.finish();
        // After clearing, the key holds the empty string; the default null is not returned, so the
        // entry is emptied rather than removed.
        assertEquals("", SPUtil.getString("deviceSearchHistoryagent01", null));
    }

    @Test
    public void historyKeepsTheNewestFiftyEntries() throws Exception {
        agent01();
        StringBuilder old = new StringBuilder();
        // Seeds old50 down to old1, so old1 is the oldest of fifty entries. One new query pushes
        // the list to 51, old1 is dropped, and the kept list runs from the new query at index 0 to
        // old2 at index 49.
        for (int i = 50; i >= 1; i--) {
            old.append("old").append(i).append(',');
        }
        SPUtil.putString("deviceSearchHistoryagent01", old.toString());
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search("蓝色", "蓝色电动车");
        screen.finish();

        String[] kept = SPUtil.getString("deviceSearchHistoryagent01", "").split(",");
        assertEquals(50, kept.length);
        assertEquals("蓝色", kept[0]);
        assertEquals("old2", kept[49]);
    }
}
