package com.torrazo.unipaas.management.tasks;

/**
 * Identifies a task definition: the component (ctl index), the program and the task inside it, as the server
 * sends them in a taskDefinitionId element.
 */
public class TaskKey {

	private int ctlIndex;
	private int programIsn;
	private int taskIsn;

	public TaskKey() {
	}

	public TaskKey(int ctlIndex, int programIsn, int taskIsn) {
		this.ctlIndex = ctlIndex;
		this.programIsn = programIsn;
		this.taskIsn = taskIsn;
	}

	/**
	 * The setters change equals and hashCode; a key must not be changed while a hash table holds
	 * it.
	 */
	public void setIndex(int ctlIndex) {
		this.ctlIndex = ctlIndex;
	}

	public void setProgramIsn(int programIsn) {
		this.programIsn = programIsn;
	}

	public void setTaskIsn(int taskIsn) {
		this.taskIsn = taskIsn;
	}

	public int getCtlIndex() {
		return ctlIndex;
	}

	public int getProgramIsn() {
		return programIsn;
	}

	public int getTaskIsn() {
		return taskIsn;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TaskKey)) {
			return false;
		}
		TaskKey other = (TaskKey) obj;
		// Equal only when all three numbers match; the class of obj must be TaskKey or a subclass.
		return ctlIndex == other.ctlIndex && programIsn == other.programIsn && taskIsn == other.taskIsn;
	}

	@Override
	public int hashCode() {
		// (1,2,3) gives (1*31+2)*31+3 = 1026; large values wrap around in int, which is harmless
		// for a hash.
		return (ctlIndex * 31 + programIsn) * 31 + taskIsn;
	}

	@Override
	public String toString() {
		// Prints e.g. "(1,2,3)".
		return "(" + ctlIndex + "," + programIsn + "," + taskIsn + ")";
	}
}
