/*
 * Static getters and setters over the app's default SharedPreferences, each with its key and the
 * default returned when nothing is stored.
 */
package garratro.turboeditor.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import garratro.turboeditor.R;

/**
 * The app's settings; list_type, unit_of_measurement and hide_dot_files are the keys that
 * SettingsActivity edits.
 */
public class PreferenceHelper {

    /**
     * This is the same default file that a PreferenceFragment writes, so values changed on the
     * settings screen are read here.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getIsPro(Context context) {
        return getPrefs(context).getBoolean("is_pro", false);
    }

    public static void setIsPro(Context context, boolean value) {
        // apply writes to disk in the background, but the new value is readable at once.
        getPrefs(context).edit().putBoolean("is_pro", value).apply();
    }

    /**
     * 0 name, 1 modification date, 2 size, 3 type.
     */
    public static int getSortId(Context context) {
        return getPrefs(context).getInt("sort_id", 0);
    }

    public static void setSortId(Context context, int value) {
        getPrefs(context).edit().putInt("sort_id", value).apply();
    }

    public static String getListType(Context context) {
        // Defaults are read from string resources on each call, so they follow the app's language.
        return getPrefs(context).getString("list_type", context.getString(R.string.two_lines_list));
    }

    public static String getUnitOfMeasurement(Context context) {
        return getPrefs(context).getString("unit_of_measurement", context.getString(R.string.automatic));
    }

    public static boolean getHideDotFiles(Context context) {
        // Dot files stay hidden until the user turns this setting off.
        return getPrefs(context).getBoolean("hide_dot_files", true);
    }
}
