package com.appyet.context;

public class AppEnums {
	public enum ForumDisplayMode {
		Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
	}

	public enum ArticleViewType {
		FeedArticleView
	}
}
