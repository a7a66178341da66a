package com.torrazo.unipaas.gui.low;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs work on the main (UI) thread: at once when called on it, otherwise posted to the main looper,
 * waiting for it to end (invokeAndWait) or not (invokeLater).
 */
public class UiThreadExecutor {
	private static UiThreadExecutor instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized UiThreadExecutor getInstance() {
		if (instance == null)
			instance = new UiThreadExecutor();
		return instance;
	}

	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void invokeAndWait(final Runnable task) {
		// Runs directly on the main thread, because posting and then waiting there would block the
		// looper that must run the task.
		if (isUiThread()) {
			task.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and keeps the interrupt flag set; the posted task
			// may still run later.
			Thread.currentThread().interrupt();
		}
	}

	public void invokeLater(Runnable task) {
		handler.post(task);
	}

	/** runs the view commands still waiting in the queue before a request reads the views */
	public void flush() {
		// Waits, so on return the queued commands have run on the main thread.
		invokeAndWait(new Runnable() {
			@Override
			public void run() {
				GuiCommandQueue.getInstance().flush();
			}
		});
	}
}
