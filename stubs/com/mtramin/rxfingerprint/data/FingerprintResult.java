/* Stand-in for RxFingerprint's FingerprintResult (com.mtramin.rxfingerprint.data): the outcome of
 * one finger read. */
package com.mtramin.rxfingerprint.data;

public enum FingerprintResult {
    FAILED,
    HELP,
    AUTHENTICATED
}
