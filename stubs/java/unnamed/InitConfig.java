package unnamed;

import android.content.Context;

/** Stand-in (ANR monitor SDK): the settings that VerbAnrInitializer.init2 reads. */
public class InitConfig {
    public Context context;
    /** The dump folder; empty = cacheDir/tktp_anr */
    public String dir;
    public boolean stackCollection;
}
