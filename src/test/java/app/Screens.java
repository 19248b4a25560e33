/*
 * Test helpers that drive MainActivity and other screens like a user: start and open build a
 * screen or switch sections, and settle then runs the queued main-thread and background work. The
 * reading helpers walk the view tree depth first and skip anything not visible. They turn a screen
 * into lines of text, find a text view, pick the list on top and name its items. tap and tapRow go
 * from a found text to the list row that holds it and click that row the way the list itself
 * would.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import common.BackgroundTask;
import model.ForumBoard;
import model.ForumListItem;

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
		// clickMenuItem runs the options item handler as if the menu item had been chosen.
		shadowOf(activity).clickMenuItem(menuId);
		settle();
	}

	/** Opens a section through the options menu and returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T section(MainActivity activity, int menuId) {
		open(activity, menuId);
		// The fragment now in content_frame. The cast is unchecked, so a wrong T fails only where
		// the caller uses the result.
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Runs the main looper and the background worker until neither has work left. */
	public static void settle() {
		// Ten rounds let work chain: a main-thread callback may start background work whose result
		// posts back to the main thread, which may start more.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// An empty task is submitted and waited on, so the wait ends no sooner than the
				// executor reaches it; a timeout or a failure becomes an AssertionError.
				BackgroundTask.EXECUTOR.submit(() -> { }).get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// Moving the paused clock a second ahead also runs delayed posts that idle alone would
			// leave queued.
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
	}

	/** Scrolls the list to its end, as far as the loading row, and settles. */
	public static void scrollToEnd(ListView list) {
		// The loading row can't be selected; the row above it brings it on screen too.
		list.setSelection(list.getCount() - 2);
		settle();
	}

	/** As scrollToEnd, with a touch on the loading row while the next page is still being fetched. */
	public static void scrollToEndTappingTheLoadingRow(ListView list) throws Exception {
		// Released after the tap. The task queued on it keeps the executor busy for up to 10
		// seconds, so the page fetch the scroll starts is still pending while the loading row is
		// touched.
		CountDownLatch fetching = new CountDownLatch(1);
		BackgroundTask.EXECUTOR.submit(() -> fetching.await(10, TimeUnit.SECONDS));
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The last laid-out child is the loading row that the selection brought on screen.
		View loadingRow = list.getChildAt(list.getChildCount() - 1);
		float x = loadingRow.getWidth() / 2f, y = loadingRow.getTop() + loadingRow.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the row's centre form a tap; the second of idling lets
		// the list deliver it.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// Releasing the latch lets the fetch run, and settle waits for it and for its results.
		fetching.countDown();
		settle();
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
		// contentEquals compares characters, so styled text still matches its plain string; the
		// first match in depth-first order wins.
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
		// Climbs to the direct child of the AdapterView, the row view whose position the list can
		// report.
		while (!(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		// performItemClick calls the list's item click listener with the row's position and id, as
		// a real tap would.
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		settle();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so blank labels add no lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/** The shown list (R.id.list) drawn last under view: the screen on top. */
	public static ListView list(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// A deeper or later visible list replaces an earlier one, so the last list drawn, the
		// screen on top, is returned; null when no list is visible.
		ListView found = view instanceof ListView && view.getId() == R.id.list ? (ListView) view : null;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView child = list(((ViewGroup) view).getChildAt(i));
			if (child != null)
				found = child;
		}
		return found;
	}

	/** The rows of the list on top: board and forum rows by name, topics by title. */
	public static List<String> rows(Activity activity) {
		ListView list = list(activity.getWindow().getDecorView());
		List<String> rows = new ArrayList<>();
		// Items that name() can't name, such as a loading row, are left out.
		for (int i = 0; i < list.getCount(); i++)
			if (name(list.getItemAtPosition(i)) != null)
				rows.add(name(list.getItemAtPosition(i)));
		return rows;
	}

	/** Taps the row of the screen on top that shows text, then settles. */
	public static void tap(Activity activity, String text) {
		tapRow(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Boards go by name, forum list items by forum name when they are forums and by topic title
	 * otherwise, and anything else is null.
	 */
	private static String name(Object item) {
		if (item instanceof ForumBoard)
			return ((ForumBoard) item).name;
		if (item instanceof ForumListItem)
			return ((ForumListItem) item).type == ForumListItem.ForumItemType.Forum ? ((ForumListItem) item).forumName : ((ForumListItem) item).title;
		return null;
	}
}
