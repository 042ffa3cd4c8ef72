/*
 * Supplies the Cast framework's options: the receiver application id, a media notification that
 * opens SplashScreenActivity, CastExtendedActivity as the expanded controller, and a custom image
 * picker. The picker chooses one of the images stored in the cast MediaMetadata. Its choice
 * depends on the hint type, the device orientation and whether the "content" JSON in the metadata
 * parses to an episode. It then rewrites the chosen URL to the hinted width. It relies on the
 * image order that CastStatus.buildCastObject uses when it fills the metadata.
 */
package br.com.lanvonix.now.casting;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.cast.CastExtendedActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {

        // Tapping the media notification opens the splash screen, not the expanded controller.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(SplashScreenActivity.class.getName())
                .build();

        // The expanded controller and the notification are configured separately, so each has its
        // own target activity.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new CastImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(CastExtendedActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, so no session providers are added beyond the framework's own.
        return null;
    }

    /**
     * Indices 0, 1 and 2 follow the order in which CastStatus.buildCastObject adds images. Index 0
     * is the landscape cover for a LiveEpisode and the portrait cover otherwise. Index 1 is the
     * banner and index 2 is the portrait cover.
     */
    private static class CastImagePicker extends ImagePicker {

        private static final int CONTENT_COVER_PORTRAIT = 2;
        private static final int CONTENT_BANNER = 1;
        private static final int CONTENT_COVER = 0;

        @Override
        public WebImage onPickImage(MediaMetadata metadata, @NonNull ImageHints imageHints) {
            // Only types 0 to 2 have names here. Types 3 and 4 are singled out only in the
            // landscape branch.
            int imageType = imageHints.getType();

            if (metadata == null || !metadata.hasImages()) {
                return null;
            }

            Content content = getContentFromMediaMetadata(metadata);
            // When parsing fails, content is null, so isEpisode is false and the non-episode index
            // is used.
            boolean isEpisode = content instanceof Episode || content instanceof LiveEpisode;

            // A single image is returned for every hint type, with no orientation or type checks.
            if (metadata.getImages().size() == 1) {
                return WebImageResized(metadata.getImages().get(0), imageHints);
            }

            // Landscape example: for a movie with three images and type 2, the picture is index 2.
            // Type 0, 3 or 4 gives index 1, and any other type gives index 0.
            if (isLandscape()) {
                switch (imageType) {
                    case CONTENT_COVER:
                    case 3:
                    case 4:
                        if (metadata.getImages().size() > 1) {
                            return WebImageResized(metadata.getImages().get(1), imageHints);
                        }

                        break;

                    case CONTENT_COVER_PORTRAIT:
                        if (isEpisode) {
                            if (metadata.getImages().size() > 1) {
                                return WebImageResized(metadata.getImages().get(1), imageHints);
                            }
                        } else {
                            if (metadata.getImages().size() > 2) {
                                return WebImageResized(metadata.getImages().get(2), imageHints);
                            }
                        }
                        break;

                    default:
                        if (metadata.getImages().size() > 0) {
                            return WebImageResized(metadata.getImages().get(0), imageHints);
                        }

                        break;
                }
            } else {
                // Portrait differs from landscape. Type 0 gives index 1 only. Types 3 and 4 fall
                // into the default branch, which needs a third image and otherwise returns null.
                switch (imageType) {
                    case CONTENT_COVER_PORTRAIT:
                        if (isEpisode) {
                            if (metadata.getImages().size() > 1) {
                                return WebImageResized(metadata.getImages().get(1), imageHints);
                            }
                        } else {
                            if (metadata.getImages().size() > 2) {
                                return WebImageResized(metadata.getImages().get(2), imageHints);
                            }
                        }

                        break;
                    case CONTENT_COVER:
                        if (metadata.getImages().size() > 1) {
                            return WebImageResized(metadata.getImages().get(1), imageHints);
                        }
                        break;
                    default:
                        if (metadata.getImages().size() > 2) {
                            return WebImageResized(metadata.getImages().get(2), imageHints);
                        } else {
                            return null;
                        }
                }
            }

            // Reached when a case's size check fails and the case breaks without returning.
            return null;
        }

        @Nullable
        private Content getContentFromMediaMetadata(MediaMetadata mediaMetadata) {
            // A new Gson is built on every pick so that Content and LiveContent use the
            // polymorphic ContentDeserializer. Any exception, including a missing "content"
            // string, yields null.
            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Content.class, new ContentDeserializer())
                        .registerTypeAdapter(LiveContent.class, new ContentDeserializer()).create();

                Type type  = new TypeToken<Content>() {}.getType();
                return gson.fromJson(mediaMetadata.getString("content"), type);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Reads the application-wide configuration through NetNowApp rather than a Context passed
         * in.
         */
        private boolean isLandscape() {
            return NetNowApp.getInstance().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        /**
         * The URL gains the hint's pixel width through ConverterHelper. The returned WebImage
         * carries only the URI, without the original width and height.
         */
        private WebImage WebImageResized(WebImage webImage, ImageHints imageHints) {
            String imageUrl = ConverterHelper.imageResizerWidth(webImage.getUrl().toString(), imageHints.getWidthInPixels());
            return new WebImage(Uri.parse(imageUrl));
        }
    }
}
