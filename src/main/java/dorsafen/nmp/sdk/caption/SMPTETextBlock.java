/*
 * Holds one run of caption text together with its own attribute map, which starts as a copy of the
 * region attributes and can then be overridden per block; the text is built up by appending and
 * may be replaced whole.
 */
package dorsafen.nmp.sdk.caption;

import java.util.HashMap;

/**
 * SMPTETextBlock
 */
public class SMPTETextBlock {

	/**
	 * constructor
	 */
	public SMPTETextBlock(HashMap<String,String> regionAttributes) {
        text = "";
		// Entries are copied into this block's own map, so later setAttribute calls leave the
		// caller's region map unchanged.
		textBlockAttributes.putAll(regionAttributes);
	}

    private String text;
    private HashMap<String, String> textBlockAttributes = new HashMap<String,String>();
    
	private static final String TAG = "SMPTETextBlock";

	public void  setText(String txt) {
	    text = txt;
	}

	public void appendText(String txt) {
		text += txt;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * setAttribute
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, String value) {
		textBlockAttributes.put(name, value);
	}

	/**
	 * get the attribute
	 * @param name
	 * @return
	 */
	public String getAttribute(String name) {
		if (textBlockAttributes.containsKey(name)) {
			return textBlockAttributes.get(name);
		}
		
		return null;
	}
	
	/**
	 * getAttributes
	 * @return
	 */
	public HashMap<String, String> getAttributes() {
		// Returns the live map, so changes made by a caller alter this block's attributes.
		return textBlockAttributes;
	}
		
}
