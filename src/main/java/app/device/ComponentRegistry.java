package app.device;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Creates the checks, with the AppConfig as their CheckConfig and the store as their StatusProvider. */
public final class ComponentRegistry {

    public final List<Check> handlers;

    public ComponentRegistry(Context context, AppIdentity identity, ApiClient service,
                             AppConfig config, ClientSettings clientSettings, SettingsStore store) {
        handlers = Arrays.asList(
                new InstallerCheck(service, identity, store, config),
                new SignatureCheck(service, identity, store, config, clientSettings),
                new VpnDetector(service, store));
    }

    public List<Check> getHandlers() {
        return handlers;
    }
}
