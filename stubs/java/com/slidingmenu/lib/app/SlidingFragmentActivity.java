/*
 * Stand-in for the SlidingMenu library's activity (com.slidingmenu.lib.app), which no registry
 * here serves: an ActionBarSherlock fragment activity whose menu (a SlidingMenu) is added to the
 * window's content frame on top of the content, hidden until toggle().
 */
package com.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	/** Inflates the menu and adds it to the window at once, so findViewById finds its views. */
	public void setBehindContentView(int layoutResID) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		addMenu();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Window.setContentView empties the content frame: put the menu back on top.
		if (slidingMenu != null) {
			addMenu();
		}
	}

	private void addMenu() {
		ViewGroup parent = (ViewGroup) slidingMenu.getParent();
		if (parent != null) {
			parent.removeView(slidingMenu);
		}
		addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
