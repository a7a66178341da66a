package com.torrazo.unipaas.management.gui;

/**
 * The state of a row of the table control of a form: created in the view, and validated.
 */
public class TableRow {
	public final BaseForm form;
	/**
	 * created is fixed when the row is built; only validated changes afterwards.
	 */
	private final boolean created;
	private boolean validated;

	public TableRow(BaseForm form, boolean created, boolean validated) {
		this.form = form;
		this.created = created;
		this.validated = validated;
	}

	public boolean isCreated() {
		return created;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}
}
