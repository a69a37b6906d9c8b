package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (no registry serves it): the members the app calls. It
 * reports nothing; the device's umid is fixed ("standin-umid-0001") and is there once init ran.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static volatile boolean initialized;

    public static void preInit(Context context, String appkey, String channel) {
        Log.i("UMConfigure", "preInit (stand-in) appkey=" + appkey + " channel=" + channel);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        Log.i("UMConfigure", "init (stand-in) appkey=" + appkey + " channel=" + channel);
    }

    /** The umid, or null before init */
    public static String getUMIDString(Context context) {
        return initialized ? "standin-umid-0001" : null;
    }
}
