/*
 * Drives a single still-photo screen over the platform Camera API. The camera is opened in
 * onResume and released in onPause, while the preview surface arrives through the SurfaceHolder
 * callbacks; whichever of the two is ready second starts the preview. The shutter asks for a JPEG,
 * which comes back in onPictureTaken. There it is rotated (and mirrored for a front camera) and
 * written by savePhoto, and then either returned to the caller or followed by a restarted preview.
 */
package com.android.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.tencent.ibg.camera.R;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.utils.ExifUtil;
import com.tencent.zebra.logic.mgr.CameraResultManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen: the preview and the shutter. A picture is turned upright, saved under
 * Storage with its EXIF and announced. Started for an image capture, the camera hands the
 * outcome to CameraResultManager (and, started for WeChat, the photo to WeChat) and finishes.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PictureCallback {
    private static final String TAG = "CameraActivity";

    /** Height in px of the screen's bottom bar. */
    public static int bottomBarHeight;

    /**
     * Chosen once in onCreate; every onResume reopens this same id.
     */
    private int cameraId;
    /**
     * Non-null only between a successful onResume and the next onPause; every use checks it for
     * null first.
     */
    CameraManager.CameraProxy cameraProxy;
    /**
     * The live preview surface, null before surfaceCreated and after surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * The degrees the preview was turned by in onResume, reused in onPictureTaken to work out the
     * photo's rotation.
     */
    private int displayOrientation;
    private boolean isImageCaptureIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);
        bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        // True only for a MediaStore image capture request; in that mode the activity reports a
        // result and ends after one shot or after Back.
        isImageCaptureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
        ((SurfaceView) findViewById(R.id.preview_surface_view)).getHolder().addCallback(this);
        findViewById(R.id.shutter_button).setOnClickListener(this);
        // -1 means the intent named no camera, so the first back-facing one is used.
        cameraId = Util.getCameraIdFromIntent(this);
        if (cameraId == -1) {
            cameraId = CameraHolder.instance().getBackCameraId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            cameraProxy = Util.openCamera(this, cameraId);
        } catch (Exception e) {
            Log.e(TAG, "openCamera failed", e);
            Util.showErrorAndFinish(this, R.string.cannot_connect_camera);
            return;
        }
        Camera camera = cameraProxy.getCamera();
        displayOrientation = Util.getCameraDisplayOrientation(Util.getDisplayRotation(this), cameraId);
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters params = camera.getParameters();
        Camera.Size picture = params.getPictureSize();
        // The preview size is matched to the picture's aspect ratio, e.g. a 4000 x 3000 picture
        // asks for a preview near 4000 / 3000 = 1.333; when no size comes back, the camera keeps
        // its current preview size.
        Camera.Size preview = Util.getOptimalPreviewSize(this, params.getSupportedPreviewSizes(),
                (double) picture.width / picture.height);
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
            camera.setParameters(params);
        }
        // After a pause the surface may still exist, and then surfaceCreated does not fire again,
        // so the preview starts here; otherwise surfaceCreated starts it.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause so the device is free; nulling it makes the callbacks skip the
        // camera until onResume opens it again.
        if (cameraProxy != null) {
            cameraProxy.release();
            cameraProxy = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (isImageCaptureIntent) {
            // Back in capture mode reports a null result, the same result a failed save gives in
            // onPictureTaken.
            CameraResultManager.getInstance().setResult(null);
        }
        super.onBackPressed();
    }

    /**
     * Callers make sure that both cameraProxy and surfaceHolder are set. An IOException is only
     * logged, which leaves the preview off until the next resume or surface creation.
     */
    private void startPreview() {
        try {
            cameraProxy.getCamera().setPreviewDisplay(surfaceHolder);
            cameraProxy.getCamera().startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (cameraProxy != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume does not start a preview on a surface that no longer exists.
        surfaceHolder = null;
    }

    /** The shutter. */
    @Override
    public void onClick(View v) {
        if (cameraProxy != null) {
            // Only the third callback, the JPEG one, is given, so onPictureTaken receives JPEG
            // bytes; the camera stops its preview once the picture is taken.
            cameraProxy.getCamera().takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The rotation comes from the camera id and the preview turn set in onResume; a front
        // camera's JPEG goes through mirrorJpeg, a back one's through resizeJpeg, both with the
        // same rotation.
        int rotate = Util.getPhotoRotateDegree(cameraId, displayOrientation);
        byte[] jpeg = CameraHolder.isFrontCamera(cameraId) ? Util.mirrorJpeg(data, rotate)
                : Util.resizeJpeg(data, rotate);
        Uri uri = savePhoto(jpeg);
        // In capture mode the uri, null when the save failed, is always handed on and the activity
        // ends; the photo goes to WeChat only when it was saved and the intent's platform extra is
        // weixin.
        if (isImageCaptureIntent) {
            if (uri != null && "weixin".equals(getIntent().getStringExtra("platform"))) {
                sendToWeixin(uri.getPath());
            }
            CameraResultManager.getInstance().setResult(uri);
            finish();
        } else {
            // Otherwise the preview, which takePicture stopped, is restarted for the next shot.
            camera.startPreview();
        }
    }

    /** Answers WeChat's get-message request, whose extras this intent forwards, with the photo. */
    private void sendToWeixin(String path) {
        WXImageObject image = new WXImageObject();
        image.imagePath = path;
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        // The transaction is copied from the request WeChat sent with this intent's extras, so the
        // response carries the same transaction as the request.
        resp.transaction = new GetMessageFromWX.Req(getIntent().getExtras()).transaction;
        resp.message = new WXMediaMessage();
        resp.message.mediaObject = image;
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).sendResp(resp);
    }

    /** Writes the photo with its EXIF and announces it; null when it can't be written. */
    private Uri savePhoto(byte[] jpeg) {
        // The file name is built from the current time in milliseconds.
        String path = Storage.getFilePath(Util.generateFileName(System.currentTimeMillis()));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "saving the photo failed", e);
            return null;
        } finally {
            // Runs on success and on failure alike, so the stream is closed before EXIF is written
            // into the same file.
            Util.closeSilently(out);
        }
        ExifUtil.writeExifInfo(path);
        // A file uri, so uri.getPath() in onPictureTaken gives the file's path back.
        Uri uri = Uri.fromFile(new File(path));
        Util.broadcastNewPicture(this, uri);
        Log.i(TAG, "photo saved to " + path);
        return uri;
    }
}
