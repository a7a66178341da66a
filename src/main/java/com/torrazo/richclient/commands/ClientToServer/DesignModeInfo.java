package com.torrazo.richclient.commands.ClientToServer;

/**
 * Whether a form is in design mode, and on which control.
 */
public class DesignModeInfo {

	private final boolean designMode;
	private final String controlName;

	public DesignModeInfo(boolean designMode, String controlName) {
		this.designMode = designMode;
		this.controlName = controlName;
	}

	public boolean isDesignMode() {
		return designMode;
	}

	public String getControlName() {
		return controlName;
	}

	public String serialize() {
		// For example, true with "btn" gives "1,btn", and false without a control gives "0".
		return (designMode ? "1" : "0") + (controlName != null ? "," + controlName : "");
	}
}
