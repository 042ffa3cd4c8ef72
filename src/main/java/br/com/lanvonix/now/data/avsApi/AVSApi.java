/*
 * Wraps the Retrofit AVSService calls in RxJava Observables for login, profile, rating,
 * favourites, device registration, purchases, vouchers, download notices and search suggestions.
 * Most calls get retryOnEOFException and are then flatMapped through checkResultCode, which
 * records the server clock and turns a non-success result code into an AvsKOException error.
 * checkSession, checkPin, notifyDownload, the SMS PIN calls and getSuggestions skip that check and
 * pass the raw response on, and getFavorite does its own check. Rating, favourite and purchase
 * calls also fire a recommendation learn action once the request completes without error, and
 * nothing is sent until the returned Observable is subscribed.
 */
package br.com.lanvonix.now.data.avsApi;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.SuggestionsResponse;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.model.AvsApiListResponse;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.BaseAvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.CheckAppVersionResult;
import br.com.lanvonix.now.data.avsApi.model.CheckSessionResult;
import br.com.lanvonix.now.data.avsApi.model.DeviceList;
import br.com.lanvonix.now.data.avsApi.model.Profile;
import br.com.lanvonix.now.data.avsApi.model.Rating;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.data.avsApi.model.VoucherResponse;
import br.com.lanvonix.now.data.recommendationApi.LearnActionType;
import br.com.lanvonix.now.data.recommendationApi.RecommendationApi;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.component.pin.PurchaseTypeKt;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import cz.msebera.android.httpclient.HttpException;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;

import timber.log.Timber;

import static br.com.lanvonix.now.data.avsApi.AvsConstants.ACCOUNT_DEVICE_ID_TYPE;
import static br.com.lanvonix.now.data.avsApi.AvsConstants.AVS_RESULT_SUCCESS;
import static br.com.lanvonix.now.data.avsApi.AvsConstants.CONTENT_TYPE_DEFAULT;
import static br.com.lanvonix.now.data.avsApi.AvsConstants.PAIRING_ENABLED;
import static br.com.lanvonix.now.data.avsApi.PlayerException.CLASS_EXCEPTION_CONTENT_ALL;
import static br.com.lanvonix.now.data.avsApi.PlayerException.CLASS_EXCEPTION_CONTENT_PLAYABLE;

@SuppressWarnings("unchecked")
public class AVSApi {

    /**
     * Lazily created on the first getInstance call and reused afterwards.
     */
    private static AVSApi instance;

    /**
     * The service proxy is built once per instance from a Retrofit that getRetrofit creates, so
     * every call here shares one HTTP client and cookie jar.
     */
    private final AVSService avsService = AVSApiModule.getRetrofit().create(AVSService.class);

    /**
     * Creates the instance on first use and returns the same object on every later call.
     */
    public static AVSApi getInstance() {
        if (instance == null) {
            instance = new AVSApi();
        }

        return instance;
    }

    /**
     * The vsoId goes to the server as crmAccountId, and the device id is sent with the DEVICEID
     * type constant.
     */
    public Observable<AvsApiResponse<User>> autoLoginNet(DeviceType deviceType, String vsoId, String accountDeviceId) {
        return avsService.autoLoginNet(
                deviceType.getValue(),
                ACCOUNT_DEVICE_ID_TYPE,
                accountDeviceId,
                vsoId
        ).compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode);
    }

    public Observable<AvsApiResponse<Profile>> getProfile(DeviceType deviceType) {
        return avsService.getProfile(deviceType.getValue())
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode);
    }

    /**
     * No checkResultCode here, so a KO result arrives in onNext and the caller must read the
     * result code; the server time offset is not updated by this call.
     */
    public Observable<AvsApiResponse<CheckSessionResult>> checkSession(DeviceType deviceType) {
        return avsService.checkSession(deviceType.getValue())
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }

    /**
     * Like checkSession, the response is returned unchecked, so a wrong PIN shows up as a non-OK
     * result code rather than as an error.
     */
    public Observable<AvsApiResponse> checkPin(DeviceType deviceType, String pin) {
        return avsService.checkPin(deviceType.getValue(), pin)
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }

    public Observable<AvsApiResponse<Rating>> setRating(DeviceType deviceType, Content content) {
        final int rating;
        final int userRating;
        // The user rating is read from the concrete model; any other type string throws
        // ClassCastException at once, before an Observable exists, so callers see a thrown
        // exception and not onError.
        switch (content.getType()) {
            case "movie":
                userRating = ((Movie) content).getUserRating();
                break;
            case "tvshow":
                userRating = ((TvShow) content).getUserRating();
                break;
            case "episode":
                userRating = ((Episode) content).getUserRating();
                break;
            default:
                throw new ClassCastException(CLASS_EXCEPTION_CONTENT_ALL);
        }

        // Copied into a final local so the completion lambda below can read it.
        rating = userRating;

        return avsService.setRating(deviceType.getValue(), content.getId(), CONTENT_TYPE_DEFAULT, rating)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode)

                .doOnCompleted(() -> {
                    // Runs only when checkResultCode let the response through; ratings 4 and 5
                    // send a LIKE, while a rating of 3 sends nothing.
                    if (rating >= 4) {
                        sendLearnAction(LearnActionType.LIKE, content);
                    }
                });
    }

    public Observable<AvsApiResponse<Rating>> getRating(DeviceType deviceType, Content content) {
        return avsService.getRating(deviceType.getValue(), content.getId(), CONTENT_TYPE_DEFAULT)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode);
    }

    /**
     * Maps the response to a Boolean: result OK gives true, a KO whose message matches the "not
     * favourite" text gives false, and any other KO becomes an AvsKOException error.
     */
    public Observable<Boolean> getFavorite(DeviceType deviceType, Content content) {
        return avsService.getFavorite(deviceType.getValue(), content.getId())
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(response -> {
                    if (response.getResultCode().equals(AVS_RESULT_SUCCESS)) {
                        return Observable.just(true);
                    } else if (response.getMessage().equals(NetNowApp.getInstance().getApplicationContext().getString(R.string.all_content_not_favourite_content))) {
                        return Observable.just(false);
                    } else {
                        return Observable.error(OnErrorThrowable.from(new AvsKOException(response)));
                    }
                });
    }

    public Observable<AvsApiResponse> setFavorite(DeviceType deviceType, Content content) {
        final Boolean favorite;
        switch (content.getType()) {
            case "movie":
                favorite = ((Movie) content).isFavorite();
                break;
            case "episode":
                favorite = ((Episode) content).isFavorite();
                break;
            case "tvshow":
                favorite = ((TvShow) content).isFavorite();
                break;
            default:
                throw new ClassCastException(CLASS_EXCEPTION_CONTENT_PLAYABLE);
        }

        // The flag goes out as the strings Y or N; unmarking a favourite sends no learn action,
        // only marking one sends BOOKMARK after success.
        return avsService.setFavorite(deviceType.getValue(), content.getId(), favorite ? "Y" : "N")
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode)

                .doOnCompleted(() -> {
                    if (favorite) {
                        sendLearnAction(LearnActionType.BOOKMARK, content);
                    }
                });
    }

    /**
     * Sends the user's name, pairing flag Y and the device id with the DEVICEID type; this call is
     * not wrapped in retryOnEOFException.
     */
    public Observable<AvsApiResponse> registerDevice(DeviceType deviceType, User user, String deviceId) {
        return avsService.registerDevice(
                user.getUserName(),
                PAIRING_ENABLED,
                deviceType.getValue(),
                deviceId,
                ACCOUNT_DEVICE_ID_TYPE
        ).flatMap(this::checkResultCode);
    }

    public Observable<AvsApiListResponse<DeviceList>> getAccountDeviceList(DeviceType deviceType, User user) {
        return avsService.getAccountDeviceList(user.getUserName(), deviceType.getValue())
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode);
    }

    public Observable<AvsApiResponse> purchaseItem(DeviceType deviceType, ContentProduct contentProduct, PurchaseType purchaseType, boolean hasVoucher) {
        ContractType contractType = AuthorizationManager.getInstance().getUser().getContractType();

        // Without a contract type no payment method can be derived, so the call fails right away
        // with an HttpException and no request is made.
        if (contractType == null) {
            return Observable.error(new HttpException());
        }

        // SUBSCRIPTION buys the subscription item, PURCHASE the purchase item, and any other type
        // falls to the rent item; in each case the payment method comes from the purchase type
        // combined with the contract type.
        switch (purchaseType) {
            case SUBSCRIPTION:
                return purchaseContent(deviceType.getValue(), contentProduct.getProduct().getSubscription().getItemId(), hasVoucher, PurchaseTypeKt.getPaymentMethod(purchaseType, contractType))
                        .flatMap(this::checkResultCode)
                        .doOnCompleted(() -> sendLearnAction(LearnActionType.PURCHASED, contentProduct.getContent()));
            case PURCHASE:
                return purchaseContent(deviceType.getValue(), contentProduct.getProduct().getPurchase().getItemId(), hasVoucher, PurchaseTypeKt.getPaymentMethod(purchaseType, contractType))
                        .flatMap(this::checkResultCode)
                        .doOnCompleted(() -> sendLearnAction(LearnActionType.PURCHASED, contentProduct.getContent()));
            default:
                return purchaseContent(deviceType.getValue(), contentProduct.getProduct().getRent().getItemId(), hasVoucher, PurchaseTypeKt.getPaymentMethod(purchaseType, contractType))
                        .flatMap(this::checkResultCode)
                        .doOnCompleted(() -> sendLearnAction(LearnActionType.PURCHASED, contentProduct.getContent()));
        }
    }

    /**
     * With a voucher the purchase goes straight out so the applied voucher stays in effect;
     * without one, any voucher on the item is cancelled first.
     */
    private Observable<AvsApiResponse> purchaseContent(final String deviceType, final String itemId, final boolean hasVoucher, int paymentMethod) {
        if (hasVoucher) {
            return avsService.purchaseItem(deviceType, itemId, paymentMethod);
        }
        // The cancel response is ignored, but if the cancel call errors the purchase is never
        // sent; checkResultCode in purchaseItem only sees the purchase response.
        return cancelVoucher(deviceType, itemId)
                .flatMap(avsApiResponse -> avsService.purchaseItem(deviceType, itemId, paymentMethod));
    }

    /**
     * The device type is taken from FlavorApp instead of a parameter, and applySchedulers is
     * applied here, so callers receive an already scheduled stream.
     */
    public Observable<AvsApiResponse> updateProfile(String language, String pin, String newPurchasePin, String newParentalControlPin, String parentalControlPin) {
        return avsService.updateProfile(
                FlavorApp.getInstance().getDeviceType().getValue(),
                language,
                pin,
                newPurchasePin,
                newParentalControlPin,
                parentalControlPin
        ).compose(ObserverHelper.getInstance().retryOnEOFException())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap(this::checkResultCode);
    }

    public Observable<AvsApiResponse<CheckAppVersionResult>> checkAppVersion(DeviceType deviceType, String appVersion) {
        return avsService.checkAppVersion(deviceType.getValue(), appVersion)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap(this::checkResultCode);
    }

    /**
     * Records the response's systemTime before checking the code, so even failed responses update
     * the server clock offset. A result code of "KO" becomes an error wrapping AvsKOException in
     * OnErrorThrowable; "OK" re-emits the same response.
     */
    private <T extends BaseAvsApiResponse> Observable<T> checkResultCode(T avsApiResponse) {
        TimeManager.getInstance().setServerTimeOffset(avsApiResponse.getSystemTime());

        if (!avsApiResponse.getResultCode().equals(AVS_RESULT_SUCCESS)) {
            return Observable.error(OnErrorThrowable.from(new AvsKOException(avsApiResponse)));
        }

        return Observable.just(avsApiResponse);
    }

    private void sendLearnAction(LearnActionType learnActionType, Content content) {
        // Only single-channel content sends a channel id, taken from the first entry of its
        // channel list, which must not be empty; any other content sends null.
        String tvChannelId = content.getTvChannelType().equals(Content.TvChannelType.SINGLE_CHANNEL) ? ((TvChannel) content.getTvChannel().get(0)).getId() : null;

        // Subscribes here as fire-and-forget: success and failure are only logged, and nothing
        // flows back into the caller's stream.
        RecommendationApi.getInstance().sendLearnAction(2, content.getId(), tvChannelId, learnActionType)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .subscribe(
                        learnActionResponse -> Timber.d("sendLearnAction: "),
                        throwable -> Timber.e(throwable, "sendLearnAction: %s", throwable.getMessage())
                );
    }

    public Observable<AvsApiResponse> notifyDownload(String vodId, DeviceType deviceType, boolean hasVoucher) {
        // Sends a delta of 10000 when a voucher is in use and 0 otherwise.
        int delta = hasVoucher ? 10000 : 0;
        // The stop parameter receives the localized "no" string from resources, not a fixed
        // constant.
        return avsService.notifyDownload(vodId, deviceType.getValue(), CONTENT_TYPE_DEFAULT,
                NetNowApp.getInstance().getApplicationContext().getString(R.string.all_no), delta);
    }

    public Observable<AvsApiResponse> sendSmsNetPin(DeviceType deviceType, String vsoId) {
        return avsService.sendSmsPinNet(deviceType.getValue(), vsoId)
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }

    public Observable<AvsApiResponse> validateSmsNetPin(DeviceType deviceType, String vsoId, String pinCode) {
        return avsService.validateSmsPinNet(deviceType.getValue(), vsoId, pinCode)
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }

    /**
     * Cancels any voucher on the item, then applies the new one; only the apply response goes
     * through checkResultCode, while a cancel error stops the chain before apply.
     */
    public Observable<AvsApiResponse<VoucherResponse>> validateVoucher(DeviceType deviceType, String voucherNumber, String itemId) {
        return cancelVoucher(deviceType.getValue(), itemId)
                .flatMap(avsApiResponse -> applyVoucher(deviceType, voucherNumber, itemId))
                .flatMap(this::checkResultCode);
    }

    private Observable<AvsApiResponse<VoucherResponse>> applyVoucher(DeviceType deviceType, String voucherNumber, String itemId) {
        return avsService.validateVoucher(deviceType.getValue(), voucherNumber, itemId)
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }

    private Observable<AvsApiResponse<VoucherResponse>> cancelVoucher(String deviceType, String itemId) {
        return avsService.cancelVoucher(deviceType, itemId)
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }

    /**
     * Returned unchecked, so callers must read the result code themselves.
     */
    public Observable<AvsApiResponse<SuggestionsResponse>> getSuggestions(DeviceType deviceType, String query) {
        return avsService.getSuggestions(deviceType.getValue(), query, CONTENT_TYPE_DEFAULT)
                .compose(ObserverHelper.getInstance().retryOnEOFException());
    }
}
