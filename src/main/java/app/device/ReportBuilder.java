package app.device;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records what a check finds with the ApiClient. Each record is an entry of its own, with its kind
 * beside the tag, so checks that share a tag keep every entry.
 */
public abstract class ReportBuilder {

    public static final String KIND_KEY = "kind";

    public final ApiClient service;

    public ReportBuilder(ApiClient service) {
        this.service = service;
    }

    public void add(String tag, String value) {
        record("value", tag, value);
    }

    public void add(String tag, List<String> values) {
        record("values", tag, new JSONArray(values));
    }

    public void addCertificate(String tag, X509Certificate certificate) throws JSONException {
        addCertificates(tag, Collections.singletonList(certificate));
    }

    public void addCertificates(String tag, List<X509Certificate> certificates) throws JSONException {
        JSONObject entry = new JSONObject().put(KIND_KEY, "certificates");
        new CertificatesField(tag, certificates).writeTo(entry);
        service.record(entry);
    }

    public void addDiagnostic(String tag, String message) {
        record("diagnostic", tag, message);
    }

    public void reportResult(String tag, CheckResult result) {
        record("result", tag, new JSONArray().put(result.first).put(result.second).put(result.third));
    }

    public void report(String tag, int level) {
        record("report", tag, level);
    }

    /**
     * Returns the supplier's result. When it throws, the message becomes a diagnostic under the
     * exception's class name and every flag of the result is false.
     */
    public CheckResult evaluateSafely(Supplier<CheckResult> evaluation) {
        try {
            return evaluation.get();
        } catch (RuntimeException e) {
            addDiagnostic(e.getClass().getName(), e.getMessage());
            return new CheckResult(false, false, false);
        }
    }

    private void record(String kind, String tag, Object value) {
        try {
            service.record(new JSONObject().put(KIND_KEY, kind).put(tag, value));
        } catch (JSONException e) {
            // Only a null tag gets here.
            throw new IllegalArgumentException(e);
        }
    }
}
