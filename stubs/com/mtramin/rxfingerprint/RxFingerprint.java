/* Stand-in for RxFingerprint (com.mtramin.rxfingerprint.RxFingerprint): encrypts and decrypts a
 * string with AES once the framework's FingerprintManager accepts a finger. Each result of a read
 * is emitted (FAILED and HELP keep listening, AUTHENTICATED completes); a sensor error ends in
 * FingerprintAuthenticationException; disposing cancels the read. The AES keys are kept by key
 * name in the app's private storage, as a device's key store keeps them across restarts; a value
 * whose key is not there ends in KeyPermanentlyInvalidatedException, as after a change of enrolled
 * fingers. */
package com.mtramin.rxfingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import com.mtramin.rxfingerprint.data.FingerprintAuthenticationException;
import com.mtramin.rxfingerprint.data.FingerprintDecryptionResult;
import com.mtramin.rxfingerprint.data.FingerprintEncryptionResult;
import com.mtramin.rxfingerprint.data.FingerprintResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public final class RxFingerprint {
    private static final String DEFAULT_KEY_NAME = "rxfingerprint_default_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String SEPARATOR = ":";
    private static final Map<String, SecretKey> KEYS = new HashMap<>();

    private RxFingerprint() {
    }

    public static boolean isAvailable(Context context) {
        FingerprintManager manager = fingerprintManager(context);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static Observable<FingerprintEncryptionResult> encrypt(Context context, String toEncrypt) {
        return encrypt(EncryptionMethod.AES, context, DEFAULT_KEY_NAME, toEncrypt);
    }

    /**
     * The method argument is never read, so AES is always used, whereas the library's
     * EncryptionMethod also offers RSA.
     */
    public static Observable<FingerprintEncryptionResult> encrypt(EncryptionMethod method, Context context, String keyName, String toEncrypt) {
        return Observable.create(emitter -> {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(context, keyName, true));
            authenticate(context, cipher, emitter, new Reader<FingerprintEncryptionResult>() {
                @Override
                FingerprintEncryptionResult result(FingerprintResult result, String message) {
                    return new FingerprintEncryptionResult(result, message, null);
                }

                @Override
                FingerprintEncryptionResult authenticated(Cipher cipher) throws Exception {
                    byte[] encrypted = cipher.doFinal(toEncrypt.getBytes(StandardCharsets.UTF_8));
                    String value = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
                            + SEPARATOR + Base64.encodeToString(encrypted, Base64.NO_WRAP);
                    return new FingerprintEncryptionResult(FingerprintResult.AUTHENTICATED, null, value);
                }
            });
        });
    }

    public static Observable<FingerprintDecryptionResult> decrypt(Context context, String toDecrypt) {
        return decrypt(EncryptionMethod.AES, context, DEFAULT_KEY_NAME, toDecrypt);
    }

    /**
     * As in encrypt, method is not read and AES is always used.
     */
    public static Observable<FingerprintDecryptionResult> decrypt(EncryptionMethod method, Context context, String keyName, String toDecrypt) {
        return Observable.create(emitter -> {
            String[] parts = toDecrypt == null ? new String[0] : toDecrypt.split(SEPARATOR);
            if (parts.length != 2) {
                throw new IllegalArgumentException("Not a value encrypted by RxFingerprint");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(context, keyName, false),
                    new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
            authenticate(context, cipher, emitter, new Reader<FingerprintDecryptionResult>() {
                @Override
                FingerprintDecryptionResult result(FingerprintResult result, String message) {
                    return new FingerprintDecryptionResult(result, message, null);
                }

                @Override
                FingerprintDecryptionResult authenticated(Cipher cipher) throws Exception {
                    byte[] decrypted = cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP));
                    return new FingerprintDecryptionResult(FingerprintResult.AUTHENTICATED, null,
                            new String(decrypted, StandardCharsets.UTF_8));
                }
            });
        });
    }

    private static synchronized SecretKey key(Context context, String keyName, boolean create) throws Exception {
        SecretKey key = KEYS.get(keyName);
        File file = new File(context.getNoBackupFilesDir(), "rxfingerprint_" + keyName);
        if (key == null && file.exists()) {
            key = new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
            KEYS.put(keyName, key);
        }
        if (key == null) {
            if (!create) {
                throw new KeyPermanentlyInvalidatedException();
            }
            // The key is generated in the app and its raw bytes are written to a file. The library
            // instead creates the key inside AndroidKeyStore, where it can't be exported and can
            // only be used once a finger is accepted.
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
            Files.write(file.toPath(), key.getEncoded());
            KEYS.put(keyName, key);
        }
        return key;
    }

    private static FingerprintManager fingerprintManager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    private static <T> void authenticate(Context context, Cipher cipher, ObservableEmitter<T> emitter, Reader<T> reader)
            throws FingerprintAuthenticationException {
        // With no sensor or no enrolled finger, this stub ends the stream with
        // FingerprintAuthenticationException, whereas the library reports that case with
        // FingerprintUnavailableException.
        if (!isAvailable(context)) {
            throw new FingerprintAuthenticationException("Fingerprint authentication is not available");
        }
        CancellationSignal cancellationSignal = new CancellationSignal();
        emitter.setCancellable(cancellationSignal::cancel);
        fingerprintManager(context).authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        emitter.tryOnError(new FingerprintAuthenticationException(errString));
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        emitter.onNext(reader.result(FingerprintResult.HELP, helpString == null ? null : helpString.toString()));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        emitter.onNext(reader.result(FingerprintResult.FAILED, null));
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        try {
                            emitter.onNext(reader.authenticated(cipher));
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.tryOnError(e);
                        }
                    }
                }, null);
    }

    private abstract static class Reader<T> {
        abstract T result(FingerprintResult result, String message);

        abstract T authenticated(Cipher cipher) throws Exception;
    }
}
