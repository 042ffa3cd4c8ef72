package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/**
 * Shows image subtitles from an SMPTEParser as one full-size ImageView per cue, placed by padding
 * worked out from the region origin and extent. mCurDatas and mCurViews are parallel arrays that
 * share one index.
 */
public class SMPTEImageRenderer extends RelativeLayout implements ICaptionRenderer {
	private static final String TAG = "SMPTEImageRenderer";
	
	private SMPTEParser mCaption = null;
	private SMPTECueData[] mCurDatas = null;
	private ImageView[] mCurViews = null;
	protected CaptionTimer mCaptionTimer = null;
	int mDisplayX = 0;
	int mDisplayY = 0;
	int mDisplayHeight = 0;
	int mDisplayWidth = 0;

	/**
	 * clearImage runs whenever the caption timer calls this, which removes the images once the cue
	 * has been shown.
	 */
	private Runnable mClearRunnable = new Runnable() {
		 public void run() {
		 	clearImage();
		 }
	};
	
	/**
	 * constructor
	 * @param context
	 */
	public SMPTEImageRenderer(Context context) {
		super(context);
		init();
	}
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
	public SMPTEImageRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SMPTEImageRenderer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * init my renderer
	 */
	private void init() {
		mCaptionTimer = new CaptionTimer( mClearRunnable );	
	} 

	/**
	 * pause
	 */
	public void pause() {
		mCaptionTimer.pause();
	}	
	

	/**
	 * resume 
	 */
	public void start() {
		mCaptionTimer.start();
	}

	/**
	 * stop 
	 */
	public void clean() {
		clearImage();
		mCaptionTimer.cancel();
	}

	/**
	 * clearImage
	 */
	private void clearImage() {
		// When nothing is shown, mCurDatas is null, so clearing twice does no harm.
		if (mCurDatas == null) {
			return;
		}
		
		removeAllViews();
		
		mCurDatas = null;
		mCurViews = null;
	}

	/**
	 * setData
	 * @param NMPSubtitle The subtitle object in SMPTE format
	 */
	public void setData(NMPTimedText NMPSubtitle) {
		// The previous cue's views and its timer are dropped first, so two cues are never on
		// screen together.
		clearImage();
		mCaptionTimer.cancel();

		// Casting null is allowed, so a null subtitle only clears the display.
		mCaption = (SMPTEParser)NMPSubtitle;
		if (NMPSubtitle == null) {	
			return;
		}

		// show the images
		mCurDatas = mCaption.getCueDataArray();
		if ( mCurDatas != null && mCurDatas.length > 0) {
			mCurViews = new ImageView[mCurDatas.length];
			
			int ii = 0;
			for ( SMPTECueData CueData : mCurDatas ) {
				// create the view
				ImageView lMyView = new ImageView(getContext());
				lMyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mCurViews[ii] = lMyView;
				
				// convert the image
				lMyView.setImageBitmap( getBitmap(CueData.getRegionAttribute("image")) );
				
				// add the view to the relative layout
				addView(lMyView);

				updateSubtitlePadding(lMyView, CueData);
				
				ii++;
			}
			
			// The timer is set only when at least one cue was added.
			mCaptionTimer.setDuration( mCaption.getDuration(), true );
		}
	}
	
	/**
	 * setVideoDisplayArea
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
    @Override
    public void setVideoDisplayArea(int x, int y, int width, int height) {
        //modify the SubRenderer display area 
    	
    	mDisplayX = x;
    	mDisplayY = y;
    	mDisplayWidth = width;
    	mDisplayHeight = height;

    	// Cues already shown are re-padded for the new area. Before the first call here, the
    	// stored area is all zeros.
    	if ( mCurDatas != null && mCurDatas.length > 0) {
			for (int ii = 0; ii < mCurDatas.length; ii ++ ) {
				updateSubtitlePadding(mCurViews[ii], mCurDatas[ii]);
			}		
    	}
    }
	
	/**
	 * getBitmap
	 * @param img Image in Base64 encoding
	 * @return
	 */
	protected Bitmap getBitmap(String img) {
		// Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException. Bytes that
		// are not a decodable image make decodeByteArray return null, which leaves the view empty.
		byte[] decodedByte = Base64.decode(img, 0);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		
		return bmp;
	}

	/**
	 * updateSubtitlePadding is used to update the padding for a subtitle (margins + length + width)
	 * using percentage : length = 100, width = 100 , origin-width = 0 , origin-height = 0 --> take the full display screen
	 * @param lMyImage the view that will be update
	 * @param cueData the data that will be added to the view
	 */
    private void updateSubtitlePadding(ImageView lMyImage, SMPTECueData cueData) {
    	if ( lMyImage != null && cueData != null ) {
    		// These defaults (left 0%, top 75%, full width, 10% high) stay in place when origin or
    		// extent is "auto".
    		float originwidth = 0, originheight= 75, extentwidth = 100, extentheight= 10;  	
    		
    		// get the origin width and height
    		if ( !cueData.getRegionAttribute("origin").equalsIgnoreCase("auto") ) {
    			try {
					// "10% 80%" splits into "10" and " 80", and parseFloat ignores the leading
					// space. A value above 100 becomes 0, while negatives pass through unchanged.
					String[] origins = cueData.getRegionAttribute("origin").split("[%]");
					if ( origins.length == 2 ) {
						if ( Float.parseFloat(origins[0]) <= 100 ) {
							originwidth =  (float)Float.parseFloat(origins[0]);
						} else {
							originwidth = 0;							
						}
						if ( Float.parseFloat(origins[1]) <= 100 ) {
							originheight =  (float)Float.parseFloat(origins[1]);
						} else {
							originheight = 0;							
						}
					} else {
						originwidth = 0;
						originheight = 0;
					}
				} catch (Exception e) {
					NMPLog.e(TAG, "Could not extract origin values from " + cueData.getRegionAttribute("origin"));
					originwidth = 0;
				}
    		} 
    		NMPLog.i(TAG, "origin string=" + cueData.getRegionAttribute("origin") + " left=" + originwidth + " top=" + originheight);
    		
    		// get the extent width and height
    		if ( !cueData.getRegionAttribute("extent").equalsIgnoreCase("auto") ) {
    			try {
					String[] extents = cueData.getRegionAttribute("extent").split("[%]");
					if ( extents.length == 2 ) {
						if ( Float.parseFloat(extents[0]) <= 100 ) {
							extentwidth =  (float)Float.parseFloat(extents[0]);
						} else {
							extentwidth = 0;							
						}
						if ( Float.parseFloat(extents[1]) <= 100 ) {
							extentheight =  (float)Float.parseFloat(extents[1]);
						} else {
							extentheight = 0;							
						}
					} else {
						extentwidth = 0;
						extentheight = 0;
					}
				} catch (Exception e) {
			    	extentwidth = 100;
					NMPLog.e(TAG, "Could not extract extent values from " + cueData.getRegionAttribute("extent"));
				}
    		} 
    		NMPLog.i(TAG, "extent string=" + cueData.getRegionAttribute("extent") + " width=" + extentwidth + " height=" + extentheight);
    		
    		lMyImage.setPadding(0, 0, 0, 0);

			// calculate the padding size
			int fullWidth = mDisplayWidth + 2 * mDisplayX;
			int fullHeight = mDisplayHeight + 2 * mDisplayY;
			float subWidth = (mDisplayWidth / 100f) * extentwidth;
			float subHeight = (mDisplayHeight / 100f) * extentheight;
			float subTop = mDisplayY + (mDisplayHeight / 100f) * originheight;
			float subLeft = mDisplayX + (mDisplayWidth / 100f) * originwidth;
			float subRight = fullWidth - (subLeft + subWidth);
			float subBottom = fullHeight - (subTop + subHeight);

			NMPLog.d(TAG, "set Caption Padding : L:" + subLeft + " T:" + subTop + " R:" + subRight + " B:" + subBottom);
			lMyImage.setPadding((int)subLeft, (int)subTop, (int)subRight, (int)subBottom);
    	}
    }
}
