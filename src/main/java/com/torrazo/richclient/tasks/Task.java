package com.torrazo.richclient.tasks;

import com.torrazo.richclient.data.ProgramDesc;
import com.torrazo.richclient.rt.ProgramArguments;
import com.torrazo.unipaas.management.tasks.TaskInfo;
import com.torrazo.unipaas.management.tasks.UniPaasTaskBase;

/**
 * The runtime task as the client manager starts and tracks it; ClientTask is the one implementation.
 */
public abstract class Task extends UniPaasTaskBase {

	public abstract int getTaskId();

	public abstract TaskInfo getTaskInfo();

	/**
	 * @return the task when it runs without a form (a batch task the caller waits for), otherwise null
	 */
	public abstract Task start(boolean keepAlive, boolean isApi, ProgramArguments idleTime, ProgramDesc program, boolean api);

	public abstract boolean isOpened();

	public abstract boolean isStarted();

	/**
	 * A task without a form is the case in which start returns the task instead of null.
	 */
	public abstract boolean hasForm();

	public abstract void refreshDisplay();

	public abstract void setModified(boolean modified);

	/** whether the task waits in the client manager's list of tasks to start */
	public abstract boolean isInPendingList();

	/**
	 * Must agree with the client manager's list of tasks to start, because isInPendingList is read
	 * as whether the task still waits there.
	 */
	public abstract void setInPendingList(boolean pending);

	public abstract void clearRightsCache();

	public abstract boolean isActive();

	/**
	 * @return whether the events raised while the task starts are handled at once
	 */
	public abstract boolean shouldSync();
}
