/* Stand-in for RxFingerprint's FingerprintDecryptionResult (com.mtramin.rxfingerprint.data): the
 * outcome of a finger read and, once authenticated, the decrypted value. */
package com.mtramin.rxfingerprint.data;

public class FingerprintDecryptionResult {
    private final FingerprintResult result;
    private final String message;
    private final String decrypted;

    public FingerprintDecryptionResult(FingerprintResult result, String message, String decrypted) {
        this.result = result;
        this.message = message;
        this.decrypted = decrypted;
    }

    public FingerprintResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getDecrypted() {
        return decrypted;
    }

    @Override
    public String toString() {
        return "FingerprintDecryptionResult{result=" + result + ", message=" + message + "}";
    }
}
