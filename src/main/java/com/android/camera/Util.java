/*
 * Static helpers for a camera app. They check Camera.Parameters for feature support, open the
 * camera after a device-policy check, and turn display and sensor angles into preview, capture and
 * photo rotations. They also decode, rotate, mirror, resize and save bitmaps and JPEG bytes.
 * Rotations come from CameraInfo when the platform has it, otherwise from per-device PhoneProperty
 * values and CameraSettings overrides. init must run before generateFileName, because it creates
 * the shared DateFileNamer that generateFileName locks on; it also records the display density.
 */
package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.MyCamExceptipon;
import com.tencent.camera.CameraSettings;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.BitmapUtils;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.BitmapUtils2;
import com.tencent.watermark.ImageLoader;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.ui.avatar.AvatarDirectories;
import com.tencent.zebra.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@TargetApi(9)
public class Util {
	private static final String TAG = "Util";

	/**
	 * Display density recorded by init; it stays 1 until init has run.
	 */
	private static float sPixelDensity = 1;

	/**
	 * Created by init. generateFileName synchronizes on it, so calling that method before init
	 * throws NullPointerException.
	 */
	private static DateFileNamer namer;

	/**
	 * A null list counts as no match. Otherwise List.indexOf decides, using equals, so a null v
	 * matches a null element.
	 */
	public static boolean containsValue(String v, List<String> list) {
		if (list == null) {
			return false;
		}
		return list.indexOf(v) >= 0;
	}

	/**
	 * Reads the raw parameter string, so only the exact value "true" counts; a missing key or null
	 * params gives false.
	 */
	public static boolean isAutoExposureLockSupported(Camera.Parameters params) {
		return (params != null && params.get("auto-exposure-lock-supported") != null && "true".equals(params
				.get("auto-exposure-lock-supported")));
	}

	public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
		return (params != null && params.get("auto-whitebalance-lock-supported") != null && "true".equals(params
				.get("auto-whitebalance-lock-supported")));
	}

	/**
	 * A null list of focus modes means the driver reports none, so continuous-picture focus is
	 * treated as unsupported.
	 */
	public static boolean isContinuousFocusSupported(Camera.Parameters params) {
		String contValue = "continuous-picture";
		List<String> supp = params.getSupportedFocusModes();
		if (supp == null) {
			return false;
		}
		return supp.contains(contValue);
	}

	@TargetApi(14)
	public static boolean isMeteringAreaSupported(Camera.Parameters params) {
		// The ApiHelper flag is tested first, so the API 14 getter is never reached on older
		// platforms where it does not exist.
		return (ApiHelper.HAS_CAMERA_METERING_AREA && params.getMaxNumMeteringAreas() > 0);
	}

	@TargetApi(14)
	public static boolean isFocusAreaSupported(Camera.Parameters params) {
		// Focus areas count as usable only when the driver accepts at least one area and also
		// offers auto focus mode.
		return (ApiHelper.HAS_CAMERA_FOCUS_AREA
				&& params.getMaxNumFocusAreas() > 0 && containsValue(
					Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes()));
	}

	private Util() {
	}

	/**
	 * Must be called once with a context before generateFileName. It reads the default display's
	 * density and builds the file namer from the image_file_name_format string resource.
	 */
	public static void init(Context ct) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		sPixelDensity = metrics.density;

		namer = new DateFileNamer(ct.getString(R.string.image_file_name_format));
	}

	/**
	 * A null argument is ignored and any Throwable from close is swallowed, so this can run in
	 * finally blocks without hiding an earlier exception.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Throwable t) {
			// ignored
		}
	}

	@TargetApi(14)
	private static void throwIfCameraDisabled(Activity activity) throws Exception {
		// The device policy may have disabled the camera.
		if (ApiHelper.HAS_GET_CAMERA_DISABLED) {
			DevicePolicyManager dpm = (DevicePolicyManager) activity
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			// Passing null asks whether the camera is disabled by any device admin rather than by
			// one component. Throws the same MyCamExceptipon code that openCamera uses for open
			// failures.
			if (dpm.getCameraDisabled(null)) {
				throw new MyCamExceptipon(30004, new Exception());
			}
		}
	}

	/**
	 * Checks device policy before touching the hardware, then opens through the CameraHolder
	 * singleton. Every failure surfaces as MyCamExceptipon with one code; on eng builds the
	 * hardware exception is wrapped with an extra message.
	 */
	public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId)
			throws CameraHardwareException, Exception {
		throwIfCameraDisabled(activity);

		try {
			return CameraHolder.instance().open(cameraId);
		} catch (CameraHardwareException e) {
			// On eng builds the cause is wrapped with an explicit message.
			if ("eng".equals(Build.TYPE)) {
				throw new MyCamExceptipon(30004, new RuntimeException("openCamera failed", e));
			}
			throw new MyCamExceptipon(30004, e);
		}
	}

	@SuppressLint("InlinedApi")
	public static void showErrorAndFinish(final Activity activity, int msgId) {
		// Below Honeycomb the method returns without showing anything or finishing the activity.
		if (PlatformUtil.version() >= Build.VERSION_CODES.HONEYCOMB) {
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};
			// Resolves the theme's alertDialogIcon attribute to a resource id, so the dialog uses
			// the warning icon of the current theme.
			TypedValue out = new TypedValue();
			activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, out, true);
			// The dialog cannot be cancelled, so the neutral button is the one way to dismiss it,
			// and that button finishes the activity.
			new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.camera_error_title)
					.setMessage(msgId).setNeutralButton(R.string.dialog_ok, buttonListener)
					.setIcon(out.resourceId).show();
		}
	}

	public static <T extends Object> T checkNotNull(T object) {
		if (object == null) {
			throw new NullPointerException();
		}
		return object;
	}

	/**
	 * The upper bound is checked first, so when min > max the result is max; e.g. clamp(5, 10, 3)
	 * returns 3.
	 */
	public static int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * Converts the Surface rotation constant into degrees; any unrecognised value falls back to 0.
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	/**
	 * Returns clockwise degrees for Camera.setDisplayOrientation given the screen rotation. If
	 * getCameraInfo throws, the result is 0; without CameraInfo support it is 90 for either
	 * camera.
	 */
	public static int getCameraDisplayOrientation(int degrees, int cameraId) {
		if (ApiHelper.HAS_CAMERAINFO) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			try {
				Camera.getCameraInfo(cameraId, info);
			} catch (Exception e) {
				return 0;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front camera preview is mirrored, so the sum is negated. Sensor 270 with
				// screen 0 gives 270, then 360 - 270 = 90; with screen 90 the sum is 360 % 360 = 0
				// and the result is 0.
				return (360 - (info.orientation + degrees) % 360) % 360;
			}
			// The back camera subtracts the screen angle, adding 360 to stay non-negative: sensor
			// 90 with screen 270 gives (90 - 270 + 360) % 360 = 180.
			return (info.orientation - degrees + 360) % 360;
		}
		if (CameraHolder.isFrontCamera(cameraId)) {
			return 90;
		}
		return 90;
	}

	/**
	 * Adds hysteresis to raw OrientationEventListener angles. The snapped value changes only when
	 * the new reading is at least 50 degrees from previous, measured the short way round the
	 * circle.
	 */
	public static int snapOrientation(int orientation, int previous) {
		boolean orientationChanged = false;
		if (previous == OrientationEventListener.ORIENTATION_UNKNOWN) {
			orientationChanged = true;
		} else {
			int delta = Math.abs(orientation - previous);
			// e.g. previous 0 and orientation 350 give delta 350, and min(350, 10) = 10 is below
			// 50, so previous is kept.
			orientationChanged = Math.min(delta, 360 - delta) >= 50;
		}
		if (orientationChanged) {
			// Rounds to the nearest multiple of 90 and wraps 360 to 0. For 60, (60 + 45) / 90 * 90
			// = 90; for 330, 375 / 90 * 90 = 360, which wraps to 0.
			return (orientation + 45) / 90 * 90 % 360;
		}
		return previous;
	}

	@TargetApi(13)
	private static Point getDisplaySize(Activity activity, Point point) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13; older releases use the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(point);
		} else {
			point.set(display.getWidth(), display.getHeight());
		}
		return point;
	}

	public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
		// PhoneProperty picks the wider 0.1 tolerance per device; with 0.001 only ratios that are
		// essentially exact pass.
		final double ASPECT_TOLERANCE = PhoneProperty.instance().isUseLargePreviewDiff() ? 0.1 : 0.001;
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = -1;
		Point point = new Point();
		point = getDisplaySize(activity, point);
		// Preview sizes are landscape, so their height is compared with the shorter display side.
		// On a 1080 by 1920 display the target is 1080, and a 1440x1080 size at ratio 4/3 has
		// difference 0.
		targetHeight = Math.min(point.x, point.y);
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Strict less-than keeps the earliest size among equal differences.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// No size matched the ratio, so the closest height is taken regardless of ratio. An empty
		// list also lands here; both loops do nothing and null is returned.
		if (optimalSize == null) {
			Log.w(TAG, "No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Reads the standard camera-facing extra and maps it to a device camera id through
	 * CameraHolder. Returns -1 when the extra is missing, names neither facing, or the holder
	 * reports no such camera.
	 */
	public static int getCameraIdFromIntent(Activity activity) {
		int cameraId = -1;
		Intent intent = activity.getIntent();
		int intentCameraId = intent.getIntExtra("android.intent.extras.CAMERA_FACING", -1);
		if (isFrontFacing(intentCameraId)) {
			CameraHolder holder = CameraHolder.instance();
			cameraId = holder.getFrontCameraId();
			if (cameraId == -1)
				cameraId = -1;
		} else if (isBackFacing(intentCameraId)) {
			CameraHolder holder = CameraHolder.instance();
			cameraId = holder.getBackCameraId();
			if (cameraId == -1)
				cameraId = -1;
		}
		return cameraId;
	}

	/**
	 * Below Gingerbread the CameraInfo facing constants are unavailable, so both isFrontFacing and
	 * isBackFacing report false there.
	 */
	@SuppressLint("InlinedApi")
	private static boolean isFrontFacing(int cameraId) {
		if (PlatformUtil.version() >= Build.VERSION_CODES.GINGERBREAD) {
			return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		return false;
	}

	@SuppressLint("InlinedApi")
	private static boolean isBackFacing(int cameraId) {
		if (PlatformUtil.version() >= Build.VERSION_CODES.GINGERBREAD) {
			return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		return false;
	}

	/**
	 * One buffer reused by every getRelativeOffset call. The returned array is this buffer, so the
	 * next call overwrites earlier results; callers that keep them must copy the values.
	 */
	private static int[] locationBuffer = new int[2];

	/**
	 * e.g. a parent at window position (10, 100) and a child at (30, 150) yield {20, 50}.
	 */
	public static int[] getRelativeOffset(View parent, View child) {
		parent.getLocationInWindow(locationBuffer);
		int parentX = locationBuffer[0];
		int parentY = locationBuffer[1];
		child.getLocationInWindow(locationBuffer);
		locationBuffer[0] -= parentX;
		locationBuffer[1] -= parentY;
		return locationBuffer;
	}

	/**
	 * Rounds each edge independently with Math.round, which rounds halves up: 1.5 becomes 2 and
	 * -1.5 becomes -1.
	 */
	public static void rectFToRect(RectF rectF, Rect rect) {
		rect.left = Math.round(rectF.left);
		rect.top = Math.round(rectF.top);
		rect.right = Math.round(rectF.right);
		rect.bottom = Math.round(rectF.bottom);
	}

	/**
	 * Builds a matrix from camera focus-area coordinates, which run from -1000 to 1000 on each
	 * axis, to view pixels. It mirrors for the front camera, rotates by the display orientation,
	 * scales the 2000-unit span to the view, then shifts the origin to the view centre.
	 */
	public static void prepareFocusMatrix(Matrix matrix, boolean isMirror, int displayOrientation, int viewWidth,
			int viewHeight) {
		if (ApiHelper.HAS_CAMERA_FOCUS_AREA) {
			matrix.setScale(!isMirror ? 1.0F : -1.0F, 1.0F);
			matrix.postRotate(displayOrientation);
			// With a 1000-pixel-wide view, x = -1000 scales to -500 and shifts to 0, while x =
			// 1000 scales to 500 and ends at 1000.
			matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
			matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
		} else {
			// Without focus-area support only the mirror and rotation are applied, with no scaling
			// to view size.
			matrix.setScale(!isMirror ? 1.0F : -1.0F, 1.0F);
			matrix.postRotate(displayOrientation);
		}
	}

	/**
	 * Synchronized because the namer's SimpleDateFormat and same-second counter are not
	 * thread-safe.
	 */
	public static String generateFileName(long dateTaken) {
		synchronized (namer) {
			return namer.generateName(dateTaken);
		}
	}

	@SuppressWarnings("deprecation")
	public static void broadcastNewPicture(Context context, Uri uri) {
		// Sends both the framework new-picture action and an app-specific action string for the
		// same uri.
		context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
		context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
	}

	public static void scanFile(Context context, String path) {
		Uri uri = Uri.parse(ContentResolver.SCHEME_FILE + "://" + path);
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	/**
	 * Without CameraInfo support the answer comes from CameraHolder's static check. Otherwise
	 * cameraId indexes the holder's CameraInfo array, so it must be a valid camera index.
	 */
	public static boolean isFrontCamera(int cameraId) {
		if (!ApiHelper.HAS_CAMERAINFO) {
			return CameraHolder.isFrontCamera(cameraId);
		}
		CameraHolder holder = CameraHolder.instance();
		Camera.CameraInfo info = holder.getCameraInfo()[cameraId];
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Gives the JPEG rotation for a capture from the sensor orientation and the device
	 * orientation. Without CameraInfo the result is 90, and an unknown device orientation gives 0.
	 */
	public static int getCaptureOrientation(int cameraId, int sensorPlaneOrientation) {
		if (!ApiHelper.HAS_CAMERAINFO) {
			if (CameraHolder.isFrontCamera(cameraId)) {
				return 90;
			}
			return 90;
		}
		if (sensorPlaneOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return 0;

		CameraHolder holder = CameraHolder.instance();
		Camera.CameraInfo info = holder.getCameraInfo()[cameraId];
		int orientation;
		// The front camera subtracts the device angle: sensor 270 with device 90 gives (270 - 90 +
		// 360) % 360 = 180. The back camera adds it, so sensor 90 with device 90 gives 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			orientation = (info.orientation - sensorPlaneOrientation + 360) % 360;
		else {
			orientation = (info.orientation + sensorPlaneOrientation) % 360;
		}
		return orientation;
	}

	/**
	 * Decodes the JPEG fitted and rotated by orientation, flips it left to right, and re-encodes
	 * at quality 90. If decoding or the flip yields null, the input bytes come back unchanged.
	 */
	public static byte[] mirrorJpeg(byte[] jpegData, int orientation) {
		Bitmap bitmap = BitmapUtils.makeFitBitmap(jpegData, orientation, PhoneProperty.instance().isUseSmallPicture());
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// Row-major 3x3 matrix mapping x to width - x and leaving y alone, so a pixel at x = 0
			// lands at the right edge.
			float[] mirrorY = { -1, 0, bitmap.getWidth(), 0, 1, 0, 0, 0, 1 };
			matrix.setValues(mirrorY); // 设置镜像变化
			Bitmap result = BitmapUtils.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix);
			if (result != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				result.compress(Bitmap.CompressFormat.JPEG, 90, out);
				jpegData = out.toByteArray();
				bitmap.recycle();
				result.recycle();
			}
		}
		return jpegData;
	}

	/**
	 * Decodes and re-encodes the JPEG at quality 90 so the size and rotation chosen by
	 * makeFitBitmap are applied. If both attempts fail, the original bytes are returned.
	 */
	public static byte[] resizeJpeg(byte[] jpegData, int orientation) {
		Bitmap bitmap = null;
		// Set to true once a makeFitBitmap call returns without throwing, so it records a
		// completed call rather than an error.
		boolean err = false;

		// OutOfMemoryError is swallowed here, so a large image falls through to the small-picture
		// retry instead of ending the process.
		try {
			bitmap =
					BitmapUtils.makeFitBitmap(jpegData, orientation, PhoneProperty.instance().isUseSmallPicture());
			err = true;
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Retry with a small picture if the first attempt failed.
		if (!err || bitmap == null) {
			try {
				// Passing true forces the small-picture path whatever the device's PhoneProperty
				// setting is.
				bitmap = BitmapUtils.makeFitBitmap(jpegData, orientation, true);
				err = true;
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Both checks are needed because makeFitBitmap may return null without throwing.
		if (err && bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			// 释放内存。
			bitmap.recycle();
			jpegData = out.toByteArray();
		}

		return jpegData;
	}

	/**
	 * Returns the degrees to rotate a saved photo. A nonzero CameraSettings value is added to
	 * displayOrientation without wrapping, e.g. 270 + 180 = 450. A zero setting means the
	 * per-device PhoneProperty value for that orientation is used; an orientation other than 0,
	 * 90, 180 or 270 leaves 0.
	 */
	public static int getPhotoRotateDegree(int cameraId, int displayOrientation) {
		int rotate = 0;
		if (CameraHolder.isFrontCamera(cameraId)) {
			rotate = (Integer) CameraSettings.getInstance().get(CameraSettings.KEY_FRONT_PHOTO_ROTATE);
			if ((rotate == 0)) {
				// Without SurfaceTexture support the _23_ property is tried first, and the _40_
				// one is read only when it gives 0. Otherwise the _40_ property alone is read.
				if (!ApiHelper.HAS_SURFACE_TEXTURE) {
					switch (displayOrientation) {
					case 0:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_23_0();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_0();
						break;
					case 90:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_23_90();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_90();
						break;
					case 180:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_23_180();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_180();
						break;
					case 270:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_23_270();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_270();
						break;
					default:
						break;
					}
				} else {
					switch (displayOrientation) {
					case 0:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_0();
						break;
					case 90:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_90();
						break;
					case 180:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_180();
						break;
					case 270:
						rotate = PhoneProperty.instance().getFrontPhotoRotateDegree_40_270();
						break;
					default:
						break;
					}
				}
			} else {
				rotate += displayOrientation;
			}
		} else {

			// The back camera follows the same rules as the front, using the back-camera setting
			// key and PhoneProperty getters.
			rotate = (Integer) CameraSettings.getInstance().get(CameraSettings.KEY_BACK_PHOTO_ROTATE);
			if ((rotate == 0)) {
				if (!ApiHelper.HAS_SURFACE_TEXTURE) {
					switch (displayOrientation) {
					case 0:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_23_0();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_0();
						break;
					case 90:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_23_90();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_90();
						break;
					case 180:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_23_180();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_180();
						break;
					case 270:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_23_270();
						if (rotate == 0)
							rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_270();
						break;
					default:
						break;
					}
				} else {
					switch (displayOrientation) {
					case 0:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_0();
						break;
					case 90:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_90();
						break;
					case 180:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_180();
						break;
					case 270:
						rotate = PhoneProperty.instance().getBackPhotoRotateDegree_40_270();
						break;
					default:
						break;
					}
				}
			} else {
				rotate += displayOrientation;
			}
		}

		return rotate;
	}

	/**
	 * Takes the stored preview orientation for the camera's facing. When it is 0 and
	 * SurfaceTexture is unavailable, the PhoneProperty value is used; otherwise the result stays
	 * 0.
	 */
	public static int getPreviewOrientation(int cameraId) {
		int result = 0;
		if (CameraHolder.isFrontCamera(cameraId)) {

			result = (Integer) CameraSettings.getInstance().get(CameraSettings.KEY_FRONT_PREVIEW_ORIENTATION);
			if ((result == 0)) {
				if (!ApiHelper.HAS_SURFACE_TEXTURE) {
					result = PhoneProperty.instance().getFrontPreviewOrientation23();
				}
			}
		} else {
			result = (Integer) CameraSettings.getInstance().get(CameraSettings.KEY_BACK_PREVIEW_ORIENTATION);
			if ((result == 0)) {
				if (!ApiHelper.HAS_SURFACE_TEXTURE) {
					result = PhoneProperty.instance().getPreviewOrientation23();
				}
			}
		}

		return result;
	}

	/**
	 * Plain mutable width and height pair returned by getBitmapSize.
	 */
	public static class BitmapSize {
		public int width;
		public int height;

		public BitmapSize(int w, int h) {
			width = w;
			height = h;
		}
	}

	/**
	 * Decodes only the header via inJustDecodeBounds, so no pixel memory is allocated. Returns
	 * null for a null path or missing file; BitmapFactory reports -1 for both sides when the file
	 * cannot be decoded.
	 */
	public static BitmapSize getBitmapSize(String path) {
		BitmapSize size = null;
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opt);
				size = new BitmapSize(opt.outWidth, opt.outHeight);
			}
		}
		return size;
	}

	/**
	 * Returns the text after the last dot, e.g. "photo.jpg" gives "jpg". A path with no dot, one
	 * ending in a dot such as "photo.", an empty string or null comes back unchanged.
	 */
	public static String getExtension(String path) {
		if (path != null && path.length() > 0) {
			int index = path.lastIndexOf('.');
			if (index > -1 && index < (path.length() - 1)) {
				path = path.substring(index + 1);
			}
		}
		return path;
	}

	/**
	 * True - use first size ImageLoader false - use second size ImageLoader
	 */
	public static Bitmap loadResizedBitmap(String path, boolean isFirstSizekey) {
		// EXIF mirror and transpose values, and any exception while reading EXIF, leave the
		// rotation at 0.
		int orientation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);

			if (exifInterface != null) {
				int attr = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (attr) {
				case ExifInterface.ORIENTATION_UNDEFINED:
					break;
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		File mfile = new File(path);
		if (!mfile.exists()) {// 图片不存在
			return null;
		} else {
			// 最终的Bitmap
			Bitmap newBitmap = null;
			// Any exception while decoding, rotating or scaling is logged, and the method then
			// returns null.
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);

				// 加载的缩略图尺寸
				int loaderWidth = isFirstSizekey ? ImageLoader.getInstance().firstSizeWidth
						: ImageLoader.getInstance().secondSizeWidth;
				int loaderHeight = isFirstSizekey ? ImageLoader.getInstance().firstSizeHeight
						: ImageLoader.getInstance().secondSizeHeight;
				// The sample size targets the loader's smaller side; the exact size is set later
				// by the scale factor.
				int w = Math.min(loaderWidth, loaderHeight);
				// sample down while decoding; the exact size is reached by scaling below
				options.inSampleSize = BitmapUtils2.calculateInSampleSize(
						options.outWidth, options.outHeight, w, -1);
				Log.d(TAG, "[getOrResizeBitmap] options.inSampleSize = " + options.inSampleSize);
				options.inJustDecodeBounds = false; // 解码图片
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);

				Log.d(TAG, "[getOrResizeBitmap] after inSampleSize "
						+ "bitmap.Height = " + bitmap.getHeight()
						+ ", width = " + bitmap.getWidth());
				Log.d(TAG, "[getOrResizeBitmap] degree = " + orientation);
				if (orientation != 0) {
					bitmap = rotateBitmap(bitmap, orientation);
				}
				if (bitmap == null) {
					return null;
				}
				// 计算宽高
				int wb = Math.max(bitmap.getWidth(), bitmap.getHeight());
				int hb = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// The longer bitmap side is fitted to the loader height and the shorter side to
				// the loader width, and the smaller ratio wins so both fit. A 480 by 640 loader
				// and a 1000x750 bitmap give min(640/1000, 480/750) = 0.64 and a 640x480 result.
				float sc = 1.0f;
				if (isFirstSizekey) { // 根据loader和图片的大小决定缩放比例
					sc = Math.min(
							(float) (ImageLoader.getInstance().firstSizeHeight) / wb,
							(float) (ImageLoader.getInstance().firstSizeWidth) / hb);
				} else {
					sc = Math.min(
							(float) (ImageLoader.getInstance().secondSizeHeight) / wb,
							(float) (ImageLoader.getInstance().secondSizeWidth) / hb);
				}
				// The int casts truncate, so a side of 249.75 becomes 249. A side that truncates
				// to 0 makes createBitmap throw, and the catch turns that into null.
				Matrix matrix = new Matrix();
				matrix.setScale(sc, sc);
				// 创建目标bitmap
				newBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * sc),
						(int) (bitmap.getHeight() * sc),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, matrix, null);
					// Only newBitmap is returned, so the sampled source is recycled once drawn to
					// free its pixels.
					if (!bitmap.isRecycled()) {
						Log.d(TAG, "[getOrResizeBitmap] recycle bitmap");
						bitmap.recycle();
					}
				}
				Log.d(TAG, "[getOrResizeBitmap] "
						+ "after scale dstBmp.height ="
						+ newBitmap.getHeight()
						+ ", width = " + newBitmap.getWidth());
				Log.d(TAG, "[getOrResizeBitmap] + End");
			} catch (Exception ex) {
				Log.e(TAG, "Error in decode bitmap", ex);
				return null;
			}
			return newBitmap;
		}
	}

	/**
	 * This method is used to rotate the android.graphics.bitmap to a certain
	 * degree
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int degree) {
		// Rotates about the bitmap centre with filtering; createBitmap sizes the result to the
		// rotated bounds, so 90 or 270 degrees swaps width and height. The input is recycled only
		// when a new bitmap was produced. createBitmap can hand back the same instance, e.g. for 0
		// degrees, and recycling it then would destroy the result. A null input, or an
		// OutOfMemoryError, returns the input as is.
		Bitmap returnBm = bm;
		Log.d(TAG, "[rotate] + Begin");
		if (bm != null) {
			// rotate Bitmap
			Matrix matrix = new Matrix();
			matrix.setRotate(degree, ((float) bm.getWidth()) / 2, (float) bm.getHeight() / 2);
			try {
				returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				boolean isCreate = bm != returnBm;
				if (isCreate) {
					bm.recycle();
					Log.d(TAG, "[rotate] recycle old bitmap");
				}
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError. ", e);
			}
		}
		Log.d(TAG, "[rotate] recycle old bitmap");
		Log.d(TAG, "[rotate] + End");
		return returnBm;
	}

	/**
	 * Names the file "IMG_AVATAR_" plus a 12-hour (hh) timestamp plus "_". createTempFile appends
	 * generated characters and ".jpg", so calls in the same second, or at the same clock time
	 * morning and afternoon, still get distinct files. If getOrCreateDir returns null,
	 * createTempFile uses the default temporary directory.
	 */
	public static String createAvatarFile(boolean isAvatarCamera) throws IOException {
		Logger.debug(TAG, "[setUpAvatarFile] + Begin");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		String date = dateFormat.format(System.currentTimeMillis());
		String imageFileName = "IMG_AVATAR_" + date + '_';
		File dir = null;
		if (isAvatarCamera) {
			dir = getOrCreateDir(AvatarDirectories.CAMERA_DIR);
		} else {
			dir = getOrCreateDir(AvatarDirectories.TEMP_DIR);
		}
		File file = File.createTempFile(imageFileName,
				".jpg", dir);
		Logger.debug(TAG, "[setUpAvatarFile] + End");
		return file.getAbsolutePath();
	}

	/**
	 * Returns null when storage is mounted but the directory neither could be created nor already
	 * exists. mkdirs returns false for an existing directory, hence the extra exists check.
	 */
	public static File getOrCreateDir(String dirName) {
		File avatarDir = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			avatarDir = new File(dirName);
			if (null != avatarDir) {
				if (!avatarDir.mkdirs() &&
						!avatarDir.exists()) {
					Logger.debug(TAG, "failed to create directory");
					return null;
				}
			} else {
				Logger.verbose(TAG, "External storage is not mounted READ/WRITE.");
			}
		}

		return avatarDir;
	}

	/**
	 * Writes the bitmap as lossless PNG, where the quality value has no effect, into a new temp
	 * avatar file and returns its path. Returns null for a null bitmap, when the stream cannot be
	 * opened, or when flushing fails; a failed close keeps the path.
	 */
	public static String saveBitmapToTemp(Bitmap bmp) throws IOException {
		String filename = null;
		if (bmp != null) {
			filename = Util.createAvatarFile(false);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
			} catch (FileNotFoundException e) {
				filename = null;
				e.printStackTrace();
				return filename;
			}
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			try {
				out.flush();
			} catch (IOException e) {
				filename = null;
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filename;
	}

	/**
	 * Saves under BASE_DIR/crop_cache as id.png. If that file exists, the file moves to the
	 * external storage root as the id followed by 0, e.g. "abc" becomes "abc0.png". Here a failed
	 * create or close also gives null.
	 */
	public static String saveCropBitmap(String id, Bitmap bmp) throws IOException {
		String filename = null;
		if (bmp != null) {
			// 如果filename重复，修改filename，在id的后面加0
			filename = SizeManager.BASE_DIR + File.separator + "crop_cache" + File.separator + id + ".png";
			File file = new File(filename);
			if (file.exists()) {
				filename = Util.getExternalStorageDir() + "/" + id + "0.png";
				file = new File(filename);
			}
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				filename = null;
				e.printStackTrace();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				filename = null;
				e.printStackTrace();
				return filename;
			}
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			try {
				out.flush();
			} catch (IOException e) {
				filename = null;
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				filename = null;
				e.printStackTrace();
			}
		}
		return filename;
	}

	/**
	 * Returns the external storage root as a string, or null when it is not mounted read/write.
	 */
	public static String getExternalStorageDir() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
					.toString();
		} else {
			return null;
		}
	}

	/**
	 * Builds names from a SimpleDateFormat pattern and appends _1, _2 and so on to names requested
	 * within the same second as the last new-second name, by the same rules as DateFileNamer.
	 */
	private static class ImageFileNamer {
		private SimpleDateFormat mFormat;

		// The date (in milliseconds) used to generate the last name.
		private long mLastDate;

		// Number of names generated for the same second.
		private int mSameSecondCount;

		public ImageFileNamer(String format) {
			mFormat = new SimpleDateFormat(format);
		}

		/**
		 * The counter lives in this instance, not on disk, so names are distinct only among calls
		 * on this instance.
		 */
		public String generateName(long dateTaken) {
			Date date = new Date(dateTaken);
			String result = mFormat.format(date);

			// If the last name was generated for the same second,
			// we append _1, _2, etc to the name.
			if (dateTaken / 1000 == mLastDate / 1000) {
				mSameSecondCount++;
				result += "_" + mSameSecondCount;
			} else {
				mLastDate = dateTaken;
				mSameSecondCount = 0;
			}

			return result;
		}
	}

	private static class DateFileNamer {

		private SimpleDateFormat format;

		// The date (in milliseconds) used to generate the last name.
		private long lastDate;

		// Number of names generated for the same second.
		private int sameSecondCount;

		public DateFileNamer(String fmt) {
			format = new SimpleDateFormat(fmt);
		}

		/**
		 * e.g. calls at 1000 ms, 1500 ms and 1999 ms give the formatted name, then "_1", then
		 * "_2". A call at 2000 ms starts a new second, resets the counter and gets no suffix.
		 */
		public String generateName(long dateTaken) {
			Date curDate = new Date(dateTaken);
			String result = format.format(curDate);

			// If the last name was generated for the same second,
			// we append _1, _2, etc to the name.
			if ((dateTaken / 1000) == (lastDate / 1000)) {
				sameSecondCount++;
				result += "_" + sameSecondCount;
			} else {
				// Only the first call in a new second updates lastDate; later calls compare
				// against it by whole seconds of epoch milliseconds.
				lastDate = dateTaken;
				sameSecondCount = 0;
			}
			return result;
		}

	}
}
