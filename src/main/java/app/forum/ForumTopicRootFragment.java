package app.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import browse.ForumBrowseCallback;
import com.appyet.activity.MainActivity;
import com.portal.berita.islam.oce.R;

/**
 * Holds the ForumTopicFragment of one display mode (its arguments pass through). A subscribed
 * forum opens in forum_topic_root_frame (topics) or in forum_browse_root_frame around it (boards).
 */
public class ForumTopicRootFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_topic_root, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") != null)
			return;
		Fragment frag = new ForumTopicFragment();
		frag.setArguments(new Bundle(getArguments()));
		getChildFragmentManager().beginTransaction()
				.replace(R.id.forum_topic_root_frame, frag, "ForumTopicFragment").commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back goes up one level in this root's child stack first.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setBrowseCallback(new ForumBrowseCallback(mainActivity, this));
	}
}
