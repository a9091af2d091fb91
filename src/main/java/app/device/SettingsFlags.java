package app.device;

public final class SettingsFlags {

    public enum FlagKey {
        FLAG_ONE,
        FLAG_TWO,
        CHECK_FLAG,
        ALT_FLAG,
        LEGACY_FLAG
    }
}
