/*
 * Checks under Robolectric that the application object is a GalleryAppImpl and that a layout, a
 * view id, a string, a dimension and a drawable all resolve through the R constants compiled into
 * the test.
 */
package com.tencent.ibg.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallery.app.imp.GalleryAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's manifest and resources load by the committed R ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesLoadByCommittedIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GalleryAppImpl);
        // The layout is inflated with a null parent, so its root gets no parent layout params; the
        // test only looks up the child by id.
        View item = LayoutInflater.from(app).inflate(R.layout.layout_actionbar_item_text, null);
        assertTrue(item.findViewById(R.id.id_action_bar_item) instanceof TextView);
        // Robolectric's default configuration picks the default-resource value, so this checks
        // that text exactly.
        assertEquals("OK", app.getString(R.string.dialog_ok));
        assertTrue(app.getResources().getDimension(R.dimen.imagefilter_add_top) > 0);
        assertTrue(app.getResources().getDrawable(R.drawable.move_guide_watermark) instanceof BitmapDrawable);
    }
}
