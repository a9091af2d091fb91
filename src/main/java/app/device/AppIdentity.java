package app.device;

/** The caller's receiver of the flags that the checks set. */
public interface AppIdentity {

    void putFlag(SettingsFlags.FlagKey key, boolean value);
}
