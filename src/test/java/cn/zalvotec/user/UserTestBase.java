/*
 * Shared set-up for the user-module tests. Before each test a fresh AppRecorder is registered as
 * component_app and UserGlobal is cleared, and the recorder is unregistered afterwards. Database
 * work goes through offMain on one background thread with a time limit, and the session is kept
 * under auto_login_key through SPUtil. Pending and callAsync turn an asynchronous CC call into a
 * result that the test can wait for. awaitOpened takes the next started activity from the
 * application and checks its class.
 */
package cn.zalvotec.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.zalvotec.appelectrocar.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Helpers of the user-module tests: a recording component_app, the saved-account table, waits. */
public abstract class UserTestBase extends AppTestBase {

    /** Stands where component_app is, to see which main screen a login asks for. */
    protected static class AppRecorder implements IDynamicComponent {
        /**
         * A copy-on-write list, since calls may arrive on other threads while the test reads it.
         */
        final List<String> actions = new CopyOnWriteArrayList<>();

        @Override
        public String getName() {
            return "component_app";
        }

        @Override
        public boolean onCall(CC cc) {
            // Records the action and sends success for this call id at once, so callers waiting on
            // component_app get an answer.
            actions.add(cc.getActionName());
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            // false tells CC that the result has already been sent, so no later result is awaited.
            return false;
        }
    }

    /**
     * One static worker shared by all tests, so database calls run one at a time and off the main
     * thread.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    protected final AppRecorder app = new AppRecorder();

    @Before
    public void setUpUser() {
        // Cleared so that credentials left by an earlier test cannot reach this one.
        UserGlobal.account = null;
        UserGlobal.password = null;
        // Registered per test, so component_app calls land in this test's recorder.
        CC.registerComponent(app);
    }

    @After
    public void tearDownUser() {
        CC.unregisterComponent(app);
    }


    /** Room refuses the main thread. */
    protected static <T> T offMain(Callable<T> task) throws Exception {
        // Waits up to 15 seconds; if the task takes longer, get throws a TimeoutException and the
        // test fails.
        return WORKER.submit(task).get(15, TimeUnit.SECONDS);
    }

    protected static UserDatabase db() {
        return UserDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static List<UserBean> savedUsers() throws Exception {
        return offMain(new Callable<List<UserBean>>() {
            @Override
            public List<UserBean> call() {
                return db().getUsers();
            }
        });
    }

    protected static void saveUser(final String account, final String password, final String userId,
                                   final String role) throws Exception {
        offMain(new Callable<Void>() {
            @Override
            public Void call() {
                db().insertUser(new UserBean(account, password, userId, role));
                return null;
            }
        });
    }

    /**
     * A case-insensitive scan of the whole table, so "user01" also matches a stored "USER01".
     */
    protected static boolean isSaved(String account) throws Exception {
        for (UserBean b : savedUsers()) {
            if (b.account.equalsIgnoreCase(account)) {
                return true;
            }
        }
        return false;
    }

    protected static void setSession(String json) {
        // Stores the raw JSON under auto_login_key, where the session code reads it.
        SPUtil.putString("auto_login_key", json);
    }

    protected static String session() {
        // Returns "" when no session is stored, so tests compare with "" both for a cleared
        // session and for a missing one.
        return SPUtil.getString("auto_login_key", "");
    }

    /** An asynchronous CC call as the main screens make it; the result arrives later. */
    protected static class Pending implements IComponentCallback {
        /**
         * volatile, because onResult may run on a thread other than the waiting test.
         */
        volatile CCResult result;

        @Override
        public void onResult(CC cc, CCResult r) {
            result = r;
        }

        /**
         * Polls until onResult has stored a result.
         */
        CCResult await() throws Exception {
            waitFor("the CC result", new Condition() {
                @Override
                public boolean holds() {
                    return result != null;
                }
            });
            return result;
        }
    }

    protected static Pending callAsync(CC cc) {
        Pending p = new Pending();
        cc.callAsync(p);
        return p;
    }

    /** The screen a component opened with the application context. */
    protected static Intent awaitOpened(final String activityClass) throws Exception {
        // The array lets the anonymous Condition hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitFor(activityClass, new Condition() {
            @Override
            public boolean holds() {
                // Each poll removes the next intent from the queue, and the first one found ends
                // the wait.
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return found[0] != null;
            }
        });
        // Only the first started activity is compared, so any other screen started first fails the
        // test with both names.
        if (!activityClass.equals(found[0].getComponent().getClassName())) {
            fail("opened " + found[0].getComponent().getClassName() + ", expected " + activityClass);
        }
        return found[0];
    }
}
