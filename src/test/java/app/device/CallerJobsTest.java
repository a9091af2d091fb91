package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.stubs.DeviceKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CallerJobsTest {

    /** A small self-signed certificate, DER in Base64. */
    static final String CERTIFICATE = "MIIBbTCCAROgAwIBAgIUJ2IO3oPy+vR5zNWL2Upam9nQiOYwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTYwNjI5MjhaFw0zNjEyMTMwNjI5MjhaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAS9fdKbKpp/zxdfcquziPpqWp1Lz89FQpbo18cJPUIQG3nfCbVjaMjbD0QpTS620U7xxaaC9xqKSmutMhPTzz0qo1MwUTAdBgNVHQ4EFgQUb9CaReV9zIFAMT/nJ8ad1Nlk9KswHwYDVR0jBBgwFoAUb9CaReV9zIFAMT/nJ8ad1Nlk9KswDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEAievR2MjkenVuI3ocHhl5vT+t9mKriXJB58RILry6Y+ECIHM9OGOtHRpzBCxgSDrNSRlGepG3dfQD9XfBAuK2K9+R";

    final Context context = RuntimeEnvironment.getApplication();
    final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Security.removeProvider(DeviceKeyStoreProvider.NAME);
    }

    @Test
    public void nativeChecksAnswerFromThisMachine() {
        assertFalse(NativeChecks.isHooked());
        assertFalse(NativeChecks.isDebugged());
    }

    @Test
    public void keyStoreFactoryChoosesByApiLevel() throws Exception {
        KeyOperationException e = assertThrows(KeyOperationException.class, KeyStoreFactory::create);
        assertEquals(-7772, e.code);
        assertTrue(e.getCause() instanceof KeyStoreException);

        Security.addProvider(new DeviceKeyStoreProvider());
        KeyStoreSigner verifier = (KeyStoreSigner) KeyStoreFactory.create();
        assertSame(VerifierKeyStore.class, verifier.getClass());
        assertEquals(KeyStoreFactory.algorithmName, verifier.params.algorithmName);
        assertEquals(KeyStoreFactory.keyAlias, verifier.params.keyAlias);
        assertEquals(16, verifier.params.keySize);
        assertEquals(0, verifier.keyStore.size());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertSame(CipherKeyStore.class, KeyStoreFactory.create().getClass());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        assertSame(KeyStoreSigner.class, KeyStoreFactory.create().getClass());
    }

    @Test
    public void certificatesFieldWritesEachCertificate() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(CERTIFICATE, Base64.DEFAULT)));
        JSONObject json = new JSONObject();
        new CertificatesField("certs", Arrays.asList(cert, null)).writeTo(json);
        assertEquals(1, json.getJSONArray("certs").length());
        assertEquals(CERTIFICATE, json.getJSONArray("certs").getString(0));

        new CertificatesField("none", null).writeTo(json);
        assertFalse(json.has("none"));
    }

    @Test
    public void baseCheckStoresFlagsAndStatuses() {
        Map<SettingsFlags.FlagKey, Boolean> flags = new EnumMap<>(SettingsFlags.FlagKey.class);
        SettingsStore store = new SettingsStore(context, "base");
        BaseCheck check = new BaseCheck(flags::put, store) {
            @Override
            public boolean isHealthy() {
                return true;
            }

            @Override
            public void run(Context context) {
            }
        };
        check.setFlag(true);
        assertEquals(Boolean.TRUE, flags.get(SettingsFlags.FlagKey.FLAG_ONE));
        assertEquals(BaseCheck.TAG_TWO, store.prefs.getString("1", null));

        check.setOtherFlag(true);
        assertEquals(-1, store.current().level());
        assertFalse(store.prefs.contains("-2"));
        check.setOtherFlag(false);
        assertEquals(Boolean.FALSE, flags.get(SettingsFlags.FlagKey.FLAG_TWO));
        assertEquals(BaseCheck.TAG_ONE, store.prefs.getString("-3", null));
    }

    @Test
    public void reportPayloadLeavesOutNullCredentialsAndExtra() throws Exception {
        AppConfig bare = new AppConfig("i", List.of("p"), List.of(), List.of(), new AppConfig.Credentials(null), null);
        ApiClient client = Findings.client(bare, null);
        client.record(new JSONObject().put("kind", "value"));
        JSONObject json = new ReportPayload(bare, new DeviceInfo(context), client, "hash", true) {
        }.toJson();
        assertTrue(json.getBoolean(BaseReport.ENABLED_KEY));
        assertEquals("i", json.getJSONObject(ReportPayload.APP_INFO_KEY).getString("installerPackageName"));
        assertEquals(Build.VERSION.SDK_INT, json.getJSONObject(ReportPayload.DEVICE_INFO_KEY).getInt("sdkInt"));
        assertEquals(1, json.getJSONArray(ReportPayload.SIGNER_INFO_KEY).length());
        assertEquals("p", json.getJSONArray(ReportPayload.PACKAGE_NAMES_KEY).getString(0));
        assertTrue(json.has(ReportPayload.CONSTANT_VALUE_KEY));
        assertFalse(json.has(ReportPayload.CREDENTIALS_KEY));
        assertFalse(json.has(ReportPayload.EXTRA_KEY));
        assertFalse(json.has(ReportPayload.TOKEN_FIELD_KEY));

        AppConfig full = new AppConfig("i", List.of(), List.of(), List.of(), new AppConfig.Credentials("c"), "x");
        json = new ReportPayload(full, new DeviceInfo(context), client, null, false) {
        }.toJson();
        assertEquals("c", json.getString(ReportPayload.CREDENTIALS_KEY));
        assertEquals("x", json.getString(ReportPayload.EXTRA_KEY));
    }
}
