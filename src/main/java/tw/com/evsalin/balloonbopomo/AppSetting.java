package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in its shared preferences. Absent values read null, false and 0; writing a
 * null string removes the key. Every write is committed at once.
 */
public class AppSetting {
    private static final String PREFS_NAME = "AppSetting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void writeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int readInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void writeInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
