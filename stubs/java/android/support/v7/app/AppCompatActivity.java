/*
 * Stand-in for the support library's AppCompatActivity, which no registry here serves:
 * a framework Activity whose support action bar wraps the framework one.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
