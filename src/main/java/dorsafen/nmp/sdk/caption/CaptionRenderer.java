/*
 * Keeps at most one caption view inside a parent ViewGroup and passes timed-text data to it. The
 * view is created on the first renderCaption call: types 1 and 2 get an image renderer, types 3
 * and 5 to 8 a text renderer, and any other type creates nothing and is ignored. Once created, the
 * view receives every later caption of a handled type until reset removes it. Its drawing area is
 * the video rectangle fitted and centred inside the parent, and pause, start and clean do nothing
 * while no view exists.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class CaptionRenderer {
    protected ViewGroup mParent;
    private Context mContext;

    private final String TAG = "CaptionRenderer";
    private int mVideoWidth ;
    private int mVideoHeight ;

    /**
     * The active caption view; it was also added as a child of mParent, which reset relies on when
     * removing it.
     */
    protected ICaptionRenderer mCaptionRenderer    = null;

    public CaptionRenderer(Context appContext, ViewGroup parent) {
        mContext = appContext;
        mParent = parent;
    }

    public void pause() {
        if (mCaptionRenderer != null)
            mCaptionRenderer.pause();
    }
    public void start() {
        if (mCaptionRenderer != null)
            mCaptionRenderer.start();
    }

    public void clean() {
        if (mCaptionRenderer != null)
            mCaptionRenderer.clean();
    }

    /**
     * Unlike clean, also detaches the view from the parent and drops it, so the next caption
     * creates a fresh renderer chosen by that caption's type.
     */
    public void reset() {
        if (mCaptionRenderer != null) {
            mCaptionRenderer.clean();
            mParent.removeView((View)mCaptionRenderer);
            mCaptionRenderer = null;
        }
    }

    public void renderCaption(NMPTimedText textInfo) {

        if (textInfo == null) {
            NMPLog.w(TAG,"invalid NMPTimedText");
            return;
        }

        int type = textInfo.getType();

        // The renderer kind is fixed by the first caption's type; a later caption of another
        // handled type goes to the existing view.
        if (mCaptionRenderer == null){
            activateCaption(type);
            updateVideoDisplayArea();
        }

        // Type 4 and unknown types fall to default, which also keeps a null renderer from being
        // used when activateCaption created nothing.
        switch (type){
            case 1:
            case 2:{
                mCaptionRenderer.setData(new SMPTEParser(textInfo));
                break;
            }

            case 3:
            case 5:
            case 6:
            case 7:
            case 8:{
                NMPLog.d(TAG, "textInfo " + textInfo.getXML());
                mCaptionRenderer.setData(new SMPTEParser(textInfo));
                break;
            }

            default:{
                break;
            }
        }
    }

    public void activateCaption(int type) {
        NMPLog.d(TAG, "type: " + type);

        switch (type) {
            case 1:
            case 2: {
                //Image-based captions
                if (mCaptionRenderer == null) {
                    SMPTEImageRenderer captionView = new SMPTEImageRenderer(mContext);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    captionView.setLayoutParams(params);
                    mParent.addView(captionView);
                    mCaptionRenderer = captionView;
                }
                break;
            }

            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            {
                if (mCaptionRenderer == null) {
                    SMPTETextRenderer captionView = new SMPTETextRenderer(mContext);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    captionView.setLayoutParams(params);
                    mParent.addView(captionView);
                    mCaptionRenderer = captionView;
                }
                break;
            }

            default:
                break;
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Stores the video size; a width or height of 0 makes the caption area empty.
     */
    public void updateVideoDisplayArea(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        updateVideoDisplayArea();
    }

    public void updateVideoDisplayArea() {
        if (mCaptionRenderer != null)
            setVideoDisplayArea();
    }

    /**
     * Scales the video by the smaller of the two parent-to-video ratios so it fits wholly inside
     * the parent, then centres it. Example: a 1920x1200 parent and a 1280x720 video give ratios
     * 1.667 (height) and 1.5 (width), so the area is 1920x1080 at (0, 60). With no video size, the
     * area is 0x0 at the parent's centre.
     */
    private void setVideoDisplayArea() {
        int displayWidth = 0, displayHeight = 0;
        float widthRatio = 0, heightRatio = 0;
        int displayX, displayY;

        // getWidth and getHeight return 0 before the parent has been laid out, which makes both
        // ratios 0 and also yields a 0x0 area.
        int surfaceWidth = mParent.getWidth();
        int surfaceHeight = mParent.getHeight();

        NMPLog.d(TAG, "surfaceWidth = " + surfaceWidth);
        NMPLog.d(TAG, "mVideoWidth = " + mVideoWidth);
        NMPLog.d(TAG, "surfaceHeight = " + surfaceHeight);
        NMPLog.d(TAG, "mVideoHeight = " + mVideoHeight);

        if ((mVideoWidth == 0) || (mVideoHeight == 0)) {
            displayWidth = 0;
            displayHeight = 0;
        } else {
            heightRatio = (float) surfaceHeight / mVideoHeight;
            widthRatio = (float) surfaceWidth / mVideoWidth;
            NMPLog.d(TAG, " height ratio1=" + heightRatio + " width ratio2=" + widthRatio);
            if (heightRatio < widthRatio) {
                displayWidth = (int) (mVideoWidth * heightRatio);
                displayHeight = (int) (mVideoHeight * heightRatio);
            } else {
                displayWidth = (int) (mVideoWidth * widthRatio);
                displayHeight = (int) (mVideoHeight * widthRatio);
            }
        }

        displayX = (surfaceWidth - displayWidth) / 2;
        displayY = (surfaceHeight - displayHeight) / 2;

        NMPLog.d(TAG, " displayX=" + displayX + " displayY=" + displayY);

        mCaptionRenderer.setVideoDisplayArea(displayX, displayY, displayWidth, displayHeight);
    }
}
