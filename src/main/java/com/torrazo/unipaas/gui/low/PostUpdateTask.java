package com.torrazo.unipaas.gui.low;

/**
 * Runs the view commands that were queued while the main thread was busy.
 */
class PostUpdateTask implements Runnable {
	@Override
	public void run() {
		// From another thread this only posts the run to the main looper.
		GuiCommandQueue.getInstance().flush();
	}
}
