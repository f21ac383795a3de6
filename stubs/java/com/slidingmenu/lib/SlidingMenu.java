/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry here serves:
 * the menu view, laid over the left of the content with a shadow strip at its right edge. It
 * starts hidden; toggle() shows or hides it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	private final LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	private final View shadow;

	public SlidingMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		shadow = new View(context);
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	/** Puts the menu's view in front of the shadow strip. */
	public void setMenu(View menu) {
		addView(menu, 0, menuParams);
	}

	public void setBehindWidthRes(int resId) {
		menuParams.width = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void toggle() {
		setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}
}
