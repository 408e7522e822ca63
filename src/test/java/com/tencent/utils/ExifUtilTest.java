/*
 * Checks ExifUtil on small grey JPEGs written to the application's cache folder. copyExif copies
 * camera tags from one file to another and adds GPS tags from a location and an altitude, and
 * toGpsCoordinate and toGpsAltitude produce the rational strings EXIF stores. writeFaceInfoToExif
 * stores face and weather data held by the SizeManager singleton as a URL-encoded JSON user
 * comment. Each copy target is a fresh file, so GPS tags from one case can't leak into the next,
 * and the face test puts the singleton's data back to null at its end because other tests share
 * that instance.
 */
package com.tencent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.ExifInterface;

import com.android.camera.UtilTest;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** EXIF copied with GPS from a location, the GPS number forms, and the face comment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifUtilTest {

    /**
     * Writes a 16x16 grey JPEG under the given name through UtilTest and returns its path; reusing
     * a name overwrites the earlier file.
     */
    private static String newJpeg(String name) throws Exception {
        return UtilTest.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name),
                UtilTest.jpeg(16, 16, Color.GRAY, Color.GRAY)).getPath();
    }

    @Test
    public void copyExifCopiesTagsAndWritesGps() throws Exception {
        String src = newJpeg("src.jpg");
        ExifInterface srcExif = new ExifInterface(src);
        srcExif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        srcExif.setAttribute(ExifInterface.TAG_ISO, "200");
        // The tags are saved into the source first, so copyExif has something beyond the bare JPEG
        // to copy.
        srcExif.saveAttributes();

        String dst = newJpeg("dst.jpg");
        ExifUtil.copyExif(src, dst, new LocationInfoItem(-33.875, 151.5), -12.25);
        ExifInterface exif = new ExifInterface(dst);
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("200", exif.getAttribute(ExifInterface.TAG_ISO));
        // A tag the source never had stays absent in the copy.
        assertNull(exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
        // For 33.875: 33 degrees, then 0.875 * 60 = 52.5 gives 52 minutes, then 0.5 * 60 = 30
        // seconds; the sign goes only into the reference letter.
        assertEquals("33/1,52/1,30/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("151/1,30/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // A negative altitude is written as its magnitude in tenths, 12.25 becoming 122/10, with
        // reference 1 for the negative side.
        assertEquals("122/10", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));

        dst = newJpeg("dst2.jpg");
        ExifUtil.copyExif(src, dst, new LocationInfoItem(0, -0.5), 0);
        exif = new ExifInterface(dst);
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // Zero altitude is written as 0/1 with reference 0, and zero latitude counts as north.
        assertEquals("0/1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        assertEquals("0", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));

        // no location and the "unknown" altitude leave GPS unset; a missing file changes nothing
        dst = newJpeg("dst3.jpg");
        // -10000.0 is the altitude the comment above calls unknown; together with a null location
        // no GPS tag is written, but the other tags are still copied.
        ExifUtil.copyExif(src, dst, null, -10000.0);
        exif = new ExifInterface(dst);
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
        // A source path that doesn't exist leaves dst as it was, and no exception reaches the
        // test.
        ExifUtil.copyExif(src + "x", dst, null, 5);
        assertNull(new ExifInterface(dst).getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
    }

    @Test
    public void gpsCoordinateAndAltitudeForms() {
        assertEquals("33/1,52/1,30/1", ExifUtil.toGpsCoordinate(-33.875));
        assertEquals("0/1,30/1,0/1", ExifUtil.toGpsCoordinate(0.5));
        // Tenths of 122.5 come out as 122/10, so the half is dropped, while 12.05 comes out as
        // 12/1, a whole number over 1.
        assertEquals("12/1", ExifUtil.toGpsAltitude(12.05));
        assertEquals("122/10", ExifUtil.toGpsAltitude(12.25));
        // Altitude strings carry no sign, so -3.0 gives 3/1; the sign travels in the reference
        // tag.
        assertEquals("3/1", ExifUtil.toGpsAltitude(-3.0));
    }

    @Test
    public void faceInfoGoesIntoTheUserComment() throws Exception {
        String path = newJpeg("face.jpg");
        // With no face info set the comment is still written, with an empty charm score.
        ExifUtil.writeFaceInfoToExif(path);
        JSONObject json = comment(path);
        assertEquals("", json.getJSONObject("face").getJSONObject("charm").getString("score"));

        // The asserts below show FaceInfoItem's arguments landing as charm sex and score, happy
        // score, poem index and couple score, and the temperature coming from WeatherInfoItem's
        // second argument.
        SizeManager.getInstance().setFaceInfo(new FaceInfoItem("f", "92", "80", "p1", "3", "m", "77"));
        SizeManager.getInstance().setWeatherInfo(new WeatherInfoItem("sunny", "21", "35"));
        ExifUtil.writeFaceInfoToExif(path);
        json = comment(path);
        JSONObject face = json.getJSONObject("face");
        assertEquals("92", face.getJSONObject("charm").getString("score"));
        assertEquals("f", face.getJSONObject("charm").getString("sex"));
        assertEquals("80", face.getJSONObject("happy").getString("score"));
        assertEquals("3", face.getJSONObject("poem").getString("index"));
        assertEquals("77", face.getJSONObject("couple").getString("score"));
        assertEquals("21", json.getJSONObject("wea").getString("temp"));
        // Reset so that later tests reading SizeManager see no face or weather data.
        SizeManager.getInstance().setFaceInfo(null);
        SizeManager.getInstance().setWeatherInfo(null);
    }

    /**
     * Reads the user comment back, asserts the storycamera= prefix (showing the raw text on
     * failure), URL-decodes the rest as UTF-8 and parses it as JSON.
     */
    private static JSONObject comment(String path) throws Exception {
        String comment = new ExifInterface(path).getAttribute(ExifInterface.TAG_USER_COMMENT);
        assertTrue(comment, comment.startsWith("storycamera="));
        return new JSONObject(URLDecoder.decode(comment.substring("storycamera=".length()), "UTF-8"));
    }
}
