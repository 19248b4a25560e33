/*
 * Supplies the forum API key and secret from string resources. Both getters ignore the account
 * passed in, so every account gets the same pair.
 */
package com.appyet.manager;

import android.content.Context;

import com.portal.berita.islam.oce.R;

import model.ForumAccount;

public class AuthManager {
	private final Context context;

	public AuthManager(Context context) {
		this.context = context;
	}

	public String getAuthKey(ForumAccount account) {
		return context.getString(R.string.forum_api_key);
	}

	public String getAuthSecret(ForumAccount account) {
		return context.getString(R.string.forum_api_secret);
	}
}
