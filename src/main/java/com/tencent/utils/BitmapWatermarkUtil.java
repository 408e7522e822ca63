/*
 * Renders text into new bitmaps: one method adds a strip below a photo and centres a white caption
 * in it, and the other builds a text label sized to its lines, optionally drawn over a nine-patch
 * or plain background. Both methods measure the text with the same Paint they later draw with.
 * They size an ARGB_8888 output from those measurements, draw the source bitmap first and the text
 * on top. Each recycles the source bitmap it was given once it is drawn, so callers must not use
 * that bitmap afterwards.
 */
package com.tencent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.ibg.camera.R;

public class BitmapWatermarkUtil {
	public static boolean enabled = true;
	
	
	/**
	 * Returns null for a null source. Otherwise the output has the source's width and its height
	 * plus the imagefilter_add_top dimension, with the source drawn at the top and the extra strip
	 * left below it for the caption.
	 */
	public static Bitmap addBottomText(Context context, Bitmap src, String text, int fontSize) {
		if (src == null) {
			return null;
		}
		
		int w = src.getWidth();
		int h = src.getHeight();
		
    	Paint textpaint = new Paint();
    	textpaint.setAntiAlias(true);
    	// A font size of zero or less falls back to 20 px.
    	if(fontSize > 0){
    		textpaint.setTextSize(fontSize);
    	}else{
    		textpaint.setTextSize(20);
    	}
    	
    	int tw = (int) textpaint.measureText(text);
    	FontMetrics fontMetrics = textpaint.getFontMetrics(); 
    	// Line height is descent minus ascent, rounded up; it is used to place the baseline inside
    	// the added strip.
    	int th = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    	
		Rect srcRect = new Rect(w / 2 - w / 2, 0, w / 2 + w / 2, h);
		Rect dstRect = new Rect(0, 0, w, h);
		
		Bitmap output = Bitmap.createBitmap(w, h + (int) context.getResources().getDimension(R.dimen.imagefilter_add_top), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(src, dstRect, srcRect, textpaint);
		// The caller's bitmap is recycled as soon as it has been copied, so it cannot be used once
		// this method returns.
		src.recycle();
		
		// Centres the caption: for w = 100 and text 40 px wide, x = 50 - 20 = 30.
		int x = (w) / 2 - tw / 2;
		textpaint.setColor(Color.WHITE);
		// The baseline sits two thirds of a line height above the new bottom edge, which keeps the
		// text inside the strip.
		canvas.drawText(text, x, h + context.getResources().getDimension(R.dimen.imagefilter_add_top) - th * 2/3, textpaint);
		return output;
	}
	
    /**
     * 给图片添加字体
     * @param text 需要添加的字符
     * @param src 背景图片,可传null;需要九宫格时必须传入
     * @param isNinePatch 是否是需要九宫格
     * @param px 字体大小
     * @param color 字体颜色
     */
    public static Bitmap createTextBitmap(String text,Bitmap src,boolean isNinePatch,int px,int color){
        // Null or empty text yields no bitmap.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Paint textpaint = new Paint();
        textpaint.setAntiAlias(true);
        // With px of zero or less the Paint keeps its default text size.
        if(px > 0){
            textpaint.setTextSize(px);	
        }
        textpaint.setColor(color);
        
        // Each newline starts a separate line, and the widest line sets the width.
        String[] textlines =text.split("\n");
        if(textlines == null || textlines.length < 0){
            return null;
        }
        
        int maxwidth = 0;
        for(int i = 0;i<textlines.length;i++){
            int tw = (int) textpaint.measureText(textlines[i]);
            if(maxwidth < tw ){
                maxwidth = tw;
            }
        }
        //行高
        FontMetrics fontMetrics = textpaint.getFontMetrics(); 
		int th = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		//行间距为行高的四分之一,宽度左右共留14px
		int h_space = th/4;
		maxwidth = maxwidth + 14;
       
        // Height is n lines plus n + 1 gaps: with th = 20 (gap 5) and three lines that is 60 + 20
        // = 80.
        int maxheight = th * textlines.length + h_space * (textlines.length + 1);
        if(!isNinePatch){
            // If the text is smaller than src in either dimension, both dimensions are replaced by
            // src's, so the output matches src exactly.
            if(src != null && (maxwidth < src.getWidth() || maxheight < src.getHeight())){
                maxwidth = src.getWidth();
                maxheight = src.getHeight();
            }
        }else{
            //需要画九宫格,高度不足时取图片高度
            if(src != null && maxheight < src.getHeight()){
                maxheight = src.getHeight();
            }
        }
        
        Bitmap output = Bitmap.createBitmap(maxwidth, maxheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        if(src != null){
            Rect dstRect = new Rect(0, 0, maxwidth, maxheight); 
            if(isNinePatch){
                // src must carry a nine-patch chunk; the patch is stretched over the whole output.
                NinePatch np = new NinePatch(src,src.getNinePatchChunk(),null);
                if(canvas != null){
                    np.draw(canvas,dstRect);
                }
            }else{
                if(canvas != null){
                    canvas.drawBitmap(src,null,dstRect,textpaint);
                }
            }
            src.recycle();
        }
        
        //居中
        if(isNinePatch){
            for(int i = 0;i<textlines.length;i++){
                int tw = (int) textpaint.measureText(textlines[i]);
                int x = maxwidth / 2 - tw / 2;
                // The lines are stacked th + h_space apart, centred on where one line would sit.
                int y = maxheight  / 2 + th / 3 + (2 * i - textlines.length + 1) * (th + h_space) / 2;
                canvas.drawText(textlines[i], x, y, textpaint);
            }
        }else{
            // Without a nine-patch only the first line is drawn, with its baseline a quarter line
            // height below the vertical centre.
            int tw = (int) textpaint.measureText(textlines[0]);
            int x = maxwidth / 2 - tw / 2;
            int y = maxheight  / 2 + th / 4 ;
            canvas.drawText(textlines[0], x, y, textpaint);
        }
        
        
        return output;
    }
	
}
