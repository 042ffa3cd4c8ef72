/*
 * Shows SMPTE-style timed text cues as TextViews placed at absolute positions inside a
 * RelativeLayout laid over the video. setData clears the current views and builds one TextView per
 * cue from the parser. For each view it applies spans for colour and style, sets the font size and
 * line spacing, then sets position and size. It then arms CaptionTimer with the caption duration
 * so that mClearRunnable removes the views. setVideoDisplayArea stores the video rectangle and
 * recomputes the size and position of the existing views, because every pixel value is derived
 * from the mDisplay fields, which are zero until it is called. A java.util.Timer drives region
 * flashing, and each tick posts a restyle back to the UI thread.
 */
package dorsafen.nmp.sdk.caption;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/**
 * Acts as an ICaptionRenderer and is also the container view that its cue TextViews are added to,
 * so removeAllViews and addView act on the captions directly.
 */
public class SMPTETextRenderer extends RelativeLayout implements ICaptionRenderer
{
	static final private String TAG = "SMPTETextRenderer";

	/**
	 * Colours are packed ARGB ints; every entry except TRANSPARENT has alpha 0xFF, so it is fully
	 * opaque.
	 */
	static final int TRANSPARENT = 0x00000000;
	static final int BLACK = 0xFF000000;
	static final int SILVER = 0xFFC0C0C0;
	static final int GRAY = 0xFF808080;
	static final int WHITE = 0xFFFFFFFF;
	static final int MAROON = 0xFF800000;
	static final int RED = 0xFFFF0000;
	static final int PURPLE = 0xFF800080;
	static final int FUCHSIA = 0xFFFF00FF;
	static final int GREEN = 0xFF008000;
	static final int LIME = 0xFF00FF00;
	static final int OLIVE = 0xFF808000;
	static final int YELLOW = 0xFFFFFF00;
	static final int NAVY = 0xFF000080;
	static final int BLUE = 0xFF0000FF;
	static final int TEAL = 0xFF008080;
	static final int AQUA = 0xFF00FFFF;
	static final int CYAN = 0xFF00FFFF;
	static final int MAGENTA = 0xFFFF00FF;
	
	
    /**
     * Semi-transparent black with alpha 178 of 255; it is reachable by name through the colour
     * map.
     */
    static final int DORSAFEN_DEFAULT = Color.argb(178, 0, 0, 0);

	/**
	 * Lookup is an exact, case-sensitive key match, so "Red" misses here and then fails the '#'
	 * and rgb checks in parseSMPTEColour, ending in an IllegalArgumentException.
	 */
	static final private HashMap<String, Integer> sSMPTEColorMap = new HashMap<String, Integer>();
	static {
		sSMPTEColorMap.put("dorsafenDefault", 	DORSAFEN_DEFAULT);
		sSMPTEColorMap.put("transparent", 	TRANSPARENT);
		sSMPTEColorMap.put("black", 		BLACK);
		sSMPTEColorMap.put("silver", 		SILVER);
		sSMPTEColorMap.put("gray", 			GRAY);
		sSMPTEColorMap.put("white", 		WHITE);
		sSMPTEColorMap.put("maroon", 		MAROON);
		sSMPTEColorMap.put("red", 			RED);
		sSMPTEColorMap.put("purple", 		PURPLE);
		sSMPTEColorMap.put("fuchsia", 		FUCHSIA);
		sSMPTEColorMap.put("magenta", 		MAGENTA);
		sSMPTEColorMap.put("green", 		GREEN);
		sSMPTEColorMap.put("lime", 			LIME);
		sSMPTEColorMap.put("olive", 		OLIVE);
		sSMPTEColorMap.put("yellow", 		YELLOW);
		sSMPTEColorMap.put("navy", 			NAVY);
		sSMPTEColorMap.put("blue", 			BLUE);
		sSMPTEColorMap.put("teal", 			TEAL);
		sSMPTEColorMap.put("aqua", 			AQUA);
		sSMPTEColorMap.put("cyan", 			CYAN);
	}

	/**
	 * Maps SMPTE font family names to Android family strings for Typeface.create; the "default"
	 * entry is the fallback for unknown names, and it maps to monospace, as monospaceSansSerif
	 * does.
	 */
	static final private HashMap<String, String> sSMPTEFontMap;
	static {
		sSMPTEFontMap = new HashMap<>();
		sSMPTEFontMap.put("monospace", 				"monospace");
		sSMPTEFontMap.put("monospaceSerif",			"serif-monospace");
		sSMPTEFontMap.put("proportionalSerif", 		"serif");
		sSMPTEFontMap.put("monospaceSansSerif", 	"monospace");
		sSMPTEFontMap.put("proportionalSansSerif", 	"sans-serif");
		sSMPTEFontMap.put("casual", 				"casual");
		sSMPTEFontMap.put("cursive", 				"cursive");
		sSMPTEFontMap.put("smallCaps", 				"sans-serif-smallcaps");
		sSMPTEFontMap.put("default", 				"monospace");
	}

	public SMPTETextRenderer(Context context)
	{
		super(context);
		init();
	}

	public SMPTETextRenderer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SMPTETextRenderer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/* Common initialization ***************************************************
	 */
	private void init()
	{
		// Every constructor ends here, so mCaptionTimer is non-null before pause, start, clean or
		// setData can use it; the timer runs mClearRunnable when the caption duration elapses.
		mCaptionTimer = new CaptionTimer(mClearRunnable);
	}

	/**
	 * The rate is a percentage applied only in the cell-resolution font sizing: 150 gives 1.5
	 * times the cell height, and anything outside 50..200, for example 250, resets to 100. It
	 * takes effect on the next setData or setVideoDisplayArea.
	 */
	public void setTextSizeRate(int rate) {
		if(rate < 50 || rate > 200) {
			mFontSizeRate = 100;
		} else {
			mFontSizeRate = rate;
		}
	}
	
	/* ICaptionRenderer implementation ************************************
	 */
	@Override
	public void pause()
	{
		mCaptionTimer.pause();
	}

	@Override
	public void start()
	{
		mCaptionTimer.start();
	}

	@Override
	public void clean()
	{
		// Views are removed before the timer is cancelled; a later start() has nothing to show
		// until setData is called again.
		clearText();
		mCaptionTimer.cancel();
	}

	/**
	 * Invoked by CaptionTimer at the end of the caption duration to remove the cue views.
	 */
	private Runnable mClearRunnable = new Runnable() {
		@Override
		public void run()
		{
			clearText();
		}
	};

	protected CaptionTimer mCaptionTimer = null;

	private void clearText()
	{
		// The flash timer is stopped even when there is no cue data, so a pending flash tick
		// cannot restyle views that are about to be dropped.
		if(flashTimer != null){
			flashTimer.cancel();
			flashTimer.purge();
			flashTimer = null;
			flashTimerTask = null;
		}
		// With no cue data there are no views of ours to remove, so the layout's children are left
		// alone.
		if (mCurDatas == null)
			return;
		
		removeAllViews();
		
		mCurDatas = null;
		mCurViews = null;
	}

	@Override
	public void setData(NMPTimedText caption)
	{
		// Clearing and cancelling happen before the cast, so a null caption still wipes the
		// previous cues; a non-SMPTEParser caption throws ClassCastException after that wipe.
		clearText();
		mCaptionTimer.cancel();
		mCaption = (SMPTEParser)caption;
		if (caption == null)
		{
			return;
		}

		mCurDatas = mCaption.getCueDataArray();
		if (mCurDatas != null && mCurDatas.length > 0)
		{
			// mCurViews runs parallel to mCurDatas: index i of each array belongs to the same cue,
			// which setVideoDisplayArea relies on.
			mCurViews = new TextView[mCurDatas.length];
			int idx = 0;
			for (SMPTECueData currentCueData : mCurDatas)
			{
				TextView textView = new TextView(getContext());
				mCurViews[idx] = textView;
				// Text and spans must be set before the height and region steps, because
				// updateRegionAttributes measures the view's line count and width to size the box.
				textView.setVisibility(View.INVISIBLE);
				updateTextAttributes(textView, currentCueData);
				updateTextHeight(textView, currentCueData);
				updateRegionAttributes(textView, currentCueData);
				addView(textView);
				textView.setVisibility(View.VISIBLE);
				idx++;
			}
			// The timer is armed only when at least one cue exists; an empty cue array leaves
			// nothing scheduled.
			mCaptionTimer.setDuration(mCaption.getDuration(), true);
		}
	}

	@Override
	public void setVideoDisplayArea(int posX, int posY, int width, int height)
	{
		mDisplayX = posX;
		mDisplayY = posY;
		mDisplayWidth = width;
		mDisplayHeight = height;

		// Only geometry is recomputed here, since colours and styles do not depend on the display
		// rectangle.
		if (mCurDatas != null && mCurDatas.length > 0)
		{
			// updateRegionAttributes schedules a new flash task on every call, so the old tasks
			// are cancelled first to keep one task per flashing cue instead of piling up
			// duplicates.
			if (flashTimer != null) {
				flashTimer.cancel();
				flashTimer.purge();
				flashTimer = null;
				flashTimerTask = null;
			}
			for (int i=0; i<mCurDatas.length; i++)
			{
				mCurViews[i].setVisibility(View.INVISIBLE);
				updateTextHeight(mCurViews[i], mCurDatas[i]);
				updateRegionAttributes(mCurViews[i], mCurDatas[i]);
				mCurViews[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Checks named colours first, then '#' hex, and throws IllegalArgumentException for anything
	 * else, including rgb()/rgba() forms and '#' strings that are neither 7 nor 9 characters long.
	 */
	private int parseSMPTEColour(String str) throws IllegalArgumentException
	{
		if (str == null)
		{
			throw new IllegalArgumentException("Color is null");
		}
		if (str.length() == 0)
		{
			throw new IllegalArgumentException("Color is empty");
		}

		try {
			if (sSMPTEColorMap.containsKey(str))
			{
				return sSMPTEColorMap.get(str);
			} else if (str.charAt(0) == '#')
			{
				// A bad hex digit raises NumberFormatException, which the catch turns into the
				// "Unknown color" exception.
				long color = Long.parseLong(str.substring(1), 16);
				if (str.length() == 7)
				{
					// Set the alpha value
					color |= 0x00000000ff000000;
					// Example: "#FF0000" parses to 0xFF0000, and forcing alpha gives 0xFFFF0000.
					return (int)color;
				} else if (str.length() == 9)
				{
					// Input is RRGGBBAA and the result is AARRGGBB: for "#FF000080", the low byte
					// 0x80 moves to the top and 0xFF000000 shifts right 8 to 0x00FF0000, giving
					// 0x80FF0000.
					return (int)(((color & 0x00000000000000ff) << 24) |
							((color & 0x00000000ffffff00) >> 8)
					);
				}
			} else if (str.startsWith("rgba"))
			{
				throw new IllegalArgumentException("Unsuported");
			} else if (str.startsWith("rgb"))
			{
				throw new IllegalArgumentException("Unsupported");
			}
		} catch (NumberFormatException e)
		{
			// Fall through to throw an exception
		}
		throw new IllegalArgumentException("Unknown color");
	}

	/**
	 * Builds one spannable string from all text blocks of a cue, with colour and style spans
	 * covering each block's own character range. getAttribute is called with length() and
	 * equalsIgnoreCase unguarded, so it must return a non-null string, empty when an attribute is
	 * absent.
	 */
	private void updateTextAttributes(TextView textView, SMPTECueData currentCueData)
	{
		if (textView == null || currentCueData == null)
			return;

		ArrayList<SMPTETextBlock> textBlocks = currentCueData.getTextBlocks();
		int start, end;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("");
		for (SMPTETextBlock currentBlock : textBlocks)
		{
			// start and end bound the HTML-decoded text, not the raw markup, so the spans line up
			// with the characters actually appended.
			start = ssb.length();
			end = start + Html.fromHtml(currentBlock.getText()).length();
			ssb.append(Html.fromHtml(currentBlock.getText()));

			String fontColStr = new String("color");
			int fontCol;
			// While a flash tick has mFlashActive set, a block with a non-empty flash colour uses
			// that instead of its normal colour; the next tick switches back.
			if ( (mFlashActive == true) && (currentBlock.getAttribute("smpteFlashTextColor").length() > 0) )
			{
				fontColStr = "smpteFlashTextColor";
			}
			try {
				fontCol = parseSMPTEColour(currentBlock.getAttribute(fontColStr));
			} catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "UNABLE TO SET FONT COL " + currentBlock.getAttribute("color") +
						" Using Default " + currentCueData.getDefaultRegionAttribute("color"));
				// If the cue's default colour is also unparseable, this second call throws out of
				// the method uncaught.
				fontCol = parseSMPTEColour(currentCueData.getDefaultRegionAttribute("color"));
			}

			ForegroundColorSpan fcs = new ForegroundColorSpan(fontCol);
			ssb.setSpan(fcs, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

			String bgColStr = new String("backgroundColor");
			int bgCol;
			if ( (mFlashActive == true) && (currentBlock.getAttribute("smpteFlashTextBackgroundColor").length() > 0) )
			{
				bgColStr = "smpteFlashTextBackgroundColor";
			}
			try {
				bgCol = parseSMPTEColour(currentBlock.getAttribute(bgColStr));
			} catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "UNABLE TO SET BG COL " + currentBlock.getAttribute(bgColStr) +
						" Using Default " + currentCueData.getDefaultRegionAttribute("backgroundColor"));
				// As with the font colour, a bad default background colour throws here without
				// being caught.
				bgCol = parseSMPTEColour(currentCueData.getDefaultRegionAttribute("backgroundColor"));
			}

			BackgroundColorSpan bcs = new BackgroundColorSpan(bgCol);
			ssb.setSpan(bcs, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (currentBlock.getAttribute("fontStyle").equalsIgnoreCase("italic"))
			{
				StyleSpan style = new StyleSpan(Typeface.ITALIC);
				ssb.setSpan(style, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (currentBlock.getAttribute("fontWeight").equalsIgnoreCase("bold"))
			{
				StyleSpan style = new StyleSpan(Typeface.BOLD);
				ssb.setSpan(style, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (currentBlock.getAttribute("textDecoration").equalsIgnoreCase("underline"))
			{
				UnderlineSpan uls = new UnderlineSpan();
				ssb.setSpan(uls, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		// Font family is a region attribute applied to the whole TextView; an empty value keeps
		// the current typeface, and an unknown name falls back to the map's "default" entry.
		if (currentCueData.getRegionAttribute("fontFamily").length() > 0)
		{
			Typeface tf;
			if(sSMPTEFontMap.containsKey(currentCueData.getRegionAttribute("fontFamily")))
			{
				tf = Typeface.create(sSMPTEFontMap.get(currentCueData.getRegionAttribute("fontFamily")),Typeface.NORMAL);
			} else {
				NMPLog.e(TAG, "UNABLE TO SET FONT FAMILY " + currentCueData.getRegionAttribute("fontFamily") +
					" Using Default " + sSMPTEFontMap.get("default"));
				tf = Typeface.create(sSMPTEFontMap.get("default"),Typeface.NORMAL);
			}
			textView.setTypeface(tf);
		}

		textView.setText(ssb, TextView.BufferType.SPANNABLE);
	}

	/*
	 * This function sets the Font Size, Line Spacing and Line Height
	 */
	private void updateTextHeight(TextView textView, SMPTECueData currentCueData)
	{
		// Two sizing modes: "lineHeight" derives the font size from a percentage line height, and
		// any other value derives it from the cell resolution rows; only the first mode sets
		// lineSpacing.
		float fontSize = 0;
		float lineSpacing = 0;
		float lineHeight = 0;
		// Both scaling factors are parsed without a try, so a missing or non-numeric default
		// attribute throws NumberFormatException out of this method.
		float TextSizeScalingFactor = Float.parseFloat(currentCueData.getDefaultRegionAttribute("smpteCustTextSizeScalingFactor"));
		float LineHeightScalingFactor = Float.parseFloat(currentCueData.getDefaultRegionAttribute("smpteCustLineHeightScalingFactor"));
		String[] vals;

		// Removing padding and font padding makes the view height depend only on text size and
		// spacing, which the line-count height check in updateRegionAttributes uses.
		textView.setPadding(0, 0, 0, 0);
		textView.setIncludeFontPadding(false);
		
		if(currentCueData.getRegionAttribute("smpteCustLineHeightCalc").equals("lineHeight"))
		{
			// For lineHeight we get the ranges and apply our scaling factors
			try{
				// Splitting on '%' makes the sign optional: "5%" and "5" both give ["5"]. A value
				// outside 0..100 throws nothing and leaves lineHeight at 0 instead of using the
				// default.
				vals = currentCueData.getRegionAttribute("lineHeight").split("[%]");
				if (vals.length != 1)
				{
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("lineHeight"));
				}
				if((Float.parseFloat(vals[0]) <= 100) && (Float.parseFloat(vals[0]) >= 0))
				{
					lineHeight = Float.parseFloat(vals[0]);
				}
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract lineHeight value " + currentCueData.getRegionAttribute("lineHeight") + " error=" + e.toString());
				vals = currentCueData.getDefaultRegionAttribute("lineHeight").split("[%]");
				lineHeight = Float.parseFloat(vals[0]);
			}
			// Example: display height 1080 with "5%" and a scaling factor of 1.0 gives 54 px per
			// line.
			lineHeight = ((mDisplayHeight * lineHeight) / 100) * LineHeightScalingFactor;
			if (currentCueData.getRegionAttribute("fontSize").contains("c"))
			{
				try{
					vals = currentCueData.getRegionAttribute("fontSize").split("[c]");
					if (vals.length != 1)
					{
						throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("fontSize"));
					}
					if((Float.parseFloat(vals[0]) <= 100) && (Float.parseFloat(vals[0]) >= 0))
					{
						// A 'c' font size is a multiple of the line height: "0.8c" with a 54 px
						// line and text factor 1.0 gives 43.2 px, and 54 - 43.2 = 10.8 px of
						// spacing; a larger font raises lineHeight so the spacing becomes 0.
						fontSize = Float.parseFloat(vals[0]) * lineHeight * TextSizeScalingFactor;
						if( lineHeight < fontSize)
						{
							lineHeight = fontSize;
						}
					}
				} catch (Exception e) {
					NMPLog.e(TAG, "Could not extract fontSize value " + currentCueData.getRegionAttribute("fontSize") + " error=" + e.toString());
					fontSize = lineHeight * TextSizeScalingFactor;
				}
			}
			else
			{
				fontSize = lineHeight * TextSizeScalingFactor; 
			}
			lineSpacing = lineHeight - fontSize;
		}
		else
		{
			int yRes;
			try{
				// Expects exactly "columns rows" with one space, for example "32 15"; two spaces
				// give three parts, which throws and uses the default resolution.
				vals = currentCueData.getRegionAttribute("cellResolution").split("[ ]");
				if (vals.length != 2)
				{
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("cellResolution"));
				}
				yRes = Integer.parseInt(vals[1]);
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract cell resolution " + currentCueData.getRegionAttribute("cellresolution") + "using default resolution error=" + e.toString());
				vals = currentCueData.getDefaultRegionAttribute("cellResolution").split("[ ]");
				yRes = Integer.parseInt(vals[1]);
			}
			// Example: height 1080, factor 1.0 and 15 rows give a 72 px cell, and a rate of 100
			// gives a 72 px font; a zero yRes makes cellHeight infinite instead of throwing.
			float cellHeight = (mDisplayHeight * TextSizeScalingFactor) /  yRes;
			fontSize = (cellHeight * mFontSizeRate) / 100;
		}

		// The float size is truncated to whole pixels, so 43.2 becomes 43.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)fontSize);
		textView.setLineSpacing(lineSpacing, 1.0f);
	}

	/*
	 * This function sets the position and size where the text can be written
	 * Based on the Origin, Extent and BottomSafeArea defined.
	 * Before we exceed the space available we need to:
	 * 1) Adjust the Height
	 * 2) Adjust X and Y position
	 * 3) Adjust Width if Allowed
	 */
	private void updateRegionAttributes(TextView textView, SMPTECueData currentCueData)
	{
		if (textView == null || currentCueData == null)
			return;

		float originXFloat, originYFloat ,extentWidthFloat, extentHeightFloat;
		String[] vals;

		if (currentCueData.getRegionAttribute("origin").equalsIgnoreCase("auto"))
		{
			// Default origins are parsed with Integer.parseInt, so they must be whole-number
			// strings.
			originXFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustOriginXDefault"));
			originYFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustOriginYDefault"));
		} else
		{
			try{
				// "10% 80%" splits to ["10", " 80"], and Float.parseFloat trims the leading space;
				// each value must lie within 0..100 or the defaults are used.
				vals = currentCueData.getRegionAttribute("origin").split("[%]");
				if (vals.length != 2)
				{
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("origin"));
				}
				if((Float.parseFloat(vals[0]) <= 100) && (Float.parseFloat(vals[0]) >= 0))
				{
					originXFloat = Float.parseFloat(vals[0]);
				}
				else
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("origin"));

				if((Float.parseFloat(vals[1]) <= 100) && (Float.parseFloat(vals[1]) >= 0))
				{
					originYFloat = Float.parseFloat(vals[1]);
				}
				else
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("origin"));
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract origin values " + currentCueData.getRegionAttribute("origin") + " error=" + e.toString());
				originXFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustOriginXDefault"));
				originYFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustOriginYDefault"));
			}
		}

		// update this regions position
		int xPos = 0;
		int yPos = 0;
		// Example: origin 10% 80% on a 1920x1080 display at (0,0) gives xPos 192 and yPos 864;
		// with a zero display size the position stays 0 and the offset is not added.
		if (mDisplayWidth > 0)
		{
			xPos = (int)(originXFloat * mDisplayWidth / 100);
			xPos += mDisplayX;
		}
		if (mDisplayHeight > 0)
		{
			yPos = (int)(originYFloat * mDisplayHeight / 100);
			yPos += mDisplayY;
		}

		if (currentCueData.getRegionAttribute("extent").equalsIgnoreCase("auto"))
		{
			extentWidthFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
			extentHeightFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
		} else
		{
			try{
				vals = currentCueData.getRegionAttribute("extent").split("[%]");
				if (vals.length != 2)
				{
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("extent"));
				}
				if((Float.parseFloat(vals[0]) <= 100) && (Float.parseFloat(vals[0]) >= 0))
				{
					extentWidthFloat = Float.parseFloat(vals[0]);
				}
				else
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("extent"));

				if((Float.parseFloat(vals[1]) <= 100) && (Float.parseFloat(vals[1]) >= 0))
				{
					extentHeightFloat = Float.parseFloat(vals[1]);
				}
				else
					throw new IllegalArgumentException("Illegal Attribute " + currentCueData.getRegionAttribute("extent"));
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract extent values " + currentCueData.getRegionAttribute("extent") + " error=" + e.toString());
				extentWidthFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
				extentHeightFloat = Integer.parseInt(currentCueData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
			}
		}

		int textBoxWidth = 0;
		int textBoxHeight;

		if (mDisplayWidth > 0)
		{
			// Example: an extent of 80% on a 1920 px display gives a 1536 px box width.
			textBoxWidth = (int)(extentWidthFloat * mDisplayWidth / 100);
		}
		if (mDisplayHeight > 0)
		{
			textBoxHeight = (int)(extentHeightFloat * mDisplayHeight / 100);
		}
		else
		{
			textBoxHeight = 0; 
		}

		int textHeightPixels = 0;
		// Width may grow beyond the region only if expansion is allowed
		textView.measure(currentCueData.getRegionAttribute("smpteCustAllowRegionWidthExpansion").equals("true")
				? MeasureSpec.makeMeasureSpec(textBoxWidth,MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(textBoxWidth,MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(textBoxHeight,MeasureSpec.UNSPECIFIED));
		// Height is line count times line height, which includes the spacing set in
		// updateTextHeight; 3 lines of 60 px is 180, which replaces a 108 px box.
		textHeightPixels = textView.getLineCount() * textView.getLineHeight();
		if(textHeightPixels > textBoxHeight)
		{
			NMPLog.d(TAG, "adjusting text height, old height=" + textBoxHeight);
			textBoxHeight += textHeightPixels - textBoxHeight;
			NMPLog.d(TAG, "adjusting text height, new height=" + textBoxHeight);
		}

		int BottomSafeArea, bsaYPos = 0;
		// The bottom safe area is a whole-number percentage of the display height kept free at the
		// bottom; it is parsed without a try, so a non-integer value throws.
		BottomSafeArea = Integer.parseInt(currentCueData.getRegionAttribute("smpteCustBottomSafeArea"));
		bsaYPos = (mDisplayY) + (((100-BottomSafeArea) * mDisplayHeight) / 100);
		if (yPos + textBoxHeight > bsaYPos)
		{
			// Example: with a 10% safe area on a 1080 px display, the limit is 972; a box from 864
			// with height 180 ends at 1044, so it moves up 72 to 792. It is clamped at mDisplayY,
			// and the box may then still extend past the limit.
			int yPosAdjust = (yPos + textBoxHeight) - bsaYPos;
			yPos -= yPosAdjust;
			if (yPos < mDisplayY)
			{
				yPos = mDisplayY;
			}
			NMPLog.d(TAG, "adjusting vertical text position to be within video area"
					+ " y_pos=" + yPos + " height=" + textBoxHeight);
		}
		
		// Adjust Width if allowed
		if(currentCueData.getRegionAttribute("smpteCustAllowRegionWidthExpansion").equals("true"))
		{
			// Under AT_MOST the measured width cannot exceed the box, so growth happens only when
			// the UNSPECIFIED measure reported a wider line.
			if(textView.getMeasuredWidth() > textBoxWidth)
			{
				// Width Got Bigger
				NMPLog.d(TAG, "adjusting text width, old width=" + textBoxWidth);
				textBoxWidth = textView.getMeasuredWidth();
				NMPLog.d(TAG, "adjusting text width, new width=" + textBoxWidth);
			}
		}

		// Generate the Layout parameters based on the calculation above
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The WRAP_CONTENT values are replaced with exact pixel sizes, so the box does not shrink
		// to fit its text.
		params.width = textBoxWidth;
		params.height = textBoxHeight;
		textView.setLayoutParams(params);

		// Position is set through translation relative to the layout, not through RelativeLayout
		// rules.
		textView.setX(xPos);
		textView.setY(yPos);

		// vertical align
		String vertAlign = currentCueData.getRegionAttribute("smpteCustVerticalAlign");
	    // Text sits at the bottom of its box unless the region asks for "top".
	    int gravity = Gravity.BOTTOM;
	    if (vertAlign != null && vertAlign.equalsIgnoreCase("top"))
	    {
	    	gravity = Gravity.TOP;
	    }

	    // text align
	    String align = currentCueData.getRegionAttribute("textAlign");
	    // An unrecognised alignment adds no horizontal bit, leaving only the vertical gravity.
	    if (align == null) {
	    	align = currentCueData.getDefaultRegionAttribute("textAlign");
	    }

	    if (align.equalsIgnoreCase("start"))
	    {
	    	gravity |= Gravity.START;
	    } else if (align.equalsIgnoreCase("left"))
	    {
	    	gravity |= Gravity.LEFT;
	    } else if (align.equalsIgnoreCase("center"))
	    {
	    	gravity |= Gravity.CENTER_HORIZONTAL;
	    } else if (align.equalsIgnoreCase("end"))
	    {
	    	gravity |= Gravity.END;
	    } else if (align.equalsIgnoreCase("right"))
	    {
	    	gravity |= Gravity.RIGHT;
	    }
	    textView.setGravity(gravity);
	    
	    // The region background is painted only when the flag is exactly "true"; otherwise only
	    // the per-block span backgrounds show.
	    if(currentCueData.getRegionAttribute("smpteCustApplyRegionBgColor").equals("true")) {
		    int bgCol;
			try {
				bgCol = parseSMPTEColour(currentCueData.getRegionAttribute("backgroundColor"));
			} catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "UNABLE TO SET REGION BG COL " + currentCueData.getRegionAttribute("backgroundColor") +
						" Using Default " + currentCueData.getDefaultRegionAttribute("backgroundColor"));
				bgCol = parseSMPTEColour(currentCueData.getDefaultRegionAttribute("backgroundColor"));
			}
			textView.setBackgroundColor(bgCol);
	    }
		
		// Region based flash attributes
	    if(currentCueData.getRegionAttribute("smpteFlashRegionBegin").length() > 0 && 
	    		currentCueData.getRegionAttribute("smpteFlashRegionDuration").length() > 0) {

			try {
		    	// Begin and duration are whole seconds with an 's' suffix: "2s" gives 2000 ms,
		    	// while "1.5s" fails parseInt and is only logged, so no flashing is scheduled.
		    	int beginTimeInMS = Integer.parseInt(currentCueData.getRegionAttribute("smpteFlashRegionBegin").split("[s]")[0]) * 1000;		    	

				int flashDurationInMS = Integer.parseInt(currentCueData.getRegionAttribute("smpteFlashRegionDuration").split("[s]")[0]) * 1000;
		    	
				// The task first fires after the begin time and then repeats every duration; a
				// zero value for either skips flashing.
				if(beginTimeInMS > 0 && flashDurationInMS > 0) {
			    	flashTimerTask = new FlashTextTimerTask(textView, currentCueData);

			    	if (flashTimer == null) {
			    		flashTimer = new Timer();
			    	}

			    	flashTimer.schedule(flashTimerTask , beginTimeInMS, flashDurationInMS);
		    	}
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract smpteFlashRegionBegin " + currentCueData.getRegionAttribute("smpteFlashRegionBegin") + 
						"or smpteFlashRegionDuration" + currentCueData.getRegionAttribute("smpteFlashRegionDuration") + " error=" + e.toString());
			}
	    }
	}


	/**
	 * One Timer is shared by every flashing cue, and the field holds only the most recently
	 * created task.
	 */
	FlashTextTimerTask flashTimerTask = null;
	Timer flashTimer = null;
    /**
     * A single flag for the whole renderer: every flash tick flips it, and every restyle of any
     * cue reads it.
     */
    private boolean mFlashActive = false;

    /**
     * Runs on the Timer's background thread and hands its work to the UI thread, because views may
     * only be changed there.
     */
    private class FlashTextTimerTask extends TimerTask {
    	
    	private SMPTECueData curData = null;
    	private TextView view = null;
    	FlashTextTimerTask(TextView textView, SMPTECueData currentCueData){
    		curData = currentCueData;
    		view = textView;
    	}

    	@Override
        public void run(){
    		// need to execute utility for posting on the main thread
    		((Activity) getContext()).runOnUiThread(new Runnable(){

				@Override
				public void run(){
	    			// Flipping the flag before the restyle makes alternate ticks pick the flash
	    			// colours in updateTextAttributes.
	    			mFlashActive = !mFlashActive;	
    		
	    			if((view != null) && (curData != null)){
	    		    	updateTextAttributes(view, curData);
	    			}
				}
			});
    	}
    }
	
	private SMPTEParser mCaption = null;
	/**
	 * Set together in setData and cleared together in clearText; null means no cues are shown.
	 */
	private SMPTECueData[] mCurDatas = null;
	private TextView[] mCurViews = null;
	/**
	 * Video rectangle in pixels from setVideoDisplayArea; every cue position and size is a
	 * percentage of it.
	 */
	private int mDisplayX = 0;
	private int mDisplayY = 0;
	private int mDisplayHeight = 0;
	private int mDisplayWidth = 0;
	/**
	 * Percentage scale for cell-based font sizes, kept within 50..200 by setTextSizeRate.
	 */
	private float mFontSizeRate = 100;
}
