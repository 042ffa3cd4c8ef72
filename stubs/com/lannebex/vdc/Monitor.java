/* Stand-in for the viewing-analytics SDK's Monitor (com.lannebex.vdc): the types of its API,
 * the enums callers pass and the profile listener. */
package com.lannebex.vdc;

public interface Monitor {

    enum Status { OK, ERROR }

    enum Severity {
        CRITICAL(2), ERROR(3), NOTICE(5), INFO(6);

        private final int id;

        Severity(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    enum LoginAttribute { APP_ID, APP_VERSION, GD_OPERATOR_CODE, MIRIMON_URL, SUBSCRIBER_ID, USER_ID, DEVICE_ID }

    enum IdentifiedType { URL, REFERENCE }

    enum MediaType { LINEAR_CHANNEL, BROADCAST_CHANNEL, ON_DEMAND, PVR, NETWORK_PVR }

    enum StreamType { AUDIO, VIDEO, AUDIO_VIDEO }

    enum StartCause { APP_USER_INPUT }

    enum EndCause { TERMINATED_BY_USER }

    enum DeliveryType {
        STREAM(1);

        private final int value;

        DeliveryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum LoadErrorType {
        SERVER_RESPONSE(1), NO_CONNECTION(2), USER_ABORT(3), SYSTEM_RESOURCE(4), DATA_OVERRUN(5), DATA_UNDERRUN(6), OTHER(7);

        private final int value;

        LoadErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum PlaybackErrorType {
        PLAYER_SPECIFIC_CODE(1);

        private final int value;

        PlaybackErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum GenericAttributeKey { }

    /** Metadata keys of on-demand items. */
    enum MetadataType1 { URL, PROGRAMME_LABEL, ALBUM, ARTIST, TRACK, TRACK_NUMBER }

    /** Metadata keys of channels. */
    enum MetadataType2 { FULL_LABEL, SHORT_LABEL, EPG_DIGITS }

    enum ProfileSetType { }

    enum ProfileDataType { }

    enum ProfilePrivacyType { }

    interface OnProfileGetListener {
        void onProfileGet(String key, String value);
    }
}
