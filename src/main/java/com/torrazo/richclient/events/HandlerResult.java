package com.torrazo.richclient.events;

/**
 * What running a handler gave: whether the event goes on to the next handlers, whether the handler ran, and, when
 * the run stopped at an atomic operation the server resumes, where.
 */
public class HandlerResult {

	private final EventHandler handler;
	private final boolean propagate;
	private final boolean enabled;
	private final int atomicIndex;
	private final boolean inAtomic;
	private final boolean returnToCaller;

	/**
	 * A run that completed has no resume point, so atomicIndex is -1.
	 */
	public HandlerResult(EventHandler handler, boolean propagate, boolean enabled) {
		this.handler = handler;
		this.propagate = propagate;
		this.enabled = enabled;
		this.atomicIndex = -1;
		this.inAtomic = false;
		this.returnToCaller = false;
	}

	/**
	 * A run stopped at an atomic operation always stops the propagation and always counts as
	 * having run.
	 */
	public HandlerResult(EventHandler handler, int atomicIndex, boolean inAtomic, boolean returnToCaller) {
		this.handler = handler;
		this.propagate = false;
		this.enabled = true;
		this.atomicIndex = atomicIndex;
		this.inAtomic = inAtomic;
		this.returnToCaller = returnToCaller;
	}

	public EventHandler getHandler() {
		return handler;
	}

	public boolean isPropagate() {
		return propagate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getAtomicIndex() {
		return atomicIndex;
	}

	public boolean isInAtomic() {
		return inAtomic;
	}

	public boolean isReturnToCaller() {
		return returnToCaller;
	}
}
