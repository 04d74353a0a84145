/*
 * Scans QR codes from the camera preview. The camera opens on resume once CAMERA permission is
 * held and is released on pause; the preview starts once both camera and surface exist, and each
 * frame is decoded until one succeeds. A success releases the camera, then either answers the CC
 * call named by the callId extra or hands text and a thumbnail to Detailed through its static
 * fields, and finishes. Leaving while the call is still open answers it as canceled.
 */
package com.zalvotec.zxing.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zalvotec.base.utils.LogUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvotec.caputure.R;

import java.io.IOException;

/**
 * 扫码界面：逐帧识别相机预览中的二维码。带 callId 打开时把结果发回调用方，否则在 Detailed 中显示
 */
public class CaptureActivity extends BaseCaptureActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Ties the permission answer to the request made in onCreate.
     */
    private static final int REQUEST_CODE_CAMERA = 1003;

    private final QRCodeReader mReader = new QRCodeReader();
    Camera mCamera;
    /**
     * Read when the camera opens and used as the frame size in onPreviewFrame; it is set before
     * the preview callback is registered.
     */
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    /**
     * Lets whichever of openCamera and surfaceCreated happens second start the preview.
     */
    private boolean mHasSurface;
    /**
     * Null when opened without a callId or after the result was sent; onDestroy cancels only while
     * it is set, so a call gets one answer.
     */
    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mCallId = getIntent().getStringExtra("callId");
        mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mHolder.addCallback(this);
        if (!hasCameraPermission()) {
            // This only asks; the camera opens in onResume, which runs again after the permission
            // dialog closes.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause and opened again in onResume, so the camera is held only while
        // the screen is in the foreground.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mCallId != null) {
            CC.sendCCResult(mCallId, CCResult.error("canceled"));
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial closes the screen, and onDestroy then answers a pending call as canceled.
        if (requestCode == REQUEST_CODE_CAMERA && !hasCameraPermission()) {
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        // Avoids a second open when onResume runs while the camera is still held.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera can't be opened; the screen
            // gives up.
            LogUtil.e("打开相机失败：" + e);
            finish();
            return;
        }
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        // The screen is portrait, so the preview is shown turned 90 degrees; this doesn't rotate
        // the frame bytes passed to onPreviewFrame.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.e("相机预览失败：" + e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed first so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * 预览帧为 NV21：取亮度平面识别，识别不到则等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is the crop, without horizontal flip; only the first width*height bytes,
        // the Y plane, are read, e.g. 640*480 = 307200 for a 640x480 preview.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code found, or a checksum or format failure, in this frame: wait for the next
            // one.
            return;
        } finally {
            mReader.reset();
        }
        // Released before answering so no later frame can decode and send a second result.
        releaseCamera();
        if (mCallId != null) {
            CC.sendCCResult(mCallId, CCResult.success("camera_key_scan_code_value", result.getText()));
            // Cleared so onDestroy doesn't send a cancel after this success.
            mCallId = null;
        } else {
            Detailed.RESULT_MESSAGE = result.getText();
            // renderThumbnail gives a grayscale image at half size per side, 320x240 for a 640x480
            // frame.
            Detailed.RESULT_BITMAP = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            startActivity(new Intent(this, Detailed.class));
        }
        finish();
    }
}
