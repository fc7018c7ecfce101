package data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value store (device, activation and login data), kept in a private
 * SharedPreferences file apart from the settings screen's default preferences.
 */
public class PreferenceStore {

    /**
     * Renaming the file leaves the values saved under the old name behind.
     */
    private static final String FILE_NAME = "app_store";

    /**
     * Read and replaced only under getInstance's lock.
     */
    private static PreferenceStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One store per application context; a new application (a new process or test) gets a new one.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An identity check: any other application context replaces the shared instance.
        if (instance == null || instance.context != appContext) {
            instance = new PreferenceStore(appContext);
        }
        return instance;
    }

    public String getString(String key) {
        // Gives null when the key is unset.
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; reads through this store see the new value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
