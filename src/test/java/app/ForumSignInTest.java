/*
 * Starts ForumSignInActivity for the forum module, types a user name and password, taps the button
 * and settles. It then checks whether the screen finished and whether ForumManager's account for
 * the module is signed in. The ForumRule server holds the seed user that the right and wrong
 * password are checked against. An empty field gets the app's forum_signin_empty message.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.appyet.activity.forum.ForumSignInActivity;
import com.portal.berita.islam.oce.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumSignInTest {
	@Rule
	public ForumRule forum = new ForumRule();

	/**
	 * The module id goes in as an intent extra, so the screen signs in to the same module that
	 * ForumManager is later asked about.
	 */
	private ForumSignInActivity signIn(String user, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumSignInActivity.class)
				.putExtra(ForumSignInActivity.ARG_MODULE_ID, ForumRule.moduleId());
		ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.forum_signin_user)).setText(user);
		((EditText) activity.findViewById(R.id.forum_signin_password)).setText(password);
		activity.findViewById(R.id.forum_signin_button).performClick();
		// settle lets the background sign-in call return before the caller checks the outcome.
		Screens.settle();
		return activity;
	}

	@Test
	public void rightPasswordSignsIn() {
		ForumSignInActivity activity = signIn("alice", "secret");
		// Finishing is the sign of success; on a refusal the screen stays open and the account
		// stays signed out.
		assertTrue(activity.isFinishing());
		assertTrue(activity.appContext.forumManager.getAccount(ForumRule.moduleId()).isSignedIn());
	}

	@Test
	public void wrongPasswordShowsMessage() {
		ForumSignInActivity activity = signIn("alice", "wrong");
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(activity.appContext.forumManager.getAccount(ForumRule.moduleId()).isSignedIn());
	}

	@Test
	public void emptyFieldIsRefused() {
		ForumSignInActivity activity = signIn("alice", "");
		assertEquals(activity.getString(R.string.forum_signin_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
