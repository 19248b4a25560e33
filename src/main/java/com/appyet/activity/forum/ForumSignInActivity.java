package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import api.ApiCalls.ForumActionResult;
import common.BackgroundTask;
import util.ErrorLogger;

/** Signs a user in to the forum module ARG_MODULE_ID; finishes once signed in. */
public class ForumSignInActivity extends AppCompatActivity {
	public static final String ARG_MODULE_ID = "ARG_MODULE_ID";

	public ApplicationContext appContext;
	public long moduleId;
	public EditText userView;
	public EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra(ARG_MODULE_ID, 0);
		setContentView(R.layout.forum_signin);
		userView = findViewById(R.id.forum_signin_user);
		passwordView = findViewById(R.id.forum_signin_password);
		findViewById(R.id.forum_signin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String user = userView.getText().toString();
				String password = passwordView.getText().toString();
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
					Toast.makeText(ForumSignInActivity.this, R.string.forum_signin_empty, Toast.LENGTH_LONG).show();
					return;
				}
				new SignInTask().execute(user, password);
			}
		});
	}

	public class SignInTask extends BackgroundTask<String, Void, ForumActionResult> {
		@Override
		public ForumActionResult doInBackground(String... params) {
			try {
				return appContext.forumManager.signIn(moduleId, params[0], params[1]);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ForumActionResult result) {
			if (result != null && result.success) {
				finish();
			} else if (result != null && !TextUtils.isEmpty(result.message)) {
				Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ForumSignInActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
