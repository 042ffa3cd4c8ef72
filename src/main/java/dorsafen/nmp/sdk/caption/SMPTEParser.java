package dorsafen.nmp.sdk.caption;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse SMPTE (.ttml)Subtitle
 */
public class SMPTEParser extends NMPTimedText {
    /**
     * Pull-parses TTML held in mXML into SMPTECueData entries, one per element whose region
     * attribute names a known region. A small state machine tracks whether tt, region, styling or
     * body is being read.
     */
    private static final String TAG = "SMPTEParser";
    private int mTextType = 0;
    private SMPTETextBlock mSMPTETextBlock;
    private SMPTECueData mCueData = null;
    private StylingDefinition mStyling = null;
    private RegionDefinition mRegion = null;
	private int spanCount = 0;
	private String cellResolution = "";
	private ParsingStateEnum parsingState = ParsingStateEnum.IDLE;
	private WhiteSpaceEnum whiteSpaceMode = WhiteSpaceEnum.DEFAULT;
	private SubtitleTypeEnum subtitleType = SubtitleTypeEnum.TEXT;

    private ArrayList<SMPTECueData> mCueDataList = new ArrayList<SMPTECueData>();
    private ArrayList<SMPTETextBlock> mSMPTETextBlockList = new ArrayList<SMPTETextBlock>();
	private ArrayList<StylingDefinition> mStylingDefinitionList = new ArrayList<StylingDefinition>();
	private ArrayList<RegionDefinition> mRegionDefinitionList = new ArrayList<RegionDefinition>();


	/**
	 * SubtitleTypeEnum
	 * Enumerate all the types of subtitle data
	 */
	private enum SubtitleTypeEnum {
		TEXT,
		IMAGE,
	}
	
	/**
	 * WhiteSpaceEnum
	 * White space is either preserved or collapsed
	 */
	private enum WhiteSpaceEnum {
		PRESERVE,
		DEFAULT
	}

	/**
	 * ParsingStateEnum
	 * Used by the state machine to keep track of what is being parsed
	 */
	private enum ParsingStateEnum {
		IDLE,
		PARSE_DOCUMENT_START_BLOCK,
		PARSE_REGION_BLOCK,
		PARSE_STYLING_BLOCK,
		PARSE_BODY,
	}
	
	/**
	 * RegionDefinition
	 * Defines a region and all its attributes
	 */
	private class RegionDefinition {
		/**
		 * The map is handed out as is, so cues built from a region share its entries through
		 * setRegionAttributes.
		 */
		private HashMap<String, String> regionAttributes = new HashMap<String,String>();
		
		public void setAttribute(String attrName, String attrValue) {
			regionAttributes.put(attrName, attrValue);
		}

        public HashMap<String, String> getAttributeList() {
        	return regionAttributes;
        }		
		
		public String getAttribute(String attrName) {
			if (regionAttributes.containsKey(attrName)) {
				return regionAttributes.get(attrName);
			}
			
			return null;
		}
	}

	/**
	 * StylingDefinition
	 * Defines a style and all its attributes
	 */
	private class StylingDefinition {
		private HashMap<String, String> stylingAttributes = new HashMap<String,String>();
		
		public void setAttribute(String attrName, String attrValue) {
			stylingAttributes.put(attrName, attrValue);
		}

        public HashMap<String, String> getAttributeList() {
        	return stylingAttributes;
        }		
		
		public String getAttribute(String attrName) {
			if (stylingAttributes.containsKey(attrName)) {
				return stylingAttributes.get(attrName);
			}
			
			return null;
		}
	}
	
	/**
	 * constructor
	 * @param nmpTimedText
	 */
    public SMPTEParser(NMPTimedText nmpTimedText) {
        super(nmpTimedText);

        mTextType = nmpTimedText.getType();

        parseXML();
    }

    public SMPTECueData[] getCueDataArray() {
        // Returns a new array, empty when no cue was found and never null.
        return mCueDataList.toArray(new SMPTECueData[mCueDataList.size()]);
    }
    
    public long getDuration() {
    	// Uses the begin and end times kept by NMPTimedText.
    	return mEndTime - mBeginTime;
    }

	private void parse_region_block(XmlPullParser xpp) {
		for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
			String lAttributeName = xpp.getAttributeName(inx);
			String lAttributeValue = xpp.getAttributeValue(inx);
			// A region tag starts a new definition only when its first attribute is id. Later
			// attributes, and tags nested in the region, are added to the current definition.
			// cellResolution comes from the earlier tt tag.
			if (inx == 0 && lAttributeName.equals("id")) {
				mRegion = new RegionDefinition();

				// if we have a cell resolution, add it to the region
				if ( cellResolution.length() > 0 ) {
					mRegion.setAttribute("cellResolution", cellResolution);
				}

				mRegionDefinitionList.add(mRegion);
			}
			if (mRegion != null) {
				mRegion.setAttribute(lAttributeName, lAttributeValue);
			}
		}
	}

	private void parse_styling_block(XmlPullParser xpp) {
		mStyling = null;
		for (int inx = 0; inx < xpp.getAttributeCount(); inx ++) {
			String lAttributeName = xpp.getAttributeName(inx);
			String lAttributeValue = xpp.getAttributeValue(inx);

			// A style that references another style id copies that style's attributes, except id.
			// Only styles defined earlier in the document can be found, and attributes met later
			// overwrite the copied ones.
			if (inx == 0 && lAttributeName.equals("id")) {
				mStyling = new StylingDefinition();
				mStyling.setAttribute("id", lAttributeValue);
				mStylingDefinitionList.add(mStyling);
			} else if (mStyling != null && lAttributeName.equals("style")) {
				/*copy attributes from StylingDefinition if it has "id" = lAttributeValue*/
				for (StylingDefinition styling : mStylingDefinitionList) {
					if (lAttributeValue.equals(styling.getAttribute("id"))) {
						/*get attributes from StylingDefinition that is id = lAttributeValue.*/
						HashMap<String, String> styleAttributes = styling.getAttributeList();
						/*apply attributes into current style*/
						for (Map.Entry<String, String> entry : styleAttributes.entrySet()) {
							if (!entry.getKey().toString().equals("id")) {
								mStyling.setAttribute(entry.getKey().toString(), entry.getValue().toString());
							}
						}
					}
				}
			} else if (mStyling != null && !lAttributeName.equals("style")) {
				mStyling.setAttribute(lAttributeName, lAttributeValue);
			}
		}
	}

	private void parse_document_start_block(XmlPullParser xpp) {
		String lTagName = xpp.getName();

		if (lTagName.equals("tt")) {
			for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
				String lAttributeName = xpp.getAttributeName(inx);
				String lAttributeValue = xpp.getAttributeValue(inx);
				if(lAttributeName.equals("cellResolution")) {
					cellResolution = lAttributeValue;
				}
			}
		}
	}

	private void extract_styling_attributes(XmlPullParser xpp) {
		/*get styling attributes*/
		/*copy attributes from StylingDefinition if it has "id" = lAttributeValue*/
		if(xpp.getName().equals("p") || xpp.getName().equals("span")) {
			/*for each attribute in the current tag*/
			for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
				/*get thte attribute name and value*/
				String lAttributeName = xpp.getAttributeName(inx);
				String lAttributeValue = xpp.getAttributeValue(inx);

				/*if the current attribute is style*/
				if (lAttributeName.equals("style")) {
					/*check if we have the style references in the list*/
					for (StylingDefinition styling : mStylingDefinitionList) {
						if (lAttributeValue.equals(styling.getAttribute("id"))) {
							/*for each sub attribute in the styling list*/
							HashMap<String, String> styleAttributes = styling.getAttributeList();
							for (Map.Entry<String, String> entry : styleAttributes.entrySet()) {
								if (!entry.getKey().toString().equals("id")) {			
									/*copy it to the text block for a span, otherwise to the cue data*/
									if ( mSMPTETextBlock != null && xpp.getName().equals("span")) {
										mSMPTETextBlock.setAttribute(entry.getKey().toString(), entry.getValue().toString());
									} else if ( mCueData != null ) {
										mCueData.setRegionAttribute(entry.getKey().toString(), entry.getValue().toString());
									}
								}
							}
						}
					}
				}
			}		
		}
	}
	
	private void parse_inline_attributes_text(XmlPullParser xpp) {
		if (xpp.getName().equals("br")) {
			mSMPTETextBlock.appendText("<br>");
		}

		if (xpp.getName().equals("set")) {

			/*check if the "set" is a flash, by using #begin and #dur*/
			boolean bBeginDurFound = false;
			// Attribute order is arbitrary, so begin/dur is searched for first. The colours are
			// then stored as flash colours only when the set tag has a timing.
			for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
				String lAttributeName = xpp.getAttributeName(inx);
				if (lAttributeName.equals("begin") || lAttributeName.equals("dur")) {
					bBeginDurFound = true;
				}
			}

			for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
				String lAttributeName = xpp.getAttributeName(inx);
				String lAttributeValue = xpp.getAttributeValue(inx);

				/*handling of flash text*/
				if (bBeginDurFound) {

					// The flash timing is recorded only while the cue's value is still empty, so
					// the first timed set in a cue wins.
					if (lAttributeName.equals("begin") && mCueData.getRegionAttribute("smpteFlashRegionBegin").length() == 0) {
						mCueData.setRegionAttribute("smpteFlashRegionBegin", lAttributeValue);
					}

					if (lAttributeName.equals("dur") && mCueData.getRegionAttribute("smpteFlashRegionDuration").length() == 0) {
						mCueData.setRegionAttribute("smpteFlashRegionDuration", lAttributeValue);
					}

					if (lAttributeName.equals("color")) {
						mSMPTETextBlock.setAttribute("smpteFlashTextColor", lAttributeValue);
					}

					if (lAttributeName.equals("backgroundColor")) {
						mSMPTETextBlock.setAttribute("smpteFlashTextBackgroundColor", lAttributeValue);
					}
				}
			}
		}
		
		if (xpp.getName().equals("p") || xpp.getName().equals("span")) {
			// The referenced style is applied before the inline attributes, so inline values
			// overwrite it on the text block.
			extract_styling_attributes(xpp);

			/*normal handle of text, copy the attribute name and value into the textblock*/
			/*for each attribute in the current tag*/			
			for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
				String lAttributeName = xpp.getAttributeName(inx);
				String lAttributeValue = xpp.getAttributeValue(inx);

				/*if that attribute is known by our text block, then add it*/
				if ( mCueData.isAttributeValid(lAttributeName) ) {
					mSMPTETextBlock.setAttribute(lAttributeName, lAttributeValue);
				}

				/*Get white space XML attribute value to check if it is new line aware or not*/
				if (lAttributeName.equalsIgnoreCase("space")) {
					if(lAttributeValue.equalsIgnoreCase("retain")||
					   lAttributeValue.equalsIgnoreCase("preserve")){
						whiteSpaceMode = WhiteSpaceEnum.PRESERVE;
					} else {
						whiteSpaceMode = WhiteSpaceEnum.DEFAULT;
					}
				}				
			}
		}
	}
	
	private void parse_inline_attributes_image(XmlPullParser xpp) {
		// Once any image tag is seen, every later text node in the document is stored as the cue's
		// image data.
		subtitleType = SubtitleTypeEnum.IMAGE;
		
		/*for each attribute in the current tag*/
		for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
			String lAttributeName = xpp.getAttributeName(inx);
			String lAttributeValue = xpp.getAttributeValue(inx);

			/*copy the image type and encoding into the cue data*/
			if (lAttributeName.equalsIgnoreCase("imagetype"))
				mCueData.setRegionAttribute(lAttributeName, lAttributeValue);
			if (lAttributeName.equalsIgnoreCase("encoding"))
				mCueData.setRegionAttribute(lAttributeName, lAttributeValue);
		}
	}
	
	private void parse_body_start_tag(XmlPullParser xpp) {
		if ( xpp.getName().equals("body") || xpp.getName().equals("div") || xpp.getName().equals("p") || xpp.getName().equals("span")) {
			/*for each attribute in the current tag*/
			for (int inx = 0; inx < xpp.getAttributeCount(); inx++) {
				String lAttributeName = xpp.getAttributeName(inx);
				String lAttributeValue = xpp.getAttributeValue(inx);

				/*if that attribute is for a region*/
				if (lAttributeName.equals("region")) {
					/*check if we have the region in the list*/
					for (RegionDefinition region : mRegionDefinitionList) {						
						// The cue remembers which element name created it. The end tag with that
						// same name flushes the collected text blocks into it.
						if (lAttributeValue.equals(region.getAttribute("id"))) {
							/*we have found the current region, create a new cue data and add the region attributes inside*/
							mCueData = new SMPTECueData(mTextType);
							
							/*keep track of who created this cue*/
							mCueData.setCueDataCreatedBy(xpp.getName());

							/*copy all the region attributes*/
							mCueData.setRegionAttributes(region.getAttributeList());
							
							/*copy the cue data to the list of cue data*/
							mCueDataList.add(mCueData);
							break;
						}
					}
				}
			}
		}
		
		/*handling of text inside the body*/
		if ((xpp.getName().equals("p") || xpp.getName().equals("span")) && mCueData != null) {
			/*a new paragraph resets the span count*/
			if (xpp.getName().equals("p")) {
				spanCount = 0;
			}
			
			/*count the spans*/
			if (xpp.getName().equals("span")) {
				spanCount ++;
			}
			
			/*separate paragraphs with a line break*/
			if (xpp.getName().equals("p") && mSMPTETextBlockList.size() >= 1) {
				mSMPTETextBlock.appendText("<br>");					
			}
			
			/*if we have found a new paragraph, add it*/
			if ( xpp.getName().equals("p") || 
				(xpp.getName().equals("span") && spanCount > 1)) {
				mSMPTETextBlock = new SMPTETextBlock((mCueData.getRegionAttributes()));
				mSMPTETextBlockList.add(mSMPTETextBlock);
			}
		}

		if (mCueData != null) {
			/*get attributes and text*/
			if (xpp.getName().equals("image")) {
				parse_inline_attributes_image(xpp);
			} else {
				parse_inline_attributes_text(xpp);
			}			
		}
	}

	private void parse_body_end_tag(XmlPullParser xpp) {

		if (mCueData != null && mSMPTETextBlock != null) {
			/*manage the carriage return*/
			if (xpp.getName().equalsIgnoreCase("LF")) { 
				if(whiteSpaceMode == WhiteSpaceEnum.DEFAULT){
					mSMPTETextBlock.appendText(" ");
				} else {
					mSMPTETextBlock.appendText("\n");
				}
			}
			/*manage the tab*/
			if (xpp.getName().equalsIgnoreCase("TAB")) { 
				if(whiteSpaceMode == WhiteSpaceEnum.DEFAULT){
					mSMPTETextBlock.appendText(" ");
				} else {
					mSMPTETextBlock.appendText("        ");
				}
			}		
			
			/*at the end of a paragraph or span*/
			if ((xpp.getName().equalsIgnoreCase("p") || xpp.getName().equalsIgnoreCase("span")) && whiteSpaceMode == WhiteSpaceEnum.DEFAULT){
				/*Remove all unnecessary spaces between words*/
				String text = mSMPTETextBlock.getText();
				// This runs only in default mode. It collapses runs of whitespace, including the
				// spaces added for LF and TAB, while the "<br>" markers survive.
				text = text.replaceAll("\\s+", " ");
				mSMPTETextBlock.setText(text);
			}
			
			if ((xpp.getName().equals("body") || xpp.getName().equals("div") || xpp.getName().equals("p") || xpp.getName().equals("span")) &&
				mCueData.getCueDataCreatedBy().equals(xpp.getName()) &&
				mSMPTETextBlockList.size() > 0) {
				
				/*add all blocks to the handler*/
				mCueData.addTextBlocks(mSMPTETextBlockList);
				
				/*reset for the next text block*/
				mSMPTETextBlockList.clear();
				mSMPTETextBlock = null;
				spanCount = 0;
			}
		}

	}

	private void parse_body_text_tag(XmlPullParser xpp) {

		if (mCueData != null) {

			if ( subtitleType == SubtitleTypeEnum.TEXT ) {
				// In text mode every text node in a cue is appended, including whitespace between
				// tags.
				if (mSMPTETextBlock != null) {
					mSMPTETextBlock.appendText(xpp.getText());
				}
			} else if ( subtitleType == SubtitleTypeEnum.IMAGE ) {
				mCueData.setRegionAttribute("image", xpp.getText());
			}
		}
	}

	/** 
	 *update_parsing_data
	 */
	private void update_parsing_data(XmlPullParser xpp, int eventType) {

		switch (parsingState) {

		case PARSE_DOCUMENT_START_BLOCK:
			switch (eventType) {
			case XmlPullParser.START_TAG:
				parse_document_start_block(xpp);
				break;

			case XmlPullParser.END_TAG:
				break;

			case XmlPullParser.TEXT:
				break;
			}
			break;

		case PARSE_REGION_BLOCK:
			switch (eventType) {
			case XmlPullParser.START_TAG:
				parse_region_block(xpp);
				break;

			case XmlPullParser.TEXT:
				break;

			case XmlPullParser.END_TAG:
				break;
			}
			break;

		case PARSE_STYLING_BLOCK:
			switch (eventType) {
			case XmlPullParser.START_TAG:
				parse_styling_block(xpp);
				break;

			case XmlPullParser.TEXT:
				break;

			case XmlPullParser.END_TAG:
				break;
			}
			break;

		case PARSE_BODY:
			switch (eventType) {
			case XmlPullParser.START_TAG:
				parse_body_start_tag(xpp);
				break;

			case XmlPullParser.TEXT:
				parse_body_text_tag(xpp);
				break;

			case XmlPullParser.END_TAG:
				parse_body_end_tag(xpp);
				break;
			}
			break;

		default:
			break;
		}

	}

	/** 
	 *update_parsing_state
	 */
	private void update_parsing_state(XmlPullParser xpp, int eventType) {
		// This runs before update_parsing_data. An opening tt/region/styling/body tag is therefore
		// handled under its new state, and the matching closing tag is seen in IDLE, so its data
		// handler is skipped.
		switch (eventType) {
		case XmlPullParser.START_TAG:
			if (xpp.getName().equals("tt")) {
				parsingState = ParsingStateEnum.PARSE_DOCUMENT_START_BLOCK;
			}

			if (xpp.getName().equals("region")) {				
				parsingState = ParsingStateEnum.PARSE_REGION_BLOCK;
			}

			if (xpp.getName().equals("styling")) {
				mStyling = null;
				parsingState = ParsingStateEnum.PARSE_STYLING_BLOCK;
			}

			if (xpp.getName().equals("body")) {
				parsingState = ParsingStateEnum.PARSE_BODY;
			}
			break;

		case XmlPullParser.END_TAG:
			if (xpp.getName().equalsIgnoreCase("tt") ||
					xpp.getName().equalsIgnoreCase("region") ||
					xpp.getName().equalsIgnoreCase("styling") ||
					xpp.getName().equalsIgnoreCase("body")) {

				parsingState = ParsingStateEnum.IDLE;
			}
			break;
		}
	}

	/** 
	 *parseXML
	 */
	private void parseXML() {
		// Parse errors are logged only. Cues built before the error are kept.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(mXML));
			
			subtitleType = SubtitleTypeEnum.TEXT;
			int eventType = xpp.getEventType();				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					update_parsing_state(xpp, eventType);
					update_parsing_data(xpp, eventType);
					break;

				case XmlPullParser.END_TAG:
					update_parsing_state(xpp, eventType);
					update_parsing_data(xpp, eventType);
					break;

				case XmlPullParser.TEXT:
					update_parsing_data(xpp, eventType);
					break;
				}
				eventType = xpp.next();
			}

		} catch (IOException e) {
			NMPLog.e(TAG, "Error parsing XML: " + e);
		} catch (XmlPullParserException e) {
			NMPLog.e(TAG, e.getMessage());
		}		
		
		// The source text is released once parsing ends, whether it succeeded or not.
		mXML = null;
	}
}
