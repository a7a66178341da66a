package com.torrazo.richclient.remote;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets one request at a time go to the server: a thread that enters waits until the request out is answered.
 */
public class RequestGuard {
	private final ReentrantLock lock = new ReentrantLock();
	private final RemoteServerSession session;

	public RequestGuard(RemoteServerSession session) {
		this.session = session;
	}

	public void enter() {
		lock.lock();
	}

	public void exit() {
		// Only the thread holding the lock unlocks, so an exit without an enter does nothing. The
		// lock is reentrant, so a thread that entered twice must exit twice.
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	public RemoteServerSession getSession() {
		return session;
	}
}
