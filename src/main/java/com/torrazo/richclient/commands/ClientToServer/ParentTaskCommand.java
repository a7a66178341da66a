/*
 * Builds a parenttask command; each of the three setters stores one attribute (fatherid,
 * fathertask, dvid) that the command carries to the server.
 */
package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: the parent of a task.
 */
public class ParentTaskCommand extends ClientToServerCommand {

	public ParentTaskCommand() {
		super("parenttask");
	}

	public void setFatherId(String value) {
		setAttribute("fatherid", value);
	}

	public void setFatherTask(String value) {
		setAttribute("fathertask", value);
	}

	public void setDvId(String value) {
		setAttribute("dvid", value);
	}
}
