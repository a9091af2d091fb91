/*
 * Turns a list of X.509 certificates into a JSON array under a given key, using the inherited
 * encodeCertificate helper for each element.
 */
package app.device;

import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificatesField extends JsonField {

    public final String key;
    public final List<X509Certificate> certificates;

    public CertificatesField(String key, List<X509Certificate> certificates) {
        this.key = key;
        this.certificates = certificates;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // A null list writes nothing, so the key is absent. Null entries are skipped, so a list
        // holding only nulls writes an empty array.
        if (certificates != null) {
            JSONArray certs = new JSONArray();
            for (X509Certificate cert : certificates) {
                if (cert != null) {
                    certs.put(encodeCertificate(cert));
                }
            }
            json.put(key, certs);
        }
    }
}
