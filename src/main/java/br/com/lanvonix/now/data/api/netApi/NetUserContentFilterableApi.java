/*
 * Base for APIs that can route the same Retrofit interface through either the main base URL or its
 * usercontent/ variant. Both proxies are created once, at construction, from NetApiModule, which
 * must already be set up.
 */
package br.com.lanvonix.now.data.api.netApi;

import retrofit2.Retrofit;

public abstract class NetUserContentFilterableApi<T> extends NetApi {

    private final T service;
    private final T userContentService;

    public NetUserContentFilterableApi(Class<T> service) {
        Retrofit retrofit = NetApiModule.getRetrofit();
        Retrofit userContentRetrofit = NetApiModule.getUserContentRetrofit();
        this.service = retrofit.create(service);
        this.userContentService = userContentRetrofit.create(service);
    }

    /**
     * Passing true selects the proxy bound to the usercontent/ client.
     */
    protected T getService(boolean isReturnEntitlementMessages) {
        return isReturnEntitlementMessages ? userContentService : service;
    }
}
