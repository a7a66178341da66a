/*
 * Stand-in for the support library's ActionBar, which no registry here serves:
 * hands each call to the activity's framework android.app.ActionBar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setBackgroundDrawable(Drawable drawable) {
		bar.setBackgroundDrawable(drawable);
	}

	public void setElevation(float elevation) {
		bar.setElevation(elevation);
	}

	public void hide() {
		bar.hide();
	}

	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public CharSequence getTitle() {
		return bar.getTitle();
	}

	public int getHeight() {
		return bar.getHeight();
	}
}
