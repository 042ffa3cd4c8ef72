/*
 * Lazily created singleton that wraps the UserService calls for the user's lists, profile, login
 * and contracts. Each method calls the service, applies the shared retryOnEOFException
 * transformer, and then flatMaps through NetApi.checkResponse. Subscribers therefore receive the
 * unwrapped payload or a NetKOException. The service proxy is bound to whichever Retrofit
 * NetApiModule held at construction, so renewInstance is needed for a rebuilt Retrofit to reach
 * this class.
 */
package br.com.lanvonix.now.data.api.user;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.config.LoginRequestType;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DefaultContractId;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.UserContractInfo;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiModule;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.ui.login.Credentials;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Retrofit;
import rx.Observable;

public class UserApi extends NetApi {

    private static UserApi instance;

    private final UserService userService;

    /**
     * The constructor is private, so instances come only from getInstance or renewInstance.
     */
    private UserApi() {
        Retrofit retrofit = NetApiModule.getRetrofit();
        userService = retrofit.create(UserService.class);
    }

    /**
     * Replaces the singleton unconditionally. Code still holding the old reference keeps using the
     * previous service.
     */
    public static void renewInstance() {
        instance = new UserApi();
    }

    /**
     * Creates the instance on first use, which requires NetApiModule.setRetrofit to have run
     * already.
     */
    public static UserApi getInstance() {
        if(instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    public Observable<List<Watching>> getWatching(DeviceType deviceType) {
        return userService.getWatching(deviceType.getValue())
        .compose(ObserverHelper.getInstance().retryOnEOFException())
        .flatMap(NetApi::checkResponse);
    }

    public Observable<FirstLoginInfo> getFirstLoginInfo() {
        String channel = FlavorApp.getInstance().getDeviceType().getValue();
        String deviceId = FlavorApp.getInstance().getDeviceId_2();
        // Sent as the time query, so each request carries the current epoch milliseconds.
        long time = System.currentTimeMillis();
        return userService.getFirstLoginInfo(channel, deviceId, time)
        .compose(ObserverHelper.getInstance().retryOnEOFException())
        .flatMap(NetApi::checkResponse);
    }

    public Observable<List<Content>> getMyList(DeviceType deviceType) {
        return userService.getMyList(deviceType.getValue())
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(NetApi::checkResponse);
    }

    /**
     * The page size is fixed at 30, and page is passed unchanged as the offset query value. For
     * example, getRentedContents(type, 2) sends limit=30 and offset=2.
     */
    public Observable<List<Content>> getRentedContents(DeviceType deviceType, int page) {
        return userService.getRentedContents(deviceType.getValue(), 30, page)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(NetApi::checkResponse);
    }

    public Observable<User> getUserInfo(DeviceType deviceType) {
        return userService.getUserInfo(deviceType.getValue())
                .compose(ObserverHelper.getInstance().retryOnEOFException())
        .flatMap(NetApi::checkResponse);
    }

    public Observable<List<Content>> getPurchasedContents(DeviceType deviceType, int page) {
        return userService.getPurchasedContents(deviceType.getValue(), 30, page)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(NetApi::checkResponse);
    }

    public Observable<String> loginUser(String url, Credentials credentials, DeviceType deviceType,
                                        LoginRequestType requestType) {
        // A null request type, like any type other than GET, goes to the POST branch.
        if(requestType != null && requestType == LoginRequestType.GET) {
            Map<String, String> queryParams = new HashMap<>();
            JsonObject fields = credentials.getFields();
            Set<String> keys = credentials.getFields().keySet();
            // Each credential field becomes a query parameter. Every value must be a JSON element
            // Gson can read as a string, or getAsString throws.
            for(String key : keys) {
                queryParams.put(key, fields.get(key).getAsString());
            }
            return userService.getLogin(url, deviceType.getValue(), queryParams)
                    .compose(ObserverHelper.getInstance().retryOnEOFException())
                    .flatMap(NetApi::checkResponse);
        } else {
            // POST sends the credential fields as the JSON body, with the device type still in the
            // query string.
            return userService.postLogin(url, credentials.getFields(), deviceType.getValue())
                    .compose(ObserverHelper.getInstance().retryOnEOFException())
                    .flatMap(NetApi::checkResponse);
        }
    }

    /**
     * Unlike the other reads, this one also applies the shared schedulers, before the status
     * check.
     */
    public Observable<UserContractInfo> getContracts() {
        String channel = FlavorApp.getInstance().getDeviceType().getValue();
        return userService.getContracts(channel)
        .compose(ObserverHelper.getInstance().retryOnEOFException())
        .compose(ObserverHelper.getInstance().applySchedulers())
        .flatMap(NetApi::checkResponse);
    }

    /**
     * Here the schedulers are composed before the retry transformer, the reverse of the order in
     * getContracts.
     */
    public Observable<DefaultContractId> putDefaultContractId(String contractId, String channel, String deviceId) {
        return userService.putDefaultContractId(contractId, channel , deviceId)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(NetApi::checkResponse);
    }
}
