/*
 * Typed get and set helpers over one private SharedPreferences file, keyed by the name() of a
 * SettingsField constant. Each setter opens an editor, writes one key and commits synchronously;
 * each getter returns the stored value or the given default. Lists of integers or strings are kept
 * as a single comma-joined string under the field's key and split back on read.
 */
package com.veltanex.alym.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 偏好设置工具类
 */
@SuppressWarnings("unused")
public final class PreferenceSettings {

	/**
	 * 偏好设置文件名称
	 */
	private static final String PREFERENCE_NAME = "preference.xml";

	/**
	 * 文件操作模式
	 */
	private static final int FILE_MODE = Context.MODE_PRIVATE;

	/**
	 * 偏好设置的数据定义
	 */
	public enum SettingsField {
		/**
		 * Stored keys are these constant names, so renaming a constant loses access to values
		 * saved under the old name. Each key must be read with the type it was written in, since
		 * another getter makes SharedPreferences throw ClassCastException; GEOLAT and GEOLNG hold
		 * strings.
		 */
		USER_NAME, USER_PWD,ROLE, USERID,GEOLAT,GEOLNG;
	}

	/** {@link SettingsField#name()} */
	public static int getSettingInt(Context context, SettingsField type, int defValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return settings.getInt(type.name(), defValue);
	}

	/** {@link SettingsField#name()} */
	public static void setSettingInt(Context context, SettingsField type, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putInt(type.name(), value);
		// commit writes to disk before returning, and its boolean result is ignored here.
		settingEditor.commit();
	}

	/** {@link SettingsField#name()} */
	public static String getSettingString(Context context, SettingsField type, String defValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return settings.getString(type.name(), defValue);
	}

	/** {@link SettingsField#name()} */
	public static void setSettingString(Context context, SettingsField type, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putString(type.name(), value);
		settingEditor.commit();
	}

	/** {@link SettingsField#name()} */
	public static long getSettingLong(Context context, SettingsField type, long defValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return settings.getLong(type.name(), defValue);
	}

	/** {@link SettingsField#name()} */
	public static void setSettingLong(Context context, SettingsField type, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putLong(type.name(), value);
		settingEditor.commit();
	}

	/** {@link SettingsField#name()} */
	public static boolean getSettingBoolean(Context context, SettingsField type, boolean defValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return settings.getBoolean(type.name(), defValue);
	}

	/** {@link SettingsField#name()} */
	public static void setSettingBoolean(Context context, SettingsField type, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putBoolean(type.name(), value);
		settingEditor.commit();
	}

	/** {@link SettingsField#name()} */
	public static void setArrayInt(Context context, SettingsField type, List<Integer> array) {
		// A null or empty list returns without writing, so any earlier value under the key stays
		// in place.
		if (array == null || array.size() == 0) {
			return;
		}
		StringBuilder sBuilder = new StringBuilder();
		for (Integer item : array) {
			sBuilder.append(item);
			// Each item is followed by a comma, so the list 3, 7 is stored as "3,7,".
			sBuilder.append(",");
		}
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putString(type.name(), sBuilder.toString());
		settingEditor.commit();
	}

	/** {@link SettingsField#name()} */
	public static List<Integer> getArrayInt(Context context, SettingsField type, String defValue) {
		List<Integer> array = new ArrayList<Integer>();
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		String s = settings.getString(type.name(), defValue);
		// Only a missing key with a null default reaches this, giving an empty list.
		if (s == null) {
			return array;
		}
		// String.split drops trailing empty strings, so "3,7," splits to 3 and 7; an empty stored
		// or default string splits to one empty piece, which parseInt rejects with
		// NumberFormatException.
		String[] ids = s.split(",");
		for (int i = 0; i < ids.length; i++) {
			int val = Integer.parseInt(ids[i]);
			array.add(val);
		}
		return array;
	}

	/** {@link SettingsField#name()} */
	public static void setArrayString(Context context, SettingsField type, List<String> array) {
		if (array == null || array.size() == 0) {
			return;
		}
		StringBuilder sBuilder = new StringBuilder();
		for (String item : array) {
			// Items that themselves contain a comma are split apart on read.
			sBuilder.append(item);
			sBuilder.append(",");
		}
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putString(type.name(), sBuilder.toString());
		settingEditor.commit();
	}

	/** {@link SettingsField#name()} */
	public static List<String> getArrayString(Context context, SettingsField type, String defValue) {
		List<String> array = new ArrayList<String>();
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		String s = settings.getString(type.name(), defValue);
		if (s == null) {
			return array;
		}
		// An empty string gives a list holding one empty string rather than an empty list.
		String[] ids = s.split(",");
		for (int i = 0; i < ids.length; i++) {
			array.add(ids[i]);
		}
		return array;
	}

	/** {@link SettingsField#name()} */
	public static void remove(Context context, SettingsField type) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		final SharedPreferences.Editor settingEditor = settings.edit();
		// Deletes the key, so later getters return their defaults.
		settingEditor.remove(type.name());
		settingEditor.commit();
	}
}
