package br.com.lanvonix.now.data.avsApi

import kotlin.jvm.JvmStatic

enum class AVSApiEndpoints constructor(val buildVariantName: String, var protocol: String, var host: String?, var endpoint: String?) {
    PRODUCTION("Production", "https://", "www.media.example/", "AVS/"),
    PREPROD("PreProd", "https://", "staging.media.example/", "AVS/"),
    QA("QA", "http://", "qa.media.example/", "AVS/"),
    DEV("Dev", "http://", "qa.media.example:3000/", "AVS/"),
    CLOUD("Cloud", "https://", "cloud.media.example/", "AVS/");

    init {
        host = protocol.plus(host)
    }

    fun getUrl(): String {
        return host.plus(endpoint)
    }

    override fun toString(): String {
        return buildVariantName
    }

    companion object {
        @JvmStatic
        var endPoint: AVSApiEndpoints? = null

        @JvmStatic
        fun setEndPoint(endPointName: String) {
            // Matches against buildVariantName; any name not listed, including null-like or
            // misspelled, selects PRODUCTION.
            endPoint =
                when (endPointName) {
                    DEV.buildVariantName -> PREPROD
                    PREPROD.buildVariantName -> PREPROD
                    QA.buildVariantName -> QA
                    CLOUD.buildVariantName -> CLOUD
                    else -> PRODUCTION
                }
        }
    }
}
