/*
 * Base of the gateway commands: holds the settings a command may read (local context, data source,
 * cursor definition, name) and turns a gateway status into a GatewayResult. Subclasses call
 * result(status), which attaches the gateway's last error to failures. setLocalContext must come
 * before execute, since the gateway is taken from the context.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SqliteGateway;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;

/**
 * A command to the local database gateway.
 */
public abstract class BaseCommand {
	private LocalContext localContext;
	private TableDefinition dataSource;
	private CursorData cursorData;
	private String name;

	public abstract GatewayResult execute();

	public LocalContext getLocalContext() {
		return localContext;
	}

	public void setLocalContext(LocalContext localContext) {
		this.localContext = localContext;
	}

	public TableDefinition getDataSource() {
		return dataSource;
	}

	public void setDataSource(TableDefinition dataSource) {
		this.dataSource = dataSource;
	}

	public CursorData getCursorData() {
		return cursorData;
	}

	public void setCursorData(CursorData cursorData) {
		this.cursorData = cursorData;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	protected SqliteGateway getGateway() {
		return localContext.getDataStore();
	}

	/**
	 * Adds the gateway's error message to a failed result
	 */
	protected void fillResult(GatewayResult result) {
		// A NO_RECORD failure gets no message, so GatewayResult.getErrorMessage falls back to the
		// status name "NO_RECORD"; other failures carry the gateway's last error when it has one.
		if (!result.isSuccess() && result.getErrorCode() != GatewayStatus.NO_RECORD && getGateway().getLastError() != null)
			result.setErrorMessage(getGateway().getLastError());
	}

	protected GatewayResult result(GatewayStatus status) {
		GatewayResult result = new GatewayResult();
		result.setStatus(status);
		fillResult(result);
		return result;
	}
}
