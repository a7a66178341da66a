package com.torrazo.richclient;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The client's side of the GUI that no form owns: the dialogs open per task, the idle timer that keeps the session
 * alive while the user does nothing, and HTML messages of the server.
 */
public class ClientGuiManager {
	private static ClientGuiManager instance;

	/**
	 * Keyed by task id. Every access locks the map itself, because it is static and shared by all
	 * threads.
	 */
	private static final Map<Integer, List<ControlItem>> dialogs = new HashMap<Integer, List<ControlItem>>();

	private Timer idleTimer;

	public static synchronized ClientGuiManager getInstance() {
		if (instance == null) {
			instance = new ClientGuiManager();
		}
		return instance;
	}

	/**
	 * A task's list is created on its first dialog. Adding the same dialog twice keeps two
	 * entries.
	 */
	public static void registerDialog(Task task, ControlItem dialog) {
		synchronized (dialogs) {
			List<ControlItem> list = dialogs.get(task.getTaskId());
			if (list == null) {
				list = new ArrayList<ControlItem>();
				dialogs.put(task.getTaskId(), list);
			}
			list.add(dialog);
		}
	}

	/**
	 * Drops all dialogs of the task at once; an unknown id does nothing.
	 */
	public static void removeDialogs(int taskId) {
		synchronized (dialogs) {
			dialogs.remove(taskId);
		}
	}

	/**
	 * Starts the idle timer of a task state: each time the user has done nothing for the idle time (minutes), a
	 * heartbeat goes to the server so that the session is kept.
	 *
	 * @param repeat whether the timer goes on after the first heartbeat
	 */
	public synchronized void startTimer(final TaskCancelState state, int idleMinutes, final boolean repeat) {
		// The previous timer always stops, even when this call then starts none (idle time 0 or
		// less, or no state).
		stopTimer();
		if (idleMinutes <= 0 || state == null) {
			return;
		}
		// 5 minutes give 300000 ms. The long literal keeps large minute counts from overflowing
		// int.
		final long idleMillis = idleMinutes * 60000L;
		// A daemon thread, so the timer does not keep the process alive.
		idleTimer = new Timer("IdleTimer", true);
		TimerTask beat = new TimerTask() {
			@Override
			public void run() {
				ClientManager clientManager = ClientManager.getInstance();
				long idle = System.currentTimeMillis() - clientManager.getLastUserActivityTime();
				// Ticks come every idle period, but a tick is skipped after recent user activity,
				// with no context group (-1), or once the client is stopped.
				if (idle < idleMillis || clientManager.getContextGroupId() == -1 || clientManager.isStopped()) {
					return;
				}
				try {
					state.getCommandsQueue().addCommand(ClientToServerCommandFactory.createHeartbeatCommand());
					RemoteServerSession.getInstance().execute(RequestScope.ONLY_COMMANDS);
				}
				catch (Exception e) {
					Logger.getInstance().logException(e, "Idle heartbeat");
				}
				// Without repeat, the first beat that ran ends the timer, even one that failed;
				// skipped ticks don't count.
				if (!repeat) {
					cancel();
				}
			}
		};
		// The first tick comes one idle period after the start, then one every period.
		idleTimer.schedule(beat, idleMillis, idleMillis);
	}

	private void stopTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	/** Stops the idle timer and forgets the open dialogs (after an error ended the session's work). */
	public synchronized void reset() {
		stopTimer();
		synchronized (dialogs) {
			dialogs.clear();
		}
	}

	/** Shows an HTML message (an error page of the web server) over the current activity. */
	public void showHtml(final String body) {
		// Posted to the main looper, because dialogs must be built on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Activity activity = CoreApplication.getInstance().currentActivity;
				// With no current activity, the message is dropped.
				if (activity == null) {
					return;
				}
				new AlertDialog.Builder(activity).setMessage(Html.fromHtml(body)).setPositiveButton("OK", null)
						.setCancelable(true).show();
			}
		});
	}
}
