/*
 * Creates the service client, the settings store and the registered checks, then runs the checks
 * in three waves from the constructor. Checks reporting healthy run on the calling thread, a
 * repeating task is scheduled, and a new thread runs the remaining checks followed by service.run.
 * The native library is loaded in the static initializer, before any instance exists. All
 * instances share the one scheduler thread.
 */
package app.device;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SecurityMonitor implements SecurityListener {

    @Override
    public String getNativeValue(String s) {
        return null;
    }

    static {
        System.loadLibrary(StringDecoder.decodeString("603FE51FF47AB55A"));
    }

    public final ApiClient service;
    public final ComponentRegistry checks;
    public final Context context;

    public SecurityMonitor(Context context,
                    AppIdentity identity,
                    String key,
                    AppConfig config,
                    ClientSettings clientSettings) {

        service = new ApiClient(config, new DeviceInfo(context), key, clientSettings, this);
        SettingsStore store = new SettingsStore(context, clientSettings.prefsName());

        checks = new ComponentRegistry(context, identity, service,
                config,
                clientSettings,
                store);

        this.context = context;

        // Immediate checks finish before the constructor returns. Deferred checks and service.run
        // run on a separate thread, so they may still be running when the caller continues.
        runImmediateChecks(context);
        schedulePeriodic(context);
        runAsync(context);
    }

    /**
     * Static: each new instance cancels the future stored by the previous one and replaces it.
     */
    public static ScheduledFuture<?> scheduler;

    /** One scheduler thread for the process, shared by every instance. */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);


    public final Runnable createTask(Context context) {
        return new PeriodicTask(checks, context);
    }

    public final void schedulePeriodic(Context context) {
        // cancel(false) lets an already running task finish. The new task first fires 180 seconds
        // after scheduling, and then 180 seconds after each run ends.
        if (scheduler != null) scheduler.cancel(false);
        scheduler = executor.scheduleWithFixedDelay(
                createTask(context), 180L, 180L, TimeUnit.SECONDS);
    }
    public final void runAsync(Context context) {
        new Thread(() -> runDeferredChecks(context)).start();
    }
    public final void runImmediateChecks(Context context) {
        for (Check c : checks.getHandlers()) {
            if (c != null && c.isHealthy()) c.run(context);
        }
    }

    private void runDeferredChecks(Context context) {
        for (Check c : checks.getHandlers()) {
            if (c != null && !c.isHealthy()) c.run(context);
        }
        service.run(context);
    }
}
