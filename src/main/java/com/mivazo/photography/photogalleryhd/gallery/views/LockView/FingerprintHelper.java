/*
 * Sets up a fingerprint scan tied to a keystore key. An AES key that needs user authentication is
 * generated in the Android Keystore, an AES/CBC/PKCS7 cipher is initialised for encryption with
 * it, and that cipher is handed to FingerprintManager inside a CryptoObject. The constructor runs
 * the whole setup at once, and the order matters: the cipher step reads the KeyStore that key
 * creation loads, under the same alias. authenticate starts a scan and forwards each system result
 * to an AuthCallback, keeping its CancellationSignal in a field so cancel can stop that scan.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintHelper {
    private final Context context;
    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    private Cipher cipher;
    private FingerprintManager fingerprintManager;
    /**
     * Null until the first authenticate; each call replaces it, so cancel only reaches the most
     * recent scan.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context) {
        this.context = context;
        // init is createKey, then initCipher, then the service lookup; initCipher depends on the
        // keyStore field that createKey sets.
        init();
    }

    /**
     * Returns null when the key or cipher cannot be set up; the error is printed, and authenticate
     * then reports it through onError.
     */
    private Cipher initCipher() {
        // Declared before the try so the final return hands back what was reached: null when
        // getInstance throws, or the created but uninitialised instance when the key lookup or
        // init fails.
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance
                    (KeyProperties.KEY_ALGORITHM_AES + "/" +
                            KeyProperties.BLOCK_MODE_CBC + "/" +
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The alias must match the one used in createKey. If createKey failed before assigning
            // keyStore, this throws and lands in the catch.
            SecretKey key = (SecretKey) keyStore.getKey
                    ("demoGallery", null);
            // The transformation must agree with the key's CBC mode and PKCS7 padding, or init is
            // refused. Because the key requires user authentication, the keystore only lets this
            // cipher be used after a successful fingerprint match.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    private void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance
                    (KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // A KeyStore must be loaded before use; AndroidKeyStore takes no input stream, hence
            // null.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder
                    ("demoGallery", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // Runs on every construction, so each new helper generates a key under the same alias.
            keyGenerator.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        createKey();
        cipher = initCipher();
        // If this is null, the authenticate call throws and the failure goes to onError.
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * No handler is passed, so results arrive on the main looper. An exception while starting, as
     * with a null cipher, is printed and reported through onError. The scan runs until cancel is
     * called.
     */
    public void authenticate(final AuthCallback callback) {
        try {
            // A fresh signal per scan, since a cancelled signal cannot be reused.
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(
                    new FingerprintManager.CryptoObject(cipher),
                    cancellationSignal,
                    0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            callback.onError(errMsgId, errString);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            callback.onFailed();
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                            callback.onHelp(helpMsgId, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            callback.onSuccess(result);
                        }
                    }, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Every start failure is reported with the hardware-unavailable code; String.valueOf
            // turns a null exception message into the text "null".
            callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, String.valueOf(e.getMessage()));
        }
    }

    public void cancel() {
        // Guards the call made before any scan has started.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Implemented by the lock screen code to receive the four outcomes authenticate forwards.
     */
    protected interface AuthCallback {
        void onError(int errMsgId, CharSequence errString);

        void onSuccess(FingerprintManager.AuthenticationResult result);

        void onFailed();

        void onHelp(int helpMsgId, CharSequence helpString);
    }
}
