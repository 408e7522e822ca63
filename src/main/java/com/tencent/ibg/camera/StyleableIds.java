/*
 * Groups fixed int arrays of resource ids inside the nested Styleable class, one array for each
 * view, preference, theme or Facebook widget name. Nothing here computes anything; the arrays are
 * plain constants for other code to read.
 */
package com.tencent.ibg.camera;

public final class StyleableIds {
    public static final class Styleable {
    	/**
    	 * Every array here lists its ids in ascending numeric order. This ActionBar array, for
    	 * example, is a run of eight consecutive values from 0x7f010065 to 0x7f01006c.
    	 */
    	public static final int[] ActionBar=new int[]{
    		0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 
    		0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c
    	};
    	public static final int[] AltitudeView=new int[]{
    		0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 
    		0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039
    	};
    	public static final int[] CameraPreference=new int[]{
    		0x7f01006e
    	};
    	/**
    	 * The only array that mixes two high-order prefixes: its first two entries begin 0x0101
    	 * and the other eight begin 0x7f01, and the order stays ascending across that boundary.
    	 */
    	public static final int[] CirclePageIndicator=new int[]{
    		0x010100c4, 0x010100d4, 0x7f01005b, 0x7f01005d, 
    		0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062, 
    		0x7f010063, 0x7f010064
    	};
    	public static final int[] CustomGridLayout=new int[]{
    		0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 
    		0x7f010091
    	};
    	public static final int[] ExtendAbsSpinner=new int[]{
    		0x7f010072
    	};
    	public static final int[] ExtendEditText=new int[]{
    		0x7f010081, 0x7f010082
    	};
    	public static final int[] ExtendGridView=new int[]{
    		0x7f010083, 0x7f010084
    	};
    	public static final int[] IconIndicator=new int[]{
    		0x7f010073, 0x7f010074
    	};
    	/**
    	 * Shares its first id, 0x7f010073, with IconIndicator, and skips 0x7f010074, which only
    	 * IconIndicator holds.
    	 */
    	public static final int[] IconListPreference=new int[]{
    		0x7f010073, 0x7f010075, 0x7f010076, 0x7f010077
    	};
    	/**
    	 * Its last id, 0x7f010072, is also the single entry of ExtendAbsSpinner, so one id can
    	 * appear in more than one array.
    	 */
    	public static final int[] ListPreference=new int[]{
    		0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072
    	};
    	public static final int[] Markable=new int[]{
    		0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 
    		0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c
    	};
    	/**
    	 * The largest array: nineteen consecutive ids from 0x7f010014 through 0x7f010026, so an
    	 * index into it runs from 0 to 18.
    	 */
    	public static final int[] PullToRefresh=new int[]{
    		0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 
    		0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 
    		0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 
    		0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 
    		0x7f010024, 0x7f010025, 0x7f010026
    	};
    	public static final int[] PullableListView=new int[]{
    		0x7f010027
    	};
    	public static final int[] RoundProgressBar=new int[]{
    		0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 
    		0x7f01007c, 0x7f01007d
    	};
    	public static final int[] SmoothHorizontalScrollListView=new int[]{
    		0x7f010012, 0x7f010013
    	};
    	public static final int[] StampView=new int[]{
    		0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 
    		0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 
    		0x7f010030, 0x7f010031
    	};
    	public static final int[] StickyGridHeadersGridView=new int[]{
    		0x7f010053, 0x7f010054
    	};
    	public static final int[] StylizedFontTextView=new int[]{
    		0x7f01006d
    	};
    	public static final int[] Theme_GalleryBase=new int[]{
    		0x7f010092, 0x7f010093
    	};
    	public static final int[] TitleBarView=new int[]{
    		0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 
    		0x7f010059, 0x7f01005a
    	};
    	public static final int[] TraditionalStampView=new int[]{
    		0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 
    		0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 
    		0x7f010052
    	};
    	/**
    	 * Sixteen consecutive ids, 0x7f01003a through 0x7f010049, starting right after
    	 * AltitudeView's run ends at 0x7f010039.
    	 */
    	public static final int[] VerticalTextView=new int[]{
    		0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 
    		0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 
    		0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 
    		0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049
    	};
    	/**
    	 * The five com_facebook arrays together cover 0x7f010000 through 0x7f010011 with no gap or
    	 * overlap: picker 00-06, friend picker 07, place picker 08-0b, login view 0c-0f and
    	 * profile picture 10-11.
    	 */
    	public static final int[] com_facebook_friend_picker_fragment=new int[]{
    		0x7f010007
    	};
    	public static final int[] com_facebook_login_view=new int[]{
    		0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
    	};
    	public static final int[] com_facebook_picker_fragment=new int[]{
    		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
    		0x7f010004, 0x7f010005, 0x7f010006
    	};
    	public static final int[] com_facebook_place_picker_fragment=new int[]{
    		0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
    	};
    	public static final int[] com_facebook_profile_picture_view=new int[]{
    		0x7f010010, 0x7f010011
    	};
    };
};
