/*
 * Runs a gateway table command on the local data's context, built from the request's statement,
 * connection name, parameter types and parameter values. After execution the command's values are
 * written back into the request's params, which is how results reach the caller.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.SqlExecuteCommand;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gateways.commands.TableCommand;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.util.DataType;

/**
 * Runs a gateway table command built from the request and passes its values back to the request.
 */
public class GatewayRequestCommand extends BaseCommand {

  private String sourceName;
  private String sourceKey;
  public DataType[] types;
  SqlExecuteCommand request;
  
  public GatewayRequestCommand(SqlExecuteCommand request) {
    super(request);
    sourceName = request.getSqlStatement();
    sourceKey = request.getConnectionName();
    types = request.getParamTypes();
    this.request = request;
  }

  @Override
  public OperationOutcome execute() {
    GatewayResult result = new GatewayResult();
    // The statement text is passed as the source name and the connection name as the source key.
    TableCommand command = CommandFactory.createTableCommand(getLocalData().getContext(), sourceKey, sourceName, types, request.getParamValues());
    result = command.execute();
    // Copied after execute, so the request receives the values as they stand once the command has
    // run.
    request.params = command.values;
    return result;
}

}
