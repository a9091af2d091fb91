package app.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoJson {

    public JSONObject toJson(AppConfig config) throws JSONException {
        return new JSONObject()
                .put("installerPackageName", config.installerPackageName())
                .put("knownSignatures", new JSONArray(config.knownSignatures()))
                .put("allowedPackages", new JSONArray(config.allowedPackages()));
    }
}
