/*
 * Stands in for the device side of a fingerprint check under Robolectric. enrol() makes the
 * fingerprint and keyguard services report a sensor, an enrolled finger and a secure lock screen,
 * then registers a provider named "AndroidKeyStore" whose key store and AES key generator share
 * the static KEYS map. A key the app generates with a KeyGenParameterSpec is put in KEYS under its
 * keystore alias, and the store hands it back by that alias. The Prompt shadow records what the
 * app passes to BiometricPrompt.authenticate, and a test later completes that pending call with
 * finger() or ends it with cancel(). The provider and KEYS are static and outlive a test, so the
 * caller removes and clears them itself.
 */
package com.renlalia.wanyoucloud.session;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's part of a fingerprint check, which Robolectric's host lacks: the Android key store (keys kept in
 * memory) and the biometric prompt, which hands the app's CryptoObject back when the finger is recognised.
 */
public final class FingerHost {
    /**
     * Static, so every Store and Generator instance and every test in the same JVM sees the same
     * entries until they are removed or cleared.
     */
    public static final Map<String, Key> KEYS = new HashMap<>();

    private FingerHost() {
    }

    /** A phone with a sensor, an enrolled finger and a secure lock screen, whose key store is this one. */
    public static void enrol() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        // Hardware present plus one default fingerprint is what makes the fingerprint manager
        // report a sensor with an enrolled finger.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Shadows.shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // Security.addProvider appends at the lowest preference and adds nothing when a provider
        // of the same name is already installed, so a second enrol keeps the first instance; both
        // share KEYS anyway.
        Security.addProvider(new KeyStoreProvider());
    }

    /**
     * Each service overrides newInstance, so the class names given to Service are never loaded by
     * reflection; the name "AndroidKeyStore" is what a lookup of that key store or of an AES
     * generator from that provider finds.
     */
    public static final class KeyStoreProvider extends Provider {
        public KeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "the host's Android key store");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override public Object newInstance(Object ignored) {
                    return new Store();
                }
            });
            // Only AES key generation is offered; asking this provider for another algorithm fails
            // with NoSuchAlgorithmException.
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override public Object newInstance(Object ignored) {
                    return new Generator();
                }
            });
        }
    }

    /**
     * Holds keys only: passwords and chains are ignored, no certificates are kept, and load and
     * store do nothing, so the load call the key store API needs before use simply succeeds.
     */
    static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * An entry under an alias that is already present replaces the earlier key.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /**
     * The alias comes only from the init that takes a KeyGenParameterSpec; the other two inits
     * leave it as it was.
     */
    static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keysize, SecureRandom random) { }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Any spec other than a KeyGenParameterSpec throws ClassCastException here.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        /**
         * Sixteen random bytes make an AES-128 key; the same object is returned and kept, so the
         * store later yields the identical key for that alias.
         */
        @Override protected SecretKey engineGenerateKey() {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            SecretKey key = new SecretKeySpec(b, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    /** The prompt: it waits for the finger; the test then lays on a recognised one or cancels. */
    @Implements(BiometricPrompt.class)
    public static class Prompt {
        /**
         * Static because the shadow object belongs to one BiometricPrompt while finger() and
         * cancel() are static; only the latest authenticate call is kept.
         */
        static BiometricPrompt.CryptoObject crypto;
        static Executor executor;
        static BiometricPrompt.AuthenticationCallback callback;

        /**
         * Shows nothing and answers nothing: the call stays pending until the test calls finger()
         * or cancel().
         */
        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject c, CancellationSignal s, Executor e, BiometricPrompt.AuthenticationCallback cb) {
            crypto = c;
            executor = e;
            callback = cb;
        }

        /**
         * Needs an earlier authenticate, or executor is null; the callback is cleared before
         * dispatch, so a null callback means no prompt is waiting, and a second call without a new
         * authenticate fails inside the executor.
         */
        public static void finger() {
            BiometricPrompt.AuthenticationCallback cb = callback;
            callback = null;
            // AuthenticationResult has no public constructor, so it is built by reflection from
            // the recorded CryptoObject and the int argument 2.
            executor.execute(() -> cb.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto), ClassParameter.from(int.class, 2))));
        }

        /**
         * Reports BIOMETRIC_ERROR_USER_CANCELED, the error the app receives when the user
         * dismisses the prompt.
         */
        public static void cancel() {
            BiometricPrompt.AuthenticationCallback cb = callback;
            callback = null;
            executor.execute(() -> cb.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled"));
        }
    }
}
