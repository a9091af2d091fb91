/*
 * Stand-in for the native checks class that NativeChecks imports; the real one is native code
 * that cannot be had here. Each answer comes from the machine it runs on.
 */
package com.aheaditec.talsec_security.security;

import android.os.Debug;

import java.io.File;

public final class Natives {

    public static final Natives a = new Natives();

    /** Rooted: an su file on the PATH. */
    public boolean h() {
        String path = System.getenv("PATH");
        if (path == null) return false;
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "su").isFile()) return true;
        }
        return false;
    }

    /** Debugged: a debugger is connected. */
    public boolean k() {
        return Debug.isDebuggerConnected();
    }

    /** Hooked: a hooking framework's class can be loaded. */
    public boolean l() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
