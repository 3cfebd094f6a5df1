// Stand-in for Google's CameraView sample library, com.google.android.cameraview.CameraView (no
// registry serves it).
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A plain form on android.hardware.Camera: start() opens the camera facing the chosen way and shows
 * its preview in a TextureView; stop() releases it.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final TextureView textureView;
    private Camera camera;
    private int facing = FACING_BACK;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview();
            }

            // A change of the view's size is ignored here, so the running preview is neither
            // resized nor reconfigured; the library's TextureView preview, by contrast, passes the
            // new size on and adjusts its transform.
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (camera != null) {
                    camera.stopPreview();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * This stub opens the camera only through android.hardware.Camera, whereas the library uses
     * Camera2 from API 21 and falls back to the old camera API when that fails.
     */
    public void start() {
        started = true;
        openCamera();
    }

    public void stop() {
        started = false;
        releaseCamera();
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    /** FACING_BACK or FACING_FRONT; a running camera switches at once. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (started) {
            releaseCamera();
            openCamera();
        }
    }

    public int getFacing() {
        return facing;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Cannot open camera " + id, e);
                    return;
                }
                startPreview();
                return;
            }
        }
        Log.w(TAG, "No camera facing " + facing);
    }

    private void startPreview() {
        if (camera == null || !textureView.isAvailable()) {
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot start the preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
