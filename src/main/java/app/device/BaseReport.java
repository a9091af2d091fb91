package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReport {

    public static final String ENABLED_KEY = "enabled";

    public final boolean enabled;

    public BaseReport(AppConfig config, boolean enabled) {
        this.enabled = enabled;
    }

    /** A new object holding the enabled flag. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(ENABLED_KEY, enabled);
    }
}
