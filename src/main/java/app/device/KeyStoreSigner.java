package app.device;

import java.security.KeyStore;

public class KeyStoreSigner implements KeyManager {

    public final KeyParams params;
    public final KeyStore keyStore;

    public KeyStoreSigner(KeyParams params, KeyStore keyStore) {
        this.params = params;
        this.keyStore = keyStore;
    }

    /** The values that KeyStoreFactory.buildParams passes. */
    public static final class KeyParams {

        public final String algorithmName;
        public final int keySize;
        public final String keyAlias;
        public final int purposes;
        public final String blockMode;
        public final String padding;

        public KeyParams(String algorithmName, int keySize, String keyAlias, int purposes,
                         String blockMode, String padding) {
            this.algorithmName = algorithmName;
            this.keySize = keySize;
            this.keyAlias = keyAlias;
            this.purposes = purposes;
            this.blockMode = blockMode;
            this.padding = padding;
        }
    }
}
