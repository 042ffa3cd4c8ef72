package br.com.lanvonix.now.ui.adsPlayer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Advertising;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.rey.material.widget.ProgressView;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

/**
 * Plays pre-roll ads through the IMA SDK ahead of content and reports start, completion and
 * failure to the host activity.
 */
public class AdsPlayerFragment extends BaseFragment implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener,
        VideoPlayerWithAdPlayback.OnContentCompleteListener {

    @BindView(R.id.ads_video_player)
    SampleVideoPlayer adsVideoPlayer;

    @BindView(R.id.ads_video_container)
    FrameLayout videoAdContainer;

    @BindView(R.id.fragment_home_loading_view)
    ProgressView contentPlayerProgressbar;

    private static final String CONTENT = "Content";
    // Container with references to video player and ad UI ViewGroup.
    private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    // Factory class for creating SDK objects.
    private ImaSdkFactory mSdkFactory;
    // The AdsLoader instance exposes the requestAds method.
    private AdsLoader mAdsLoader;
    // AdsManager exposes methods to control ad playback and listen to ad events.
    private AdsManager mAdsManager;

    private AdPlayerListener adPlayerListener;
    // AdDisplayContainer defines an object to hold Ad UI elements.
    private AdDisplayContainer mAdDisplayContainer;
    // Ad tag used when ads are requested without an explicit URL.
    private String mDefaultAdTagUrl;

    private Content content;

    private Subscription advertisingSubscription;

    /**
     * Null content leaves the fragment without arguments. In that case content stays null and is
     * passed as is to the advertising request.
     */
    public static AdsPlayerFragment newInstance(Content content) {

        AdsPlayerFragment adPlayerFragment = new AdsPlayerFragment();

        if (content != null) {
            Bundle args = new Bundle();
            args.putParcelable(CONTENT, content);
            adPlayerFragment.setArguments(args);
        }

        return adPlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are only set when newInstance received a content.
        Bundle args = getArguments();
        if (args != null) {
            this.content = args.getParcelable(CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_ads, container, false);
        ButterKnife.bind(this, view);

        FragmentActivity activity = getActivity();

        // The host activity must implement AdPlayerListener, otherwise the view cannot be created.
        try {
            adPlayerListener = (AdPlayerListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement AdPlayerListener");
        }

        // Must be initialised before any requestAds call, which reads its ad player, UI container
        // and progress provider.
        mVideoPlayerWithAdPlayback = new VideoPlayerWithAdPlayback(adsVideoPlayer, videoAdContainer);
        mVideoPlayerWithAdPlayback.init();
        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(this);

        mDefaultAdTagUrl = "https"+":"+"/"+"/pubads.g.doubleclick.net/gampad/ads?sz=640x480&"
                +  "iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1"
                +  "&env=vp&output=vast&unviewed_position_start=1&"
                +  "cust_params=deployment%3Ddevsite%26sample_ct%3Dlinear&correlator=";


        // Create an AdsLoader.
        mSdkFactory = ImaSdkFactory.getInstance();
        // Listeners are attached before the advertising request below, so a load result never
        // arrives with no listener registered.
        mAdsLoader = mSdkFactory.createAdsLoader(activity);
        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);

        // The advertising response decides which pre-roll tag is requested. A null response or an
        // error is reported as an ad failure, so the host can move on to content.
        advertisingSubscription = getAdvertisingObservable(content).subscribe(adverts -> {
            if (adverts != null) {
                requestAds(adverts.getPreroll());
            } else if (adPlayerListener != null) {
                adPlayerListener.onAdFail();
            }
        }, throwable -> {
            if (adPlayerListener != null) {
                adPlayerListener.onAdFail();
            }
        });

        return view;
    }

    /**
     * Used by play(). It requests the fixed default tag rather than the one from the advertising
     * response.
     */
    private void requestAds() {
        requestAds(mDefaultAdTagUrl);
    }

    private void requestAds(String adTagUrl) {
        Timber.d("requestAds: " + adTagUrl);

        // Create the container that holds the ad player and the ad UI.
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        // Specifies the video container that overlays the video player.
        mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

        // Create the ads request and request ads for the video player.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(mAdDisplayContainer);
        request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());
        // The result arrives asynchronously in onAdsManagerLoaded or onAdError.
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Timber.d("onAdsManagerLoaded: ");
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();

        // Playback is started once the LOADED event arrives.
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Timber.i("onAdEvent: %s", adEvent.getType());

        // These are the suggested event types to handle. For full list of all ad event
        // types, see the documentation for AdEvent.AdEventType.
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback. This method is ignored for VMAP or
                // ad rules playlists, as the SDK will automatically start executing the
                // playlist.
                mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played.
                mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                Timber.d("onAdEvent: CONTENT_RESUME_REQUESTED");
                // Completion is reported when content may resume, not on ALL_ADS_COMPLETED.
                if (adPlayerListener != null) {
                    adPlayerListener.onAdComplete();
                }
                break;
            case ALL_ADS_COMPLETED:
                // Releases the manager. resume and pause check for null, so after this they only
                // save and restore the position.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            case STARTED:
                // The spinner stays visible until the first ad actually starts.
                contentPlayerProgressbar.setVisibility(View.GONE);
                if (adPlayerListener != null) {
                    adPlayerListener.onAdStarted();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Something went wrong with the ads; log the error and notify the listener.
        Timber.e(adErrorEvent.getError(), "onAdError: %s", adErrorEvent.getError().getMessage());
        // Errors from both the loader and the manager arrive here, so onAdFail can follow an
        // earlier onAdStarted.
        if (adPlayerListener != null) {
            adPlayerListener.onAdFail();
        }
    }

    @Override
    public void onContentComplete() {
        // The content has completed playback, so tell the AdsLoader to play postroll ads, if any.
        mAdsLoader.contentComplete();
    }

    public void setContentVideo(String path) {
        mVideoPlayerWithAdPlayback.setContentVideoPath(path);
    }

    public void play() {
        // Request the default ads
        requestAds();
    }

    /**
     * Restores the saved position first. The ads manager is only resumed while an ad is on screen.
     */
    public void resume() {
        mVideoPlayerWithAdPlayback.restorePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.resume();
        }
    }

    /**
     * Saves the position for resume(). Pause is only forwarded to the ads manager while an ad is
     * displayed.
     */
    public void pause() {
        mVideoPlayerWithAdPlayback.savePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.pause();
        }
    }

    /**
     * Scheduling of the advertising call is applied through ObserverHelper.
     */
    public Observable<Advertising> getAdvertisingObservable(Content content) {
        return ContentApi.getInstance().getAdvertising(content, FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Loader listeners are removed and the manager destroyed so loader callbacks stop reaching a
     * detached fragment. The host listener is dropped for the same reason.
     */
    @Override
    public void onDetach() {

        if (advertisingSubscription != null) {
            advertisingSubscription.unsubscribe();
            advertisingSubscription = null;
        }

        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader.removeAdsLoadedListener(this);
        }

        if (adPlayerListener != null) {
            adPlayerListener = null;
        }

        if (mAdsManager != null) {
            mAdsManager.destroy();
        }

        super.onDetach();
    }
}
