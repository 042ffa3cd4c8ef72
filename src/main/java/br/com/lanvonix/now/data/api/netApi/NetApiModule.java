/*
 * Builds the two process-wide Retrofit instances that the API classes read: one on the base
 * endpoint and one on its usercontent/ subpath. Both share a Gson with custom deserializers for
 * content, live content, channels and search results. setRetrofit must run before any API class is
 * constructed, because their constructors read the static fields directly. setLogLevel stores a
 * level and rebuilds both instances, so service proxies created earlier keep using the old ones.
 */
package br.com.lanvonix.now.data.api.netApi;

import br.com.lanvonix.now.BuildConfig;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.data.api.LoggingInterceptor;
import br.com.lanvonix.now.data.api.SocketExceptionInterceptor;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.content.TvChannelDeserializer;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.SearchResult;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.retrofit.NetGsonConverterFactory;
import br.com.lanvonix.now.ui.search.SearchResultDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.threeten.bp.Clock;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class NetApiModule {

    public static final String USER_CONTENT_PATH = "usercontent/";

    private static Retrofit retrofit;
    private static Retrofit userContentRetrofit;

    /**
     * In the shown code it is read only by the null check in setRetrofit, which defaults it to
     * BASIC.
     */
    private static LoggingInterceptor.Level logLevel;

    public static void setRetrofit() {
        if(getLogLevel() == null) {
            logLevel = LoggingInterceptor.Level.BASIC;
        }

        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(Clock.systemDefaultZone());

        SocketExceptionInterceptor socketExceptionInterceptor = new SocketExceptionInterceptor();
        RedirectPostInterceptor redirectInterceptor = new RedirectPostInterceptor();

        // Application interceptors run in the order they are added. Socket-exception handling is
        // outermost, then logging, then the Chuck inspector in debug builds, and the redirect
        // interceptor sits closest to the network.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);

        clientBuilder.addInterceptor(socketExceptionInterceptor);
        clientBuilder.addInterceptor(loggingInterceptor);
        if(BuildConfig.DEBUG) {
            clientBuilder.addInterceptor(new ChuckInterceptor(NetNowApp.getInstance().getApplicationContext()));
        }
        clientBuilder.addInterceptor(redirectInterceptor);

        clientBuilder.cookieJar(CookiesManager.getInstance().getCookieJar());
        // Connection failures reach the caller instead of being retried silently by OkHttp.
        clientBuilder.retryOnConnectionFailure(false);
        OkHttpClient client = clientBuilder.build();

        // newBuilder keeps the main client's interceptors, cookie jar and timeouts, and appends an
        // HTTP logger. That logger records full bodies in debug builds and nothing otherwise.
        OkHttpClient userContentClient = client.newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(BuildConfig.DEBUG
                        ? HttpLoggingInterceptor.Level.BODY
                        : HttpLoggingInterceptor.Level.NONE))
                .build();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Content.class, new ContentDeserializer())
                .registerTypeAdapter(LiveContent.class, new ContentDeserializer())
                .registerTypeAdapter(TvChannel.class, new TvChannelDeserializer())
                .registerTypeAdapter(SearchResult.class, new SearchResultDeserializer())
                .create();

        retrofit =  new Retrofit.Builder()
                .baseUrl(NetApiEndpoints.getEndPoint().getUrl())
                .client(client)
                .addConverterFactory(new NetGsonConverterFactory(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Retrofit requires a base URL that ends in a slash, which the constant keeps. An endpoint
        // ending in api/ becomes api/usercontent/, so the path user/watching resolves to
        // api/usercontent/user/watching.
        userContentRetrofit =  new Retrofit.Builder()
                .baseUrl(NetApiEndpoints.getEndPoint().getUrl() + USER_CONTENT_PATH)
                .client(userContentClient)
                .addConverterFactory(new NetGsonConverterFactory(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static LoggingInterceptor.Level getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(LoggingInterceptor.Level logLevel) {
        NetApiModule.logLevel = logLevel;
        setRetrofit();
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static Retrofit getUserContentRetrofit() {
        return userContentRetrofit;
    }

    OkHttpClient provideApiClient(OkHttpClient client, LoggingInterceptor loggingInterceptor) {
        client.interceptors().add(loggingInterceptor);
        return client;
    }
}
