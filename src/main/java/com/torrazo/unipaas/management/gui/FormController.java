package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.ClientManager;

/**
 * Follows the forms of a task: a closed form leaves the open forms.
 */
public class FormController {

	public void onFormClose(BaseForm form) {
		FormList stack = ClientManager.getFormStack();
		// With no form stack yet, there is nothing to remove and the close is ignored.
		if (stack != null)
			stack.remove(form);
	}
}
