/*
 * Builds labels, identifiers and prices for Google Tag Manager analytics events, and holds the
 * enums whose toString values become the event category, subcategory, label and screen-name text.
 * Callers get the shared instance through getInstance and reach the application's Tag Manager data
 * layer through getDataLayer. Each label getter writes its text into the name field of the single
 * Label.CUSTOM constant and returns that constant, so the text a CUSTOM label reports is whatever
 * the most recent getter stored. timeToLoad buckets a timing into one of the fixed intervals and
 * pushes a play event through GtmUtils.
 */
package br.com.lanvonix.now.ui.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.List;

public class GTMHelper {

    /**
     * Created on the first getInstance call; the class has no instance fields, so the singleton
     * only gives callers a shared handle to its methods.
     */
    private static GTMHelper instance = null;
    private static final String Hyphen = " - ";
    private static final String EPISODE_KEY_TEMP_PREFIX = "Temp. ";
    private static final String EPISODE_KEY_EP_PREFIX = "EP. ";
    public static final String EPISODE_TAG = "Episode";
    public static final String SERIES_TAG = "Series";
    /**
     * Ascending bucket bounds for timeToLoad; the loop relies on this order to stop at the
     * smallest bound that fits, and 60 also serves as the fallback bucket.
     */
    private static final int INTERVALS_TO_STREAMING_START[] = {5, 10, 15, 30, 45, 60};

    private GTMHelper() {
    }

    public static GTMHelper getInstance() {

        if (instance == null) {
            instance = new GTMHelper();
        }
        return instance;
    }

    public DataLayer getDataLayer() {

        return TagManager.getInstance(NetNowApp.getInstance()).getDataLayer();
    }

    public Label getContentLabel(Content content) {

        // label refers to the shared CUSTOM constant, not a new object, so assigning its name
        // changes the text every holder of Label.CUSTOM sees.
        Label label = Label.CUSTOM;

        // Episode is checked first, then LiveContent; any other content falls back to its plain
        // title, e.g. a movie titled "Up" yields the label text "Up".
        if (content instanceof Episode) {
            label.name = getEpisodeName((Episode) content);
        } else if (content instanceof LiveContent) {
            label.name = getLiveContentName(content);
        } else {
            label.name = content.getTitle();
        }
        return label;
    }

    public Label getStringLabel(String streamingURL) {

        Label label = Label.CUSTOM;
        // The URL is stored verbatim as the label text, with no formatting or validation.
        label.name = streamingURL;
        return label;
    }

    /**
     * Produces "<series> - Temp. <season> EP. <episode>" and appends " - <title>" only when the
     * title is non-empty. Example: series "Lost", season 1, episode 2, title "Pilot" gives "Lost -
     * Temp. 1 EP. 2 - Pilot"; with an empty title it stops at "Lost - Temp. 1 EP. 2".
     */
    @NonNull
    private String getEpisodeName(Episode content) {
        StringBuilder currentScreenTitle = new StringBuilder();
        currentScreenTitle.append(content.getSeriesTitle());
        currentScreenTitle.append(Hyphen);
        currentScreenTitle.append(EPISODE_KEY_TEMP_PREFIX);
        currentScreenTitle.append(content.getSeasonNumber());
        currentScreenTitle.append(" ");
        currentScreenTitle.append(EPISODE_KEY_EP_PREFIX);
        currentScreenTitle.append(content.getEpisodeNumber());
        if (!content.getTitle().isEmpty()) {
            currentScreenTitle.append(Hyphen);
            currentScreenTitle.append(content.getTitle());
        }
        return currentScreenTitle.toString();
    }

    private String getLiveContentName(Content content) {
        StringBuilder currentScreenTitle = new StringBuilder();
        // The channel prefix is added only when the channel list exists, is non-empty and its
        // first entry is non-null; only that first channel's name is used.
        if (content.getTvChannel() != null && !content.getTvChannel().isEmpty() && content.getTvChannel().get(0) != null) {
            currentScreenTitle.append(content.getTvChannel().get(0).getName());
            currentScreenTitle.append(Hyphen);
        }
        currentScreenTitle.append(content.getTitle());
        // Live episodes get the season and episode suffix after the title. Example: channel
        // "News", title "Show", season 3, episode 4 gives "News - Show - Temp. 3 EP. 4"; without a
        // usable channel the text starts at "Show".
        if (content instanceof LiveEpisode) {
            currentScreenTitle.append(Hyphen);
            currentScreenTitle.append(EPISODE_KEY_TEMP_PREFIX);
            LiveEpisode liveIpisode = ((LiveEpisode) content);
            currentScreenTitle.append(liveIpisode.getSeasonNumber());
            currentScreenTitle.append(" ");
            currentScreenTitle.append(EPISODE_KEY_EP_PREFIX);
            currentScreenTitle.append(liveIpisode.getEpisodeNumber());
        }
        return currentScreenTitle.toString();
    }

    public Pair<String, String> formatAssetIdLabel(Content content) {
        String assetId = content.getId();
        // The cast requires content to be an Episode; any other Content type throws
        // ClassCastException before the pair is built. The pair holds the episode id first and the
        // series id second.
        String parentAssetId = ((Episode) content).getSeriesId();

        return new Pair<>(assetId, parentAssetId);
    }

    public Label getHomeTypeLabel(HomeType type, Context context) {

        Label label = Label.CUSTOM;
        // The label text is the home type's title resolved with the given context.
        label.name = type.getTitle(context);
        return label;
    }

    /**
     * Lowercases, then strips every run of whitespace, so "Drama Show" becomes "dramashow".
     */
    private String cleanString(String text) {
        text = text.toLowerCase();
        text = text.replaceAll("\\s+", "");// remove white spaces
        return text;
    }

    private String formatListWithPipe(List<String> valueList) {
        StringBuilder value = new StringBuilder();
        int index = 0;
        // The index is advanced before the size check, so a pipe goes between each pair of entries
        // but not after the last. Example: ["Ação", "Drama Show"] gives "ação|dramashow"; an empty
        // list gives an empty string.
        while (index < valueList.size()) {
            value.append(cleanString(valueList.get(index)));
            index++;
            if (valueList.size() > index) {
                value.append("|");
            }
        }
        return value.toString();
    }

    public Label getSubscriptionPackageName(ContentProduct contentProduct) {

        Label label = Label.CUSTOM;
        // Walks product, subscription and title with no null checks, so each link in that chain
        // must be present.
        label.name = contentProduct.getProduct().getSubscription().getTitle();
        return label;
    }

    public long getSubscriptionPrice(ContentProduct contentProduct) {

        String subscriptionPrice = contentProduct.getProduct().getSubscription().getPrice();
        // Prices arrive as strings with a decimal comma; swapping it for a dot lets
        // Float.parseFloat read them, and Math.round gives the nearest whole unit. Example:
        // "12,90" becomes 12.90 and then 13, while "12,49" becomes 12. A non-numeric string throws
        // NumberFormatException.
        return Math.round(Float.parseFloat(subscriptionPrice.replace(',', '.')));
    }

    public long getRentPrice(ContentProduct contentProduct) {

        String rentPrice = contentProduct.getProduct().getRent().getPrice();
        // Same comma-to-dot parsing and rounding as the subscription price, applied to the rent
        // offer.
        return Math.round(Float.parseFloat(rentPrice.replace(',', '.')));
    }

    public long getPurchasePrice(ContentProduct contentProduct) {

        String purchasePrice = contentProduct.getProduct().getPurchase().getPrice();
        // Same comma-to-dot parsing and rounding, applied to the purchase offer.
        return Math.round(Float.parseFloat(purchasePrice.replace(',', '.')));
    }

    /**
     * Reports the smallest bound in INTERVALS_TO_STREAMING_START that is greater than or equal to
     * the given value, pushing a START_GROUP play event under the given category. Example: 12
     * falls in the 15 bucket, and an exact bound such as 5 matches its own bucket.
     */
    public void timeToLoad(long millisecondsSinceDetails, GTMHelper.Category playLiveFromBanner) {
        boolean goToDefaultInterval = true;
        for (int interval : INTERVALS_TO_STREAMING_START) {
            if (millisecondsSinceDetails <= interval) {
                GtmUtils.pushPlayEvent(playLiveFromBanner, Label.START_GROUP, interval);
                goToDefaultInterval = false;
                break;
            }
        }

        // Values above the last bound, e.g. 75, match no bucket in the loop and are reported as
        // 60.
        if (goToDefaultInterval) {
            GtmUtils.pushPlayEvent(playLiveFromBanner, Label.START_GROUP, 60);
        }
    }

    /**
     * Event label values; toString returns the stored text, which is what the event carries.
     * CUSTOM's text is replaced at runtime by the label getters above, while the other constants
     * keep their constructor text.
     */
    public enum Label {

        EMPTY(""),
        LOGIN("Login"),
        AUTO_LOGIN("Auto-login"),
        CHANGE("Change"),
        CUSTOM("customplaceholder"),
        ERROR("Error"),
        SUCCESS("Success"),
        START_GROUP("StartGroup"),
        ENABLE("Enable"),
        DISABLE("Disable"),
        FINGERPRINT("Fingerprint"),
        PASSWORD("Password"),
        CLICK("Click");

        /**
         * Not final, unlike the name fields of the other enums, so the getters in this class can
         * overwrite it on CUSTOM.
         */
        private String name;

        private Label(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Event category values whose toString returns the text pushed to analytics. Constant names
     * and texts differ in places, e.g. SUBSCRIBE reports "Assine" and DRM_OK reports "drmok", so
     * the reported value comes from toString, not name().
     */
    public enum Category {

        LOGIN("Login"),
        FORGET_PASSWORD("ForgetPassword"),
        LOGIN_SIGNUP("SignUp"),
        ACTIVE_FINGERPRINT("ActiveFingerprint"),
        LOGIN_FINGERPRINT("LoginFingerprint"),
        AUTO_LOGIN("Auto-login"),
        VOUCHER("Voucher"),
        SUBSCRIBE("Assine"),
        SET_RATING_MOVIE("SetRatingMovie"),
        SET_RATING_TV_SHOW("SetRatingTvShow"),
        SET_RATING_EPISODE("SetRatingEpisode"),
        PLAY_LIVE_FROM_BANNER("PlayLiveFromBanner"),
        PLAY_LIVE_FROM_HIGHLIGHT("PlayLiveFromHighlight"),
        PLAY_LIVE_FROM_DETAILS("PlayLiveFromDetails"),
        PLAY_LIVE_FROM_CATCHUP("PlayLiveFromCatchUp"),
        PLAY_LIVE_FROM_PLAYER("PlayLiveFromPlayer"),
        PLAY_LIVE_FROM_CAROUSEL("PlayLiveFromCarousel"),
        PLAY_LIVE_FROM_ALERT("PlayLiveFromAlert"),
        PLAY_MOVIE_FROM_DETAIL("PlayMovieFromDetails"),
        PLAY_EPISODE_FROM_DETAIL("PlayEpisodeFromDetails"),
        PLAY_FROM_CONTINUE_WATCHING("PlayFromContinueWatching"),
        PLAY_CONTENT_FROM_CATCHUP("PlayContentFromCatchUp"),
        PLAY_CATCHUP_FROM_DETAILS("PlayCatchUpFromDetails"),
        PLAY_STARTOVER_FROM_DETAILS("PlayStartOverFromDetails"),
        PLAY_STARTOVER_FROM_PLAYER("PlayStartOverFromPlayer"),
        PLAY_FROM_BANNER("PlayFromBanner"),
        EPISODE_DETAILS("EpisodeDetails"),
        PURCHASE_PIN("PurchasePin"),
        USER_CONTENT("UserContent"),
        PLAY_RECOMMENDATION("PlayRecommendation"),
        RENT_RECOMMENDATION("RentRecommendation"),
        PURCHASE_RECOMMENDATION("PurchaseRecommendation"),
        SUBSCRIPTION_RECOMMENDATION("SubscriptionRecommendation"),
        ERROR_NOW("Error - NOW"),
        TRY_TO_PLAY("TryToPlay"),
        TRY_TO_DOWNLOAD("TryToDownload"),
        BLACKOUT("Blackout"),
        GET_PROFILE("GetProfile"),
        GET_DEVICES("GetDevices"),
        REGISTER_DEVICE("RegisterDevice"),
        PIN_CHECK("PinCheck"),
        CONTENT_PERMISSION_CHECK("ContentPermissionCheck"),
        VOD_PERMISSION_CHECK("VODPermissionCheck"),
        LIVE_PERMISSION_CHECK("LivePermissionCheck"),
        CONTENT_PRODUCT("ContentProduct"),
        LIVE_CONTENT_PRODUCT("LiveContentProduct"),
        VIDEO_URL("VideoURL"),
        VIDEO_URL_BEFORE_CHECKING_PERMISSION("VideoURLBeforeCheckingPermission "),
        GET_CDN("GetCDN"),
        DRM_OK("drmok"),
        PLAY_STARTED("PlayStarted"),
        RENT("Rent"),
        SUBSCRIPTION("Subscription"),
        PURCHASE("Purchase"),
        SVOD("SVOD"),
        TVOD("TVOD"),
        EST("EST"),
        PLAYER_FRAME_DROP("FrameDrop"),
        PLAY_PROGRESS_VOD("PlayProgress - VOD"),
        PLAY_PROGRESS_LIVE("PlayProgress - Live"),
        PLAY_PROGRESS_CATCHUP("PlayProgress - CatchUp"),
        PLAY_PROGRESS_START_OVER("PlayProgress - StartOver"),
        PLAY_PROGRESS_TRAILER("PlayProgress - Trailer"),
        PLAY_PROGRESS_DOWNLOAD("PlayProgress - Download"),
        CREATE_REMINDER("CreateLiveAlert"),
        REMOVE_REMINDER("RemoveLiveAlert"),
        PARENTAL_CONTROL("ParentalControl"),
        STREAMING_START_VOD("StreamingStart - VOD"),
        STREAMING_START_LIVE("StreamingStart - Live"),
        STREAMING_START_START_OVER("StreamingStart - StartOver"),
        STREAMING_START_CATCHUP("StreamingStart - CatchUp"),
        NO_STREAMING_START_VOD("NoStreamingStart - VOD"),
        NO_STREAMING_START_LIVE("NoStreamingStart - Live"),
        NO_STREAMING_START_CATCHUP("NoStreamingStart - CatchUp"),
        NO_STREAMING_START_START_OVER("NoStreamingStart - StartOver"),
        CHROMECAST_CONNECTION_PLAYER_BUTTON("CastConnection - PlayerButton"),
        CHROMECAST_CONNECTION_APP_BUTTON("CastConnection - AppButton"),
        CHROMECAST_DISCONNECTION("CastDisconnection"),
        CHROMECAST_CAST_VIDEO("CastVideo"),
        SELECT_SEARCH_RESULT("SelectSearchResult"),
        FINGERPRINT_REGISTERED("FingerprintRegistered"),
        FINGERPRINT_USED("FingerprintUsed"),
        RECOMMENDATION_ERROR("ShowError"),
        START_DOWNLOAD("DownloadStatus - Started"),
        DOWNLOAD_PAUSE("DownloadStatus - Paused"),
        DOWNLOAD_RESUME("DownloadStatus - Resumed"),
        DOWNLOAD_CANCELED("DownloadStatus - Canceled"),
        DOWNLOAD_COMPLETED("DownloadStatus - Completed"),
        DOWNLOAD_REMOVED("DownloadStatus - Removed"),
        DOWNLOAD_FAILED("DownloadStatus - Error"),
        LICENSE_ACQUISITION_ERROR("DownloadStatus - Error - AcquiringLicense"),
        USER_MENU("UserMenu"),
        MAIN_MENU("MainMenu"),
        NO_CREDIT_ERROR("NoCredit"),
        BILLING_CODE_ERROR("BillingCode"),
        MSE("MseGeneric"),
        SET_PARENTAL_CONTROL("SetParentalControl"),
        SET_PURCHASE_PIN("SetPurchasePin"),
        PURCHASE_SYNC("PurchaseSync"),
        CURRENT_SCHEDULE("CurrentSchedule"),
        CONTINUE_WATCHING_CATCHUP("ContinueWatching"),
        CLOSE_PLAYER("ClosePlayer"),
        ADD_TO_LIST("AddToList"),
        GOT("GOT");


        private final String name;

        private Category(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Subcategory values; ZERO through HUNDRED carry the percentage steps 0, 25, 50, 75 and 100 as
     * text.
     */
    public enum SubCategory {

        VOD("VOD"),
        TVOD("TVOD"),
        SVOD("SVOD"),
        LIVE("Live"),
        CATCHUP("CatchUp"),
        START_OVER("StartOver"),
        LIVE_NEXT_SCHEDULE("LiveNextSchedule"),
        EST("EST"),
        TRAILER("Trailer"),
        DOWNLOAD("Download"),
        ERROR_FRUITION_EXCEEDED("Failed - SimultaneousStreamingLimitReached"),
        ERROR_GEOBLOCK("Error - Geoblock"),
        ALREADY_REGISTERED("AlreadyRegistered"),
        NEEDS_TO_REGISTER_DEVICE("NeedsToRegisterDevice"),
        NEEDS_TO_REPLACE_DEVICE("NeedsToReplaceDevice"),
        REGISTER_LIMIT_EXCEEDED("RegisterLimitExceeded"),
        WITH_PERMISSION("WithPermission"),
        WITHOUT_PERMISSION("WithoutPermission"),
        NO_BLACKOUT("NoBlackout"),
        BLACKOUT_BEFORE_WATCHING("BlackoutBeforeWatching"),
        BLACKOUT_WHILE_WATCHING("BlackoutWhileWatching"),
        COVER("Cover"),
        WATCH_BUTTON("WatchButton"),
        PLAY_BUTTON("PlayButton"),
        TRAILER_BUTTON("TrailerButton"),
        RENT("Rent"),
        SHOW("Show"),
        SUBSCRIPTION("Subscription"),
        SUCCESS("Success"),
        CANCELED("Canceled"),
        FAILED("Failed"),
        BLOCKED("Blocked"),
        ERROR("Error"),
        ZERO("0"),
        TWENTY_FIVE("25"),
        FIFTY("50"),
        SEVENTY_FIVE("75"),
        HUNDRED("100"),
        CHANNEL_RELATED("ChannelRelated"),
        CHANNEL("Channel"),
        CONTENT_RELATED("ContentRelated"),
        VOUCHER("Voucher"),
        CHECK_SMS("CheckSMS"),
        SEND_SMS("SendSMS"),
        CHECK("Check"),
        BANNER("Banner"),
        AUTO_COMPLETE("Autocomplete"),
        RESET_PIN("ResetPin");


        private final String name;

        private SubCategory(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Screen names reported for screen views. toString returns each text unchanged, including the
     * Portuguese ones, so renaming a constant leaves the reported text as it is, while editing the
     * text changes it.
     */
    public enum ScreenName {

        MOVIE_DETAILS("MovieDetails"),
        TVSHOW_DETAILS("TvShowDetails"),
        LIVE_DETAILS("LiveDetails"),
        HOME("Home"),
        HOME_USER_CONTENT("Home - UserContent"),
        CATEGORY("Category"),
        USER("User"),
        LOGIN("Login"),
        SEARCH_SCREEN("Search"),
        LIVE_HIGHLIGHTS("Home - NO AR - Destaques"),
        LIVE_EPG("Home - NO AR - EPG"),
        MY_VIDEOS_MY_LIST("Meus Videos - Minha lista"),
        MY_VIDEOS_RENTED("Meus Videos - Alugados"),
        MY_VIDEOS_PURCHASE("Meus Videos - Comprados"),
        MY_VIDEOS_DOWNLOAD("Meus Videos - Baixados"),
        MY_VIDEOS_EXPIRED("Meus Videos - Expirados"),
        GOT_INTERVENTION("Intervention - GOT");

        private final String name;

        private ScreenName(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }
}
