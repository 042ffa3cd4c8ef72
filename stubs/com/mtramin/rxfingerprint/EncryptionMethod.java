/* Stand-in for RxFingerprint's EncryptionMethod (com.mtramin.rxfingerprint): the cipher used behind
 * the fingerprint. */
package com.mtramin.rxfingerprint;

public enum EncryptionMethod {
    AES
}
