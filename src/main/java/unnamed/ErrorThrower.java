/*
 * Throws ee with the given message, immediately followed by the text of value's toString.
 */
package unnamed;

import com.umeng.analytics.pro.bw;
import com.umeng.analytics.pro.ee;

public final class ErrorThrower {
    public static void throwError(String message, bw value) throws ee {
        throw new ee(new StringBuilder(message).append((Object) value.toString()).toString());
    }
}
