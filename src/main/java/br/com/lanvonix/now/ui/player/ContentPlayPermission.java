/*
 * Decides whether the current user may play a content item by running a chain of asynchronous
 * checks, each starting the next from its callback, and reports a single outcome to the
 * PlayPermissionListener. init starts at the login check, then parental rating, then either the
 * device list, product and stop-current-content steps (when a stop listener was supplied) or only
 * the cast check, and ends with the CDN request. The content, the chosen product and the
 * firstCdnCheck flag are instance state that later steps read and overwrite. Errors from the
 * requests are funnelled through requestError, which may restart the device-list step.
 */
package br.com.lanvonix.now.ui.player;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.casting.CastStatus;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiListResponse;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.data.avsApi.model.Device;
import br.com.lanvonix.now.data.avsApi.model.DeviceList;
import br.com.lanvonix.now.data.avsApi.model.Profile;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.extensions.StringHelper;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentResponseListener;
import br.com.lanvonix.now.ui.player.listeners.PlayPermissionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Check if user can play
 *
 * Checks
 *  - User Logged
 * 	- Profile
 *  - Device.List
 *  - CDN
 */
public class ContentPlayPermission {

	/**
	 * May be null; isPlaying treats a non-null listener as "something is playing", which decides
	 * whether the device and product checks run at all.
	 */
	protected OnStopContentNeededListener onStopContentNeededListener;
	protected Content content;
	protected PlayPermissionListener playPermissionListener;
	/**
	 * Selects the tracking label for CDN events; requestError clears it when it restarts the
	 * device-list step, so later CDN events use the plain video-url label.
	 */
	protected boolean firstCdnCheck = true;
	/**
	 * Product chosen for the content; filled by checkProduct or by the multi-id lookup as a side
	 * effect, and reused by checkCDN so it is not fetched twice.
	 */
	protected Product product;
	/**
	 * Set once the details of unrated content have been requested, so they are fetched only once.
	 */
	protected boolean contentDetailsRequested = false;


	public ContentPlayPermission(PlayPermissionListener playPermissionListener, Content content, OnStopContentNeededListener onStopContentNeededListener) {
		this.content = content;
		this.playPermissionListener = playPermissionListener;
		this.onStopContentNeededListener = onStopContentNeededListener;
	}

	public void init() {
		checkUserLogged();
	}

	/**
	 * First step of the chain; with no logged-in user it reports ERROR_NOT_LOGGED and no request
	 * is made.
	 */
	protected void checkUserLogged() {
		if (AuthorizationManager.getInstance().getUser() != null) {
			GtmUtils.pushPlayEvent(GTMHelper.Category.TRY_TO_PLAY, GTMHelper.SubCategory.VOD, GTMHelper.getInstance().getContentLabel(content));
			checkParental();
		} else {
			playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_NOT_LOGGED);
		}
	}

	protected void checkParental() {
		getProfile().subscribe(
			response -> {
				// The VOD rating limit applies by default; live content switches to the EPG limit
				// below.
				int pcLevel = response.getResult().getUserPcLevelVod();
				String assetPcLevel;
				if (content instanceof Movie) {
					assetPcLevel = ((Movie) content).getAgeRating();
				} else if (content instanceof TvShow) {
					assetPcLevel = ((TvShow) content).getAgeRating();
				} else if (content instanceof Episode) {
					assetPcLevel = ((Episode) content).getAgeRating();
				} else if (content instanceof LiveContent) {
					assetPcLevel = ((LiveContent) content).getAgeRating();
					pcLevel = response.getResult().getUserPCLevelEpg();
				} else {
					throw new ClassCastException("Content must be a Movie or Episode");
				}

				// With no rating, the details are fetched once and stored in content, then the whole
				// check runs again, profile request included. Still unrated content asks for approval.
				if (assetPcLevel == null && !contentDetailsRequested) {
					contentDetailsRequested = true;
					getContentDetails(content).subscribe(
						content -> {
							this.content = content;
							this.checkParental();
						}, e -> {
							Timber.e(e, "checkParental error: %s", e.getMessage());
							requestError(e);
						});
					return;
				} else {
					GtmUtils.pushPlayEvent(GTMHelper.Category.GET_PROFILE, GTMHelper.SubCategory.SUCCESS, GTMHelper.getInstance().getContentLabel(content));
					// Approval is skipped only when the rating is known, the user's limit is not 1
					// and rating ≤ limit. Example: limit 14 and rating "12" gives 12 < 15, so
					// playback continues; limit 1 always asks for approval.
					if (assetPcLevel != null && pcLevel != 1 && Integer.valueOf(assetPcLevel) < pcLevel + 1) {
						this.parentalApproved();
					} else {
						playPermissionListener.needParentalControlApproval();
					}
				}
			}, e -> {
				requestError(e);
				GtmUtils.pushPlayEvent(GTMHelper.Category.GET_PROFILE, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
			}
		);
	}

	/**
	 * Entry point after parental approval, also called by the listener once the user approves.
	 * With nothing playing it jumps straight to the cast check, skipping device and product
	 * checks.
	 */
	public void parentalApproved() {
		if (isPlaying()) {
			checkAccountDeviceList();
		} else {
			checkCast();
		}
	}

	/**
	 * A registered device goes on to the product check; otherwise the counts and the safety date
	 * decide between registering this device, ERROR_MAXIMUM_ASSOCIATIONS and
	 * ERROR_MAXIMUM_DEVICES.
	 */
	public void checkAccountDeviceList() {
		getAccountDeviceList().subscribe(
			response -> {
				DeviceList deviceList = response.getResult();
				if (isDeviceRegistered(deviceList.getDeviceList())) {
					GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.ALREADY_REGISTERED, GTMHelper.getInstance().getContentLabel(content));
					checkProduct();
				} else {
					int registeredDevices = deviceList.getDeviceList().size();
					int maxAllowedDevices = deviceList.getMaxAllowedDevices();
					int remainingAssociationNumber = deviceList.getRemainingAssociationNumber();
					DateTime safetyPeriodExpirationDate = new DateTime(deviceList.getSafetyPeriodExpirationDate());
					// True while the safety-period expiration date still lies in the future.
					boolean isSafetyPeriodExpired = safetyPeriodExpirationDate.isAfterNow();
					// Example: 2 devices, limit 5, 1 association left registers this device. With
					// 3 of 5 but 0 associations left and the date in the future, neither this nor
					// the next branch matches, giving ERROR_MAXIMUM_DEVICES.
					if (registeredDevices < maxAllowedDevices && (remainingAssociationNumber > 0 || !isSafetyPeriodExpired)) {
						GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.NEEDS_TO_REGISTER_DEVICE, GTMHelper.getInstance().getContentLabel(content));
						registerNewDevice();

					} else if (registeredDevices == maxAllowedDevices && remainingAssociationNumber == 0 && isSafetyPeriodExpired) {
						GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.NEEDS_TO_REPLACE_DEVICE, GTMHelper.getInstance().getContentLabel(content));
						ContentPlayPermissionStatus status = ContentPlayPermissionStatus.ERROR_MAXIMUM_ASSOCIATIONS;
						// Enum constants are shared instances, so this extra string stays set on
						// ERROR_MAXIMUM_ASSOCIATIONS for every later reader.
						status.setExtraString(safetyPeriodExpirationDate.toString(NetNowApp.getInstance().getApplicationContext().getString(R.string.all_content_date_mask_day_and_months)));
						playPermissionListener.onCantPlay(status);

					} else {
						GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.REGISTER_LIMIT_EXCEEDED, GTMHelper.getInstance().getContentLabel(content));
						playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_MAXIMUM_DEVICES);
					}
				}
			}, e -> {
				requestError(e);
				GtmUtils.pushPlayEvent(GTMHelper.Category.GET_DEVICES, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
			}
		);
	}

	/**
	 * Episodes look up a product per id; other content uses its own id. The result is stored
	 * before availability is evaluated so checkCDN can reuse it.
	 */
	protected void checkProduct() {
		getProductObservable().subscribe(
			product -> {
				this.product = product;
				// Copies product data into the content before the listener later receives both.
				ContentHelper.updateContentFromNewProduct(content, product);
				handleProductAvailability(product.getWatch().isAvailable(), product);

			}, e -> {
				requestError(e);
				GtmUtils.pushPlayEvent(
						new String[]{
								GTMHelper.Category.VOD_PERMISSION_CHECK.toString(),
								GTMHelper.Category.CONTENT_PRODUCT.toString(),
								GTMHelper.SubCategory.ERROR.toString()},
						GTMHelper.getInstance().getContentLabel(content)
				);
			}
		);
	}

	/**
	 * Available products continue to stopping current playback; otherwise the first matching
	 * purchase route is offered, tried in order: choose among several, rent, subscribe, buy, and
	 * finally ERROR_CANNOT_BE_BOUGHT.
	 */
	public void handleProductAvailability(Boolean productAvailability, Product product) {

		if (productAvailability) {

			// The live subclass reports under live categories; every other instance under VOD
			// categories.
			if(this instanceof LiveContentPlayPermission){
				GtmUtils.pushPlayEvent(
						new String[]{
								GTMHelper.Category.LIVE_PERMISSION_CHECK.toString(),
								GTMHelper.Category.LIVE_CONTENT_PRODUCT.toString(),
								GTMHelper.SubCategory.WITH_PERMISSION.toString()},
						GTMHelper.getInstance().getContentLabel(content)
				);
			}else{
				GtmUtils.pushPlayEvent(
						new String[]{
								GTMHelper.Category.VOD_PERMISSION_CHECK.toString(),
								GTMHelper.Category.CONTENT_PRODUCT.toString(),
								GTMHelper.SubCategory.WITH_PERMISSION.toString()},
						GTMHelper.getInstance().getContentLabel(content)
				);
			}

			stopCurrentContent();
		} else {

			if(this instanceof LiveContentPlayPermission){
				GtmUtils.pushPlayEvent(
						new String[]{
								GTMHelper.Category.LIVE_PERMISSION_CHECK.toString(),
								GTMHelper.Category.LIVE_CONTENT_PRODUCT.toString(),
								GTMHelper.SubCategory.WITHOUT_PERMISSION.toString()},
						GTMHelper.getInstance().getContentLabel(content)
				);
			}else{
				GtmUtils.pushPlayEvent(
						new String[]{
								GTMHelper.Category.VOD_PERMISSION_CHECK.toString(),
								GTMHelper.Category.CONTENT_PRODUCT.toString(),
								GTMHelper.SubCategory.WITHOUT_PERMISSION.toString()},
						GTMHelper.getInstance().getContentLabel(content)
				);
			}

			if (ProductHelper.hasMultiplePurchaseOptions(product)) {
				playPermissionListener.needChoosePurchase(new ContentProduct(content, product));

			} else if (ProductHelper.canRent(product)) {
				playPermissionListener.needRent(new ContentProduct(content, product));

			} else if (ProductHelper.canSubscribe(product)) {
				playPermissionListener.needSubscription(new ContentProduct(content, product));

			} else if (ProductHelper.canPurchase(product)) {
				playPermissionListener.needPurchase(new ContentProduct(content, product));

			} else {
				playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT);
			}
		}
	}

	/**
	 * Stops what is playing and continues to the CDN check whether stopping succeeds or fails;
	 * with nothing playing it goes through the cast check instead.
	 */
	public void stopCurrentContent() {
		if (isPlaying()) {
			onStopContentNeededListener.onStopContentRequested(new OnStopContentResponseListener() {
				@Override public void OnStopContentFail() {
					Timber.d("OnStopContentFail: ");
					checkCDN();
				}

				@Override public void OnStopContentSuccess() {
					Timber.d("OnStopContentSuccess: ");
					checkCDN();
				}
			});
		} else {
			checkCast();
		}
	}

	private Observable<Product> getProductObservable() {
		if (content instanceof Episode) {
			return getProductObservable(((Episode) content).getIds());
		} else {
			return getProduct(content.getId());
		}
	}

	/**
	 * A failed cast-permission lookup is reported the same way as a refusal, as ERROR_CAST.
	 */
	public void checkCast() {
		CastStatus.getCastPermissionObservable().subscribe(
			hasPermission -> {
				if (hasPermission) {
					checkCDN();
				} else {
					playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_CAST);
				}
			}, e -> {
				Timber.e(e, "checkCast: %s", e.getMessage());
				playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_CAST);
			}
		);
	}

	public void checkCDN() {
		// Captured once here, so the label stays the same for this request even if the flag
		// changes before it answers.
		GTMHelper.Category labelToTrack = firstCdnCheck ? GTMHelper.Category.VIDEO_URL_BEFORE_CHECKING_PERMISSION : GTMHelper.Category.VIDEO_URL;
		getCDN().subscribe(
			response -> {
				// Registers the session id returned by the CDN so the content can be stopped
				// later.
				PendingStopContentManager.getInstance().addPendingStopContent(content, response.getResponse().getScId());
				GtmUtils.pushPlayEvent(
						new String[]{
								labelToTrack.toString(),
								GTMHelper.Category.GET_CDN.toString(),
								GTMHelper.SubCategory.SUCCESS.toString()},
						GTMHelper.getInstance().getContentLabel(content)
				);
				if (content instanceof Movie || content instanceof Episode) {
					// Movies and episodes always get a product: the stored one, a freshly fetched
					// one, or an empty Product if that fetch fails, so onSuccess is still called.
					if (product != null) {
						playPermissionListener.onSuccess(response.getResponse(), new ContentProduct(content, this.product));
					} else {
						getProductObservable().subscribe(
							product -> playPermissionListener.onSuccess(
								response.getResponse(), new ContentProduct(content, product)),
							e -> playPermissionListener.onSuccess(
								response.getResponse(), new ContentProduct(content, new Product()))
						);
					}

				} else {
					// Other content types pass the stored product, which may be null when no
					// product check ran.
					playPermissionListener.onSuccess(response.getResponse(), new ContentProduct(content, this.product));
				}


			}, e -> {
				// Cause messages are trimmed and compared case-insensitively, and a cause with a
				// null message matches no code. This block only tracks the error; requestError below
				// decides the listener outcome.
				if (hasCause(e, "FRUITION_EXCEED")) {
					GtmUtils.pushPlayEvent(
						GTMHelper.SubCategory.ERROR_FRUITION_EXCEEDED,
						getLabelFruition()
					);
				} else if (hasCause(e, "KO_GEO_BLOCKING")) {
					GtmUtils.pushPlayEvent(
						new String[]{
								labelToTrack.toString(),
								GTMHelper.Category.GET_CDN.toString(),
								GTMHelper.SubCategory.FAILED.toString(),
								GTMHelper.SubCategory.ERROR_GEOBLOCK.toString()},
						GTMHelper.getInstance().getContentLabel(content)
					);
				} else {
					GtmUtils.pushPlayEvent(
						new String[]{
								labelToTrack.toString(),
								GTMHelper.Category.GET_CDN.toString(),
								GTMHelper.SubCategory.ERROR.toString()},
						GTMHelper.getInstance().getContentLabel(content)
					);
				}
				requestError(e);
			}
		);
	}

	/**
	 * Channel names are joined only when the content has a TV channel; otherwise an empty part
	 * precedes the content label.
	 */
	private String getLabelFruition() {
		return StringHelper.joinWithPipe(
				(content.getTvChannel() != null ? StringHelper.joinWithPipe(content.getChannelsNames()) : ""),
				GTMHelper.getInstance().getContentLabel(content).toString());
	}

	/**
	 * Maps an error to the listener outcome by its cause message. Codes ACN_3180 and ACN_3034
	 * report nothing and instead restart from the device-list step; anything unmatched becomes
	 * onError with ERROR_KO.
	 */
	protected void requestError(Throwable e) {
		Timber.e(e, e.getMessage());
		if (hasCause(e, "FRUITION_EXCEED")) {
			playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_FRUITION_EXCEED);
		} else if (hasCause(e, "KO_GEO_BLOCKING")) {
			playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_GEO_BLOCKING);
		} else if (hasCause(e, "ACN_3180") || hasCause(e, "ACN_3034")) {
			// Recheck the device list for these error codes.
			checkAccountDeviceList();
			firstCdnCheck = false;
		} else {
			playPermissionListener.onError(ContentPlayPermissionStatus.ERROR_KO, e);
		}
	}

	/**
	 * Only the cause's message is compared, never the message of the error itself; an error
	 * without a cause matches no code.
	 */
	private boolean hasCause(Throwable e, String code) {
		return e.getCause() != null && e.getCause().getMessage() != null
				&& e.getCause().getMessage().trim().equalsIgnoreCase(code);
	}

	protected void registerNewDevice() {
		registerDevice().subscribe(
				response -> {
					GtmUtils.pushPlayEvent(GTMHelper.Category.REGISTER_DEVICE, GTMHelper.SubCategory.SUCCESS, GTMHelper.getInstance().getContentLabel(content));
					stopCurrentContent();
				},
				e -> {
					GtmUtils.pushPlayEvent(GTMHelper.Category.REGISTER_DEVICE, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
					requestError(e);
				}
		);
	}

	/**
	 * Matches the account's devices against this device's id by UUID equality; an empty list means
	 * not registered.
	 */
	protected boolean isDeviceRegistered(List<Device> deviceList) {
		for (Device device : deviceList) {
			if (device.getDeviceUUID().equals(FlavorApp.getInstance().getDeviceId_2())) {
				return true;
			}
		}
		return false;
	}

	protected Observable<AvsApiListResponse<DeviceList>> getAccountDeviceList() {
		return AVSApi.getInstance()
			.getAccountDeviceList(FlavorApp.getInstance().getDeviceType(),
				AuthorizationManager.getInstance().getUser())
			.compose(ObserverHelper.getInstance().applySchedulers());
	}

	protected Observable<AvsApiResponse> registerDevice() {
		return AVSApi.getInstance()
				.registerDevice(
						FlavorApp.getInstance().getDeviceType(),
						AuthorizationManager.getInstance().getUser(),
						FlavorApp.getInstance().getDeviceId_2())
				.compose(ObserverHelper.getInstance().applySchedulers());
	}

	protected Observable<NetResponse<CDNResult>> getCDN() {
		// Errors are passed to NetApi.checkErrorResponse, and what that returns reaches checkCDN's
		// handlers.
		return ((PlaybackApi) NetApi.getApi(NetApiType.PLAYBACK_API)).getCDN(FlavorApp.getInstance().getDeviceType(), content, FlavorApp.getInstance().getDeviceId_2())
				.compose(ObserverHelper.getInstance().applySchedulers())
				.onErrorResumeNext(NetApi::checkErrorResponse);
	}

	protected Observable<Product> getProduct(String id) {
		return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).getProduct(FlavorApp.getInstance().getDeviceType(), id)
				.compose(ObserverHelper.getInstance().applySchedulers());
	}

	private Observable<Product> getProductObservable(ArrayList<String> ids) {
		// Requests one product per id in order and stops after the first with play priority 10.
		// Example: ids a, b, c with priorities 3, 10, 5 stops at b, so c is never requested.
		return Observable.from(ids)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.concatMap(this::getProduct)
				.takeUntil(product -> product != null && ProductHelper.getPriorityPlay(product) == 10)
				.map(product -> {
					// Keeps the highest-priority product in the field; a tie keeps the earlier
					// one. With no ids, the field's value when this method was called is emitted.
					if (ContentPlayPermission.this.product == null) {
						ContentPlayPermission.this.product = product;
					} else if (ProductHelper.getPriorityPlay(product) > ProductHelper.getPriorityPlay(ContentPlayPermission.this.product)) {
						ContentPlayPermission.this.product = product;
					}
					return ContentPlayPermission.this.product;
				})
				.lastOrDefault(product);

	}


	protected Observable<AvsApiResponse<Profile>> getProfile() {
		return AVSApi.getInstance()
			.getProfile(FlavorApp.getInstance().getDeviceType())
			.compose(ObserverHelper.getInstance().applySchedulers());
	}

	/**
	 * The returned content replaces the field in checkParental, so later steps and the listener
	 * see the detailed version.
	 */
	protected Observable<Content> getContentDetails(Content content) {
		return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).getById(
				FlavorApp.getInstance().getDeviceType(),
				null, content)
				.compose(ObserverHelper.getInstance().applySchedulers());
	}

	/**
	 * A stop listener is taken to mean playback is in progress.
	 */
	private boolean isPlaying() {
		return onStopContentNeededListener != null;
	}

}
