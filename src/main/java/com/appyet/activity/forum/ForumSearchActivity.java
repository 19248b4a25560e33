package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.MainActivity;
import com.appyet.context.AppEnums.ForumDisplayMode;
import com.portal.berita.islam.oce.R;

import app.forum.ForumTopicFragment;

/** The topics matching ARG_SEARCH_QUERY, in ForumTopicFragment's Search mode. */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnForumSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_search);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(query);
		if (savedInstanceState == null) {
			ForumTopicFragment fragment = new ForumTopicFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Search);
			args.putString("ARG_SEARCH_QUERY", query);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.forum_search_frame, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onForumSelected(Long moduleId, String forumId, String topicId) {
		MainActivity.openTopicPage(this, moduleId, forumId, topicId);
	}
}
