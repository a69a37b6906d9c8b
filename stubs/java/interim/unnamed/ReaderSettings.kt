// Interim stand-in for the object in src/main/java/unnamed/ReaderSettings.kt (part `listen`): only
// the member that BookCacheKt.init calls, while that file does not compile yet. Delete this file
// when the real one compiles.
package unnamed

object ReaderSettings {
    fun loadSettings() = Unit
}
