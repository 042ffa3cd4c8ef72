/*
 * Runs inside an OkHttp interceptor chain and keeps the method, headers, body, path and query of
 * the original request when following a redirect, so a POST is resent as a POST.
 */
package br.com.lanvonix.now.data.api.netApi

import android.net.Uri
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

// On a redirect, resends the original request with only scheme and host taken from the location header
class RedirectPostInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        var response = chain.proceed(request)

        if (response.isRedirect) {
            val redirect = response.header("location") ?: return response

            // A relative location is resolved against the original URL; if it cannot be resolved,
            // the redirect response is returned unchanged.
            val newUri = Uri.parse(request.url().resolve(redirect)?.toString() ?: return response)

            val urlBuilder = request.url().newBuilder()
            val newUrl = urlBuilder.scheme(newUri.scheme)
                    .host(newUri.host)
                    .build()
            val newRequest = request.newBuilder()
                    .url(newUrl)
                    .build()
            // Closes the first response's body before the second call, so its connection is
            // released.
            response.body()?.close()
            // Only one redirect is followed; if this response also redirects, it is returned as
            // is.
            response = chain.proceed(newRequest)
        }

        return response
    }

}
