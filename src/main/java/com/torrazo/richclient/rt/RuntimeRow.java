package com.torrazo.richclient.rt;

import com.torrazo.richclient.tasks.ClientTask;

/**
 * a row of a task at runtime: the task and the id of the record; rows are keys of the local views
 */
public class RuntimeRow {
	private final ClientTask task;
	private final int recordId;

	public RuntimeRow(ClientTask task, int recordId) {
		this.task = task;
		this.recordId = recordId;
	}

	public ClientTask getTask() {
		return task;
	}

	public int getRecordId() {
		return recordId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RuntimeRow))
			return false;
		RuntimeRow other = (RuntimeRow) obj;
		// Tasks match by identity, not equals; hashCode uses the identity hash to agree with this.
		return other.task == task && other.recordId == recordId;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(task) * 31 + recordId;
	}
}
