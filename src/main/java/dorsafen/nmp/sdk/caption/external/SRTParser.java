/*
 * Turns SRT subtitle bytes into an array of timed cues whose text is a small TTML document. The
 * bytes are decoded through UnicodeReader, which follows a byte-order mark or else uses the
 * platform default charset. They are read line by line: an all-digit line starts a cue and a line
 * with "-->" sets its times through timeToLong. Other non-blank lines are escaped and appended as
 * <p> elements, and a blank line or the end of input emits the cue. Null input returns null, and a
 * read error returns the cues parsed so far.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class SRTParser {
    private static final String TAG = "STRParser";
    public static NMPTimedText[] parseCaptions(byte[] srtContent) {
        if (srtContent == null) {
            NMPLog.e(TAG, "Invalid content");
            return null;
        }
        BufferedReader reader = null;
        reader = new BufferedReader(new UnicodeReader(new ByteArrayInputStream(srtContent), Charset.defaultCharset().name()));
        String line;
        String text = "";             
        ArrayList<NMPTimedText> captions = new ArrayList();
        int nStartTime = 0;
        int nEndTime = 0;
        try {
            while ((line = reader.readLine()) != null) {
                // The length check below is needed because [0-9]* also matches an empty line,
                // which must reach the blank-line branch instead.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches() && line.length()>0) {  //Caption Number
                    // Starting a new cue discards text not yet emitted, so text is kept only when
                    // a blank line or the end of input follows it; a text line made only of digits
                    // also counts as a cue number.
                    text="";
                    nStartTime = 0;
                    nEndTime = 0;
                } else if (line.indexOf("-->") > -1) { // Timecode
                   // "00:00:01,000 --> 00:00:04,500" splits into "00:00:01,000 " and "
                   // 00:00:04,500"; timeToLong strips the spaces.
                   String[] tmpTimes = line.split("-->");
                   nStartTime = (int)timeToLong(tmpTimes[0]);
                   // The end time keeps only the text before "X1:", e.g. " 00:00:04,500 X1:100"
                   // becomes " 00:00:04,500 ", so extra fields are not parsed as time.
                   if (tmpTimes[1].indexOf("X1:") > -1) {                             
                       tmpTimes[1] = tmpTimes[1].split("X1:")[0];
                   }
                   nEndTime = (int)timeToLong(tmpTimes[1]); 
                } else if ((line!=null) && (line.trim().length() !=0)) {
                    // Each text line becomes its own paragraph, so a two-line cue yields two <p>
                    // elements in one block.
                    text += "<p tts:backgroundColor=\"black\">"+escapeXmlText(line)+"</p>";
                } else {
                    // A cue with no text, or with an end time of 0 from a missing or unparsable
                    // timecode, is dropped.
                    if(!text.isEmpty() && nEndTime!=0 ) {
                       // The region starts at 0% across and 10% down and spans 100% by 80% of the
                       // viewport.
                       String subtitles = generateXML(0,10,100,80, text);
                       captions.add(new NMPTimedText(8,nStartTime, nEndTime ,subtitles));
                       text = "";
                    }
                }
            }
            // Emits the last cue when the input does not end with a blank line.
            if (!text.isEmpty() && nEndTime!=0) {
               String subtitles = generateXML(0,10,100,80, text);
               captions.add(new NMPTimedText(8,nStartTime, nEndTime, subtitles));
            }
        }catch (IOException e) {
            NMPLog.e(TAG, "parse SRT file error" + e.getMessage());
        }finally {
            try {
                reader.close();
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
        }
        NMPTimedText[] cues = captions.toArray(new NMPTimedText[captions.size()]);
        return cues;       
    }
    
    /**
     * Replaces the five XML special characters so cue text cannot break the markup, e.g. "a<b & c"
     * becomes "a&lt;b &amp; c".
     */
    private static String escapeXmlText(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     *  origin   starting point on x-axis/y-axis of viewport for character box (%)   
     *  extent   width and height of character box (%)
     */
    private static String generateXML(int originX,int originY,int extentX,int extentY, String Block) {
       // Wraps the block in a fixed TTML document with one region styled by the given origin and
       // extent, and the div refers to that region by its id.
       String TTMLHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                               "<tt xmlns=\"http://www.w3.org/ns/ttml\" " +
                               "xmlns:tts=\"http://www.w3.org/ns/ttml#styling\" "+
                               "xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" "+
                               "ttp:cellResolution=\"32 19\">"+
                          "<head>"+
                               "<layout>"+
                                    "<region xml:id=\"4b7de2a5-cd60-4c5b-9ad7-eca5c26a24f8\">"+
                                          "<style tts:origin=\""+originX+"% "+originY+"%\"/>"+
                                          "<style tts:extent=\""+extentX+"% "+extentY+"%\"/>"+
                                          "<style tts:lineHeight=\"125%\"/>"+
                                          "<style tts:textAlign=\"center\"/>" +
                                          "<style tts:backgroundColor=\"dorsafenDefault\"/>" +
                                          "<style tts:color=\"white\"/>" +
                                    "</region>"+
                               "</layout>"+
                          "</head>"+    
                           "<body>"+
                               "<div region=\"4b7de2a5-cd60-4c5b-9ad7-eca5c26a24f8\">"
                               + Block + "</div>"+
                            "</body></tt>";  
      return TTMLHeader;
    }
    
    /**
     * Convert the String time1 that present by the following format("00:00:06,005")
     * to the long time in milliseconds (6005)
     */
    protected static long timeToLong(String time1){
        String[] array;               
        int hours=0;
        int minutes=0;
        int seconds=0;
        int millis=0;
        
        /** Remove all spaces in the String time1.  
         *  And split it into three parts.
         * For example: 00:00:00,000 --> array[0] = 00, array[1] = 00, array[2] = 00,000 */
        array = time1.replaceAll("\\s+","").split(":");
        
        // Fewer than three colon-separated fields, e.g. "05,000", give 0.
        if (array == null) {
            return 0;
        } else if(array.length < 3) {
            return 0;
        }

        try {
            hours = Integer.parseInt(array[0]);
            minutes = Integer.parseInt(array[1]);
            // Seconds without a comma are accepted: "00:00:06" gives 6000. The milliseconds field
            // is taken as written, so ",5" adds 5, not 500.
            String[] arraySec = array[2].split(",");
            if (arraySec!=null) {
                if (arraySec.length > 1) {
                    seconds = Integer.parseInt(arraySec[0]);
                    millis = Integer.parseInt(arraySec[1]);
                } else if (arraySec.length == 1) {
                    seconds = Integer.parseInt(arraySec[0]);
                }
            }
        } catch(NumberFormatException e) {
            // Any non-numeric field makes the whole time 0, which the parser then treats as a
            // missing end time.
            NMPLog.e(TAG, e.getMessage());
            return 0;
        }
        // "01:02:03,004" gives 3600000 + 120000 + 3000 + 4 = 3723004.
        millis = hours*3600000+minutes*60000+seconds*1000+millis;
        return millis;
    }  

}
