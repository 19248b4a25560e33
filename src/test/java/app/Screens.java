package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;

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

	/** The shown text view under root whose text is text, or null. */
	public static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the list row under root that shows text. */
	public static void tapRow(View root, String text) {
		View view = find(root, text);
		while (!(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		settle();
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
