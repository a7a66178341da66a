package com.torrazo.richclient.local.data.cursor;

import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.util.AccessMode;

/**
 * A cursor over a local table: its definition and its run time (ranges and current record).
 */
public class Cursor2 {
	private final GatewayPlan runtime;
	private final AccessMode access;
	private LocalContext localContext;

	public Cursor2(CursorData definition, AccessMode access) {
		// The definition is kept only inside the run time plan; getDefinition reads it back from
		// there.
		this.runtime = new GatewayPlan(definition);
		this.access = access;
	}

	public CursorData getDefinition() {
		return runtime.getCursorDefinition();
	}

	public GatewayPlan getRuntime() {
		return runtime;
	}

	public AccessMode getAccess() {
		return access;
	}

	/** the local store the cursor reads from */
	public void setLocalContext(LocalContext localContext) {
		this.localContext = localContext;
	}

	/**
	 * Reads the next record
	 * @return false when there is none
	 */
	public boolean hasNext() {
		// Each call runs a new next command and so moves the cursor; it is not a check without
		// effect. setLocalContext must come first.
		return CommandFactory.createNextCommand(this, localContext).execute().isSuccess();
	}
}
