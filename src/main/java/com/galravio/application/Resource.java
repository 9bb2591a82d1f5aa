/*
 * Holds the logged-in session as mutable static fields that any screen reads and writes. Strings
 * start empty and numbers start at zero until something sets them, and nothing here resets them.
 */
package com.galravio.application;

/**
 * Session state shared by the screens: who is logged in and what is selected.
 */
public class Resource {
    public static String Cph = "";
    public static String Token = "";
    public static String EVToken = "";
    public static String EVUid = "";
    public static String EVehID = "";
    public static String cloudCph = "";
    public static String cloudCarType = "";
    public static String multiType = "";
    public static String pollType = "";
    /**
     * SharedPreferencesFile names the preferences file; PhotoFilePath is a folder path that holds
     * no storage root.
     */
    public static String SharedPreferencesFile = "cloud_lgcl";
    public static String PhotoFilePath = "/cloud_lgcl/photo";

    public static int VehID;
    public static int cloudVehID;
    public static int cloudEVUid;
    public static int accountType;
    public static int isOffOil;
    public static int ScreenWidth;
    public static int ScreenHeight;

    public static long LOGIN_SYSTEM_TIME;
    public static long nowTime;
}
