/*
 * Runs the app from its launcher activity as a walkthrough rather than a test with assertions, and
 * saves a PNG of each screen it reaches. start resolves the manifest's launcher activity, then for
 * at most eight steps builds each activity from the intent the previous one started, lets the main
 * looper run, takes a screenshot, has act make the user's move and follows the next started
 * intent. The loop ends early when a screen starts no activity, or starts one with no component.
 * screenshot numbers files through the shot counter, so their names sort in visiting order.
 */
package com.zalvotec.appelectrocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import trackerserver.TrackerServer;

/**
 * The program's start (README): Robolectric is the host. Starts the tracker stand-in, launches the
 * manifest's launcher activity with BaseApp, steps through the screens that follow as a new user
 * would (guide, login with the seed account, the main screen and its first-use tips) and writes a PNG of each screen
 * to target/screens/. Run with: mvn -B test -Dtest=StartProgram [-Daccount=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    private final File dir = new File("target/screens");
    /**
     * Counts screenshots over the whole run; it is incremented before use, so the first file is
     * numbered 01.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TrackerServer.start();
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; get(0) throws IndexOutOfBoundsException if the package declares
        // no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        for (int step = 0; next != null && next.getComponent() != null && step < 8; step++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Gives delayed posts and network answers time to reach the screen before it is
            // captured.
            idle(1500);
            screenshot(activity);
            act(activity);
            idle(1500);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** What a new user does on each screen to go on. */
    private void act(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (name.equals("GuideActivity")) {
            ViewPager pager = activity.findViewById(R.id.viewPager);
            // Jumps to the last page, whose view is the one that continues; the short idle lets
            // the pager lay it out before the click.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            idle(100);
            pager.getChildAt(pager.getChildCount() - 1).performClick();
        } else if (name.equals("LoginActivity")) {
            ((EditText) activity.findViewById(cn.zalvotec.user.R.id.et_account)).setText(System.getProperty("account", "user01"));
            ((EditText) activity.findViewById(cn.zalvotec.user.R.id.password)).setText(System.getProperty("password", "123456"));
            // A second shot of the login screen with both fields filled, taken before the click
            // leaves it.
            screenshot(activity);
            activity.findViewById(cn.zalvotec.user.R.id.sign_in_button).performClick();
        } else if (name.equals("AgentMainActivity")) {
            // the first-use tips overlay goes after three taps
            View tips = activity.findViewById(R.id.iv_tips);
            // Stops early once the overlay is hidden, and each tap gets its own screenshot.
            for (int i = 0; i < 3 && tips.getVisibility() == View.VISIBLE; i++) {
                tips.performClick();
                idle(100);
                screenshot(activity);
            }
        }
    }

    private void idle(long ms) {
        // Advances the looper clock in 100 ms slices with 20 ms of real sleep between them, so
        // other threads can post their answers; 1500 gives 15 slices.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short without failing the run.
                return;
            }
        }
    }

    private void screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out reports a width or height of 0, which createBitmap rejects,
        // hence the floor of 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot taken on the login screen is named 03-LoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Wraps the checked IO error, so a failed write stops the run.
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + file);
    }
}
