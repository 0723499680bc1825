// Stand-in for the device's Android keystore, which Robolectric lacks: JCA provider "AndroidKeyStore"
// (a KeyStore kept in memory, a KeyPairGenerator "RSA" taking a KeyGenParameterSpec's alias and key
// size) and provider "AndroidKeyStoreBCWorkaround" (Cipher "RSA/ECB/PKCS1Padding" handing on to the
// JDK's own). A device registers these itself; here the host calls Security.addProvider.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;

public class AndroidKeyStoreProvider extends Provider {
    static final Map<String, Key> KEYS = new HashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the device keystore");
        // Each registration starts with an empty keystore, as a fresh device would.
        KEYS.clear();
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    // The members below that the app never calls.
    static RuntimeException unsupported() {
        return new UnsupportedOperationException();
    }

    public static class Workaround extends Provider {
        public Workaround() {
            super("AndroidKeyStoreBCWorkaround", "1.0", "RSA cipher for keystore keys");
            put("Cipher.RSA/ECB/PKCS1Padding", Rsa.class.getName());
        }
    }

    public static class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) {
            // This gives back the JDK key itself, whose encoded bytes can be read, unlike the
            // device keystore, whose private keys give null from getEncoded.
            return KEYS.get(alias);
        }

        public void engineLoad(java.io.InputStream stream, char[] password) {
        }

        public Certificate[] engineGetCertificateChain(String alias) { throw unsupported(); }
        public Certificate engineGetCertificate(String alias) { throw unsupported(); }
        public Date engineGetCreationDate(String alias) { throw unsupported(); }
        public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw unsupported(); }
        public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw unsupported(); }
        public void engineSetCertificateEntry(String a, Certificate c) { throw unsupported(); }
        public void engineDeleteEntry(String alias) { throw unsupported(); }
        public Enumeration<String> engineAliases() { throw unsupported(); }
        public boolean engineContainsAlias(String alias) { throw unsupported(); }
        public int engineSize() { throw unsupported(); }
        public boolean engineIsKeyEntry(String alias) { throw unsupported(); }
        public boolean engineIsCertificateEntry(String alias) { throw unsupported(); }
        public String engineGetCertificateAlias(Certificate c) { throw unsupported(); }
        public void engineStore(java.io.OutputStream stream, char[] password) { throw unsupported(); }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        KeyGenParameterSpec spec;

        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // The spec's purposes, paddings and other limits are ignored, unlike the device
            // keystore, which enforces them when the key is later used; a spec of another type
            // fails with ClassCastException, not InvalidAlgorithmParameterException.
            spec = (KeyGenParameterSpec) params;
        }

        public void initialize(int keysize, SecureRandom random) { throw unsupported(); }

        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // The device's keystore makes 2048-bit RSA keys when the spec names no size.
                jdk.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = jdk.generateKeyPair();
                // Only the private key is kept and no self-signed certificate is made, so
                // getCertificate throws here, unlike the device keystore, which stores one holding
                // the public key.
                KEYS.put(spec.getKeystoreAlias(), pair.getPrivate());
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }

    public static class Rsa extends CipherSpi {
        final Cipher jdk;

        public Rsa() throws GeneralSecurityException {
            jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            jdk.init(mode, key, params, random);
        }

        protected Key engineUnwrap(byte[] wrapped, String algorithm, int type)
                throws InvalidKeyException, NoSuchAlgorithmException {
            return jdk.unwrap(wrapped, algorithm, type);
        }

        protected void engineSetMode(String mode) { throw unsupported(); }
        protected void engineSetPadding(String padding) { throw unsupported(); }
        protected int engineGetBlockSize() { throw unsupported(); }
        protected int engineGetOutputSize(int inputLen) { throw unsupported(); }
        protected byte[] engineGetIV() { throw unsupported(); }
        protected AlgorithmParameters engineGetParameters() { throw unsupported(); }
        protected void engineInit(int m, Key k, SecureRandom r) { throw unsupported(); }
        protected void engineInit(int m, Key k, AlgorithmParameters p, SecureRandom r) { throw unsupported(); }
        protected byte[] engineUpdate(byte[] in, int off, int len) { throw unsupported(); }
        protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) { throw unsupported(); }
        protected byte[] engineDoFinal(byte[] in, int off, int len) { throw unsupported(); }
        protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff) { throw unsupported(); }
    }
}
