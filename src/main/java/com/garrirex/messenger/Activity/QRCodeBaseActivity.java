package com.garrirex.messenger.Activity;

import android.Manifest;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garrirex.messenger.Manager.PermissionChecker;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.ScanBoxView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview and QR decoding of the scan screens. Subclasses set the layout, assign
 * scanPreview and scanBoxView in onCreate, and get the decoded text in onQRCodeCallback. One
 * preview frame at a time is decoded off the main thread; a result or a pause stops scanning
 * until the screen resumes again.
 */
abstract class QRCodeBaseActivity extends ToolbarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String TAG = QRCodeBaseActivity.class.getSimpleName();

    protected SurfaceView scanPreview;
    protected ScanBoxView scanBoxView;

    private Camera camera;
    private boolean surfaceReady = false;
    private boolean scanning = false;
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        scanPreview.getHolder().addCallback(this);
        if (surfaceReady) startCamera();
    }

    @Override
    protected void onPause() {
        scanning = false;
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera() {
        permissionChecker.verifyPermission(this, Manifest.permission.CAMERA, new PermissionChecker.VerifyPermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                if (camera != null || !surfaceReady || isFinishing()) return;
                try {
                    camera = Camera.open();
                    if (camera == null) return; // no back camera
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(scanPreview.getHolder());
                    camera.startPreview();
                    camera.setOneShotPreviewCallback(QRCodeBaseActivity.this);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "camera fail: " + e.getMessage());
                    stopCamera();
                }
            }

            @Override
            public void onPermissionDeny(String permission) {
                Toast.makeText(QRCodeBaseActivity.this, R.string.permission_deny_camera, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                decodeFrame(data, size.width, size.height);
            }
        });
    }

    /**
     * Decodes one NV21/YUV frame (only its luminance plane is read). A QR code goes to
     * onQRCodeCallback on the main thread; otherwise the next preview frame is asked for.
     */
    void decodeFrame(byte[] yuv, int width, int height) {
        String text = null;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        final String result = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!scanning) return;
                if (result != null) onQRCodeCallback(result);
                else if (camera != null) camera.setOneShotPreviewCallback(QRCodeBaseActivity.this);
            }
        });
    }

    // Subclasses call super first: scanning stops until the next onResume.
    public void onQRCodeCallback(String result) {
        scanning = false;
        Log.d(TAG, "scan result: " + result);
    }
}
