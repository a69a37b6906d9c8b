/*
 * Reads and writes string preferences, routing each key to one of three stores. A single seed key
 * goes to a bookstore SharedPreferences file, keys that BookCacheKt reports as cache keys go to a
 * cache file, and all other keys go to a library SharedPreferences file. Both preference files are
 * opened lazily from the app context and are null when no context is available. Reads of cache
 * keys fall back to the library file and copy a value found there into the cache.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

public final class LaunchPreferences {
    public final Lazy bookstorePrefsLazy;
    public final Lazy libraryPrefsLazy;

    public LaunchPreferences() {
        // SYNCHRONIZED makes each initializer run once even when threads race. The first result,
        // null included, is kept for the life of the instance.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.libraryPrefsLazy = LazyKt.lazy(mode, LaunchPreferences::libraryPrefsLazy$lambda$0);
        this.bookstorePrefsLazy = LazyKt.lazy(mode, LaunchPreferences::bookstorePrefsLazy$lambda$1);
    }

    public static SharedPreferences bookstorePrefsLazy$lambda$1() {
        Context context = BookCacheKt.getAppContext();
        if (context != null) {
            // MODE_PRIVATE limits the file to this app.
            return context.getSharedPreferences("bookstore_launch_prefs", Context.MODE_PRIVATE);
        }
        return null;
    }

    public static SharedPreferences libraryPrefsLazy$lambda$0() {
        Context context = BookCacheKt.getAppContext();
        if (context != null) {
            return context.getSharedPreferences("library_prefs", Context.MODE_PRIVATE);
        }
        return null;
    }

    public final String readPreference(String key) {
        // Only this exact key uses the bookstore file. Because it is tested first, it never
        // reaches the cache or the library file.
        if (Intrinsics.areEqual(key, "bookstore_launch_seed_v1")) {
            SharedPreferences bookstorePrefs = getBookstorePrefs();
            if (bookstorePrefs != null) {
                // Null comes back when the key is absent.
                return bookstorePrefs.getString(key, null);
            }
            return null;
        }
        // Keys that are not cache keys are read only from the library file.
        if (!BookCacheKt.isCacheKey(key)) {
            SharedPreferences libraryPrefs = getLibraryPrefs();
            if (libraryPrefs != null) {
                return libraryPrefs.getString(key, null);
            }
            return null;
        }
        // Cache keys try the cache first, then fall back to the library file.
        String cachedText = BookCacheKt.readCacheText(key);
        if (cachedText != null) {
            return cachedText;
        }
        SharedPreferences libraryPrefs = getLibraryPrefs();
        if (libraryPrefs != null) {
            String string = libraryPrefs.getString(key, null);
            if (string != null) {
                // A value found only in the library file is copied into the cache, so the next
                // read of this key is served from there. writePreference passes true as the third
                // argument instead of false.
                BookCacheKt.writeCacheFile(key, string, false);
                return string;
            }
        }
        return null;
    }

    public final SharedPreferences getBookstorePrefs() {
        return (SharedPreferences) bookstorePrefsLazy.getValue();
    }

    public final SharedPreferences getLibraryPrefs() {
        return (SharedPreferences) libraryPrefsLazy.getValue();
    }

    public final void writePreference(String key, String value) {
        if (Intrinsics.areEqual(key, "bookstore_launch_seed_v1")) {
            SharedPreferences bookstorePrefs = getBookstorePrefs();
            if (bookstorePrefs != null) {
                SharedPreferences.Editor editor = bookstorePrefs.edit();
                if (editor != null) {
                    SharedPreferences.Editor editorPutString = editor.putString(key, value);
                    if (editorPutString != null) {
                        // apply commits to memory at once and writes to disk in the background; a
                        // null value removes the key.
                        editorPutString.apply();
                        return;
                    }
                }
            }
        } else {
            if (BookCacheKt.isCacheKey(key)) {
                // Cache-key writes go only to the cache file and never to the library file.
                BookCacheKt.writeCacheFile(key, value, true);
                return;
            }
            SharedPreferences libraryPrefs = getLibraryPrefs();
            // When no context was available, the write is dropped silently.
            if (libraryPrefs != null) {
                SharedPreferences.Editor editor = libraryPrefs.edit();
                if (editor != null) {
                    SharedPreferences.Editor editorPutString = editor.putString(key, value);
                    if (editorPutString != null) {
                        editorPutString.apply();
                    }
                }
            }
        }
    }
}
