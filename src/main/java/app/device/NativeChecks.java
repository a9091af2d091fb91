/*
 * Static wrappers that forward each query to a native call on Natives.a and return its boolean,
 * with no caching. INSTANCE is the only instance created here.
 */
package app.device;

import com.aheaditec.talsec_security.security.Natives;

public final class NativeChecks {

    public static final NativeChecks INSTANCE = new NativeChecks();

    public static boolean isRooted() {
        return Natives.a.h();
    }

    public static boolean isDebugged() {
        return Natives.a.k();
    }

    public static boolean isHooked() {
        return Natives.a.l();
    }


}
