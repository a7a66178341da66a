package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

import com.torrazo.unipaas.management.gui.PopupSpec;

/**
 * Shows a popup (or tooltip) for a data binding.
 */
public interface PopupHandler {
	void show(long id, PopupSpec popupSpec, DataBinding dataBinding, boolean isTooltip);
}
