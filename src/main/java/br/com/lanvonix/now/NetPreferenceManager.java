/*
 * Stores and reads the app's persisted settings in one private SharedPreferences file, using a
 * lazily created singleton. Simple flags and numbers are stored as native preference values, while
 * objects such as the home cache, reminders, pending stop and download lists, review info, login
 * provider and API config are stored as Gson JSON strings. Each getter returns a fixed default
 * when its key is absent. Purchase and parental PIN settings and fingerprint opt-outs are kept per
 * account, because their keys add the current user's CRM account id, so that user must be set
 * before they are called.
 */
package br.com.lanvonix.now;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.com.lanvonix.now.data.api.config.LoginProvider;
import br.com.lanvonix.now.data.api.config.model.ConfigAvsClient;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.content.TvChannelDeserializer;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Reminder;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.dorsafen.download.PendingNotifyDownload;
import br.com.lanvonix.now.ui.login.Credentials;
import br.com.lanvonix.now.ui.player.PendingStopContent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Classe responsável por gerenciar o SharedPreferences do {@link FlavorApp}.
 */
public class NetPreferenceManager {

    /**
     * Preference key names; the string values, not the constant names, are what sit on disk, so
     * editing a value orphans data already saved under the old text.
     */
    private final static String FIRST_LAUNCH = "FirstLaunch";
    private final static String MULTITELEI = "Multitelei";
    private static final String MULTITELEI_WALKTHROUGH_SEEN = "MultiteleiWalkthroughSeen";
    public static final String CURRENT_USERNAME_IN_ENCRYPTED_CREDENTIALS = "CurrentUsernameInEncryptedCredentials";
    public static final String CURRENT_CRMACCOUNTID_ENCRYPTED_CREDENTIALS = "CurrentCrmAccountIdEncryptedCredentials";
    private static final String REVIEW_INFO = "ReviewInfo";
    public static final String DTG_WIFI_ONLY = "DTGWifiOnly";
    public static final String DTG_FIRST_DOWNLOAD = "DTGFirstDownload";
    public static final String DTG_QUALITY = "DTGQuality";
    public static final String DTG_PAUSE_BY_USER = "DTGPauseByUser";
    private static final String REMINDERS = "Reminders";
    public static final String HOME_CACHE = "HomeCache";
    public static final String HIGHLIGHT_LIVE_CONTENT = "HighlightLiveContent";

    /**
     * These prefixes are never used alone: every access appends the current user's CRM account id,
     * e.g. "PurchasePinEnabled" + "123" gives the key "PurchasePinEnabled123".
     */
    private static final String FINGERPRINT_PURCHASE_NEVER = "FingerprintPurchaseNever";
    private static final String FINGERPRINT_PARENTAL_NEVER = "FingerprintParentalNever";
    private static final String PURCHASE_PIN_ENABLED = "PurchasePinEnabled";
    private static final String PURCHASE_PREFERENCE_SETTED = "PurchasePreferenceSetted";
    /**
     * The stored text is "ParentalRemoved" even though the constant reads as "setted"; keep the
     * value as is so existing installs still find their flag.
     */
    private static final String PARENTAL_CONTROL_SETTED = "ParentalRemoved";
    private static final String PARENTAL_CONTROL_ENABLED = "ParentalControlEnabled";
    public static final String PARENTAL_CONTROL_PIN = "ParentalControlPin";
    public static final String PURCHASE_PIN = "PurchasePin";
    /**
     * This class has no dedicated setter for this key or the two CURRENT_* keys above, so
     * savePreference with the public constant is the write path it offers.
     */
    public static final String USER_ENCRYPTED_CREDENTIALS = "UserEncryptedCredentials";

    public static final String PUSH_NOTIFICATION_ENDPOINT = "PushNotificationEndpoint";
    public static final String PUSH_NOTIFICATION_TOKEN = "PushNotificationToken";
    static final String REMINDER_UPDATED = "RemindersUpdated";
    private static final String SCHEDULED_REMINDERS = "ScheduledReminders";

    private static final String GOT_INTERVENTION = "GameOfThronesIntervention";
    public static final String SYNCRONIZED_PURCHASE_TIME = "SyncronizedPurchaseTime";
    public static final String VOUCHER_EXPIRED_MODAL_TIME = "VoucherExpiredModalTime";
    public static final String PENDING_STOP_CONTENT = "PendingStopContent";

    public static final String USER_NAME_KEY = "UserName";
    private static final String LOGIN_PROVIDER = "loginProvider";


    public static final String PENDING_NOTIFY_DOWNNLOAD = "PendingNotifyDownload";

    private static final String CONTENT = "content";
    private static final String API_CONFIGS = "ApiConfigs";
    public static final String SMART_TV_INTERVENTATION = "SmartTVInterventation";
    private static final String SMART_TV_INTERVENTION_ACTIVATE_SMART_TV = "SmartTVInterventationActivate";
    private static final String MAX_BITRATE_QUALITY = "MaxBitrateQuality";
    /**
     * Name of the SharedPreferences file; changing it makes every getter see an empty store and
     * fall back to its default.
     */
    private static final String SHARED_PREFERENCES_KEY = "netNow";


    /**
     * Backing store obtained once in the constructor and shared by every getter and setter.
     */
    private final SharedPreferences settings;

    private static NetPreferenceManager instance = null;

    private NetPreferenceManager() {
        // Uses the application-level context from FlavorApp, so the store outlives any single
        // screen.
        settings = FlavorApp.getInstance().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on first call and returns the same one afterwards; there is no
     * synchronization around the null check.
     */
    public static NetPreferenceManager getInstance() {
        if (instance == null) {
            instance = new NetPreferenceManager();
        }
        return instance;
    }

    /**
     * Writes any value under the given key, choosing the typed put by runtime class and falling
     * back to JSON for everything else. It returns true only when no exception was thrown while
     * building and applying the edit.
     */
    public <T> boolean savePreference(String key, T value) {
        boolean saved = false;
        try {
            SharedPreferences.Editor editor = settings.edit();
            // Only Integer, String, Boolean and Long get native storage; a Float or Double falls
            // through to JSON and must be read back with getString, not getFloat.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Also reached for a null value, which matches none of the instanceof checks; Gson
                // writes it as the JSON text "null" instead of removing the key.
                editor.putString(key, FlavorApp.getInstance().getGson().toJson(value));
            }
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // later getter in the same process already sees the value.
            editor.apply();
            saved = true;
        } catch (Exception e) {
            Timber.e(e, "savePreference");
        }
        return saved;
    }

    /**
     * Parses the cached home Category with adapters for Content, LiveContent and TvChannel, which
     * the shared Gson from FlavorApp is not given here. With no cache saved, the null string makes
     * Gson return null.
     */
    public Category getHomeCache() {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Content.class, new ContentDeserializer())
                .registerTypeAdapter(LiveContent.class, new ContentDeserializer())
                .registerTypeAdapter(TvChannel.class, new TvChannelDeserializer())
                .create();

        return gson.fromJson(settings.getString(HOME_CACHE, null), Category.class);
    }

    /**
     * Despite the key name, the stored string is a JSON User object, which is parsed back here;
     * returns null when nothing is saved.
     */
    public User getUserPreference() {
        String username = settings.getString(USER_NAME_KEY, null);
        return FlavorApp.getInstance().getGson().fromJson(username, User.class);
    }

    public String getPushNotificationEndpointPreference() {
        return settings.getString(PUSH_NOTIFICATION_ENDPOINT, null);
    }

    public String getPushNotificationTokenPreference() {
        return settings.getString(PUSH_NOTIFICATION_TOKEN, null);
    }

    public String getHighlighLiveContent() {
        return settings.getString(HIGHLIGHT_LIVE_CONTENT, null);
    }

    /**
     * Deletes the key so the next read yields the getter's default; like savePreference it reports
     * only whether an exception occurred.
     */
    public boolean removePreference(String key) {
        boolean removed = false;
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            editor.apply();
            removed = true;
        } catch (Exception e) {
            Timber.e(e, "removePreference");
        }
        return removed;
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until setFirstLaunch
        // stores false.
        return settings.getBoolean(FIRST_LAUNCH, true);
    }

    public boolean isMultileiMuted() {
        return settings.getBoolean(MULTITELEI, false);
    }

    /**
     * One-way switch: only true is ever written here, and no method in this class sets it back to
     * false.
     */
    public void setMultileiMuted() {
        savePreference(MULTITELEI, true);
    }

    public void setFirstLaunch() {
        savePreference(FIRST_LAUNCH, false);
    }

    public void setMultiteleiWalkthroughSeen() {
        Timber.d("setMultiteleiWalkthroughSeen: ");
        savePreference(MULTITELEI_WALKTHROUGH_SEEN, true);
    }

    public boolean isMultileiWalkthroughSeen() {
        Timber.d("isMultileiWalkthroughSeen: ");
        return settings.getBoolean(MULTITELEI_WALKTHROUGH_SEEN, false);
    }


    /**
     * Downloads are Wi-Fi-only by default until a false value is saved under DTG_WIFI_ONLY.
     */
    public boolean getWifiOnly() {
        return settings.getBoolean(DTG_WIFI_ONLY, true);
    }

    /**
     * Returns -1 when no quality was chosen, which callers can treat as "not set".
     */
    public int getQuality() {
        return settings.getInt(DTG_QUALITY, -1);
    }

    public boolean isPauseByUser() {
        return settings.getBoolean(DTG_PAUSE_BY_USER, false);
    }

    /**
     * Reads the list stored under REMINDERS with the shared Gson; returns null when the key is
     * missing, unlike getPendingStopContent, which returns an empty list.
     */
    public List<LiveContent> getReminders() {
        Type type = new TypeToken<ArrayList<LiveContent>>() {
        }.getType();
        String remindersJson = settings.getString(REMINDERS, null);
        return FlavorApp.getInstance().getGson().fromJson(remindersJson, type);
    }

    /**
     * Uses the same custom adapters as getHomeCache, so Content, LiveContent and TvChannel fields
     * inside each Reminder are built by those deserializers.
     */
    public List<Reminder> getScheduledReminders() {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Content.class, new ContentDeserializer())
                .registerTypeAdapter(LiveContent.class, new ContentDeserializer())
                .registerTypeAdapter(TvChannel.class, new TvChannelDeserializer())
                .create();

        // The TypeToken carries the generic ArrayList<Reminder> type, which a plain class literal
        // cannot express, so Gson builds Reminder objects rather than maps.
        Type type = new TypeToken<ArrayList<Reminder>>() {
        }.getType();
        String remindersJson = settings.getString(SCHEDULED_REMINDERS, null);
        return gson.fromJson(remindersJson, type);
    }

    public boolean isOldSchedulesUpdated() {
        return settings.getBoolean(REMINDER_UPDATED, false);
    }

    /**
     * Overwrites the reminders entry with JSON "null" (which getReminders parses back to null),
     * then marks the migration done so isOldSchedulesUpdated returns true afterwards.
     */
    public void clearOldReminders() {
        savePreference(REMINDERS, null);
        savePreference(REMINDER_UPDATED, true);
    }

    /**
     * Stored as JSON through savePreference's fallback branch and read back by
     * getScheduledReminders.
     */
    public void setScheduledReminders(List<Reminder> scheduledReminders) {
        savePreference(SCHEDULED_REMINDERS, scheduledReminders);
    }

    /**
     * Returns a fresh empty list when nothing is stored, so callers can add to it and save it back
     * without a null check.
     */
    public List<PendingStopContent> getPendingStopContent() {
        Type type = new TypeToken<ArrayList<PendingStopContent>>() {
        }.getType();
        List<PendingStopContent> pendingStopContentList;
        if (settings.getString(NetPreferenceManager.PENDING_STOP_CONTENT, null) == null) {
            pendingStopContentList = new ArrayList<>();
        } else {

            // This Gson registers only the Content and LiveContent adapters, not the TvChannel one
            // used by the other content readers.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Content.class, new ContentDeserializer())
                    .registerTypeAdapter(LiveContent.class, new ContentDeserializer())
                    .create();

            // Reads the stored string a second time instead of reusing the value checked above;
            // both reads see the same in-memory preference.
            pendingStopContentList = gson.fromJson(settings.getString(NetPreferenceManager.PENDING_STOP_CONTENT, null), type);
        }
        return pendingStopContentList;
    }


    /**
     * Same empty-list-on-missing rule as getPendingStopContent, but parsed with the shared Gson
     * and no extra adapters.
     */
    public List<PendingNotifyDownload> getPendingNotifyDownload() {
        Type type = new TypeToken<ArrayList<PendingNotifyDownload>>() {
        }.getType();
        List<PendingNotifyDownload> pendingNotifyDownloadList;
        if (settings.getString(NetPreferenceManager.PENDING_NOTIFY_DOWNNLOAD, null) == null) {
            pendingNotifyDownloadList = new ArrayList<>();
        } else {
            pendingNotifyDownloadList = FlavorApp.getInstance().getGson().fromJson(settings.getString(NetPreferenceManager.PENDING_NOTIFY_DOWNNLOAD, null), type);
        }
        return pendingNotifyDownloadList;
    }

    /**
     * Takes the full key from the caller, so any key name can be passed; no account id is appended
     * here.
     */
    public String getEncryptedPin(String pinName) {
        return settings.getString(pinName, null);
    }

    /**
     * The account id is looked up from AuthorizationManager on every call, so a flag saved while
     * one account is current is not seen under another.
     */
    public boolean isFingerprintPurchaseMuted() {
        return settings.getBoolean(FINGERPRINT_PURCHASE_NEVER + AuthorizationManager.getInstance().getUser().getCrmAccountId(), false);
    }

    public boolean isFingerprintParentalMuted() {
        return settings.getBoolean(FINGERPRINT_PARENTAL_NEVER + AuthorizationManager.getInstance().getUser().getCrmAccountId(), false);
    }

    public void setFingerprintPurchaseMuted(final boolean fingerprintPurchaseNever) {
        savePreference(FINGERPRINT_PURCHASE_NEVER + AuthorizationManager.getInstance().getUser().getCrmAccountId(), fingerprintPurchaseNever);
    }

    public void setFingerprintParentalMuted(final boolean fingerprintParentalNever) {
        savePreference(FINGERPRINT_PARENTAL_NEVER + AuthorizationManager.getInstance().getUser().getCrmAccountId(), fingerprintParentalNever);
    }


    /**
     * True until something stores false under DTG_FIRST_DOWNLOAD.
     */
    public boolean isFirstDownload() {
        return settings.getBoolean(DTG_FIRST_DOWNLOAD, true);
    }

    public void saveReviewInfo(boolean showReview) {
        // Multiplying by the long literal 1000L forces long arithmetic for the timestamp; the 902
        // argument and showReview go straight into the ReviewInfo that is saved as JSON.
        savePreference(REVIEW_INFO, new ReviewInfo(TimeManager.getInstance().getCurrentUnixTime() * 1000L, 902, showReview));
    }

    /**
     * Returns null when no review info was ever saved.
     */
    public ReviewInfo getReviewInfo() {
        String reviewInfoJson = settings.getString(REVIEW_INFO, null);
        return FlavorApp.getInstance().getGson().fromJson(reviewInfoJson, ReviewInfo.class);
    }

    public boolean isPurchasePinPreferenceSetted() {
        return settings.getBoolean(PURCHASE_PREFERENCE_SETTED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), false);
    }

    public void setPurchasePinPreferenceSetted(boolean setted) {
        savePreference(PURCHASE_PREFERENCE_SETTED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), setted);
    }

    public boolean isParentalControlPreferenceSetted() {
        return settings.getBoolean(PARENTAL_CONTROL_SETTED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), false);
    }

    public void setParentalControlPreferenceSetted(boolean setted) {
        savePreference(PARENTAL_CONTROL_SETTED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), setted);
    }

    public boolean isPurchasePinEnabled() {
        // Defaults to true, so the purchase PIN counts as enabled for an account that never stored
        // this flag.
        return settings.getBoolean(PURCHASE_PIN_ENABLED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), true);
    }

    public void setPurchasePinEnabled(boolean purchasePinEnabled) {
        savePreference(PURCHASE_PIN_ENABLED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), purchasePinEnabled);
    }


    /**
     * Shown by default; only a stored false hides it.
     */
    public boolean showGotIntervention() {
        return settings.getBoolean(GOT_INTERVENTION, true);
    }

    /**
     * Unlike most setters here, this returns savePreference's result so callers can tell whether
     * the write went through.
     */
    public boolean setGotInterventionVisibilityRule(boolean gotIntervention) {
        return savePreference(GOT_INTERVENTION, gotIntervention);
    }

    /**
     * Off by default, in contrast to the intervention above, which is on by default.
     */
    public boolean showSmartTvInterventation() {
        return settings.getBoolean(SMART_TV_INTERVENTATION, false);
    }

    public boolean setSmartTvInterventation(boolean smartTvInterventation) {
        return savePreference(SMART_TV_INTERVENTATION, smartTvInterventation);
    }

    public boolean showSmartTvInterventationActivateSmart() {
        return settings.getBoolean(SMART_TV_INTERVENTION_ACTIVATE_SMART_TV, false);
    }

    public boolean setSmartTvInterventationActivateSmart(boolean smartTvInterventationActiveTvSmart) {
        return savePreference(SMART_TV_INTERVENTION_ACTIVATE_SMART_TV, smartTvInterventationActiveTvSmart);
    }

    public boolean isParentalControlEnabled() {
        // Parental control also defaults to enabled for accounts with no stored value.
        return settings.getBoolean(PARENTAL_CONTROL_ENABLED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), true);
    }

    public void setParentalControlEnabled(boolean parentalControlEnabled) {
        savePreference(PARENTAL_CONTROL_ENABLED + AuthorizationManager.getInstance().getUser().getCrmAccountId(), parentalControlEnabled);
    }

    /**
     * Base64-encodes the given bytes with DEFAULT flags, which end the output with a newline, e.g.
     * the UTF-8 bytes of "1234" give "MTIzNA==" plus a line break.
     */
    public static String encryptPin(byte[] stringToEncrypt) {
        return Base64.encodeToString(stringToEncrypt, Base64.DEFAULT);
    }

    /**
     * Reverses encryptPin and reads the bytes as UTF-8, so a round trip only matches if the caller
     * encoded with UTF-8. Null input, or text that is not valid Base64, yields null; in the latter
     * case the failure is only logged.
     */
    public static String decryptPin(String encryptedPin) {
        String decryptPin = null;
        if (encryptedPin != null) {
            try {
                // Base64.decode ignores the trailing newline that encryptPin adds.
                byte[] stringToDecrypt = Base64.decode(encryptedPin, Base64.DEFAULT);
                decryptPin = new String(stringToDecrypt, "UTF-8");
            } catch (Exception e) {
                Timber.d("Decrypt process failed: " + e.toString());
            }
        }
        return decryptPin;
    }

    public String getSavedPurchasePin() {
        // Returns the stored Base64 string as is; pass it to decryptPin to get the plain PIN.
        return settings.getString(PURCHASE_PIN + AuthorizationManager.getInstance().getUser().getCrmAccountId(), null);
    }

    public void setSavedPurchasePin(String pinEncrypted) {
        savePreference(PURCHASE_PIN + AuthorizationManager.getInstance().getUser().getCrmAccountId(), pinEncrypted);
    }

    /**
     * Removes this account's purchase PIN and then forces the enabled flag back to true, so the
     * account is left asking for a PIN with none saved.
     */
    public void clearPurchaseSavedPinWithoutFingerprint() {
        removePreference(PURCHASE_PIN + AuthorizationManager.getInstance().getUser().getCrmAccountId());
        setPurchasePinEnabled(true);
    }

    public String getSavedParentalPin() {
        return settings.getString(PARENTAL_CONTROL_PIN + AuthorizationManager.getInstance().getUser().getCrmAccountId(), null);
    }

    public void setSavedParentalPin(String pinEncrypted) {
        savePreference(PARENTAL_CONTROL_PIN + AuthorizationManager.getInstance().getUser().getCrmAccountId(), pinEncrypted);
    }

    /**
     * Same two steps for the parental PIN: drop the saved PIN, then re-enable parental control for
     * this account.
     */
    public void clearParentalSavedPinWithoutFingerprint() {
        removePreference(PARENTAL_CONTROL_PIN + AuthorizationManager.getInstance().getUser().getCrmAccountId());
        setParentalControlEnabled(true);
    }

    /**
     * Returns the raw JSON text, while getCredentials parses the same entry into a Credentials
     * object.
     */
    public String getUserEncryptedCredentials(){
        return settings.getString(USER_ENCRYPTED_CREDENTIALS, null);
    }
    public Credentials getCredentials(){
        return FlavorApp.getInstance().getGson().fromJson(settings.getString(USER_ENCRYPTED_CREDENTIALS, null), Credentials.class);
    }

    public String getCurrentUsernameInEncryptedCredentials() {
        return settings.getString(CURRENT_USERNAME_IN_ENCRYPTED_CREDENTIALS, null);
    }

    public String getCurrentCrmAccountIdInEncryptedCredentials() {
        return settings.getString(CURRENT_CRMACCOUNTID_ENCRYPTED_CREDENTIALS, null);
    }

    public void setLoginProviders(LoginProvider loginProvider){
        savePreference(LOGIN_PROVIDER,loginProvider);
    }

    /**
     * The TypeToken here is for a non-generic class, so it works the same as passing
     * LoginProvider.class.
     */
    public LoginProvider getLoginProviders(){
        Type type = new TypeToken<LoginProvider>() {
        }.getType();
        return FlavorApp.getInstance().getGson().fromJson(settings.getString(LOGIN_PROVIDER,null),type);
    }

    public Long expiredVoucherModalPresentedTime(){
        // With no stored time, the default is the current moment, so each call on an empty key
        // returns a different value.
        return settings.getLong(VOUCHER_EXPIRED_MODAL_TIME, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Returns 0 when no sync time was saved, which sorts before any real timestamp.
     */
    public Long lastSyncTime(){
        return settings.getLong(SYNCRONIZED_PURCHASE_TIME, 0l);
    }

    public void setApiConfigSettings(ConfigAvsClient configAvsClient){
        savePreference(API_CONFIGS,configAvsClient);
    }

    public ConfigAvsClient getApiConfigSettings(){
          return FlavorApp.getInstance().getGson().fromJson(settings.getString(API_CONFIGS,null),ConfigAvsClient.class);
    }

    /**
     * Integer.MAX_VALUE is the default when no cap was saved, so any comparison against it finds
     * no limit.
     */
    public Integer getMaxBitrateQuality(){
        return settings.getInt(MAX_BITRATE_QUALITY,Integer.MAX_VALUE);
    }

    public void setMaxBitrateQuality(Integer maxBitratePreviousChange){
        savePreference(MAX_BITRATE_QUALITY,maxBitratePreviousChange);
    }

    /**
     * Parses the saved API config again and returns the banners' live map. It returns null when
     * there is no config or the config has no banners.
     */
    public HashMap<String,List<Integer>> getChannelsLiveListID(){
        ConfigAvsClient configAvsClient = FlavorApp.getInstance().getGson().fromJson(settings.getString(API_CONFIGS,null),ConfigAvsClient.class);
        if(configAvsClient != null && configAvsClient.getBanners() != null ) {
            return configAvsClient.getBanners().getLive();
        }
        return null;
    }
}
