/*
 * Stores and reads string values in one private preferences file named by TAG. A missing key reads
 * back as the text "NULL", and has treats a stored "NULL" the same as a missing key. get, has and
 * clear fall back to the application context when given null, while save does nothing.
 */
package dlz.app.briefschreibenB1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import dlz.app.briefschreibenB1.app.AppController;

public class SharedPreferenceHelper {
    private static final String TAG = "brief_APP_SHARED_PREFERENCES";

    public static void save(Context context, String key, String value) {
        if (context == null)
            return;
        Log.d("mal", "saving:" + key + "->" + value);
        // Null, empty or whitespace-only values are skipped, so the previous value for the key
        // stays and a blank string can never be stored.
        if (value == null || value.isEmpty() || value.trim().isEmpty()) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String get(Context context, String key) {
        if (context == null) context = AppController.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "NULL");
    }

    public static boolean has(Context context, String key) {
        if (context == null)
            context = AppController.getInstance().getApplicationContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Storing the literal text "NULL" therefore makes a key count as absent.
            return !sharedPreferences.getString(key, "NULL").equals("NULL");
        } else return false;
    }

    public static void clear(Context context) {
        if (context == null)
            context = AppController.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }
}
