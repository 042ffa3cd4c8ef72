/*
 * Base type for the API singletons, plus the shared checks used in their Rx chains. checkResponse
 * turns a parsed NetResponse into its payload or an error. checkErrorResponse maps HTTP failures
 * to a NetKOException built from the error body.
 */
package br.com.lanvonix.now.data.api.netApi;

import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.NetResponse;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;

public class NetApi {

    public static NetApi getApi(int apiType) {
        return NetApiType.getApiType(apiType);
    }

    /**
     * Used through flatMap. The status must equal the all_ok string resource exactly. A null
     * status makes equals throw, which fails the stream.
     */
    public static <T> Observable<T> checkResponse(NetResponse<T> netResponse) {
        String allOk = NetNowApp.getInstance().getApplicationContext().getString(R.string.all_ok);
        boolean isAllOk = netResponse.getStatus().equals(allOk);
        if(!isAllOk) {
            return Observable.error(OnErrorThrowable.from(new NetKOException(netResponse)));
        } else {
            return Observable.just(netResponse.getResponse());
        }
    }

    /**
     * Only an HttpException whose error body can be read becomes a NetKOException. A
     * RuntimeException while reading re-emits the original error. Non-HTTP errors, and an
     * IOException while reading, emit the throwable as an ordinary item.
     */
    public static Observable checkErrorResponse(Throwable error) {
        if(error instanceof HttpException) {
            try {
                String errorBody = ((HttpException) error).response().errorBody().string();
                return Observable.error(new NetKOException(errorBody));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                return Observable.error(error);
            }
        }

        return Observable.just(error);
    }
}
