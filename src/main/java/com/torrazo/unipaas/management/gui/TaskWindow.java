package com.torrazo.unipaas.management.gui;

/**
 * The window of a task, refreshed when the language or the environment changes.
 */
public interface TaskWindow {
	void refresh();
}
