/* Stand-in for RxFingerprint's FingerprintEncryptionResult (com.mtramin.rxfingerprint.data): the
 * outcome of a finger read and, once authenticated, the encrypted value. */
package com.mtramin.rxfingerprint.data;

public class FingerprintEncryptionResult {
    private final FingerprintResult result;
    private final String message;
    private final String encrypted;

    public FingerprintEncryptionResult(FingerprintResult result, String message, String encrypted) {
        this.result = result;
        this.message = message;
        this.encrypted = encrypted;
    }

    public FingerprintResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getEncrypted() {
        return encrypted;
    }

    @Override
    public String toString() {
        return "FingerprintEncryptionResult{result=" + result + ", message=" + message + "}";
    }
}
