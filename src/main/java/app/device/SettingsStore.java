package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the level (0 when unset) and each status tag under its id in a SharedPreferences file. */
public final class SettingsStore implements StatusProvider {

    public static final String LEVEL_KEY = "level";

    public final SharedPreferences prefs;

    public SettingsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public Status current() {
        return new Status(prefs.getInt(LEVEL_KEY, 0));
    }

    @Override
    public void setLevel(int level) {
        prefs.edit().putInt(LEVEL_KEY, level).apply();
    }

    @Override
    public void setStatus(int id, String tag) {
        prefs.edit().putString(String.valueOf(id), tag).apply();
    }
}
