package com.torrazo.richclient;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.util.ClientState;
import com.torrazo.util.Logger;

/**
 * The worker thread of the client: opens the session with the server (handshake and initial request), starts the main
 * program, handles its events while it runs, and when it ends closes the session (unload) and finishes the app.
 */
public class ClientWorker implements Runnable {
	/**
	 * Event poll period. Lower values cost CPU; higher ones delay the user's events.
	 */
	private static final long EVENT_POLL_MILLIS = 50;

	private final ClientManager clientManager;

	public ClientWorker(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	@Override
	public void run() {
		boolean opened = false;
		// a new attempt: the client runs again (a refused one before it stopped it)
		clientManager.stopped = false;
		try {
			clientManager.setState(ClientState.INITIALIZING);
			RemoteServerSession.getInstance().handshake();
			// Set only once the handshake succeeded. endSession unloads only an opened session,
			// and otherwise asks for the URL again.
			opened = true;

			clientManager.setState(ClientState.EXECUTING);
			clientManager.startProgramWithEvents(false, false, false, null, null);

			// Runs until a stop is requested or the main program (control index 0) is no longer
			// open.
			while (!clientManager.isStopRequested() && isMainProgramOpen()) {
				handlePendingEvents();
				Thread.sleep(EVENT_POLL_MILLIS);
			}
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag. The session still ends through the finally block.
			Thread.currentThread().interrupt();
		}
		catch (Exception e) {
			Logger.getInstance().logException(e, "Client worker");
			clientManager.handleException(e);
		}
		finally {
			// Runs on every exit path, a failed handshake included.
			endSession(opened);
		}
	}

	private boolean isMainProgramOpen() {
		Task mainProgram = TaskManager.getInstance().getTaskByCtlIdx(0);
		return mainProgram != null && mainProgram.isOpened();
	}

	private void handlePendingEvents() {
		// Push and pop bracket each pass, so the exec stack stays balanced even when a handler
		// throws.
		clientManager.getEventManager().pushExecStack();
		try {
			clientManager.getEventManager().handleEvents(TaskManager.getInstance().getCurrentTaskState(), 0);
			clientManager.redrawIfPending();
			// the views show what the handlers changed
			com.torrazo.unipaas.FormBridge.flush();
		}
		finally {
			clientManager.getEventManager().popExecStack();
		}
	}

	/**
	 * Unloads the session on the server (once it was opened) and finishes the app on the UI thread; when the application
	 * didn't open at its URL, the user is asked for the URL again.
	 */
	private void endSession(final boolean opened) {
		if (opened) {
			try {
				clientManager.setState(ClientState.TERMINATING);
				clientManager.terminateSession();
			}
			catch (Exception e) {
				Logger.getInstance().logException(e, "Ending the session");
			}
		}
		// Set before the UI is told. The next run clears it at its start.
		clientManager.stopped = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Activity activity = CoreApplication.getInstance().currentActivity;
				// A failed open shows the URL dialog again. An opened session finishes the current
				// activity, if there is one.
				if (!opened) {
					clientManager.showUrlDialog(true);
				}
				else if (activity != null) {
					activity.finish();
				}
			}
		});
	}
}
