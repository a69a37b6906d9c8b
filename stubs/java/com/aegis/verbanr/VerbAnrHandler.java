package com.aegis.verbanr;

import android.util.Log;

import java.io.File;

import unnamed.InitConfig;

/**
 * Stand-in for the ANR monitor SDK's handler (no registry serves it): the members that
 * unnamed/VerbAnrInitializer uses. No native stack dumping: initDumpStack checks the dump folder,
 * initVerb marks the monitor as started.
 */
public class VerbAnrHandler {
    /** The handler init2 made */
    public static VerbAnrHandler c;
    public InitConfig a;
    /** The dump folder */
    public File b;

    /** 0 when the dump folder is usable, -1 otherwise */
    public static int initDumpStack(String dir, String extra) {
        return new File(dir).isDirectory() ? 0 : -1;
    }

    /** 0: monitoring started */
    public static int initVerb() {
        Log.i("VerbAnrHandler", "ANR monitoring started (stand-in)");
        return 0;
    }
}
