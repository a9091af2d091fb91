/*
 * Checks that building a SecurityMonitor starts checks that post one report to a local
 * ReportServer. The report's signer-info findings must name the unknown store and the installed
 * package from AppConfig, the report must carry the credentials and have no extra section, and the
 * flag callback must receive false for CHECK_FLAG.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SecurityMonitorTest {

    @Test
    public void startPostsReportOfTheChecksFindings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo present = new PackageInfo();
        present.packageName = "com.example.present";
        // The package is installed in the shadow package manager so that the check of listed
        // packages finds it present.
        shadowOf(context.getPackageManager()).installPackage(present);
        // Port 0 makes the server take a free port, and endpoint() then gives that port.
        ReportServer server = new ReportServer(0);
        // A concurrent map lets the flag callback store values from whatever thread runs it.
        Map<SettingsFlags.FlagKey, Boolean> flags = new ConcurrentHashMap<>();
        try {
            new SecurityMonitor(context, flags::put, "key",
                    new AppConfig("store.unknown", List.of("com.example.present"), List.of(),
                            List.of(context.getPackageName()), new AppConfig.Credentials("secret"), null),
                    new ClientSettings("monitor", null, server.endpoint()));

            // The wait is at most 60 seconds; a null result from poll makes the JSONObject
            // constructor throw, so the test fails instead of hanging.
            JSONObject report = new JSONObject(server.reports.poll(60, TimeUnit.SECONDS));
            List<String> values = Findings.of(report.getJSONArray(ReportPayload.SIGNER_INFO_KEY), "value");
            assertTrue(values.contains("store.unknown"));
            assertTrue(values.contains("com.example.present"));
            assertEquals("secret", report.getString(ReportPayload.CREDENTIALS_KEY));
            assertFalse(report.has(ReportPayload.EXTRA_KEY));
            assertEquals(Boolean.FALSE, flags.get(SettingsFlags.FlagKey.CHECK_FLAG));
        } finally {
            server.stop();
            // The scheduler is a static field, so it is cancelled here, interrupting any running
            // task, so that it does not run on after the test.
            SecurityMonitor.scheduler.cancel(true);
        }
    }
}
