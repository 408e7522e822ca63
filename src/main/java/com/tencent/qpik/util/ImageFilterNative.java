/*
 * Declares static native image filters, each taking an Android Bitmap and returning nothing to
 * Java, so callers see output only through the bitmaps they pass. The implementations come from a
 * native library that must already be loaded when a method is first called, or Java throws
 * UnsatisfiedLinkError.
 */
package com.tencent.qpik.util;

import android.graphics.Bitmap;

public class ImageFilterNative{
	
	/**
	 * Each declaration has to stay matched to its native implementation by class, name and
	 * parameter types; a mismatch shows up only when the method is called.
	 */
	static public native void IFGray(Bitmap image);
	static public native void IFMemory(Bitmap image);
	static public native void IFMovie(Bitmap image);
	static public native void IFHDR(Bitmap image);
	
	static public native void IFBibble(Bitmap image);
	static public native void IFPink(Bitmap image);
	static public native void IFColor(Bitmap image);
	static public native void IFPostcard(Bitmap image);
	static public native void IFXuanCai(Bitmap image);
	static public native void IFEnhance(Bitmap image);
	static public native void IFLomo(Bitmap image);
	static public native void IFRetro(Bitmap image);
	static public native void IFFishEye(Bitmap image);
    static public native void IFOldTV(Bitmap image);
    static public native void IFSumiao(Bitmap image);
		
	static public native void IFFall1(Bitmap image);
	static public native void IFFall2(Bitmap image);
	static public native void IFBW(Bitmap image);
	static public native void IFDiana(Bitmap image);
	static public native void IFLomoNew(Bitmap image);
	static public native void IFSnow1(Bitmap image);
	static public native void IFSnow2(Bitmap image);
	static public native void IFFilm(Bitmap image);
	static public native void IFDusk(Bitmap image);
	static public native void IFCoffee(Bitmap image);
	static public native void IFCrayon1(Bitmap image);
	static public native void IFCrayon2(Bitmap image);
	static public native void IFCurve1(Bitmap image);
	static public native void IFCurve2(Bitmap image);
	static public native void IFCurve3(Bitmap image);
	static public native void IFFilmNew1(Bitmap image);
	static public native void IFFilmNew2(Bitmap image);
	static public native void IFTiltShift(Bitmap image);
	static public native void IFNewSunShine(Bitmap image);
	/**
	 * The only filter here that takes a second Bitmap.
	 */
	static public native void IFDream(Bitmap image, Bitmap image2);

}
