package br.com.lanvonix.now.data.api.model;

/**
 * Platform the app presents itself as; its value goes in the channel parameter of every call.
 */
public enum DeviceType {
    ANDROID_MOBILE("ANDROID_MOBILE"),
    ANDROID_TABLET("ANDROID_TABLET"),
    PCTV("PCTV");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
