/*
 * A topic row filled from the API's JSON by matching field names. The Date fields take epoch
 * millis, and absent fields keep Java defaults: false, 0 or null.
 */
package model;

import java.util.Date;

public class ForumTopic {
	public String forumId;
	public String topicId;
	public String title;
	public boolean sticky;
	public boolean announcement;
	public boolean closed;
	public boolean deleted;
	public int replyCount;
	public boolean hasNewPost;
	public int viewCount;
	public String lastPosterName;
	public String authorName;
	public String posterName;
	public int likeCount;
	public Date lastPostDate;
	public Date postDate;
	public String shortContent;
	public String avatarUrl;
	public boolean subscribed;
	public boolean approved;
	public boolean canDelete;
	public boolean canClose;
	public boolean canStick;
	public boolean canMove;
	public boolean canApprove;
	public boolean canRename;
	public boolean canSubscribe;
}
