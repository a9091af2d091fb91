package app.device;

import java.security.KeyStore;

public class CipherKeyStore extends KeyStoreSigner {

    public CipherKeyStore(KeyParams params, KeyStore keyStore) {
        super(params, keyStore);
    }
}
