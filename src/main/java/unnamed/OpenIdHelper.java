/*
 * Checks whether OAID lookup is supported and fetches the OAID through OaidProvider.
 * isOaidSupported finds the application Context through the hidden
 * ActivityThread.currentApplication method and caches the Method in a static field for later
 * calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class OpenIdHelper {

    public static Method currentApplicationMethod;

    public static final boolean isOaidSupported(){
        Context context = null;
        try {
            if (currentApplicationMethod != null) {
                // The cached Method is reused. A null application yields false below.
                context = (Context) currentApplicationMethod.invoke(null, new Object[0]);

            } else {
                Class localClass = Class.forName("android.app.ActivityThread");
                Method localMethod = localClass.getMethod("currentApplication", new Class[0]);
                currentApplicationMethod = localMethod;
                localMethod.setAccessible(true);
                context = (Context) currentApplicationMethod.invoke(null, new Object[0]);
            }
        } catch (Exception localException) {
            // Any reflection error is only logged. context stays null, so the method returns
            // false.
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + localException.toString());
        }
        if (context == null){
            return false;
        }
        return OaidProvider.getInstance().isSupported(context, false);
    }

    public static String getOaid(Context context){
        OaidProvider provider = OaidProvider.getInstance();
        // The application context is passed along with the provider's own config.
        return provider.getOaid(context.getApplicationContext(), provider.config);
    }
}
