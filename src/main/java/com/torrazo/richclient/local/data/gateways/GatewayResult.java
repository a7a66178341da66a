package com.torrazo.richclient.local.data.gateways;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.util.OperationOutcome;

/**
 * The outcome of a gateway command: its status and, on failure, the error message.
 */
public class GatewayResult extends OperationOutcome {
	private GatewayStatus status = GatewayStatus.OK;
	private String errorMessage;

	public GatewayResult() {
	}

	public GatewayResult(GatewayStatus status, String errorMessage) {
		this.status = status;
		this.errorMessage = errorMessage;
	}

	public void setStatus(GatewayStatus status) {
		this.status = status;
	}

	public GatewayStatus getErrorCode() {
		return status;
	}

	public boolean isSuccess() {
		return status == GatewayStatus.OK;
	}

	public String getErrorMessage() {
		return errorMessage != null ? errorMessage : status.name();
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
