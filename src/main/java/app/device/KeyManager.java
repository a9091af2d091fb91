package app.device;

/** What KeyStoreFactory.create returns. */
public interface KeyManager {
}
