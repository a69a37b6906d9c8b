package unnamed

import java.util.UUID

/**
 * A fresh launch gets a new bookstore seed (bookstore_launch_seed_v1, the salt of AudioApi's caches).
 */
fun resetLaunchSeed() = LaunchPreferences().writePreference("bookstore_launch_seed_v1", UUID.randomUUID().toString())
