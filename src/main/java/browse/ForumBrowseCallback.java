package browse;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/** Asked first when MainActivity's back is pressed: goes up one level in the root's child stack. */
public class ForumBrowseCallback {
	public final Fragment root;

	public ForumBrowseCallback(MainActivity activity, Fragment root) {
		this.root = root;
	}

	/** True when a level was popped, false when the root is gone or at its first level. */
	public boolean onBackPressed() {
		if (!root.isAdded())
			return false;
		FragmentManager fm = root.getChildFragmentManager();
		if (fm.getBackStackEntryCount() == 0)
			return false;
		fm.popBackStack();
		return true;
	}
}
