/* Stand-in for RxFingerprint's FingerprintAuthenticationException (com.mtramin.rxfingerprint.data):
 * the sensor gave up (e.g. too many attempts) or is not available; the message is for the user. */
package com.mtramin.rxfingerprint.data;

public class FingerprintAuthenticationException extends Exception {
    public FingerprintAuthenticationException(CharSequence message) {
        super(message == null ? null : message.toString());
    }
}
