/*
 * Robolectric tests of the conversation box section against the forum rule's server. They cover
 * paging and reload, opening a conversation, sending a new one, and what a guest sees.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.manager.ForumManager;
import com.portal.berita.islam.oce.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.forum.ConversationBoxFragment;

@RunWith(RobolectricTestRunner.class)
public class ConversationBoxTest {
	@Rule
	public ForumRule forum = new ForumRule();

	@Test
	public void listsPagesAndOpensConversations() throws Exception {
		forum.signIn("alice", "secret");
		// As after a restart: only the kept credentials, no token.
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// A fresh manager has no accounts in memory, so getAccount reads the stored credentials
		// again and the conversation fetch takes its own sign-in branch.
		app.forumManager = new ForumManager(app);
		MainActivity activity = Screens.start();
		ConversationBoxFragment box = Screens.section(activity, R.id.menu_conversations);
		// The first page holds 20 rows, starting from the newest of the 23 conversations.
		assertEquals(20, box.adapter.getCount());
		String rows = Screens.text(box.listView);
		// Each row's text shows the title followed by the other participant's name.
		assertTrue(rows, rows.startsWith("Hi 23\nbob\n") && rows.contains("\nHi 22\ncarol\n"));

		// Tapping the loading row fetches the next page, which adds the last 3 rows; the oldest,
		// Hi 1, lands at index 22.
		Screens.scrollToEndTappingTheLoadingRow(box.listView);
		assertEquals(23, box.adapter.getCount());
		assertEquals("Hi 1", box.adapter.getItem(22).title);
		// after a reload from the first page, the later page comes again
		Screens.open(activity, R.id.menu_refresh);
		Screens.scrollToEnd(box.listView);
		// The count must return to 23, not 43, so a reload replaces the rows instead of adding to
		// them.
		assertEquals(23, box.adapter.getCount());

		// A row click must start an ACTION_VIEW intent for the conversation's web page rather than
		// an in-app screen.
		box.listView.performItemClick(null, 1, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:18080/conversation/23", view.getDataString());
	}

	@Test
	public void sentConversationShowsAfterReload() throws Exception {
		forum.signIn("alice", "secret");
		MainActivity activity = Screens.start();
		ConversationBoxFragment box = Screens.section(activity, R.id.menu_conversations);
		Screens.open(activity, R.id.menu_new_conversation);
		// Compose must be started for a result; the test then builds the compose activity from
		// that same intent.
		Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
		ForumNewConversationActivity sender = Robolectric.buildActivity(ForumNewConversationActivity.class, compose).setup().get();
		((EditText) sender.findViewById(R.id.recipient)).setText("carol");
		((EditText) sender.findViewById(R.id.subject)).setText("Lunch");
		// With the message still empty, send must only show the fill-all-fields toast and must not
		// finish.
		sender.findViewById(R.id.send).performClick();
		assertEquals(sender.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());

		((EditText) sender.findViewById(R.id.message)).setText("Noon?");
		sender.findViewById(R.id.send).performClick();
		// settle lets the background send complete before the finishing and result-code checks.
		Screens.settle();
		assertTrue(sender.isFinishing());
		assertEquals(1, shadowOf(sender).getResultCode());

		// Passing the same result code back to the main activity makes the box reload, and the new
		// conversation then shows first.
		shadowOf(activity).receiveResult(compose, 1, null);
		Screens.settle();
		assertTrue(Screens.text(box.listView).startsWith("Lunch\ncarol\n"));
	}

	@Test
	public void guestGetsSignInScreen() {
		MainActivity activity = Screens.start();
		ConversationBoxFragment box = Screens.section(activity, R.id.menu_conversations);
		// Without a sign-in, the box must show its empty view together with the sign-in toast.
		assertEquals(View.VISIBLE, box.emptyView.getVisibility());
		assertEquals("Please sign in.", ShadowToast.getTextOfLatestToast());
		Screens.open(activity, R.id.menu_new_conversation);
		// Asking for a new conversation as a guest must lead to the sign-in screen instead of
		// compose.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ForumSignInActivity.class.getName(), next.getComponent().getClassName());
	}
}
