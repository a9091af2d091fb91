package app.device;

import java.util.List;

/**
 * The caller's configuration: the installer, the packages the checks look for, the known
 * signature digests (Base64), the allowed package names, and the optional credentials and extra.
 */
public final class AppConfig implements CheckConfig {

    public final String installerPackageName;
    public final List<String> packageNames;
    public final List<String> knownSignatures;
    public final List<String> allowedPackages;
    public final Credentials credentials;
    public final String extra;

    public AppConfig(String installerPackageName, List<String> packageNames,
                     List<String> knownSignatures, List<String> allowedPackages,
                     Credentials credentials, String extra) {
        this.installerPackageName = installerPackageName;
        this.packageNames = packageNames;
        this.knownSignatures = knownSignatures;
        this.allowedPackages = allowedPackages;
        this.credentials = credentials;
        this.extra = extra;
    }

    @Override
    public String installerPackageName() {
        return installerPackageName;
    }

    @Override
    public List<String> packageNames() {
        return packageNames;
    }

    @Override
    public List<String> knownSignatures() {
        return knownSignatures;
    }

    @Override
    public List<String> allowedPackages() {
        return allowedPackages;
    }

    public Credentials credentials() {
        return credentials;
    }

    public String extra() {
        return extra;
    }

    /** The credentials' value may be null; the report then leaves it out. */
    public static final class Credentials {

        public final String value;

        public Credentials(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
