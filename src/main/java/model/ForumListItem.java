/*
 * Adds a type tag and forum display fields to a topic, so one row class serves both kinds.
 */
package model;

/** One row of a topic list: a forum (board) or a topic. */
public class ForumListItem extends ForumTopic {
	public enum ForumItemType {
		Forum, Topic
	}

	public ForumItemType type;
	public String forumName;
	public String forumDescription;
	public String forumIconUrl;
}
