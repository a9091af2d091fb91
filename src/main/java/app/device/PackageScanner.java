package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Pair;

import java.util.List;

/** Looks packages and the app's own signatures up in the PackageManager. */
public final class PackageScanner {

    /** The first of names installed on the device, else null. */
    public static String scanForName(Context context, List<String> names) {
        PackageManager pm = context.getPackageManager();
        for (String name : names) {
            try {
                pm.getPackageInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        return null;
    }

    /** The app's own package name when it is not among names, else null. */
    public static String scanWithName(Context context, List<String> names) {
        String own = context.getPackageName();
        return names.contains(own) ? null : own;
    }

    /**
     * The first of the app's signatures, in the form SignatureCheck compares, that is not among
     * values, paired with the package name; the first element is null where a signature cannot be
     * encoded. Null when every signature is known or the package is not found.
     */
    @SuppressWarnings("deprecation")
    public static Pair<String, String> scanWithPair(Context context, List<String> values) {
        String own = context.getPackageName();
        Signature[] signatures;
        try {
            signatures = context.getPackageManager()
                    .getPackageInfo(own, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (signatures == null) return null;
        for (Signature signature : signatures) {
            String encoded;
            try {
                encoded = SignatureCheck.encodeSignature(signature);
            } catch (WrappedException e) {
                encoded = null;
            }
            if (encoded == null || !values.contains(encoded)) {
                return new Pair<>(encoded, own);
            }
        }
        return null;
    }
}
