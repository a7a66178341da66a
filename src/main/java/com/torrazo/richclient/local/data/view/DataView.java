package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.cursor.CursorFactory;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.view.boundaries.BoundaryCollector;
import com.torrazo.richclient.local.data.view.boundaries.RangeBoundary;
import com.torrazo.richclient.local.data.view.boundaries.ViewBoundaries;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.unipaas.management.data.DataValues;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A view of a local table: a cursor over it within the view's boundaries, in the order of its key.
 */
public class DataView {
  private final ViewDefinition definition;
  private final List<FieldAccessor> fields = new ArrayList<FieldAccessor>();
  private final ArrayList<ViewBoundaries> boundaries = new ArrayList<ViewBoundaries>();
  private final RowIndex keyBuilder = new RowIndex();
  private KeyDefinition sortKey;
  private Cursor2 cursor;
  private GatewayKey currentKey;
  private DataValues values;

  public DataView(ViewDefinition definition) {
    this.definition = definition;
    // Each view registers itself with its definition, so the definition points to the last view
    // built on it.
    definition.setDataView(this);
  }

  public ViewDefinition getDefinition() {
    return definition;
  }

  /** the task's fields shown by the view's columns */
  public List<FieldAccessor> getFields() {
    return fields;
  }

  public ArrayList<ViewBoundaries> getBoundaries() {
    return boundaries;
  }

  public RowIndex getKeyBuilder() {
    return keyBuilder;
  }

  /** orders the view by the key; without one, by the table's primary key */
  public void setSortKey(KeyDefinition sortKey) {
    this.sortKey = sortKey;
  }

  public KeyDefinition getPrimaryKey() {
    // An explicit sort key always wins. Without one, the table's key is chosen as
    // TableDefinition.getPrimaryKey does.
    return sortKey != null ? sortKey : definition.getConfig().getDataSource().getPrimaryKey();
  }

  public GatewayKey getCurrentKey() {
    return currentKey;
  }

  public void setCurrentKey(GatewayKey currentKey) {
    this.currentKey = currentKey;
  }

  public DataValues getValues() {
    return values;
  }

  public void setValues(DataValues values) {
    this.values = values;
  }

  /** the index in the view's cursor of the table's column with the id */
  public int indexOf(int fieldId) {
    List<FieldDefinition> columns = definition.getFields();
    for (int i = 0; i < columns.size(); i++) {
      // Compares the int id with the long from getId and returns the first match.
      if (columns.get(i).getId() == fieldId) {
        return i;
      }
    }
    return -1;
  }

  public Cursor2 getCursor() {
    return cursor;
  }

  /**
   * Opens the view's cursor from the start position, within the ranges of the boundary sources
   */
  public void setBoundaries(boolean keepPosition, GatewayKey start, EnumSet<RangeBoundary> sources) {
    // The cursor is reopened before the current key is cleared. With keepPosition false,
    // currentKey is null afterwards.
    open(new BoundaryCollector(this).collect(sources), start);
    if (!keepPosition) {
      currentKey = null;
    }
  }

  private void open(ArrayList<GatewayRange> ranges, GatewayKey start) {
    // Any previous cursor is closed first, so a view never holds two open cursors.
    resetCursor();
    cursor = new CursorFactory(getPrimaryKey()).createCursor(definition.getConfig().getDataSource(), definition.getConfig().getAccess());
    cursor.setLocalContext(definition.getContext());
    // The start position and the ranges must be set before the prepare command, and prepare must
    // run before open.
    cursor.getDefinition().setStartPosition(start);
    cursor.getRuntime().setRanges(ranges);
    CommandFactory.createPrepareCursorCommand(cursor, definition.getContext()).execute();
    CommandFactory.createOpenCursorCommand(cursor, definition.getContext()).execute();
  }

  /** the value of the column in the cursor's current record */
  public DataValue getDataValue(FieldDefinition field) {
    return cursor.getRuntime().getRecord().getFieldValue(cursor.getRuntime().getFieldIndex(field));
  }

  /**
   * Finds the first record within the view's ranges and the given ones
   * @return its key, null when there is none
   */
  public GatewayKey locate(ArrayList<GatewayRange> ranges) {
    Cursor2 main = cursor;
    // Nulling the field first keeps the resetCursor inside open from closing the main cursor.
    cursor = null;
    open(ranges, new GatewayKey(true));
    // A failed seek yields null. On success, the key is read before the temporary cursor is
    // closed.
    GatewayKey found = CommandFactory.createSeekCommand(cursor, definition.getContext()).execute().isSuccess()
        ? cursor.getDefinition().getCurrentKey() : null;
    // Closes only the temporary cursor, and then the main cursor is put back unchanged.
    resetCursor();
    cursor = main;
    return found;
  }

  /** closes the view's cursor */
  public void resetCursor() {
    // Safe to call again: once closed, the cursor is null and nothing more runs.
    if (cursor != null) {
      CommandFactory.createCloseCommand(cursor, definition.getContext()).execute();
      cursor = null;
    }
  }
}
