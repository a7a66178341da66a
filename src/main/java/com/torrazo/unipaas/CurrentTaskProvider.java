package com.torrazo.unipaas;

import com.torrazo.unipaas.management.tasks.TaskInfo;

/**
 * Tells which task is current.
 */
public interface CurrentTaskProvider {
	TaskInfo get();
}
