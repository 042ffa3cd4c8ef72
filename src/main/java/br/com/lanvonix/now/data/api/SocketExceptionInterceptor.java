package br.com.lanvonix.now.data.api;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import okhttp3.Interceptor;
import okhttp3.Response;

import timber.log.Timber;

/**
 * A socket that the network or the server drops in the middle of a call is reported as an
 * EOFException, so that the callers' ObserverHelper.retryOnEOFException sends the call again. A
 * connection that could not be made at all stays a ConnectException.
 */
public class SocketExceptionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (ConnectException e) {
            throw e;
        } catch (SocketException e) {
            Timber.w(e, "Socket dropped: %s", chain.request().url());
            EOFException eofException = new EOFException(e.getMessage());
            eofException.initCause(e);
            throw eofException;
        }
    }
}
