/*
 * Turns app interactions into Google Tag Manager data-layer pushes and one Google Analytics hit.
 * Most public push methods build a map with DataLayer.mapOf, which takes alternating keys and
 * values. Each map holds a category string, made by joining parts with " - ", and a label. The
 * method then hands that map and an Event constant to pushEventToDataLayer. That private method
 * stamps the map with the event name and two user dimensions read from AuthorizationManager, then
 * pushes it to the data layer held by the GTMHelper singleton. The ecommerce methods push nested
 * impression, click and detail structures straight to that data layer without those stamped keys,
 * and sendTrackerAnalytics sends through the app's Analytics tracker instead.
 */
package br.com.lanvonix.now.ui.tagManager;

import android.os.Build;
import android.support.annotation.Nullable;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.player.Media;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import com.amazonaws.util.StringUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Declares only static methods and constants, so calls share no state of their own; they read only
 * the GTMHelper, AuthorizationManager and NetNowApp singletons at the moment of each call.
 */
public class GtmUtils {

    //region Keys Definition

    private static final String GTM_IMPRESSIONS = "impressions";
    /**
     * Keys of the nested ecommerce maps built by the impression, product-click and detail methods
     * near the end; changing a value changes the key under which that data lands in the data
     * layer.
     */
    private static final String GTM_LIST = "list";

    private static final String GTM_DETAIL = "detail";

    private static final String GTM_PRODUCT_CLICK = "productClick";
    private static final String GTM_PRODUCTS = "products";
    private static final String GTM_NAME = "name";
    private static final String GTM_ID = "id";
    private static final String GTM_POSITION = "position";

    private static final String GTM_ECOMMERCE = "ecommerce";
    private static final String GTM_CLICK = "click";
    private static final String GTM_ACTION_FIELD = "actionField";

    /**
     * Keys of the flat event maps. Category and label usually hold text, but pushViewTimeEvent
     * puts an int under category, and pushSellingEvent is the only method that also fills value,
     * with a long.
     */
    private static final String FIELD_SCREEN_NAME = "screenName";
    private static final String FIELD_CATEGORY = "category";
    private static final String FIELD_LABEL = "label";
    private static final String FIELD_VALUE = "value";

    /**
     * pushEventToDataLayer adds these three to every flat map. The event key takes the Event
     * string. cd1 takes the user's default service id, or the undefined resource string when no
     * user is present. cd2 takes getCrmAccountId(), or an empty string when no user is present.
     */
    private static final String EVENT = "event";
    private static final String CONTRACT = "cd1";
    private static final String USERNAME = "cd2";

    // Constants
    private static final String Hyphen = " - ";

    /**
     * Category sent by pushContentGenreEvent when the genre list is empty, in place of an empty
     * join.
     */
    private static final String NO_GENRES = "NoGenres";

    //endregion
    public enum Event {
        //region Definition

        EVENT_VIEW_SCREEN("viewScreen"),
        EVENT_AUTHENTICATION("Authentication"),
        EVENT_CONTENT("Content"),
        EVENT_CATCHUP("CatchUp"),
        EVENT_SEARCH("Search"),
        EVENT_ASSET_ID("AssetID"),
        EVENT_VIDEO_PLAY("VideoPlay"),
        EVENT_CHROMECAST("Chromecast"),
        EVENT_FINGERPRINT("Fingerprint"),
        EVENT_PLAYER("Player"),
        EVENT_SELLING("Selling"),
        EVENT_PURCHASE("Purchase"),
        EVENT_RECOMMENDATION("Recommendation"),
        EVENT_DOWNLOAD("Download"),
        EVENT_OFFER("Offer"),
        EVENT_VIEW_TIME_VOD("ViewTime - VOD"),
        EVENT_VIEW_TIME_LIVE("ViewTime - Live"),
        EVENT_VIEW_TIME_D2G0("ViewTime - D2G0"),
        EVENT_MENU("Menu"),
        EVENT_CONTRACT_TYPE("ContractType"),
        EVENT_CONTENT_GENRE("ContentGenre"),
        EVENT_CLARO_MOVEL_ERROR("ClaroMovelError"),
        EVENT_SETTINGS("Settings"),
        EVENT_STREAMING_LAG("StreamingLag"),
        EVENT_INTERVENTION("Intervention");

        //endregion
        private final String name;

        /**
         * Each constant stores the exact string sent as the event value. toString returns it, and
         * both the data-layer push and the Timber log use toString, so the text (for example
         * "ViewTime - VOD") reaches the data layer, not the constant name.
         */
        Event(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return this.name;
        }

    }

    //region ScreenTracking

    public static void pushViewScreenEvent(GTMHelper.ScreenName screenName) {
        // Only the screen name is put in the map; no label key is added, unlike the two-argument
        // overload below.
        pushEventToDataLayer(Event.EVENT_VIEW_SCREEN,
                DataLayer.mapOf(FIELD_SCREEN_NAME, screenName.toString()));
    }

    /**
     * The screen name sent is the screen and label joined: if screenName.toString() is "A" and
     * label.toString() is "B", screenName becomes "A - B", and "B" is also sent alone under label.
     */
    public static void pushViewScreenEvent(GTMHelper.ScreenName screenName, GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_VIEW_SCREEN,
                DataLayer.mapOf(
                        FIELD_SCREEN_NAME, screenName.toString() + Hyphen + label.toString(),
                        FIELD_LABEL, label.toString()
                ));
    }

    //endregion

    //region Authentication
    public static void pushAuthenticationEvent(GTMHelper.Category category,
                                               GTMHelper.SubCategory subCategory,
                                               String label) {
        // Both enum arguments are dereferenced with toString, so neither may be null; label is
        // passed through as is and may be null, in which case the map holds a null label.
        pushEventToDataLayer(Event.EVENT_AUTHENTICATION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() + Hyphen + subCategory.toString(),
                        FIELD_LABEL, label));
    }

    public static void pushAuthenticationEvent(GTMHelper.Category category, String label) {
        pushEventToDataLayer(Event.EVENT_AUTHENTICATION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString(),
                        FIELD_LABEL, label));
    }
    /**
     * Joins any number of category parts with " - " through StringUtils.join, so {"A","B","C"}
     * gives "A - B - C". Calling toString on a String returns it unchanged, but a null label
     * throws here.
     */
    public static void pushAuthenticationEvent(String[] category,  String label) {
        pushEventToDataLayer(Event.EVENT_AUTHENTICATION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, StringUtils.join(Hyphen, category),
                        FIELD_LABEL, label.toString()));
    }




    //endregion

    //region EcommerceSync
    public static void pushSyncEvent(GTMHelper.Category category,
                                     GTMHelper.SubCategory subCategory,
                                     String label) {
        // Reported under the Purchase event. subCategory is appended by string concatenation
        // rather than toString, so a null subCategory becomes the text "null" instead of throwing.
        pushEventToDataLayer(Event.EVENT_PURCHASE,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory,
                        FIELD_LABEL, label
                ));
    }

    //endregion

    //region Search

    public static void pushSearchEvent(GTMHelper.SubCategory subCategory, String label) {
        // The category always starts with the text of SELECT_SEARCH_RESULT, so callers supply only
        // the sub-category; sub-category text "X" yields that text followed by " - X".
        pushEventToDataLayer(Event.EVENT_SEARCH,
                DataLayer.mapOf(
                        FIELD_CATEGORY, GTMHelper.Category.SELECT_SEARCH_RESULT.toString() +
                                Hyphen + subCategory.toString(),
                        FIELD_LABEL, label
                ));
    }

    //endregion

    //region CatcUp

    public static void pushCatchupEvent(GTMHelper.Category category, GTMHelper.Label label){
        // Category and label are sent as their plain text with no joining; both must be non-null.
        pushEventToDataLayer(Event.EVENT_CATCHUP,
                DataLayer.mapOf(
                        FIELD_CATEGORY,category.toString(),
                        FIELD_LABEL,label.toString()
                ));
    }

    //endregion

    //region Content

    public static void pushContentEvent(GTMHelper.Category category, GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_CONTENT,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString(),
                        FIELD_LABEL, label.toString()
                ));
    }

    /**
     * subCategory is concatenated rather than passed through toString, so a null one reads "null",
     * while label must be non-null.
     */
    public static void pushContentEvent(GTMHelper.Category category,
                                        GTMHelper.SubCategory subCategory,
                                        GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_CONTENT,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory,
                        FIELD_LABEL, label.toString()
                ));
    }

    /**
     * Same layout as the SubCategory overload, for callers holding the sub-category as free text.
     */
    public static void pushContentEvent(GTMHelper.Category category,
                                        String subCategory,
                                        GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_CONTENT,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory,
                        FIELD_LABEL, label.toString()
                ));
    }
    /**
     * Variant for a category made of any number of parts, joined with " - " as in the String[]
     * authentication overload.
     */
    public static void pushContentEvent(String[] category, GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_CONTENT,
                DataLayer.mapOf(
                        FIELD_CATEGORY, StringUtils.join(Hyphen, category),
                        FIELD_LABEL, label.toString()
                ));
    }

    /**
     * Builds a category of category, sub-category, price and, if given, the label. If the
     * money-symbol string were M, the rent price 9.9 and the texts C, S and L, a non-subscription
     * call yields "C - S - M9.9 - L". A null label drops the last part. The label field holds
     * GTMHelper's label for the product's content, not the Label argument.
     */
    public static void pushContentEvent(
            GTMHelper.Category category,
            GTMHelper.SubCategory subCategory,
            ContentProduct product,
            @Nullable GTMHelper.Label label
    ) {

        String price;

        // Only SUBSCRIPTION reads the subscription price; every other sub-category reads the rent
        // price, so the product needs a non-null rent entry in those cases.
        if (subCategory == GTMHelper.SubCategory.SUBSCRIPTION) {
            // No space separates symbol and price; the price is appended by string concatenation,
            // so it appears in whatever text form getPrice's value takes.
            price = NetNowApp.getInstance().getApplicationContext().getString(R.string.gtm_money_symbol)
                    + product.getProduct().getSubscription().getPrice();
        } else {
            price = NetNowApp.getInstance().getApplicationContext().getString(R.string.gtm_money_symbol)
                    + product.getProduct().getRent().getPrice();
        }

        // The two branches differ only in whether " - " and the label text are appended to the
        // category.
        if (label != null) {
            pushEventToDataLayer(Event.EVENT_CONTENT,
                    DataLayer.mapOf(
                            FIELD_CATEGORY, category.toString() +
                                    Hyphen + subCategory.toString() +
                                    Hyphen + price + Hyphen + label.toString(),
                            FIELD_LABEL, GTMHelper.getInstance().getContentLabel(product.getContent())));
        } else {
            pushEventToDataLayer(Event.EVENT_CONTENT,
                    DataLayer.mapOf(
                            FIELD_CATEGORY, category.toString() +
                                    Hyphen + subCategory.toString() +
                                    Hyphen + price,
                            FIELD_LABEL, GTMHelper.getInstance().getContentLabel(product.getContent())));
        }
    }

    //endregion

    //region Play

    public static void pushPlayEvent(GTMHelper.Category category,
                                GTMHelper.SubCategory subCategory,
                                GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_VIDEO_PLAY,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory.toString(),
                        FIELD_LABEL, label.toString()
                ));
    }

    public static void pushPlayEvent(String[] category, GTMHelper.Label label){
        pushEventToDataLayer(Event.EVENT_VIDEO_PLAY,
                DataLayer.mapOf(
                        FIELD_CATEGORY, StringUtils.join(Hyphen, category),
                        FIELD_LABEL, label.toString()
                ));
    }

    /**
     * The int is folded into the label text rather than sent under value: label text "L" with
     * value 30 gives "L - 30".
     */
    public static void pushPlayEvent(GTMHelper.Category category, GTMHelper.Label label, int value) {
        pushEventToDataLayer(Event.EVENT_VIDEO_PLAY,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString(),
                        FIELD_LABEL, label.toString() + Hyphen + value
                ));
    }

    /**
     * Uses only the sub-category's text as the category; no parent category is joined in front.
     */
    public static void pushPlayEvent(GTMHelper.SubCategory subCategory, String label) {
        pushEventToDataLayer(Event.EVENT_VIDEO_PLAY,
                DataLayer.mapOf(
                        FIELD_CATEGORY, subCategory.toString(),
                        FIELD_LABEL, label
                ));
    }

    //endregion

    //region Chromecast

    public static void pushChromecastEvent(GTMHelper.Category category, GTMHelper.Label label) {
        // Unlike most methods here, a null label is accepted and sent as a null label value.
        pushEventToDataLayer(Event.EVENT_CHROMECAST,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString(),
                        FIELD_LABEL, label != null ? label.toString() : null
                ));
    }

    //endregion

    //region Fingerprint

    public static void pushFingerprintEvent(GTMHelper.Category category) {
        // The label key is present with a null value, so the map has the same keys as the other
        // category-and-label events.
        pushEventToDataLayer(Event.EVENT_FINGERPRINT,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString(),
                        FIELD_LABEL, null
                ));
    }

    //endregion

    //region Selling

    public static void pushSellingEvent(GTMHelper.Category category,
                                        GTMHelper.SubCategory subCategory,
                                        GTMHelper.Label label,
                                        long value) {
        // The only flat event that fills the value key; the long is autoboxed to a Long in the
        // map.
        pushEventToDataLayer(Event.EVENT_SELLING,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory.toString(),
                        FIELD_LABEL, label.toString(),
                        FIELD_VALUE, value
                ));
    }

    //endregion

    //region ClaroMovelError

    public static void pushClaroMovelErrorEvent(GTMHelper.Category category,
                                                GTMHelper.SubCategory subCategory,
                                                GTMHelper.Label label){
        // Same category-plus-sub-category layout as the first pushPlayEvent overload, sent under
        // its own error event; all three arguments must be non-null.
        pushEventToDataLayer(Event.EVENT_CLARO_MOVEL_ERROR,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory.toString(),
                        FIELD_LABEL, label.toString()
                ));

    }

    //endregion

    //region Recommendation

    public static void pushRecommendationEvent(String category, GTMHelper.Label label) {
        // All three recommendation overloads accept a null label and send null for it, but none
        // checks the category parts.
        pushEventToDataLayer(Event.EVENT_RECOMMENDATION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category,
                        FIELD_LABEL, label != null ? label.toString() : null
                ));
    }

    /**
     * Both parts are joined by string concatenation, so a null part appears as the text "null".
     */
    public static void pushRecommendationEvent(String category, String subCategory, GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_RECOMMENDATION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category +
                                Hyphen + subCategory,
                        FIELD_LABEL, label != null ? label.toString() : null
                ));
    }


    public static void pushRecommendationEvent(GTMHelper.Category category,
                                               GTMHelper.SubCategory subCategory,
                                               GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_RECOMMENDATION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString() +
                                Hyphen + subCategory.toString(),
                        FIELD_LABEL, label != null ? label.toString() : null
                ));
    }

    //endregion

    //region Player
    public static void pushPlayerEvent(GTMHelper.Category category, String label) {
        // The label string is sent as given, null included.
        pushEventToDataLayer(Event.EVENT_PLAYER,
                DataLayer.mapOf(
                    FIELD_CATEGORY, category.toString(),
                    FIELD_LABEL, label
                ));
    }

    //endregion

    //region Offer
    public static void pushOfferEvent(String[] category, GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_OFFER,
                DataLayer.mapOf(
                        FIELD_CATEGORY, StringUtils.join(Hyphen, category),
                        FIELD_LABEL, label.toString()
                ));
    }

    //endregion

    //region ViewTime

    public static void pushViewTimeEvent(int viewTime, Media media){
        // VOD is the default. A download takes priority over live, so downloaded live content is
        // reported as D2G0, and only LiveContent that is not a download counts as live.
        Event event = Event.EVENT_VIEW_TIME_VOD;
        Content content = media.getContent();
        if(media.isDownload())
            event = Event.EVENT_VIEW_TIME_D2G0;
        else if (content instanceof LiveContent)
            event = Event.EVENT_VIEW_TIME_LIVE;
        // The category here is the raw viewTime int, autoboxed to Integer, not a string as in the
        // other events; the label is the toString of GTMHelper's content label.
        pushEventToDataLayer(event,
                DataLayer.mapOf(
                        FIELD_CATEGORY,viewTime,
                        FIELD_LABEL, GTMHelper.getInstance().getContentLabel(content).toString()
                ));
    }

    //endregion

    //region ContentProviderReport
    public static void pushContentProviderEvent(Event event, Content content){
        // Collects each TV channel's name, in list order, into an array for joining;
        // content.getTvChannel() is called on each step and must not return null.
        String[] channels = new String[content.getTvChannel().size()];
        for(int i = 0; i < content.getTvChannel().size(); ++i){
            channels[i] = content.getTvChannel().get(i).getName();
        }
        // Channels named A and B give the category "A - B". The caller chooses the event here
        // rather than this method fixing one.
        pushEventToDataLayer(event,
                DataLayer.mapOf(
                        FIELD_CATEGORY,StringUtils.join(Hyphen,channels),
                        FIELD_LABEL, GTMHelper.getInstance().getContentLabel(content).toString()));
    }

    //endregion

    //region ContentGenre
    public static void pushContentGenreEvent(Content content, List<String> genres){
        // Converts the list to an array because StringUtils.join takes a String array of parts; a
        // null list throws here.
        String[] gen = genres.toArray(new String[genres.size()]);
        // ["Drama", "Action"] gives "Drama - Action"; an empty list gives NoGenres.
        String genresDef = gen.length > 0 ? StringUtils.join(Hyphen, gen) : NO_GENRES;

        pushEventToDataLayer(Event.EVENT_CONTENT_GENRE,
                DataLayer.mapOf(
                        FIELD_CATEGORY,genresDef,
                        FIELD_LABEL, GTMHelper.getInstance().getStringLabel(content.getTitle()).toString()
                ));
    }

    //endregion

    //region Download

    public static void pushDownloadEvent(GTMHelper.Category category,
                                         GTMHelper.Label label) {
        pushEventToDataLayer(Event.EVENT_DOWNLOAD,
                DataLayer.mapOf(
                        FIELD_CATEGORY, category.toString(),
                        FIELD_LABEL, label.toString()
                ));
    }

    //endregion

    //region Menu

    public static void pushMenuEvent(GTMHelper.Category category,
                                     GTMHelper.Label label){
        pushEventToDataLayer(Event.EVENT_MENU,
                DataLayer.mapOf(
                        FIELD_CATEGORY,category.toString(),
                        FIELD_LABEL,label.toString()
                ));
    }
    //endregion

    //region ContractType

    public static void pushContractTypeEvent(String category, GTMHelper.Label label){
        pushEventToDataLayer(Event.EVENT_CONTRACT_TYPE,
                DataLayer.mapOf(
                        FIELD_CATEGORY,category,
                        FIELD_LABEL,label.toString()
                ));
    }

    //endregion

    //region AssetId

    public static void pushAssetID(GTMHelper.Category category,
                               GTMHelper.SubCategory subCategory,
                               String label){
        pushEventToDataLayer(Event.EVENT_ASSET_ID,
                DataLayer.mapOf(
                        FIELD_CATEGORY,category.toString() +
                                Hyphen + subCategory.toString(),
                        FIELD_LABEL,label
                ));
    }

    public static void pushAssetID(GTMHelper.Category category,
                                   GTMHelper.SubCategory subCategory,
                                   String label, String assetID){
        pushEventToDataLayer(Event.EVENT_ASSET_ID,
                DataLayer.mapOf(
                        FIELD_CATEGORY,category.toString() +
                                Hyphen + subCategory.toString() +
                                Hyphen + assetID,
                        FIELD_LABEL,label
                ));
    }

    //endregion
    
    //region StreamingLag 
    public static void pushStreamingLagEvent(String label, int buffer, int resolution){
        // The category is the device model from Build.MODEL. The label joins the caller's label
        // with the two ints, so "L", 3 and 720 give "L - 3 - 720".
        pushEventToDataLayer(Event.EVENT_STREAMING_LAG,
                DataLayer.mapOf(
                        FIELD_CATEGORY, Build.MODEL,
                        FIELD_LABEL, label + 
                                Hyphen + buffer + 
                                Hyphen + resolution
                ));
    }
    //endregion
    
    //region Ecommerce

    private static void pushEventToDataLayer(Event event, Map<String, Object> map) {
        // Lets callers pass null and still get a map to push; DataLayer.mapOf with no arguments
        // returns an empty map that accepts the puts below.
        if (map == null) {
            map = DataLayer.mapOf();
        }

        // The user is read at push time, so events sent while no user is present carry the
        // undefined contract and an empty username.
        User user = AuthorizationManager.getInstance().getUser();

        // These puts overwrite any event, cd1 or cd2 key already in the caller's map, so this
        // method alone decides those three values.
        map.put(EVENT, event.toString());

        if (user != null) {
            map.put(CONTRACT, user.getDefaultServiceId());
            map.put(USERNAME, user.getCrmAccountId());
        } else {
            map.put(CONTRACT, NetNowApp.getInstance().getApplicationContext().getString(R.string.gtm_undefined));
            map.put(USERNAME, "");
        }

        // Logs the whole map at debug level, including the two user dimensions, before the push.
        Timber.d("pushEventToDataLayer: " + event + " - " + map.toString());

        // Because the map holds an event key, the data layer treats this push as an event, so tags
        // bound to that event name can fire.
        GTMHelper.getInstance().getDataLayer().push(map);
    }

    /**
     * Pushes only the carousel name as a one-entry impression list with no product fields. This
     * push bypasses pushEventToDataLayer, so it adds no event or user keys.
     */
    public static void addEcommerceImpressionInformation(String carouselName) {
        GTMHelper.getInstance()
                .getDataLayer()
                .push(GTM_ECOMMERCE,
                        DataLayer.mapOf(GTM_IMPRESSIONS, DataLayer.listOf(
                                DataLayer.mapOf(GTM_LIST, carouselName))));
    }

    /**
     * Uses pushEvent, which adds productClick as the event, so unlike the impression and detail
     * pushes made with push(key, value), this one is an event. The single product entry carries
     * the content's title and id plus the given position.
     */
    public static void addEcommerceProductClick(Content content, int position, String carouselName) {
        GTMHelper.getInstance()
                .getDataLayer()
                .pushEvent(GTM_PRODUCT_CLICK,
                        DataLayer.mapOf(
                                GTM_ECOMMERCE, DataLayer.mapOf(
                                        GTM_CLICK, DataLayer.mapOf(
                                                GTM_ACTION_FIELD,
                                                DataLayer.mapOf(GTM_LIST, carouselName),
                                                GTM_PRODUCTS,
                                                DataLayer.listOf(
                                                        DataLayer.mapOf(
                                                                GTM_NAME, content.getTitle(),
                                                                GTM_ID, content.getId(),
                                                                GTM_POSITION, position
                                                        )
                                                ))
                                )));
    }

    /**
     * Same nesting as the product click but under detail and with no event name; the list name and
     * position come from extraInfo, which must be non-null, rather than from parameters.
     */
    public static void addEcommerceDetailsClick(Content content, CarouselExtraInfo extraInfo) {
        GTMHelper.getInstance()
                .getDataLayer()
                .push(
                        GTM_ECOMMERCE,
                        DataLayer.mapOf(
                                GTM_DETAIL, DataLayer.mapOf(
                                        GTM_ACTION_FIELD,
                                        DataLayer.mapOf(GTM_LIST, extraInfo.getTitle()),
                                        GTM_PRODUCTS,
                                        DataLayer.listOf(
                                                DataLayer.mapOf(
                                                        GTM_NAME, content.getTitle(),
                                                        GTM_ID, content.getId(),
                                                        GTM_POSITION, extraInfo.getLayoutPosition()
                                                )
                                        ))
                                ));
    }

    /**
     * Pushes the detail structure of addEcommerceDetailsClick again, with null in the list, name,
     * id and position leaves.
     */
    public static void removeEcommerceDetailsClick() {
        GTMHelper.getInstance()
                .getDataLayer()
                .push(
                        GTM_ECOMMERCE,
                        DataLayer.mapOf(
                                GTM_DETAIL, DataLayer.mapOf(
                                        GTM_ACTION_FIELD,
                                        DataLayer.mapOf(GTM_LIST, null),
                                        GTM_PRODUCTS,
                                        DataLayer.listOf(
                                                DataLayer.mapOf(
                                                        GTM_NAME, null,
                                                        GTM_ID, null,
                                                        GTM_POSITION, null
                                                )
                                        ))
                        ));
    }

    //endregion

    //region Settings

    public static void pushSettingsEvent(GTMHelper.Category category, GTMHelper.Label label) {
        // Category and label text only; both must be non-null.
        pushEventToDataLayer(Event.EVENT_SETTINGS,
                DataLayer.mapOf(
                        FIELD_CATEGORY,category.toString(),
                        FIELD_LABEL, label.toString()
                ));
    }

    //endregion

    //region Tracker Analytics

    public static void sendTrackerAnalytics(AnalyticsDimensions dimension, String category, String label) {
        // Sends a Google Analytics event hit through the app tracker instead of the data layer.
        // The custom dimension index is dimension.getValue(), and its value is the lowercased
        // constant name, so a constant FOO sends "foo". The action is the current user's contract
        // name; getUser() is dereferenced directly here, so a user with a contract type must be
        // present.
        NetNowApp.getInstance().getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCustomDimension(dimension.getValue(), dimension.name().toLowerCase())
                        .setCategory(category)
                        .setLabel(label)
                        .setAction(AuthorizationManager.getInstance().getUser().getContractType().getContractName())
                        .build());
    }

    //endregion

    public static void pushGotInterventionEvent(){
        // Sends only a category; the map has no label key at all, whereas the fingerprint event
        // sends its label as null.
        pushEventToDataLayer(Event.EVENT_INTERVENTION,
                DataLayer.mapOf(
                        FIELD_CATEGORY, GTMHelper.Category.GOT.toString()
                ));
    }
}
