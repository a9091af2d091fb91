package app.device;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects what the checks record and posts the report to the endpoint in ClientSettings. Checks
 * record from several threads, so the entries are guarded by this object.
 */
public final class ApiClient implements SignerSource {

    public final AppConfig config;
    public final DeviceInfo deviceInfo;
    public final String key;
    public final ClientSettings settings;
    public final SecurityListener listener;
    private final List<JSONObject> findings = new ArrayList<>();

    public ApiClient(AppConfig config, DeviceInfo deviceInfo, String key,
                     ClientSettings settings, SecurityListener listener) {
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.key = key;
        this.settings = settings;
        this.listener = listener;
    }

    public synchronized void record(JSONObject entry) {
        findings.add(entry);
    }

    @Override
    public synchronized JSONArray info() {
        return new JSONArray(findings);
    }

    /** Builds the report and posts it. A failed send is logged, not thrown. */
    public void run(Context context) {
        try {
            ReportPayload payload = new ReportPayload(config, deviceInfo, this,
                    listener.getNativeValue(key), true) {
            };
            post(payload.toJson().toString());
        } catch (IOException | JSONException e) {
            Log.w("ApiClient", "report not sent", e);
        }
    }

    private void post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.endpoint()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new IOException("report server answered " + code);
            }
        } finally {
            connection.disconnect();
        }
    }
}
