// Interim stand-in for initImageLoader in src/main/java/unnamed/CoverImage.kt (part `api`), which is
// not in this branch's build yet; MainActivity calls it. The real one installs coil3's loader for
// the covers; nothing here loads covers yet. Delete this file when CoverImage.kt compiles.
package unnamed

internal fun initImageLoader() = Unit
