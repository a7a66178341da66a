/*
 * Runs one gateway call on the cursor's run-time plan, chosen by the operation given at
 * construction, and wraps the returned status with result. setCursor and setLocalContext must come
 * first.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;

/**
 * A step of a cursor's life: prepare, open, close, release; or a change of a record
 * through it: insert, update, delete.
 */
public class CursorCommand extends GatewayCursorCommand {
	public enum Operation {
		PREPARE, OPEN, CLOSE, RELEASE, INSERT, UPDATE, DELETE
	}

	private final Operation operation;

	public CursorCommand(Operation operation) {
		this.operation = operation;
	}

	@Override
	public GatewayResult execute() {
		GatewayPlan plan = getCursor().getRuntime();
		GatewayStatus status;
		switch (operation) {
			case PREPARE:
				status = getGateway().prepare(plan);
				break;
			case OPEN:
				status = getGateway().openCursor(plan);
				break;
			case CLOSE:
				status = getGateway().closeCursor(plan);
				break;
			case RELEASE:
				status = getGateway().release(plan);
				break;
			case INSERT:
				status = getGateway().insert(plan);
				break;
			case UPDATE:
				status = getGateway().update(plan);
				break;
			// DELETE is handled here as the default, since it is the one operation left after the
			// listed cases.
			default:
				status = getGateway().delete(plan);
				break;
		}
		// A failed status gets the gateway's last error, except NO_RECORD.
		return result(status);
	}
}
