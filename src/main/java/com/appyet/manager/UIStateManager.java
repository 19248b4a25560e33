/*
 * Tracks whether the toolbar is visible, starting as visible; the two callbacks only flip the
 * flag.
 */
package com.appyet.manager;

public class UIStateManager {
	public boolean toolbarVisible = true;

	public void onToolbarHidden() {
		toolbarVisible = false;
	}

	public void onToolbarShown() {
		toolbarVisible = true;
	}
}
