/*
 * Builds one XML metadata document as a string from a key/value map. A vods root is written for
 * on-demand media, and a channels root for linear, PVR, network PVR and broadcast media.
 * hashtableToXmlString writes the declaration, the root element with agent and app attributes, and
 * an export_metadata block stamped with the current time. It then writes the media-specific body.
 * Both bodies call addSourceOptionally, which appends source and protocol elements only for
 * URL-identified content. Fixed keys are read through getParam, which matches only the
 * all-lowercase or all-uppercase spelling of a key.
 */
package com.lannebex.vdc;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Represent class with static methods to build XML strings out from tag-value metadata pairs.
 *
 */
final class XmlHelper {
    /**
     * Log tag used when a metadata URL cannot be parsed in addSourceOptionally.
     */
    public final static String TAG = "XmlHelper";

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private XmlHelper() {
    }

    /**
     * A null or empty map yields an empty string, with no XML declaration. A media type outside
     * the two switch groups gets the declaration and export_metadata, but no root element and no
     * body. Element order in the result is declaration, root, export_metadata, media body, then
     * the closing root tag.
     */
    static String hashtableToXmlString(Configuration config,
                                       Map<String, String> values,
                                       Monitor.MediaType mediaType,
                                       Monitor.IdentifiedType type) {
        final StringBuilder sb = new StringBuilder();

        if(values == null || values.size() <= 0){
            return sb.toString();
        }

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        // The two root variants differ only in element name and schema file; the namespace, schema
        // version, os, SDK and app attributes are the same.
        switch (mediaType) {
            case ON_DEMAND:
                sb.append("<vods");
                sb.append(" xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'");
                sb.append(" xmlns='http://www.geniusdigital.tv'");
                sb.append(" xsi:schemaLocation='http:/www.geniusdigital.tv vod_import.xsd'");
                sb.append(" schemaVersion=\"0.5.0\"")    ;
                sb.append(" os=\"android\"");
                sb.append(" sdkVer=\"");
                sb.append(MonitorUtils.getAgentVersion());
                sb.append("\"");
                sb.append(" appId=\"");
                sb.append(config.getAppId());
                sb.append("\"");
                sb.append(" appVer=\"");
                sb.append(config.getAppVersion());
                sb.append("\"");
                sb.append(">");
                break;
            case LINEAR_CHANNEL:
            case PVR:
            case NETWORK_PVR:
            case BROADCAST_CHANNEL:
                sb.append("<channels");
                sb.append(" xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'");
                sb.append(" xmlns='http://www.geniusdigital.tv'");
                sb.append(" xsi:schemaLocation='http:/www.geniusdigital.tv channel_import.xsd'");
                sb.append(" schemaVersion=\"0.5.0\"")    ;
                sb.append(" os=\"android\"");
                sb.append(" sdkVer=\"");
                sb.append(MonitorUtils.getAgentVersion());
                sb.append("\"");
                sb.append(" appId=\"");
                sb.append(config.getAppId());
                sb.append("\"");
                sb.append(" appVer=\"");
                sb.append(config.getAppVersion());
                sb.append("\"");
                sb.append(">");
                break;
            default:
                break;
        }

        // The time is read once so that the generation and effective-from epochs are identical. It
        // is divided by 1000 to get whole seconds, e.g. 1,700,000,000,999 ms becomes
        // 1,700,000,000.
        final long now = System.currentTimeMillis();
        sb.append("<export_metadata>");
        sb.append("<file_generation_system>v2API</file_generation_system>");
        sb.append("<file_generation_utc_epoch>" + now/1000 + "</file_generation_utc_epoch>");
        // getRawOffset is the default zone's standard offset in milliseconds, without daylight
        // saving, turned into seconds. For example, a zone two hours ahead of UTC gives 7200.
        sb.append("<file_generation_tz_offset>" + (new GregorianCalendar().getTimeZone().getRawOffset()/1000) + "</file_generation_tz_offset>");
        sb.append("<effective_from_utc_epoch>" + now/1000 + "</effective_from_utc_epoch>");
        sb.append("<import_type>COMPLETE_KEEP_HISTORY</import_type>");
        sb.append("</export_metadata>");


        if(mediaType == Monitor.MediaType.ON_DEMAND) {
            sb.append("<vod>");
            // The reference is written exactly as stored. If neither case form of the key exists,
            // string concatenation writes the text "null" into the element.
            final String externalProgramRef = XmlHelper.getParam("external_programme_ref", values);
            sb.append("<external_programme_ref>" + externalProgramRef + "</external_programme_ref>");
            final Set<Map.Entry<String,String>> entrySet = values.entrySet();
            // The loop sorts entries three ways: four parts for a composite label, a plain label,
            // and everything else into sb2. Buffering the rest lets the label element come first
            // in the output regardless of map iteration order.
            boolean addedProgramLabel = false;
            String trackID = null;
            String album = null;
            String artist = null;
            String track = null;
            String programLabel = null;
            StringBuilder sb2 = new StringBuilder();
            for(Map.Entry<String,String> entry : entrySet) {
                // String.valueOf turns a null map value into the text "null", so the variables
                // below are only ever null when their key was absent.
                final String key = String.valueOf(entry.getKey());
                final String value = String.valueOf(entry.getValue());

                if("external_programme_ref".equalsIgnoreCase(key)) {
                    // external_programme_ref was already added above
                } else if(Monitor.MetadataType1.URL.toString().equalsIgnoreCase(key)) {
                    // The URL entry is written only through addSourceOptionally. This key compare
                    // is case-insensitive, like the others in the chain.
                    continue; //skip
                } else if(Monitor.MetadataType1.ARTIST.toString().equalsIgnoreCase(key)){
                    artist = value;
                } else if(Monitor.MetadataType1.ALBUM.toString().equalsIgnoreCase(key)){
                    album = value;
                } else if(Monitor.MetadataType1.TRACK.toString().equalsIgnoreCase(key)){
                    track = value;
                } else if(Monitor.MetadataType1.TRACK_NUMBER.toString().equalsIgnoreCase(key)) {
                    trackID = value;
                } else if(Monitor.MetadataType1.PROGRAMME_LABEL.toString().equalsIgnoreCase(key)) {
                    programLabel = value;
                } else {
                    // Any other key becomes an element named by its lowercased key, with the value
                    // appended XML-escaped. Keys therefore have to be usable as XML element names.
                    sb2.append("<").append(key.toLowerCase(Locale.ROOT)).append(">");
                    sb2.append(TextUtils.htmlEncode(value));
                    sb2.append("</").append(key.toLowerCase(Locale.ROOT)).append(">");
                }
            }

            // The composite label is written only when artist, album, track and track number are
            // all present. Hyphens inside each part become underscores, so the " - " separator
            // stays unambiguous. For example, artist "X-Y", album "Z", number "3" and track "W"
            // give "X_Y - Z - 3 - W".
            if(track != null && album != null && artist != null && trackID != null) {
                sb.append("<programme_label>");
                sb.append(TextUtils.htmlEncode(artist.replace("-", "_")));
                sb.append(" - ");
                sb.append(TextUtils.htmlEncode(album.replace("-", "_")));
                sb.append(" - ");
                sb.append(TextUtils.htmlEncode(trackID.replace("-", "_")));
                sb.append(" - ");
                sb.append(TextUtils.htmlEncode(track.replace("-", "_")));
                sb.append("</programme_label>");
                addedProgramLabel= true;
            }

            // The plain label is a fallback used only when the composite label was not written. If
            // both are available, the plain one is dropped.
            if(!addedProgramLabel) {
                if(programLabel != null) { // add PROGRAMME_LABEL only when other <programme_label> parts (ARTIST, ALBUM,...) were not present
                    sb.append("<programme_label>")
                                    .append(TextUtils.htmlEncode(programLabel))
                                    .append("</programme_label>");
                }
            }

            // Generic elements collected in the loop go after the label and before the source.
            sb.append(sb2);

            // Add PROGRAMME_LABEL when no composite label was added
            if(!addedProgramLabel && programLabel == null && values.containsKey(Monitor.MetadataType1.PROGRAMME_LABEL.toString())) {
                sb.append("<programme_label>")
                        .append(XmlHelper.getParam(Monitor.MetadataType1.PROGRAMME_LABEL.toString(), values))
                        .append("</programme_label>");
            }

            // For on-demand content the source and protocol elements sit inside the single vod
            // element, after all metadata fields.
            addSourceOptionally(values, type, sb);

            sb.append("</vod>");
            sb.append("</vods>");
        } else if(mediaType == Monitor.MediaType.LINEAR_CHANNEL || mediaType == Monitor.MediaType.PVR || mediaType == Monitor.MediaType.NETWORK_PVR || mediaType == Monitor.MediaType.BROADCAST_CHANNEL) {
            // The channel body reads only fixed keys; other map entries are ignored here. The one
            // external channel reference fills all four reference elements. The full and short
            // labels appear twice, once at group level and once in the variant.
            final String externalChannelRef = XmlHelper.getParam("external_channel_ref", values);
            sb.append("<channel_group>");
            sb.append("<full_label>").append(XmlHelper.getParam(Monitor.MetadataType2.FULL_LABEL.toString(), values)).append("</full_label>");
            sb.append("<short_label>").append(XmlHelper.getParam(Monitor.MetadataType2.SHORT_LABEL.toString(), values)).append("</short_label>");
            sb.append("<channel_variants>");
            sb.append("<channel_variant>");
            sb.append("<consumption_channel_ref>").append(externalChannelRef).append("</consumption_channel_ref>");
            sb.append("<ad_schedule_channel_ref>").append(externalChannelRef).append("</ad_schedule_channel_ref>");
            sb.append("<schedule_channel_ref>").append(externalChannelRef).append("</schedule_channel_ref>");
            sb.append("<packages_channel_ref>").append(externalChannelRef).append("</packages_channel_ref>");
            sb.append("<full_label>").append(XmlHelper.getParam(Monitor.MetadataType2.FULL_LABEL.toString(), values)).append("</full_label>");
            sb.append("<short_label>").append(XmlHelper.getParam(Monitor.MetadataType2.SHORT_LABEL.toString(), values)).append("</short_label>");
            sb.append("<epg_digits>").append(XmlHelper.getParam(Monitor.MetadataType2.EPG_DIGITS.toString(), values)).append("</epg_digits>");

            // For channels the source goes inside channel_variant, before it closes.
            addSourceOptionally(values, type, sb);

            sb.append("</channel_variant>");
            sb.append("</channel_variants>");
            sb.append("</channel_group>");
            sb.append("</channels>");
        }
        return sb.toString();
    }


    /**
     * Does nothing unless the URL entry is non-empty and the identified type is URL. A parseable
     * URL contributes its host as the address, an explicit port, and its scheme in uppercase. For
     * example, scheme https, host h and port 8443 give address h, port 8443 and protocol HTTPS. An
     * unparseable string is used whole as the address, and protocol stays "reference".
     */
    static void addSourceOptionally(Map<String, String> values,
                                    Monitor.IdentifiedType type,
                                    StringBuilder sb) {
        final String url = XmlHelper.getParam(Monitor.MetadataType1.URL.toString(), values);
        if(!TextUtils.isEmpty(url) && Monitor.IdentifiedType.URL == type) {
            String hostname = url;
            String port = "";
            String protocol = "reference";
            try {
                URL urlConnection = new URL(url);
                hostname = urlConnection.getHost();
                // getPort returns -1 when the URL has no explicit port, so the port element is
                // then left out rather than written as -1.
                if(urlConnection.getPort() > 0) {
                    port = "<port>" + urlConnection.getPort() + "</port>";
                }
                protocol = urlConnection.getProtocol().toUpperCase(Locale.ROOT);
            } catch (MalformedURLException e) {
                Log.i(TAG, "Create url from metadata CVP failed using reference in xml : " + url);
            }

            sb.append("<source>");
            sb.append("<address>").append(TextUtils.htmlEncode(hostname)).append("</address>");
            sb.append(port);
            sb.append("</source>");
            sb.append("<protocol>").append(protocol).append("</protocol>");
        }
    }

    /**
     * The key is tried in lowercase first, then in uppercase, and null is returned if neither
     * exists. A map key stored in mixed case, such as "Full_Label", is never found here.
     */
    private static String getParam(String param, Map<String, String> values) {
        String resultValue = values.get(param.toLowerCase(Locale.ROOT));
        if(resultValue == null) {
            resultValue = values.get(param.toUpperCase(Locale.ROOT));
        }
        return resultValue;
    }

}
