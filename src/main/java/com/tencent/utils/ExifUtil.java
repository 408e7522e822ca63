/*
 * Builds photo metadata as JSON and stores it in a JPEG's EXIF user comment, and copies camera and
 * GPS tags from one JPEG to another. The JSON is read from shared singletons: WaterMarkDictionary
 * for place and decibel data, CountStore for the current watermark id, and SizeManager for weather
 * and face results. It is URL-encoded as UTF-8, prefixed with "storycamera=", and written by
 * doWriteExifInfo. copyExif opens both files and hands them to copyExifAttributes, which uses
 * toGpsCoordinate and toGpsAltitude to turn location values into EXIF rational strings.
 * saveTempExif writes raw JPEG bytes to a file so their tags can be read through ExifInterface.
 */
package com.tencent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.camera.Storage;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.watermark.CountStore;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Exif信息操作类
 *
 */
public class ExifUtil {
    private static final String LOG_TAG = "ExifUtil";

    /**
     * Key placed before the "=" in each user-comment string written here.
     */
    private static final String SIGN = "storycamera";
    private static final String COMMON_EXIF_JSON_TAG_POS = "pos";
    private static final String COMMON_EXIF_JSON_TAG_WEA = "wea";
    private static final String COMMON_EXIF_JSON_TAG_ENV = "env";
    private static final String COMMON_EXIF_JSON_TAG_WATERMARK = "wminfo";
    private static final String FACE_EXIF_JSON_TAG_FACE = "face";
    private static final String FACE_EXIF_JSON_TAG_CHARM = "charm";
    private static final String FACE_EXIF_JSON_TAG_HAPPY = "happy";
    private static final String FACE_EXIF_JSON_TAG_POEM = "poem";
    private static final String FACE_EXIF_JSON_TAG_COUPLE = "couple";

    /**
     * 写入通用的Exif信息
     */
    public static void writeExifInfo(String path) {
        Log.d(LOG_TAG, "[writeExifInfo] + Begin");
        JSONObject commonExifJson = getCommonExifJson();

        String infoStr = null;
        try {
            infoStr = URLEncoder.encode(commonExifJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        infoStr = SIGN + "=" + infoStr;
        doWriteExifInfo(path, infoStr);
        Log.d(LOG_TAG, "[writeExifInfo] + End");
    }

    /**
     * 写入人脸信息
     */
    public static void writeFaceInfoToExif(String path) {
        Log.d(LOG_TAG, "[writeFaceInfoToExif] + Begin");
        String infoStr = null;
        try {
            JSONObject commonExifJson = getCommonExifJson();
            JSONObject faceExifJson = getFaceExifJson();
            commonExifJson.put(FACE_EXIF_JSON_TAG_FACE, faceExifJson);
            infoStr = commonExifJson.toString();
            Log.d(LOG_TAG, "[writeFaceInfoToExif] Add face Info = " + infoStr);
            try {
                infoStr = URLEncoder.encode(infoStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                infoStr = null;
            }

            infoStr = SIGN + "=" + infoStr;
            doWriteExifInfo(path, infoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "[writeFaceInfoToExif] + End");
    }

    /**
     * Returns an object with charm, happy, poem and couple sub-objects. Each value is the face
     * item's string, or "" when there is no face info or the field is null, so readers always find
     * the same keys.
     */
    public static JSONObject getFaceExifJson() {
        JSONObject faceJson = new JSONObject();
        try {
            String faceScore = null;
            String faceSex = null;
            String faceHappyScore = null;
            String facePoemInfo = null;
            String facePoemIndex = null;
            String faceCoupleSex = null;
            String faceCoupleScore = null;
            FaceInfoItem faceInfo = SizeManager.getInstance().getFaceInfo();
            if (faceInfo != null) {
                faceSex = faceInfo.getCharmSex();
                faceScore = faceInfo.getCharmScore();
                faceHappyScore = faceInfo.getHappyScore();
                facePoemInfo = faceInfo.getPoemType();
                facePoemIndex = faceInfo.getPoemIndex();
                faceCoupleSex = faceInfo.getCoupleSex();
                faceCoupleScore = faceInfo.getCoupleScore();
            }

            JSONObject faceCharmJson = new JSONObject();
            faceCharmJson.put("sex", faceSex == null ? "" : faceSex);
            faceCharmJson.put("score", faceScore == null ? "" : faceScore);

            JSONObject faceHappyJson = new JSONObject();
            faceHappyJson.put("score", faceHappyScore == null ? "" : faceHappyScore);

            JSONObject facePoemJson = new JSONObject();
            facePoemJson.put("type", facePoemInfo == null ? "" : facePoemInfo);
            facePoemJson.put("index", facePoemIndex == null ? "" : facePoemIndex);

            JSONObject faceCoupleJson = new JSONObject();
            faceCoupleJson.put("sex", faceCoupleSex == null ? "" : faceCoupleSex);
            faceCoupleJson.put("score", faceCoupleScore == null ? "" : faceCoupleScore);

            faceJson.put(FACE_EXIF_JSON_TAG_CHARM, faceCharmJson);
            faceJson.put(FACE_EXIF_JSON_TAG_HAPPY, faceHappyJson);
            faceJson.put(FACE_EXIF_JSON_TAG_POEM, facePoemJson);
            faceJson.put(FACE_EXIF_JSON_TAG_COUPLE, faceCoupleJson);
            Log.d(LOG_TAG, "[generateFaceExifJson] faceJson = " + faceJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faceJson;
    }

    /**
     * Gathers place name, weather, decibel reading and watermark id into the pos, wea, env and
     * wminfo sub-objects, using "" for anything unavailable. An exception is logged and leaves
     * whatever keys were already added.
     */
    public static JSONObject getCommonExifJson() {
        JSONObject commonExifJson = new JSONObject();
        try {
            String name = WaterMarkDictionary.getInstance().getLogicData("placeOrCity");

            String wmid = CountStore.getInstance().getCurrentWatermarkId();
            String temp = null;
            String pm25 = null;
            String weatherType = null;
            WeatherInfoItem weatherInfo = SizeManager.getInstance().getWeatherInfo();
            if (null != weatherInfo) {
                weatherType = weatherInfo.getWeatherType();
                temp = weatherInfo.getTemperature();
                pm25 = weatherInfo.getPm25();
            }

            String db = null;
            // The decibel value is looked up only when the current watermark id is exactly
            // "decibelIcon"; otherwise env.db stays "".
            if (null != wmid && "decibelIcon".equals(wmid))
                db = WaterMarkDictionary.getInstance().getLogicData("db");

            JSONObject posJson = new JSONObject();
            posJson.put("name", name == null ? "" : name);

            JSONObject weatherJson = new JSONObject();
            weatherJson.put("type", weatherType == null ? "" : weatherType);
            weatherJson.put("temp", temp == null ? "" : temp);
            weatherJson.put("pm25", pm25 == null ? "" : pm25);

            JSONObject environmentJson = new JSONObject();
            environmentJson.put("db", db == null ? "" : db);

            JSONObject watermarkJson = new JSONObject();
            watermarkJson.put("wmid", wmid == null ? "" : wmid);

            commonExifJson.put(COMMON_EXIF_JSON_TAG_POS, posJson);
            commonExifJson.put(COMMON_EXIF_JSON_TAG_WEA, weatherJson);
            commonExifJson.put(COMMON_EXIF_JSON_TAG_ENV, environmentJson);
            commonExifJson.put(COMMON_EXIF_JSON_TAG_WATERMARK, watermarkJson);

            Log.d(LOG_TAG, "[generateCommonExifJson] commonExifJson = " + commonExifJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonExifJson;
    }

    /**
     * 保存拍摄的图片数据到临时文件中,失败时返回null
     */
    public static String saveTempExif(byte[] jpegData, Context context) {
        String filePath = null;
        try {
            filePath = Storage.getFilePath("tempExif");

            // 保存图片数据
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                out.write(jpegData);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }
        return filePath;
    }

    /**
     * Does nothing when either argument is null or empty. Otherwise it replaces the user comment
     * and rewrites the file, logging failures instead of rethrowing them.
     */
    public static void doWriteExifInfo(String path, String info) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(info)) {
            Log.e(LOG_TAG, "");
            return;
        }

        Log.d(LOG_TAG, "[doWriteExifInfo] path = " + path);
        Log.d(LOG_TAG, "[doWriteExifInfo] info = " + info);
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, info);
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从srcPath中将Exif信息拷贝到dstPath中
     */
    @SuppressLint("InlinedApi")
    public static void copyExif(String srcPath, String dstPath, LocationInfoItem location,double altitude) {
        if (PlatformUtil.version() < Build.VERSION_CODES.ECLAIR) {
            return;
        }

        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return;
        }

        try {
            ExifInterface oriExif = new ExifInterface(srcPath);
            ExifInterface saveExif = new ExifInterface(dstPath);
            copyExifAttributes(oriExif, saveExif,location,altitude);
        } catch (Exception e) {
        }
    }

    /**
     * Converts decimal degrees to the EXIF degrees, minutes, seconds rational string. The sign is
     * dropped because the caller records it in the matching REF tag, and seconds are truncated to
     * whole numbers. Example: 22.5 gives degree 22, fraction 0.5, minutes 30 and seconds 0, so
     * "22/1,30/1,0/1".
     */
    public static String toGpsCoordinate(double coordinate) {
        double num = coordinate;
        if (coordinate < 0) {
            num = -coordinate;
        }

        double tmp = num % 1;
        int degree = (int) num;

        // 把剩下的小数乘以60后取整就是分
        double tmpMinute = tmp * 60;
        int minute = (int) tmpMinute;

        // 取完分以后剩下的小数是秒
        double second = tmpMinute % 1 * 60;

        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(degree));
        sb.append("/1,");
        sb.append(String.valueOf(minute));
        sb.append("/1,");
        sb.append(String.valueOf((int) second));
        sb.append("/1");
        return sb.toString();
    }

    /**
     * 将海拔转换为Exif所需的有理数格式,最多保留一位小数
     * @param altitude 海拔
     */
    public static String toGpsAltitude(double altitude) {
        altitude = Math.abs(altitude);
        int integer = (int) altitude;
        double num = altitude % 1;

        // Example: 12.5 gives "125/10", while 12.05 has a first decimal of 0 and gives "12/1".
        // Only one decimal is kept, and negative altitudes lose their sign.
        if ((int)(num * 10) == 0) {//小数第一位为0时返回x/1
            return String.valueOf(integer)+"/1";
        } else {//否则返回(x*10)/10
            return String.valueOf((int)(altitude * 10)) + "/10";
        }
    }

    @SuppressLint("InlinedApi")
    public static void copyExifAttributes(ExifInterface oriExif, ExifInterface saveExif, LocationInfoItem location, double altitude) {
        if (PlatformUtil.version() < Build.VERSION_CODES.ECLAIR) {
            return;
        }

        if (oriExif == null || saveExif == null) {
            return;
        }
        try {
            // 设置EXIF信息
            String exifStr = oriExif.getAttribute(ExifInterface.TAG_MAKE);
            saveExif.setAttribute(ExifInterface.TAG_MAKE, exifStr == null ? "" : exifStr);

            exifStr = oriExif.getAttribute(ExifInterface.TAG_MODEL);
            saveExif.setAttribute(ExifInterface.TAG_MODEL, exifStr == null ? "" : exifStr);

            exifStr = oriExif.getAttribute(ExifInterface.TAG_FLASH);
            saveExif.setAttribute(ExifInterface.TAG_FLASH, exifStr == null ? "" : exifStr);

            // The destination keeps its own size, as read from its JPEG frame.
            saveExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, saveExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            saveExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, saveExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

            exifStr = oriExif.getAttribute(ExifInterface.TAG_DATETIME);
            saveExif.setAttribute(ExifInterface.TAG_DATETIME, exifStr == null ? "" : exifStr);

            //地理位置信息
            if (null != location) {
                String gpsLatitude = ExifUtil.toGpsCoordinate(location.getLatitude());
                Log.d("copyExif", "latitude = " + location.getLatitude() + "; TAG_GPS_LATITUDE = " + gpsLatitude);
                saveExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
                // A latitude of zero or more is marked north and a negative one south; longitude
                // is handled the same way with east and west.
                saveExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");

                String gpsLongitude = ExifUtil.toGpsCoordinate(location.getLongitude());
                Log.d("copyExif", "longitude = " + location.getLongitude() + "; TAG_GPS_LONGITUDE = " + gpsLongitude);
                saveExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
                saveExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
            }

            // When altitude equals exactly either of these two values, no altitude tags are
            // written.
            if (altitude == -10000.0 || altitude == -20000.0) {
                //什么都不做
            } else {
                String gpsAltitude = ExifUtil.toGpsAltitude(altitude);
                saveExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude);
                // Reference "0" marks above sea level and "1" below, which keeps the sign that
                // toGpsAltitude drops.
                saveExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude >= 0 ? "0" : "1");
                Log.d("Exif", "altitude = " + altitude + "; TAG_GPS_ALTITUDE = " + gpsAltitude);
            }

            // 设置GPS时间戳
            String gpsTime = oriExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            saveExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTime == null ? "" : gpsTime);

            String gpsDate = oriExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            saveExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDate == null ? "" : gpsDate);

            String focalLength = oriExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            saveExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength == null ? "" : focalLength);

            String whiteBalance = oriExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            saveExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance == null ? "" : whiteBalance);

            String gpsProcessMethod = oriExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            saveExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessMethod == null ? ""
                    : gpsProcessMethod);

            String iso = oriExif.getAttribute(ExifInterface.TAG_ISO);
            if (null != iso) {
                saveExif.setAttribute(ExifInterface.TAG_ISO, iso);
            }

            String fNum = oriExif.getAttribute(ExifInterface.TAG_F_NUMBER);
            if (null != fNum) {
                saveExif.setAttribute(ExifInterface.TAG_F_NUMBER, fNum);
            }

            String et = oriExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            if (null != et) {
                saveExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, et);
            }

            // This single save rewrites the destination with every buffered attribute. Only
            // IOException is caught here, so other exceptions propagate to the caller.
            saveExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
