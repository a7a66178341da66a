package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.rt.Operation;
import com.torrazo.richclient.tasks.ClientTask;

/**
 * Client command: the server runs an operation of a handler (given by the handler's id and the operation's server
 * id), for instance a call to a program on the server.
 */
public class ExecOperCommand extends ClientToServerCommand {

	/**
	 * The operation, the task object and checkOnly live on the object. Only the task's name and a
	 * true checkOnly go into the xml.
	 */
	private Operation operation;
	private ClientTask task;
	private boolean checkOnly;

	public ExecOperCommand() {
		super("execoper");
	}

	public void setHandlerId(String handlerId) {
		setAttribute("handlerid", handlerId);
	}

	public void setOperIdx(int operIdx) {
		setAttribute("operidx", operIdx);
	}

	/** the control (by its dit index) the operation runs on */
	public void setDitIdx(int ditIdx) {
		// Integer.MIN_VALUE means no control; in that case any earlier ditidx is left as it was.
		if (ditIdx != Integer.MIN_VALUE) {
			setAttribute("ditidx", ditIdx);
		}
	}

	public void setValue(String value) {
		setAttribute("val", value);
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	/** the subform task the operation runs for, null for the operation's own task */
	public ClientTask getTask() {
		return task;
	}

	public void setTask(ClientTask task) {
		this.task = task;
		// The task's name is written. A null task removes the attribute.
		setAttribute("subformtask", task != null ? task.getTaskName() : null);
	}

	public boolean isCheckOnly() {
		return checkOnly;
	}

	/** the server only checks whether the operation may run */
	public void setCheckOnly(boolean checkOnly) {
		this.checkOnly = checkOnly;
		// checkonly is written only when true; false removes it rather than writing "0".
		setAttribute("checkonly", checkOnly ? "1" : null);
	}

	public void setExecutionContext(String context) {
		setAttribute("execstack", context);
	}
}
