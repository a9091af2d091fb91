package app.device;

import java.security.KeyStore;

public class VerifierKeyStore extends KeyStoreSigner {

    public VerifierKeyStore(KeyParams params, KeyStore keyStore) {
        super(params, keyStore);
    }
}
