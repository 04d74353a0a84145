/*
 * Drives LoginActivity through its fields and buttons, then checks where each login leads. It
 * reads the action recorded by the inherited AppRecorder, the stored session and the saved-account
 * table. A successful login finishes the screen and asks component_app for the main screen of the
 * account's role, while a refused one keeps the screen and leaves the session empty. Saved
 * accounts fill the form with the newest entry and appear in a popup list. Picking a row in that
 * list fills the form, and a row's delete button removes that account.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.ui.LoginActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends UserTestBase {

    /**
     * Set by start and read by every other helper, so start must run first.
     */
    private LoginActivity login;

    private LoginActivity start() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    private String text(int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    /**
     * idle after the click runs the work posted to the main looper before the test reads toasts or
     * fields.
     */
    private void click(int id) {
        login.findViewById(id).performClick();
        idle();
    }

    /**
     * The login asks component_app for its main screen asynchronously, so the test waits until the
     * recorder holds the action.
     */
    private void awaitApp(final String action) throws Exception {
        waitFor(action, new Condition() {
            @Override
            public boolean holds() {
                return app.actions.contains(action);
            }
        });
    }

    @Test
    public void agentLogsInAndIsRemembered() throws Exception {
        start();
        type("agent01", "123456");
        click(R.id.sign_in_button);
        // The agent role leads to app_open_agent_main.
        awaitApp("app_open_agent_main");

        assertTrue(login.isFinishing());
        User s = new Gson().fromJson(session(), User.class);
        assertEquals("agent", s.Role);
        // The stored session keeps the typed password.
        assertEquals("123456", s.password);
        assertTrue(isSaved("agent01"));
    }

    @Test
    public void userRoleOpensUserMain() throws Exception {
        start();
        type("user01", "123456");
        click(R.id.sign_in_button);
        awaitApp("app_open_user_main");
        // The user role asks for only the user home.
        assertFalse(app.actions.contains("app_open_agent_main"));
    }

    @Test
    public void wrongPasswordShowsLoginError() throws Exception {
        start();
        type("user01", "wrong1");
        click(R.id.sign_in_button);
        // The refusal arrives after the server answers, so the toast is polled.
        waitFor("the error toast", new Condition() {
            @Override
            public boolean holds() {
                return login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        // A failed login stores no session.
        assertEquals("", session());
    }

    @Test
    public void emptyFieldsAreRefused() {
        start();
        // The account is checked before the password, so the first toast is about the account;
        // once an account is typed, the second is about the password.
        type("", "");
        click(R.id.sign_in_button);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type("user01", "");
        click(R.id.sign_in_button);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached component_app.
        assertTrue(app.actions.isEmpty());
    }

    @Test
    public void trialButtonLogsInWithoutSavingTheAccount() throws Exception {
        start();
        // The trial button logs in without any typed account or password.
        click(R.id.tv_i_try_to_use);
        awaitApp("app_open_user_main");
        // The account the trial logs in with is not added to the saved list.
        assertFalse(isSaved("electrombiletest"));
    }

    @Test
    public void savedAccountsFillTheFormAndCanBeDeleted() throws Exception {
        saveUser("user01", "123456", "2001", "user");
        saveUser("agent01", "123456", "1001", "agent");
        start();
        // agent01, saved last, is the one filled in, shown upper-cased.
        waitFor("the newest saved account", new Condition() {
            @Override
            public boolean holds() {
                return "AGENT01".equals(text(R.id.et_account));
            }
        });
        assertEquals("123456", text(R.id.password));

        // iv_pop opens a popup with one row for each saved account.
        click(R.id.iv_pop);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds user01 and row 0 agent01, so the list puts the newest account first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("USER01", text(R.id.et_account));
        assertEquals("123456", text(R.id.password));
        // Picking a row also closes the popup.
        assertFalse(popup.isShowing());

        // A fresh view of row 0 is built to reach its delete button, which acts on agent01.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_delete).performClick();
        // The delete runs off the main thread, so both the table and the adapter count are polled.
        waitFor("the deleted account to go", new Condition() {
            @Override
            public boolean holds() throws Exception {
                return !isSaved("agent01") && list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(isSaved("user01"));
        // Deleting a row that is not in the form leaves the form unchanged.
        assertEquals("USER01", text(R.id.et_account));
    }
}
