/*
 * Shows a paged list of forum conversations for one module and passes a tapped conversation to the
 * hosting activity. onActivityCreated sets up the list, a header spacer and a loading footer, then
 * starts a ConversationLoadTask. That task fetches page `page + 1` in the background, and on
 * success increments `page`, creates or extends the ConversationAdapter, and switches between the
 * list and the empty view. Scrolling to the end, the refresh menu item, or a result from the
 * new-conversation screen start further loads; the last two first clear the adapter and reset
 * `page` to -1 and `hasMore` to true. The fields page, hasMore, adapter and loadTask are state
 * shared between the UI callbacks and the task. The scroll and refresh paths only start a new task
 * once the previous one has FINISHED.
 */
package app.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import api.ApiCalls.ApiResult;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.portal.berita.islam.oce.R;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;
import model.ConversationPage;
import model.ForumAccount;
import model.ForumConversation;
import common.BackgroundTask;
import common.BackgroundTask.TaskStatus;
import common.MenuIconTinter;
import util.ColorUtils;
import util.DateUtils;
import util.DimenUtils;
import util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The hosting activity must implement ConversationBoxListener; onAttach enforces this with a cast
 * that throws otherwise.
 */
public class ConversationBoxFragment extends Fragment {
	public ApplicationContext appContext;
	public ConversationLoadTask loadTask;
	public ConversationAdapter adapter;
	public ForumAccount userSession;
	public ConversationBoxListener listener;
	public ListView listView;
	public TextView emptyView;
	public View footerView;
	/**
	 * Read from the ARG_MODULE_ID argument, then passed to every forumManager call and to the
	 * sign-in and new-conversation intents.
	 */
	public long moduleId;

	/**
	 * Index of the last page loaded successfully; -1 means nothing is loaded yet, so the first
	 * task requests page 0. After two successful loads it is 1, and the next request asks for page
	 * 2.
	 */
	public int page = -1;
	/**
	 * Rows requested per call; a page shorter than this marks the end of the list.
	 */
	public int pageSize = 20;
	/**
	 * Cleared once a short page arrives; it stops scroll-triggered loads and causes the footer to
	 * be removed.
	 */
	public boolean hasMore = true;
	public boolean loading = false;

	public interface ConversationBoxListener {
		void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, falling back to -1 when it is not a
	 * dimension; the TypedArray is recycled before returning.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int actionBarHeight;
		int[] abSzAttr = new int[] { R.attr.actionBarSize };
		TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
		actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
		typedArray.recycle();
		return actionBarHeight;
	}

	/**
	 * Fades the progress bar out, and the listener sets it to GONE when the animation ends.
	 * Nothing happens once the view is gone, and any error is only logged.
	 */
	public final void fadeOutProgress() {

		try {

			if (getView() != null) {

				ProgressBar p = (ProgressBar) getView().findViewById(
						R.id.progress);
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new ProgressFadeOutListener(p));
				p.startAnimation(fadeOut);

			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		try {
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			ActionBar ab = activity.getSupportActionBar();

			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(true);

			// Get arguments
			Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			// The account looked up here later decides whether the new-conversation item opens
			// sign-in or the compose screen.
			userSession = appContext.forumManager.getAccount(moduleId);

			emptyView = (TextView) view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);

			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_light));
			}

			listView = (ListView) view.findViewById(R.id.list);
			// Both the list and the empty view start hidden; the load result decides which one
			// becomes visible.
			listView.setVisibility(View.GONE);

			// Add padding for the transparent Actionbar
			View transparentView = new View(getActivity());
			// The spacer is the action bar height plus 2dp so the first row is not covered by the
			// transparent action bar. Because it is a header, adapter positions shift by one, and
			// openConversation subtracts that.
			transparentView.setLayoutParams(new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT, getActionBarHeight()
							+ DimenUtils.dpToPx(appContext, 2.0F)));
			transparentView.setMinimumHeight(getActionBarHeight());
			transparentView.setClickable(true);
			listView.addHeaderView(transparentView);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					openConversation(position);

				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (!hasMore) {
						return;
					}

					if ((visibleItemCount > 0) && (totalItemCount > 0)) {
						// The end is reached when the last visible row is the last row. For
						// example, 0 + 12 == 12, where the total also counts the header and footer
						// rows.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							// Requires the previous task to have FINISHED, so at most one
							// scroll-triggered load runs at a time, and none is started while
							// loadTask is still null.
							if (!loading && loadTask != null
									&& loadTask.getStatus() == TaskStatus.FINISHED) {
								loadTask = new ConversationLoadTask();
								loadTask.execute();
							}
						}
					}
				}
			});

			// Add footer view
			if (hasMore) {
				// The footer is added only while more pages may exist and is not selectable;
				// onPostExecute removes it once hasMore turns false.
				footerView = LayoutInflater.from(getActivity()).inflate(
						R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// When this instance rebuilds its view with a task already created, a finished task's
			// adapter is reattached instead of refetching. A task still running attaches the
			// adapter itself in onPostExecute.
			if (loadTask != null) {
				if (loadTask.getStatus() == TaskStatus.FINISHED) {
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
						// With no adapter yet, this sets a null adapter and shows the empty view.
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 matches the new-conversation launch in onOptionsItemSelected; result code
		// 1 triggers a full reload from page 0.
		if (requestCode == 8 && resultCode == 1) {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			// Reset page
			page = -1;
			hasMore = true;
			loadTask = new ConversationLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ConversationBoxListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			MenuItem newConversationItem = menu
					.findItem(R.id.menu_new_conversation);
			// Icons are tinted white when the action bar background calls for a white foreground,
			// and grey600 otherwise.
			if (ColorUtils.getForegroundColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, R.color.white);

				newConversationItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newConversationItem, R.color.white);

			} else {
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, R.color.grey600);

				newConversationItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newConversationItem, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id == R.id.menu_new_conversation) {

			// Users who are not signed in go to the sign-in screen. Signed-in users get the
			// compose screen, started for result with code 8 so that onActivityResult can reload
			// the list.
			if (!userSession.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				getActivity().startActivityForResult(intent, 8);
			}
		} else if (id == R.id.menu_refresh) {
			// Only refresh when loadTask is null or FINISHED
			if (loadTask == null
					|| loadTask.getStatus() == TaskStatus.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				// Reset page
				page = -1;
				hasMore = true;
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
		}
		// Returns the superclass's result whichever item was handled.
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_refresh);
		// The refresh item is re-enabled every time the menu is prepared.
		item.setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final void showProgress() {
		try {
			ProgressBar p = (ProgressBar) getView().findViewById(R.id.progress);
			p.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Adapter position is list position minus one because of the header. The conversation is
	 * stored in forumSession before the listener receives its id.
	 */
	public final void openConversation(int position) {
		// Get the selected conversation; position includes the header view
		ForumConversation currentConversation = (ForumConversation) adapter
				.getItem(position - 1);
		appContext.forumSession.selectedConversation = currentConversation;
		listener.onConversationSelected(moduleId, currentConversation.id);
	}

	public class ConversationLoadTask
			extends
			BackgroundTask<Void, Void, ApiResult<ConversationPage>> {

		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			showProgress();
		}

		@Override
		public ApiResult<ConversationPage> doInBackground(Void... params) {
			try {
				// The local copy leaves the field unchanged until onPostExecute succeeds, so a
				// failed load asks for the same page again next time.
				int page = ConversationBoxFragment.this.page + 1;
				return appContext.forumManager
						.getConversations(moduleId, page, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			// A null result sends onPostExecute to its error branch, which shows a toast.
			return null;
		}

		@Override
		public void onPostExecute(ApiResult<ConversationPage> result) {
			// It is possible that this fragment is removed, so we need to check
			// if it is detached or not.
			if (!isAdded())
				return;

			if (result != null && result.success && result.data != null
					&& result.data.conversations != null
					&& result.data.conversations.size() >= 0) {

				// page only advances on success; an empty but successful page still counts as
				// loaded.
				page++;

				// Create adapter if not already exists
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext,
								R.layout.forum_conversation_box,
								result.data.conversations,
								R.layout.forum_conversation_box_card_dark);

					} else {
						adapter = new ConversationAdapter(appContext,
								R.layout.forum_conversation_box,
								result.data.conversations,
								R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.data.conversations);

					// Attach the adapter if the list has none yet
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// With pageSize 20, a page of 7 ends paging. A final page of exactly 20 needs one
				// more request returning 0 rows before paging ends.
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// Scroll to top for first load
				if (page == 0) {
					listView.setSelectionAfterHeaderView();
				}

				loading = false;
				fadeOutProgress();
			} else {
				// On failure, page and hasMore stay as they were. The toast shows the server
				// message, or the standard error text when that message is missing or empty.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				String message = (result != null && result.message != null && result.message
						.length() > 0) ? result.message
						: getString(R.string.standard_error_message);
				Toast t = Toast.makeText(getActivity(), message,
						Toast.LENGTH_LONG);
				t.show();
			}

			// Runs in both branches, so the progress bar is hidden after success and after
			// failure.
			fadeOutProgress();
		}

		@Override
		public void onProgressUpdate(Void... progress) {
		}
	}

	/**
	 * getView ignores the resource id passed to super and inflates `layoutRes`, the dark or light
	 * card layout chosen by the caller.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
		public List<ForumConversation> items;

		public ApplicationContext appContext;
		public LayoutInflater inflater;

		public int layoutRes;

		public ConversationAdapter(Context context, int textViewResourceId,
				List<ForumConversation> conversations, int layoutRes) {
			super(context, textViewResourceId, conversations);
			this.appContext = (ApplicationContext) context
					.getApplicationContext();
			this.items = conversations;
			this.layoutRes = layoutRes;
			inflater = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Recycled rows reuse the holder stored in their tag, so findViewById runs only
				// when a row is first inflated.
				ConversationViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(layoutRes, null, false);
					holder = new ConversationViewHolder();
					holder.authorView = (TextView) convertView
							.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) convertView
							.findViewById(R.id.conversationtime);
					holder.titleView = (TextView) convertView
							.findViewById(R.id.conversationtitle);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.shortcontent);
					holder.avatarView = (SimpleDraweeView) convertView
							.findViewById(R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ConversationViewHolder) convertView.getTag();
				}

				// position here excludes the header, since ListView translates positions before
				// asking the adapter.
				ForumConversation o = items.get(position);
				String author = null;
				// Set avatar
				HashMap<String, Object> extras = o.extras;
				if (extras != null) {
					String iconUrl = null;
					if (extras.containsKey(o.key)) {
						HashMap<String, Object> extra =
								(HashMap<String, Object>) o.extras.get(o.key);
						if (extra.containsKey("icon_url")) {
							iconUrl = (String) extra.get("icon_url");
						}
						if (extra.containsKey("username")) {
							author = new String((byte[]) extra.get("username"));
						}
					}

					if (iconUrl != null && iconUrl.length() > 0) {
						// Passing the old controller lets Fresco reuse it on recycled rows.
						// Without an icon URL, a default avatar matching the theme is shown.
						Uri uri = Uri.parse(iconUrl);
						DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(holder.avatarView.getController()).build();
						holder.avatarView.setController(controller);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							holder.avatarView
									.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.avatarView
									.setImageResource(R.drawable.default_avatar_light);
						}
					}
				}

				// Set Author
				if (author == null) {
					// When no username was found in extras, the conversation's key is shown as the
					// author.
					author = o.key;
				}
				holder.authorView.setText(author);

				// Set date time
				if (o.date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// Dates from today show only the time, and older ones show the date, both in
					// the device's default time zone.
					if (DateUtils.isSameDay(o.date, new Date())) {
						holder.timeView
								.setText(DateUtils.formatTime(appContext, o.date,
										TimeZone.getDefault()));
					} else {
						holder.timeView
								.setText(DateUtils.formatDate(appContext, o.date,
										TimeZone.getDefault()));
					}
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					// The text is cleared so a recycled row does not keep the previous
					// conversation's time.
					holder.timeView.setText("");
				}

				// Set text colors
				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_title));

					holder.timeView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));

				} else {

					holder.titleView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_title));

					holder.timeView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
				}

				// Set Title
				String title = o.title;
				// A missing or empty title hides the title row entirely.
				if (title != null && title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(o.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}


			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// The view is returned even if binding threw, so a failed row still appears.
			return convertView;
		}

	}

	/**
	 * Caches the row's child views between getView calls.
	 */
	public class ConversationViewHolder {
		public TextView titleView;
		public TextView authorView;
		public SimpleDraweeView avatarView;
		public TextView contentView;
		public TextView timeView;
	}

	/**
	 * Keeps the progress bar to hide once its fade-out animation ends.
	 */
	public class ProgressFadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressFadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
