/*
 * Drives the file section of MainActivity over real files written under the app's external
 * Downloads folder. Setup builds two folders, starts the activity and opens the section, and each
 * test reads the screen back as text through Screens.text. row finds a list's child by one whole
 * line of that text, so later taps and view lookups hit the row a user would see. Tests cover the
 * folder list with search, selection and row recycling, then a folder's rows with their sizes,
 * icons and delete menu.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.view.ClearableEditText;
import com.portal.berita.islam.oce.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	/**
	 * The Music folder, kept so tests can add files to it or check on disk that a deleted file is
	 * gone.
	 */
	private File music;
	private MainActivity activity;

	/** Download folders Music (big.bin 1.5 MB, notes.txt 10 bytes, song.mp3 2 KB) and Papers (report.jpg). */
	@Before
	public void openFiles() throws Exception {
		File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		music = new File(downloads, "Music");
		make(new File(music, "big.bin"), 1572864);
		make(new File(music, "notes.txt"), 10);
		make(new File(music, "song.mp3"), 2048);
		make(new File(downloads, "Papers/report.jpg"), 5);
		activity = Screens.start();
		Screens.open(activity, R.id.menu_files);
	}

	/**
	 * Creates or resizes the file to exactly length bytes with setLength, so sizes are set without
	 * writing content. The parent is made first because paths such as Papers/report.jpg name a
	 * folder that doesn't exist yet.
	 */
	private static void make(File file, long length) throws Exception {
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			f.setLength(length);
		}
	}

	private String shown() {
		return Screens.text(activity.findViewById(R.id.content_frame));
	}

	/**
	 * Scans only the children the RecyclerView has laid out, so a row off screen counts as not
	 * shown. Newlines go on both sides so only a whole line matches: the row text "3\nMusic\n..."
	 * becomes "\n3\nMusic\n...", which contains "\nMusic\n", while a line that only starts with
	 * Music would not match.
	 */
	private View row(int listId, String title) {
		RecyclerView list = activity.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (("\n" + Screens.text(list.getChildAt(i))).contains("\n" + title + "\n"))
				return list.getChildAt(i);
		throw new AssertionError(title + " not shown in\n" + shown());
	}

	@Test
	public void homeListShowsFoldersSearchesAndSelects() {
		// The list heading, then for each folder its file count, its name and one more line: Music
		// holds three files, Papers one.
		assertTrue(shown(), shown().matches("Downloads\n3\nMusic\n.+\n1\nPapers\n.+\n"));
		ClearableEditText search = activity.findViewById(R.id.search_edittext);
		search.setText("PAP");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
		assertFalse(shown(), shown().contains("Music"));
		// nothing matches, so the clear below binds Music to a row that showed Papers' picture
		search.setText("none");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
		// a touch on the clear icon (right side) restores the list
		search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, search.getWidth() - 2, search.getHeight() / 2f, 0));
		Screens.settle();
		assertEquals("", search.getText().toString());
		assertTrue(shown(), shown().contains("Music"));
		// Papers has a picture and Music has none, so a rebound row must hide the thumbnail it
		// showed before.
		assertFalse(row(R.id.file_browser_home_list, "Music").findViewById(R.id.home_item_thumb).isShown());
		row(R.id.file_browser_home_list, "Papers").performLongClick();
		Screens.settle();
		// A long click selects Papers, so its count line becomes a check mark, while Music keeps
		// its count of 3.
		assertTrue(shown(), shown().contains("3\nMusic\n") && shown().contains("√\nPapers\n"));
	}

	/**
	 * The resource id the row's icon drawable was created from, read through its Robolectric
	 * shadow.
	 */
	private int icon(String title) {
		ImageView icon = row(R.id.file_browser_file_list, title).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void folderRowsShowSizeAndIconKind() {
		row(R.id.file_browser_home_list, "Music").performClick();
		Screens.settle();
		// 1572864 bytes is 1.5 × 1048576 and shows as 1.5 MB; 2048 bytes shows as 2 KB; a size
		// under a kilobyte shows in bytes.
		assertTrue(shown(), shown().matches("big.bin\n.+\n1.5 MB\nnotes.txt\n.+\n10 bytes\nsong.mp3\n.+\n2 KB\n"));
		assertEquals(R.drawable.ic_audio, icon("song.mp3"));
		assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, icon("notes.txt"));
	}

	/** Scrolls the list down by small steps until the row is shown: rows gone off the top are rebound below. */
	private View scrollTo(int listId, String title) {
		RecyclerView list = activity.findViewById(listId);
		// Screens.find sees only views that are laid out and visible, so the loop ends once the
		// row has been bound on screen.
		while (Screens.find(list, title) == null)
			list.scrollBy(0, 20);
		return row(listId, title);
	}

	/**
	 * The h60dp qualifier makes the screen so short that only a few rows fit, so scrolling reuses
	 * row views; even the Music row on the home list has to be scrolled to.
	 */
	@Test
	@Config(qualifiers = "h60dp")
	public void aRecycledRowTintsOnlyTheGenericIcon() throws Exception {
		// five more plain files listed above song.mp3, so its row is a recycled one
		for (int i = 0; i < 5; i++)
			make(new File(music, "a" + i + ".txt"), 1);
		scrollTo(R.id.file_browser_home_list, "Music").performClick();
		Screens.settle();
		// The audio icon must end up with no color filter, even though the reused view last showed
		// a tinted generic icon.
		assertNull(((ImageView) scrollTo(R.id.file_browser_file_list, "song.mp3").findViewById(R.id.icon)).getColorFilter());
	}

	@Test
	public void deleteFromRowMenuRemovesFileAndRow() {
		row(R.id.file_browser_home_list, "Music").performClick();
		Screens.settle();
		// The row's context button opens a PopupMenu. The test takes the latest one and calls its
		// click listener directly with the first item, which must be Delete.
		row(R.id.file_browser_file_list, "notes.txt").findViewById(R.id.context).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(activity.getString(R.string.delete), menu.getMenu().getItem(0).getTitle());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
		Screens.settle();
		assertFalse(new File(music, "notes.txt").exists());
		// The notes.txt row is gone, and the other two rows keep their order and sizes.
		assertTrue(shown(), shown().matches("big.bin\n.+\n1.5 MB\nsong.mp3\n.+\n2 KB\n"));
		// back shows the folders again, with Music's new count
		activity.onBackPressed();
		Screens.settle();
		// Music's count drops from 3 to 2, so the home list read the folder again.
		assertTrue(shown(), shown().contains("2\nMusic\n"));
	}
}
