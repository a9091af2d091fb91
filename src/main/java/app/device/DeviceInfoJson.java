package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoJson {

    public JSONObject toJson(DeviceInfo info) throws JSONException {
        return new JSONObject()
                .put("manufacturer", info.manufacturer)
                .put("model", info.model)
                .put("sdkInt", info.sdkInt);
    }
}
