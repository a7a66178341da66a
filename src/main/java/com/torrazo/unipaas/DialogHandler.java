package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

import com.torrazo.unipaas.management.gui.DialogSpec;

/**
 * Shows a dialog for a data binding.
 */
public interface DialogHandler {
	void show(long id, DialogSpec dialogSpec, DataBinding dataBinding, int align);
}
