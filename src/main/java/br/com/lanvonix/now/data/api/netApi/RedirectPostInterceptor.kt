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
            val redirect = response.header("location")

            val newUri = Uri.parse(redirect)

            val urlBuilder = request.url().newBuilder()
            val newUrl = urlBuilder.scheme(newUri.scheme)
                    .host(newUri.host)
                    .build()
            val newRequest = request.newBuilder()
                    .url(newUrl)
                    .build()
            response = chain.proceed(newRequest)
        }

        return response
    }

}
