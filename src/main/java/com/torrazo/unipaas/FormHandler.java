package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

import com.torrazo.unipaas.management.gui.FormSpec;

/**
 * Opens the form of a data binding.
 */
public interface FormHandler {
	void open(long id, FormSpec formSpec, DataBinding dataBinding);
}
