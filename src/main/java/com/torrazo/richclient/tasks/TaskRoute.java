package com.torrazo.richclient.tasks;

/**
 * Where a task's records are read from: the offset of the first record the server sent, and the length of the text
 * the user typed to look a record up.
 */
public class TaskRoute {

	/**
	 * Both are 0 until set; neither is range-checked.
	 */
	private int offset;
	private int length;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
