/*
 * Keeps the service's identifiers in plain fields and every other setting as a string in a map
 * guarded by its own lock. init fills that map with defaults, and parseConfig replaces it from a
 * configuration XML. parseConfig walks the XML with a pull parser, writes the attributes and
 * element texts it recognises into a copy of the map, and swaps the copy in only after the whole
 * document has been read. Typed getters read a string back and convert it, falling back to 0 or
 * false. The monitor server host is resolved to an IP on a serial AsyncTask, and the result is
 * written back only if the host setting has not changed in the meantime.
 */
package com.lannebex.vdc;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Configuration/settings received from XML
 */
final class Configuration {

    /**
     * Log tag for every Log call in this class, including those made from IpUpdateTask.
     */
    public static final String TAG = "Configuration";

    // Persisted configuration/properties
    private String userId;
    /**
     * Decides which user ID field getUserId returns and whether setUserId keeps its argument. It
     * must not be null, because both methods unbox it in an if condition and would throw
     * NullPointerException.
     */
    private Boolean encodeUserId;
    /**
     * Returned by getUserId in place of userId while encodeUserId is true.
     */
    private String userIdEncoded;
    private String appId;
    /**
     * Reset to "0" rather than "" by resetIdentifiers, as appVersion is.
     */
    private String meId;
    private String appVersion;
    private String loginProtocol;
    private String subscriberId;
    /**
     * Same role for the subscriber ID as encodeUserId has for the user ID. It is also unboxed by
     * its getter and setter, so it must not be null.
     */
    private Boolean encodeSubscriberId;
    private String subscriberIdEncoded;
    /**
     * Keys are ConfigFields names and values are strings or null. Every read and write in this
     * class takes synchronized (settings), so the field is final and the lock object never
     * changes.
     */
    private final Map<String, String> settings;

    /**
     * Order matters: init writes into settings, so the map must exist first. init also starts an
     * IP lookup for the default monitor server, so each default-built Configuration starts one
     * background task.
     */
    public Configuration() {
        resetIdentifiers();
        settings = new HashMap<>();
        init();
    }

    /**
     * Copies without running init: no defaults are written and no IP lookup starts. The new object
     * holds exactly the other's identifiers and map entries, including any MONITOR_SERVER_IP
     * already resolved there.
     */
    public Configuration(Configuration configuration) {
        settings = new HashMap<>();
        setConfiguration(configuration);
    }

    /**
     * Copy identifiers and settings from another configuration
     *
     * @param configuration configuration that will fill (all fields) current configuration
     */
    void setConfiguration(Configuration configuration) {
        // The identifier fields are copied without any lock. Only the map copy below is guarded,
        // and by this object's lock, not by the source's.
        setIdentifiers(configuration);
        synchronized (settings) {
            // The argument must be a different instance: with the same one, clear() would empty
            // the very map that putAll then reads, leaving no settings at all.
            settings.clear();
            settings.putAll(configuration.settings);
        }
    }

    /**
     * Get user ID, encoded or not
     *
     * @return user ID
     */
    public String getUserId() {
        // Unboxes encodeUserId. For example, after setEncodeUserId(true) and
        // setUserIdEncoded("x"), this returns "x" whatever userId holds. With the flag false it
        // returns the plain userId.
        if (encodeUserId) {
            return userIdEncoded;
        } else {
            return userId;
        }
    }

    /**
     * Save user ID, or clear it if user ID is encoded
     *
     * @param userId user ID
     */
    public void setUserId(String userId) {
        // Call order matters: setEncodeUserId must run before this. While encoding is on, the
        // argument is dropped and userId becomes "", so a later switch back to false shows ""
        // until setUserId is called again.
        if (!encodeUserId) {
            this.userId = userId;
        } else {
            this.userId = "";
        }
    }

    /**
     * Get encoded user ID
     *
     * @return encoded user ID
     */
    public String getUserIdEncoded() {
        return userIdEncoded;
    }

    /**
     * Save encoded user ID
     *
     * @param userIdEncoded encoded user ID
     */
    public void setUserIdEncoded(String userIdEncoded) {
        // Stored as given, whatever the flag says. getUserId reads it only while encodeUserId is
        // true.
        this.userIdEncoded = userIdEncoded;
    }

    /**
     * Get is user ID encoded value or not
     *
     * @return true if user ID is encoded
     */
    public Boolean getEncodeUserId() {
        return encodeUserId;
    }

    /**
     * Save is user ID encoded value or not
     *
     * @param encodeUserId true if user ID is encoded
     */
    public void setEncodeUserId(Boolean encodeUserId) {
        // Changing the flag does not touch either stored ID; it only changes which one the getter
        // returns and how the next setUserId behaves.
        this.encodeUserId = encodeUserId;
    }

    /**
     * Get subscriber ID, encoded or not
     *
     * @return subscriber ID
     */
    public String getSubscriberId() {
        // Mirrors getUserId: returns subscriberIdEncoded while encodeSubscriberId is true,
        // otherwise the plain subscriberId.
        if (encodeSubscriberId) {
            return subscriberIdEncoded;
        } else {
            return subscriberId;
        }
    }

    /**
     * Save subscriber ID, or clear it if subscriber ID is encoded
     *
     * @param subscriberId subscriber ID
     */
    public void setSubscriberId(String subscriberId) {
        // Like setUserId, this depends on setEncodeSubscriberId having been called first. With
        // encoding on, the plain value is cleared to "" instead of stored.
        if (!encodeSubscriberId) {
            this.subscriberId = subscriberId;
        } else {
            this.subscriberId = "";
        }
    }

    /**
     * Get encoded subscriber ID
     *
     * @return encoded subscriber ID
     */
    public String getSubscriberIdEncoded() {
        return subscriberIdEncoded;
    }

    /**
     * Save encoded subscriber ID
     *
     * @param subscriberIdEncoded encoded subscriber ID
     */
    public void setSubscriberIdEncoded(String subscriberIdEncoded) {
        // Kept regardless of the flag; only getSubscriberId's choice depends on
        // encodeSubscriberId.
        this.subscriberIdEncoded = subscriberIdEncoded;
    }

    /**
     * Get is subscriber ID encoded value or not
     *
     * @return true if subscriber ID is encoded
     */
    public Boolean getEncodeSubscriberId() {
        // May return null only if null was passed to setEncodeSubscriberId or copied from another
        // instance; resetIdentifiers sets false.
        return encodeSubscriberId;
    }

    /**
     * Save is subscriber ID encoded value or not
     *
     * @param encodeSubscriberId true if subscriber ID is encoded
     */
    public void setEncodeSubscriberId(Boolean encodeSubscriberId) {
        // Passing null here would make the next getSubscriberId or setSubscriberId throw when the
        // flag is unboxed.
        this.encodeSubscriberId = encodeSubscriberId;
    }

    /**
     * Get application ID
     *
     * @return application ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Save application ID
     *
     * @param appId application ID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Get ME id
     *
     * @return ME id
     */
    public String getMeId() {
        // After resetIdentifiers this is "0", not empty.
        return meId;
    }

    /**
     * Save ME id
     *
     * @param meId ME id
     */
    public void setMeId(String meId) {
        this.meId = meId;
    }

    /**
     * Get application version
     *
     * @return application version
     */
    public String getAppVersion() {
        // After resetIdentifiers this is "0", not empty.
        return appVersion;
    }

    /**
     * Save application version
     *
     * @param appVersion application version
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Get login protocol
     *
     * @return login protocol
     */
    public String getLoginProtocol() {
        // Null after resetIdentifiers. Use hasLoginProtocol to test for a value.
        return loginProtocol;
    }

    /**
     * Check if login protocol set
     *
     * @return true if set
     */
    public boolean hasLoginProtocol() {
        // TextUtils.isEmpty treats null and "" alike, so this is false right after
        // resetIdentifiers, which sets null, and also after setLoginProtocol("").
        return !TextUtils.isEmpty(loginProtocol);
    }

    /**
     * Save login protocol
     *
     * @param loginProtocol login protocol
     */
    public void setLoginProtocol(String loginProtocol) {
        this.loginProtocol = loginProtocol;
    }

    /**
     * Retrieves string parameter by name
     *
     * @param name parameter name
     * @return parameter string
     */
    String get(String name) {
        // A missing key and a key mapped to null (by setNull, or ASSETS_USER_ID after init) both
        // read as "", so callers cannot tell them apart. Taking the lock means a read never
        // overlaps a parseConfig run, which holds the same lock for its whole parse.
        synchronized (settings) {
            String valueString = settings.get(name);
            if (valueString == null) {
                valueString = "";
            }
            return valueString;
        }
    }

    /**
     * Retrieves integer parameter by name
     *
     * @param name parameter name
     * @return parameter integer
     */
    Integer getInt(String name) {
        // Converts the string from get. A missing key parses "" and lands in the catch. For
        // example, "5" gives 5; an absent key gives 0 plus an error log; "5000000000" exceeds the
        // int range and also gives 0.
        int value;
        try {
            value = Integer.valueOf(get(name));
        } catch (NumberFormatException exception) {
            value = 0;
            Log.e(TAG, "Can't convert value " + name, exception);
        }
        return value;
    }

    /**
     * Retrieves long parameter by name
     *
     * @param name parameter name
     * @return parameter long
     */
    Long getLong(String name) {
        // Same fallback as getInt but with a 64-bit range. "600000" gives 600000L, while "", "abc"
        // or a missing key give 0L and log an error.
        long value;
        try {
            value = Long.valueOf(get(name));
        } catch (NumberFormatException exception) {
            value = 0L;
            Log.e(TAG, "Can't convert value " + name, exception);
        }
        return value;
    }

    /**
     * Retrieves boolean parameter by name
     *
     * @param name parameter name
     * @return parameter boolean
     */
    Boolean is(String name) {
        // Boolean.valueOf(String) yields true only for "true" in any letter case. "yes", "1", ""
        // and a missing key all give false. The flags stored by init and parseConfig are written
        // as "true" or "false" by String.valueOf, so they read back correctly.
        boolean value;
        try {
            value = Boolean.valueOf(get(name));
        } catch (NumberFormatException exception) {
            value = false;
            Log.e(TAG, "Can't convert value " + name, exception);
        }
        return value;
    }

    /**
     * Update string parameter by name
     *
     * @param name parameter name
     * @param value parameter string
     */
    void update(String name, String value) {
        // Unlike set, a null or empty value leaves the existing entry untouched instead of
        // overwriting it. The typed overloads below route through here, so they inherit this skip.
        if (!TextUtils.isEmpty(value)) {
            synchronized (settings) {
                settings.put(name, value);
            }
        }
    }

    /**
     * Update string parameter by name in map
     *
     * @param map specific temporary map
     * @param name parameter name
     * @param value parameter string
     */
    void update(Map<String, String> map, String name, String value) {
        // Writes to the caller's map without taking a lock. parseConfig calls it only on its
        // private copy, while it already holds the settings lock. As with the shared-map version,
        // empty values leave the entry as it was.
        if (!TextUtils.isEmpty(value)) {
            map.put(name, value);
        }
    }

    /**
     * Update integer parameter by name
     *
     * @param name parameter name
     * @param value parameter integer
     */
    void update(String name, Integer value) {
        // Null is ignored. Otherwise the value is stored as decimal text; for example, 5 becomes
        // "5", which getInt parses back to 5.
        if (value != null) {
            update(name, String.valueOf(value));
        }
    }

    /**
     * Update integer parameter by name in map
     *
     * @param map specific temporary map
     * @param name parameter name
     * @param value parameter integer
     */
    void update(Map<String, String> map, String name, Integer value) {
        // Map variant used by parseConfig. A null Integer leaves the map entry as it was.
        if (value != null) {
            update(map, name, String.valueOf(value));
        }
    }

    /**
     * Update long parameter by name
     *
     * @param name parameter name
     * @param value parameter long
     */
    void update(String name, Long value) {
        // For example, 600000L is stored as "600000". Null is skipped rather than clearing the
        // key.
        if (value != null) {
            update(name, String.valueOf(value));
        }
    }

    /**
     * Update long parameter by name in map
     *
     * @param map specific temporary map
     * @param name parameter name
     * @param value parameter long
     */
    void update(Map<String, String> map, String name, Long value) {
        // Map variant used by parseConfig for every value that goes through XmlParser.parseLong,
        // such as intervals and delays.
        if (value != null) {
            update(map, name, String.valueOf(value));
        }
    }

    /**
     * Update boolean parameter by name
     *
     * @param name parameter name
     * @param value parameter boolean
     */
    void update(String name, Boolean value) {
        // Booleans become "true" or "false", the exact forms that is() reads back as true and
        // false.
        if (value != null) {
            update(name, String.valueOf(value));
        }
    }

    /**
     * Update boolean parameter by name in map
     *
     * @param map specific temporary map
     * @param name parameter name
     * @param value parameter boolean
     */
    void update(Map<String, String> map, String name, Boolean value) {
        // parseConfig passes the result of a "yes" comparison here, so every active flag it writes
        // is "true" or "false".
        if (value != null) {
            update(map, name, String.valueOf(value));
        }
    }

    /**
     * Set string parameter by name
     *
     * @param name parameter name
     * @param value parameter string
     */
    void set(String name, String value) {
        // Stores the value as given, including null or "". It replaces any earlier entry, which
        // update would not do for such values.
        synchronized (settings) {
            settings.put(name, value);
        }
    }

    /**
     * Keeps the key but maps it to null, which HashMap allows. get later turns that null into "".
     */
    void setNull(String name) {
        synchronized (settings) {
            settings.put(name, null);
        }
    }

    /**
     * Set integer parameter by name
     *
     * @param name parameter name
     * @param value parameter integer
     */
    void set(String name, Integer value) {
        // Unlike update, a null value is not skipped: it replaces any stored value with a null
        // entry through setNull.
        if (value != null) {
            set(name, String.valueOf(value));
        } else {
            setNull(name);
        }
    }

    /**
     * Set long parameter by name
     * @param name parameter name
     * @param value parameter long
     */
    void set(String name, Long value) {
        // Same rule as the Integer version: null becomes a null entry, anything else its decimal
        // text.
        if (value != null) {
            set(name, String.valueOf(value));
        } else {
            setNull(name);
        }
    }

    /**
     * Set boolean parameter by name
     *
     * @param name parameter name
     * @param value parameter boolean
     */
    void set(String name, Boolean value) {
        // Null clears to a null entry; true and false are stored as "true" and "false".
        if (value != null) {
            set(name, String.valueOf(value));
        } else {
            setNull(name);
        }
    }

    /**
     * Convert url from one property into ip and save it to other in background
     *
     * @param originalValueKey first property with url, source for conversion
     * @param key second property in which result should be saved
     * @param server url that should be converted
     */
    void convertToIp(String originalValueKey, String key, String server) {
        // The task keeps this instance, both keys and the server string. The lookup result is
        // written under key later, on the main thread, and only if originalValueKey still maps to
        // server at that moment.
        IpUpdateTask ipUpdateTask = new IpUpdateTask(this, originalValueKey, key, server);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so when two lookups are
        // started in a row, the second one's result is written last. doInBackground ignores its
        // arguments, so an empty array is passed.
        ipUpdateTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
    }

    /**
     * Reset only user ID, encoded user ID, subscriber ID, encoded subscriber ID, encodeUserId,
     * encodeSubscriberId, me ID, app ID, app version and login protocol
     */
    void resetIdentifiers() {
        // Leaves the settings map untouched. Only the ten identifier fields change.
        Log.d(TAG, "resetIdentifiers called");
        userId = "";
        userIdEncoded = "";
        // Both encode flags go back to false, so the getters return the plain fields, which are
        // cleared here as well.
        encodeUserId = false;
        subscriberId = "";
        subscriberIdEncoded = "";
        encodeSubscriberId = false;
        appId = "";
        // meId and appVersion reset to "0", and loginProtocol to null, so hasLoginProtocol returns
        // false until a protocol is set.
        meId = "0";
        appVersion = "0";
        loginProtocol = null;
    }

    /**
     * Set only user ID, encoded user ID, subscriber ID, encoded subscriber ID, encodeUserId,
     * encodeSubscriberId, me ID, app ID, app version and login protocol
     *
     * @param configuration configuration that will fill (part of it - identifiers) current configuration
     */
    private void setIdentifiers(Configuration configuration) {
        // Copies all ten identifier fields, including both encode flags, so this instance's
        // getters pick the same stored field as the source's. The map is not touched here.
        userId = configuration.userId;
        userIdEncoded = configuration.userIdEncoded;
        encodeUserId = configuration.encodeUserId;
        subscriberId = configuration.subscriberId;
        subscriberIdEncoded = configuration.subscriberIdEncoded;
        encodeSubscriberId = configuration.encodeSubscriberId;
        appId = configuration.appId;
        meId = configuration.meId;
        appVersion = configuration.appVersion;
        loginProtocol = configuration.loginProtocol;
    }

    /**
     * Reset and fill with default values configuration map, except for: userId, subscriberId,
     * encodeUserId,  encodeSubscriberId, appId, meId, appVersion and loginProtocol
     */
    void init() {
        // Only the map is reset here. Identifier fields keep their values, so a caller that wants
        // a full reset also calls resetIdentifiers.
        Log.d(TAG, "init called");
        synchronized (settings) {
            // Clearing first drops every key not in the defaults list below. For example,
            // MONITOR_SERVER_IP from an earlier lookup is gone until the new lookup below
            // completes. Each set call takes the same lock again, which Java allows because the
            // lock is reentrant.
            settings.clear();
            set(ConfigFields.CONFIGURATION_VERSION, DefaultValues.CONFIGURATION_VERSION);
            set(ConfigFields.SETTINGS_CONFIGURATION_VERSION,
                    DefaultValues.SETTINGS_CONFIGURATION_VERSION);
            set(ConfigFields.REGISTER, DefaultValues.REGISTER);
            set(ConfigFields.COMMUNICATIONS_TIMEOUT, DefaultValues.COMMUNICATIONS_TIMEOUT);
            set(ConfigFields.SLOW_START, DefaultValues.SLOW_START);
            set(ConfigFields.HOLDOFF, DefaultValues.HOLDOFF);
            set(ConfigFields.HOLDOFF_LIMIT, DefaultValues.HOLDOFF_LIMIT);
            set(ConfigFields.ATTEMPTS_MAX_CONFIG, DefaultValues.ATTEMPTS_MAX_CONFIG);
            set(ConfigFields.ATTEMPTS_MAX_LOGIN, DefaultValues.ATTEMPTS_MAX_LOGIN);
            set(ConfigFields.ERROR_ENTRY, DefaultValues.ERROR_ENTRY);
            set(ConfigFields.ERROR_EXIT, DefaultValues.ERROR_EXIT);
            set(ConfigFields.PLAYBACK_SETTLE, DefaultValues.PLAYBACK_SETTLE);
            set(ConfigFields.ERROR_CONTINUE, DefaultValues.ERROR_CONTINUE);
            set(ConfigFields.STALL_SAMPLING_PERIOD, DefaultValues.STALL_SAMPLING_PERIOD);
            set(ConfigFields.OFFSETDRIFT, DefaultValues.OFFSETDRIFT);
            set(ConfigFields.MDS_SERVER, DefaultValues.MDS_SERVER);
            set(ConfigFields.MONITOR_SERVER, DefaultValues.MONITOR_SERVER);
            // Started after MONITOR_SERVER is set, so the check in onPostExecute finds the same
            // default host. If parseConfig runs init and the XML then names another monitor, this
            // default lookup's result is skipped because the stored host no longer matches.
            convertToIp(ConfigFields.MONITOR_SERVER, ConfigFields.MONITOR_SERVER_IP,
                    DefaultValues.MONITOR_SERVER);
            set(ConfigFields.MONITOR_SERVER_ACTIVE, DefaultValues.MONITOR_SERVER_ACTIVE);
            set(ConfigFields.METADATA_SERVER, DefaultValues.METADATA_SERVER);
            set(ConfigFields.METADATA_ACTIVE, DefaultValues.METADATA_ACTIVE);
            set(ConfigFields.DEBUG_SERVER, DefaultValues.DEBUG_SERVER);
            set(ConfigFields.DEBUG_ACTIVE, DefaultValues.DEBUG_ACTIVE);
            set(ConfigFields.SET_GET_SERVER, DefaultValues.SET_GET_SERVER);
            set(ConfigFields.SET_GET_SERVER_ACTIVE, DefaultValues.SET_GET_SERVER_ACTIVE);
            set(ConfigFields.HEARTBEAT_INTERVAL, DefaultValues.HEARTBEAT_INTERVAL);
            set(ConfigFields.HEARTBEAT_ACTIVE, DefaultValues.HEARTBEAT_ACTIVE);
            set(ConfigFields.HEARTBEAT_SEVERITY, DefaultValues.HEARTBEAT_SEVERITY);
            set(ConfigFields.LOCATION_INTERVAL, DefaultValues.LOCATION_INTERVAL);
            set(ConfigFields.LOCATION_ACTIVE, DefaultValues.LOCATION_ACTIVE);
            set(ConfigFields.LOCATION_SEVERITY, DefaultValues.LOCATION_SEVERITY);
            set(ConfigFields.IP_ADDRESS_ACTIVE, DefaultValues.IP_ADDRESS_ACTIVE);
            set(ConfigFields.IP_ADDRESS_SEVERITY, DefaultValues.IP_ADDRESS_SEVERITY);
            set(ConfigFields.MAC_ADDRESS_ACTIVE, DefaultValues.MAC_ADDRESS_ACTIVE);
            set(ConfigFields.MAC_ADDRESS_SEVERITY, DefaultValues.MAC_ADDRESS_SEVERITY);
            set(ConfigFields.CPU_ACTIVE, DefaultValues.CPU_ACTIVE);
            set(ConfigFields.CPU_SEVERITY, DefaultValues.CPU_SEVERITY);
            set(ConfigFields.MEMORY_ACTIVE, DefaultValues.MEMORY_ACTIVE);
            set(ConfigFields.MEMORY_SEVERITY, DefaultValues.MEMORY_SEVERITY);
            set(ConfigFields.NETWORK_ACTIVE, DefaultValues.NETWORK_ACTIVE);
            set(ConfigFields.NETWORK_SEVERITY, DefaultValues.NETWORK_SEVERITY);
            set(ConfigFields.SESSION_ACTIVE, DefaultValues.SESSION_ACTIVE);
            set(ConfigFields.SESSION_SEVERITY, DefaultValues.SESSION_SEVERITY);
            set(ConfigFields.DATA_ACTIVE, DefaultValues.DATA_ACTIVE);
            set(ConfigFields.DATA_SEVERITY, DefaultValues.DATA_SEVERITY);
            set(ConfigFields.APP_ACTIVE, DefaultValues.APP_ACTIVE);
            set(ConfigFields.APP_SEVERITY, DefaultValues.APP_SEVERITY);
            set(ConfigFields.QOS_ACTIVE, DefaultValues.QOS_ACTIVE);
            set(ConfigFields.QOS_SEVERITY, DefaultValues.QOS_SEVERITY);
            set(ConfigFields.NONE_ACTIVE, DefaultValues.NONE_ACTIVE);
            set(ConfigFields.NONE_SEVERITY, DefaultValues.NONE_SEVERITY);
            set(ConfigFields.DIRECT_ACTIVE, DefaultValues.DIRECT_ACTIVE);
            set(ConfigFields.DIRECT_SEVERITY, DefaultValues.DIRECT_SEVERITY);
            set(ConfigFields.DIRECT_EVENT_CODE_LIST, DefaultValues.DIRECT_EVENT_CODE_LIST);
            set(ConfigFields.ENCRYPT_KEY, DefaultValues.ENCRYPT_KEY_VALUE);
            set(ConfigFields.ENCRYPT_IV, DefaultValues.ENCRYPT_IV_VALUE);
            set(ConfigFields.KEY_ID, DefaultValues.SECURITY_KEY_ID);
            set(ConfigFields.KEY_VALUE, DefaultValues.SECURITY_KEY_VALUE);
            set(ConfigFields.LIMIT_ID, DefaultValues.LIMIT_ID);
            set(ConfigFields.LIMIT_VALUE, DefaultValues.LIMIT_VALUE);
            set(ConfigFields.ASSETS_USER_ID, (String) null);
        }
    }

    /**
     * Reset and parse new configuration map, except for: userId, subscriberId, encodeUserId,
     * encodeSubscriberId, appId, meId, appVersion and loginProtocol
     *
     * @param loadedConfig string, loaded configuration XML
     * @param replaceConfig should current settings be reset to defaults before parsing
     * @param defaultMonitorServer URL of default monitor server
     * @param defaultMdsServer URL of default mds server
     * @return result of parsing: failure or success
     */
    boolean parseConfig(String loadedConfig, boolean replaceConfig, String defaultMonitorServer,
                        String defaultMdsServer) {
        // Becomes true only when the final store below runs, so any exception leaves false.
        boolean result = false;
        // The configuration contains encryption keys, so only its length is logged
        Log.d(TAG, "parse called with string of length: "
                + (loadedConfig == null ? 0 : loadedConfig.length()));
        // The whole parse runs under the settings lock, so other threads calling get, set or
        // update wait until it ends.
        synchronized (settings) {
            if (replaceConfig) {
                // With replaceConfig, settings are reset to defaults here, before parsing. If
                // parsing then throws, those defaults stay and the previous values are not
                // restored. Without replaceConfig, entries the XML does not mention keep their
                // current values.
                init();
            }
            Map<String, String> temporarySettings;
            // Every parsed value goes into this copy, so the live map is changed in one step at
            // the end, or not at all if parsing fails. Entries already present, such as
            // MONITOR_SERVER_IP, are carried over unless the XML replaces them.
            temporarySettings = new HashMap<>(settings);

            try {
                // Any exception from creating or reading the parser is caught at the end of the
                // method, and the copy is then discarded.
                XmlPullParser parser = XmlParser.createParser(loadedConfig);
                // The first event is read before the loop, and the loop calls next() only at its
                // end, so every event, including the first, passes through the switch once.
                int event = parser.getEventType();
                // Holds the text of the current element. It is cleared at each start tag and
                // whitespace-only text is not kept, so an END_TAG below is paired only with text
                // of its own element.
                String text = null;

                // Read values
                while (event != XmlPullParser.END_DOCUMENT) {
                    // For TEXT events getName returns null. All comparisons below are written
                    // literal-first, so a null tagName never throws.
                    String tagName = parser.getName();

                    switch (event) {
                        case XmlPullParser.START_TAG:
                            text = null;
                            // For example, <configuration version="7" settings="3"> stores "7" as
                            // CONFIGURATION_VERSION and "3" as SETTINGS_CONFIGURATION_VERSION.
                            // Other attributes are ignored.
                            if ("configuration".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("version".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.CONFIGURATION_VERSION,
                                                    parser.getAttributeValue(i));
                                        } else if ("settings".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.SETTINGS_CONFIGURATION_VERSION,
                                                    parser.getAttributeValue(i));
                                        }
                                    }
                                }
                            } else if ("monitor".equalsIgnoreCase(tagName)) {
                                // url and server are collected first and resolved after the loop,
                                // so the result does not depend on the order of the attributes in
                                // the tag.
                                String url = null;
                                String server = null;
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // Only "yes", in any letter case, gives true. For
                                            // example, active="YES" stores "true", but
                                            // active="true" or active="1" stores "false".
                                            update(temporarySettings, ConfigFields.MONITOR_SERVER_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            url = parser.getAttributeValue(i);
                                        } else if ("server".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            server = parser.getAttributeValue(i);
                                        }
                                    }
                                }
                                // Fallback chain: a non-empty url attribute wins, then a non-empty
                                // server attribute, then defaultMonitorServer. For example, url=""
                                // with server="host" uses "host", because the empty url was
                                // skipped above and url is still null.
                                if (TextUtils.isEmpty(url)) {
                                    if (!TextUtils.isEmpty(server)) {
                                        url = server;
                                    } else {
                                        url = defaultMonitorServer;
                                    }
                                }
                                // If all three sources are empty, update skips the write and
                                // MONITOR_SERVER keeps the value it had in the copy. In that case
                                // no lookup is started.
                                update(temporarySettings, ConfigFields.MONITOR_SERVER, url);
                                if (!TextUtils.isEmpty(url)) {
                                    // As in init, IpUpdateTask looks the IP up in the background,
                                    // not while the settings lock is held, and stores it only if
                                    // MONITOR_SERVER still holds this URL.
                                    convertToIp(ConfigFields.MONITOR_SERVER,
                                            ConfigFields.MONITOR_SERVER_IP, url);
                                }
                            } else if ("heartbeat".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.HEARTBEAT_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("interval".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // interval is passed through XmlParser.parseLong with
                                            // the heartbeat default supplied, and the returned
                                            // Long is stored as decimal text.
                                            update(temporarySettings, ConfigFields.HEARTBEAT_INTERVAL,
                                                    XmlParser.parseLong(parser.getAttributeValue(i),
                                                            DefaultValues.HEARTBEAT_INTERVAL));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // Monitor.Severity.valueOf is the enum's exact-name
                                            // lookup: a name that differs in case or is unknown
                                            // throws IllegalArgumentException. The catch at the
                                            // end of the method handles it, and the whole parse
                                            // then fails.
                                            update(temporarySettings, ConfigFields.HEARTBEAT_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("location".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.LOCATION_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("interval".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // "once", in any letter case, is stored as interval 0.
                                            // Any other value goes through XmlParser.parseLong
                                            // with the location default.
                                            if ("once".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                                update(temporarySettings, ConfigFields.LOCATION_INTERVAL,
                                                        0L);
                                            } else {
                                                update(temporarySettings, ConfigFields.LOCATION_INTERVAL,
                                                        XmlParser.parseLong(parser.getAttributeValue(i),
                                                                DefaultValues.LOCATION_INTERVAL));
                                            }
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.LOCATION_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("ipaddress".equalsIgnoreCase(tagName)) {
                                // Same active/severity pattern as the heartbeat tag, without an
                                // interval.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.IP_ADDRESS_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.IP_ADDRESS_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("mac".equalsIgnoreCase(tagName)) {
                                // Same active/severity pattern; an empty attribute value is
                                // skipped before any lookup.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.MAC_ADDRESS_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.MAC_ADDRESS_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("cpu".equalsIgnoreCase(tagName)) {
                                // Unlike the neighbouring tags, values are not checked for
                                // emptiness here. An empty active stores "false", and an empty
                                // severity goes to Severity.valueOf("").
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        update(temporarySettings, ConfigFields.CPU_ACTIVE,
                                                "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                    } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        update(temporarySettings, ConfigFields.CPU_SEVERITY,
                                                Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                    }
                                }
                            } else if ("memory".equalsIgnoreCase(tagName)) {
                                // As with cpu, there is no emptiness check: active="" writes
                                // "false" instead of keeping the previous flag.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        update(temporarySettings, ConfigFields.MEMORY_ACTIVE,
                                                "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                    } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        update(temporarySettings, ConfigFields.MEMORY_SEVERITY,
                                                Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                    }
                                }
                            } else if ("network".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.NETWORK_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.NETWORK_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("session".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.SESSION_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.SESSION_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("data".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.DATA_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.DATA_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("app".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.APP_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.APP_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("qos".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.QOS_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.QOS_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("none".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.NONE_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.NONE_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("direct".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.DIRECT_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.DIRECT_SEVERITY,
                                                    Monitor.Severity.valueOf(parser.getAttributeValue(i)).getId());
                                        }
                                    }
                                }
                            } else if ("metadata".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.METADATA_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // The metadata URL is stored verbatim. Unlike the
                                            // monitor URL, it gets no fallback and no IP lookup.
                                            update(temporarySettings, ConfigFields.METADATA_SERVER,
                                                    parser.getAttributeValue(i));
                                        }
                                    }
                                }
                            } else if ("debug".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.DEBUG_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // The debug URL is stored as given; an empty attribute
                                            // leaves the current value.
                                            update(temporarySettings, ConfigFields.DEBUG_SERVER,
                                                    parser.getAttributeValue(i));
                                        }
                                    }
                                }
                            } else if ("set-get".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                                        if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            update(temporarySettings, ConfigFields.SET_GET_SERVER_ACTIVE,
                                                    "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                                        } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                            // The set-get URL is stored as given, in the same way
                                            // as the metadata and debug URLs.
                                            update(temporarySettings, ConfigFields.SET_GET_SERVER,
                                                    parser.getAttributeValue(i));
                                        }
                                    }
                                }
                            } else if ("key".equalsIgnoreCase(tagName)) {
                                // Only the id attribute of a key tag is read here, as KEY_ID. The
                                // element's text is handled at its END_TAG as KEY_VALUE. A key
                                // nested in encryption never reaches this point, because the
                                // encryption loop consumes it.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))
                                            && "id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        update(temporarySettings, ConfigFields.KEY_ID,
                                                XmlParser.parseLong(parser.getAttributeValue(i),
                                                        DefaultValues.SECURITY_KEY_ID));
                                    }
                                }
                            } else if ("limit".equalsIgnoreCase(tagName)) {
                                // The limit id is stored as plain text. The element's text becomes
                                // LIMIT_VALUE at the END_TAG.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (!TextUtils.isEmpty(parser.getAttributeValue(i))
                                            && "id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        update(temporarySettings, ConfigFields.LIMIT_ID, parser.getAttributeValue(i));
                                    }
                                }
                            } else if ("encryption".equalsIgnoreCase(tagName)) {
                                // This inner loop consumes events itself, up to the closing
                                // encryption tag. The outer loop then resumes with next() after
                                // it. Because of this, nested key and iv tags are never seen by
                                // the outer START_TAG and END_TAG branches.
                                int eventEncryption = parser.next();
                                loop:
                                while (eventEncryption != XmlPullParser.END_DOCUMENT) {
                                    String encryptionTag = parser.getName();
                                    switch (eventEncryption) {
                                        case XmlPullParser.START_TAG:
                                            if ("key".equalsIgnoreCase(encryptionTag)) {
                                                // Moves to the element's content. For <key/> or
                                                // <key></key> this lands on the END_TAG, whose
                                                // getText is null, so nothing is stored. The next()
                                                // at the bottom of the loop then moves past that
                                                // position.
                                                parser.next();
                                                if (!TextUtils.isEmpty(parser.getText())) {
                                                    update(temporarySettings, ConfigFields.ENCRYPT_KEY,
                                                            parser.getText());
                                                }
                                            } else if ("iv".equalsIgnoreCase(encryptionTag)) {
                                                parser.next();
                                                if (!TextUtils.isEmpty(parser.getText())) {
                                                    update(temporarySettings, ConfigFields.ENCRYPT_IV,
                                                            parser.getText());
                                                }
                                            }
                                            break;
                                        case XmlPullParser.END_TAG:
                                            if ("encryption".equalsIgnoreCase(encryptionTag)) {
                                                // The labelled break leaves only the inner while.
                                                // Control then reaches the outer break, and the
                                                // outer next() continues after </encryption>.
                                                break loop;
                                            }
                                            break;
                                    }
                                    // If END_DOCUMENT comes before a closing encryption tag, the
                                    // loop condition ends the inner reading there.
                                    eventEncryption = parser.next();
                                }
                            } else if ("asset-identification".equalsIgnoreCase(tagName)) {
                                int eventAssets;
                                String assetsTag;
                                // Reads the events after the asset-identification start tag. The
                                // loop stops on the closing asset-identification tag, and the
                                // outer loop resumes from there.
                                do {
                                    // Each pass reads one event. Only user_id start tags are acted
                                    // on; all other elements inside asset-identification are
                                    // passed over.
                                    eventAssets = parser.next();
                                    assetsTag = parser.getName();
                                    if (eventAssets == XmlPullParser.START_TAG
                                            && "user_id".equalsIgnoreCase(assetsTag)) {
                                        // The text after a user_id start tag becomes
                                        // ASSETS_USER_ID. For an empty user_id element the next
                                        // event is its END_TAG, which has null text, so nothing is
                                        // stored.
                                        parser.next();
                                        if (!TextUtils.isEmpty(parser.getText())) {
                                            update(temporarySettings, ConfigFields.ASSETS_USER_ID,
                                                    parser.getText());
                                        }
                                    }
                                } while (eventAssets != XmlPullParser.END_DOCUMENT
                                        && !(eventAssets == XmlPullParser.END_TAG
                                        && "asset-identification".equalsIgnoreCase(assetsTag)));
                            }

                            break;

                        case XmlPullParser.TEXT:
                            text = parser.isWhitespace() ? null : parser.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            // Element texts are applied only at their END_TAG, and only when text
                            // is non-empty. For example, <holdoff>7000</holdoff> stores "7000" as
                            // HOLDOFF, while <holdoff/> leaves HOLDOFF unchanged.
                            if (!TextUtils.isEmpty(text)) {
                                if ("register".equalsIgnoreCase(tagName)) {
                                    // The register text is stored verbatim, without numeric
                                    // parsing.
                                    update(temporarySettings, ConfigFields.REGISTER, text);
                                } else if ("slowstart".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.SLOW_START,
                                            XmlParser.parseLong(text, DefaultValues.SLOW_START));
                                } else if ("comms".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.COMMUNICATIONS_TIMEOUT,
                                            XmlParser.parseLong(text,
                                                    DefaultValues.COMMUNICATIONS_TIMEOUT));
                                } else if ("holdoff".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.HOLDOFF,
                                            XmlParser.parseLong(text, DefaultValues.HOLDOFF));
                                } else if ("holdoff_limit".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.HOLDOFF_LIMIT,
                                            XmlParser.parseLong(text, DefaultValues.HOLDOFF_LIMIT));
                                } else if ("errorentry".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.ERROR_ENTRY,
                                            XmlParser.parseLong(text, DefaultValues.ERROR_ENTRY));
                                } else if ("errorexit".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.ERROR_EXIT,
                                            XmlParser.parseLong(text, DefaultValues.ERROR_EXIT));
                                } else if ("playbacksettle".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.PLAYBACK_SETTLE,
                                            XmlParser.parseLong(text, DefaultValues.PLAYBACK_SETTLE));
                                } else if ("errorcontinue".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.ERROR_CONTINUE,
                                            XmlParser.parseLong(text, DefaultValues.ERROR_CONTINUE));
                                } else if ("key".equalsIgnoreCase(tagName)) {
                                    // Reached only for a key element outside encryption, whose
                                    // text becomes KEY_VALUE. The id attribute of the same element
                                    // was read at its START_TAG.
                                    update(temporarySettings, ConfigFields.KEY_VALUE, text);
                                } else if ("limit".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.LIMIT_VALUE,
                                            XmlParser.parseLong(text, DefaultValues.LIMIT_VALUE));
                                } else if ("direct".equalsIgnoreCase(tagName)) {
                                    // The direct element's text is stored verbatim as the event
                                    // code list. Its attributes were handled at the START_TAG.
                                    update(temporarySettings, ConfigFields.DIRECT_EVENT_CODE_LIST,
                                            text);
                                } else if ("stall_sampling_period".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.STALL_SAMPLING_PERIOD,
                                            XmlParser.parseLong(text, DefaultValues.STALL_SAMPLING_PERIOD));
                                } else if ("offsetdrift".equalsIgnoreCase(tagName)) {
                                    update(temporarySettings, ConfigFields.OFFSETDRIFT,
                                            XmlParser.parseLong(text, DefaultValues.OFFSETDRIFT));
                                }
                            }
                            break;
                    }
                    // Advances the outer loop. After an encryption or asset-identification block,
                    // this moves past the closing tag those inner loops stopped on.
                    event = parser.next();
                }

                // Store configuration
                synchronized (settings) {
                    // This runs inside the outer lock on the same object, so readers never see the
                    // map cleared but not yet refilled. Entries the XML did not mention survive,
                    // because the copy started from the current map.
                    settings.clear();
                    settings.putAll(temporarySettings);
                }

                // Reached only after the whole document has been read and stored without an
                // exception.
                result = true;
            } catch (Exception exception) {
                // Catches parser and I/O errors and IllegalArgumentException from a bad severity
                // name. The live map keeps its pre-parse contents, but any init run and any IP
                // lookups already started are not undone.
                Log.e(TAG, "parseConfig: Error while parsing XML", exception);
            }
        }

        return result;
    }

    /**
     * Declared as a non-static inner class, so the bare set call in onPostExecute writes to the
     * enclosing Configuration. convertToIp passes that same instance as configuration.
     */
    private class IpUpdateTask extends AsyncTask<String, Void, String> {

        private Configuration configuration;
        private String originalValueKey;
        private String key;
        private String server;

        public IpUpdateTask(Configuration configuration, String originalValueKey, String key,
                            String server) {
            this.configuration = configuration;
            this.originalValueKey = originalValueKey;
            this.key = key;
            this.server = server;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. The value returned by NetworkUtils.convertUrlToIp is
            // handed unchanged to onPostExecute.
            return NetworkUtils.convertUrlToIp(server);
        }

        @Override
        protected void onPostExecute(String ip) {
            // Runs on the main thread after the lookup. For example, init starts a lookup for the
            // default host and parseConfig then stores another monitor URL: when this result
            // arrives, get returns the new host and the stale IP is not written. A match stores ip
            // through set, so even a null result is written.
            if (server.equals(configuration.get(originalValueKey))) {
                set(key, ip);
            } else {
                Log.d(TAG, "original value was changed, set ip skipped - not actual");
            }
        }
    }

    /**
     * Fields of configuration map (without user and MD) used in service
     */
    final class ConfigFields {
        /**
         * Keys of the settings map. Several constant names differ from their key strings, for
         * example SET_GET_SERVER_ACTIVE is stored under "set_get_active", so code that reads the
         * map by literal string must use the key on the right.
         */
        static final String CONFIGURATION_VERSION = "configuration_version";
        static final String SETTINGS_CONFIGURATION_VERSION = "settings_configuration_version";
        static final String REGISTER = "register";
        static final String COMMUNICATIONS_TIMEOUT = "delay_communication";
        static final String SLOW_START = "delay_slow_start";
        static final String HOLDOFF = "holdoff";
        static final String HOLDOFF_LIMIT = "holdoff_limit";
        static final String ATTEMPTS_MAX_CONFIG = "attempts_max_config";
        static final String ATTEMPTS_MAX_LOGIN = "attempts_max_login";
        static final String ERROR_ENTRY = "delay_error_entry";
        static final String ERROR_EXIT = "delay_error_exit";
        static final String PLAYBACK_SETTLE = "delay_playback_settle";
        static final String ERROR_CONTINUE = "delay_error_continue";
        static final String STALL_SAMPLING_PERIOD = "stall_sampling_period";
        static final String OFFSETDRIFT = "offsetdrift";
        static final String MDS_SERVER = "mds_server";
        static final String MONITOR_SERVER = "monitor_server";
        /**
         * Not set by init or by the XML parsing. Only IpUpdateTask writes this key, after a
         * successful host match.
         */
        static final String MONITOR_SERVER_IP = "monitor_server_ip";
        static final String MONITOR_SERVER_ACTIVE = "monitor_server_active";
        static final String METADATA_SERVER = "metadata_server";
        static final String METADATA_ACTIVE = "metadata_active";
        static final String DEBUG_SERVER = "debug_server";
        static final String DEBUG_ACTIVE = "debug_active";
        static final String SET_GET_SERVER = "set_get_server";
        static final String SET_GET_SERVER_ACTIVE = "set_get_active";
        static final String HEARTBEAT_INTERVAL = "heartbeat_interval";
        static final String HEARTBEAT_ACTIVE = "heartbeat_active";
        static final String HEARTBEAT_SEVERITY = "heartbeat_severity";
        static final String LOCATION_INTERVAL = "location_interval";
        static final String LOCATION_ACTIVE = "location_active";
        static final String LOCATION_SEVERITY = "location_severity";
        static final String IP_ADDRESS_ACTIVE = "ip_address_active";
        static final String IP_ADDRESS_SEVERITY = "ip_address_severity";
        static final String MAC_ADDRESS_ACTIVE = "mac_address_active";
        static final String MAC_ADDRESS_SEVERITY = "mac_address_severity";
        static final String CPU_ACTIVE = "cpu_active";
        static final String CPU_SEVERITY = "cpu_severity";
        static final String MEMORY_ACTIVE = "memory_active";
        static final String MEMORY_SEVERITY = "memory_severity";
        static final String NETWORK_ACTIVE = "network_active";
        static final String NETWORK_SEVERITY = "network_severity";
        static final String SESSION_ACTIVE = "session_active";
        static final String SESSION_SEVERITY = "session_severity";
        static final String DATA_ACTIVE = "data_active";
        static final String DATA_SEVERITY = "data_severity";
        static final String APP_ACTIVE = "app_active";
        static final String APP_SEVERITY = "app_severity";
        static final String QOS_ACTIVE = "qos_active";
        static final String QOS_SEVERITY = "qos_severity";
        static final String NONE_ACTIVE = "none_active";
        static final String NONE_SEVERITY = "none_severity";
        static final String DIRECT_ACTIVE = "direct_active";
        static final String DIRECT_SEVERITY = "direct_severity";
        static final String DIRECT_EVENT_CODE_LIST = "direct_event_code_list";
        static final String ENCRYPT_KEY = "encrypt_key";
        static final String ENCRYPT_IV = "encrypt_iv";
        static final String KEY_ID = "key_id";
        static final String KEY_VALUE = "key_value";
        static final String LIMIT_ID = "limit_id";
        static final String LIMIT_VALUE = "limit_value";
        /**
         * init maps this key to null, so get returns "" until an asset-identification block
         * supplies a user_id.
         */
        static final String ASSETS_USER_ID = "assets_user_id";
    }

    /**
     * Fields with default values used in service
     */
    final class DefaultValues {
        /**
         * init stores each default through set, so numbers become decimal strings; for example,
         * HOLDOFF 5000L becomes "5000". The numeric defaults are also passed to
         * XmlParser.parseLong by parseConfig.
         */
        static final String CONFIGURATION_VERSION = "0";
        static final String SETTINGS_CONFIGURATION_VERSION = "0";
        static final String REGISTER = "999999999960000";
        static final long COMMUNICATIONS_TIMEOUT = 60000L;
        static final long SLOW_START = 10000L;
        static final long HOLDOFF = 5000L;
        static final long HOLDOFF_LIMIT = 600000L;
        /**
         * Only init writes the two attempt limits; parseConfig has no tag for them, so they keep
         * their default unless set elsewhere.
         */
        static final int ATTEMPTS_MAX_CONFIG = 5;
        static final int ATTEMPTS_MAX_LOGIN = 5;
        static final long ERROR_ENTRY = 5000L;
        static final long ERROR_EXIT = 5000L;
        static final long PLAYBACK_SETTLE = 2000L;
        static final long ERROR_CONTINUE = 60000L;
        static final long STALL_SAMPLING_PERIOD = 500L;
        static final long OFFSETDRIFT = 1000L;
        static final String MDS_SERVER = "";
        static final String MONITOR_SERVER = "monitor-home.example";
        static final boolean MONITOR_SERVER_ACTIVE = true;
        static final String METADATA_SERVER = "";
        static final boolean METADATA_ACTIVE = true;
        static final String DEBUG_SERVER = "";
        static final boolean DEBUG_ACTIVE = true;
        static final String SET_GET_SERVER = "";
        static final boolean SET_GET_SERVER_ACTIVE = true;
        static final long HEARTBEAT_INTERVAL = 600000L;
        static final boolean HEARTBEAT_ACTIVE = true;
        /**
         * Every severity default is Integer.MAX_VALUE, stored by init as "2147483647". getInt
         * reads this back without overflow.
         */
        static final int HEARTBEAT_SEVERITY = Integer.MAX_VALUE;
        /**
         * Zero, the same value that parseConfig stores for interval="once".
         */
        static final long LOCATION_INTERVAL = 0L;
        static final boolean LOCATION_ACTIVE = true;
        static final int LOCATION_SEVERITY = Integer.MAX_VALUE;
        static final boolean IP_ADDRESS_ACTIVE = false;
        static final int IP_ADDRESS_SEVERITY = Integer.MAX_VALUE;
        static final boolean MAC_ADDRESS_ACTIVE = false;
        static final int MAC_ADDRESS_SEVERITY = Integer.MAX_VALUE;
        static final boolean CPU_ACTIVE = true;
        static final int CPU_SEVERITY = Integer.MAX_VALUE;
        static final boolean MEMORY_ACTIVE = true;
        static final int MEMORY_SEVERITY = Integer.MAX_VALUE;
        static final boolean NETWORK_ACTIVE = true;
        static final int NETWORK_SEVERITY = Integer.MAX_VALUE;
        static final boolean SESSION_ACTIVE = true;
        static final int SESSION_SEVERITY = Integer.MAX_VALUE;
        static final boolean DATA_ACTIVE = true;
        static final int DATA_SEVERITY = Integer.MAX_VALUE;
        static final boolean APP_ACTIVE = true;
        static final int APP_SEVERITY = Integer.MAX_VALUE;
        static final boolean QOS_ACTIVE = true;
        static final int QOS_SEVERITY = Integer.MAX_VALUE;
        static final boolean NONE_ACTIVE = true;
        static final int NONE_SEVERITY = Integer.MAX_VALUE;
        static final boolean DIRECT_ACTIVE = true;
        static final int DIRECT_SEVERITY = Integer.MAX_VALUE;
        static final String DIRECT_EVENT_CODE_LIST = "";
        static final String ENCRYPT_KEY_VALUE = "0000000000000000";
        static final String ENCRYPT_IV_VALUE = "0000000000000000";
        static final long SECURITY_KEY_ID = 0L;
        static final String SECURITY_KEY_VALUE = "0000000000000000";
        /**
         * Stored as text under LIMIT_ID; a limit tag's id attribute replaces it.
         */
        static final String LIMIT_ID = "cache";
        /**
         * Stored as "512" by init. A limit element's text replaces it after going through
         * XmlParser.parseLong with this default.
         */
        static final long LIMIT_VALUE = 512L;
    }
}
