/*
 * Holds the cursor used by the cursor commands. move fetches through the gateway on the cursor's
 * plan, and the default execute moves to LAST. setCursor also copies the cursor's definition into
 * the base command's cursor data.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * A command on a cursor; this one reads the cursor's last record.
 */
public class GatewayCursorCommand extends BaseCommand {
	/**
	 * Move codes, passed unchanged to the gateway's fetch.
	 */
	protected static final int NEXT = 1;
	protected static final int PREVIOUS = -1;
	protected static final int CURRENT = 0;
	protected static final int FIRST = 2;
	protected static final int LAST = 3;

	private Cursor2 cursor;
	private boolean flag;

	public Cursor2 getCursor() {
		return cursor;
	}

	public void setCursor(Cursor2 cursor) {
		this.cursor = cursor;
		setCursorData(cursor.getDefinition());
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	protected GatewayResult move(int move) {
		return result(getGateway().fetch(cursor.getRuntime(), move));
	}

	@Override
	public GatewayResult execute() {
		return move(LAST);
	}
}
