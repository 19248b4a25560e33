/*
 * A board row filled by field name from the API's JSON, so field names must match the answer's
 * keys.
 */
package model;

public class ForumBoard {
	public String forumId;
	/** The parent board's id; "-1" at the top level. */
	public String parentId;
	public String name;
	public String description;
	public String iconUrl;
	public boolean hasNewPost;
	/** A board that only holds other boards and takes no topics. */
	public boolean subOnly;
}
