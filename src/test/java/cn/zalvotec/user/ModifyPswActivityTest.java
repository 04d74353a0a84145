/*
 * Opens ModifyPSWActivity through user_open_modifypsw with user01 logged in, both in the stored
 * session and in UserGlobal, and keeps the open call pending. Local checks on the two fields must
 * refuse bad input with a toast and keep the screen open. A server refusal shows some toast other
 * than the success one and also keeps the screen. An accepted change must update
 * UserGlobal.password, finish the screen and answer the call, and a silent login with the new
 * password must then succeed.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.ui.ModifyPSWActivity;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Change the password on the screen user_open_modifypsw opens. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPswActivityTest extends UserTestBase {

    /**
     * The result of the open call, awaited only after the screen closes.
     */
    private Pending call;
    private ActivityController<ModifyPSWActivity> controller;
    private ModifyPSWActivity screen;

    @Before
    public void open() throws Exception {
        // Set before the call so the screen can compare the typed old password with
        // UserGlobal.password.
        setSession(new Gson().toJson(new User("user01", "123456", "user", "102", "2001")));
        UserGlobal.account = "user01";
        UserGlobal.password = "123456";
        call = callAsync(CC.obtainBuilder("component_user").setActionName("user_open_modifypsw").build());
        Intent intent = awaitOpened(ModifyPSWActivity.class.getName());
        controller = Robolectric.buildActivity(ModifyPSWActivity.class, intent).setup();
        screen = controller.get();
    }

    /**
     * Types both passwords, clicks confirm, idles and returns the latest toast, so each call reads
     * the message its own click produced.
     */
    private String confirm(String oldPsw, String newPsw) {
        ((EditText) screen.findViewById(R.id.et_original_psw)).setText(oldPsw);
        ((EditText) screen.findViewById(R.id.et_new_psw)).setText(newPsw);
        screen.findViewById(R.id.btn_confirm).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void localRulesAreCheckedFirst() {
        // Checks run in order: an empty old password, a wrong old password, an empty new one,
        // "abc" as too short, a new one equal to the old, then "abc-def!" failing the allowed
        // pattern.
        assertEquals(screen.getString(R.string.modify_psw_psw_not_null), confirm("", "abcdef1"));
        assertEquals(screen.getString(R.string.falsepassword), confirm("654321", "abcdef1"));
        // A wrong old password also empties its field.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_original_psw)).getText().toString());
        assertEquals(screen.getString(R.string.modify_psw_psw_not_null), confirm("123456", ""));
        assertEquals(screen.getString(R.string.lengthno), confirm("123456", "abc"));
        assertEquals(screen.getString(R.string.modify_psw_psw_not_equal), confirm("123456", "123456"));
        assertEquals(screen.getString(R.string.modify_psw_psw_match_regex), confirm("123456", "abc-def!"));
        // None of the local refusals closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverRefusalIsShown() throws Exception {
        // The typed old password matches UserGlobal, so the local checks pass while the server,
        // which still holds 123456, refuses.
        UserGlobal.password = "notmine1";
        // Counting the toasts shown tells a new toast apart from the one already on screen.
        final int before = ShadowToast.shownToastCount();
        confirm("notmine1", "newpass1");
        waitFor("the server's answer", new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        // prelogin is the success message, so any other text here is the refusal.
        assertNotEquals(screen.getString(R.string.prelogin), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newPasswordIsTakenAndTheCallAnswered() throws Exception {
        confirm("123456", "newpass1");
        waitFor("the screen to close", new Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.prelogin), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", UserGlobal.password);
        // The screen is taken through the rest of its lifecycle before the call result is awaited.
        controller.pause().stop().destroy();
        assertTrue(call.await().isSuccess());

        // A fresh login with the new password shows that the server took the change.
        User again = new User("user01", "newpass1");
        assertTrue(callAsync(CC.obtainBuilder("component_user").setActionName("user_login_without_interface")
                .addParam("app_selete_account", again).build()).await().isSuccess());
    }
}
