/*
 * Exercises the QR scan under Robolectric, with the camera permission granted before each test.
 * Each test builds an NV21 preview frame holding a QR code and pushes it through the shadow
 * camera's preview callback. It then follows the decoded text: from the login screen's scan button
 * back into its account field, or from a directly started capture screen on to Detailed, whose
 * shown code is decoded again.
 */
package com.zalvotec.zxing.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.user.ui.LoginActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvotec.appelectrocar.AppTestBase;
import com.zalvotec.caputure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** The QR scan: the login screen's scan button, and the module's result screen. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends AppTestBase {

    /**
     * Frame size for the buffers below: NV21 holds W*H luma bytes followed by W*H/2 chroma bytes,
     * so 640*480*3/2 = 460800 bytes.
     */
    private static final int W = 640, H = 480;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantCamera() {
        // Runs before each test, so the permission is in place before any activity below is set
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** An NV21 preview frame showing a QR code of the text, with its quiet zone, on white. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Every byte starts at 0xFF, so the luma plane (the first W*H bytes) is white and only
        // dark modules need writing.
        Arrays.fill(nv21, (byte) 0xFF);
        // Short text yields a 300 x 300 matrix whose quiet zone is unset bits around the modules,
        // so that border stays white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    // Offsets centre the 300 x 300 matrix in the frame, (640-300)/2 = 170 and
                    // (480-300)/2 = 90; only luma bytes are written, 0 being black.
                    nv21[(y + 90) * W + x + 170] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedAccountFillsLoginForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = login.findViewById(cn.zalvotec.user.R.id.et_account);
        EditText password = login.findViewById(cn.zalvotec.user.R.id.password);
        // Typed before scanning; the last assertion expects the scan to clear it.
        password.setText("secret");
        login.findViewById(cn.zalvotec.user.R.id.tv_saomiao_erweima).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, since a lambda may
        // only capture effectively final locals.
        waitFor("the capture screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CaptureActivity.class.getName(), next[0].getComponent().getClassName());

        // Built from that intent, so the capture screen receives the same extras the login screen
        // sent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, next[0]).setup().get();
        ShadowCamera camera = shadowOf(capture.mCamera);
        // An all-zero buffer is a black frame with no code; the screen must stay open after it.
        camera.invokePreviewCallback(new byte[W * H * 3 / 2]);
        assertFalse(capture.isFinishing());
        camera.invokePreviewCallback(frame("user01"));
        // Finishing is already visible once the callback returns.
        assertTrue(capture.isFinishing());
        // The account reaches the login screen only later, so this waits instead of asserting at
        // once.
        waitFor("the scanned account", () -> "user01".equals(account.getText().toString()));
        assertEquals("", password.getText().toString());
    }

    @Test
    public void resultScreenShowsTextAndItsCode() throws Exception {
        // Built without a launching intent; in this case a decoded frame is expected to open
        // Detailed.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(capture.mCamera).invokePreviewCallback(frame("IMEI 861234567890123"));
        Intent next = assertOpened(capture, Detailed.class.getName());

        Detailed detailed = Robolectric.buildActivity(Detailed.class, next).setup().get();
        assertEquals("IMEI 861234567890123", ((TextView) detailed.findViewById(R.id.result_textview)).getText().toString());
        // The cast fails the test unless the result image is a BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) detailed.findViewById(R.id.result_mapview)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Decoding the shown bitmap proves it is a QR code of the same text, not just any picture.
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        assertEquals("IMEI 861234567890123",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
