/*
 * Loads the home config and returns null instead of throwing when the call fails.
 */
package com.priratra.chengziqipao

class LoadHomeConfigSafe(
    private val api: AudioApi
) {
    suspend fun load(): HomeConfig? {
        return runCatching { api.loadHomeConfig(true) }.getOrNull()
    }
}
