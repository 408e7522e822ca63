/*
 * Stands between an outside caller and CameraActivity. On creation it flags the app as launched by
 * proxy, stores the caller's extras in CameraResultManager and starts the camera for a result with
 * the same action. When it resumes and the manager reports data, it finishes with either a
 * RESULT_OK bundle built from the manager's fields or RESULT_CANCELED. onRestart relaunches the
 * camera while a relaunch is pending and no result is ready. onDestroy runs finishWithResult if
 * onResume has not already done so.
 */
package com.tencent.zebra.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.camera.CameraActivity;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.zebra.logic.mgr.CameraResultManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.report.DataReport;

public class ProxyActivity extends Activity {
	public Context context;
	/**
	 * Set once onResume has finished with the camera's data, so onDestroy does not build a result
	 * a second time.
	 */
	private volatile boolean finishRequested = false;
	GalleryAppImpl galleryApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("ProxyActivity", "onCreate");
		context = this;
		// The cast requires the application object to be a GalleryAppImpl.
		galleryApp = (GalleryAppImpl) context.getApplicationContext();

		Intent intent = getIntent();
		String action = intent.getAction();
		if (galleryApp != null)
			galleryApp.setLaunchedByProxy(true);
		if (GlobalConfig.getContext() == null) {
			GlobalConfig.setContext(this);
		}

		DataReport.getInstance().setLaunchMode("3");
		if (intent != null) {
			Bundle b = intent.getExtras();
			CameraResultManager.getInstance().setExtras(b);
		}
		// The relaunch carries only the original action, not the extras, and targets
		// CameraActivity with request code 1.
		Intent relaunch = new Intent();
		if (!TextUtils.isEmpty(action)) {
			relaunch.setAction(action);
		}
		relaunch.setClass(context, CameraActivity.class);
		this.startActivityForResult(relaunch, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("ProxyActivity", "onResume");
		// The camera's outcome is read from CameraResultManager here rather than from a returned
		// intent.
		if (CameraResultManager.getInstance().isDataSet()) {
			Logger.log("ProxyActivity", "onResume DataSetted need finish");
			finishRequested = true;
			finishWithResult();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("ProxyActivity", "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log("ProxyActivity", "onRestart");
		// Restarts the camera only when the manager flags a pending relaunch and no result is
		// ready yet.
		if (CameraResultManager.getInstance().relaunchPending && !CameraResultManager.getInstance().isResultReady()) {
			Logger.log("ProxyActivity", "onRestart relaunch");
			String action = this.getIntent().getAction();
			if (galleryApp != null)
				galleryApp.setLaunchedByProxy(true);
			if (GlobalConfig.getContext() == null) {
				GlobalConfig.setContext(this);
			}
			Intent relaunch = new Intent();
			if (!TextUtils.isEmpty(action)) {
				relaunch.setAction(action);
			}
			relaunch.setClass(context, CameraActivity.class);
			this.startActivityForResult(relaunch, 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("ProxyActivity", "onPause");
	}

	private void finishWithResult() {
		// With a ready result, the caller gets uid, sid, version, topic and an output array
		// holding the result URI's path (null if there is no URI), with the URI also set as data.
		if (CameraResultManager.getInstance().isResultReady()) {
			Logger.log("ProxyActivity", "finishThis 1");
			Intent returnIntent = new Intent();
			String[] ret = new String[1];
			ret[0] = (CameraResultManager.getInstance().resultUri == null) ? null : CameraResultManager
					.getInstance().resultUri.getPath();
			Bundle bdl = new Bundle();
			bdl.putString("uid", CameraResultManager.getInstance().uid);
			bdl.putString("sid", CameraResultManager.getInstance().sid);
			bdl.putString("version", CameraResultManager.getInstance().version);
			bdl.putString("topic", CameraResultManager.getInstance().topic);
			bdl.putStringArray("output", ret);
			returnIntent.putExtras(bdl);
			returnIntent.setData(CameraResultManager.getInstance().resultUri);
			setResult(Activity.RESULT_OK, returnIntent);
			ProxyActivity.this.finish();
		} else {
			Logger.log("ProxyActivity", "finishThis 2");
			super.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log("ProxyActivity", "onActivityResult block current thread");
		Logger.log("ProxyActivity", "onActivityResult got thread unlock");
		// Only runs when onResume did not already finish, so the result is set at most once along
		// these paths.
		if (!finishRequested) {
			finishWithResult();
		}
		super.onDestroy();
		Logger.log("ProxyActivity", "onDestroy");
	}
}
