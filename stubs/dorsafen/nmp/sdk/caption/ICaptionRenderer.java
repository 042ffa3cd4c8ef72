/* Stand-in for the player SDK's ICaptionRenderer (dorsafen.nmp.sdk.caption): the view that shows
 * caption cues. */
package dorsafen.nmp.sdk.caption;

import dorsafen.nmp.sdk.NMPTimedText;

public interface ICaptionRenderer {
    void setData(NMPTimedText caption);

    void setVideoDisplayArea(int x, int y, int width, int height);

    void start();

    void pause();

    void clean();
}
