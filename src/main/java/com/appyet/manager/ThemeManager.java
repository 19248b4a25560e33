/*
 * Reads the dark theme flag from default shared preferences and the theme colours from resources.
 * Nothing is cached, so each call reads again.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.portal.berita.islam.oce.R;

public class ThemeManager {
	/**
	 * The preference key that isDarkTheme and setDarkTheme share; the flag reads false when it was
	 * never set.
	 */
	public static final String PREF_DARK_THEME = "DarkTheme";

	public static class ThemeConfig {
		public String ActionBarBgColor;
		public String FloatActionButtonBgColor;
	}

	private final Context context;

	public ThemeManager(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isDarkTheme() {
		return prefs().getBoolean(PREF_DARK_THEME, false);
	}

	public void setDarkTheme(boolean dark) {
		// apply writes to disk in the background, but the preferences object updates in memory
		// first, so isDarkTheme sees the new value right away.
		prefs().edit().putBoolean(PREF_DARK_THEME, dark).apply();
	}

	public ThemeConfig getThemeConfig() {
		ThemeConfig config = new ThemeConfig();
		// %08X prints all four ARGB bytes, so opaque red 0xFFFF0000 becomes #FFFF0000, a form
		// Color.parseColor accepts.
		config.ActionBarBgColor = String.format("#%08X", getPrimaryColor());
		config.FloatActionButtonBgColor = String.format("#%08X", getAccentColor());
		return config;
	}

	public int getPrimaryColor() {
		return context.getResources().getColor(R.color.colorPrimary);
	}

	public int getAccentColor() {
		return context.getResources().getColor(R.color.colorAccent);
	}

	public int getAccentTextColor() {
		return context.getResources().getColor(R.color.accent_text);
	}
}
