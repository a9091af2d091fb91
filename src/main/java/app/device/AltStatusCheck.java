package app.device;

public abstract class AltStatusCheck extends CheckBase {

    public AltStatusCheck(ApiClient service, AppIdentity settings, StatusProvider cache) {
        super(service, settings, cache);
    }

    public void setAltFlag(boolean value) {
        settings.putFlag(SettingsFlags.FlagKey.ALT_FLAG, value);
    }

    public void setLegacyFlag(boolean value) {
        settings.putFlag(SettingsFlags.FlagKey.LEGACY_FLAG, value);
    }
}
