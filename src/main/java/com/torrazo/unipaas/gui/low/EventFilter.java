package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.CursorType;

/**
 * The application's input filter: while active it marks that the user's input is being filtered (typing
 * into a form with no records); it can be activated later, and it sleeps while the activity is paused.
 * The wait cursor makes the current window ignore touches until the runtime gives the arrow back.
 */
public class EventFilter {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean active;
	private boolean suspended;
	private boolean activeBeforeSuspend;
	private CursorType cursor = CursorType.ARROW;
	private Runnable pendingActivation;

	public synchronized boolean isActive() {
		return active && !suspended;
	}

	public synchronized void setActive(boolean active) {
		cancelPending();
		this.active = active;
	}

	/** sets the state after the delay, unless the filter is suspended by then */
	public synchronized void setActiveDelayed(final boolean active, long delayMillis) {
		// A newer request cancels a pending delayed one, so only the latest state is applied.
		cancelPending();
		pendingActivation = new Runnable() {
			@Override
			public void run() {
				synchronized (EventFilter.this) {
					pendingActivation = null;
					// A delayed activation that fires while suspended is dropped; suspend also
					// cancels it.
					if (!suspended)
						EventFilter.this.active = active;
				}
			}
		};
		handler.postDelayed(pendingActivation, delayMillis);
	}

	public synchronized boolean isSuspended() {
		return suspended;
	}

	/** the activity pauses: the filter sleeps and keeps its state for the resume */
	public synchronized void suspend() {
		// A second suspend does nothing, so the state saved by the first is kept.
		if (!suspended) {
			activeBeforeSuspend = active;
			suspended = true;
			cancelPending();
		}
	}

	public void pause() {
		suspend();
	}

	/** the activity resumes: the filter wakes, active again if it was and reactivate is asked */
	public synchronized void resume(boolean reactivate) {
		if (suspended) {
			suspended = false;
			// Resuming without reactivate leaves the filter inactive even if it was active before
			// the pause.
			active = reactivate && activeBeforeSuspend;
		}
	}

	public synchronized CursorType getCursor() {
		return cursor;
	}

	public void setCursor(CursorType cursorType) {
		// Only the cursor is set under the lock; the window flags change outside it, and nothing
		// changes when there is no current activity.
		synchronized (this) {
			cursor = cursorType;
		}
		Activity activity = CoreApplication.getInstance().currentActivity;
		if (activity != null) {
			if (cursorType == CursorType.WAITCURSOR)
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			else
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	private void cancelPending() {
		if (pendingActivation != null) {
			handler.removeCallbacks(pendingActivation);
			pendingActivation = null;
		}
	}
}
