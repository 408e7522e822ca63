/*
 * Fills its parent and draws, over its image, a yellow outlined box for each face plus a line
 * joining each face's centre to the previous face's centre. setFaces stores the faces, an
 * orientation in degrees and a flip flag, then triggers a redraw. onDraw mirrors and rotates the
 * canvas about the view's centre, draws, and then restores the canvas for later drawing.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.qqface.QQFaceNode;

/**
 * Full-screen view of a face effect (key: the watermark's sid): marks every face and joins them,
 * turned by the orientation and mirrored when flipped.
 */
public class DynamicFullScreenView extends PowerImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private QQFaceNode[] faces;
    private int orientation;
    private boolean flip;

    public DynamicFullScreenView(Context context, String key) {
        super(context);
        // keyName is the field inherited from PowerImageView.
        keyName = key;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.YELLOW);
    }

    public void setFaces(QQFaceNode[] faces, int type, boolean flip, int inType) {
        this.faces = faces;
        this.orientation = type;
        this.flip = flip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setFaces supplies an array, only the image is drawn.
        if (faces == null) {
            return;
        }
        canvas.save();
        // The mirror is applied before the rotation, so the rotation happens inside the mirrored
        // canvas and turns the other way on screen when flipped.
        if (flip) {
            canvas.scale(-1, 1, getWidth() / 2f, 0);
        }
        canvas.rotate(orientation, getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < faces.length; i++) {
            QQFaceNode face = faces[i];
            canvas.drawRect(face.x, face.y, face.x + face.w, face.y + face.h, paint);
            // The first face has no predecessor, so n faces give n boxes and n - 1 joining lines.
            if (i > 0) {
                QQFaceNode prev = faces[i - 1];
                canvas.drawLine(prev.x + prev.w / 2f, prev.y + prev.h / 2f, face.x + face.w / 2f, face.y + face.h / 2f, paint);
            }
        }
        canvas.restore();
    }
}
