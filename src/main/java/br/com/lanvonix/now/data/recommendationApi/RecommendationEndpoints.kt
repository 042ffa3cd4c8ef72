/*
 * Lists the backend targets; each url joins protocol, host and endpoint, and the companion holds
 * the chosen target, which stays null until setEndPoint runs.
 */
package br.com.lanvonix.now.data.recommendationApi

enum class RecommendationEndpoints(val buildVariantName: String, protocol: String, host: String, val endpoint: String
) {
    PRODUCTION("Production", "https://", "api-production.example/", "RE/"),
    CLOUD("Cloud", "https://", "api-cloud.example/", "RE/");

    var host: String = protocol + host

    val url: String
        get() = "$host$endpoint"

    companion object {
        @JvmStatic
        var endPoint: RecommendationEndpoints? = null

        @JvmStatic
        fun setEndPoint(endPointName: String) {
            // Only the exact name "Cloud" selects CLOUD; any other name falls back to PRODUCTION.
            endPoint = if (endPointName == CLOUD.buildVariantName) CLOUD else PRODUCTION
        }
    }
}
