package com.android.camera;

import android.app.Activity;
import android.os.Bundle;

/**
 * The camera screen: preview, shutter and the capture path.
 */
public class CameraActivity extends Activity {
    /** Height in px of the screen's bottom bar. */
    public static int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
