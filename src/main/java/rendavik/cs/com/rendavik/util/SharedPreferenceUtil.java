/*
 * Stores and reads single values in the private "cs_preference_file" preferences, picking the
 * typed accessor from the runtime class of the value or default passed in. Integer, Long, Float,
 * Boolean and String are the five types handled; anything else, null included, throws
 * IllegalArgumentException.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	/**
	 * commit writes synchronously, so the calling thread waits until the value is on disk.
	 */
	public static void savePreference(Context context, String key, Object object) {
		SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (object instanceof Integer) {
			editor.putInt(key, (int) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (float) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (boolean) object);
		} else if (object instanceof String) {
			editor.putString(key, String.valueOf(object));
		} else {
			throw new IllegalArgumentException("不能存储这种类型");
		}
		editor.commit();
	}

	/**
	 * The default picks the getter, so it must be of the same type that was saved, for example ""
	 * for a String. Reading a key stored as another type makes SharedPreferences throw
	 * ClassCastException. The caller casts the returned Object.
	 */
	public static Object getPreference(Context context, String key, Object object) {
		SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
		Object value;
		if (object instanceof Integer) {
			value = preferences.getInt(key, (int) object);
		} else if (object instanceof Long) {
			value = preferences.getLong(key, (long) object);
		} else if (object instanceof Float) {
			value = preferences.getFloat(key, (float) object);
		} else if (object instanceof Boolean) {
			value = preferences.getBoolean(key, (boolean) object);
		} else if (object instanceof String) {
			value = preferences.getString(key, String.valueOf(object));
		} else {
			throw new IllegalArgumentException("不能得到这种类型");
		}
		return value;
	}
}
