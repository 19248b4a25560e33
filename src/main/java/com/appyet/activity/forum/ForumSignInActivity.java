package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/** Placeholder: its screen's issue fills it. */
public class ForumSignInActivity extends AppCompatActivity {
}
