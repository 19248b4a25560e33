/*
 * Keeps which article view type is active; setActiveScreen only overwrites the public field.
 */
package com.appyet.manager;

import com.appyet.context.AppEnums.ArticleViewType;

public class ScreenManager {
	public ArticleViewType activeScreen;

	public void setActiveScreen(ArticleViewType screen) {
		activeScreen = screen;
	}
}
