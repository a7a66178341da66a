/*
 * Holds the settings of a local data source: an access mode, a table-name expression number and
 * the table definition it resolves to. The settings arrive either through the two-argument
 * constructor or from a property list, where loadProperties passes each name and value to
 * setProperty. A "dataSourceIdentifier" value is turned into a table definition by looking it up
 * in the client's local store.
 */
package com.torrazo.richclient.local.data;

import com.prirara.java.elemnts.ConfigProperty;
import com.prirara.java.elemnts.PropertyList;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.AccessMode;
import com.torrazo.util.Assert;
import com.torrazo.util.StringUtil;
import com.torrazo.util.ValueParser;

/**
 * holds configuration for local data source.
 */

public class DataSourceConfig {

  private int tableNameExpression;
  private TableDefinition dataSource;
  private AccessMode access;

  public DataSourceConfig() {
  }

  public DataSourceConfig(TableDefinition dataSource, AccessMode access) {
    this.dataSource = dataSource;
    this.access = access;
  }

  /**
   * Expects at least two comma-separated numbers, for example "12,3", which give a key with isn 12
   * and ctlIdx 3; any further parts are ignored.
   */
  private void loadDataSource(String dataSourceIdentifier) {
    String[] identifierParts = StringUtil.split(dataSourceIdentifier, ",");
    Assert.isTrue(identifierParts.length > 1);
    ValueHolder h1 = new ValueHolder(0);
    ValueParser.parse(identifierParts[0], h1);
    int tableId = (int)h1.value;
    ValueHolder h2 = new ValueHolder(0);
    ValueParser.parse(identifierParts[1], h2);
    int fieldId = (int)h2.value;
    DataSourceKey dsKey = new DataSourceKey();
    dsKey.setIsn(tableId);
    dsKey.setCtlIdx(fieldId);
    // The definition is fetched from the local store's data sources at load time, so this config
    // needs that store to be in place first.
    dataSource = ClientManager.getInstance().getLocalStore().getDataSources().getTableDefinition(dsKey);
  }

  public int getTableNameExpression() {
    return tableNameExpression;
  }

  public void loadProperties(PropertyList propertyList) {
    // Each property's value is read again from the list by its name, not taken from the iterated
    // element.
    for (ConfigProperty editor : (Iterable<ConfigProperty>)propertyList) {
      String propertyName = editor.getName();
      setProperty(propertyName, propertyList.getValue(propertyName));
    }
  }

  /**
   * Returns true for the three names it handles and false for any other name, which loadProperties
   * ignores.
   */
  protected boolean setProperty(String configName, String s) {
    if (configName.equals("tableNameExp")) {
      ValueHolder tableNameVar = new ValueHolder(0);
      ValueParser.parse(s, tableNameVar);
      tableNameExpression = (int)tableNameVar.value;
    } else if (configName.equals("access")) {
      // Only the first character of the value is used to choose the access mode.
      access = AccessMode.fromChar(s.charAt(0));
    } else if (configName.equals("dataSourceIdentifier")) {
      loadDataSource(s);
    } else {
      return false;
    }
    return true;
  }

  public AccessMode getAccess() {
    return access;
  }

  public TableDefinition getDataSource() {
    return dataSource;
  }

  public boolean hasDataSource() {
    return dataSource != null;
  }

}
