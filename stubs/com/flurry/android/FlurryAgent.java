/*
 * Stand-in for the Flurry analytics agent: it keeps what it is told (key, version, whether a session is
 * open) and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static String versionName;
    private static String apiKey;
    private static boolean sessionOpen;

    /**
     * Ignored here; real Flurry switches its own logging.
     */
    public static void setLogEnabled(boolean enabled) {}
    public static void setVersionName(String name) { versionName = name; }
    public static String getVersionName() { return versionName; }
    public static void init(Context context, String key) { apiKey = key; }
    public static String getApiKey() { return apiKey; }
    public static void onStartSession(Context context) { sessionOpen = true; }
    public static void onEndSession(Context context) { sessionOpen = false; }
    public static boolean isSessionOpen() { return sessionOpen; }
}
