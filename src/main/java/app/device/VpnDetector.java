/*
 * Reports whether the active network has a VPN transport and passes the result to
 * ResultHandler.applyResult. isHealthy always returns false, so SecurityMonitor runs this check
 * only on its deferred thread, never on the constructor's thread.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class VpnDetector extends ResultHandler {

    public VpnDetector(ApiClient service, StatusProvider cache) {
        super(service, cache);
    }

    private CheckResult evaluate(Context context) {
        boolean active = hasVpnTransport(context);
        // Only the first flag depends on the VPN test. The other two are fixed to true.
        return new CheckResult(!active, true, true);
    }

    @Override
    public void run(Context context) {
        runCheck(context);
    }



    @Override
    public boolean isHealthy() {return false;}

    public void runCheck(Context context) {
        super.applyResult(evaluateSafely(() -> evaluate(context)));
    }

    public final boolean hasVpnTransport(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // A missing connectivity service, a missing active network or missing capabilities all
        // count as no VPN, and nothing is recorded.
        if (cm == null) return false;

        Network active = cm.getActiveNetwork();
        if (active == null) return false;

        NetworkCapabilities caps = cm.getNetworkCapabilities(active);
        boolean hasVpn = caps != null
                && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        if (hasVpn) {
            add(
                StringDecoder.decodeString("7A29D01AE841B44D2AF09077"),
                StringDecoder.xorDecode(StringDecoder.hexToBytes("6728F30F"))
            );
        }

        return hasVpn;
    }
}
