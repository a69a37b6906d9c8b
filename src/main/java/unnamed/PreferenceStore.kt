package unnamed

// Other names under which the callers use the app's key/value store, LaunchPreferences.
typealias PreferenceStore = LaunchPreferences
typealias AppLaunchPreferences = LaunchPreferences
typealias AppStorage = LaunchPreferences
