/*
 * Turns server responses into small holder objects. Login, logout, event-send and code-lookup
 * responses are XML, read with a pull parser built by createParser. The by-URL response is a
 * semicolon-separated key=value string. Each parse method starts from a holder with failure
 * defaults and overwrites fields as matching elements or attributes appear. A parse error or a
 * missing element therefore leaves the defaults in place, and exceptions are logged instead of
 * thrown.
 */
package com.lannebex.vdc;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class XmlParser {
    public final static String TAG = "XmlParser";

    private XmlParser() {}

    /**
     * Starts as a failure; success becomes true only when the result element reads "Success".
     */
    static class LoginResponse {
        String result = "Failure";
        boolean success = false;
        String id;
        String config;
        int httpCode;
    }

    static class LogoutResponse {
        String result = "Failure";
        boolean success = false;
    }

    /**
     * Status starts as lowercase "failure" and is replaced only by a status attribute on the
     * mirimon element.
     */
    static class EventSendResponse {
        String status = "failure";
        String version;
        String statusCode;
    }

    static class CtsServerByUrlResponse {
        Map<String, String> metadata = new HashMap<>();
    }

    /**
     * An id of -1 means no id element was found or its text was not a number.
     */
    static class CtsServerByCodeResponse {
        boolean success = false;
        long id = -1;
    }

    /**
     * The most recent TEXT event is kept and assigned when a result, id or config end tag arrives.
     * An empty element produces no TEXT event, so it takes whatever text came before it, such as
     * whitespace between tags. Matching of the result text is case-insensitive, so "SUCCESS" also
     * counts.
     */
    static LoginResponse parseLoginResponse(final String xml) {
        final LoginResponse response = new LoginResponse();
        try {
            final XmlPullParser parser = createParser(xml);
            int event;
            String text = null;
            String name;
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (event) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("result".equals(name)) {
                            response.result = text;
                            if(text != null && "Success".equalsIgnoreCase(text)) {
                                response.success = true;
                            }
                        } else if ("id".equals(name)) {
                            response.id = text;
                        } else if ("config".equals(name)) {
                            response.config = text;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseLoginResponse: Error while parsing XML", e);
        }
        return response;
    }

    /**
     * Same text-then-end-tag scheme as the login parser, but only the result element is read.
     */
    static LogoutResponse parseLogoutResponse(final String xml) {
        final LogoutResponse response = new LogoutResponse();
        try {
            final XmlPullParser parser = createParser(xml);
            int event;
            String text = null;
            String name;
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (event) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("result".equals(name)) {
                            response.result = text;
                            if(text != null && "Success".equalsIgnoreCase(text)) {
                                response.success = true;
                            }
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseLogoutResponse: Error while parsing XML", e);
        }
        return response;
    }

    /**
     * Only attributes of mirimon start tags are read; element text is ignored. If several mirimon
     * elements appear, the last value seen for each attribute wins.
     */
    static EventSendResponse parseEventSendResponse(final String xml) {
        final EventSendResponse response = new EventSendResponse();
        try {
            final XmlPullParser parser = createParser(xml);
            int event;
            String name;
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("mirimon".equals(name)) {
                            for(int i = 0; i < parser.getAttributeCount(); i++) {
                                if("status".equals(parser.getAttributeName(i))) {
                                    response.status = parser.getAttributeValue(i);
                                } else if("version".equals(parser.getAttributeName(i))) {
                                    response.version = parser.getAttributeValue(i);
                                } else if("status_code".equals(parser.getAttributeName(i))) {
                                    response.statusCode = parser.getAttributeValue(i);
                                }
                            }
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseEventSendResponse: Error while parsing XML", e);
        }
        return response;
    }

    /**
     * Entries are split on ";" and then on every "=", and only the first two pieces are kept. So
     * "a=1;b;c=x=y" gives a→"1", b→"" and c→"x". A repeated key keeps its last value. An empty
     * segment, as in "a;;b", adds an empty key. A null or empty input returns an empty map.
     */
    static CtsServerByUrlResponse parseCtsServerByUrlResponse(final String response) {
        final CtsServerByUrlResponse vdcResponse = new CtsServerByUrlResponse();
        if(!TextUtils.isEmpty(response)) {
            final String[] tokens = response.split(";");
            for(String token : tokens) {
                final String[] tag = token.split("=");
                vdcResponse.metadata.put(tag[0], tag.length > 1 ? tag[1] : "");
            }
        }
        return vdcResponse;
    }
    /**
     * The id comes from the last id element. success is left at its default by this parser.
     */
    static CtsServerByCodeResponse parseCtsServerByCodeResponse(final String xml) {
        final CtsServerByCodeResponse response = new CtsServerByCodeResponse();
        if(!TextUtils.isEmpty(xml)) {
            try {
                final XmlPullParser parser = createParser(xml);
                int event;
                String text = null;
                String name;
                event = parser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {
                    name = parser.getName();
                    switch (event) {
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if ("id".equals(name)) {
                                // With no text before the end tag, text is null; Long.parseLong
                                // then throws NumberFormatException and -1 is used.
                                response.id = parseLong(text, -1);
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                Log.e(TAG, "parseCtsServerByCodeResponse: Error while parsing XML", e);
            }
        }
        return response;
    }

    /**
     * A new parser is created on every call. Namespace processing is off, so prefixed names such
     * as "xsi:type" are reported whole and plain names match the string comparisons above.
     */
    public static XmlPullParser createParser(String xml) throws XmlPullParserException {
        XmlPullParser parser;
        parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * Returns the default for null, non-numeric or out-of-range input after logging, e.g. "12a" or
     * "9223372036854775808" both give the default.
     */
    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error while parsing long " + value, e);
        }
        return defaultValue;
    }
}
