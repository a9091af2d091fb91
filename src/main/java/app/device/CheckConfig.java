package app.device;

import java.util.List;

/** What the checks read of the caller's configuration. */
public interface CheckConfig {

    String installerPackageName();

    List<String> packageNames();

    List<String> knownSignatures();

    List<String> allowedPackages();
}
