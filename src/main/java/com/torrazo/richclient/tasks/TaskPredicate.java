package com.torrazo.richclient.tasks;

import com.torrazo.util.Matcher;

/**
 * Matches tasks that pass the owner task's check.
 */
class TaskPredicate implements Matcher {

    final ClientTask owner;

    TaskPredicate(ClientTask owner) {
        this.owner = owner;
    }

    /**
     * checks the given task against the owner task
     */
    public boolean accepts(ClientTask object) {
        return owner.checkTask(object);
    }

	@Override
	public boolean matches(Object obj) {
		// The cast throws ClassCastException for non-ClientTask objects. The owner's checkTask
		// makes the decision.
		return accepts((ClientTask)obj);
	}
}
