/*
 * Builds the Retrofit client for the AVS backend: an OkHttp client with interceptors, a cookie jar
 * and a 60-second read timeout, plus a Gson converter that only maps @Expose fields and parses
 * VoucherResponse with its own deserializer. Each getRetrofit call creates a new client and
 * Retrofit instance; AVSApi calls it once, when its single instance is built.
 */
package br.com.lanvonix.now.data.avsApi;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.data.api.LoggingInterceptor;
import br.com.lanvonix.now.data.api.SocketExceptionInterceptor;
import br.com.lanvonix.now.data.avsApi.model.VoucherResponse;
import br.com.lanvonix.now.data.cookies.CookiesManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.threeten.bp.Clock;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AVSApiModule {

    public static Retrofit getRetrofit() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(Clock.systemDefaultZone());
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        SocketExceptionInterceptor exceptionInterceptor = new SocketExceptionInterceptor();

        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        // Application interceptors run in the order added, so SocketExceptionInterceptor wraps
        // each call outermost and the Chuck inspector sits closest to the network.
        builder.addInterceptor(exceptionInterceptor);
        builder.addInterceptor(loggingInterceptor);
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(new ChuckInterceptor(NetNowApp.getInstance().getApplicationContext()));
        // Cookies set by the server are stored in the CookiesManager jar and sent back on later
        // requests.
        builder.cookieJar(CookiesManager.getInstance().getCookieJar());
        // OkHttp will not retry failed connections on its own; retries come from the
        // retryOnEOFException transformer that AVSApi applies per call.
        builder.retryOnConnectionFailure(false);

        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(VoucherResponse.class, new VoucherResponseAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        return new Retrofit.Builder()
                .baseUrl(AVSApiEndpoints.getEndPoint().getUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Parses voucher payloads with the Gson held by FlavorApp; when the JSON does not fit, it
     * returns null so the surrounding response still parses with a null voucher instead of failing
     * the whole call.
     */
    private static class VoucherResponseAdapter implements JsonDeserializer<VoucherResponse> {
        @Override
        public VoucherResponse deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                return FlavorApp.getInstance().getGson().fromJson(json, VoucherResponse.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    }
}
