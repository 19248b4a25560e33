/*
 * JUnit rule that starts a ForumStandIn server before each test and stops it after, seeding it
 * from a file path or from the classpath resource. Tests read or change the server's live JSON
 * through data(). signIn puts a seed user into the app's ForumManager before a screen is built.
 */
package app;

import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import forumserver.ForumStandIn;

/**
 * Runs the forum stand-in on the app's forum port (18080) for one test, seeded from the test
 * resource forum.json or a given seed file. Waits up to 3 minutes for the port.
 */
public class ForumRule extends ExternalResource {
	private final String seedFile;
	/**
	 * Null until before() has bound the port; the retry loop runs while it stays null.
	 */
	public ForumStandIn server;

	public ForumRule() {
		this(null);
	}

	public ForumRule(String seedFile) {
		this.seedFile = seedFile;
	}

	@Override
	protected void before() throws Exception {
		String seed = seedFile != null ? new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)
				: new String(getClass().getResourceAsStream("/forum.json").readAllBytes(), StandardCharsets.UTF_8);
		// The deadline is 180000 ms ahead. A BindException before it sleeps 500 ms and retries,
		// one after it is rethrown, and any other failure ends the loop at once.
		long end = System.currentTimeMillis() + 180000;
		while (server == null) {
			try {
				server = new ForumStandIn(seed, 18080);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The stand-in's live data (seed plus writes), for assertions. */
	public JSONObject data() {
		return server.data();
	}

	/**
	 * The forum module id from the app's integer resource, passed both to ForumManager and in
	 * screen intents.
	 */
	public static long moduleId() {
		return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.forum_module_id);
	}

	/** Signs the seed's user in through ForumManager, as the sign-in screen does. */
	public void signIn(String user, String password) throws Exception {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		if (!app.forumManager.signIn(moduleId(), user, password).success)
			throw new AssertionError("sign-in refused: " + user);
	}
}
