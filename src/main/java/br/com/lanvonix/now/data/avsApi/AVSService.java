/*
 * Declares the AVS backend calls as Retrofit GET requests, each an action on the same besc
 * endpoint with its arguments sent as query parameters. Every method returns an RxJava Observable
 * of a response wrapper: the account device list uses AvsApiListResponse and the rest
 * AvsApiResponse, typed by payload where one is read. AVSApi wraps these calls with retries and
 * result-code checks.
 */
package br.com.lanvonix.now.data.avsApi;

import br.com.lanvonix.now.data.api.model.SuggestionsResponse;
import br.com.lanvonix.now.data.avsApi.model.AvsApiListResponse;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.CheckAppVersionResult;
import br.com.lanvonix.now.data.avsApi.model.CheckSessionResult;
import br.com.lanvonix.now.data.avsApi.model.DeviceList;
import br.com.lanvonix.now.data.avsApi.model.Profile;
import br.com.lanvonix.now.data.avsApi.model.Rating;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.data.avsApi.model.VoucherResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AVSService {

    String BESC_ACTION_ENDPOINT = "besc?action=";

    /**
     * As in most calls here, channel carries a DeviceType value; the account id AVSApi passes
     * lands in crmAccountId.
     */
    @GET(BESC_ACTION_ENDPOINT + "AutoLoginNET")
    Observable<AvsApiResponse<User>> autoLoginNet(@Query("channel") String channel,
                                                  @Query("accountDeviceIdType") String accountDeviceIdType,
                                                  @Query("accountDeviceId") String accountDeviceId,
                                                  @Query("crmAccountId") String crmAccountId
    );

    @GET(BESC_ACTION_ENDPOINT + "GetProfile")
    Observable<AvsApiResponse<Profile>> getProfile(@Query("channel") String channel);

    @GET(BESC_ACTION_ENDPOINT + "CheckSession")
    Observable<AvsApiResponse<CheckSessionResult>> checkSession(@Query("channel") String channel);

    @GET(BESC_ACTION_ENDPOINT + "CheckPin")
    Observable<AvsApiResponse> checkPin(@Query("channel") String channel, @Query("userPin") String pin);

    /**
     * The rating travels as an int; AVSApi sends the user rating read from the content model with
     * itemType VOD.
     */
    @GET(BESC_ACTION_ENDPOINT + "SetRating")
    Observable<AvsApiResponse<Rating>> setRating(@Query("channel") String channel,
                                                 @Query("itemId") String itemId,
                                                 @Query("itemType") String itemType,
                                                 @Query("rating") int rate);

    @GET(BESC_ACTION_ENDPOINT + "GetRating")
    Observable<AvsApiResponse<Rating>> getRating(@Query("channel") String channel,
                                                 @Query("itemId") String itemId,
                                                 @Query("itemType") String itemType);

    /**
     * isFavorite is a string taking Y or N, not a boolean.
     */
    @GET(BESC_ACTION_ENDPOINT + "SetFavorite")
    Observable<AvsApiResponse> setFavorite(@Query("channel") String channel,
                                           @Query("contentId") String contentId,
                                           @Query("isFavorite") String isFavorite);

    /**
     * Has no typed payload: AVSApi decides favourite status from the result code and message
     * alone.
     */
    @GET(BESC_ACTION_ENDPOINT + "GetIsFavoriteContent")
    Observable<AvsApiResponse> getFavorite(@Query("channel") String channel,
                                           @Query("contentId") String contentId);

    /**
     * Retrofit maps arguments by annotation, not Java name: the value passed as deviceId goes to
     * accountDeviceIdType, and AVSApi passes the DEVICEID constant there.
     */
    @GET(BESC_ACTION_ENDPOINT + "RegisterDevice")
    Observable<AvsApiResponse> registerDevice(@Query("username") String username,
                                              @Query("pairingEnabled") String pairingEnabled,
                                              @Query("channel") String deviceType,
                                              @Query("accountDeviceId") String accountDeviceId,
                                              @Query("accountDeviceIdType") String deviceId);

    /**
     * The only call answered with a list wrapper instead of a single-object response.
     */
    @GET(BESC_ACTION_ENDPOINT + "GetAccountDeviceList")
    Observable<AvsApiListResponse<DeviceList>> getAccountDeviceList(@Query("username") String username,
                                                                    @Query("channel") String deviceType);

    @GET(BESC_ACTION_ENDPOINT + "SendMsePinNet")
    Observable<AvsApiResponse> sendSmsPinNet(@Query("channel") String deviceType,
                                             @Query("so_id") String vsoId);

    @GET(BESC_ACTION_ENDPOINT + "ValidateMsePinNet")
    Observable<AvsApiResponse> validateSmsPinNet(@Query("channel") String deviceType,
                                                 @Query("so_id") String vsoId,
                                                 @Query("pin") String pinCode);

    /**
     * paymentTypeId is an int that AVSApi derives from the purchase type and the user's contract
     * type.
     */
    @GET(BESC_ACTION_ENDPOINT + "PurchaseItem")
    Observable<AvsApiResponse> purchaseItem(@Query("channel") String deviceType,
                                            @Query("itemId") String itemId,
                                            @Query("paymentTypeId") int paymentMethod);

    /**
     * The four PIN values map by position to purchasePin, newPurchasePin, parentalControlPin and
     * newParentalControlPin, so callers must pass them in exactly this order.
     */
    @GET(BESC_ACTION_ENDPOINT + "UpdateProfile")
    Observable<AvsApiResponse> updateProfile(@Query("channel") String deviceType,
                                             @Query("language") String language,
                                             @Query("purchasePin") String purchasePin,
                                             @Query("newPurchasePin") String newPurchasePin,
                                             @Query("parentalControlPin") String parentalControlPin,
                                             @Query("newParentalControlPin") String newParentalControlPin
    );

    @GET(BESC_ACTION_ENDPOINT + "CheckAppVersion")
    Observable<AvsApiResponse<CheckAppVersionResult>> checkAppVersion(@Query("channel") String deviceType,
                                                                      @Query("appVersion") String appVersion);

    /**
     * The Java name refreshList maps to the stop query; delta is an int, which AVSApi sets to
     * 10000 or 0 depending on voucher use.
     */
    @GET(BESC_ACTION_ENDPOINT + "NotifyDownload")
    Observable<AvsApiResponse> notifyDownload(@Query("contentId") String contentId,
                                              @Query("channel") String deviceType,
                                              @Query("type") String type,
                                              @Query("stop") String refreshList,
                                              @Query("delta") int delta);

    /**
     * Parsed through the lenient VoucherResponse adapter in AVSApiModule, so a body that does not
     * fit yields a null payload rather than a parse failure.
     */
    @GET(BESC_ACTION_ENDPOINT + "ValidateVoucherNet")
    Observable<AvsApiResponse<VoucherResponse>> validateVoucher(@Query("channel") String deviceType,
                                                                @Query("voucherCode") String voucherNumber,
                                                                @Query("itemId") String itemId);

    /**
     * Same lenient voucher parsing as validateVoucher; AVSApi calls this before applying a voucher
     * and before buying without one.
     */
    @GET(BESC_ACTION_ENDPOINT + "CancelVoucherNet")
    Observable<AvsApiResponse<VoucherResponse>> cancelVoucher(@Query("channel") String deviceType,
                                                              @Query("itemId") String itemId);

    /**
     * type filters the suggestions; AVSApi always sends VOD.
     */
    @GET(BESC_ACTION_ENDPOINT + "GetSuggestionsNet")
    Observable<AvsApiResponse<SuggestionsResponse>> getSuggestions(@Query("channel") String deviceType,
                                                                   @Query("query") String query,
                                                                   @Query("type") String type);
}
