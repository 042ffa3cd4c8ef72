/*
 * Callbacks through which FingerprintHelper reports how PIN enrollment ended.
 */
package br.com.lanvonix.now;

public interface FingerprintListener {
    void onFingerprintCanceled();
    void onFingerprintFail();
    void onFingerprintSavePin(String encryptedPin);
    void onFingerprintMuted();
    void onFingerprintSuccess();
}
