package app.device.example;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.security.Security;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

import app.device.AppConfig;
import app.device.ClientSettings;
import app.device.KeyStoreFactory;
import app.device.SecurityMonitor;
import app.device.SettingsFlags;
import app.stubs.DeviceKeyStoreProvider;
import app.stubs.ReportServer;

/**
 * The example host app, under Robolectric: starts the report server stand-in (which prints the
 * report it gets), adds the device key store stand-in, gives its own package a signature, starts
 * a SecurityMonitor and prints the flags that its AppIdentity got.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo sideloaded = new PackageInfo();
        sideloaded.packageName = "com.example.patcher";
        Shadows.shadowOf(context.getPackageManager()).installPackage(sideloaded);
        // The host app's own package, signed with one signature.
        PackageInfo own = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        own.signatures = new Signature[] {new Signature("30820102")};
        own.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        Shadows.shadowOf(own.signingInfo).setSignatures(own.signatures);

        ReportServer server = new ReportServer(0);
        Security.addProvider(new DeviceKeyStoreProvider());
        System.out.println("key manager: " + KeyStoreFactory.create().getClass().getSimpleName());

        Map<SettingsFlags.FlagKey, Boolean> flags = new ConcurrentHashMap<>();
        new SecurityMonitor(context, flags::put, "example-key",
                new AppConfig("com.example.thirdpartystore", List.of("com.example.patcher"),
                        List.of(), List.of("com.example.app"),
                        new AppConfig.Credentials("example-credentials"), "example-extra"),
                new ClientSettings("example-monitor", "example-token", server.endpoint()));

        // The server prints the report it receives.
        if (server.reports.poll(60, TimeUnit.SECONDS) == null) throw new AssertionError("no report received");
        System.out.println("flags: " + flags);
        SecurityMonitor.scheduler.cancel(true);
        server.stop();
    }
}
