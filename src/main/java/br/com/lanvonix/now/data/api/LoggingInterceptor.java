package br.com.lanvonix.now.data.api;

import br.com.lanvonix.now.data.api.netApi.NetApiModule;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.threeten.bp.Clock;

import timber.log.Timber;

/**
 * Logs each call through Timber at the level chosen in NetApiModule: at BASIC the request line,
 * then the answer's code and the time it took, measured with the given clock.
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC
    }

    private final Clock clock;

    public LoggingInterceptor(Clock clock) {
        this.clock = clock;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (NetApiModule.getLogLevel() != Level.BASIC) {
            return chain.proceed(request);
        }

        Timber.d("--> %s %s", request.method(), request.url());
        long start = clock.millis();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Timber.d("<-- HTTP FAILED: %s %s (%d ms)", e, request.url(), clock.millis() - start);
            throw e;
        }
        Timber.d("<-- %d %s %s (%d ms)", response.code(), response.message(), request.url(), clock.millis() - start);
        return response;
    }
}
