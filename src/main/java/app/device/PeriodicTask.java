package app.device;

import android.content.Context;

/** Runs every check again. */
public final class PeriodicTask implements Runnable {

    public final ComponentRegistry registry;
    public final Context context;

    public PeriodicTask(ComponentRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
    }

    @Override
    public void run() {
        for (Check c : registry.getHandlers()) {
            c.run(context);
        }
    }
}
