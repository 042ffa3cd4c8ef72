/*
 * Holds app-wide values: intent extra keys, JSON field names, URL prefixes and addresses, package
 * names, and boolean switches that turn features on or off. Every field is static final, so
 * primitive and string values are copied into the code that uses them, and changing one only takes
 * effect once that code is rebuilt.
 */
package br.com.lanvonix.now;

public class Constants
{
    public static final String UTF_8 = "UTF-8";
    public static final String HTTPS_PROTOCOL = "https://";
    public static final String HTTP_PROTOCOL = "http://";
    public static final String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=";  /* Add package to access application */

    public static final String PACKAGE_NETAPP = "br.com.net.netapp";
    public static final String PACKAGE_NOW = "br.com.lanvonix.now";
    public static final String PACKAGE_NOWKIDS = "br.com.net.nowkids";

    public static final String WEBVIEW_URL = "webviewUrl";
    /**
     * Both PDF addresses have no scheme, so a full URL needs HTTP_PROTOCOL or HTTPS_PROTOCOL put
     * in front of them.
     */
    public static final String PRIVACY_POLICY_URL = "www.provider.example/static/conteudo/politica-de-privacidade.pdf";
    public static final String TDU_URL = "www.provider.example/static/conteudo/termos-e-condicoes.pdf";
    public static final String TEXT_PLAIN = "text/plain";
    /**
     * The feature switches below are constants, so flipping one takes a rebuild rather than a
     * runtime setting.
     */
    public static final boolean IS_DOWNLOAD_BUTTON_MOCK_ENABLE = false;
    public static final boolean IS_TAG_SEARCH_ENABLED = false;
    public static final boolean IS_NEW_RELATED_CAROUSEL_ENABLED = true;
    public static final boolean IS_DISCOUNTED_PRICE_ENABLED = true;
    public static final String HYPHEN_CHARACTER = "-";
    public static final String SPACE_CHARACTER = " ";

    public static final boolean NOTIFY_DOWNLOAD_ENABLE = false;
    public static final String CLARO_MOVEL_PREFIX = "cm";
    public static final String VOUCHER_PREFIX = "vch";
    public static final String TRIAL_PREFIX = "trial";
    public static final String CLARO_TV_SUFIX = "021";
    public static final int TIME_SHIFT_TO_AVOID_CACHE = 180;
    public static final String CLARO_POS_CAMPAIGN = "https://www.carrier.example/planospos?utm_source=app&utm_medium=migration&utm_campaign=campaign";
    /**
     * Intent extra keys; each must stay distinct from the others so a reader gets the payload it
     * expects.
     */
    public static final String REMINDER_EXTRAS = "reminder_link_extras";
    public static final String REMINDER_EXTRAS_NO_STREAMING = "reminder_link_extras_no_streaming";
    public static final String DEEP_LINK_EXTRAS = "deep_link_extras";
    /**
     * Written as an escaped pipe because String.split takes a regular expression;
     * "a|b".split("\\|") gives ["a", "b"], while a bare "|" matches the empty string and splits
     * between every character.
     */
    public static final String DEEP_LINK_SEPARATOR = "\\|";
    public static final boolean IS_LIVE_ENABLED = true;
    public static final boolean IS_EST_ENABLED = true;
    public static final boolean IS_D2G_ENABLED = true;
    public static final boolean IS_DAI_ENABLED = true;
    public static final boolean IS_CAST_ENABLED = true;
    public static final boolean IS_FINGERPRINT_ENABLED = true;
    public static final boolean SPLASHSCREEN_CHECK_ROOT = true;
    public static final boolean SPLASHSCREEN_CHECK_VERSION = true;
    public static final boolean IS_MULTITELEI_WALKTHROUGH_ENABLED = false;
    public static final boolean IS_CLARO_SUBSCRIPTION_DISABLED = false;
    public static final String CLARO_URL = "https://account.carrier.example";
    public static final String FORM = "form";
    public static final String JSON_PARAM_NEXT_EPISODE = "nextEpisode";
    public static final String JSON_PARAM_COUNTDOWN_TIMER = "countdownTimer";
    public static final String JSON_PARAM_VALUE = "value";

    /**
     * NetNowApp compares resource strings against FLAVOR_PROD in its development and emulator
     * checks.
     */
    public static final String FLAVOR_DEV = "dev";
    public static final String FLAVOR_PROD = "prod";
}
