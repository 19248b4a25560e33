package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithToolbarAndTogglesDarkTheme() {
		MainActivity activity = Screens.start();
		assertTrue(activity.getSupportActionBar() != null && activity.isToolbarVisible());
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		ApplicationContext app = (ApplicationContext) activity.getApplication();
		boolean dark = app.themeManager.isDarkTheme();
		Screens.open(activity, R.id.menu_dark_theme);
		assertEquals(!dark, app.themeManager.isDarkTheme());
	}
}
