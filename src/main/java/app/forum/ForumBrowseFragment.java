package app.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.context.AppEnums.ForumDisplayMode;
import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import common.BackgroundTask;
import model.ForumAccount;
import model.ForumBoard;
import util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/** The boards under one board (args ModuleId, optional ForumId; the top level without it). */
public class ForumBrowseFragment extends Fragment {
	public ApplicationContext appContext;
	public ListView listView;
	public long moduleId;
	public String forumId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		moduleId = getArguments().getLong("ModuleId");
		forumId = getArguments().getString("ForumId", "-1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.forum_browse, container, false);
		// Opaque, so it hides a screen below it in the same frame.
		listView.setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBoard((ForumBoard) parent.getItemAtPosition(position));
			}
		});
		new LoadBoardsTask().execute();
		return listView;
	}

	/** A board with children or subOnly opens its boards, a leaf its topics: one level up the stack. */
	public void openBoard(ForumBoard board) {
		boolean hasChildren = false;
		for (ForumBoard b : appContext.forumManager.getAccount(moduleId).boards) {
			if (b.parentId.equals(board.forumId))
				hasChildren = true;
		}
		Fragment fragment;
		Bundle args = new Bundle();
		if (board.subOnly || hasChildren) {
			fragment = new ForumBrowseFragment();
			args.putLong("ModuleId", moduleId);
			args.putString("ForumId", board.forumId);
		} else {
			fragment = new ForumTopicFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
			args.putString("ARG_FORUM_ID", board.forumId);
			args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
		}
		fragment.setArguments(args);
		FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.forum_browse_root_frame, fragment, fragment.getClass().getSimpleName());
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}

	public class LoadBoardsTask extends BackgroundTask<Void, Void, List<ForumBoard>> {
		@Override
		public List<ForumBoard> doInBackground(Void... params) {
			try {
				ForumAccount account = appContext.forumManager.getAccount(moduleId);
				//sign in first if there is no auth token yet
				if (account.authToken == null)
					appContext.forumManager.signIn(moduleId);
				List<ForumBoard> boards = new ArrayList<ForumBoard>();
				for (ForumBoard b : appContext.forumManager.getBoards(moduleId)) {
					if (b.parentId.equals(forumId))
						boards.add(b);
				}
				return boards;
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(List<ForumBoard> boards) {
			if (!isAdded())
				return;
			if (boards == null) {
				Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				return;
			}
			listView.setAdapter(new BoardAdapter(boards));
		}
	}

	public class BoardAdapter extends ArrayAdapter<ForumBoard> {
		public BoardAdapter(List<ForumBoard> boards) {
			super(getActivity(), 0, boards);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(appContext.themeManager.isDarkTheme() ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).name);
			return convertView;
		}
	}
}
