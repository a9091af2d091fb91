package app.device;

import android.util.Base64;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/** A report field that writes itself into a JSONObject. */
public abstract class JsonField {

    public abstract void writeTo(JSONObject json) throws JSONException;

    /** Base64, without line breaks, of the encoded certificate. */
    public String encodeCertificate(X509Certificate certificate) throws JSONException {
        try {
            return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }
}
