/*
 * Drives MainActivity under Robolectric and checks which titles each topic-list menu item shows,
 * in their exact order. Each test either signs in as alice or stays a guest, then starts the
 * activity through Screens. It opens menu items or taps rows, and compares Screens.rows with the
 * expected list. One test edits the rule's forum data before the start, and one reads the latest
 * toast.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The topic lists by display mode, for alice on forum.json (read mark at 200). */
@RunWith(RobolectricTestRunner.class)
public class TopicModesTest {
	/**
	 * JUnit makes a new test instance, and so a new ForumRule, for every test method.
	 */
	@Rule
	public ForumRule forum = new ForumRule();

	/**
	 * Switches the already running activity to another mode and then reads its rows, so one
	 * activity serves every mode in a test.
	 */
	private List<String> rows(MainActivity activity, int menuId) {
		Screens.open(activity, menuId);
		return Screens.rows(activity);
	}

	@Test
	public void eachModeListsTheTopicsTheDataSays() throws Exception {
		forum.signIn("alice", "secret");
		MainActivity activity = Screens.start();
		assertEquals(List.of("Offtopic", "FAQ", "Topic 8"), rows(activity, R.id.menu_subscribed));
		List<String> unread = new ArrayList<>(List.of("FAQ", "Help me", "Chat"));
		unread.addAll(ForumBrowseTest.topics(27, 21));
		assertEquals(unread, rows(activity, R.id.menu_unread));
		assertEquals(List.of("FAQ", "Help me", "Chat", "Topic 9", "Topic 8", "Topic 5", "Rules"), rows(activity, R.id.menu_participated));
		List<String> latest = new ArrayList<>(List.of("FAQ", "Help me", "Chat"));
		latest.addAll(ForumBrowseTest.topics(27, 11));
		assertEquals(latest, rows(activity, R.id.menu_latest));
		assertEquals(List.of("FAQ", "Chat", "Topic 5", "Rules"), rows(activity, R.id.menu_started_by));
		// Participated is these two lists merged: the four started (FAQ, Chat, Topic 5, Rules) and
		// the three replied to (Help me, Topic 9, Topic 8), each keeping its own order.
		assertEquals(List.of("Help me", "Topic 9", "Topic 8"), rows(activity, R.id.menu_replied_by));
	}

	@Test
	public void subscribedForumOpensItsTopicsOrItsBoards() throws Exception {
		forum.signIn("alice", "secret");
		// General, which has boards under it, subscribed too.
		forum.data().getJSONObject("subs").getJSONObject("alice").getJSONArray("forums").put("1");
		MainActivity activity = Screens.start();
		assertEquals(List.of("General", "Offtopic", "FAQ", "Topic 8"), rows(activity, R.id.menu_subscribed));
		Screens.tap(activity, "Offtopic");
		assertEquals(List.of("Chat"), Screens.rows(activity));
		activity.onBackPressed();
		Screens.settle();
		Screens.tap(activity, "General");
		// General has boards under it, so tapping it lists those boards rather than topics.
		assertEquals(List.of("News", "Help"), Screens.rows(activity));
		activity.onBackPressed();
		Screens.settle();
		assertEquals(List.of("General", "Offtopic", "FAQ", "Topic 8"), Screens.rows(activity));
	}

	@Test
	public void startedByAnUnknownUserShowsTheForumsMessage() {
		// A guest has no user name: the forum refuses the list.
		MainActivity activity = Screens.start();
		Screens.open(activity, R.id.menu_started_by);
		assertEquals("No such user.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.empty).isShown());
	}
}
