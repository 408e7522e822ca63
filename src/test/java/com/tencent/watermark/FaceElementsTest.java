package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.logic.watermark.WaterMarkManager;
import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.data.database.FaceTemplate;
import com.tencent.zebra.util.qqface.QQFaceNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Faces handed to SizeManager turn into face, full-screen and sticker elements. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceElementsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SizeManager sizes = SizeManager.getInstance();
    private RelativeLayout root;
    private File dir;
    private FrameElement frame;

    @Before
    public void setUp() throws IOException {
        root = new RelativeLayout(context);
        dir = tmp.newFolder();
        frame = new FrameElement();
        frame.sid = dir.getName();
        frame.resourceDir = dir.getPath();
        frame.extras.b(7, 20);
        frame.extras.b(8, 30);
    }

    @After
    public void tearDown() {
        sizes.setFaceNodes(null);
        sizes.templateOrder = null;
        WaterMarkDictionary.getInstance().release();
    }

    @Test
    public void faceExpressionPutsTemplateOnEachFace() throws IOException {
        png("hat.png", Color.RED);
        frame.effectType = "dynamicFaceExpression";
        CountStore.getInstance().setStoredValue(frame.sid, "dynamicFaceExpression");
        CountStore.getInstance().setMaxFaceCount(frame.sid, 2);
        WaterMarkDomData dom = new WaterMarkDomData();
        dom.dynamicImageParm = new DynamicImageParam("hat");
        WaterMarkManager.getInstance().getDomStore().putDomData(frame.sid, dom);
        sizes.templateFaceWidth = 100;
        sizes.setFaceTemplates(frame.sid, new ArrayList<FaceTemplate>(Arrays.asList(
                new FaceTemplate("hat.png", new FaceTemplate.Region(-10, -20, 60, 30)))));
        sizes.setFaceNodes(new QQFaceNode[] {new QQFaceNode(100, 200, 50, 50, 15),
                new QQFaceNode(300, 100, 200, 200, 0), new QQFaceNode(0, 0, 10, 10, 0)});
        layout(0);

        assertEquals(2, frame.getChildren().size());
        DynamicImageElement first = (DynamicImageElement) frame.getChildren().get(0);
        assertEquals("hat0", first.keyName);
        assertEquals(10, first.tag.type);
        assertTrue(first.firstView instanceof DynamicImageView);
        // Scaled by face width / template face width: 0.5 for the first face, 2 for the second.
        RelativeLayout.LayoutParams params = lp(first.firstView);
        assertEquals(100 - 5 + 20, params.leftMargin);
        assertEquals(200 - 10 + 30, params.topMargin);
        assertEquals(30, params.width);
        assertEquals(15, params.height);
        assertEquals(15f, first.firstView.getRotation(), 0f);
        assertEquals(Color.RED, pixel(first.firstView));
        assertEquals(first.tag, first.secondView.getTag());
        params = lp(frame.getChildren().get(1).firstView);
        assertEquals(300 - 20 + 20, params.leftMargin);
        assertEquals(120, params.width);

        frame.removeFaceElements();
        assertEquals(0, frame.getChildren().size());
    }

    @Test
    public void fullScreenNeedsTwoFacesAndDrawsThem() {
        frame.effectType = "dynamicFullScreenCharm";
        QQFaceNode face = new QQFaceNode(50, 60, 40, 40, 0);
        sizes.setFaceNodes(new QQFaceNode[] {face});
        layout(0);
        assertEquals(0, frame.getChildren().size());

        QQFaceNode[] faces = {face, new QQFaceNode(250, 60, 40, 40, 0)};
        sizes.setFaceNodes(faces);
        layout(0);
        NodeElement element = frame.getChildren().get(0);
        layout(0);
        assertEquals(1, frame.getChildren().size());
        assertNotSame(element, frame.getChildren().get(0));
        int views = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            views += root.getChildAt(i) instanceof DynamicFullScreenView ? 1 : 0;
        }
        assertEquals(1, views);
        DynamicFullScreenView view = (DynamicFullScreenView) frame.getChildren().get(0).firstView;
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);

        // A face's frame at its place, mirrored when flipped, turned about the centre at 90.
        view.setFaces(faces, 0, false, 0);
        assertEquals(Color.YELLOW, draw(view).getPixel(50, 80));
        view.setFaces(faces, 0, true, 0);
        Bitmap flipped = draw(view);
        assertEquals(Color.YELLOW, flipped.getPixel(350, 80));
        assertEquals(0, Color.alpha(flipped.getPixel(50, 80)));
        view.setFaces(faces, 90, false, 0);
        assertEquals(Color.YELLOW, draw(view).getPixel(320, 50));
    }

    @Test
    public void stickerMapsLogicValueToItemFile() throws IOException {
        png("plain.png", Color.BLACK);
        png("sad.png", Color.BLUE);
        sizes.setItems(frame.sid, new ArrayList<DatabaseItem>(Arrays.asList(
                new DatabaseItem("smile", "smile.png"), new DatabaseItem("sad", "sad.png"))));
        DynamicImageElement sticker = new DynamicImageElement(0);
        sticker.keyName = "sticker";
        sticker.extras.b(100, "plain.png");
        sticker.extras.b(9, 10);
        sticker.extras.b(10, 10);
        sticker.parent = frame;
        frame.addChild(sticker);
        WaterMarkDictionary.getInstance().putLogicData("sticker", "frown");
        layout(0);
        assertEquals(Color.BLACK, pixel(sticker.firstView));
        WaterMarkDictionary.getInstance().putLogicData("sticker", "sad");
        layout(0);
        assertEquals(Color.BLUE, pixel(sticker.firstView));
    }

    private void layout(int orientation) {
        frame.mergeLogic();
        frame.refresh();
        frame.layout2(root, orientation, true, orientation, context);
    }

    private void png(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static RelativeLayout.LayoutParams lp(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    private static int pixel(com.tencent.zebra.foundation.widget.PowerImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
