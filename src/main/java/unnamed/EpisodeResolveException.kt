package unnamed

/**
 * Thrown by AudioApi.resolveEpisode when the server refuses an episode: the HTTP status and the
 * server's x-diagnostic-id header, which the player shows with its error message.
 */
class EpisodeResolveException(
    val statusCode: Int,
    val diagnosticId: String?,
) : Exception("Episode resolve failed: status=$statusCode diagnosticId=$diagnosticId")
