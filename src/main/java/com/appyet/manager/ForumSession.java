/*
 * Holds the currently selected forum item and conversation as plain public fields, with no checks.
 */
package com.appyet.manager;

import model.ForumConversation;
import model.ForumListItem;

public class ForumSession {
	public ForumListItem selectedItem;
	public ForumConversation selectedConversation;
}
