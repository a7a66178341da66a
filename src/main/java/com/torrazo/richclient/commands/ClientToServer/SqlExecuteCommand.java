/*
 * Carries an SQL statement for local data execution. The constructor fixes the command type to
 * SQL_EXECUTE. The statement, connection name, parameter types and parameter values are then
 * filled through the setters, as createSqlExecuteCommand does.
 */
package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.LocalDataCommandType;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.util.DataType;

public class SqlExecuteCommand extends LocalDataCommand {

  private String              sqlStatement;
  private DataType[]          paramTypes;
  private FieldDefinition[]   paramValues;
  private String              connectionName;
  /**
   * Public and never written by this class, so any code holding the command can read or replace it
   * directly.
   */
  public Object[]             params;

  public SqlExecuteCommand() {
	  // The type is set at construction, so every instance is an SQL_EXECUTE command before any
	  // setter runs.
	  setCommandType(LocalDataCommandType.SQL_EXECUTE);	  
  }

  /**
   * @param sqlStatement
   *          The sqlStatement to set.
   */
  public void setSqlStatement(String sqlStatement) {
    this.sqlStatement = sqlStatement;
  }

  /**
   * @param paramValues
   *          The paramValues to set.
   */
  public void setParamValues(FieldDefinition[] paramValues) {
    this.paramValues = paramValues;
  }

  /**
   * @param paramTypes
   *          The paramTypes to set.
   */
  public void setParamTypes(DataType[] paramTypes) {
    this.paramTypes = paramTypes;
  }

  /**
   * @return Returns the sqlStatement.
   */
  public String getSqlStatement() {
    return sqlStatement;
  }

public void setConnectionName(String connectionName) {
	this.connectionName = connectionName;
}

public String getConnectionName() {
	return connectionName;
}

public DataType[] getParamTypes() {
	return paramTypes;
}

public FieldDefinition[] getParamValues() {
	return paramValues;
}
  
}
