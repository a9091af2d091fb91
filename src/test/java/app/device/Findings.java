/*
 * Test helpers: one collects, as text, the values of every findings entry of a given kind from a
 * report array, and the other builds an ApiClient with fixed settings and a key lookup that always
 * answers null.
 */
package app.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the findings section back for the tests. */
final class Findings {

    /** The value of every entry of that kind, as text. */
    static List<String> of(JSONArray findings, String kind) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < findings.length(); i++) {
            JSONObject entry = findings.optJSONObject(i);
            if (!kind.equals(entry.optString(ReportBuilder.KIND_KEY))) continue;
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each key other than the kind key adds its value, so an entry with two such keys
                // gives two strings, in the order the JSONObject yields its keys.
                if (!key.equals(ReportBuilder.KIND_KEY)) out.add(entry.opt(key).toString());
            }
        }
        return out;
    }

    static ApiClient client(AppConfig config, String token) {
        return new ApiClient(config, new DeviceInfo(null), "key",
                new ClientSettings("checks", token, "http://localhost:1/unused"), key -> null);
    }
}
