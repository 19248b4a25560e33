/*
 * Exercises what a guest and a signed-in user can do on the News board's topic list: the
 * long-press menu with share and subscribe, the floating button that posts or asks to sign in, and
 * the toolbar search. Each test reaches the board through ForumBrowseTest.openNews, finds rows by
 * their text, and checks both the screen and the ForumRule server's live data. The new-topic and
 * search screens are built by hand with Robolectric from the very intents the app starts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.portal.berita.islam.oce.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share, subscribe, new topic and search on the News board's topics (seed forum.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ForumTopicActionsTest {
	/**
	 * The h2000dp qualifier above makes the screen tall enough for every first-page row to be laid
	 * out, since Screens.find only sees bound views.
	 */
	@Rule
	public ForumRule forum = new ForumRule();

	/** MainActivity on Forums > General > News, as alice or a guest. */
	private MainActivity news(boolean alice) throws Exception {
		// Signs in before the screen is built, so the list and the toolbar are created for a
		// signed-in user.
		if (alice)
			forum.signIn("alice", "secret");
		return ForumBrowseTest.openNews();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Long-presses the row: its context menu. */
	private static View contextMenu(Activity activity, String row) {
		Screens.find(root(activity), row).performLongClick();
		Screens.settle();
		// The long-press menu shows as a dialog; its decor view is returned so rows can be found
		// and tapped in it.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static Menu menu(MainActivity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	@Test
	public void guestSharesButCannotSubscribeSearchOrPost() throws Exception {
		MainActivity activity = news(false);
		View menu = contextMenu(activity, "Topic 27");
		// A guest gets no subscribe entry in the menu.
		assertNull(Screens.find(menu, activity.getString(R.string.toggle_subscribe)));
		Screens.tapRow(menu, activity.getString(R.string.share));
		// Share starts a chooser. The send intent sits in its EXTRA_INTENT, and its text is the
		// title, a blank line, then the topic's page.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Topic 27\n\nhttp://localhost:18080/forum/2/topic/27", send.getStringExtra(Intent.EXTRA_TEXT));

		// A guest has no search item, and the floating button leads to ForumSignInActivity, which
		// is started through the application context and so is read from the application's shadow.
		assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
		activity.findViewById(R.id.float_action_button).performClick();
		assertEquals(ForumSignInActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void subscribeFlipsIconAndStandIn() throws Exception {
		MainActivity activity = news(true);
		View row = Screens.find(root(activity), "Topic 27");
		// The subscribe icon sits in the row's grandparent layout, beside the title view that find
		// returned.
		View icon = ((View) row.getParent().getParent()).findViewById(R.id.subscribe_icon);
		assertEquals(View.GONE, icon.getVisibility());
		Screens.tapRow(contextMenu(activity, "Topic 27"), activity.getString(R.string.toggle_subscribe));
		// The icon turns visible at once, before settle, so the list changes before the server
		// answers. Only after settling does the user's subscription list on the server hold topic
		// 27.
		assertEquals(View.VISIBLE, icon.getVisibility());
		Screens.settle();
		assertTrue(forum.data().getJSONObject("subs").getJSONObject("alice").getJSONArray("topics").toString().contains("\"27\""));
		// A topic gone meanwhile: the forum's refusal is shown.
		forum.data().getJSONArray("topics").remove(1);
		Screens.tapRow(contextMenu(activity, "Welcome"), activity.getString(R.string.toggle_subscribe));
		Screens.settle();
		// The server's own refusal text reaches the toast.
		assertEquals("No such topic.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postedTopicShowsAfterReload() throws Exception {
		MainActivity activity = news(true);
		activity.findViewById(R.id.float_action_button).performClick();
		// The floating button starts ForumNewTopicActivity for a result; the test builds that
		// screen from the same intent, so it gets the same extras.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		ForumNewTopicActivity post = Robolectric.buildActivity(ForumNewTopicActivity.class, started).setup().get();
		((EditText) post.findViewById(R.id.new_topic_subject)).setText("Fresh news");
		((EditText) post.findViewById(R.id.new_topic_message)).setText("Just posted");
		post.findViewById(R.id.new_topic_post).performClick();
		Screens.settle();
		assertTrue(post.isFinishing());
		// Result code 1 marks a posted topic. Handing it back to MainActivity makes the list
		// reload, and the reloaded list holds the new subject.
		assertEquals(1, shadowOf(post).getResultCode());
		shadowOf(activity).receiveResult(started, 1, null);
		Screens.settle();
		assertTrue(Screens.text(root(activity)).contains("Fresh news"));
	}

	@Test
	public void emptySubjectAndServerRefusalShowMessages() throws Exception {
		forum.signIn("alice", "secret");
		// Built directly with board id 5 in its extras, the screen posts to a board where the
		// server refuses topics.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumNewTopicActivity.class)
				.putExtra("ARG_MODULE_ID", ForumRule.moduleId()).putExtra("ARG_FORUM_ID", "5");
		ForumNewTopicActivity post = Robolectric.buildActivity(ForumNewTopicActivity.class, intent).setup().get();
		((EditText) post.findViewById(R.id.new_topic_message)).setText("No subject");
		post.findViewById(R.id.new_topic_post).performClick();
		Screens.settle();
		// The empty subject is caught with a string resource message. Once a subject is filled in,
		// the server's refusal is shown and the screen stays open.
		assertEquals(post.getString(R.string.new_topic_empty), ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.new_topic_subject)).setText("Into the archive");
		post.findViewById(R.id.new_topic_post).performClick();
		Screens.settle();
		assertEquals("This forum takes no topics.", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}

	@Test
	public void searchListsOnlyMatchesAndOpensTopicPage() throws Exception {
		MainActivity activity = news(true);
		((SearchView) menu(activity).findItem(R.id.menu_search).getActionView()).setQuery("help", true);
		// Submitting the query starts ForumSearchActivity through the application context; the
		// test builds that screen from the intent and settles for the results.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
		Screens.settle();
		String shown = Screens.text(root(search));
		assertTrue(shown, shown.contains("Help me"));
		// Only matches are listed: Help me is, Topic 27 is not.
		assertFalse(shown, shown.contains("Topic 27"));
		Screens.tapRow(root(search), "Help me");
		// A search result opens the same topic page that browsing to it does.
		assertEquals("http://localhost:18080/forum/3/topic/28", shadowOf(search).getNextStartedActivity().getDataString());
	}
}
