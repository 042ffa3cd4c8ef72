/*
 * Declares the Retrofit endpoints for user data. Retrofit builds the implementation, and each call
 * returns an Observable of the NetResponse envelope that UserApi unwraps. Relative paths resolve
 * against the base URL of the Retrofit that created the proxy. The channel query carries the
 * device type value on every request.
 */
package br.com.lanvonix.now.data.api.user;

import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DefaultContractId;
import br.com.lanvonix.now.data.api.model.UserContractInfo;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.data.avsApi.model.User;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface UserService {
    @GET("user/watching")
    Observable<NetResponse<List<Watching>>> getWatching(@Query("channel") String deviceType);

    @GET("user/firstlogininfo")
    Observable<NetResponse<FirstLoginInfo>> getFirstLoginInfo(@Query("channel") String deviceType,
                                                              @Query("deviceId") String deviceId,
                                                              @Query("time") long time);

    @GET("user/my-list")
    Observable<NetResponse<List<Content>>> getMyList(@Query("channel") String deviceType);

    @GET
    Observable<NetResponse<String>> getLogin(@Url String url, @Query("channel") String deviceType,
                                             @QueryMap() Map<String, String> options);

    /**
     * limit and offset are forwarded verbatim from UserApi, which passes a page number as the
     * offset.
     */
    @GET("user/rented")
    Observable<NetResponse<List<Content>>> getRentedContents(
            @Query("channel") String deviceType,
            @Query("limit") int limit,
            @Query("offset") int offset);

    @GET("user/logged")
    Observable<NetResponse<User>> getUserInfo(@Query("channel") String deviceType);

    @GET("user/purchased")
    Observable<NetResponse<List<Content>>> getPurchasedContents(
            @Query("channel") String deviceType,
            @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * The JsonObject body is serialized by the Retrofit instance's converter factory.
     */
    @POST
    Observable<NetResponse<String>> postLogin(@Url String url, @Body JsonObject body, @Query("channel") String deviceType);

    @GET("user/contracts")
    Observable<NetResponse<UserContractInfo>> getContracts(@Query("channel") String deviceType);

    @FormUrlEncoded
    @PUT("user/contract/default")
    Observable<NetResponse<DefaultContractId>> putDefaultContractId(@Field("defaultContractId") String defaultContractId,
                                                                    @Query("channel") String channel,
                                                                    @Query("deviceId") String deviceId);

}
