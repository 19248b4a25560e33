/*
 * Talks to the forum's web API and keeps one ForumAccount per module id in memory. getAccount
 * creates each account lazily from the module's URL and the credentials kept in default shared
 * preferences. Every public call goes through topics, topicsResult, action or fetch, and all of
 * these end in post. post adds the key, the secret and the account's token to the JSON body, and
 * fill copies the answer's fields into model objects by reflection. Boards and subscribed forums
 * stay cached on the account, and the token comes only from a sign-in, so calls made before any
 * sign-in send no token.
 */
package com.appyet.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appyet.context.ApplicationContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import api.ApiCalls.ApiResult;
import api.ApiCalls.ForumActionResult;
import model.ConversationPage;
import model.ForumAccount;
import model.ForumBoard;
import model.ForumConversation;
import model.ForumTopic;
import model.StatisticsData;

/**
 * The forum's web API (POST {module url}/api/{call}, JSON both ways; objects carry the model field
 * names, dates as epoch millis) and one ForumAccount per module.
 */
public class ForumManager {
	/**
	 * Gives access to dbManager, authManager and the preferences.
	 */
	public final ApplicationContext appContext;
	/**
	 * Keyed by module id; nothing here removes an entry, so an account's caches and token last as
	 * long as this manager.
	 */
	private final HashMap<Long, ForumAccount> accounts = new HashMap<>();
	/**
	 * Once setAuthKeys gives a non-null key, this key and secret replace the AuthManager's pair in
	 * every request.
	 */
	private String authKey;
	private String authSecret;

	public ForumManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * Synchronized so that two threads asking for the same module share one account instead of
	 * each creating and storing its own.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount();
			// getModule returns null for any id other than the configured one, so this line needs
			// an existing module.
			account.url = appContext.dbManager.getModule(moduleId).url;
			// Credentials are read from keys built with the id, such as ForumUser5 and
			// ForumPassword5 for module 5; both stay null until a successful user sign-in stores
			// them.
			account.userName = prefs().getString("ForumUser" + moduleId, null);
			account.password = prefs().getString("ForumPassword" + moduleId, null);
			accounts.put(moduleId, account);
		}
		return account;
	}

	/** A board from the cached boards; null when absent or not loaded. */
	public ForumBoard getBoard(long moduleId, String forumId) {
		// A linear scan by forumId. boards stays null until getBoards has run, so this returns
		// null instead of fetching.
		List<ForumBoard> boards = getAccount(moduleId).boards;
		for (int i = 0; boards != null && i < boards.size(); i++)
			if (boards.get(i).forumId.equals(forumId))
				return boards.get(i);
		return null;
	}

	/** All boards, flat (parentId "-1" at the top); fetched once. */
	public List<ForumBoard> getBoards(long moduleId) throws Exception {
		ForumAccount account = getAccount(moduleId);
		// Fetched once per account; later calls return the same list until a new ForumManager is
		// made.
		if (account.boards == null)
			account.boards = list(ForumBoard.class, fetch(moduleId, "boards").getJSONArray("boards"));
		return account.boards;
	}

	/**
	 * The next syncSubscribedForums then fetches the list again.
	 */
	public void resetSubscribed(long moduleId) {
		getAccount(moduleId).subscribedForums = null;
	}

	public void loadForumConfig(long moduleId) throws Exception {
		// fetch throws when success is false, which leaves forumConfig unchanged; ForumAccount's
		// guest_search and unread checks read this object.
		getAccount(moduleId).forumConfig = fetch(moduleId, "config").getJSONObject("config");
	}

	/**
	 * Only the key is checked; a null secret still counts.
	 */
	public boolean hasAuthKeys() {
		return authKey != null;
	}

	public void setAuthKeys(String key, String secret) {
		authKey = key;
		authSecret = secret;
	}

	/** Signs in with the kept credentials, else as a guest; either way the account gets a token. */
	public void signIn(long moduleId) throws Exception {
		ForumAccount account = getAccount(moduleId);
		// A failed user sign-in falls through to a guest sign-in, so the account still gets a
		// token. Only a failed guest sign-in throws.
		if (account.userName != null && signIn(account, account.userName, account.password).success)
			return;
		ForumActionResult guest = signIn(account, null, null);
		if (!guest.success)
			throw new IOException(guest.message);
	}

	/** Signs the user in and keeps the credentials; on failure the server's message. */
	public ForumActionResult signIn(long moduleId, String userName, String password) throws Exception {
		ForumAccount account = getAccount(moduleId);
		ForumActionResult result = signIn(account, userName, password);
		if (result.success) {
			// The stored name is account.userName, which the private signIn replaces with the
			// server's userName when the answer carries a userId.
			account.password = password;
			prefs().edit().putString("ForumUser" + moduleId, account.userName).putString("ForumPassword" + moduleId, password).apply();
		}
		return result;
	}

	/**
	 * Keeps the token on any success. signedIn, userId and userName change only when the answer
	 * has a userId, which is how a user sign-in differs from a guest one.
	 */
	private ForumActionResult signIn(ForumAccount account, String userName, String password) throws Exception {
		JSONObject answer = post(account, "login", "user", userName, "password", password);
		ForumActionResult result = result(new ForumActionResult(), answer);
		if (result.success) {
			account.authToken = answer.getString("token");
			if (answer.has("userId")) {
				account.signedIn = true;
				account.userId = answer.getString("userId");
				account.userName = answer.getString("userName");
			}
		}
		return result;
	}

	/** mode "TOP": pinned topics, "ANN": announcements, "": the board's other topics. */
	public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
		// Parameters travel as name-value pairs, so forum, forumId, mode, mode, page, 2, size, 20
		// becomes a body with forum, mode, page and size fields.
		return topics(moduleId, "topics", "forum", forumId, "mode", mode, "page", page, "size", pageSize);
	}

	public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(moduleId, "subscribed_topics", "page", page, "size", pageSize);
	}

	/** Fetches the subscribed forums unless kept, and makes sure the boards are loaded. */
	public void syncSubscribedForums(long moduleId) throws Exception {
		// Subscribed forums are cached like boards, and the boards are loaded as well, so getBoard
		// can look up their ids afterwards.
		ForumAccount account = getAccount(moduleId);
		if (account.subscribedForums == null)
			account.subscribedForums = list(ForumBoard.class, fetch(moduleId, "subscribed_forums").getJSONArray("boards"));
		getBoards(moduleId);
	}

	/**
	 * Null until syncSubscribedForums has run, or after resetSubscribed.
	 */
	public List<ForumBoard> getSubscribedForums(long moduleId) {
		return getAccount(moduleId).subscribedForums;
	}

	public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
		return topics(moduleId, "participated", "page", page, "size", pageSize, "user", userName, "userId", userId);
	}

	public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(moduleId, "unread", "page", page, "size", pageSize);
	}

	public List<ForumTopic> getLatestTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(moduleId, "latest", "page", page, "size", pageSize);
	}

	public ApiResult<List<ForumTopic>> getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception {
		// Unlike the list calls, a refusal returns an unsuccessful result that carries the
		// server's message, instead of throwing.
		return topicsResult(moduleId, "started_by", userName, userId);
	}

	public ApiResult<List<ForumTopic>> getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception {
		return topicsResult(moduleId, "replied_by", userName, userId);
	}

	public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
		return topics(moduleId, "search", "page", page, "size", pageSize, "query", query);
	}

	public ForumActionResult subscribeTopic(long moduleId, String topicId) throws Exception {
		return action(moduleId, "subscribe", "topic", topicId);
	}

	public ForumActionResult unsubscribeTopic(long moduleId, String topicId) throws Exception {
		return action(moduleId, "unsubscribe", "topic", topicId);
	}

	public ForumActionResult newTopic(long moduleId, String forumId, String subject, String message) throws Exception {
		return action(moduleId, "new_topic", "forum", forumId, "subject", subject, "message", message);
	}

	/** The signed-in user's conversations, newest first; extras per key hold "icon_url" and "username" (bytes). */
	public ApiResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) throws Exception {
		// The conversation screen does not sign in itself: the kept credentials do it here.
		if (getAccount(moduleId).authToken == null)
			signIn(moduleId);
		// signIn throws when even a guest sign-in fails, so this point is reached with a token
		// set.
		JSONObject answer = post(getAccount(moduleId), "conversations", "page", page, "size", pageSize);
		ApiResult<ConversationPage> result = result(new ApiResult<ConversationPage>(), answer);
		if (result.success) {
			result.data = new ConversationPage();
			result.data.conversations = new ArrayList<>();
			// A successful answer must hold a conversations array; getJSONArray throws otherwise.
			JSONArray array = answer.getJSONArray("conversations");
			for (int i = 0; i < array.length(); i++) {
				ForumConversation conversation = fill(new ForumConversation(), array.getJSONObject(i));
				HashMap<String, Object> extra = new HashMap<>();
				extra.put("icon_url", array.getJSONObject(i).getString("icon_url"));
				// Stored as the bytes of the string in the platform's default charset.
				extra.put("username", array.getJSONObject(i).getString("username").getBytes());
				conversation.extras = new HashMap<>();
				// The single entry is keyed by the key field that fill read from the answer; when
				// the answer has no key, the map key is null.
				conversation.extras.put(conversation.key, extra);
				result.data.conversations.add(conversation);
			}
		}
		return result;
	}

	/** recipient: the other participant's user name. */
	public ForumActionResult newConversation(long moduleId, String recipient, String subject, String message) throws Exception {
		return action(moduleId, "new_conversation", "to", recipient, "subject", subject, "message", message);
	}

	public ApiResult<StatisticsData> getStatistics(long moduleId) throws Exception {
		// fill leaves each Long null when the stats object lacks that field.
		JSONObject answer = post(getAccount(moduleId), "statistics");
		ApiResult<StatisticsData> result = result(new ApiResult<StatisticsData>(), answer);
		if (result.success)
			result.data = fill(new StatisticsData(), answer.getJSONObject("stats"));
		return result;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	private List<ForumTopic> topics(long moduleId, String call, Object... params) throws Exception {
		// A refusal throws from fetch, and an answer without a topics array throws from
		// getJSONArray.
		return list(ForumTopic.class, fetch(moduleId, call, params).getJSONArray("topics"));
	}

	private ApiResult<List<ForumTopic>> topicsResult(long moduleId, String call, String userName, String userId) throws Exception {
		JSONObject answer = post(getAccount(moduleId), call, "user", userName, "userId", userId);
		ApiResult<List<ForumTopic>> result = result(new ApiResult<List<ForumTopic>>(), answer);
		if (result.success)
			result.data = list(ForumTopic.class, answer.getJSONArray("topics"));
		return result;
	}

	private ForumActionResult action(long moduleId, String call, Object... params) throws Exception {
		return result(new ForumActionResult(), post(getAccount(moduleId), call, params));
	}

	private static <R extends ForumActionResult> R result(R result, JSONObject answer) {
		// optBoolean gives false when success is missing, so such an answer counts as a failure;
		// message stays null when absent.
		result.success = answer.optBoolean("success");
		result.message = answer.optString("message", null);
		return result;
	}

	/** The answer to a call; throws with the server's message when it refuses. */
	private JSONObject fetch(long moduleId, String call, Object... params) throws Exception {
		JSONObject answer = post(getAccount(moduleId), call, params);
		// optString gives an empty string when message is absent, so the IOException can carry an
		// empty message.
		if (!answer.optBoolean("success"))
			throw new IOException(answer.optString("message"));
		return answer;
	}

	/** POSTs the call with the API key, secret and token plus params (name, value pairs). */
	private JSONObject post(ForumAccount account, String call, Object... params) throws Exception {
		JSONObject body = new JSONObject();
		// Key and secret are chosen by the same test on authKey, so a key from setAuthKeys never
		// pairs with the AuthManager's secret.
		body.put("key", authKey != null ? authKey : appContext.authManager.getAuthKey(account));
		body.put("secret", authKey != null ? authSecret : appContext.authManager.getAuthSecret(account));
		// The token is null before any sign-in, and JSONObject.put with a null value leaves the
		// field out of the body.
		body.put("token", account.authToken);
		// params must alternate a String name and its value. An odd count throws
		// ArrayIndexOutOfBoundsException at the last name, and a name that is not a String throws
		// ClassCastException.
		for (int i = 0; i < params.length; i += 2)
			body.put((String) params[i], params[i + 1]);
		// For base url u and call topics, the request goes to u/api/topics; a trailing slash on u
		// gives a double slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(account.url + "/api/" + call).openConnection();
		// With output enabled, HttpURLConnection sends the request as a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws IOException for an HTTP error status, so an error body never
		// reaches the JSON parser.
		try (InputStream in = connection.getInputStream()) {
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// throws NoSuchElementException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/**
	 * Each type needs a public no-argument constructor, which getConstructor looks up.
	 */
	private static <T> List<T> list(Class<T> type, JSONArray array) throws Exception {
		List<T> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			items.add(fill(type.getConstructor().newInstance(), array.getJSONObject(i)));
		return items;
	}

	/** Sets the item's public fields that the object names (String, int, boolean, Long, Date from millis). */
	private static <T> T fill(T item, JSONObject object) throws Exception {
		// getFields returns only public fields, inherited ones included, so a subclass also gets
		// its parent's fields filled.
		for (Field field : item.getClass().getFields()) {
			String name = field.getName();
			Class<?> type = field.getType();
			// A field absent from the object keeps its current value; a Long stays null and an int
			// stays 0.
			if (!object.has(name))
				continue;
			// Date is built from epoch millis, Long is boxed, int and boolean are read directly,
			// and every other type is read as a String.
			field.set(item, type == Date.class ? new Date(object.getLong(name)) : type == Long.class ? (Object) object.getLong(name)
					: type == int.class ? (Object) object.getInt(name) : type == boolean.class ? (Object) object.getBoolean(name) : object.getString(name));
		}
		return item;
	}
}
