package app.device;

import android.content.Context;

public interface Check {

    /** True: SecurityMonitor runs the check on the caller's thread; false: on its own thread. */
    boolean isHealthy();

    void run(Context context);
}
