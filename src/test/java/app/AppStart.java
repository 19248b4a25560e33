package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import com.appyet.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches MainActivity, opens the section named by -Dsection
 * (a menu_* id of its options menu), prints what the screen shows and saves a screenshot.
 * The forum stand-in runs meanwhile on the sample data; -Duser=NAME/PASSWORD signs that user in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Rule
	public ForumRule forum = new ForumRule("stubs/forum-server/sample-forum.json");

	@Test
	public void start() throws Exception {
		String user = System.getProperty("user", "");
		if (!user.isEmpty())
			forum.signIn(user.split("/")[0], user.split("/")[1]);
		MainActivity activity = Screens.start();
		String section = System.getProperty("section", "");
		if (!section.isEmpty()) {
			int id = activity.getResources().getIdentifier("menu_" + section, "id", activity.getPackageName());
			Screens.open(activity, id);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("---- screen ----\n" + Screens.text(root) + "----------------");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File out = new File("target/screen" + (section.isEmpty() ? "" : "-" + section) + ".png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out);
	}
}
