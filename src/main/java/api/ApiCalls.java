package api;

import model.ForumAccount;

public class ApiCalls {
	public static class ForumActionResult {
		public boolean success;
		public String message;
	}

	public static class ApiResult<T> extends ForumActionResult {
		public T data;
	}

	/** The topic's web page on the forum the account belongs to. */
	public static String getTopicUrl(ForumAccount account, String topicId, String title, String forumId, boolean announcement) {
		return account.url + "/forum/" + forumId + "/topic/" + topicId;
	}

	/** The conversation's web page on the account's forum. */
	public static String getConversationUrl(ForumAccount account, String conversationId) {
		return account.url + "/conversation/" + conversationId;
	}
}
