/*
 * Plain state for one module that ForumManager's calls read and write without locking. The two
 * flag checks read the forum's config and give false until it is loaded.
 */
package model;

import org.json.JSONObject;

import java.util.List;

/** What the app keeps for one forum module: credentials, sign-in, the forum's config and boards. */
public class ForumAccount {
	/** The forum's base URL (the module's). */
	public String url;
	public String userName;
	public String password;
	public String userId;
	/** Set by a sign-in, as a guest too; null until then. */
	public String authToken;
	public boolean signedIn;
	/** The forum's config; null until loaded. */
	public JSONObject forumConfig;
	/**
	 * Null until getBoards fetches them, then kept for the account's lifetime.
	 */
	public List<ForumBoard> boards;
	/** Subscribed forums; null until synced. */
	public List<ForumBoard> subscribedForums;

	public boolean isSignedIn() {
		return signedIn;
	}

	public boolean isGuestSearchAllowed() {
		return forumConfig != null && forumConfig.optBoolean("guest_search");
	}

	public boolean isUnreadSupported() {
		return forumConfig != null && forumConfig.optBoolean("unread");
	}
}
