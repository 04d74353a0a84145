/*
 * Calls component_user actions as the main screens do, then checks the session in auto_login_key,
 * the table of saved accounts and UserGlobal. A silent login with a stored session must refresh it
 * with server fields such as Role and UserId, or clear it when the password is refused. The
 * app_selete_account parameter switches to another account. Adding an account goes through
 * AddAccountAtivity, and the pending call is awaited after that screen closes. The query actions
 * return the session and the saved accounts other than the current one.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.ui.AddAccountAtivity;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The session check, adding an account, logging out and the user queries, through component_user as the main screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ComponentUserTest extends UserTestBase {

    /**
     * Every call targets component_user; only the action name differs.
     */
    private static CC.Builder user(String action) {
        return CC.obtainBuilder("component_user").setActionName(action);
    }

    /**
     * Serialises a User as Gson JSON, the form in which the session is stored.
     */
    private static String json(User u) {
        return new Gson().toJson(u);
    }

    @Test
    public void silentLoginRefreshesTheStoredSession() throws Exception {
        // Only account and password are given; the login must fill in Role and UserId.
        setSession(json(new User("user01", "123456")));
        // The action answers asynchronously, so the result is awaited rather than read at once.
        CCResult r = callAsync(user("user_login_without_interface").build()).await();

        assertTrue(r.isSuccess());
        User s = new Gson().fromJson(session(), User.class);
        assertEquals("user", s.Role);
        assertEquals("2001", s.UserId);
        // Besides the session, the login keeps the password in UserGlobal.
        assertEquals("123456", UserGlobal.password);
        assertTrue(isSaved("user01"));
    }

    @Test
    public void silentLoginWithAChangedPasswordFailsAndClearsTheSession() throws Exception {
        setSession(json(new User("user01", "oldpass1")));
        CCResult r = callAsync(user("user_login_without_interface").build()).await();

        assertFalse(r.isSuccess());
        // An empty string means no session, and it is also what session() returns for a missing
        // key.
        assertEquals("", session());
    }

    @Test
    public void switchingToAnotherAccountLogsItIn() throws Exception {
        // user01 is current; the parameter names the account to switch to.
        setSession(json(new User("user01", "123456", "user", "102", "2001")));
        CCResult r = callAsync(user("user_login_without_interface")
                .addParam("app_selete_account", new User("agent02", "123456")).build()).await();

        assertTrue(r.isSuccess());
        // The new session's Role comes from agent02's login.
        assertEquals("agent", new Gson().fromJson(session(), User.class).Role);
    }

    @Test
    public void addAccountLogsInAndAnswersTheCall() throws Exception {
        // The call stays open while the screen is shown, and its result is read only after the
        // screen finishes.
        Pending call = callAsync(user("user_open_add_account").build());
        // The component starts the screen from the application, so the intent is taken from the
        // application's started-activity queue.
        Intent intent = awaitOpened(AddAccountAtivity.class.getName());
        ActivityController<AddAccountAtivity> c = Robolectric.buildActivity(AddAccountAtivity.class, intent).setup();
        final AddAccountAtivity screen = c.get();

        ((EditText) screen.findViewById(R.id.et_add_account)).setText("agent02");
        ((EditText) screen.findViewById(R.id.et_add_psw)).setText("123456");
        screen.findViewById(R.id.btn_confirm).performClick();
        // The screen finishes once the login of the typed account succeeds.
        waitFor("the screen to close", new Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        // Runs the screen through the rest of its lifecycle before the pending result is awaited.
        c.pause().stop().destroy();

        assertTrue(call.await().isSuccess());
        assertTrue(isSaved("agent02"));
        assertEquals("agent02", new Gson().fromJson(session(), User.class).Account);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        setSession(json(new User("user01", "123456", "user", "102", "2001")));
        // A synchronous call, so the session is checked right after it returns.
        user("user_logout").build().call();

        assertEquals("", session());
        // awaitOpened fails if a screen other than login starts first.
        awaitOpened(LoginActivity.class.getName());
    }

    @Test
    public void getUserReturnsTheSession() {
        setSession(json(new User("agent01", "123456", "agent", "100", "1001")));
        // A synchronous call that answers with the parsed session under user_key_user.
        CCResult r = user("user_get_user").build().call();

        User u = r.getDataItem("user_key_user");
        assertEquals("agent01", u.Account);
        assertEquals("agent", u.Role);
    }

    @Test
    public void loginUsersAreTheSavedOnesButTheCurrent() throws Exception {
        // Two saved accounts, with agent01 made current below.
        saveUser("user01", "123456", "2001", "user");
        saveUser("agent01", "123456", "1001", "agent");
        setSession(json(new User("agent01", "123456", "agent", "100", "1001")));
        CCResult r = callAsync(user("user_get_login_users").build()).await();

        List<User> users = r.getDataItem("user_key_users");
        // The current account is left out, so only user01 remains.
        assertEquals(1, users.size());
        // The account comes back upper-cased though it was saved as "user01", and its password
        // comes with it.
        assertEquals("USER01", users.get(0).Account);
        assertEquals("123456", users.get(0).password);
    }
}
