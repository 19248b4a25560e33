/*
 * Checks the forum statistics section of MainActivity against the ForumRule server: the card's
 * rows as text, which numbers get rows, the refresh after the server data changes, and the failure
 * view. The section is opened through the options menu with Screens.section, which returns the
 * StatisticsFragment so its statsCard and emptyView can be read directly.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.forum.StatisticsFragment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	@Rule
	public ForumRule forum = new ForumRule();

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardShowsTheForumsNumbersAndRefreshes() throws Exception {
		MainActivity activity = Screens.start();
		StatisticsFragment stats = Screens.section(activity, R.id.menu_statistics);
		// 29 topics not deleted with 34 posts; 3 members who all posted; the screen's guest sign-in
		assertEquals("Statistics\nThreads\n29\nPosts\n34\nMembers\n3\nActive members\n3\nOnline\n1\nGuests online\n1\n",
				Screens.text(stats.statsCard));
		// the refresh icon (a ring) is drawn white on the dark green action bar
		Drawable icon = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh).getIcon();
		Bitmap ring = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, 48, 48);
		icon.draw(new Canvas(ring));
		assertEquals(Color.WHITE, ring.getPixel(24, 6));
		((ViewGroup) stats.statsCard.getChildAt(1)).getChildAt(1).performClick();
		// Tapping the view of a number shows it in a toast, here the posts count 34.
		assertEquals("34", ShadowToast.getTextOfLatestToast());

		// One more topic with two posts: threads go from 29 to 30 and posts from 34 to 36. Members
		// and active members stay 3, because both posters already count.
		forum.data().getJSONArray("topics").put(new JSONObject("{id:'31',forum:'4',title:'New',posts:[['bob',300,'Hi'],['carol',301,'Yo']]}"));
		Screens.open(activity, R.id.menu_refresh);
		assertEquals("Statistics\nThreads\n30\nPosts\n36\nMembers\n3\nActive members\n3\nOnline\n1\nGuests online\n1\n",
				Screens.text(stats.statsCard));
	}

	@Test
	public void onlyTheSentNumbersGetRows() throws Exception {
		// Limits the numbers the server sends to threads and members, and the card shows a row
		// only for those two.
		forum.data().put("stats", new JSONArray("['totalThreads','totalMembers']"));
		StatisticsFragment stats = Screens.section(Screens.start(), R.id.menu_statistics);
		assertEquals("Statistics\nThreads\n29\nMembers\n3\n", Screens.text(stats.statsCard));
	}

	@Test
	public void failedLoadShowsEmptyViewAndMessage() throws Exception {
		forum.signIn("alice", "secret");
		// A wrong API key pair makes every call fail: the card is hidden, the empty view is shown,
		// and the server's message is toasted.
		forum.data().put("api", new JSONArray("['other-key','other-secret']"));
		StatisticsFragment stats = Screens.section(Screens.start(), R.id.menu_statistics);
		assertEquals(View.GONE, stats.statsCard.getVisibility());
		assertEquals(View.VISIBLE, stats.emptyView.getVisibility());
		assertEquals("Invalid API key.", ShadowToast.getTextOfLatestToast());
	}
}
