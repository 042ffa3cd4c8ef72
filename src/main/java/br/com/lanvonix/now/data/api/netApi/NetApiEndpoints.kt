/*
 * Lists the backend environments, each building a base URL from protocol, host and path. A caller
 * picks one by its variant name through setEndPoint. The choice is stored in the shared endPoint
 * field.
 */
package br.com.lanvonix.now.data.api.netApi

enum class NetApiEndpoints(
        val buildVariantName: String,
        var protocol: String,
        var host: String?,
        val endpoint: String?
) {
    PRODUCTION("Production", "https://","www.app.example/", "avsclient/"),
    PREPROD("PreProd", "https://","preprod.app.example/", "avsclient/"),
    QA("QA", "http://", "qa.app.example/", "avsclient/"),
    DEV("Dev", "http://", "qa.app.example:3000/", "avsclient/"),
    CLOUD("Cloud", "https://", "cloud.app.example/", "avsclient/");

    val url: String
        get() = host + endpoint

    /**
     * Runs once per constant when the enum loads; because host is a var, assigning it later drops
     * the protocol prefix.
     */
    init {
        // The stored host carries the protocol prefix
        this.host = this.protocol + host
    }

    override fun toString(): String {
        return buildVariantName
    }

    companion object {
        @JvmStatic
        var endPoint: NetApiEndpoints? = null

        @JvmStatic
        fun setEndPoint(endPointName: String) {
            // The match is exact; any other name, including a different case, falls back to
            // PRODUCTION.
            val endpoint: NetApiEndpoints = when (endPointName) {
                DEV.buildVariantName -> DEV
                PREPROD.buildVariantName -> PREPROD
                QA.buildVariantName -> QA
                CLOUD.buildVariantName -> CLOUD
                else -> PRODUCTION
            }
            endPoint = endpoint
        }
    }

}
