/*
 * Shares the JSON settings and the HTTP client plugin setup. installPlugins adds redirect
 * following, one 20-second limit for request, connect and socket timeouts, and JSON content
 * negotiation using the lenient JSON instance.
 */
package unnamed

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

val CATEGORIES = listOf(
    "recommend",
    "fiction",
    "danmei",
    "male",
    "female",
    "new",
    "finished"
)
val JSON = Json {
    // Response fields with no matching property are skipped instead of failing decoding.
    ignoreUnknownKeys = true
    isLenient = true
}
private fun HttpTimeoutConfig.configureTimeouts() {
    val timeoutMs = 20_000L
    requestTimeoutMillis = timeoutMs
    connectTimeoutMillis = timeoutMs
    socketTimeoutMillis = timeoutMs
}
private fun ContentNegotiationConfig.configureContentNegotiation() {
    json(JSON)
}
fun HttpClientConfig<*>.installPlugins() {
    install(HttpRedirect)
    install(HttpTimeout) { configureTimeouts() }
    install(ContentNegotiation) { configureContentNegotiation() }
}
