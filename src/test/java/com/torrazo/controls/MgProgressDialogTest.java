/*
 * Checks MgProgressDialog's delayed display by advancing Robolectric's paused main looper in
 * virtual time. create schedules the box to appear, and release before the delay runs out keeps it
 * from showing.
 */
package com.torrazo.controls;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The progress box appears only when the wait lasts longer than its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class MgProgressDialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void theProgressBoxAppearsAfterItsTimeout() {
		MgProgressDialog dialog = MgProgressDialog.create(activity, 500);
		assertFalse(dialog.isShowing());
		// Advancing the clock exactly 500 ms is enough, so the delay given to create is in
		// milliseconds and the box appears when the delay ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aWaitThatEndsBeforeTheTimeoutShowsNoBox() {
		MgProgressDialog dialog = MgProgressDialog.create(activity, 500);
		// The dialog is released at once, and then 1000 ms, twice the delay, pass without the box
		// ever showing.
		dialog.release();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(dialog.isShowing());
	}
}
