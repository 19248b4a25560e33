package app.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import browse.ForumBrowseCallback;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import util.ErrorLogger;

public class ForumBrowseRootFragment extends Fragment {

	public long moduleId;
	public ApplicationContext appContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Add the browse fragment from a posted runnable instead of
			// directly inside this callback
			Handler handler = new Handler();
			// A zero delay still defers the work to a later turn of the message loop, so the
			// fragment may have been removed by the time it runs.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// It is possible that this fragment is removed, so we need
					// to check if it is detached or not.
					if (!isAdded())
						return;

					FragmentManager fm = getChildFragmentManager();

					// The child is looked up by tag before one is created, so only one browse
					// fragment is ever added to the frame.
					Fragment frag = fm.findFragmentByTag("ForumBrowseFragment");
					if (frag == null) {
						frag = new ForumBrowseFragment();
						Bundle args = new Bundle();
						// moduleId was read from the arguments in onCreateView, which runs before
						// onActivityCreated.
						args.putLong("ModuleId", moduleId);
						frag.setArguments(args);

						// Retain the child fragment across configuration changes
						frag.setRetainInstance(true);

						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.replace(R.id.forum_browse_root_frame, frag,
								"ForumBrowseFragment");
						// Fragment "open" transition
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}

				}
			}, 0L);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get arguments
		Bundle args = getArguments();
		// Get moduleId
		moduleId = args.getLong("ModuleId");

		// Create or update view
		return inflater.inflate(R.layout.forum_browse_root, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setMenuVisibility(true);

			// Set the browse callback on the main activity
			MainActivity mainActivity = (MainActivity) getActivity();
			// A new callback is installed on every resume, so the activity always refers to this
			// instance.
			mainActivity.setBrowseCallback(new ForumBrowseCallback(mainActivity,
					this));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
