/*
 * Builds the Retrofit client for the recommendation service. It sets up an OkHttp client with a
 * 60-second read timeout, four interceptors and no automatic retry, plus a Gson converter and an
 * RxJava call adapter so that service methods return Observables. Each call to getRetrofit builds
 * a new client and a new Retrofit.
 */
package br.com.lanvonix.now.data.recommendationApi;

import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.data.api.LoggingInterceptor;
import br.com.lanvonix.now.data.api.SocketExceptionInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.threeten.bp.Clock;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecommendationModule {

    public static Retrofit getRetrofit() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(Clock.systemDefaultZone());
        SocketExceptionInterceptor socketExceptionInterceptor = new SocketExceptionInterceptor();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.readTimeout(60, TimeUnit.SECONDS);
        // Application interceptors run in the order added, so the socket-exception interceptor
        // wraps the logging and Chuck interceptors and sees any exception they pass up.
        okHttpClient.addInterceptor(socketExceptionInterceptor);
        okHttpClient.addInterceptor(loggingInterceptor);
        okHttpClient.addInterceptor(httpLoggingInterceptor);
        okHttpClient.addInterceptor(new ChuckInterceptor(NetNowApp.getInstance().getApplicationContext()));
        // A failed connection is reported to the caller rather than silently retried.
        okHttpClient.retryOnConnectionFailure(false);

        OkHttpClient client = okHttpClient.build();

        // Only fields marked @Expose are serialized or deserialized.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        return new Retrofit.Builder()
                .baseUrl(RecommendationEndpoints.getEndPoint().getUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

}
