/*
 * Builds the forum Module from resources on demand and keeps no state, so each matching call
 * returns a new Module object.
 */
package com.appyet.manager;

import android.content.Context;

import com.appyet.data.Module;
import com.portal.berita.islam.oce.R;

public class DbManager {
	private final Context context;

	public DbManager(Context context) {
		this.context = context;
	}

	/** The forum module configured in res; null for any other id. */
	public Module getModule(long id) {
		// Only the one configured id matches; with forum_module_id set to 5, getModule(5) builds a
		// Module and getModule(6) returns null.
		if (id != context.getResources().getInteger(R.integer.forum_module_id))
			return null;
		Module module = new Module();
		module.id = id;
		module.name = context.getString(R.string.forum_module_name);
		module.url = context.getString(R.string.forum_url);
		return module;
	}
}
