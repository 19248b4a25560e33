package com.appyet.manager;

import com.appyet.context.ApplicationContext;

import java.util.List;

import api.ApiCalls.ApiResult;
import api.ApiCalls.ForumActionResult;
import model.ConversationPage;
import model.ForumAccount;
import model.ForumBoard;
import model.ForumTopic;
import model.StatisticsData;

/** Placeholder signatures: the forum data issue fills them. */
public class ForumManager {
	public final ApplicationContext appContext;

	public ForumManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public ForumAccount getAccount(long moduleId) { throw new UnsupportedOperationException(); }
	public ForumBoard getBoard(long moduleId, String forumId) { throw new UnsupportedOperationException(); }
	public List<ForumBoard> getBoards(long moduleId) throws Exception { throw new UnsupportedOperationException(); }
	public void resetSubscribed(long moduleId) { throw new UnsupportedOperationException(); }
	public void loadForumConfig(long moduleId) throws Exception { throw new UnsupportedOperationException(); }
	public boolean hasAuthKeys() { throw new UnsupportedOperationException(); }
	public void setAuthKeys(String key, String secret) { throw new UnsupportedOperationException(); }
	public void signIn(long moduleId) throws Exception { throw new UnsupportedOperationException(); }
	public ForumActionResult signIn(long moduleId, String userName, String password) throws Exception { throw new UnsupportedOperationException(); }
	public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception { throw new UnsupportedOperationException(); }
	public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception { throw new UnsupportedOperationException(); }
	public void syncSubscribedForums(long moduleId) throws Exception { throw new UnsupportedOperationException(); }
	public List<ForumBoard> getSubscribedForums(long moduleId) { throw new UnsupportedOperationException(); }
	public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception { throw new UnsupportedOperationException(); }
	public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception { throw new UnsupportedOperationException(); }
	public List<ForumTopic> getLatestTopics(long moduleId, int page, int pageSize) throws Exception { throw new UnsupportedOperationException(); }
	public ApiResult<List<ForumTopic>> getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception { throw new UnsupportedOperationException(); }
	public ApiResult<List<ForumTopic>> getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception { throw new UnsupportedOperationException(); }
	public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception { throw new UnsupportedOperationException(); }
	public ForumActionResult subscribeTopic(long moduleId, String topicId) throws Exception { throw new UnsupportedOperationException(); }
	public ForumActionResult unsubscribeTopic(long moduleId, String topicId) throws Exception { throw new UnsupportedOperationException(); }
	public ForumActionResult newTopic(long moduleId, String forumId, String subject, String message) throws Exception { throw new UnsupportedOperationException(); }
	public ApiResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) throws Exception { throw new UnsupportedOperationException(); }
	public ForumActionResult newConversation(long moduleId, String recipient, String subject, String message) throws Exception { throw new UnsupportedOperationException(); }
	public ApiResult<StatisticsData> getStatistics(long moduleId) throws Exception { throw new UnsupportedOperationException(); }
}
