package com.torrazo.richclient.rt;

import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.tasks.ClientTask;

/**
 * a link of the task's view to a table: when its condition holds, the values of its fields are copied into the
 * record, and its return variable tells whether the link's record was found
 */
public class VLink extends ElementLink {

	public VLink(ClientTask task) {
		super(task);
	}

	@Override
	public boolean evaluate(DataRecord masterRecord) {
		boolean found = hasCondition();
		if (found)
			updateRecords(masterRecord);
		// The found flag is written to the master record whether or not the condition held.
		setBooleanValue(masterRecord, found, true);
		return found;
	}
}
