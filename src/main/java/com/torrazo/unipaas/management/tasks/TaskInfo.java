package com.torrazo.unipaas.management.tasks;

/**
 * What the GUI layer is told of a task: its id and its name.
 */
public class TaskInfo {

	private final int id;
	private final String name;

	public TaskInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// A task "Orders" with id 7 prints as "Orders#7"; a null name prints "null#7".
		return name + "#" + id;
	}
}
