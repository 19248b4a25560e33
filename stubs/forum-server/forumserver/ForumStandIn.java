// Stands in for the forum's web API: the server the app's forum module URL (res forum_url) points at.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Wire: POST {url}/api/{call}, body JSON {key, secret, token, call's parameters}; answer JSON
 * {success, message on failure, the call's data}. Objects on the wire carry the app's model field
 * names (ForumTopic, ForumBoard, StatisticsData, ForumConversation), dates as epoch millis.
 * Every answer is computed from the seed data, and writes change it.
 * Seed: api [key, secret]; epoch (millis; every time in the data is minutes after it); config;
 * users [{id, name, password, avatar}]; boards [{id, parentId, name, desc, icon, subOnly}];
 * topics [{id, forum, title, kind (normal|pinned|announcement), closed, deleted, views, likes,
 * posts [[author, time, text]]}]; subs {user: {topics [ids], forums [ids]}}; read {user: time of
 * the read mark}; conversations [{id, title, users [names], time}]; stats (optional: the
 * StatisticsData fields it reports, all when absent).
 */
public class ForumStandIn {
	private final JSONObject data;
	private final HttpServer server;
	/** Sign-in token to user name, "" for a guest. */
	private final Map<String, String> tokens = new HashMap<>();

	public ForumStandIn(String seed, int port) throws Exception {
		data = new JSONObject(seed);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data: the seed with every write applied. */
	public synchronized JSONObject data() {
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer = answer(exchange.getRequestURI().getPath().substring("/api/".length()), request);
		} catch (Exception e) {
			answer = refuse(String.valueOf(e.getMessage()));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(String call, JSONObject request) throws Exception {
		JSONArray api = data.getJSONArray("api");
		if (!api.getString(0).equals(request.optString("key")) || !api.getString(1).equals(request.optString("secret")))
			return refuse("Invalid API key.");
		JSONObject user = find("users", "name", tokens.get(request.optString("token")));
		JSONObject named = find("users", "name", request.optString("user"));
		if (named == null)
			named = find("users", "id", request.optString("userId"));
		switch (call) {
			case "config":
				return ok("config", data.getJSONObject("config"));
			case "login":
				String token = UUID.randomUUID().toString();
				if (!request.has("user")) {
					tokens.put(token, "");
					return ok("token", token);
				}
				if (named == null || !named.getString("password").equals(request.optString("password")))
					return refuse("Wrong user name or password.");
				tokens.put(token, named.getString("name"));
				return ok("token", token, "userId", named.getString("id"), "userName", named.getString("name"));
			case "boards":
				return boards(user, null);
			case "topics":
				String kind = request.getString("mode").equals("TOP") ? "pinned" : request.getString("mode").equals("ANN") ? "announcement" : "normal";
				return topics(request, user, kind.equals("normal"), t -> t.optString("forum").equals(request.optString("forum")) && t.optString("kind", "normal").equals(kind));
			case "latest":
				return topics(request, user, true, t -> true);
			case "search":
				if (user == null && !data.getJSONObject("config").optBoolean("guest_search"))
					return refuse("Please sign in to search.");
				String query = request.getString("query").toLowerCase();
				return topics(request, user, true, t -> t.optString("title").toLowerCase().contains(query) || postedBy(t, null, 0, query));
			case "statistics":
				return statistics();
		}
		if (call.equals("participated") || call.equals("started_by") || call.equals("replied_by")) {
			if (named == null)
				return refuse("No such user.");
			String name = named.getString("name");
			int from = call.equals("replied_by") ? 1 : 0;
			return topics(request, user, true, t -> call.equals("started_by") ? firstPost(t).optString(0).equals(name) : postedBy(t, name, from, null));
		}
		if (user == null)
			return refuse("Please sign in.");
		String me = user.getString("name");
		JSONArray topics = data.getJSONArray("topics");
		JSONArray conversations = data.getJSONArray("conversations");
		switch (call) {
			case "subscribed_topics":
				JSONArray subscribed = subs(me, "topics");
				return topics(request, user, true, t -> indexOf(subscribed, t.optString("id")) >= 0);
			case "subscribed_forums":
				return boards(user, subs(me, "forums"));
			case "unread":
				long mark = readMark(me);
				return topics(request, user, true, t -> lastPost(t).optLong(1) > mark);
			case "subscribe":
			case "unsubscribe":
				if (find("topics", "id", request.optString("topic")) == null)
					return refuse("No such topic.");
				JSONArray mine = subs(me, "topics");
				int at = indexOf(mine, request.getString("topic"));
				if (call.equals("subscribe") && at < 0)
					mine.put(request.getString("topic"));
				if (call.equals("unsubscribe") && at >= 0)
					mine.remove(at);
				return ok();
			case "new_topic":
				JSONObject board = find("boards", "id", request.optString("forum"));
				if (board == null || board.optBoolean("subOnly"))
					return refuse("This forum takes no topics.");
				topics.put(new JSONObject().put("id", nextId(topics)).put("forum", board.getString("id")).put("title", request.getString("subject"))
						.put("posts", new JSONArray().put(new JSONArray().put(me).put(now()).put(request.getString("message")))));
				return ok();
			case "new_conversation":
				JSONObject to = find("users", "name", request.optString("to"));
				if (to == null)
					return refuse("No such user.");
				conversations.put(new JSONObject().put("id", nextId(conversations)).put("title", request.getString("subject"))
						.put("text", request.getString("message")).put("users", new JSONArray().put(me).put(to.getString("name"))).put("time", now()));
				return ok();
			case "conversations":
				List<JSONObject> found = new ArrayList<>();
				for (int i = 0; i < conversations.length(); i++)
					if (indexOf(conversations.getJSONObject(i).getJSONArray("users"), me) >= 0)
						found.add(conversations.getJSONObject(i));
				found.sort(Comparator.comparingLong(c -> -c.optLong("time")));
				JSONArray out = new JSONArray();
				for (JSONObject c : page(found, request)) {
					JSONArray users = c.getJSONArray("users");
					JSONObject other = find("users", "name", users.getString(users.getString(0).equals(me) ? 1 : 0));
					out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")).put("date", time(c.getLong("time")))
							.put("key", other.getString("id")).put("username", other.getString("name")).put("icon_url", other.optString("avatar")));
				}
				return ok("conversations", out);
		}
		return refuse("Unknown call " + call + ".");
	}

	/** The seed's topics that filter keeps, in its order. */
	private List<JSONObject> matching(Predicate<JSONObject> filter) throws Exception {
		JSONArray all = data.getJSONArray("topics");
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			if (filter.test(all.getJSONObject(i)))
				found.add(all.getJSONObject(i));
		return found;
	}

	/** Topics the filter keeps, in the seed's order or newest last post first, paged. */
	private JSONObject topics(JSONObject request, JSONObject user, boolean newestFirst, Predicate<JSONObject> filter) throws Exception {
		List<JSONObject> found = matching(filter);
		if (newestFirst)
			found.sort(Comparator.comparingLong(t -> -lastPost(t).optLong(1)));
		JSONArray out = new JSONArray();
		for (JSONObject t : page(found, request)) {
			JSONArray first = firstPost(t), last = lastPost(t);
			JSONObject poster = find("users", "name", last.getString(0));
			out.put(new JSONObject().put("topicId", t.getString("id")).put("forumId", t.getString("forum")).put("title", t.getString("title"))
					.put("sticky", t.optString("kind").equals("pinned")).put("announcement", t.optString("kind").equals("announcement"))
					.put("closed", t.optBoolean("closed")).put("deleted", t.optBoolean("deleted"))
					.put("viewCount", t.optInt("views")).put("likeCount", t.optInt("likes")).put("replyCount", t.getJSONArray("posts").length() - 1)
					.put("authorName", first.getString(0)).put("postDate", time(first.getLong(1))).put("shortContent", first.getString(2))
					.put("lastPosterName", last.getString(0)).put("lastPostDate", time(last.getLong(1))).put("avatarUrl", poster == null ? null : poster.opt("avatar"))
					.put("hasNewPost", user != null && last.getLong(1) > readMark(user.getString("name")))
					.put("subscribed", user != null && indexOf(subs(user.getString("name"), "topics"), t.getString("id")) >= 0)
					.put("canSubscribe", user != null).put("approved", true));
		}
		return ok("topics", out);
	}

	/** All boards, or those whose ids are listed. */
	private JSONObject boards(JSONObject user, JSONArray ids) throws Exception {
		JSONArray all = data.getJSONArray("boards"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (ids != null && indexOf(ids, b.getString("id")) < 0)
				continue;
			boolean news = user != null && !matching(t -> t.optString("forum").equals(b.optString("id"))
					&& lastPost(t).optLong(1) > readMark(user.optString("name"))).isEmpty();
			out.put(new JSONObject().put("forumId", b.getString("id")).put("parentId", b.getString("parentId")).put("name", b.getString("name"))
					.put("description", b.optString("desc")).put("iconUrl", b.opt("icon")).put("subOnly", b.optBoolean("subOnly"))
					.put("hasNewPost", news));
		}
		return ok("boards", out);
	}

	private JSONObject statistics() throws Exception {
		JSONArray topics = data.getJSONArray("topics"), users = data.getJSONArray("users");
		long threads = 0, posts = 0, active = 0, guests = 0;
		for (int i = 0; i < topics.length(); i++) {
			if (!topics.getJSONObject(i).optBoolean("deleted")) {
				threads++;
				posts += topics.getJSONObject(i).getJSONArray("posts").length();
			}
		}
		for (int i = 0; i < users.length(); i++) {
			String name = users.getJSONObject(i).getString("name");
			if (find("topics", null, name) != null)
				active++;
		}
		for (String name : tokens.values())
			if (name.isEmpty())
				guests++;
		JSONObject all = new JSONObject().put("totalThreads", threads).put("totalPosts", posts).put("totalMembers", users.length())
				.put("activeMembers", active).put("totalOnline", tokens.size()).put("guestOnline", guests);
		JSONArray reported = data.optJSONArray("stats");
		JSONObject stats = reported == null ? all : new JSONObject();
		for (int i = 0; reported != null && i < reported.length(); i++)
			stats.put(reported.getString(i), all.get(reported.getString(i)));
		return ok("stats", stats);
	}

	/** The first entry of the named seed array whose field equals value; field null: a topic with a post by value. */
	private JSONObject find(String array, String field, String value) {
		JSONArray all = data.optJSONArray(array);
		for (int i = 0; value != null && i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (field == null ? postedBy(o, value, 0, null) : value.equals(o.optString(field)))
				return o;
		}
		return null;
	}

	/** Whether a post from index from on is by author (any when null) and contains text (any when null). */
	private static boolean postedBy(JSONObject topic, String author, int from, String text) {
		JSONArray posts = topic.optJSONArray("posts");
		for (int i = from; i < posts.length(); i++) {
			JSONArray post = posts.optJSONArray(i);
			if ((author == null || author.equals(post.optString(0))) && (text == null || post.optString(2).toLowerCase().contains(text)))
				return true;
		}
		return false;
	}

	private static JSONArray firstPost(JSONObject topic) {
		return topic.optJSONArray("posts").optJSONArray(0);
	}

	private static JSONArray lastPost(JSONObject topic) {
		JSONArray posts = topic.optJSONArray("posts");
		return posts.optJSONArray(posts.length() - 1);
	}

	/** The user's subscriptions of one kind ("topics" or "forums"), created empty when missing. */
	private JSONArray subs(String user, String kind) throws Exception {
		JSONObject all = data.getJSONObject("subs");
		if (!all.has(user))
			all.put(user, new JSONObject());
		if (!all.getJSONObject(user).has(kind))
			all.getJSONObject(user).put(kind, new JSONArray());
		return all.getJSONObject(user).getJSONArray(kind);
	}

	private long readMark(String user) {
		return data.optJSONObject("read").optLong(user, Long.MIN_VALUE);
	}

	private static int indexOf(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++)
			if (array.optString(i).equals(value))
				return i;
		return -1;
	}

	private static String nextId(JSONArray array) {
		int max = 0;
		for (int i = 0; i < array.length(); i++)
			max = Math.max(max, array.optJSONObject(i).optInt("id"));
		return String.valueOf(max + 1);
	}

	private long time(long minutes) {
		return data.optLong("epoch") + minutes * 60000;
	}

	private long now() {
		return (System.currentTimeMillis() - data.optLong("epoch")) / 60000;
	}

	/** The requested page (page from 0, size; all when no size is given). */
	private static List<JSONObject> page(List<JSONObject> list, JSONObject request) {
		int size = request.optInt("size", list.size()), from = Math.min(request.optInt("page") * size, list.size());
		return list.subList(from, Math.min(from + size, list.size()));
	}

	private static JSONObject ok(Object... pairs) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", true);
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return new JSONObject(map);
	}

	private static JSONObject refuse(String message) {
		return new JSONObject(Map.of("success", false, "message", message));
	}
}
