package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import api.ApiCalls;
import common.BackgroundTask;
import util.ErrorLogger;

/** Posts a new topic (subject and message) to the board ARG_FORUM_ID; result 1 once posted. */
public class ForumNewTopicActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public long moduleId;
	public String forumId;
	public EditText subjectText;
	public EditText messageText;
	public View postButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.forum_new_topic);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		forumId = getIntent().getStringExtra("ARG_FORUM_ID");
		subjectText = (EditText) findViewById(R.id.new_topic_subject);
		messageText = (EditText) findViewById(R.id.new_topic_message);
		postButton = findViewById(R.id.new_topic_post);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				post();
			}
		});
	}

	public void post() {
		String subject = subjectText.getText().toString().trim();
		String message = messageText.getText().toString().trim();
		// The forum needs both, so an empty one is refused before any request.
		if (subject.length() == 0 || message.length() == 0) {
			Toast.makeText(this, R.string.new_topic_empty, Toast.LENGTH_LONG).show();
			return;
		}
		new PostTopicTask(subject, message).execute();
	}

	public class PostTopicTask extends BackgroundTask<Void, Void, ApiCalls.ForumActionResult> {
		public String subject;
		public String message;

		public PostTopicTask(String subject, String message) {
			this.subject = subject;
			this.message = message;
		}

		@Override
		public void onPreExecute() {
			postButton.setEnabled(false);
		}

		@Override
		public ApiCalls.ForumActionResult doInBackground(Void... params) {
			try {
				return appContext.forumManager.newTopic(moduleId, forumId, subject, message);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ApiCalls.ForumActionResult result) {
			if (result != null && result.success) {
				// ForumTopicFragment reloads its list on result 1.
				setResult(1);
				finish();
				return;
			}
			postButton.setEnabled(true);
			if (result != null && !TextUtils.isEmpty(result.message)) {
				Toast.makeText(ForumNewTopicActivity.this, result.message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ForumNewTopicActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
