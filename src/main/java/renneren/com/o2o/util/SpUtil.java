/*
 * Stores and reads single values in the app-private SharedPreferences file named "default", which
 * every call opens again. Each writer uses commit, which writes synchronously, so the value is on
 * disk before the method returns. Doubles have no preference type of their own and are stored as
 * strings, so a key must be written with set(double) to be read with getDouble. Readers return "",
 * 0 or 0.0 for missing keys.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *	操作SharedPreferences的工具类
 */
public class SpUtil {
	
	public static void set(Context context, String key, String val) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		// commit blocks the calling thread for the disk write; its success flag is not used here.
		sp.edit().putString(key, val).commit();
	}
	public static void set(Context context, String key, long val) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		sp.edit().putLong(key, val).commit();
	}
	public static void set(Context context, String key, int val) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		sp.edit().putInt(key, val).commit();
	}
	public static void set(Context context, String key, float val) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		sp.edit().putFloat(key, val).commit(); 
	}
	public static void set(Context context, String key, double val) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		// Stored as text, for example 1.5 becomes "1.5".
		sp.edit().putString(key, String.valueOf(val)).commit();
	}
	public static void remove(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	/**
	 * Reading a key stored with another type throws ClassCastException, for example a key written
	 * with set(int) and read here.
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		return sp.getLong(key, 0l);
	}
	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	public static float getFloat(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		return sp.getFloat(key, 0.0f);
	}
	public static double getDouble(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		// A missing key defaults to "0" and gives 0.0; a stored string that is not a number makes
		// parseDouble throw.
		String s = sp.getString(key, "0");
		return Double.parseDouble(s);
	}
}
