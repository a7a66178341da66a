package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.FormHandler;
import com.torrazo.unipaas.management.gui.FormEvent;
import com.torrazo.unipaas.management.gui.FormSpec;

/**
 * A form was opened for a data binding: the form's task gets its event.
 */
public class FormCallback implements FormHandler {
	private final GuiEventHandler handler;

	public FormCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public static final int FORM_OPENED = 1;
public static final int POPUP_OPENED = 2;

@Override
public void open(long id, FormSpec formSpec, DataBinding dataBinding) {
	// A popup spec opens with POPUP_OPENED, any other form with FORM_OPENED; the event goes with
	// the form's data binding.
	handler.dispatchFormEvent(id, new FormEvent(formSpec.isPopup ? POPUP_OPENED : FORM_OPENED), dataBinding, true);
}
}
