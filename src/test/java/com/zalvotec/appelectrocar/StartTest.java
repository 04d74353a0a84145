/*
 * Checks where SplashActivity goes under the is_first_run preference, with a recording component
 * registered as component_user before each test and removed after it. On a first run Splash starts
 * GuideActivity; the test builds it, moves the pager to its third and last page and clicks that
 * page, then expects the preference cleared and the user_open_login action called. With the
 * preference already false, Splash starts no activity itself and calls the same action directly.
 */
package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import com.zalvotec.appelectrocar.ui.GuideActivity;
import com.zalvotec.appelectrocar.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** First start shows the guide; a second start goes past it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** Stands where component_user is, to see the call the start makes. */
    static class RecordingComponent implements IDynamicComponent {
        /**
         * Action name of the latest call; null until the start makes one.
         */
        String lastAction;

        @Override
        public String getName() {
            return "component_user";
        }

        @Override
        public boolean onCall(CC cc) {
            lastAction = cc.getActionName();
            // Answers the call at once with success, so a caller waiting on the result is not left
            // pending.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            // Returning false tells CC the result has already been sent inside onCall rather than
            // later.
            return false;
        }
    }

    private final RecordingComponent userComponent = new RecordingComponent();

    @Before
    public void setUp() {
        CC.registerComponent(userComponent);
    }

    @After
    public void tearDown() {
        // Unregistering stops the recorder from answering component_user in later tests.
        CC.unregisterComponent(userComponent);
    }

    @Test
    public void firstStartShowsGuideAndLastPageOpensLogin() {
        SplashActivity splash = startSplash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // The guide has three pages, so index 2 is the last.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        View lastPage = pager.getChildAt(pager.getChildCount() - 1);
        lastPage.performClick();
        idle();

        assertFalse(SPUtil.getBoolean("is_first_run", true));
        assertEquals("user_open_login", userComponent.lastAction);
    }

    @Test
    public void secondStartSkipsGuide() {
        SPUtil.putBoolean("is_first_run", false);
        SplashActivity splash = startSplash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNull(next);
        assertEquals("user_open_login", userComponent.lastAction);
    }

    private SplashActivity startSplash() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper one second before the checks read what Splash started or
        // called.
        idleFor(1000);
        return c.get();
    }
}
