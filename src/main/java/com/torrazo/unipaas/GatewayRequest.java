package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Sends a control's request data.
 */
public interface GatewayRequest {
	void handle(Control control, String data);
}
