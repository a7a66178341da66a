package com.torrazo.richclient.rt;

import com.torrazo.richclient.events.EventHandler;
import com.torrazo.richclient.tasks.ClientTask;

import java.util.ArrayList;

/**
 * the operations of an event handler, in their order
 */
public class ActionList {
	private final ArrayList<Operation> operations = new ArrayList<Operation>();

	/**
	 * reads the oper element at the parser's position into a new operation of the handler
	 */
	public void addOperation(ClientTask task, EventHandler handler) {
		Operation operation = new Operation();
		operation.initFromXml(task, handler);
		operations.add(operation);
	}

	public Operation get(int idx) {
		return operations.get(idx);
	}

	public int size() {
		return operations.size();
	}

	/**
	 * @return the index of the operation with the server id, from the index start on; -1 when there is none
	 */
	public int indexOf(int serverId, int start) {
		// A negative start counts as 0; the first match from there wins.
		for (int i = Math.max(start, 0); i < operations.size(); i++)
			if (operations.get(i).getServerId() == serverId)
				return i;
		return -1;
	}

	/**
	 * @return the index of the operation with the server id, from the index start on; -1 when there is none
	 */
	public int findByServerId(int serverId, int start) {
		// Same search as indexOf.
		return indexOf(serverId, start);
	}

	/**
	 * @return the index of the last operation (from start on) whose server id does not pass the given one; -1 when none
	 */
	public int findNearestByServerId(int serverId, int start) {
		int found = -1;
		// The last operation in list order with an id at most serverId wins, not the one with the
		// closest id. With ids 5, 2, 9 and serverId 6 the result is 1 (id 2).
		for (int i = Math.max(start, 0); i < operations.size(); i++)
			if (operations.get(i).getServerId() <= serverId)
				found = i;
		return found;
	}
}
