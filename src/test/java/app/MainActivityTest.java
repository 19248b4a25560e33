/*
 * Starts MainActivity against the ForumRule server and checks its first screen: the toolbar, the
 * title, the board list and the light background. It then checks that the dark theme toggle
 * recreates the activity with the dark background and the same boards.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public ForumRule forum = new ForumRule();

	/**
	 * The background colour of the decor view, which the theme sets as a ColorDrawable.
	 */
	private static int background(Activity activity) {
		return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
	}

	@Test
	public void startsOnTheBoardsAndTheDarkToggleDarkensTheScreen() {
		// Built here instead of through Screens.start so the controller stays at hand; after the
		// recreation the activity is read again from controller.get().
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.settle();
		MainActivity activity = controller.get();
		assertTrue(activity.getSupportActionBar() != null && activity.isToolbarVisible());
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		assertEquals(List.of("General", "Offtopic", "Archive"), Screens.rows(activity));
		assertEquals(activity.getColor(R.color.main_background_light), background(activity));
		// The toggle recreates the screen, which keeps its section.
		Screens.open(activity, R.id.menu_dark_theme);
		assertEquals(activity.getColor(R.color.main_background_dark), background(controller.get()));
		assertEquals(List.of("General", "Offtopic", "Archive"), Screens.rows(controller.get()));
	}
}
