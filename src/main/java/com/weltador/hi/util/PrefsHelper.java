/*
 * Static shortcuts that read and write single typed values in one private SharedPreferences file
 * named SHARED_PREF, so every key stored through here shares one namespace. Each call looks the
 * file up again by name. Writers use commit(), and readers return the caller's default when the
 * key is absent.
 */
package com.weltador.hi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefsHelper {
	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString(key, value);
		// commit() saves the change before returning and blocks the calling thread for the disk
		// write.
		edit.commit();
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		// defaultValue is returned only when the key is missing, and a stored value is returned as
		// is.
		return prefs.getString(key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		// Reading a key that was stored with another type, for example through putString, throws
		// ClassCastException rather than returning the default.
		return prefs.getInt(key,defaultValue);
	}
	
	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		// Only values written with putLong can be read here, because an int stored by putInt under
		// the same key is not widened and throws ClassCastException.
		return prefs.getLong(key,defaultValue);
	}
	
	public static void putLong(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key,defaultValue);
	}
}
