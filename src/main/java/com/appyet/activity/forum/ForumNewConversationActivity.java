package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import api.ApiCalls.ForumActionResult;
import common.BackgroundTask;
import util.ErrorLogger;

/** Writes a new private conversation (recipient, subject, message); result 1 once it is sent. */
public class ForumNewConversationActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public long moduleId;
	public EditText recipientView;
	public EditText subjectView;
	public EditText messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		setContentView(R.layout.forum_new_conversation);
		recipientView = (EditText) findViewById(R.id.recipient);
		subjectView = (EditText) findViewById(R.id.subject);
		messageView = (EditText) findViewById(R.id.message);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	public void send() {
		final String recipient = recipientView.getText().toString().trim();
		final String subject = subjectView.getText().toString().trim();
		final String message = messageView.getText().toString().trim();
		if (recipient.length() == 0 || subject.length() == 0 || message.length() == 0) {
			Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_LONG).show();
			return;
		}
		new BackgroundTask<Void, Void, ForumActionResult>() {
			@Override
			public ForumActionResult doInBackground(Void... params) {
				try {
					return appContext.forumManager.newConversation(moduleId, recipient, subject, message);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return null;
				}
			}

			@Override
			public void onPostExecute(ForumActionResult result) {
				if (result != null && result.success) {
					setResult(1);
					finish();
				} else {
					String text = (result != null && result.message != null && result.message.length() > 0)
							? result.message : getString(R.string.standard_error_message);
					Toast.makeText(ForumNewConversationActivity.this, text, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
