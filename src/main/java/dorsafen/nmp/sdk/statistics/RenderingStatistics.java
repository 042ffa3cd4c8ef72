package dorsafen.nmp.sdk.statistics;

/**
 * This class defines a collection of video Rendering related Statistics
 */
public class RenderingStatistics {

	/**
	 * All four getters read through this reference and report 0 until a non-null listener is set.
	 */
	private static IRenderingInnerListener mInnerListener;
	/// * This getter provides the FramesPerSecondNominal of the decoded video.
	public static int getFramesPerSecondNominal() {
		if (mInnerListener == null) return 0;
		else return mInnerListener.getFramesPerSecondNominal();
	}

	/// * This getter provides the FramesPerSecond that are currently displayed.
	public static int getFramesPerSecond() {
		if (mInnerListener == null) return 0;
		else return mInnerListener.getFramesPerSecond();
	}

	/// * This getter provides the number of FramesDropped since the beginning of the presentation.
	public static int getFrameDrops() {
		if (mInnerListener == null) return 0;
		else return mInnerListener.getFrameDrops();
	}
	
	/// * This getter provides the number of FramesDroppedPerSecond.
	public static int getFrameDropsPerSecond() {
		if (mInnerListener == null) return 0;
		else return mInnerListener.getFrameDropsPerSecond();
	}
	
	/**
	 * Passing null makes every getter fall back to 0.
	 */
	public static void setRenderingInnerListener(IRenderingInnerListener innerListener) {
		mInnerListener = innerListener;
	}
}
