/*
 * Stand-in for the device key store, a device facility that the host has not got. Once added
 * with Security.addProvider, it answers any key-store type that no provider before it has with a
 * software key store from BouncyCastle (on Robolectric's class path, reached by reflection).
 */
package app.stubs;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public final class DeviceKeyStoreProvider extends Provider {

    public static final String NAME = "DeviceKeyStoreStandIn";
    private static final String SOFTWARE_STORE =
            "org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi$Std";

    public DeviceKeyStoreProvider() {
        super(NAME, "1.0", "software key store standing in for the device key store");
    }

    @Override
    public synchronized Service getService(String type, String algorithm) {
        // Every key-store type is answered with the software store here, while the device key
        // store serves only its own type.
        if (!"KeyStore".equals(type)) return super.getService(type, algorithm);
        return new Service(this, type, algorithm, SOFTWARE_STORE, null, null) {
            @Override
            public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                try {
                    return Class.forName(SOFTWARE_STORE).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new NoSuchAlgorithmException(e);
                }
            }
        };
    }
}
