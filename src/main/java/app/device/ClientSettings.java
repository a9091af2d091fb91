package app.device;

/**
 * The SharedPreferences file for the statuses, a token (a non-null one is a finding), and the URL
 * that the report is posted to.
 */
public final class ClientSettings {

    public final String prefsName;
    public final String value;
    public final String endpoint;

    public ClientSettings(String prefsName, String value, String endpoint) {
        this.prefsName = prefsName;
        this.value = value;
        this.endpoint = endpoint;
    }

    public String prefsName() {
        return prefsName;
    }

    public String value() {
        return value;
    }

    public String endpoint() {
        return endpoint;
    }
}
