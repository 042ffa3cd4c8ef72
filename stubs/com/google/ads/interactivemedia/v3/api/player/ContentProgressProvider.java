/* Stand-in for the IMA SDK's ContentProgressProvider (com.google.ads.interactivemedia.v3.api.player):
 * tells the ads SDK how far the content video has played. */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
