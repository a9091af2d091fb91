package app.device;

/** A check that runs at once, on the caller's thread, and passes its flag to the AppIdentity. */
public abstract class CheckBase extends ResultHandler {

    public final AppIdentity settings;

    public CheckBase(ApiClient service, AppIdentity settings, StatusProvider cache) {
        super(service, cache);
        this.settings = settings;
    }

    @Override
    public boolean isHealthy() {
        return true;
    }

    public void setCheckFlag(boolean value) {
        settings.putFlag(SettingsFlags.FlagKey.CHECK_FLAG, value);
    }
}
