/*
 * Loads one forum module's statistics in the background and shows them as a single card, with one
 * row per count the server returned. onCreate keeps the application context and turns on the
 * options menu, and onCreateView inflates a dark or light layout. onActivityCreated then reads the
 * module id, looks up the account, hides both result views and starts StatsLoadTask. The task
 * shows the progress bar, signs in if needed, fetches the statistics, and then fills the card or
 * shows the empty view before fading the progress bar out. The refresh menu item and activity
 * result code 111 both start a new task.
 */
package app.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.portal.berita.islam.oce.R;

import api.ApiCalls;
import model.ForumAccount;
import model.StatisticsData;
import common.BackgroundTask;
import common.MenuIconTinter;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;
import model.StatisticsItem;
import util.ColorUtils;
import util.ErrorLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends Fragment
{
	public ApplicationContext appContext;
	
	/**
	 * Holds the most recent load task. The refresh item checks its status before starting another
	 * one, but onActivityCreated and onActivityResult replace it without checking.
	 */
	public StatsLoadTask statsTask;
	public CardViewNative statsCard;
	public TextView emptyView;
	public ForumAccount account;
	/**
	 * Read from the fragment arguments in onActivityCreated and passed to every forumManager call,
	 * so it picks the forum used for sign-in and statistics.
	 */
	public long moduleId;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    
	    // The fragment must be created with an arguments Bundle; if the key is absent,
	    // Bundle.getLong returns 0.
	    moduleId = getArguments().getLong("ARG_MODULE_ID");
	    account = appContext.forumManager.getAccount(this.moduleId);
		
		// These views are looked up through the activity, so its layout must already hold them.
		// Both stay hidden until onPostExecute decides which one to show.
		statsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
			
		statsTask = new StatsLoadTask();
		statsTask.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result)
	{
	    super.onActivityResult(requestCode, resultCode, result);
	    // Any result for request code 111 reloads the statistics; the result code and the returned
	    // Intent are ignored.
	    if (requestCode == 111)
	    {
	    	statsTask = new StatsLoadTask();
	    	statsTask.execute();	    	
	    }	    
	}   	

	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);		
	    this.setHasOptionsMenu(true);
	    // onCreateView, onCreateOptionsMenu and onActivityCreated all dereference appContext, so
	    // this assignment must happen before any of them run.
	    this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
	    
	    inflater.inflate(R.menu.forum_statistics_option_menu, menu);
	    
	    try 
		{
	    	// tint icon
	    	MenuItem refreshItem;
	  	  	refreshItem = menu.findItem(R.id.menu_refresh);		    
			// The refresh icon is tinted white when the action bar colour calls for a white
			// foreground, and grey600 otherwise. Any failure is logged and the untinted menu stays
			// usable.
			if (ColorUtils.getForegroundColor(this.appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE)
			{
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(this.appContext, refreshItem, R.color.white);
			}
			else
			{
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(this.appContext, refreshItem, R.color.grey600);
			}		    	  	    	  		    	  		
		} 
	    catch (Exception ex) 
	    {
	    	ErrorLogger.log(ex);
	  	}	    	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = null;
		// The layout is inflated without a parent, so the fragment container attaches it later.
		if (this.appContext.themeManager.isDarkTheme())
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	  
	  switch (item.getItemId()) 
	  {
	  	case R.id.menu_refresh:
	  		// A new load starts only if none has run yet or the last one has finished, so taps
	  		// during a running load are ignored. The super call's return value is passed on
	  		// unchanged.
	  		if ((statsTask == null) || (statsTask.getStatus() == BackgroundTask.TaskStatus.FINISHED))
	  		{
		  		statsTask = new StatsLoadTask();
		  		statsTask.execute();	  			
	  		}
	  		break;
	  }
	  return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onResume()
	{
		// Menu
		super.onResume();
		setMenuVisibility(true);
	}
		
	public class StatsLoadTask extends BackgroundTask<Void, Void, ApiCalls.ApiResult<StatisticsData>> 
	{
		@Override
		public void onPreExecute() 
		{
			// Progress Bar
			showProgress();
		}

		@Override
		public ApiCalls.ApiResult<StatisticsData> doInBackground(Void... params) 
		{
			try
			{
				// Signs in only when the account has no auth token; the statistics request is made
				// in either case. Any exception becomes null, which onPostExecute treats as a
				// failure with no toast.
				if (account.authToken == null)
					appContext.forumManager.signIn(moduleId);
				return appContext.forumManager.getStatistics(moduleId);
			}
			catch (Exception e)
			{
				ErrorLogger.log(e);
				return null;
			}
		}
		
		@Override
		public void onProgressUpdate(Void... values) {
			
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPostExecute(ApiCalls.ApiResult<StatisticsData> data) 
		{
			// The task can finish after the fragment is detached. In that case it returns before
			// touching any views, including the progress fade-out.
			if (!StatisticsFragment.this.isAdded())
    			return;
			
			// Success needs both the success flag and a payload. Each non-null count becomes a row
			// in a fixed order: threads, posts, members, active members, online, guests. A null
			// count is skipped. DecimalFormat groups digits by the default locale, so 1234567
			// shows as "1,234,567" under a US locale.
			if (data != null && data.success && data.data != null)
			{
				DecimalFormat formatter = new DecimalFormat();
				
				List<StatisticsItem> stats = new ArrayList<StatisticsItem>();
				if (data.data.totalThreads != null)
				{
					StatisticsItem totalThread = new StatisticsItem();
					totalThread.label = getString(R.string.total_threads);
					totalThread.value = formatter.format(data.data.totalThreads);
					stats.add(totalThread);
				}
				if (data.data.totalPosts != null)
				{
					StatisticsItem totalPost = new StatisticsItem();
					totalPost.label = getString(R.string.total_posts);
					totalPost.value = formatter.format(data.data.totalPosts);
					stats.add(totalPost);
				}
				if (data.data.totalMembers != null)
				{
					StatisticsItem totalMember = new StatisticsItem();
					totalMember.label = getString(R.string.total_members);
					totalMember.value = formatter.format(data.data.totalMembers);
					stats.add(totalMember);
				}
				if (data.data.activeMembers != null)
				{
					StatisticsItem activeMember = new StatisticsItem();
					activeMember.label = getString(R.string.active_members);
					activeMember.value = formatter.format(data.data.activeMembers);
					stats.add(activeMember);
				}
				if (data.data.totalOnline != null)
				{
					StatisticsItem totalOnline = new StatisticsItem();
					totalOnline.label = getString(R.string.total_online);
					totalOnline.value = formatter.format(data.data.totalOnline);
					stats.add(totalOnline);
				}
				if (data.data.guestOnline != null)
				{
					StatisticsItem guestOnline = new StatisticsItem();
					guestOnline.label = getString(R.string.guest_online);
					guestOnline.value = formatter.format(data.data.guestOnline);
					stats.add(guestOnline);
				}
				
				// A successful response whose six counts are all null still ends on the empty
				// view.
				if (stats.size() > 0)
				{
					StatisticsCard statsCardItem = new StatisticsCard(appContext);
					statsCardItem.setItems(stats);

					// The first load sets the card; later refreshes swap the new card in with
					// replaceCard.
					if (getStatsCard().getCard() == null)
						getStatsCard().setCard(statsCardItem);
					else
						getStatsCard().replaceCard(statsCardItem);

					getStatsCard().setVisibility(View.VISIBLE);
					getEmptyView().setVisibility(View.GONE);
				}
				else
				{
					getStatsCard().setVisibility(View.GONE);
					getEmptyView().setVisibility(View.VISIBLE);					
				}
			}
			else
			{
				// On failure a toast appears only when the result carries a non-empty message.
				getStatsCard().setVisibility(View.GONE);
				getEmptyView().setVisibility(View.VISIBLE);
				if (data != null && data.message != null && data.message.length() > 0)
					Toast.makeText(getActivity(), data.message, Toast.LENGTH_LONG).show();
			}
			
			// Progress Bar
			fadeOutProgress();
		}
	}
	
	
	/**
	 * A list card with one StatisticsRow per StatisticsItem. initChildren reads items, so the list
	 * must be supplied through setItems, which stores it before calling init().
	 */
	public class StatisticsCard extends CardWithList 
	{		
		public List<ListObject> rowCards;
		public List<StatisticsItem> items;
		
		public StatisticsCard(Context context) 
		{
			super(context);
		}
		
		@Override
		public int getChildLayoutId() 
		{
			// The row layout follows the app theme, matching the fragment layout chosen in
			// onCreateView.
			if (appContext.themeManager.isDarkTheme())
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}
		
		@Override
		public CardHeader initCardHeader() 
		{
			StatisticsCardHeader header = new StatisticsCardHeader(this.getContext());
			header.setTitle(getString(R.string.statistics));
			return header;
		}
			
		@Override
		public List<ListObject> initChildren() 
		{
			rowCards = new ArrayList<ListObject>();
			
			for (StatisticsItem item : items)
			{
				StatisticsRow statsRow = new StatisticsRow(this);
				statsRow.label = item.label;
				statsRow.value = item.value;
				statsRow.iconRes = R.drawable.label_variant_outline;
				rowCards.add(statsRow);
			}
			
			return rowCards;
		}

	    @Override
		public View setupChildView(int position,
				ListObject card, View convertView,
				ViewGroup parent)
		{
			TextView labelTextView = (TextView)convertView.findViewById(R.id.row_label);
			TextView valueTextView = (TextView)convertView.findViewById(R.id.row_value);
			ImageView iconImageView = (ImageView)convertView.findViewById(R.id.icon);
			
			StatisticsRow item = (StatisticsRow)card;
			
			labelTextView.setText(item.label);
			// Values longer than 20 characters are cut to their first 19 plus "...", so a
			// 25-character value shows as 22 characters. Clicking the row shows the full value.
			if (item.value.length() > 20)
				valueTextView.setText(item.value.substring(0, 19) + "...");
			else
				valueTextView.setText(item.value);
			
			
			iconImageView.setImageResource(item.iconRes);
			// The icon takes the value text's colour, so it follows whichever row layout the theme
			// picked.
			iconImageView.setColorFilter(valueTextView.getCurrentTextColor());
			
	        return convertView;
		}
	    
	    /**
	     * Replaces the rows and rebuilds the card, so callers pass the complete list each time.
	     */
	    public void setItems(List<StatisticsItem> value)
	    {
	    	items = value;
	    	init();
	    }
	    
	    /**
	     * Left empty because the header and child rows are built in initCardHeader and
	     * initChildren.
	     */
	    @Override
		public void initCard() {
	    	
	    }

		/**
		 * Header for the statistics card. The icon view is hidden when iconUrl is null or empty;
		 * otherwise Fresco loads the image without auto-playing animations and reuses the previous
		 * controller. Load errors are logged and leave the icon as it was.
		 */
		public class StatisticsCardHeader extends CardHeader 
		{
			public String iconUrl;
			
			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view == null)
					return;
				
				SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
				if (iconView != null)
				{
					if (TextUtils.isEmpty(iconUrl))
					{
						iconView.setVisibility(View.GONE);
					}
					else
					{
						try
						{
					        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(
					        		ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)				        		
					        		.setOldController(iconView.getController()).build();
					        iconView.setController(controller);				        			
						}
						catch (Exception ex)
						{
					        ErrorLogger.log(ex);
						}
					}								
				}
				
				TextView nameView= (TextView)view.findViewById(R.id.card_header_title);			
				if (nameView != null)
				{
					// header title inherited from the card header
					nameView.setText(mTitle);
					
					// The title colour is picked from the theme, because the header layout is
					// shared by both themes.
					if (appContext.themeManager.isDarkTheme())
						nameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					else
						nameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}
			}	
		}

		public class StatisticsRow extends DefaultListObject 
		{
			public String label;
			public String value;
			public int iconRes;
			
			public StatisticsRow(Card parentCard) {
	            super(parentCard);	 
	            // Each row shows its full value in a long toast when clicked, revealing text that
	            // setupChildView may have cut short.
	            initClickListener();
	        }
			
			public final void initClickListener(){
				
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view, int position, ListObject card) {									
						StatisticsRow item = (StatisticsRow)card;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}						
				});					
			}
		}
	}
	
	private CardViewNative getStatsCard() 
	{
		return statsCard;
	}

	private TextView getEmptyView() 
	{
		return emptyView;
	}
	
	// Progress Bar
	public final void fadeOutProgress() 
	{
		try
		{
			// Progress Bar
			if (getView() == null)
				return;
			
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
	        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
			// The bar is hidden only when the fade-out ends, through ProgressHideListener, so it
			// does not vanish before the animation plays.
			fadeOut.setAnimationListener(new ProgressHideListener(pb));
			pb.startAnimation(fadeOut);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}				
	}
	
	// Progress Bar
	public final void showProgress() 
	{
		try
		{
			// Progress Bar
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
			pb.setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}
	
	// Progress Bar
	public class ProgressHideListener implements Animation.AnimationListener
	{
		public ProgressBar progressBar;
		
		public ProgressHideListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			// Setting the bar to GONE at the end keeps it from reappearing once the animation
			// stops.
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
