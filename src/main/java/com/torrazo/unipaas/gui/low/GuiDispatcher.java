package com.torrazo.unipaas.gui.low;

/**
 * The GUI command queue under the name the runtime's client manager uses (flush, refresh, isBusy).
 */
public class GuiDispatcher extends GuiCommandQueue {
	/**
	 * Private: nothing outside creates one; getInstance() gives the shared queue.
	 */
	private GuiDispatcher() {
	}
}
