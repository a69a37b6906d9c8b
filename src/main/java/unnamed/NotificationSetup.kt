package unnamed

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

/**
 * The channel and PendingIntent flags of AudioPlayer's playback notification.
 */
object NotificationSetup {
    private var channel: NotificationChannelCompat? = null

    /** Builds the channel once; later calls return the same one. */
    fun createChannel(): NotificationChannelCompat = channel
        ?: NotificationChannelCompat.Builder("chengziqipao_playback_large_v3", NotificationManagerCompat.IMPORTANCE_LOW)
            .setName("听书播放")
            .setShowBadge(false)
            .build()
            .also { channel = it }

    fun registerChannel(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannel(createChannel())
    }

    fun pendingIntentFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /** Registers the channel as soon as the player exists, so the player's first notification can post. */
    fun attach(player: AudioPlayer) {
        getAppContext()?.let { registerChannel(it) }
    }
}
