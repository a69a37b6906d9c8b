/*
 * Plays one remote audio stream at a time through ExoPlayer and mirrors it in a media notification
 * linked to a MediaSession. play() tears down any previous player, then builds a new player,
 * session and notification manager whose HTTP requests carry the caller's headers, and routes
 * end-of-playback and error events to the two callbacks. The title, artist and artwork URL fields
 * are shared between play(), updateMetadata() and the notification's description adapter, so
 * metadata changes reach the notification when it is invalidated. The cover is loaded lazily with
 * Coil on an IO coroutine and cached in artwork until the URL changes. release() detaches the
 * notification before the session and player it points at are released.
 */
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerNotificationManager
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URI

/**
 * 音频播放器 - Media3 ExoPlayer + PlayerNotificationManager
 */
class AudioPlayer {
    /**
     * Null until play() builds a player and reset by release(), so every control method does
     * nothing while no stream is loaded.
     */
    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null
    private var notificationManager: PlayerNotificationManager? = null
    /**
     * Only the individual artwork job is cancelled by release() and updateMetadata(), not this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private var artworkJob: Job? = null
    /**
     * Cached cover for the current artworkUrl; it is cleared when the URL changes so the next icon
     * request starts a fresh load.
     */
    private var artwork: Bitmap? = null

    var onPlaybackEnded: (() -> Unit)? = null
    var onError: ((Int, String) -> Unit)? = null

    private var title = "正在播放"
    private var artist = "听书"
    private var artworkUrl = ""

    val currentPosition: Long get() = player?.currentPosition ?: 0L
    /**
     * ExoPlayer reports an unknown duration as a negative value, which is clamped here to 0.
     */
    val duration: Long get() = player?.duration?.coerceAtLeast(0L) ?: 0L

    fun pause() {
        player?.pause()
    }

    /**
     * The headers become default request properties, so they are sent with every HTTP request for
     * this stream, including segment requests.
     */
    fun play(url: String, headers: Map<String, String>) {
        if (url.isBlank()) return
        // Releasing before the context lookup means that, if no context is available, the call
        // still stops the old stream and leaves nothing playing.
        release()

        val context = getAppContext() ?: return
        NotificationSetup.createChannel()
        NotificationSetup.registerChannel(context)

        // Cross-protocol redirects are allowed so an http URL that redirects to https, or the
        // reverse, still plays.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(headers)

        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(httpFactory)

        player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .apply {
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        if (state == Player.STATE_ENDED) onPlaybackEnded?.invoke()
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        // Prefer the HTTP status code found in the cause chain
                        val httpCode = generateSequence(error.cause) { it.cause }
                            .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
                            .firstOrNull()
                            ?.responseCode
                        // A server reply of 404 is reported as 404, while a failure with no HTTP
                        // response in the chain falls back to the Media3 error code.
                        val code = httpCode ?: error.errorCode
                        val msg = error.localizedMessage ?: error.message ?: "Playback error"
                        onError?.invoke(code, msg)
                    }
                })

                // This metadata is fixed into the media item, so updateMetadata() must run before
                // play() for it to appear there; later calls only refresh the notification through
                // the adapter.
                val metadataBuilder = MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(artist)
                if (artworkUrl.isNotBlank()) {
                    runCatching { Uri.parse(artworkUrl) }
                        .getOrNull()
                        ?.let { metadataBuilder.setArtworkUri(it) }
                }

                // toASCIIString percent-encodes non-ASCII characters such as Chinese file names;
                // if URI parsing throws, for example on an unescaped space, the raw url is used.
                val mediaItem = MediaItem.Builder()
                    .setUri(runCatching { URI(url).toASCIIString() }.getOrDefault(url))
                    .setMediaMetadata(metadataBuilder.build())
                    .build()
                setMediaItem(mediaItem)
                prepare()
                playWhenReady = true
            }

        mediaSession = MediaSession.Builder(context, player!!)
            .setId("chengziqipao_audio_player")
            .build()

        val descriptionAdapter = object : PlayerNotificationManager.MediaDescriptionAdapter {
            // When the package has no launch activity, this returns null and tapping the
            // notification does nothing.
            override fun createCurrentContentIntent(player: Player): PendingIntent? {
                val launchIntent = context.packageManager
                    .getLaunchIntentForPackage(context.packageName)
                    ?: return null
                return PendingIntent.getActivity(
                    context,
                    3078,
                    launchIntent,
                    NotificationSetup.pendingIntentFlags()
                )
            }

            override fun getCurrentContentText(player: Player): CharSequence = artist

            override fun getCurrentContentTitle(player: Player): CharSequence = title

            override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback
            ): Bitmap? {
                // The adapter returns a cached bitmap at once; otherwise it returns null and
                // delivers the bitmap later through the callback.
                artwork?.let { return it }
                val url = artworkUrl
                if (url.isBlank()) return null
                // While a load is running, repeated requests return null instead of starting a
                // second download.
                if (artworkJob?.isActive == true) return null
                artworkJob = scope.launch {
                    val request = ImageRequest.Builder(context)
                        .data(url)
                        .size(384, 384)
                        .allowHardware(false)
                        .build()
                    // A loader exception or a non-success result leaves bmp null, nothing is
                    // cached, and a later request may try again.
                    val bmp = runCatching {
                        SingletonImageLoader.get(context).execute(request)
                    }
                        .getOrNull()
                        ?.let { it as? SuccessResult }
                        ?.image
                        ?.toBitmap()
                    // Only apply the cover if the artwork URL has not changed meanwhile
                    if (bmp != null && url == artworkUrl) {
                        artwork = bmp
                        withContext(Dispatchers.Main) {
                            // The callback is delivered on the main thread.
                            callback.onBitmap(bmp)
                        }
                    }
                }
                return null
            }

            override fun getCurrentSubText(player: Player): CharSequence = "听书播放"
        }

        notificationManager = PlayerNotificationManager.Builder(
            context,
            3078,
            "chengziqipao_playback_large_v3",
            descriptionAdapter,
        ).setSmallIconResourceId(android.R.drawable.ic_media_play).build().apply {
            setUseRewindAction(false)
            setUseFastForwardAction(false)
            setUsePreviousAction(true)
            setUseNextAction(true)
            setUsePreviousActionInCompactView(true)
            setUseNextActionInCompactView(true)
            setUseChronometer(true)
            setVisibility(Notification.VISIBILITY_PUBLIC)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
            setColorized(true)
            // The session token ties the notification's controls to the MediaSession built above.
            mediaSession?.let { setMediaSessionToken(it.platformToken) }
            setPlayer(player)
        }
    }

    /**
     * Each field is nulled after release so a second call, or a call before any play(), is
     * harmless.
     */
    fun release() {
        notificationManager?.setPlayer(null)
        notificationManager = null
        artworkJob?.cancel()
        artworkJob = null
        mediaSession?.release()
        mediaSession = null
        player?.release()
        player = null
    }

    fun resume() {
        player?.play()
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs.coerceAtLeast(0L))
    }

    /**
     * Stop fully disposes the player, so resume() afterwards does nothing and play() must be
     * called again.
     */
    fun stop() {
        release()
    }

    /**
     * Blank names fall back to the defaults, and a null or blank URL becomes empty, which disables
     * artwork; passing the same URL again keeps the cached bitmap and any running load.
     */
    fun updateMetadata(newTitle: String, newArtist: String, newArtworkUrl: String?) {
        title = newTitle.ifBlank { "正在播放" }
        artist = newArtist.ifBlank { "听书" }
        val nextUrl = newArtworkUrl?.trim().orEmpty()
        if (nextUrl != artworkUrl) {
            artworkUrl = nextUrl
            artwork = null
            artworkJob?.cancel()
            artworkJob = null
        }
        // Invalidating makes the manager query the adapter again for title, text and icon.
        notificationManager?.invalidate()
    }

    fun setPlaybackSpeed(speed: Float) {
        // The single-argument PlaybackParameters keeps pitch at 1, and speed must be greater than
        // zero.
        player?.setPlaybackParameters(PlaybackParameters(speed))
    }
}
