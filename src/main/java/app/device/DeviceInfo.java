package app.device;

import android.content.Context;
import android.os.Build;

/** The device's facts from Build. */
public final class DeviceInfo {

    public final String manufacturer;
    public final String model;
    public final int sdkInt;

    public DeviceInfo(Context context) {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        sdkInt = Build.VERSION.SDK_INT;
    }
}
