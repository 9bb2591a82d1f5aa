package com.galravio.application;

/**
 * Every server address the app talks to. All of them point at this machine, where the stand-in
 * server of stubs/server answers; the invite answer may replace the personal/company ones at run
 * time.
 */
public class TrackingApiConfig {
    /** Host and first port of the stand-in; the system property tracking.host overrides the host. */
    public static final String HOST = System.getProperty("tracking.host", "127.0.0.1");
    public static final int HTTP_PORT = 18080;
    public static final int CENTER_PORT = 18090;
    public static final int MAIL_PORT = 18025;

    private static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/";

    /** Cloud API base (login/, app/, http/ paths), ends with "/". */
    public static String TRACKING_HTTP_URL = BASE;
    /** Personal/company API base (validate, Vehicle, ...), ends with "/"; the invite's "web". */
    public static String TRACKING_COMMON_URL = BASE + "common/";
    /** TCP centre "host:port"; the invite's "center". */
    public static String TRACKING_COMMON_CENTER = HOST + ":" + CENTER_PORT;
    /** Video control URL; the invite's "VideoPort". */
    public static String TRACKING_COMMON_VIDEO = BASE + "video/";
    /** Update check; answers "<address>NAME,x.y.z,APKURL</address>". */
    public static String BOYUN_UPDATE_URL = BASE + "update/version.xml";
    /** Invite lookup (web, center, login, load, VideoPort). */
    public static String TRACKING_INVITE_URL = BASE + "invite/";
    /** Base-station positions, path LbsMulti/v1.json. */
    public static String TRACKING_LBS_URL = BASE;
    /** The gzip vehicle list of CloudRequest.get(). */
    public static String TRACKING_VEHINFO_URL = BASE + "app/App/getVehInfo.json?";
    /** Host of the start and advertising images named by the invite answer. */
    public static String TRACKING_IMAGE_URL = BASE + "img/";
    /** News feed. */
    public static String NEWS_URL = BASE + "news/api";
    /** Traffic violation query. */
    public static String ILLEGAL_QUERY_URL = BASE + "illegal/";
    /** Data top-up page, opened in the browser. */
    public static String CHARGE_URL = BASE + "charge/";
    /** Mail host of SendMail. */
    public static String MAIL_HOST = HOST;

    /** The push service app key; its master secret stays on the server. */
    public static String PUSH_AppKey = "0c5e8b1f2a7d4c3b9e6f1a2d";
}
