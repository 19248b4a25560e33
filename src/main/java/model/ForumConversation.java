/*
 * A conversation row filled by field name; date comes as epoch millis, and ForumManager sets
 * extras afterwards.
 */
package model;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
	public String id;
	/** The participant shown as author; extras is keyed by it. */
	public String key;
	public String title;
	public Date date;
	/** Per participant key: "icon_url" (String) and "username" (byte[]). */
	public HashMap<String, Object> extras;
}
