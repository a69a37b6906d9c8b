/*
 * Sets up the verb ANR handler from an InitConfig in a fixed order. It first reuses the
 * initializer's VerbAnrHandler or creates one. It then resolves and creates the dump directory and
 * starts the system-info thread, but only for the first caller. Last it runs initDumpStack and, if
 * that returns 0, initVerb. Failures of those last two calls are logged and reported with their
 * codes, not thrown. A dir that names an existing file throws IllegalArgumentException.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.aegis.verbanr.VerbAnrHandler;

import java.io.File;
import java.io.IOException;

/** @noinspection unused */
public final class VerbAnrInitializer {

    public static volatile VerbAnrInitializer instance;
    public VerbAnrHandler handler;
    public volatile boolean ready;
    public volatile boolean stackCollection;

    public static final Object LOCK = new Object();

    public static void init2(VerbAnrInitializer initializer, InitConfig config) throws IOException {
        if (initializer.handler == null) {
            VerbAnrHandler.c = initializer.handler = new VerbAnrHandler();
        }

        VerbAnrHandler handler = initializer.handler;
        handler.a = config;
        final Context context = config.context;

        File anrDir = null;
        String dir = config.dir;
        // A null or empty dir skips this check; a path that does not exist yet is accepted and
        // created below.
        if (!TextUtils.isEmpty(dir)) {
            anrDir = new File(dir);
            if (anrDir.isFile()) {
                throw new IllegalArgumentException(anrDir.getCanonicalPath() + " is a file, need a dir.");
            }
        }

        // Falls back to tktp_anr under the context's cache directory.
        if (anrDir == null) {
            if (context != null) {
                anrDir = new File(context.getCacheDir(), "tktp_anr");
            }
        }

        // The mkdirs result is not checked; initDumpStack receives the path either way.
        if (!anrDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            anrDir.mkdirs();
        }

        handler.b = anrDir;

        // Collect the system info only once, on a low-priority daemon thread
        if (SysInfoLog.started.compareAndSet(false, true)) {
            Context appContext = null;
            if (context != null) {
                try {
                    // Uses the application context when it can be read; any Throwable from that
                    // call falls back to the given context.
                    appContext = context.getApplicationContext();
                } catch (Throwable e) {
                    appContext = null;
                }
            }
            Thread thread = new Thread(new SysInfoCollector(appContext != null ? appContext : context), "VerbAnr-SysInfo");
            try {
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            } catch (Throwable e) {
                SysInfoLog.logError("initStaticHeader() >>> start thread failed", e);
                SysInfoLog.staticHeader = "";
            }
        }

        // A return code of 0 means success. initVerb is tried only after initDumpStack returns 0,
        // and any non-zero code is logged and passed to ErrorReporter.
        int ret = VerbAnrHandler.initDumpStack(handler.b.getCanonicalPath(), "");
        if (ret == 0) {
            Logger.info("VerbAnrHandler", "init() >>> start verb anr...");
            ret = VerbAnrHandler.initVerb();
            if (ret == 0) {
                Logger.debug("init() >>> verb anr monitoring started. stackCollection=%s", config.stackCollection ? "ON" : "OFF");
            } else {
                Logger.warn("VerbAnrHandler", "init() >>> verb anr fail: %s", null, ret);
                ErrorReporter.report("Init verb fail: ", ret);
            }
        } else {
            Logger.warn("VerbAnrHandler", "init() >>> Init dump stack fail: %d", null, ret);
            ErrorReporter.report("Init dump stack fail: ", ret);
        }
    }
}
