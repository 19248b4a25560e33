/*
 * Walks the forum screens of MainActivity against a ForumStandIn seeded with forum.json, which
 * ForumRule runs for each test. Tests compare the item names of the list on top, from
 * Screens.rows, with expected lists, tap rows by their text and press back. ForumTopicActionsTest
 * also uses topics and openNews, to build expected topic lists and to reach the News board.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The board browser and a board's topic list (forum.json). */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowseTest {
	@Rule
	public ForumRule forum = new ForumRule();

	/** Topic from..to (newest first), as the seed names them. */
	static List<String> topics(int from, int to) {
		// Counts down, so topics(7, 5) gives Topic 7, Topic 6, Topic 5; if from is below to, the
		// list is empty.
		List<String> titles = new ArrayList<>();
		for (int i = from; i >= to; i--)
			titles.add("Topic " + i);
		return titles;
	}

	/** MainActivity on General > News: the start shows the boards. */
	static MainActivity openNews() {
		MainActivity activity = Screens.start();
		Screens.tap(activity, "General");
		Screens.tap(activity, "News");
		return activity;
	}

	@Test
	public void browsesToALeafBoardsTopicsOpensOneAndGoesBackOneLevel() {
		MainActivity activity = Screens.start();
		assertEquals(List.of("General", "Offtopic", "Archive"), Screens.rows(activity));
		Screens.tap(activity, "General");
		assertEquals(List.of("News", "Help"), Screens.rows(activity));
		Screens.tap(activity, "Help");
		assertEquals(List.of("Help me"), Screens.rows(activity));

		Screens.tap(activity, "Help me");
		// A leaf topic opens as a web page through an ACTION_VIEW intent, not as a screen of the
		// app.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://localhost:18080/forum/3/topic/28", page.getDataString());

		// Each back pops one level: from Help's topics to General's boards, then to the top
		// boards.
		activity.onBackPressed();
		Screens.settle();
		assertEquals(List.of("News", "Help"), Screens.rows(activity));
		activity.onBackPressed();
		Screens.settle();
		assertEquals(List.of("General", "Offtopic", "Archive"), Screens.rows(activity));
	}

	@Test
	public void firstPageHasAnnouncementsThenPinnedInForumOrderAndScrollingLoadsTheNext() {
		MainActivity activity = openNews();
		// Four announcement and pinned rows come first, then topics 27 down to 8, twenty on the
		// first page.
		List<String> expected = new ArrayList<>(List.of("Rules", "Welcome", "FAQ", "Guide"));
		expected.addAll(topics(27, 8));
		assertEquals(expected, Screens.rows(activity));

		Screens.scrollToEnd(Screens.list(activity.getWindow().getDecorView()));
		// Scrolling to the loading row fetches the next page, which appends Topic 7 to Topic 5.
		expected.addAll(topics(7, 5));
		assertEquals(expected, Screens.rows(activity));
	}

	@Test
	public void afterARefreshScrollingLoadsTheLaterPageAgain() throws Exception {
		MainActivity activity = openNews();
		Screens.scrollToEndTappingTheLoadingRow(Screens.list(activity.getWindow().getDecorView()));
		Screens.open(activity, R.id.menu_refresh);
		// The refresh rebuilt the first page, so reaching the end must fetch the later page again,
		// and the list ends in Topic 7 to Topic 5 once more.
		Screens.scrollToEnd(Screens.list(activity.getWindow().getDecorView()));
		List<String> rows = Screens.rows(activity);
		assertEquals(topics(7, 5), rows.subList(rows.size() - 3, rows.size()));
	}

	@Test
	public void failedLoadShowsTheErrorAndTheEmptyView() throws Exception {
		MainActivity activity = openNews();
		// The forum refuses every call from now on.
		forum.data().put("api", new JSONArray().put("other").put("key"));
		Screens.open(activity, R.id.menu_refresh);
		// The refused refresh shows the standard error as a toast and shows the empty view instead
		// of rows.
		assertEquals(activity.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.empty).isShown());
	}
}
