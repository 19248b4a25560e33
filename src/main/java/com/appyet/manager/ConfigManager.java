/*
 * Reads the search bar mode from an integer resource through the given context, fresh on every
 * call.
 */
package com.appyet.manager;

import android.content.Context;

import com.portal.berita.islam.oce.R;

public class ConfigManager {
	private final Context context;

	public ConfigManager(Context context) {
		this.context = context;
	}

	/** 1: search in the options menu; 2: the search bar under the toolbar. */
	public int getSearchBarMode() {
		return context.getResources().getInteger(R.integer.search_bar_mode);
	}
}
