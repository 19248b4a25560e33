/*
 * Wraps one page of conversations as getConversations returns it.
 */
package model;

import java.util.List;

public class ConversationPage {
	public List<ForumConversation> conversations;
}
