/*
 * Stores and reads string settings in the app's default SharedPreferences. initConfiguration
 * copies a JSON object's keys into it, and the getters read keys such as the URLs used by other
 * classes.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConfiguration {

	/**
	 * 是否支持勿扰功能.
	 */
	public static final String CFG_UNDISTURB = "cfg_undisturb";
	public static final String CFG_UNDISTURB_Y = "Y";
	public static final String CFG_UNDISTURB_N = "N";
	
	/**
	 * Writes each top-level key, read with getString, and saves them in one synchronous commit. A
	 * null object, or one with no keys, writes nothing.
	 */
	public static void initConfiguration(Context context, JSONObject object) throws JSONException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (null == object) {
			return;
		}
		JSONArray names = object.names();
		for(int i = 0 ; names !=null && i < names.length(); i++)
		{
			String name = names.getString(i);
			String value = object.getString(name);
			editor.putString(name, value);
		}
		editor.commit();
	}
	
	
	/**
	 * Returns an empty string when context is null or the key is absent.
	 */
	public static String getConfguration(Context context,String cfg)
	{
		if(context==null){
			return "";
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(cfg, "");
	}
	
	public static void addConfguration(Context context,String cfg,String values)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Saves with a synchronous commit, so the value is on disk when this returns.
		prefs.edit().putString(cfg, values).commit();
	}
}
