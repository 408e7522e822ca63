/*
 * Builds an ActionBar with an icon item and a text item and checks their order, the views they
 * create, their margins and content descriptions, and that later setter calls update those same
 * views in place.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    @Test
    public void itemsShowIconAndTextKeepIndexAndMarginsAndRefresh() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the bar as the content view attaches it to a window inside a live activity.
        ActionBar bar = new ActionBar(activity);
        activity.setContentView(bar);
        Drawable back = new ColorDrawable(0xFF00FF00);
        ImageActionBarItem image = new ImageActionBarItem();
        image.setIcon(back);
        image.setText("Back");
        // Arguments run left, top, right, bottom; the assertions below find them on the icon's
        // LinearLayout params.
        image.setMargins(8, 0, 8, 0);
        TextActionBarItem text = new TextActionBarItem();
        text.setText("Save");
        // addItem returns the bar, so calls chain; each item's index is its position in the order
        // it was added, 0 then 1.
        bar.addItem(image).addItem(text);

        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
        assertEquals(0, image.getIndex());
        assertEquals(1, text.getIndex());
        // The item's own view is the child the bar added, not a copy.
        assertSame(image.getView(), bar.getChildAt(0));
        ImageView icon = (ImageView) bar.getChildAt(0).findViewById(R.id.id_action_bar_item);
        assertSame(back, icon.getDrawable());
        // An icon item's text shows up only as the content description of the ImageView.
        assertEquals("Back", icon.getContentDescription());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(8, lp.leftMargin);
        assertEquals(8, lp.rightMargin);
        TextView label = (TextView) bar.getChildAt(1).findViewById(R.id.id_action_bar_item);
        assertEquals("Save", label.getText().toString());
        // A text item uses its text for both the label and its content description.
        assertEquals("Save", label.getContentDescription());

        // attach gave the items the bar's context, so resources resolve too
        image.setIconResource(R.drawable.arrow_guide);
        image.setText("Up");
        text.setTextResource(R.string.dialog_ok);
        // The icon loaded from the resource is kept in the item's icon field and put straight onto
        // the view already shown.
        assertSame(image.icon, icon.getDrawable());
        assertNotSame(back, icon.getDrawable());
        assertEquals("Up", icon.getContentDescription());
        assertEquals("OK", label.getText().toString());
        assertEquals("OK", label.getContentDescription());
    }
}
