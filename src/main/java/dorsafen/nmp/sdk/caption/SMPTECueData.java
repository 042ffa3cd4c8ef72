/*
 * Holds the styling attributes of one SMPTE timed-text cue region together with its text blocks.
 * The constructor builds a per-instance table of defaults and overrides some of them by type.
 * Types 5 and 6 get top-aligned, left-aligned monospace text on a 40x19 cell grid, and types 7 and
 * 8 get a bottom safe area of 10. The result is copied into the region table, and because the
 * overrides only replace existing keys, the default key set is the same for every type and defines
 * which attribute names are accepted. Callers then overwrite region values by name and append text
 * blocks in order.
 */
package dorsafen.nmp.sdk.caption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SMPTECueData {
    private final static String TAG = "SMPTECueData";
    private String createdBy = "";

    /**
     * Double-brace initialisation builds an anonymous HashMap subclass filled per instance, so the
     * constructor's type overrides never reach another cue.
     */
    private HashMap<String, String> mDefaultAttributes = new HashMap<String,String>() {{
        put("id", "");
        put("smpteCustVerticalAlign","bottom");
        put("smpteCustTextSizeScalingFactor","0.85");
        put("smpteCustLineHeightScalingFactor","1.0");
        put("smpteCustLineHeightCalc","cellResolution");
        put("smpteCustBottomSafeArea","0");
        put("smpteCustExtentWidthDefault","100");
        put("smpteCustExtentHeightDefault","0");
        put("smpteCustOriginXDefault","0");
        put("smpteCustOriginYDefault","80");
        put("smpteCustApplyRegionBgColor","false");
        put("smpteCustAllowRegionWidthExpansion","false");
        put("smpteFlashRegionBegin","");
        put("smpteFlashRegionDuration","");
        put("smpteFlashTextColor","");
        put("smpteFlashTextBackgroundColor","");

        //SMPTE 2052-1 TT specific
        put("backgroundColor","dorsafenDefault");
        put("encoding","");
        put("cellResolution","32 15");
        put("color","white");
        put("direction","ltr");
        put("display","auto");
        put("displayAlign","before");
        put("extent","auto");
        put("fontFamily","");
        put("fontSize","");
        put("fontStyle","normal");
        put("fontWeight","normal");
        put("image","");
        put("imageType","");
        put("lineHeight","");
        put("opacity","1.0");
        put("origin","auto");
        put("overflow","hidden");
        put("padding","");
        put("showBackground","always");
        put("textAlign","center");
        put("textDecoration","none");
        put("textOutline","none");
        put("unicodeBidi","normal"); //"normal", "embed", "bidiOverride"
        put("visibility","visible"); //"visible", "hidden"
        put("wrapOption","");
        put("writingMode","");
        put("zIndex","0");
    }};

    private HashMap<String, String> regionAttributes;

    private ArrayList<SMPTETextBlock> mSMPTETextBlockList = null;

    /**
     * Any type other than 5 to 8 keeps the base defaults unchanged.
     */
    public SMPTECueData(int type_ex) {
        regionAttributes =  new HashMap<String,String>();
        mSMPTETextBlockList = new ArrayList<SMPTETextBlock>();

        switch (type_ex) {
            case 5:
            case 6: {
                mDefaultAttributes.put("smpteCustVerticalAlign",  "top" );
                mDefaultAttributes.put("smpteCustLineHeightCalc",  "lineHeight" );
                mDefaultAttributes.put("smpteCustExtentWidthDefault",  "0" );
                mDefaultAttributes.put("smpteCustExtentHeightDefault",  "0" );
                mDefaultAttributes.put("smpteCustApplyRegionBgColor",  "true" );
                mDefaultAttributes.put("smpteCustAllowRegionWidthExpansion",  "true" );
                mDefaultAttributes.put("smpteCustLineHeightScalingFactor",  "0.75" );
                mDefaultAttributes.put("smpteCustTextSizeScalingFactor",  "0.90" );

                //SMPTE 2052-1 TT specific
                mDefaultAttributes.put("textAlign", "left");
                mDefaultAttributes.put("fontSize", "5.3%");
                mDefaultAttributes.put("lineHeight", "5.3%");
                mDefaultAttributes.put("cellResolution", "40 19");
                mDefaultAttributes.put("fontFamily", "monospace");
                break;
            }

            case 7:
            case 8: {
                mDefaultAttributes.put("smpteCustBottomSafeArea", "10");
                break;
            }

        }
        // Copies the entries, so later setters change only regionAttributes while
        // getDefaultRegionAttribute still reports the type's default.
        regionAttributes.putAll(mDefaultAttributes);
    }


    /**
     * Accepts only names already in the region table and returns false, changing nothing, for any
     * other name; the value itself is not checked, and null is stored as given.
     */
    public boolean setRegionAttribute(String key, String value) {
        if (regionAttributes.containsKey(key)) {
            regionAttributes.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * Returns null both for an unknown name and for a name whose value was set to null.
     */
    public String getRegionAttribute(String key) {
        if (regionAttributes.containsKey(key))
            return regionAttributes.get(key);
        return null;
    }

    /**
     * Checks each name against the default table, applies every known entry and skips unknown
     * ones. The result is false if any entry was skipped, yet the known entries are still applied.
     */
    public boolean setRegionAttributes(HashMap<String, String> attrs) {
        boolean retVal = true;
        for (Map.Entry<String, String> entry : attrs.entrySet())
            if (mDefaultAttributes.containsKey(entry.getKey()))
                regionAttributes.put(entry.getKey(), entry.getValue());
            else
                retVal = false;
        return retVal;
    }

    /**
     * Returns the live map, so changes made through it bypass the name check in the setters.
     */
    public HashMap<String, String> getRegionAttributes() {
        return regionAttributes;
    }

    public boolean isAttributeValid(String key) {
        if (mDefaultAttributes.containsKey(key))
            return true;
        return false;
    }

    /**
     * Also the live map: adding or removing keys here changes what isAttributeValid and
     * setRegionAttributes accept.
     */
    public HashMap<String,String> getDefaultAttributes(){
        return mDefaultAttributes;
    }

    public String getDefaultRegionAttribute(String key) {
        if (mDefaultAttributes.containsKey(key))
            return mDefaultAttributes.get(key);
        return null;
    }

    /**
     * Appends in the given order after any blocks already added, without removing duplicates.
     */
    public void addTextBlocks (ArrayList<SMPTETextBlock> blockList) {
        for(SMPTETextBlock block: blockList) {
            mSMPTETextBlockList.add(block);
        }
    }

    public ArrayList<SMPTETextBlock> getTextBlocks() {
        return mSMPTETextBlockList;
    }

    public void setCueDataCreatedBy(String value){
        createdBy = value;
    }
    public String getCueDataCreatedBy(){
        return createdBy;
    }
}
