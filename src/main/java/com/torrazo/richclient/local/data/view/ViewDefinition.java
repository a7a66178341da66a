package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.data.DataSourceConfig;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * What a view shows of a local table: the table (its configuration), and for each column of the
 * view, the position of its column in the table.
 */
public class ViewDefinition {
  private final DataSourceConfig config;
  private final LocalContext context;
  private final List<Integer> fieldPositions = new ArrayList<Integer>();
  private DataView dataView;

  public ViewDefinition(DataSourceConfig config, LocalContext context) {
    this.config = config;
    this.context = context;
  }

  public DataSourceConfig getConfig() {
    return config;
  }

  public LocalContext getContext() {
    return context;
  }

  /** the columns of the table */
  public List<FieldDefinition> getFields() {
    // Read from the configuration on each call, so it always reflects the current data source's
    // columns.
    return config.getDataSource().fields;
  }

  public FieldDefinition getDefinition(int position) {
    return getFields().get(position);
  }

  /** shows the table's column of the position as the view's next column */
  public void addFieldPosition(int position) {
    fieldPositions.add(position);
  }

  /** the position in the table of the view's column */
  public int getFieldPosition(int column) {
    // The Integer is unboxed. A column that was never added raises IndexOutOfBoundsException.
    return fieldPositions.get(column);
  }

  public DataView getDataView() {
    return dataView;
  }

  void setDataView(DataView dataView) {
    this.dataView = dataView;
  }
}
