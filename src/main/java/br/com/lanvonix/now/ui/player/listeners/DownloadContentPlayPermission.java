/*
 * Checks step by step whether the current user may download a content item, and on success starts
 * the download and reports where to resume. init checks login, then hands off to checkParental.
 * parentalApproved continues with checkAccountDeviceList, which either checks product availability
 * or decides whether this device can be registered. When the product is available, checkCDN runs
 * next. Its result is recorded as a pending download notification and then paired with the saved
 * progress bookmark before DownloadPlayPermissionListener.onSuccess is called. A step that stops
 * the chain reports through the listener with onCantPlay or a need* purchase callback, or through
 * the inherited requestError for failed requests, and pushes a GtmUtils event along the way.
 */
package br.com.lanvonix.now.ui.player.listeners;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.Progress;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.data.avsApi.model.DeviceList;
import br.com.lanvonix.now.dorsafen.download.PendingNotifyDownload;
import br.com.lanvonix.now.dorsafen.download.PendingNotifyDownloadManager;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.extensions.StringHelper;
import br.com.lanvonix.now.ui.player.ContentPlayPermission;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import org.joda.time.DateTime;

import rx.Observable;

public class DownloadContentPlayPermission extends ContentPlayPermission {

    /**
     * The same listener object the base class receives, kept here with the narrower type so the
     * download variant of onSuccess, with a CDN result and a bookmark, can be called.
     */
    protected DownloadPlayPermissionListener playPermissionListener;

    public DownloadContentPlayPermission(DownloadPlayPermissionListener playPermissionListener, Content content, Product product) {
        // The base constructor gets null as its third argument. The product is written into the
        // inherited product field right after.
        super(playPermissionListener, content, null);
        this.playPermissionListener = playPermissionListener;
        this.product = product;
    }

    @Override
    public void init() {
        this.checkUserLogged();
    }

    @Override
    protected void checkUserLogged() {
        // Without a logged-in user no request is made and the chain ends with ERROR_NOT_LOGGED.
        if (AuthorizationManager.getInstance().getUser() != null) {
            // Only the first matching case is tagged, in the order rented, subscribed, purchased.
            // A product that matches none pushes no event but still goes on to the parental check.
            if (ProductHelper.isRented(product))
                GtmUtils.pushPlayEvent(GTMHelper.Category.TRY_TO_DOWNLOAD, GTMHelper.SubCategory.TVOD, GTMHelper.getInstance().getContentLabel(content));
            else if (ProductHelper.isSubscribed(product))
                GtmUtils.pushPlayEvent(GTMHelper.Category.TRY_TO_DOWNLOAD, GTMHelper.SubCategory.SVOD, GTMHelper.getInstance().getContentLabel(content));
            else if (ProductHelper.isPurchased(product))
                GtmUtils.pushPlayEvent(GTMHelper.Category.TRY_TO_DOWNLOAD, GTMHelper.SubCategory.EST, GTMHelper.getInstance().getContentLabel(content));

            checkParental();
        } else
            playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_NOT_LOGGED);
    }

    @Override
    public void parentalApproved() {
        checkAccountDeviceList();
    }

    @Override
    public void checkAccountDeviceList() {
        getAccountDeviceList().subscribe(response -> {
            DeviceList deviceList = response.getResult();

            // A registered device goes on to the download availability test. Any other device goes
            // through the registration rules below.
            boolean isDeviceRegistered = isDeviceRegistered(deviceList.getDeviceList());

            if (isDeviceRegistered) {
                GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.ALREADY_REGISTERED, GTMHelper.getInstance().getContentLabel(content));
                // isAvailable stays false unless the content is a Movie or an Episode whose
                // product watch is available and whose downloadToGo exists and canBeDownloaded.
                // Any other content type reaches handleProductAvailability with false.
                Boolean isAvailable = false;

                if(content instanceof Movie) {
                    Movie movie = (Movie) content;
                    if (product.getWatch().isAvailable() &&
                            movie.getDownloadToGo() != null &&
                            movie.getDownloadToGo().canBeDownloaded())
                        isAvailable = true;
                } else if(content instanceof Episode) {
                    Episode episode = (Episode) content;
                    if (product.getWatch().isAvailable() &&
                            episode.getDownloadToGo() != null &&
                            episode.getDownloadToGo().canBeDownloaded())
                        isAvailable = true;
                }
                handleProductAvailability(isAvailable, product);

            } else {
                int numberOfRegistredDevices = deviceList.getDeviceList().size();
                int maxAllowedDevices = deviceList.getMaxAllowedDevices();
                int remainingAssociations = deviceList.getRemainingAssociationNumber();
                // The expiry date goes through Joda-Time. isAfterNow is true while the safety
                // period is still running.
                DateTime safetyDate = new DateTime(deviceList.getSafetyPeriodExpirationDate());

                boolean isSafetyPeriodActive = safetyDate.isAfterNow();
                // Example: with 2 registered, max 3 and remaining 0 after the safety date has
                // passed, the device is registered. With 3, 3, 0 and the period still active, the
                // replace error is shown. With 2, 3, 0 and the period active, neither branch
                // matches and ERROR_MAXIMUM_DEVICES is reported.
                if (numberOfRegistredDevices < maxAllowedDevices && (remainingAssociations > 0 || !isSafetyPeriodActive)) {
                    GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.NEEDS_TO_REGISTER_DEVICE, GTMHelper.getInstance().getContentLabel(content));
                    registerNewDevice();
                } else if (numberOfRegistredDevices == maxAllowedDevices && remainingAssociations == 0 && isSafetyPeriodActive) {
                    GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.NEEDS_TO_REPLACE_DEVICE, GTMHelper.getInstance().getContentLabel(content));
                    ContentPlayPermissionStatus status = ContentPlayPermissionStatus.ERROR_MAXIMUM_ASSOCIATIONS;
                    // The safety expiry date, formatted as day/month, travels with the status so
                    // the message can show when a swap becomes possible.
                    status.setExtraString(safetyDate.toString("dd/MM"));
                    playPermissionListener.onCantPlay(status);
                } else {
                    GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.REGISTER_LIMIT_EXCEEDED, GTMHelper.getInstance().getContentLabel(content));
                    playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_MAXIMUM_DEVICES);
                }
            }
        }, throwable -> {
            // A failed device-list request is handed to the inherited requestError before the
            // error event is tagged.
            requestError(throwable);
            GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
        });
    }

    @Override
    public void handleProductAvailability(Boolean isAvailable, Product product) {
        // Paths are tried in priority order. An available product goes to the CDN. Otherwise the
        // user is offered, in turn, a choice of purchase options, a rental, a subscription or a
        // purchase. If none applies, ERROR_CANNOT_BE_BOUGHT is reported.
        if (isAvailable)
            checkCDN();
        else if (ProductHelper.hasMultiplePurchaseOptions(product))
            playPermissionListener.needChoosePurchase(new ContentProduct(content, product));
        else if (ProductHelper.canRent(product))
            playPermissionListener.needRent(new ContentProduct(content, product));
        else if (ProductHelper.canSubscribe(product))
            playPermissionListener.needSubscription(new ContentProduct(content, product));
        else if (ProductHelper.canPurchase(product))
            playPermissionListener.needPurchase(new ContentProduct(content, product));
        else
            playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT);
    }

    @Override
    public void checkCDN() {
        // firstCdnCheck is read once, before subscribing, so every event pushed for this request
        // uses the same parent category.
        GTMHelper.Category parentCategory = this.firstCdnCheck ? GTMHelper.Category.VIDEO_URL_BEFORE_CHECKING_PERMISSION : GTMHelper.Category.VIDEO_URL;
        Observable<NetResponse<CDNResult>> getCDNObservable = getCDN();

        getCDNObservable.subscribe(response -> {

            GtmUtils.pushPlayEvent(new String[]{parentCategory.toString(), GTMHelper.Category.GET_CDN.toString(), GTMHelper.SubCategory.SUCCESS.toString()},
                    GTMHelper.getInstance().getContentLabel(content));

            // On success the download notification is recorded before anything is reported to the
            // listener.
            notifyDownloadStart(response);

        }, throwable -> {
            // Failures are sorted by the cause's message. FRUITION_EXCEED gets its own event
            // labelled with channel names, KO_GEO_BLOCKING is tagged as a geoblock failure, and
            // anything else is a generic error. requestError runs in all three cases.
            if(throwable.getCause() != null && throwable.getCause().getMessage().trim().equalsIgnoreCase("FRUITION_EXCEED"))
                GtmUtils.pushPlayEvent(GTMHelper.SubCategory.ERROR_FRUITION_EXCEEDED, getLabelFruition());
            else if (throwable.getCause() != null && throwable.getCause().getMessage().trim().equalsIgnoreCase("KO_GEO_BLOCKING")) {
                GtmUtils.pushPlayEvent(new String[]{parentCategory.toString(), GTMHelper.Category.GET_CDN.toString(), GTMHelper.SubCategory.FAILED.toString(), GTMHelper.SubCategory.ERROR_GEOBLOCK.toString()},
                        GTMHelper.getInstance().getContentLabel(content));
            } else {
                GtmUtils.pushPlayEvent(new String[]{parentCategory.toString(), GTMHelper.Category.GET_CDN.toString(), GTMHelper.SubCategory.ERROR.toString()},
                        GTMHelper.getInstance().getContentLabel(content));
            }
            requestError(throwable);
        });
    }

    private String getLabelFruition() {
        // When the content has a TV channel, the label is its channel names joined with pipes.
        // Otherwise that part is empty. The content label is then joined after it.
        return StringHelper.joinWithPipe(content.getTvChannel() != null ? StringHelper.joinWithPipe(content.getChannelsNames()) : "",
                GTMHelper.getInstance().getContentLabel(content).toString());
    }

    /**
     * Reached from both outcomes of the pending-notify call, with null on failure, so the download
     * proceeds to the progress lookup either way.
     */
    private void onDownloadStartResult(NetResponse response, AvsApiResponse avsApiResponse) {
        getProgress(response, content);
    }

    private void notifyDownloadStart(NetResponse<CDNResult> response) {
        // The pending notification is built from the CDN source, the content and the current user.
        PendingNotifyDownloadManager.getInstance().addPendingNotifyDownload(new PendingNotifyDownload(response.getResponse().getSrc(), content, AuthorizationManager.getInstance().getUser()))
                .subscribe(avsApiResponse -> onDownloadStartResult(response, avsApiResponse), throwable -> onDownloadStartResult(response, null));
    }

    private void getProgress(NetResponse<CDNResult> cdnResultNetResponse, Content content) {
        Observable<Progress> progressObservable = this.getProgress(content);
        // If the progress request fails, success is still reported with bookmark 0.
        progressObservable.subscribe(progress -> playPermissionListener.onSuccess(cdnResultNetResponse.getResponse(), progress.getBookmark()),
                throwable -> playPermissionListener.onSuccess(cdnResultNetResponse.getResponse(), 0));
    }

    @Override
    protected Observable<NetResponse<CDNResult>> getCDN() {
        // Errors are routed through NetApi.checkErrorResponse after ObserverHelper applies its
        // schedulers, and then reach the error handler in checkCDN.
        return ((PlaybackApi) NetApi.getApi(NetApiType.PLAYBACK_API)).getCDN(FlavorApp.getInstance().getDeviceType(), content, FlavorApp.getInstance().getDeviceId_2(), "Y", null, "Y")
                .compose(ObserverHelper.getInstance().applySchedulers())
                .onErrorResumeNext(NetApi::checkErrorResponse);
    }

    /**
     * Fetches saved playback progress for the content with ObserverHelper schedulers applied. The
     * private getProgress uses it to get the bookmark.
     */
    public Observable<Progress> getProgress(Content content) {
        Observable<Progress> observable = ContentApi.getInstance().getProgress(FlavorApp.getInstance().getDeviceType(), content);
        return observable.compose(ObserverHelper.getInstance().applySchedulers());
    }

}
