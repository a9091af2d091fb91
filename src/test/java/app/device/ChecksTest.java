package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    /** The message of SignatureCheck's -8884 error, as the code holds it. */
    static final String DIGEST_ERROR = "5628F405F433B64B2DF59B30581C62728966953AB629A7FCA7";

    final Context context = RuntimeEnvironment.getApplication();
    final Map<SettingsFlags.FlagKey, Boolean> flags = new EnumMap<>(SettingsFlags.FlagKey.class);
    final SettingsStore store = new SettingsStore(context, "checks");
    final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    AppConfig config(String installer, List<String> packageNames) {
        return new AppConfig(installer, packageNames, List.of(), List.of(), new AppConfig.Credentials(null), null);
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    void ownPackage(Signature... signatures) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = signatures;
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(signatures);
        info.signingInfo = signingInfo;
    }

    @Test
    public void installerCheckRecordsUnknownInstallerAndFoundPackage() {
        install("com.example.present");
        ApiClient client = Findings.client(config("store.unknown", List.of("com.example.present")), null);
        new InstallerCheck(client, flags::put, store, client.config).run(context);

        List<String> values = Findings.of(client.info(), "value");
        assertEquals(List.of("store.unknown", "com.example.present"), values);
        assertEquals(List.of("[false,false,true]"), Findings.of(client.info(), "result"));
        assertEquals(Boolean.FALSE, flags.get(SettingsFlags.FlagKey.CHECK_FLAG));

        // An installer starting with a configured name passes, with nothing recorded for it.
        ApiClient clean = Findings.client(config("com.example.store", List.of("com.example.")), null);
        new InstallerCheck(clean, flags::put, store, clean.config).run(context);
        assertEquals(List.of("[true,true,true]"), Findings.of(clean.info(), "result"));
        assertEquals(Boolean.TRUE, flags.get(SettingsFlags.FlagKey.CHECK_FLAG));
    }

    @Test
    public void signatureCheckRunsEverySubCheck() throws Exception {
        ownPackage(new Signature("0102"));
        ApiClient client = Findings.client(config("any", List.of()), "token");
        new SignatureCheck(client, flags::put, store, client.config, client.settings).run(context);

        List<String> values = Findings.of(client.info(), "value");
        // The hidden digest name takes the -8884 path: its message is recorded, nothing thrown.
        assertTrue(values.contains(DIGEST_ERROR));
        assertTrue(values.contains("token"));
        assertTrue(values.contains(context.getPackageName()));
        assertTrue(Findings.of(client.info(), "diagnostic").contains(DIGEST_ERROR));
        assertEquals(List.of("[false,false,false]"), Findings.of(client.info(), "result"));
        assertEquals(Boolean.FALSE, flags.get(SettingsFlags.FlagKey.ALT_FLAG));
        assertEquals(Boolean.TRUE, flags.get(SettingsFlags.FlagKey.LEGACY_FLAG));
        assertEquals(ResultHandler.CACHE_KEY, store.prefs.getString("0", null));
        WrappedException e = assertThrows(WrappedException.class, () -> SignatureCheck.digest(new byte[1]));
        assertEquals(-8884, e.code);
    }

    @Test
    public void signatureCheckReadsTheGlobalSettingBelowApi26() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        ownPackage(new Signature("0102"));
        Settings.Global.putInt(context.getContentResolver(), "7A34F51EE77FAD7C2AF6904F5D1C6371857CAD7BA238A0", 1);
        ApiClient client = Findings.client(config("any", List.of()), null);
        new SignatureCheck(client, flags::put, store, client.config, client.settings).run(context);

        assertEquals(Boolean.TRUE, flags.get(SettingsFlags.FlagKey.ALT_FLAG));
        assertTrue(Findings.of(client.info(), "diagnostic").contains(DIGEST_ERROR));
    }

    @Test
    public void vpnDetectorFailsOnlyOnAVpnTransport() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ApiClient client = Findings.client(config("any", List.of()), null);
        VpnDetector detector = new VpnDetector(client, store);
        detector.run(context);
        assertEquals(List.of("6728F30F"), Findings.of(client.info(), "value"));
        assertEquals(List.of("[false,true,true]"), Findings.of(client.info(), "result"));

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertFalse(detector.hasVpnTransport(context));
        assertFalse(detector.hasVpnTransport(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(cm.getActiveNetwork());
        assertFalse(detector.hasVpnTransport(context));
    }

    @Test
    public void applyResultReportsAndSetsStatusByTheResultsFlags() {
        ApiClient client = Findings.client(config("any", List.of()), null);
        VpnDetector handler = new VpnDetector(client, store);
        store.setLevel(3);
        handler.applyResult(new CheckResult(true, true, true));
        handler.applyResult(new CheckResult(true, false, true));
        handler.applyResult(new CheckResult(true, true, false));

        assertEquals(3, Findings.of(client.info(), "result").size());
        assertEquals(List.of("3"), Findings.of(client.info(), "report"));
        SharedPreferences prefs = context.getSharedPreferences("checks", Context.MODE_PRIVATE);
        assertEquals(ResultHandler.CACHE_KEY, prefs.getString("3", null));
        assertEquals(3, prefs.getInt(SettingsStore.LEVEL_KEY, 0));

        CheckResult failed = handler.evaluateSafely(() -> {
            throw new IllegalStateException("boom");
        });
        assertFalse(failed.first || failed.second || failed.third);
        assertEquals(List.of("boom"), Findings.of(client.info(), "diagnostic"));
    }

    @Test
    public void checkResultRules() {
        assertFalse(new CheckResult(true, true, true).shouldReport());
        assertTrue(new CheckResult(false, true, true).shouldReport());
        assertTrue(new CheckResult(true, false, true).shouldReport());
        assertFalse(new CheckResult(false, false, true).shouldSetStatus());
        assertTrue(new CheckResult(true, true, false).shouldSetStatus());
    }

    @Test
    public void packageScannerLooksUpPackagesAndOwnSignatures() {
        install("com.example.second");
        String own = context.getPackageName();
        assertEquals("com.example.second",
                PackageScanner.scanForName(context, List.of("com.example.absent", "com.example.second")));
        assertNull(PackageScanner.scanForName(context, List.of("com.example.absent")));
        assertEquals(own, PackageScanner.scanWithName(context, List.of("com.example.other")));
        assertNull(PackageScanner.scanWithName(context, List.of(own)));

        ownPackage();
        assertNull(PackageScanner.scanWithPair(context, List.of()));
        ownPackage(new Signature("0102"));
        // The signature cannot be encoded under the hidden digest name: the pair's first is null.
        assertEquals(new Pair<String, String>(null, own), PackageScanner.scanWithPair(context, List.of()));
    }

    @Test
    public void settingsStoreLevels() {
        assertEquals(0, store.current().level());
        assertEquals(1, store.current().successId());
        store.setLevel(5);
        assertEquals(5, store.current().level());
        assertEquals(4, store.current().failureId());
    }
}
