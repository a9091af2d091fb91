/*
 * Loads a platform key store and wraps it in one of three KeyManager implementations, chosen by
 * the running API level. All three are built from the same parameters. create is the entry point:
 * it loads the store first and then picks a branch. Each branch passes the shared algorithmName
 * through buildParams. If loading fails, the error surfaces as KeyOperationException with code
 * -7772.
 */
package app.device;

import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreFactory {

    public static final String algorithmName =
            StringDecoder.decodeString(
                    "206BE50FB121A71222AC982107187579" +
                            "D838C023EA79EAF8B92E2C39" +
                            "E000566B7039B65AB12BF91A" +
                            "26A1CC72014B292BD131CB2BE3" +
                            "70B6FBBD2E7F6EEC025A6B"
            );

    public static final String keyAlias =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("521FD5"));


    public static KeyManager create() throws KeyOperationException {
        KeyStore keyStore = loadKeyStore();
        int sdkInt = Build.VERSION.SDK_INT;
        // The thresholds are tested from highest to lowest. API 31 (S) and above get the verifier,
        // 28 (P) to 30 get the cipher variant, and anything older gets the signer. Example:
        // SDK_INT 29 fails the S test and passes the P test, so createCipher is used.
        if (sdkInt >= Build.VERSION_CODES.S) {
            return createVerifier(algorithmName, keyStore);
        } else if (sdkInt >= Build.VERSION_CODES.P) {
            return createCipher(algorithmName, keyStore);
        } else {
            return createSigner(algorithmName, keyStore);
        }
    }

    /**
     * 16 and 1 are passed through as they stand.
     */
    public static KeyStoreSigner.KeyParams buildParams(String algoName) {
        return new KeyStoreSigner.KeyParams(
                algoName,
                16,
                keyAlias,
                1,
                StringDecoder.xorDecode(StringDecoder.hexToBytes("5018C5")),
                StringDecoder.xorDecode(StringDecoder.hexToBytes("5D35D60BE277A84D23"))
        );
    }

    public static KeyStore loadKeyStore() throws KeyOperationException {
        try {
            KeyStore ks = KeyStore.getInstance(
                    StringDecoder.decodeString("5234E218E97AA56821E0AD645F0F74")
            );
            // Passing null loads the store with no input stream and no protection parameter. The
            // store has to be loaded before any entry can be read from it.
            ks.load(null);
            return ks;
        } catch (KeyStoreException | IOException |
                 CertificateException | NoSuchAlgorithmException e) {

            // All four checked exceptions from getInstance and load become a single
            // KeyOperationException that keeps the original cause.
            throw new KeyOperationException(-7772,
                    StringDecoder.decodeString("5628F405F433B64B2DF59B305C12707E8966953A930380"),
                    e
            );
        }
    }

    public static KeyManager createSigner(String algoName, KeyStore keyStore) {
        return new KeyStoreSigner(buildParams(algoName), keyStore);
    }

    public static KeyManager createCipher(String algoName, KeyStore keyStore) {
        return new CipherKeyStore(buildParams(algoName), keyStore);
    }

    public static KeyManager createVerifier(String algoName, KeyStore keyStore) {
        return new VerifierKeyStore(buildParams(algoName), keyStore);
    }
}
