package com.appyet.context;

import android.app.Application;
import android.view.View;

import com.appyet.manager.AuthManager;
import com.appyet.manager.ConfigManager;
import com.appyet.manager.DbManager;
import com.appyet.manager.ForumManager;
import com.appyet.manager.ForumSession;
import com.appyet.manager.ScreenManager;
import com.appyet.manager.ThemeManager;
import com.appyet.manager.UIStateManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class ApplicationContext extends Application {
	public ThemeManager themeManager;
	public ForumManager forumManager;
	public ForumSession forumSession;
	public ScreenManager screenManager;
	public ConfigManager configManager;
	public DbManager dbManager;
	public AuthManager authManager;
	public UIStateManager uiStateManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Native code off: the Java pipeline works on every device and on the JVM.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
				.experiment().setNativeCodeDisabled(true).build(), null, false);
		themeManager = new ThemeManager(this);
		configManager = new ConfigManager(this);
		dbManager = new DbManager(this);
		authManager = new AuthManager(this);
		screenManager = new ScreenManager();
		uiStateManager = new UIStateManager();
		forumSession = new ForumSession();
		forumManager = new ForumManager(this);
	}

	public boolean isRtl() {
		return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
