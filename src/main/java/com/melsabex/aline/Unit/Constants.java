/*
 * Holds app-wide values shared through static fields: intent actions and extra keys, API method
 * paths, image and link URLs, and Chinese dialog texts. Several fields are non-final and are
 * assigned at run time, such as the ad list, the version and IP strings, and the playback
 * notification objects. Any class can read or replace them at any time, because nothing guards
 * them.
 */
package com.melsabex.aline.Unit;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melsabex.aline.Models.AdvertisementGet;

import java.util.ArrayList;

public class Constants {
    public static final String CHANNEL = "channel";
    public static final String STARTFOREGROUND_ACTION = "player_start";
    public static final String STOPFOREGROUND_ACTION = "player_stop";
    public static final String AUDIOPLAYERSTATUS = "audio_status";
    public static final String AUDIOPLAYERACTION = "audio_action";
    public static final String M3U8URL = "m3u8url";

    /*--------請求網址的參數------------ */
    public static final String KEY_CHANGE_URL = "url_key";
    /**
     * UrlChangeReceiver compares the KEY_CHANGE_URL extra against this value before it tells the
     * player to update its URL.
     */
    public static final String VALUE_CHANGE_URL = "playsure.alineradio.urlalarms";

    /*--------RecyclerView廣告參數------------ */
    public static ArrayList<AdvertisementGet.AdvertisementsBean> Ad_ArrayList = new ArrayList<>();

    /**
     * These start as empty strings rather than null and are non-final, so they are filled in at
     * run time.
     */
    public static String PLAY_START_TIME = "";
    public static String VERSIONNAME = "";
    public static String VERSIONCODE = "";
    public static String IP = "";

    /*--------其它參數------------ */
    public static boolean isShowUpdateDialog = false;
    /**
     * These notification objects are null until assigned, so readers must check for null. Because
     * they are static, they outlive any single activity or service.
     */
    public static Notification radioNotification = null;
    public static NotificationCompat.Builder notificationCompatBuild = null;
    public static RemoteViews notificationLayout = null;
    public static NotificationManager mNotificationManager = null;

    /*--------網址------------ */
    public static final String SPECIAL_PHOTO_URL = "https://app.radio-station.example/storage/images/special/";
    /**
     * Both photo base URLs end with a slash, so a file name appended to them forms a full path.
     */
    public static final String STANDARD_PHOTO_URL = "https://app.radio-station.example/storage/images/standard/";
    public static final String LINK_STORE_URL = "http://www.shop-station.example/index.php";
    public static final String LINK_LIVE_URL = "https://www.facebook.com/sampleradiopage";

    /*--------其它參數------------ */
    public static final String METHOD_API_GET_AD = "advertisement";
    /**
     * The API method names are relative paths. The log endpoints are nested one level, as in
     * advertisement/log beside advertisement.
     */
    public static final String METHOD_API_GET_VERSION = "version";
    public static final String METHOD_API_POST_ADLOG = "advertisement/log";
    public static final String METHOD_API_POST_APPLOG = "app/log";
    public static final String METHOD_API_POST_CHANNELLOG = "channel/log";
    public static final String METHOD_API_POST_LISTENINGLOG = "listening/log";

    /*--------對話框資料內容------------ */
    public static final String DIALOGMESSAGE_APP_EXIT_TITLE = "關閉程式";
    /**
     * Dialog texts come in TITLE and CONTENT pairs. The update and version-failure messages share
     * identical content text.
     */
    public static final String DIALOGMESSAGE_APP_EXIT_CONTENT = "確定要結束應用程式？";

    public static final String DIALOGMESSAGE_APP_UPDATE_TITLE = "版本更新";
    public static final String DIALOGMESSAGE_APP_UPDATE_CONTENT = "請到商店更新至最新版本";

    public static final String DIALOGMESSAGE_APP_VERSION_FAIL_TITLE = "版本錯誤";
    public static final String DIALOGMESSAGE_APP_VERSION_FAIL_CONTENT = "請到商店更新至最新版本";

    public static final String DIALOGMESSAGE_AD_URL_NULL_TITLE = "廣告";
    public static final String DIALOGMESSAGE_AD_URL_NULL_CONTENT = "尚無資料連結";

    public static final String DIALOGMESSAGE_NETWORK_UNCONNECTION_TITLE = "網路異常";
    public static final String DIALOGMESSAGE_NETWORK_UNCONNECTION_CONTENT = "網路連線異常，請確認網路連線狀態";

    /**
     * The confirm and cancel button labels stand apart from the title and content pairs.
     */
    public static final String DIALOGMESSAGE_BUTTON_CONFIRM = "確認";
    public static final String DIALOGMESSAGE_BUTTON_CANCEL = "取消";
}
