/* Stand-in for the player SDK's IRenderingInnerListener (dorsafen.nmp.sdk.statistics): the
 * player's source of frame figures for RenderingStatistics. */
package dorsafen.nmp.sdk.statistics;

public interface IRenderingInnerListener {
    int getFramesPerSecondNominal();

    int getFramesPerSecond();

    int getFrameDrops();

    int getFrameDropsPerSecond();
}
