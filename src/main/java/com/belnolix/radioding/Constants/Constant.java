/*
 * Holds process-wide mutable state as public statics that the player service, the notification
 * service and other classes read and write directly, with no locking. It carries playback flags,
 * the current stream and image paths, the station and artist text shown in the notification, and
 * the station list.
 */
package com.belnolix.radioding.Constants;

import com.appsgeyser.sdk.ads.AdView;
import com.belnolix.radioding.Activities.HomeActivity;
import com.belnolix.radioding.Model.Model_Stations;

import java.util.ArrayList;

public class Constant {
    public static boolean NOTIFICATION_CREATED = false;
    public static boolean IS_PLAYING = false ;
    public static String API_URL = "http://example.com/english.xml";

    public static String LOCAL_URL =  "file:///android_asset/";
    /**
     * ProgressTask stores the station's stream URL here, and PlayCurrentTask reads it back to
     * rebuild the stream.
     */
    public static String STREAMING_URL = "";
    public static String IMAGE_URL = "";
    public static int CURRENT_POSITION = 0;
    public static String RADIO_STATION_NAME = "";
    public static String ARTIST_NAME = "";
    public static String ALBUM_NAME = "";
    public static boolean is_destroy = true;
    public static HomeActivity.PlayPause playPause = null;
    public static boolean is_registered  = true ;
    public static String LAST_FM_KEY = "yourLastFMapi";
    public static String LAST_FM_URL = "http://ws.audioscrobbler.com/2.0/";
    public static boolean  HOME_PRESSED =  false;
    public static boolean  STOP =  false;
    public static ArrayList<Model_Stations> stationList;
    /**
     * In milliseconds: 1000 * 180 = 180000.
     */
    public static final long REQUIRED_TIME =(1000*180) ; // 3 minutes
    public static AdView adView;
    public static boolean isFirst = true;

}
