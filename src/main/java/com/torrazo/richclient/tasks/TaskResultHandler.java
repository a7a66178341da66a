package com.torrazo.richclient.tasks;

import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.util.DataType;

/**
 * Receives what the server returns for a request: the value of a result command, on behalf of the task that called
 * (and the task used as its data source and the window that was current then).
 */
public class TaskResultHandler implements ChangeListener {

	private final ClientTask callingTask;
	private final ClientTask parentTask;
	private final GuiWindow window;
	private String result;
	/**
	 * NONE, with a null result, until a value arrives.
	 */
	private DataType resultType = DataType.NONE;
	private boolean received;

	/**
	 * No calling task, parent or window: the handler only keeps the result.
	 */
	public TaskResultHandler() {
		this(null, null, null);
	}

	public TaskResultHandler(ClientTask callingTask, ClientTask parentTask, GuiWindow window) {
		this.callingTask = callingTask;
		this.parentTask = parentTask;
		this.window = window;
	}

	/**
	 * A result arrived: kept, and handed to the calling task when it waits for one.
	 */
	@Override
	public void onChange(String value, DataType dataType) {
		// Each change overwrites the previous result. received is never reset, so hasResult stays
		// true afterwards.
		result = value;
		resultType = dataType;
		received = true;
		if (callingTask != null) {
			callingTask.setReturnValue(value, dataType);
		}
	}

	public boolean hasResult() {
		return received;
	}

	public String getResult() {
		return result;
	}

	public DataType getResultType() {
		return resultType;
	}

	public ClientTask getCallingTask() {
		return callingTask;
	}

	public ClientTask getParentTask() {
		return parentTask;
	}

	public GuiWindow getWindow() {
		return window;
	}
}
