/*
 * Singleton that keeps the current Cast session and prepares and starts playback on the receiver.
 * buildCastObject runs an Rx chain: it fetches the profile for the parental level, fills
 * MediaMetadata and DRM custom data, and wraps the resulting MediaInfo in a CastObject. For VOD
 * that is not a trailer, it also fetches the resume position. loadRemoteMedia then loads that
 * object and opens CastExtendedActivity on the first status update. A handshake on CAST_NAMESPACE
 * asks the receiver for permission before playing. The message callback is shared between that
 * handshake and the static listener, so the handshake swaps the callback out and restores it
 * afterward. The class also holds a next-episode candidate that expires on a timer.
 */
package br.com.lanvonix.now.casting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.Profile;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.dorsafen.pak.DRMManager;
import br.com.lanvonix.now.ui.cast.CastExtendedActivity;
import br.com.lanvonix.now.ui.cast.CastObject;
import br.com.lanvonix.now.ui.player.PendingStopContentManager;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class CastStatus {
    /**
     * Custom message namespace used both for the permission handshake and for the forwarded
     * listener messages.
     */
    public static final String CAST_NAMESPACE = "urn:x-cast:com.netnow";
    public static final String CAST_READY = "CHROMECAST_READY";
    public static final String CAST_PLAY_REQUEST = "SENDER_PLAY_REQUEST";
    public static final String CAST_NEXT_EPISODE_SHOW = "NEXT_EPISODE_SHOW";
    public static final String CAST_NEXT_EPISODE_HIDE = "NEXT_EPISODE_HIDE";
    public static final String CAST_NEXT_EPISODE_PLAY = "NEXT_EPISODE_PLAY";
    public static final String CAST_SELF_DISCONNECT = "SELF_DISCONNECT";

    private static CastStatus instance;
    /**
     * Refreshed by getCastStatus and read by loadRemoteMedia, so getCastStatus (or setCastSession)
     * must run before a load.
     */
    public CastSession castSession;
    /**
     * Parental level used when no profile result is available, including for logged-out users.
     */
    private int FREE_CONTENT_FROM_PARENTAL = 99;
    /**
     * Written inside the buildCastObject chain and read later in the same chain, so it is shared
     * by every build in flight.
     */
    private int pcLevel;
    private Content nextContent = null;
    private DateTime nextContentDateTime = null;
    private Subscription timer;

    /**
     * Static so that it outlives session changes. The session callback reads it at message time.
     */
    private static CastMessageListener castMessageListener;

    public static CastStatus getInstance() {
        if (instance == null) {
            instance = new CastStatus();
        }
        return instance;
    }

    public boolean getCastStatus() {
        // Has a side effect: it overwrites castSession with the framework's current session, or
        // null when none is connected.
        castSession = CastContext.getSharedInstance(NetNowApp.getInstance().getApplicationContext()).getSessionManager().getCurrentCastSession();

        return castSession != null;
    }

    public CastSession getCastSession() {
        return castSession;
    }

    public void setCastSession(CastSession castSession) {
        this.castSession = castSession;
    }

    public void loadRemoteMedia(final Context context,  final CastObject castObject) {

        // Returns silently when there is no session or no remote media client, so nothing loads
        // and no activity opens.
        if (castSession == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // Registered before load so the first status update that follows opens the expanded
        // controller. The callback unregisters itself, so the activity is started once per load.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(context, CastExtendedActivity.class);
                context.startActivity(intent);
                remoteMediaClient.unregisterCallback(this);
            }
        });

        // Clears any pending stop record for this content before the receiver takes over playback.
        PendingStopContentManager.getInstance().removePendingStopContent(castObject.getContent());

        // The position is in milliseconds; getProgressObservable converts the bookmark before this
        // point.
        MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder()
                .setPlayPosition(castObject.getPosition())
                .setAutoplay(true)
                .build();
        remoteMediaClient.load(castObject.getMediaInfo(), mediaLoadOptions);

        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_CAST_VIDEO, GTMHelper.getInstance().getContentLabel(castObject.getContent()));
    }

    private Observable<AvsApiResponse<Profile>> getProfile() {
        if (AuthorizationManager.getInstance().getUser() != null) {
            return AVSApi.getInstance().getProfile(FlavorApp.getInstance().getDeviceType()).compose(ObserverHelper.getInstance().applySchedulers());
        } else {
            return Observable.just(new AvsApiResponse<Profile>());
        }
    }

    /**
     * Trailers skip totalWatched, scId and the progress lookup, and start at position 0.
     */
    public Observable<CastObject> buildTrailerCastObject(String url, Content content) {
        return buildCastObject(url, new ContentProduct(content, null), true, 0);
    }

    public Observable<CastObject> buildCastObject(String url, Content content, final int totalWatched) {
        return buildCastObject(url, new ContentProduct(content, null), false, totalWatched);
    }

    public Observable<CastObject> buildCastObject(String url, ContentProduct contentProduct) {
        return buildCastObject(url, contentProduct, false, 0);
    }

    /**
     * The single path behind the public overloads. isTrailer decides whether totalWatched, scId
     * and the resume position are included.
     */
    private Observable<CastObject> buildCastObject(final String url, ContentProduct contentProduct, boolean isTrailer, final int totalWatched) {
        final Content content = contentProduct.getContent();
        final boolean isLive = content instanceof LiveContent ? true : false;

        // zipWith waits for the profile response, so metadata is never built before pcLevel is
        // known.
        return Observable.just(content)
                .zipWith(getProfile(), Pair::new)
                .flatMap(response -> {
                    pcLevel = response.second.getResult() != null ? response.second.getResult().getUserPcLevelVod() : FREE_CONTENT_FROM_PARENTAL;
                    return Observable.just(response.first);
                })
                .flatMap(content1 -> {
                    String contentUrl = url;
                    String cpId = getPlaybackId(content1);

                    if (!isLive) {
                        contentUrl = url.replace(".m3u8", ".ism/manifest");
                    }

                    String videoType = isLive ? "LIVE" : "VOD";
                    // Live content is identified by its first TV channel id; VOD uses the
                    // content's own id.
                    String contentId = isLive ? ((LiveContent) content1).getTvChannel().get(0).getId() : content.getId();

                    MediaMetadata movieMetaData = new MediaMetadata();

                    // The receiver reads these custom keys. "content" is the JSON that
                    // CastImagePicker parses back to tell episodes apart.
                    movieMetaData.putInt("userAgeRating", pcLevel);
                    movieMetaData.putString("content", NetNowApp.getInstance().getGson().toJson(content1));
                    movieMetaData.putString("contentProduct",NetNowApp.getInstance().getGson().toJson(new ContentProduct(content1).getProduct()));
                    movieMetaData.putString("type", content1.getType());
                    movieMetaData.putString("deviceType", NetNowApp.getInstance().getDeviceType().getValue());
                    movieMetaData.putString("contentId", contentId);
                    movieMetaData.putString("accountDeviceId", NetNowApp.getInstance().getDeviceId_2());
                    movieMetaData.putString("mediaType", videoType);
                    movieMetaData.putInt("isTrailer", isTrailer ? 1 : 0);

                    if (content instanceof Episode) {
                        movieMetaData.putString(MediaMetadata.KEY_TITLE, ((Episode) content).getSeriesTitle());
                        movieMetaData.putString(MediaMetadata.KEY_SUBTITLE, EpisodeHelper.getEpisodeSubtitleExtended(FlavorApp.getInstance().getApplicationContext(), ((Episode) content)));
                    } else if (content instanceof Movie) {
                        movieMetaData.putString(MediaMetadata.KEY_TITLE, content.getTitle());
                        movieMetaData.putString(MediaMetadata.KEY_SUBTITLE, getMovieSubtitle(((Movie) content), FlavorApp.getInstance().getApplicationContext()));
                    } else if (isLive) {
                        movieMetaData.putString(MediaMetadata.KEY_TITLE, content.getTitle());
                        movieMetaData.putString(MediaMetadata.KEY_SUBTITLE, ((LiveContent) content).getTvChannel().get(0).getName());
                        // Live items are always flagged for catch-up and start-over.
                        movieMetaData.putString("isCatchup"  , "true");
                        movieMetaData.putString("isStartOver" , "true");

                    }

                    if (AuthorizationManager.getInstance().getUser() != null) {
                        movieMetaData.putString("userId", AuthorizationManager.getInstance().getUser().getCrmAccountId());
                    } else {
                        // The key is still written when logged out, but with a null value.
                        movieMetaData.putString("userId", null);
                    }

                    if (!isTrailer) {
                        movieMetaData.putInt("totalWatched", totalWatched);
                    }

                    String scId = null;
                    if (!isLive && !isTrailer) {
                        // Only VOD outside trailers looks up a pending stop record. Its scId is
                        // attached only when one is present.
                        scId = PendingStopContentManager.getInstance().getPendingStopContent(content).getScId();
                    }

                    if (scId != null) {
                        movieMetaData.putString("scId", scId);
                    }

                    if (AuthorizationManager.getInstance().getUser() != null) {
                        String cookies = "";
                        // Builds "name=value;" pairs from the cookie cache. For example, two
                        // cookies a=1 and b=2 give "a=1;b=2;".
                        for (int i = 0; i < CookiesManager.getInstance().getCookieJar().getCookiesFromCache().size(); i++) {
                            cookies = cookies + CookiesManager.getInstance().getCookieJar().getCookiesFromCache().get(i).name() + "=" + CookiesManager.getInstance().getCookieJar().getCookiesFromCache().get(i).value() + ";";
                        }

                        movieMetaData.putString("cookies", cookies);
                    }

                    // The three images are added in a fixed order that CastImagePicker indexes by
                    // position, so reordering these calls changes which picture is shown.
                    if (content instanceof LiveEpisode) {
                        movieMetaData.addImage(new WebImage(Uri.parse(content.getImages().getCoverLandscape())));
                    } else {
                        movieMetaData.addImage(new WebImage(Uri.parse(content.getImages().getCoverPortrait())));
                    }

                    movieMetaData.addImage(new WebImage(Uri.parse(content.getImages().getBanner())));
                    movieMetaData.addImage(new WebImage(Uri.parse(content.getImages().getCoverPortrait())));

                    // The same three URLs are also stored as plain strings for the receiver.
                    movieMetaData.putString("imageUrlCoverLandscape", content.getImages().getCoverLandscape());
                    movieMetaData.putString("imageUrlBanner", content.getImages().getBanner());
                    movieMetaData.putString("imageUrlCoverPortrait", content.getImages().getCoverPortrait());

                    JSONObject streamCustomData = new JSONObject();

                    String avsCookie = CookiesManager.getInstance().getCookieJar().getCookieValue("avs_cookie");
                    String cookie = "<cookie>" + avsCookie + "</cookie>";
                    String contentIdXml = "<contentId>" + contentId + "</contentId>";
                    String cp_id = "<cp_id>" + cpId + "</cp_id>";
                    String tipo = "<type>" + videoType + "</type>";
                    String channel = "<channel>" + DeviceType.PCTV.getValue() + "</channel>";
                    String licenseType = "<licenseType>" + "streaming" + "</licenseType>";
                    String session = "<session>accentureProperty.S</session>";
                    // VOD sends an XML Auth block as privateData.
                    String privateData = "<Auth>" + cookie + contentIdXml + cp_id + tipo + channel + licenseType + session + "</Auth>";

                    // Live sends pipe-separated pairs instead, in the form
                    // "cookie=…|avs_id=…|platform=…|videoType=LIVE|accountDeviceId=…".
                    String licensePrivateData = "cookie=" + CookiesManager.getInstance().getCookieJar().getCookieValue("avs_cookie") + "|avs_id=" + getAvsId(content, isLive) + "|platform=" + FlavorApp.getInstance().getDeviceType().getValue() + "|videoType=" + (isLive ? "LIVE" : "VOD") + "|accountDeviceId=" + FlavorApp.getInstance().getDeviceId_2();

                    try {
                        streamCustomData.put("privateData", !isLive ? privateData : licensePrivateData);
                        streamCustomData.put("licenseUrl", DRMManager.getLannebexDrmServer());
                        // The custom data holds the session cookie, so only the license URL is logged
                        Timber.d("buildCastObject: licenseUrl=" + DRMManager.getLannebexDrmServer());
                    } catch (JSONException e) {
                        // On a JSON error, the MediaInfo is still built with whatever custom data
                        // was set.
                        e.printStackTrace();
                    }

                    return Observable.just(new MediaInfo.Builder(contentUrl)
                            .setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType(isLive ? "application/dash+xml" : "application/vnd.ms-sstr+xml")
                            .setCustomData(streamCustomData)
                            .setMetadata(movieMetaData)
                            .build());

                })
                .flatMap(mediaInfo -> {

                    CastObject castObject = new CastObject();
                    castObject.setContent(content);
                    castObject.setMediaInfo(mediaInfo);

                    return Observable.just(castObject);
                })
                .compose(observer -> !isTrailer && !isLive ? observer.flatMap(this::getProgressObservable) : observer);

    }

    /**
     * Same ids as getPlaybackId for movies and episodes, but live content uses its first channel
     * id. Any other type yields "".
     */
    private String getAvsId(Content content, boolean isLive) {
        String avsId = "";

        if (content instanceof Movie) {
            avsId = ((Movie) content).getCpId();
        } else if (content instanceof Episode) {
            avsId = ((Episode) content).getCpId();
        } else if (isLive) {
            avsId = ((LiveContent) content).getTvChannel().get(0).getId();
        }
        return avsId;
    }

    private String getMovieSubtitle(Movie movie, Context context) {
        String releaseYear = movie.getReleaseYear();
        // Empty parts are dropped so no stray separator appears. For example, year "2019", genres
        // Drama and Action, and an empty duration give "2019 • Drama, Action".
        String genres = TextUtils.join(", ", movie.getGenres());
        String duration = ConverterHelper.secondsToMinutes(movie.getDuration(), context);

        List<String> parts = new ArrayList<>();
        if (releaseYear != null && !releaseYear.isEmpty()) {
            parts.add(releaseYear);
        }
        if (genres != null && !genres.isEmpty()) {
            parts.add(genres);
        }
        if (!duration.isEmpty()) {
            parts.add(duration);
        }

        return TextUtils.join(" \u2022 ", parts);
    }

    /**
     * Only movies and episodes have a cp id; all other types return "", which ends up in the cp_id
     * XML tag.
     */
    private String getPlaybackId(Content content) {
        String cpId = "";
        if (content instanceof Movie) {
            cpId = ((Movie) content).getCpId();
        } else if (content instanceof Episode) {
            cpId = ((Episode) content).getCpId();
        }

        return cpId;
    }

    private Observable<CastObject> getProgressObservable(CastObject castObject) {
        return ContentApi.getInstance().getProgress(FlavorApp.getInstance().getDeviceType(), castObject.getContent()).compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap(progress -> {
                    // The bookmark is multiplied by 1000 to give milliseconds. For example, 90
                    // becomes 90000.
                    castObject.setPosition(progress.getBookmark() * 1000);
                    return Observable.just(castObject);
                });
    }

    public static Observable<Boolean> getCastPermissionObservable() {
        return Observable.create((Subscriber<? super Boolean> subscriber) -> {
            // With no permission needed, the observable emits true at once and completes without
            // sending anything.
            if (!needsCastPermission()) {
                Timber.d("getCastPermissionObservable: skiped (cast not connected or not playing)");
                subscriber.onNext(true);
                subscriber.onCompleted();
            } else {
                // The current static listener is kept in aux because the session callback is about
                // to be replaced. It is reinstalled after the first reply.
                CastMessageListener aux = castMessageListener;
                CastSession castSession = CastStatus.getInstance().getCastSession();
                try {
                    castSession.setMessageReceivedCallbacks(CAST_NAMESPACE, (device, namespace, message) -> {
                        Timber.d("onMessageReceived: " + namespace + " - " + message);
                        // Any reply containing CAST_READY grants permission; every other message
                        // counts as a refusal. Either way, the stream completes after the first
                        // message.
                        if (message.contains(CAST_READY)) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                        CastStatus.getInstance().setCastMessageListener(aux);
                    });
                } catch (IOException e1) {
                    subscriber.onError(e1);
                }
            }

        }).timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> CastStatus.getInstance().setCastMessageListener(castMessageListener))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    // Sends the play request when the stream is subscribed; the reply is caught by
                    // the callback installed in create.
                    if (needsCastPermission()) {
                        CastStatus.getInstance().getCastSession().sendMessage(CAST_NAMESPACE, CAST_PLAY_REQUEST);
                        Timber.d("getCastPermissionObservable: permission asked");
                    }
                });
    }

    /**
     * True while a session is connected to a device whose application status is known and not
     * "Ready To Cast": the receiver must then be asked before a new item plays.
     */
    private static boolean needsCastPermission() {
        CastSession castSession = CastStatus.getInstance().getCastSession();
        // getCastStatus also refreshes the singleton's session as a side effect.
        return CastStatus.getInstance().getCastStatus() && castSession != null && castSession.getCastDevice() != null
                && castSession.getApplicationStatus() != null && !castSession.getApplicationStatus().contains("Ready To Cast");
    }

    /**
     * Logs the failure and shows a long toast with the generic cast build error text.
     */
    public static void  castBuildError(Context context , Throwable e) {
        Timber.e(e , "castBuildError: %s" , e.getMessage());
        Toast.makeText(context , R.string.all_cast_build_fail, Toast.LENGTH_LONG).show();
    }

    public Content getNextContent() {
        return nextContent;
    }

    /**
     * Stores the candidate with its due time, now plus the given seconds, and cancels any previous
     * timer. For example, with seconds = 15, the due time is 15 s ahead, and the first tick about
     * 15 s later clears both values. That tick also unsubscribes the interval, so it clears only
     * once.
     */
    public void setNextContent(Content nextContent, int seconds) {
        this.nextContent = nextContent;
        this.nextContentDateTime = TimeManager.getInstance().getCurrentDateTime().plusSeconds(seconds);
        if (this.timer != null && !this.timer.isUnsubscribed()) {
            this.timer.unsubscribe();
        }
        this.timer =  Observable.interval(seconds , TimeUnit.SECONDS).subscribe(e-> this.clearNextContent());
    }

    /**
     * Resets both values and stops the timer. It also works when no timer was ever started.
     */
    public void clearNextContent() {
        this.nextContent = null;
        this.nextContentDateTime = null;

        if(this.timer != null && !this.timer.isUnsubscribed()) {
            this.timer.unsubscribe();
        }
    }

    public DateTime getNextContentDateTime() {
        return nextContentDateTime;
    }

    public static CastMessageListener getCastMessageListener() {
        return castMessageListener;
    }

    /**
     * When a connected session exists, installs a callback that looks up the static listener for
     * each message. A later listener change therefore applies without reinstalling, and a null
     * listener silently drops messages. The listener is stored even without a session.
     */
    public void setCastMessageListener(CastMessageListener castMessageListener) {
        if (CastStatus.getInstance().getCastStatus() && CastStatus.getInstance().getCastSession() != null) {
            CastSession castSession = CastStatus.getInstance().getCastSession();
            try {
                if (castSession.isConnected()) {
                    castSession.setMessageReceivedCallbacks(CAST_NAMESPACE, (device, namespace, message) -> {
                        Timber.d("onMessageReceived: " + namespace + " - " + message);
                        if (getCastMessageListener() != null) {
                            getCastMessageListener().onMessageReceived(message);
                        }

                    });
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        CastStatus.castMessageListener = castMessageListener;
    }
}
