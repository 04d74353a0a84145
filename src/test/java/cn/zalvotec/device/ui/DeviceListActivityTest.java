/*
 * Drives the device list screen and the agent tree screen under Robolectric, after agent01() or
 * login() has set up the account. Each device-list test goes through start(), which builds the
 * activity and waits for the first nine rows. Tests then act through view clicks, synthetic touch
 * events or the activity's pageSize and pageIndex fields, and poll the views with waitFor until
 * the expected label or row count shows. Agent tree tests seed or read the per-account
 * AgentDatabase, whose singleton is cleared before each test. They wait on its LiveData so that
 * asynchronous disk writes have landed before a tree screen is opened.
 */
package cn.zalvotec.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.DeviceTestBase;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.local.AgentBean;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.data.local.ParentBean;
import cn.zalvotec.device.data.romote.model.AgentModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The device list (filter, sort, paging, the paging end at TotalItems, an agent's tap) and the agent tree. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends DeviceTestBase {

    /** Each test starts the program anew, so no agent tree database of an earlier test's app is reused. */
    @Before
    public void forgetTheTreeDatabase() throws Exception {
        // The field is static, so both the get and the set use a null target. setAccessible lets
        // the write through whatever the field's access modifier is, so the next getInstance call
        // builds a new database for this test's application.
        Field instance = AgentDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Set by start() and read by text, rowText, pullUpAt and waitForCount, so those helpers only
     * work after start().
     */
    private DeviceListActivity screen;
    private RecyclerView list;

    /**
     * agent01() must run before the activity is built so the screen loads that account's devices.
     * The wait for nine rows is the full first load, which
     * filterShowsTheCountAndTheMatchingDevices checks as the count 9, so no test acts on a
     * half-filled list.
     */
    private void start() throws Exception {
        agent01();
        screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = screen.findViewById(R.id.rv_data_list);
        waitForRows(list, 9);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String rowText(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Scrolls so lastRow is on screen and idles so the layout settles. It then sends the refresh
     * layout a down at y=400, a move to y=100 and an up, all at x=100: a 300-pixel upward drag
     * whose events share down time t and are 10 ms apart. The screen reads this as a pull-up to
     * load more.
     */
    private void pullUpAt(int lastRow) {
        list.scrollToPosition(lastRow);
        idle();
        View refresh = screen.findViewById(R.id.srf_refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Polls until the count label equals label exactly; label also names the wait in the timeout
     * message.
     */
    private void waitForCount(final String label) throws Exception {
        waitFor(label, new Condition() {
            @Override
            public boolean holds() {
                return label.equals(text(R.id.tv_item_counts));
            }
        });
    }

    @Test
    public void anAgentsTapOpensThatVehicleAlone() throws Exception {
        start();
        String name = rowText(0, R.id.tv_terName);
        // Taps the row's content area; the opened AgentMainActivity must carry this row's device,
        // matched by TerName, under device_key_selected_device.
        row(list, 0).findViewById(R.id.ll_item_content).performClick();
        Intent home = awaitOpened("com.zalvotec.appelectrocar.ui.AgentMainActivity");
        assertEquals(name, ((Device) home.getParcelableExtra("device_key_selected_device")).TerName);
    }

    @Test
    public void filterShowsTheCountAndTheMatchingDevices() throws Exception {
        start();
        assertEquals("全部(9)", text(R.id.tv_item_counts));

        screen.findViewById(R.id.rb_type_offline).performClick();
        // The count label is awaited before the rows, so the row check runs against the filtered
        // load and not the nine-row list.
        waitForCount("离线(2)");
        waitForRows(list, 2);
        assertEquals("离线", rowText(0, R.id.tv_device_state));
        assertEquals("离线", rowText(1, R.id.tv_device_state));
    }

    /**
     * The click on ll_sort must show the sort popup at once, because the latest popup window of
     * the application is taken as the menu. position is passed as both the item position and its
     * id.
     */
    private void sortBy(int position) {
        screen.findViewById(R.id.ll_sort).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /**
     * Compares the first nine names pairwise with String.compareTo, which orders by UTF-16 code
     * units, not by locale. It returns false at the first pair where row i-1 sorts after row i,
     * and it needs nine rows bound.
     */
    private boolean namesAscend() {
        for (int i = 1; i < 9; i++) {
            if (rowText(i - 1, R.id.tv_terName).compareTo(rowText(i, R.id.tv_terName)) > 0) {
                return false;
            }
        }
        return true;
    }

    /** The name sort ascends, also after the last-communication sort, which descends. */
    @Test
    public void sortByNameOrdersTheRows() throws Exception {
        start();
        // The last-communication sort runs first so the rows are visibly not ascending. The later
        // ascending check then proves that the name sort reordered them, rather than matching the
        // initial order.
        sortBy(2);
        waitFor("rows sorted by last communication", () -> !namesAscend());
        sortBy(1);
        assertEquals("名称排序", text(R.id.tv_sort));
        waitFor("rows sorted by name", this::namesAscend);
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() throws Exception {
        start();
        // Set before the online filter so that the reload uses pages of three: the five online
        // devices first show rows 0 to 2. Pulling up at row 2 fetches page 2 with the remaining
        // two, which gives five rows and pageIndex 2.
        screen.pageSize = 3;
        screen.findViewById(R.id.rb_type_online).performClick();
        waitForCount("在线(5)");
        waitForRows(list, 3);

        pullUpAt(2);
        waitForRows(list, 5);
        assertEquals(2, screen.pageIndex);
    }

    @Test
    public void noPageIsLoadedOnceTheListHoldsTotalItems() throws Exception {
        start();
        // All nine devices already came on page 1, so the pull-up adds no page. The tenth row,
        // index 9, is the footer with the no-more text, and pageIndex stays 1.
        pullUpAt(8);
        waitForRows(list, 10);
        assertEquals(1, screen.pageIndex);
        assertEquals("没有更多数据了", ((TextView) row(list, 9)
                .findViewById(R.id.pull_to_refresh_loadmore_text)).getText().toString());
    }

    @Test
    public void pickingAnAgentReloadsItsDevices() throws Exception {
        start();
        screen.findViewById(R.id.iv_head_agent).performClick();
        // The tree opens with the intent the device list sent, so the result below can be matched
        // to that request.
        Intent open = assertOpened(screen, AgentListActivity.class.getName());

        AgentListActivity tree = Robolectric.buildActivity(AgentListActivity.class, open).setup().get();
        RecyclerView agents = tree.findViewById(R.id.rv_agent_branch_node);
        waitForRows(agents, 1);
        // Each tap on an agent row expands one level, taking the tree from 1 to 2 to 3 rows. The
        // search control on row 1 then picks that agent and finishes the tree with RESULT_OK.
        row(agents, 0).findViewById(R.id.rl_item_listview_agent).performClick();
        waitForRows(agents, 2);
        row(agents, 1).findViewById(R.id.rl_item_listview_agent).performClick();
        waitForRows(agents, 3);
        row(agents, 1).findViewById(R.id.rl_item_search).performClick();
        assertTrue(tree.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());

        // Hands the tree's result to the device list with the same request intent, as
        // onActivityResult would receive it. The list then reloads the picked agent's seven
        // devices and shows that agent's name.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
        waitForCount("全部(7)");
        assertEquals("深圳代理", text(R.id.tv_userName));

        // Waits until the first tree's three rows are stored, so the reopened tree reads the saved
        // state and does not race the write.
        awaitSavedTree("agent01", 3);
        agents = openTree().findViewById(R.id.rv_agent_branch_node);
        waitForRows(agents, 3);
        assertTrue(agentRow(agents, 2).startsWith("南山门店"));
        // agent02 has its own database, so its tree starts at its root with one row; the saved
        // tree is per account.
        login("agent02", "agent", "101", "1002");
        agents = openTree().findViewById(R.id.rv_agent_branch_node);
        waitForRows(agents, 1);
        assertTrue(agentRow(agents, 0).startsWith("深圳代理"));
    }

    /** The seed tree has three levels, so the path only comes from a saved tree state. */
    @Test
    public void theSavedPathIsShownAndGoesBackALevel() throws Exception {
        agent01();
        AgentDatabase db = AgentDatabase.getInstance(RuntimeEnvironment.getApplication(), "agent01");
        // Two saved parents give the path grid two entries. The single saved agent row is what
        // awaitSavedTree counts as 1.
        db.insertParentList(Arrays.asList(new ParentBean(100), new ParentBean(101)));
        db.insertAgentList(Arrays.asList(new AgentBean(102, 2)));
        awaitSavedTree("agent01", 1);

        AgentListActivity tree = openTree();
        RecyclerView agents = tree.findViewById(R.id.rv_agent_branch_node);
        GridView path = tree.findViewById(R.id.gv_agent_root_node);
        waitForRows(agents, 1);
        assertEquals(View.VISIBLE, path.getVisibility());
        assertEquals(2, path.getAdapter().getCount());
        assertEquals("深圳代理", ((AgentModel) path.getAdapter().getItem(1)).AgentName);
        assertTrue(agentRow(agents, 0).startsWith("南山门店"));

        // Each back tap drops one path entry. After the second the grid is GONE and the root level
        // lists two agents.
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        assertEquals(1, path.getAdapter().getCount());
        assertTrue(agentRow(agents, 0).startsWith("深圳代理"));
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        assertEquals(View.GONE, path.getVisibility());
        assertEquals(2, agents.getAdapter().getItemCount());
        assertTrue(agentRow(agents, 0).startsWith("华南总代理"));
    }

    /** A saved path of agents that the server no longer lists shows no path and no way back. */
    @Test
    public void aSavedPathOfAgentsNoLongerListedIsNotShown() throws Exception {
        agent01();
        AgentDatabase db = AgentDatabase.getInstance(RuntimeEnvironment.getApplication(), "agent01");
        // A saved agent row is present too, yet both the back control and the path grid are GONE.
        db.insertParentList(Arrays.asList(new ParentBean(999)));
        db.insertAgentList(Arrays.asList(new AgentBean(102, 2)));
        awaitSavedTree("agent01", 1);

        AgentListActivity tree = openTree();
        waitForRows((RecyclerView) tree.findViewById(R.id.rv_agent_branch_node), 1);
        assertEquals(View.GONE, tree.findViewById(R.id.tv_return_to_previous_level).getVisibility());
        assertEquals(View.GONE, tree.findViewById(R.id.gv_agent_root_node).getVisibility());
    }

    /**
     * Built without extras, as a fresh open; it shows what is saved for the current account.
     */
    private static AgentListActivity openTree() {
        return Robolectric.buildActivity(AgentListActivity.class).setup().get();
    }

    /**
     * Callers match with startsWith, so the name view may carry text after the agent name.
     */
    private static String agentRow(RecyclerView agents, int position) {
        return ((TextView) row(agents, position).findViewById(R.id.tv_item_agentName)).getText().toString();
    }

    /** Waits for the tree state's disk writes: count rows stored for the account. */
    private static void awaitSavedTree(String account, final int count) throws Exception {
        // The empty observer keeps saved active, so its value is loaded and refreshed while the
        // condition polls it. The wait ends only once exactly count rows are stored for the
        // account.
        final LiveData<List<AgentBean>> saved =
                AgentDatabase.getInstance(RuntimeEnvironment.getApplication(), account).getAgentList();
        Observer<List<AgentBean>> keep = new Observer<List<AgentBean>>() {
            @Override
            public void onChanged(List<AgentBean> rows) {
            }
        };
        saved.observeForever(keep);
        waitFor("the saved tree", new Condition() {
            @Override
            public boolean holds() {
                return saved.getValue() != null && saved.getValue().size() == count;
            }
        });
        // Removed so the database query is not held active after the wait.
        saved.removeObserver(keep);
    }
}
