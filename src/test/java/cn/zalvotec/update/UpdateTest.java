/*
 * Drives the version check from the about screen and through component_update, with the installed
 * version set by install before each check. A manual check on an older install must start
 * UpdateActivity carrying the newer VersBean and set the app_update flag. That screen's dialog
 * then starts a download, which must end with the activity finishing, full progress and a
 * non-empty apk file. On an equal version the manual check shows the no-update toast and opens
 * nothing, while the automatic check only clears the flag and shows no toast.
 */
package cn.zalvotec.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.zalvotec.base.bean.VersBean;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.update.ui.UpdateActivity;

import com.billy.cc.core.component.CC;
import com.zalvotec.appelectrocar.AppTestBase;
import com.zalvotec.appelectrocar.ui.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The update check against the stand-in's version 2.1.0, and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    /**
     * The application whose package record and started-activity queue the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AboutActivity about;

    /**
     * Removes the property the download test sets, so later tests run without it.
     */
    @After
    public void unbindReal() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Overwrites versionName in Robolectric's package record for this app, so the check compares
     * the server version against this value.
     */
    private void install(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /**
     * Builds the about screen through setup and clicks the row that starts a manual check, keeping
     * the activity in the field.
     */
    private void checkByHand() {
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(com.zalvotec.appelectrocar.R.id.about_layout2).performClick();
    }

    @Test
    public void newerVersionOpensUpdateAndDownloads() throws Exception {
        install("2.0.0");
        checkByHand();
        // A one-element array lets the lambda hand back the intent it found while polling.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment keeps it for
        // the checks below.
        waitFor("the update screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2.1.0", next[0].<VersBean>getParcelableExtra("update_bean").VerNo);
        // The flag is set true when a newer version is found.
        assertTrue(SPUtil.getBoolean("app_update", false));

        // The download writes to external storage, so the permission is granted before the screen
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before UpdateActivity is built, so its setup and download run with this Robolectric
        // property; unbindReal clears it afterwards.
        System.setProperty("robolectric.bindRealServices", "true");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next[0]).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The label wraps the VerNo from the intent as "( V2.1.0 )".
        assertEquals("( V2.1.0 )", ((TextView) dialog.findViewById(R.id.tv_app_version)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The confirm click shows a ProgressDialog, read back as the latest dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The activity finishes when the download ends, and only then is the progress compared
        // with 100.
        waitFor("the download", update::isFinishing);
        assertEquals(100, progress.getProgress());
        // The apk lies in the YuntuAppUpdate folder under the app's external files directory and
        // is named after app_name.
        File apk = new File(update.getExternalFilesDir("/YuntuAppUpdate/"), update.getString(R.string.app_name) + ".apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sameVersionByHandSaysCurrent() throws Exception {
        install("2.1.0");
        checkByHand();
        // The toast comes after the check's answer, so it is polled.
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // With a default of true, this passes only if the check stored false.
        assertFalse(SPUtil.getBoolean("app_update", true));
    }

    @Test
    public void automaticCheckOfSameVersionStaysSilent() throws Exception {
        install("2.1.0");
        // The auto-check parameter is what keeps the equal-version result from showing a toast.
        CC.obtainBuilder("component_update").setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true).build().call();
        // The default true means the wait ends only once the check has written false.
        waitFor("the check", () -> !SPUtil.getBoolean("app_update", true));
        // The flag shows that the check has finished, so a null here means it showed no toast at
        // all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
