package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import common.BackgroundTask;

/** Starts MainActivity and lets its background work finish, as a user waiting would. */
public final class Screens {
	private Screens() {
	}

	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Opens a section through MainActivity's options menu. */
	public static void open(MainActivity activity, int menuId) {
		shadowOf(activity).clickMenuItem(menuId);
		settle();
	}

	/** Opens a section through the options menu and returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T section(MainActivity activity, int menuId) {
		open(activity, menuId);
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Runs the main looper and the background worker until neither has work left. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				BackgroundTask.EXECUTOR.submit(() -> { }).get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
	}

	/** The texts of the shown text views under view, in layout order, one a line. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
