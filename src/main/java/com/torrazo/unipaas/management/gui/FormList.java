package com.torrazo.unipaas.management.gui;

import java.util.ArrayList;

/**
 * The open forms, in the order they were opened.
 */
public class FormList {
	private final ArrayList forms = new ArrayList();

	public void push(BaseForm form) {
		// A form that is already open is not added again, so each form appears once.
		if (!forms.contains(form))
			forms.add(form);
	}

	public void remove(BaseForm form) {
		forms.remove(form);
	}

	public int getCount() {
		return forms.size();
	}

	public BaseForm getFormAt(int index) {
		return (BaseForm) forms.get(index);
	}

	/**
	 * Drops the forms whose task ended or is ending.
	 */
	public void refresh() {
		// Runs backwards so that removing an entry does not skip the next one.
		for (int i = forms.size() - 1; i >= 0; i--) {
			BaseForm form = (BaseForm) forms.get(i);
			if (form.getTask() == null || form.getTask().isAborting())
				forms.remove(i);
		}
	}
}
