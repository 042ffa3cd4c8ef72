/* Stand-in for Google Play services' CastMediaOptions (com.google.android.gms.cast.framework.media):
 * the image picker, media notification and expanded controller used while casting. */
package com.google.android.gms.cast.framework.media;

/**
 * Nothing set here can be read back, unlike the Cast SDK's CastMediaOptions, which has getters
 * such as getImagePicker.
 */
public class CastMediaOptions {
    private ImagePicker imagePicker;
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) {
            options.imagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return options;
        }
    }
}
