/*
 * Checks where the app was installed from and whether any configured package is present, then
 * passes the combined result to the inherited applyResult. evaluate runs the installer test first,
 * which stores its verdict through setCheckFlag, and then the package scan. Both record their
 * findings with add before the CheckResult is built. run goes through runCheck and evaluateSafely,
 * so evaluate is only called inside that wrapper.
 */
package app.device;

import android.content.Context;

public class InstallerCheck extends CheckBase {

    public static final String PREFIX_A =
            StringDecoder.decodeString("7035EB44E77DA5512BF09A3E46187F7E896695");

    public static final String PREFIX_B =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("7035EB44EE66A05421F0D071400D7C7B9263976E"));

    public final CheckConfig config;

    public InstallerCheck(ApiClient client, AppIdentity settings, StatusProvider cache,
                   CheckConfig config) {
        super(client, settings, cache);
        this.config = config;
    }

    private CheckResult evaluate(Context context) {
        boolean installerValid = isInstallerAllowed();
        setCheckFlag(installerValid);

        boolean noPackageFound = checkConfiguredPackages(context);

        // The first argument is the installer verdict and the second is true when no configured
        // package was found. The third is fixed to true on this path.
        return new CheckResult(installerValid, noPackageFound, true);
    }

    public final boolean isInstallerAllowed() {
        return checkInstaller(config.installerPackageName());
    }

    public final boolean startsWithPrefix(String installerOrigin, String prefix) {
        return installerOrigin.startsWith(prefix);
    }

    @Override
    public void run(Context context) {
        runCheck(context);
    }
    /**
     * Returns true when the scan finds nothing. A found package name is recorded with add and
     * gives false.
     */
    public final boolean checkConfiguredPackages(Context context) {
        String foundPackageName = PackageScanner.scanForName(context, config.packageNames());

        if (foundPackageName != null) {
            add(StringDecoder.decodeString("6634E90CE07AA24A25F5B77E430970768C698673BD2680F2FC3A2E3E97561A31653F"),
                    foundPackageName
            );
            return false;
        }
        return true;
    }

    public void runCheck(Context context) {
        super.applyResult(evaluateSafely(() -> evaluate(context)));
    }

    public final boolean checkInstaller(String installerOrigin) {
        String installerPackageName = installerOrigin;

        // A null installer origin is replaced with a fixed string before matching, so
        // startsWithPrefix never receives null.
        if(installerPackageName == null) {
            installerPackageName = StringDecoder.decodeString("723EE4");
        }

        boolean validInstaller = false;

        // test A
        if (startsWithPrefix(installerPackageName, PREFIX_A)) {
            validInstaller = true;
        }

        // test B
        if (startsWithPrefix(installerPackageName, PREFIX_B)) {
            validInstaller = true;
        }

        // test CUSTOM
        for (String packageName : config.packageNames()) {
            if (startsWithPrefix(installerPackageName, packageName)) {
                validInstaller = true;
            }
        }

        // add InstallerOrigin if incorrect CUSTOM or unknown installer
        if (!validInstaller) {
            add(StringDecoder.xorDecode(StringDecoder.hexToBytes("6634E90CE07AA24A25F5B77E430970768C698673BD2680F2FC3A2E3E")),
                    installerPackageName
            );
        }

        return validInstaller;
    }
}
