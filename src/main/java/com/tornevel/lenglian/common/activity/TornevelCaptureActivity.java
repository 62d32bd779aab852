/*
 * Camera scanner screen that feeds single preview frames to zxing until one of them decodes. The
 * camera opens only when the CAMERA permission is granted and the preview surface exists.
 * onResume, the permission result and surfaceCreated each check the other condition before calling
 * openCamera, which ignores repeat calls. Frames are taken one at a time: onPreviewFrame decodes a
 * frame and, if that fails, re-arms the one-shot callback, so frames never queue up behind a slow
 * decode. onPause releases the camera and the next resume reopens it; on success the text goes
 * back to the caller and the screen finishes.
 */
package com.tornevel.lenglian.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 描述：扫一扫，相机预览帧用 zxing 识别二维码或条形码；识别成功以 RESULT_OK 返回字符串 RESULT，返回键为 RESULT_CANCELED
 */
public class TornevelCaptureActivity extends TornevelBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code passed with the camera permission prompt.
     */
    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder holder;
    /**
     * Records whether the SurfaceView's surface exists; setPreviewDisplay needs it, so openCamera
     * is only called once this is true.
     */
    private boolean hasSurface;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * One reader is reused for every frame, and decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture, true);
        setTitle(getResources().getString(R.string.capture_title));
        // Default result, so leaving with the back key or through any error path reports
        // RESULT_CANCELED unless a scan succeeds.
        setResult(RESULT_CANCELED);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Hints that byte content in a code should be read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        holder = ((SurfaceView) findView(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (hasSurface) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which the platform returns when the request is interrupted, is
        // treated the same as a denial and closes the screen.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            WinToast.toast(this, R.string.capture_camera_error);
            finish();
        } else if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so the screen does not hold it while in the
        // background.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // Guards against opening twice, for example when surfaceCreated and onResume both see the
        // permission granted.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Continuous autofocus is set only when the device lists it as supported; otherwise
            // the default focus mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The frame size is read once here, and decode uses it to interpret every buffer.
            previewSize = parameters.getPreviewSize();
            // Rotates only the on-screen preview by 90 degrees for portrait; the bytes passed to
            // onPreviewFrame keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Asks for just the next frame; onPreviewFrame re-arms this after a failed decode.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring releases what was acquired, tells the user,
            // and ends the screen with RESULT_CANCELED.
            closeCamera();
            WinToast.toast(this, R.string.capture_camera_error);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears the callback before stopping, so no frame is delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the field to null marks the camera as closed for openCamera's guard and for
            // the re-arm check in onPreviewFrame.
            camera = null;
        }
    }

    /**
     * 每次取一帧识别，识别不出再取下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = decode(data);
        if (text == null) {
            // Checks the field rather than the parameter, so a frame that arrives after
            // closeCamera does not re-arm a released camera.
            if (this.camera != null) {
                this.camera.setOneShotPreviewCallback(this);
            }
            return;
        }
        // The camera is released before the result is set and the screen finishes.
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra("RESULT", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 预览帧为 NV21，前 width*height 字节即亮度，识别失败返回 null
     */
    private String decode(byte[] data) {
        try {
            // The crop covers the whole frame from offset 0,0; a 640x480 preview, for example,
            // scans all 307200 luminance bytes, with no horizontal mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                    0, 0, previewSize.width, previewSize.height, false);
            // HybridBinarizer turns luminance into black and white, and decodeWithState uses the
            // hints set in onCreate.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No code was found in this frame; null tells onPreviewFrame to try the next one.
            return null;
        } finally {
            // Clears the reader state between frames whether decoding succeeded or not.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the permission is already granted, this is the point where both conditions first
        // hold.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops later onResume calls from opening the camera until a new surface has been created.
        hasSurface = false;
    }
}
