package com.torrazo.richclient.data;

/**
 * the program a task is started for: its name and description
 */
public class ProgramDesc {
	private final String name;
	private final String description;

	/**
	 * Both values are kept as given, null included, and never change.
	 */
	public ProgramDesc(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
