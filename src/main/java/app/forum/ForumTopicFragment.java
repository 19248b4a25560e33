/*
 * Shows one module's forum topics as a paged, pull-to-refresh list. In the subscribed mode it also
 * shows subscribed sub-forums. The display mode read from the fragment arguments picks which forum
 * manager call supplies the rows. onActivityCreated wires the list, spacer header, loading footer,
 * floating button and listeners, then starts LoadTopicsTask, which fetches the next page in the
 * background and appends rows to TopicAdapter. Reaching the list end, pull-to-refresh, the refresh
 * menu item and a successful new-topic result start further loads, coordinated through the shared
 * page, hasMore, loading and loadTask fields. Taps open a topic through the host's
 * OnForumSelectedListener or a sub-forum through a child fragment transaction, and scroll
 * direction hides or shows the button and the main toolbar.
 */
package app.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.context.AppEnums.ArticleViewType;
import com.appyet.context.AppEnums.ForumDisplayMode;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.portal.berita.islam.oce.R;

import api.ApiCalls;
import common.BackgroundTask;
import common.ColorAlphaUtils;
import common.MenuIconTinter;
import model.ForumAccount;
import model.ForumBoard;
import model.ForumListItem;
import model.ForumListItem.ForumItemType;
import model.ForumTopic;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import util.ColorUtils;
import util.DateUtils;
import util.DimenUtils;
import util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
	/**
	 * Handler() binds to the looper of the thread that creates the fragment; onRefresh uses it to
	 * stop the refresh spinner one second later.
	 */
	public final Handler handler = new Handler();
	/**
	 * Set in onCreate only when the host is MainActivity and left null otherwise, so toolbar
	 * hiding in onUpOrCancelMotionEvent happens only in that host.
	 */
	public MainActivity mainActivity;
	public ApplicationContext appContext;
	public ObservableListView listView;
	public TextView emptyView;
	public long moduleId;
	public Module module;
	/**
	 * Assigned in onCreateOptionsMenu; the app bar search text view set up in onResume expands
	 * this item when clicked.
	 */
	public MenuItem searchMenuItem = null;
	public SearchView searchView;
	/**
	 * Created by the first successful load with that page's rows; later pages are appended with
	 * addAll, and refreshes clear it but keep the same instance.
	 */
	public TopicAdapter adapter;
	/**
	 * Most recent load; refresh, the refresh menu item and the scroll listener start a new one
	 * only when this is null or FINISHED.
	 */
	public LoadTopicsTask loadTask;
	/**
	 * Recomputed in onCreateOptionsMenu as displayMode == Browse; the scroll callback shows or
	 * hides the button only while it is true.
	 */
	public boolean showFab = false;
	public OnForumSelectedListener listener;
	public View headerView;
	public View footerView;
	/**
	 * Turns false when a page returns fewer than pageSize topics, or after a StartedBy or
	 * RepliedBy load; once false the footer is removed and the scroll listener stops fetching.
	 */
	public boolean hasMore = true;
	/**
	 * Set true in LoadTopicsTask.onPreExecute and cleared only at the end of a successful page
	 * merge; the scroll listener does not start a load while it is true.
	 */
	public boolean loading = false;
	/**
	 * Index of the last page merged, with -1 meaning none, so the next request asks for page + 1 =
	 * 0. Example: after two successful loads page is 1 and the next load requests page 2.
	 */
	public int page = -1;
	/**
	 * Sent as the page size with every paged request and compared with the returned topic count to
	 * decide hasMore.
	 */
	public int pageSize = 20;
	public int offset = 0;
	public ForumAccount currentUser;
	public FloatingActionButton fab;
	public MultiSwipeRefreshLayout swipeRefresh;
	public int headerCount;
	/**
	 * Set only when the arguments contain ARG_FORUM_ID; used for Browse requests and passed to the
	 * new-topic screen.
	 */
	public String forumId;
	/**
	 * Chooses the manager call in LoadTopicsTask, whether the new-topic button and menu item
	 * appear, and whether refresh resets subscriptions first.
	 */
	public ForumDisplayMode displayMode;
	/**
	 * userName and userId are used by the Participated, StartedBy and RepliedBy modes; searchQuery
	 * is used only by the Search mode.
	 */
	public String userName;
	public String userId;
	public String searchQuery;

	/**
	 * Resolves the theme's actionBarSize attribute to pixels. getDimensionPixelSize returns the -1
	 * default when the attribute resolves to no dimension, and that value then flows into the
	 * offsets that callers add to it.
	 */
	public int getActionBarHeight() {
		// Height of the action bar in pixels
		int actionBarHeight;
		final TypedValue tv = new TypedValue();
		int[] abSzAttr = new int[] { R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
		actionBarHeight = a.getDimensionPixelSize(0, -1);
		// A TypedArray must be recycled after use so the platform can reuse it.
		a.recycle();
		return actionBarHeight;
	}

	/**
	 * Runs before onActivityCreated, and appContext is already set by onCreate, so the theme check
	 * at the end can use it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Now give it some more padding
		Resources resources = getResources();
		final int swipeOffsetTop = resources.getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int progressBarEndMargin = resources.getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
		// The spinner is pushed below the action bar plus 50dp. Example: a 168px bar and 50dp at
		// density 3 (150px) give 318px, so the spinner travels from 318 plus the start margin to
		// 318 plus the end margin.
		final int swipeOffset = getActionBarHeight() + DimenUtils.dpToPx(getContext(), 50);
		swipeRefresh.setProgressViewOffset(false, swipeOffsetTop + swipeOffset, swipeOffset + progressBarEndMargin);

		//set children views that can support swipe to refresh.
		swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);
		if (appContext.themeManager.isDarkTheme()) {
			swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}

	/**
	 * Pull-to-refresh handler. The spinner is always stopped after 1000ms, whether or not a load
	 * starts, because the list's own progress bar and footer report the actual load.
	 */
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stop animation (This will be after 1 second)
				swipeRefresh.setRefreshing(false);
			}
		}, 1000); // Delay in millis
		// A running load is left alone; the pull then only shows the one-second spinner.
		if (this.loadTask == null || this.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
			if (displayMode == ForumDisplayMode.Subscribed) {
				appContext.forumManager.resetSubscribed(moduleId);
			}
			// Emptying the adapter first makes LoadTopicsTask.onPreExecute see a count of 0 and
			// show the full-screen progress bar.
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);

			}
			// Resetting page to -1 makes the next request ask for page 0, which merges the pinned
			// and announcement topics again and scrolls back to the top.
			page = -1;
			hasMore = true;

			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	/**
	 * Takes a list position that counts the header. ListView keeps child views only for visible
	 * rows, so the child index is position minus the first visible position. Example: first
	 * visible 5 and position 7 give child 2. Off-screen positions return null.
	 */
	public final View getChildViewAt(int position) {
		/**
		 * returns the visible row view at the specified list position, or null
		 */
		try {
			if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
				return listView.getChildAt(position - listView.getFirstVisiblePosition());
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
		return null;
	}

	/**
	 * Fades the progress bar out. The animation alone does not change visibility, so
	 * HideProgressListener sets GONE when it ends. The getView() check skips the fade once the
	 * fragment's view is gone.
	 */
	public final void hideLoadingIndicator() {
		try {
			if (getView() != null) {
				final ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
				final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_out_fast);
				fadeOutAnimation
						.setAnimationListener(new HideProgressListener(pb));
				pb.startAnimation(fadeOutAnimation);
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	/**
	 * Shows the bar at once without animation; a missing view throws inside the try and is only
	 * logged.
	 */
	public final void showLoadingIndicator() {
		try {
			final ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
			pb.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Expects an adapter index; the click listener has already removed the header offset. Passes
	 * "-1" as the parent id.
	 */
	public final void openForumAt(int position) {
		try {
			ForumListItem item = adapter.getItem(position);
			//open subforum
			openSubForum(moduleId, item.forumId, "-1");

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Uses the cached account and board for the module; when the board is not cached the method
	 * returns without navigating.
	 */
	public void openSubForum(Long moduleId, String forumId, String parentId) {
		try {
			//check if forum exists in cache before open
			ForumAccount account = appContext.forumManager.getAccount(moduleId);
			ForumBoard board = appContext.forumManager.getBoard(moduleId, forumId);
			if (board == null)
				return;

			//check whether other forums have this one as parent
			boolean hasChildren = false;
			// Boards flagged subOnly skip the child scan; unless the parentId check matches, they
			// always take the browse branch below.
			if (!board.subOnly) {
				for (ForumBoard b : account.boards) {
					if (b.parentId.equals(forumId)) {
						hasChildren = true;
						break;
					}
				}
			}

			// && binds tighter than ||, so this reads (not subOnly and no children) or parentId ==
			// forumId; only then are the board's topics shown instead of its sub-forums.
			if (!board.subOnly && !hasChildren || parentId == forumId) {
				//no sub-forums, so show the topics of this forum
				Fragment newFragment = new ForumTopicFragment();

				Bundle args = new Bundle();
				args.putString("ARG_FORUM_ID", forumId);
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);

				newFragment.setArguments(args);

				//change to child fragment transactions
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();

				// Replace whatever is in the fragment_container view with this fragment,
				// and add the transaction to the back stack
				transaction.replace(R.id.forum_topic_root_frame, newFragment, "ForumTopicFragment");
				transaction.addToBackStack("ForumTopicFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

				// Commit the transaction
				transaction.commitAllowingStateLoss();
			}
			else {
				//browse the sub-forums
				Fragment newFragment = new ForumBrowseFragment();

				Bundle args = new Bundle();
				// The browse fragment receives the keys ForumId and ModuleId, not the ARG_ keys
				// the topic fragment reads.
				args.putString("ForumId", forumId);
				args.putLong("ModuleId", moduleId);

				newFragment.setArguments(args);

				//change to child fragment transactions
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();

				// Replace whatever is in the fragment_container view with this fragment,
				// and add the transaction to the back stack
				transaction.replace(R.id.forum_browse_root_frame, newFragment, "ForumBrowseFragment");
				transaction.addToBackStack("ForumBrowseFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

				// Commit the transaction
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	/**
	 * Only Topic rows can be shared. The send intent carries the title as subject and "title,
	 * blank line, URL" as text, and the chooser lets the user pick the target app. Errors as well
	 * as exceptions are caught and logged.
	 */
	public final void shareTopic(int position) {
		try {
			ForumListItem item = adapter.getItem(position);
			if (item == null)
				return;

			if (item.type != ForumItemType.Topic)
				return;

			final String topicUrl = ApiCalls.getTopicUrl(currentUser, item.topicId, item.title, item.forumId, item.announcement);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + topicUrl);
			sendIntent.setType("text/plain");

			startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error er) {
			ErrorLogger.logError(er);
		}
	}

	/**
	 * Flips the visible subscribe icon at once, before the server call. The position is an adapter
	 * index, so headerCount is added back to reach the list position that getChildViewAt expects.
	 * If the call fails, ToggleSubscribeTask restores the flag and notifyDataSetChanged redraws
	 * the icon from it.
	 */
	public final void toggleSubscribe(int position) {
		try {
			ForumListItem item = adapter.getItem(position);
			if (item.subscribed) {
				//change icon first
				getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon).setVisibility(View.GONE);
			} else {
				getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon).setVisibility(View.VISIBLE);
			}
			ToggleSubscribeTask task = new ToggleSubscribeTask(position);
			task.execute();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error er) {
			ErrorLogger.logError(er);
		}
	}

	/**
	 * The chosen item is stored in the shared forum session before the host listener is called, so
	 * it is already in place when the listener runs. Forum rows and null items are ignored here.
	 */
	public final void openTopicAt(final int position) {
		try {
			ForumListItem item = adapter.getItem(position);
			if (item == null) {
				return;
			}
			if (item.type != ForumItemType.Topic) {
				return;
			}
			//save selected topic
			appContext.forumSession.selectedItem = item;
			listener.onForumSelected(moduleId, item.forumId, item.topicId);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Ties the search view to the host activity's searchable configuration and makes this fragment
	 * handle submit and close. It is called only from onCreateOptionsMenu when the host is
	 * MainActivity.
	 */
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(info);
			}
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Opens the search results screen for this module. Returning true tells SearchView the submit
	 * was handled, so it does not launch its own search intent. The expanded search field is then
	 * collapsed.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		//open the search results screen
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// false lets SearchView apply its default handling of typed text.
		return false;
	}

	@Override
	public boolean onClose() {
		// false keeps SearchView's default close behaviour of clearing and iconifying the field.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs each time the fragment becomes active. It marks the active screen, wires the host's
	 * search text view to expand the menu search item, and shows that view only when the
	 * configured search bar mode is 2.
	 */
	@Override
	public void onResume() {
		super.onResume();

		appContext.screenManager.setActiveScreen(ArticleViewType.FeedArticleView);
		//Get action search bar from MainActivity and set the handler
		TextView tvSearch = (TextView) getActivity().findViewById(R.id.app_bar_search);
		if (tvSearch != null) {
			tvSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Depends on searchMenuItem having been assigned by onCreateOptionsMenu.
					searchMenuItem.expandActionView();
				}
			});
			if (appContext.configManager.getSearchBarMode() == 2) {
				tvSearch.setVisibility(View.VISIBLE);
			} else {
				tvSearch.setVisibility(View.GONE);
			}
		}
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	/**
	 * Reads the arguments, resolves the module and account, then builds the list. Exceptions
	 * anywhere in this setup are logged and the rest of the setup is skipped.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			final Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			searchQuery = args.getString("ARG_SEARCH_QUERY");
			module = appContext.dbManager.getModule(moduleId);
			currentUser = appContext.forumManager.getAccount(moduleId);
			displayMode = (ForumDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");

			if (args.containsKey("ARG_FORUM_ID"))
				forumId = args.getString("ARG_FORUM_ID");

			View view = getView();
			this.emptyView = (TextView) view.findViewById(R.id.empty);
			listView = (ObservableListView) view.findViewById(R.id.list);
			// headerCount is 0 or 1 and is added to or subtracted from every list position. Only the
			// search and main activities get the spacer.
			this.headerCount = 0;
			//add a spacer header below the action bar
			if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
				this.headerCount = 1;
				int paddingTop = 0;
				if (getActivity() instanceof MainActivity) {
					// MainActivity adds 50dp below its bar. Example: the MainActivity spacer is
					// the bar height plus dpToPx(54), and ForumSearchActivity's is the bar height
					// plus dpToPx(4).
					paddingTop = 50;
				}
				headerView = new View(getActivity());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimenUtils.dpToPx(appContext, paddingTop + 4));
				headerView.setLayoutParams(params);
				headerView.setMinimumHeight(getActionBarHeight());
				headerView.setClickable(true);
				listView.addHeaderView(headerView);
			}
			listView.setScrollViewCallbacks(this);
			fab = (FloatingActionButton) view.findViewById(R.id.float_action_button);
			// The button colours are parsed from the theme in their own try, so a colour string
			// that does not parse loses only the tint, not the rest of this setup.
			try {
				//fabのカラーを設定
				fab.setColorNormal(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor));
				// The pressed colour is the normal colour shaded by 0.2.
				fab.setColorPressed(ColorAlphaUtils.shade(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor), 0.2));
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			if (showFab) {
				fab.setVisibility(View.VISIBLE);
				fab.show(false);
			} else {
				fab.setVisibility(View.GONE);
				fab.hide(false);
			}

			// Signed-out users are sent to sign-in and stop there. Signed-in users open the
			// new-topic screen with request code 4, which onActivityResult watches for.
			fab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!currentUser.isSignedIn()) {
						//show sign in activity
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
						return;
					}
					//new topic
					Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					intent.putExtra("ARG_FORUM_ID", forumId);
					startActivityForResult(intent, 4);
				}

			});

			// Both views stay hidden until a load result decides between the list and the empty
			// message.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			registerForContextMenu(listView);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(this.getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(this.getResources().getColor(R.color.main_text_light));
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// parent.getItemAtPosition uses list positions that count the header, while
					// the adapter does not, so headerCount is subtracted. Example: with the
					// spacer, tapping the first row gives position 1 and adapter index 0.
					ForumListItem item = (ForumListItem) parent.getItemAtPosition(position);
					if (item.type == ForumItemType.Forum) {

						openForumAt(position - headerCount);
					} else {
						openTopicAt(position - headerCount);
					}
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when the last row is visible. Example: first visible 15, 6 visible and
					// 21 in total (which counts the header and footer) gives 15 + 6 = 21, which
					// matches. The existing task must be FINISHED, so this listener never starts
					// the first load.
					if (hasMore && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
						if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
							loadTask = new LoadTopicsTask();
							loadTask.execute();
						}
					}
				}
			});
			if (hasMore) {
				// The footer is not selectable (false) and stays until a load finds no more
				// topics.
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// A task that already exists means the fragment instance outlived its previous view,
			// so the existing adapter is reattached instead of reloading. If that task is still
			// running, its onPostExecute attaches the adapter because the new list has none.
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);

						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);

						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				//Load subforums and topics
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}


		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Only request code 4 with result code 1 reloads. The reset matches onRefresh, but a new load
	 * starts even if one is still running.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 4 && resultCode == 1) {
			// Reload topics if successful posted a topic
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;
			hasMore = true;

			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	/**
	 * info.position counts the header, hence the subtraction. The subscribe toggle is hidden for
	 * signed-out users.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ForumListItem item = adapter.getItem(info.position - headerCount);
			if (item.title != null) {
				menu.setHeaderTitle(item.title);
			}
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);
			MenuItem toggleItem = menu.findItem(R.id.menu_toggle_subscribe);
			if (!currentUser.isSignedIn()) {
				toggleItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item selections are offered to every attached fragment, so a fragment the user
		// cannot see declines with false and lets the visible one handle it.
		if (!getUserVisibleHint())
			return false;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			if (item.getItemId() == R.id.menu_toggle_subscribe) {
				toggleSubscribe(info.position - headerCount);
				// Returning true consumes the selection so it is not dispatched further.
				return true;
			} else if (item.getItemId() == R.id.menu_share) {
				shareTopic(info.position - headerCount);
				return true;
			} else if (item.getItemId() == R.id.menu_jump_to_original_post) {
				return true;
			} else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
				return true;
			} else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu for this fragment.
	 * appContext is set here, before onViewCreated and onActivityCreated use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity){
			mainActivity = ((MainActivity) getActivity());
		}
		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	/**
	 * Builds the menu for the current user and host. The search item ends up visible only when the
	 * user is signed in or guest search is allowed, and the host is MainActivity.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_topic_option_menu, menu);
		try {
			searchMenuItem = menu.findItem(R.id.menu_search);
			int displayStyle = appContext.configManager.getSearchBarMode();
			if (displayStyle == 1) {
				searchMenuItem.setVisible(true);
			}

			if (!currentUser.isSignedIn() && !currentUser.isGuestSearchAllowed()) {
				//hide this option if not signed in and guest search is not allowed
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);
				//only search from the main activity
				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();
					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			}

			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			MenuItem newMenuItem = menu.findItem(R.id.menu_new_thread);
			newMenuItem.setVisible(displayMode == ForumDisplayMode.Browse);
			// This is where showFab is recomputed, so the button appears only in Browse mode, the
			// same rule as the new-thread item.
			showFab = displayMode == ForumDisplayMode.Browse;
			if (showFab) {
				fab.show(false);
			} else {
				fab.hide(false);
			}

			// When the action bar's foreground colour is white the icons are tinted white,
			// otherwise grey600, so they contrast with the bar.
			if (ColorUtils.getForegroundColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				menuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuItem, R.color.white);
				newMenuItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newMenuItem, R.color.white);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.white);
			} else {
				menuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuItem, R.color.grey600);
				newMenuItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newMenuItem, R.color.grey600);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
			}

			MenuItem toggleSubscribe = menu.findItem(R.id.menu_toggle_subscribe);
			// Subscription is toggled only through the row context menu, never from the options
			// menu.
			toggleSubscribe.setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// The refresh item is enabled again each time the menu is prepared.
		MenuItem menuItem = menu.findItem(R.id.menu_refresh);
		menuItem.setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh works like onRefresh without the timed spinner, and also skips when a load is
		// still running.
		if (item.getItemId() == R.id.menu_refresh) {
			if (this.loadTask == null || this.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				if (displayMode == ForumDisplayMode.Subscribed) {
					appContext.forumManager.resetSubscribed(moduleId);
				}
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);

				}
				page = -1;
				hasMore = true;

				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}

		} else if (item.getItemId() == R.id.menu_new_thread) {
			// Same branching as the floating button: signed out goes to sign-in, signed in opens
			// the new-topic screen with request code 4.
			if (!currentUser.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				intent.putExtra("ARG_FORUM_ID", forumId);
				startActivityForResult(intent, 4);
			}
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the host activity has implemented the callback interface
		// If not, it throws an exception
		try {
			// Casting here makes a host that lacks OnForumSelectedListener fail as soon as the
			// fragment attaches, not at the first topic tap.
			listener = (OnForumSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	// The container Activity must implement this interface so the frag can deliver messages
	public interface OnForumSelectedListener {
		/**
		 * Called by ForumTopicFragment when a topic is selected
		 *
		 * @param moduleId
		 * @param forumId
		 * @param topicId
		 */
		void onForumSelected(Long moduleId, String forumId, String topicId);
	}

	/**
	 * Subscribes to or unsubscribes from one topic row. The position is an adapter index, and the
	 * row item is resolved in onPreExecute, before the background step reads it.
	 */
	public class ToggleSubscribeTask extends BackgroundTask<Void, Void, ApiCalls.ForumActionResult> {
		public ForumListItem item;
		public int position;

		public ToggleSubscribeTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showLoadingIndicator();

			try {
				item = adapter.getItem(position);
				if (item == null) {
					// cancel(false) asks the task to stop without interrupting it, for null items
					// and rows that are not topics.
					cancel(false);
					return;
				}
				if (item.type != ForumItemType.Topic) {
					cancel(false);
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public ApiCalls.ForumActionResult doInBackground(Void... params) {
			// toggle local flag first
			try {
				// The local flag is flipped before the call, and the old value picks the call.
				// Example: subscribed true becomes false and unsubscribeTopic is called.
				// Exceptions return null so onPostExecute restores the flag.
				if (item.subscribed) {
					item.subscribed = false;
					return appContext.forumManager.unsubscribeTopic(moduleId, item.topicId);
				} else {
					item.subscribed = true;
					return appContext.forumManager.subscribeTopic(moduleId, item.topicId);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ApiCalls.ForumActionResult result) {
			hideLoadingIndicator();
			// A null result comes from an exception in doInBackground and shows the generic error.
			// A failure with a server message shows that message instead. Either way the local
			// flag and its icon go back to what they were.
			if (result == null || !result.success) {
				// Flipping again restores the value from before doInBackground, and
				// notifyDataSetChanged redraws the icon from it.
				item.subscribed = !item.subscribed;
				adapter.notifyDataSetChanged();
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), (getString(R.string.standard_error_message)), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Loads the next page in the background. Results are kept in fields and merged into the
	 * adapter in onPostExecute.
	 */
	public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
		public List<ForumTopic> topTopics;
		public List<ForumTopic> annTopics;
		public List<ForumTopic> topics;
		public List<ForumBoard> subForums;
		public String errorMessage;
		/**
		 * Starts true; only the StartedBy and RepliedBy modes overwrite it and errorMessage from
		 * an ApiResult.
		 */
		public boolean succeeded = true;

		@Override
		public void onPreExecute() {
			loading = true;
			// Show loading indicator if our adapter is empty
			if (ForumTopicFragment.this.adapter == null || ForumTopicFragment.this.adapter.getCount() == 0) {
				showLoadingIndicator();
			}
		}

		@Override
		public Boolean doInBackground(Void... p) {
			try {

				// page itself advances only in onPostExecute, after the page has been merged, so a
				// failed load asks for the same page again next time.
				int currentPage = page + 1;
				// The forum configuration is loaded on demand the first time a load finds it
				// missing.
				if (currentUser.forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}
				//sign in first if there is no auth token yet
				if (currentUser.authToken == null) {
					if(!appContext.forumManager.hasAuthKeys()){
					String authKey = appContext.authManager.getAuthKey(currentUser);
					String authSecret = appContext.authManager.getAuthSecret(currentUser);
					appContext.forumManager.setAuthKeys(authKey, authSecret);
					}
					appContext.forumManager.signIn(moduleId);
				}

				//load subforums and topics of the next page
				if (displayMode == ForumDisplayMode.Browse) {
					//pinned and announcement topics are loaded with the first page
					if(currentPage==0) {
						//get topic type TOP
						topTopics = appContext.forumManager.getTopics(moduleId, forumId, currentPage, pageSize, "TOP");
						//get topic type ANN
						annTopics = appContext.forumManager.getTopics(moduleId, forumId, currentPage, pageSize, "ANN");
					}

					// The empty filter string asks for the ordinary topic list of the current
					// page.
					topics = appContext.forumManager.getTopics(moduleId, forumId, currentPage, pageSize, "");
				} else if (displayMode == ForumDisplayMode.Subscribed) {
					topics = appContext.forumManager.getSubscribedTopics(moduleId, currentPage, pageSize);
					//subscribed forums are only loaded with the first page
					if (currentPage == 0) {
						appContext.forumManager.syncSubscribedForums(moduleId);
						subForums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (displayMode == ForumDisplayMode.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId, currentPage, pageSize, userName, userId);
				} else if (displayMode == ForumDisplayMode.Unread) {
					topics = appContext.forumManager.getUnreadTopics(moduleId, currentPage, pageSize);
				} else if (displayMode == ForumDisplayMode.Timeline) {
					topics = appContext.forumManager.getLatestTopics(moduleId, currentPage, pageSize);
				} else if (displayMode == ForumDisplayMode.StartedBy) {
					// These two modes take no page arguments and return everything in one call, so
					// hasMore is cleared. A null ApiResult leaves topics null, which onPostExecute
					// shows as the empty view.
					ApiCalls.ApiResult<List<ForumTopic>> apiResult = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
					if (apiResult != null) {
						topics = apiResult.data;
						succeeded = apiResult.success;
						errorMessage = apiResult.message;
					}
					hasMore = false;
				} else if (displayMode == ForumDisplayMode.RepliedBy) {
					ApiCalls.ApiResult<List<ForumTopic>> apiResult = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
					if (apiResult != null) {
						topics = apiResult.data;
						succeeded = apiResult.success;
						errorMessage = apiResult.message;
					}
					hasMore = false;
				} else if (displayMode == ForumDisplayMode.Search) {
					topics = appContext.forumManager.searchTopics(moduleId, currentPage, pageSize, searchQuery);
				}

				// true only means no exception was thrown; topics can still be null, for instance
				// when no mode branch matched.
				return true;
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return false;
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Boolean result) {
			try {
				//check if activity has exited by pressing back button
				if (!isAdded()) {
					return;
				}
				// On an API failure the rows already loaded stay visible if there are any,
				// otherwise the empty message is shown; the server message is shown only when it
				// is not empty.
				if (!succeeded) {
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
					}
					if (adapter != null && adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					hideLoadingIndicator();
					return;
				}
				if (result != null && result) {
					// With nothing returned, page is not advanced, so the next load asks for the
					// same page again.
					if (topics == null && subForums == null) {

						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);

						hideLoadingIndicator();
						return;
					}
					// page is advanced only here, after a successful fetch with data.
					page++;

					if(page==0) {
						//add top and ann topics as can be loaded together
						int topAt = 0, annAt = 0;
						if(topTopics!=null && topTopics.size()>0){
							// Each pinned topic goes in after the ones before it, keeping the forum's
							// order. The announcement loop then inserts in front of them the same way.
							// Example: top [A, B], ann [C, D] and page [x] give [C, D, A, B, x].
							// This merge happens only when page 0 is loaded, and deleted entries
							// are skipped.
							for(ForumTopic t : topTopics){
								if (t.deleted) continue;
								//set top topic flag
								t.sticky=true;
								topics.add(topAt++, t);
							}
						}
						if(annTopics!=null && annTopics.size()>0) {
							for(ForumTopic t : annTopics){
								if (t.deleted) continue;
								//set announcement flag
								t.announcement=true;
								topics.add(annAt++, t);
							}
						}
					}

					// Sub-forum rows come first, then topic rows, in the order the merged topic
					// list gives them.
					List<ForumListItem> items = new ArrayList<ForumListItem>();
					//add subforums first
					if (subForums != null && subForums.size() > 0) {
						for (ForumBoard f : subForums) {
							ForumListItem forumItem = new ForumListItem();
							forumItem.type = ForumItemType.Forum;
							forumItem.forumId = f.forumId;
							forumItem.forumName = f.name;
							forumItem.forumDescription = f.description;
							forumItem.hasNewPost = f.hasNewPost;
							forumItem.forumIconUrl = f.iconUrl;
							items.add(forumItem);
						}
					}

					//then add topics
					for (ForumTopic t : topics) {
						ForumListItem forumItem = new ForumListItem();
						forumItem.type = ForumItemType.Topic;
						forumItem.forumId = t.forumId;
						forumItem.topicId = t.topicId;
						forumItem.title = t.title;
						forumItem.sticky = t.sticky;
						forumItem.announcement = t.announcement;
						forumItem.closed = t.closed;
						forumItem.deleted = t.deleted;
						forumItem.replyCount = t.replyCount;
						forumItem.hasNewPost = t.hasNewPost;
						forumItem.viewCount = t.viewCount;
						forumItem.lastPosterName = t.lastPosterName;
						forumItem.authorName = t.authorName;
						forumItem.posterName = t.posterName;
						forumItem.likeCount = t.likeCount;
						forumItem.lastPostDate = t.lastPostDate;
						forumItem.postDate = t.postDate;
						forumItem.shortContent = t.shortContent;
						forumItem.avatarUrl = t.avatarUrl;
						forumItem.subscribed = t.subscribed;
						forumItem.approved = t.approved;
						forumItem.canDelete = t.canDelete;
						forumItem.canClose = t.canClose;
						forumItem.canStick = t.canStick;
						forumItem.canMove = t.canMove;
						forumItem.canApprove = t.canApprove;
						forumItem.canRename = t.canRename;
						forumItem.canSubscribe = t.canSubscribe;

						items.add(forumItem);

					}

					// The first result creates the adapter with the theme's topic row layout. The
					// ArrayAdapter resource passed with it is not what getView inflates.
					if (adapter == null) {
						if (appContext.themeManager.isDarkTheme()) {
							adapter = new TopicAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_dark);
						} else {
							adapter = new TopicAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_light);
						}
						listView.setAdapter(adapter);
					} else {
						// Later pages are appended. A list recreated with a new view has no
						// adapter yet and gets this one attached.
						adapter.addAll(items);
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}
					}
					// If fewer items than a page came back, then set hasMore to false so
					// we can stop trying to load more items
					if (topics.size() < pageSize) {
						hasMore = false;
					}

					if (!hasMore) {
						// Remove footer since there are no more items to load
						listView.removeFooterView(footerView);
					}

					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					// Scroll to the top after the first page is loaded
					if (page == 0) {

						// After a refresh or first load, the list shows its first row right below
						// the spacer header.
						listView.setSelectionAfterHeaderView();
					}
					loading = false;

					hideLoadingIndicator();
				} else {
					// false here comes from an exception in doInBackground, so only the generic
					// error message can be shown.
					Toast.makeText(getActivity(), (getString(R.string.standard_error_message)), Toast.LENGTH_LONG).show();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					hideLoadingIndicator();
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

		}
	}

	/**
	 * Caches the row's child views in the row's tag. Forum rows fill only boardIcon and
	 * boardTitle; topic rows fill all the others.
	 */
	public class TopicViewHolder {
		public TextView title;
		public TextView author;
		public TextView replyCount;
		public ImageView replyIcon;
		public ImageView breaker;
		public TextView likeCount;
		public ImageView likeIcon;
		public ImageView breaker3;
		public TextView viewCount;
		public ImageView viewIcon;
		public ImageView breaker2;
		public ImageView subscribeIcon;
		public SimpleDraweeView avatar;
		public TextView shortContent;
		public TextView time;
		public ImageView stickyIcon;
		public ImageView announcementIcon;
		public ImageView closedIcon;
		public RelativeLayout forumTitleLayout;
		public TextView forumTitle;
		public TextView boardTitle;
		public ImageView boardIcon;
	}

	/**
	 * Builds two kinds of rows from ForumListItem, sub-forums and topics, using the theme and the
	 * current user's unread support to colour them.
	 */
	public class TopicAdapter extends ArrayAdapter<ForumListItem> {

		public ApplicationContext appContext;
		public int layoutResId;
		public LayoutInflater inflater;

		/**
		 * resId is the topic row layout that getView inflates; topicsViewResourceId is only handed
		 * to ArrayAdapter.
		 */
		public TopicAdapter(Context context, int topicsViewResourceId, List<ForumListItem> objects, int resId) {
			super(context, topicsViewResourceId, objects);
			this.appContext = (ApplicationContext) context.getApplicationContext();
			this.layoutResId = resId;
			this.inflater = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {
			ForumListItem item = adapter.getItem(position);

			// The item type's ordinal is the view type, so ListView recycles forum rows only as
			// forum rows and topic rows only as topic rows.
			return item.type.ordinal();
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires every view type to be in the range 0 to this count minus one, so
			// ForumItemType ordinals used here must be 0 or 1.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder;
			if (getItemViewType(position) == ForumItemType.Forum.ordinal()) {
				try {
					if (convertView == null) {
						if (appContext.themeManager.isDarkTheme()) {
							convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}
						holder = new TopicViewHolder();
						holder.boardIcon = (ImageView) convertView.findViewById(R.id.icon);
						holder.boardTitle = (TextView) convertView.findViewById(R.id.title);

						convertView.setTag(holder);
					} else {
						holder = (TopicViewHolder) convertView.getTag();
					}
					final ForumListItem item = adapter.getItem(position);

					//show subforum name
					holder.boardTitle.setText(item.forumName);

					//change color according to theme
					if (appContext.themeManager.isDarkTheme()) {
						// A row is dimmed to the footer colour only when the forum tracks unread
						// posts, the user is signed in and the item has no new post; otherwise it
						// uses the title colour.
						if (currentUser.isUnreadSupported() && currentUser.isSignedIn() && !item.hasNewPost) {
							holder.boardTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							holder.boardIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.boardTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							holder.boardIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (currentUser.isUnreadSupported() && currentUser.isSignedIn() && !item.hasNewPost) {
							holder.boardTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							holder.boardIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.boardTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							holder.boardIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			} else {
				try {
					if (convertView == null) {
						convertView = inflater.inflate(layoutResId, null, false);
						holder = new TopicViewHolder();
						holder.title = (TextView) convertView.findViewById(R.id.topictitle);
						holder.replyCount = (TextView) convertView.findViewById(R.id.reply_num);
						holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
						holder.breaker = (ImageView) convertView.findViewById(R.id.breaker);
						holder.likeCount = (TextView) convertView.findViewById(R.id.like_num);
						holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
						holder.breaker3 = (ImageView) convertView.findViewById(R.id.breaker3);
						holder.viewCount = (TextView) convertView.findViewById(R.id.view_num);
						holder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
						holder.breaker2 = (ImageView) convertView.findViewById(R.id.breaker2);
						holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);
						holder.author = (TextView) convertView.findViewById(R.id.topicauthor);
						holder.shortContent = (TextView) convertView.findViewById(R.id.shortcontent);
						holder.time = (TextView) convertView.findViewById(R.id.topictime);
						holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
						holder.stickyIcon = (ImageView) convertView.findViewById(R.id.topic_sticky);
						holder.announcementIcon = (ImageView) convertView.findViewById(R.id.topic_ann);
						holder.closedIcon = (ImageView) convertView.findViewById(R.id.close);
						holder.forumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
						holder.forumTitle = (TextView) convertView.findViewById(R.id.forumtitle);

						convertView.setTag(holder);
					} else {
						holder = (TopicViewHolder) convertView.getTag();
					}
					final ForumListItem item = adapter.getItem(position);

					//change color according to theme
					if (appContext.themeManager.isDarkTheme()) {
						if (currentUser.isUnreadSupported() && currentUser.isSignedIn() && !item.hasNewPost) {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}

					} else {
						if (currentUser.isUnreadSupported() && currentUser.isSignedIn() && !item.hasNewPost) {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}

					}
					// The strike-through is set or cleared on every bind because a recycled row
					// may still carry it from a deleted topic.
					if (item.deleted) {
						holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}
					holder.title.setText(item.title);

					if (appContext.themeManager.isDarkTheme()) {

						holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}

					//use the last poster name, else the author name, else the poster name
					String authorName = item.lastPosterName;
					if (authorName == null) {
						authorName = item.authorName;
					}
					if (authorName == null) {
						authorName = item.posterName;
					}

					if (authorName == null) {
						//show empty authorname if null
						holder.author.setText("");
					} else {
						holder.author.setText(authorName);
					}
					int viewNum = item.viewCount;
					// Counts of zero or below hide both the number and its icon; the like count
					// also controls breaker3.
					if (viewNum > 0) {
						holder.viewCount.setText(String.valueOf(viewNum));
						holder.viewCount.setVisibility(View.VISIBLE);
						holder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						holder.viewCount.setVisibility(View.GONE);
						holder.viewIcon.setVisibility(View.GONE);
					}
					int postNum = item.replyCount;
					if (postNum > 0) {
						holder.replyCount.setText(String.valueOf(postNum));
						holder.replyCount.setVisibility(View.VISIBLE);
						holder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.replyCount.setVisibility(View.GONE);
						holder.replyIcon.setVisibility(View.GONE);
					}

					int likeNum = item.likeCount;

					if (likeNum > 0) {
						holder.likeCount.setText(String.valueOf(likeNum));
						holder.likeCount.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
						holder.breaker3.setVisibility(View.VISIBLE);
					} else {
						holder.likeCount.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
						holder.breaker3.setVisibility(View.GONE);
					}

					//show last post date or post date if last is null
					Date topicDate = item.lastPostDate;
					if (topicDate == null) {
						topicDate = item.postDate;
					}

					if (topicDate != null) {
						holder.time.setVisibility(View.VISIBLE);
						// Topics from today show only the time, older ones the date, both in the
						// device's default time zone.
						if (DateUtils.isSameDay(topicDate, new Date())) {
							holder.time.setText(DateUtils.formatTime(appContext, topicDate, TimeZone.getDefault()));
						} else {
							holder.time.setText(DateUtils.formatDate(appContext, topicDate, TimeZone.getDefault()));
						}
					} else {
						// The time view stays visible even when empty, so it always counts as
						// visible in the separator logic below.
						holder.time.setVisibility(View.VISIBLE);
						holder.time.setText("");
					}

					//set content
					if (item.shortContent != null && item.shortContent.length() > 0) {
						holder.shortContent.setText(item.shortContent);
						holder.shortContent.setVisibility(View.VISIBLE);
					} else {
						holder.shortContent.setVisibility(View.GONE);
					}

					//set avatar image
					Uri uri;
					// Without a URL the themed default avatar is set, which also replaces any
					// image left on a recycled row.
					if (item.avatarUrl != null && item.avatarUrl.length() > 0) {
						uri = Uri.parse(item.avatarUrl);
						holder.avatar.setImageURI(uri);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							holder.avatar.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.avatar.setImageResource(R.drawable.default_avatar_light);
						}
					}

					if (item.closed) {
						holder.closedIcon.setVisibility(View.VISIBLE);
					} else {
						holder.closedIcon.setVisibility(View.GONE);
					}

					if (item.sticky) {
						holder.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.stickyIcon.setVisibility(View.GONE);
					}

					if (item.announcement) {
						holder.announcementIcon.setVisibility(View.VISIBLE);
					} else {
						holder.announcementIcon.setVisibility(View.GONE);
					}

					// Separators are cleared, then shown by how many of the reply, view and time
					// sections are visible: 3 shows both, 2 shows breaker only when time is the
					// hidden one and otherwise breaker2, and 0 or 1 shows none. Example: no
					// replies, 12 views and a time give 2, so only breaker2.
					holder.breaker.setVisibility(View.GONE);
					holder.breaker2.setVisibility(View.GONE);
					int count = (holder.replyCount.getVisibility() == View.VISIBLE) ? 1 : 0;
					count += (holder.viewCount.getVisibility() == View.VISIBLE) ? 1 : 0;
					count += (holder.time.getVisibility() == View.VISIBLE) ? 1 : 0;
					if (count == 3) {
						//all three sections visible
						holder.breaker.setVisibility(View.VISIBLE);
						holder.breaker2.setVisibility(View.VISIBLE);
					} else if (count == 2) {
						//one section hidden
						if (holder.replyCount.getVisibility() == View.VISIBLE && holder.viewCount.getVisibility() == View.VISIBLE && holder.time.getVisibility() == View.GONE) {
							holder.breaker.setVisibility(View.VISIBLE);
							holder.breaker2.setVisibility(View.GONE);
						} else {
							holder.breaker.setVisibility(View.GONE);
							holder.breaker2.setVisibility(View.VISIBLE);
						}
					}

					// The icon is always redrawn from the flag, which is how a failed subscribe
					// toggle reverts on screen after notifyDataSetChanged.
					if (item.subscribed) {
						holder.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.subscribeIcon.setVisibility(View.GONE);
					}

				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			}
			return convertView;
		}

	}

	/**
	 * Hides the given progress bar once its fade-out ends, so the bar stops taking space after the
	 * animation.
	 */
	public class HideProgressListener implements Animation.AnimationListener {

		public ProgressBar pb;

		public HideProgressListener(ProgressBar progressBar) {
			this.pb = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		/**
		 * Sets the ProgressBar visibility to GONE when animation ends.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * Called when a scroll gesture ends. UP hides the floating button (only in Browse mode) and
	 * the main toolbar, and DOWN shows them. The toolbar change is reported to uiStateManager only
	 * when its visibility actually changes; other states do nothing.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (showFab && !fab.isHidden()) {
				fab.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (showFab && fab.isHidden()) {
				fab.show(true);
			}
		}

		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarVisible()) {
					mainActivity.hideToolbar(null);
					appContext.uiStateManager.onToolbarHidden();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarVisible()) {
					mainActivity.showToolbar(null);
					appContext.uiStateManager.onToolbarShown();
				}
			}
		}

	}

	@Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }
}
