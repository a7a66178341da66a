package com.torrazo.richclient.rt;

import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.tasks.ClientTask;

import java.util.ArrayList;

/**
 * the runtime sync of a field: the tasks that show the field besides its own, refreshed when its record changes
 */
public class RtSync {
	private ClientTask task;
	private DataElement field;
	/**
	 * CLIENT by default; hasExpression is true only after setLocation(SERVER).
	 */
	private SyncLocation location = SyncLocation.CLIENT;
	private final ArrayList<ClientTask> tasks = new ArrayList<ClientTask>();

	public void setTask(ClientTask task) {
		this.task = task;
	}

	public void setField(DataElement field) {
		this.field = field;
	}

	public void setLocation(SyncLocation location) {
		this.location = location;
	}

	public void addTask(ClientTask syncTask) {
		// A task is listed once, however often it is added.
		if (!tasks.contains(syncTask))
			tasks.add(syncTask);
	}

	public void removeTask(ClientTask syncTask) {
		tasks.remove(syncTask);
	}

	/**
	 * @return true when the server computes the sync by an expression
	 */
	public boolean hasExpression() {
		return location == SyncLocation.SERVER;
	}

	/**
	 * the field's record changed: the field reloads its value and the other tasks show it
	 */
	public void onRecordChanged(DataRecord rec) {
		// The field is reset once, and only when some listed task is not the field's own task.
		for (ClientTask syncTask : tasks) {
			if (syncTask != task && field != null) {
				field.resetRefresh(false, true);
				break;
			}
		}
	}
}
