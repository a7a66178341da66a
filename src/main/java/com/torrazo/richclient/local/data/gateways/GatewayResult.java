package com.torrazo.richclient.local.data.gateways;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.util.OperationOutcome;

/**
 * The outcome of a gateway command: its status and, on failure, the error message.
 */
public class GatewayResult extends OperationOutcome {
	private GatewayStatus status = GatewayStatus.OK;

	public void setStatus(GatewayStatus status) {
		this.status = status;
	}

	public GatewayStatus getErrorCode() {
		return status;
	}

	@Override
	public boolean isSuccess() {
		return status == GatewayStatus.OK;
	}

	/**
	 * The gateway's message of a failure; the status when it gave none
	 */
	@Override
	public String getErrorMessage() {
		String message = super.getErrorMessage();
		// Success returns the message as it is, even null; a failure with no message reports its
		// status name, e.g. "NO_RECORD".
		return message != null || isSuccess() ? message : status.name();
	}
}
