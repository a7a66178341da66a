package com.torrazo.richclient.local.data;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.data.TaskDataView;
import com.torrazo.richclient.local.ErrorHandling.ErrorHandler;
import com.torrazo.richclient.local.ErrorHandling.ErrorResult;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.data.commands.BaseCommand;
import com.torrazo.richclient.local.data.commands.CommandDispatcher;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.local.data.view.ViewDefinition;
import com.torrazo.richclient.local.data.view.boundaries.RangeBoundary;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.view.ViewEvents;
import com.torrazo.richclient.local.data.view.ViewHolder;
import com.torrazo.richclient.local.data.view.ViewRoot;
import com.torrazo.richclient.local.data.view.ViewState;
import com.torrazo.richclient.rt.RuntimeRow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.sort.TaskSorter;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;
import com.torrazo.util.FlagSet;
import com.torrazo.util.AccessMode;
import com.torrazo.util.Logger;
import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.cursor.CursorFactory;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.Xml.XmlReader;
import com.prirara.java.elemnts.ValueHolder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps a task's local data: its views and events, queued range adds and removes, cached DC
 * values, and the primary-key values of the records it read from or wrote to the local table.
 */
public class LocalDataManager extends LocalDataBase {

  public static final Picture NUMERIC_PICTURE = new Picture("N6", DataType.NUMERIC, 0);
  
  Hashtable dcValues = new Hashtable();
  
  private CommandDispatcher commandRegistry = new CommandDispatcher();
  private LocalContext context;
  private ViewState viewState;
  private ViewHolder viewContainer;
  private ViewRoot rootView;
  private ViewEvents viewEvents;

  private FlagSet tracker;

  private List pendingAdds;

  private List pendingRemoves;

  private ArrayList primaryList;

  private ArrayList secondaryList;
  private TaskSorter sorter;
  
  private ErrorHandler errorHandler;
  private DataSourceConfig dataSource;
  /** the primary key's values of the records read from the local table (or written to it), by record */
  private final java.util.Map<DataRecord, Object[]> readKeys = new java.util.IdentityHashMap<DataRecord, Object[]>();
  private String label;
  private int position;

  public LocalDataManager(ClientTask task) {
    super(task);
    commandRegistry.setOwner(this);
    viewState = new ViewState();
    viewContainer = new ViewHolder();
    tracker = new FlagSet();
    viewEvents = new ViewEvents();
    viewEvents.setOwner(this);
    errorHandler = new ErrorHandler();
    errorHandler.setOwner(this);
    pendingAdds = new ArrayList();
    pendingRemoves = new ArrayList();
    setPrimaryList(new ArrayList());
    setSecondaryList(new ArrayList());
  }

  private void setPrimaryList(ArrayList primaryList) {
    this.primaryList = primaryList;
  }

  private void setSecondaryList(ArrayList secondaryList) {
    this.secondaryList = secondaryList;
  }

  public ErrorHandler getErrorHandler(){
    return errorHandler;
  }
  
  /**
   * Requires initView to have set the root view. Stops at the first row whose view fails to load
   * and returns that result, so later rows are not loaded. An empty list returns a fresh
   * GatewayResult.
   */
  @Override
  public GatewayResult loadRecords(List rows) {
    GatewayResult result = new GatewayResult();
    for (Object row : rows) {
      DataView view = viewContainer.createView((RuntimeRow)row);
      result = rootView.loadView(view, new ViewParamsBuilder(view));
      if (!result.isSuccess()) {
        break;
      }
    }
    return result;
  }

  @Override
  public OperationResult executeCommand(Command request) {

    BaseCommand command = commandRegistry.createCommand(request);
    // Events raised while the command runs are held and dispatched once it has finished.
    viewEvents.setSuspended(true);
    OperationOutcome outcome = command.execute();
    viewEvents.setSuspended(false);
    viewEvents.dispatch();
    
    OperationResult result = new OperationResult(outcome);
    // On failure the error handler decides, and the task handles the result only when a retry is
    // asked for. The failing result is returned either way.
    if (!result.isOk()) {
      ErrorResult errorResult = getErrorHandler().handle(result);
      if (errorResult != null && errorResult.shouldRetry()) {
        getTask().handleResult(result, false);
      }
    }
    
    return result;
  }

  /**
   * Reads the task's local data source from its DataSourceConfig element (dataSourceIdentifier="isn,ctl_idx",
   * access="R"|"W"): the task's records are then read from that local table
   */
  public void readDataSource(XmlReader xml) {
    // Reads the raw element from the current index up to its closing '>'. The text after the
    // element name is split on quotes into alternating name and value tokens, and a trailing
    // unpaired token is ignored.
    int end = xml.getXmlData().indexOf('>', xml.getCurrentIndex());
    String element = xml.getXmlData().substring(xml.getCurrentIndex(), end);
    List tokens = XmlReader.getTokens(element.substring(element.indexOf("DataSourceConfig") + "DataSourceConfig".length()), "\"");
    com.prirara.java.elemnts.PropertyList properties = new com.prirara.java.elemnts.PropertyList();
    for (int i = 0; i + 1 < tokens.size(); i += 2)
      properties.add((String)tokens.get(i), XmlReader.unescape((String)tokens.get(i + 1)));
    dataSource = new DataSourceConfig();
    dataSource.loadProperties(properties);
    // Built only after the properties are loaded, so the view definition sees the data source.
    viewContainer.setRootDefinition(new ViewDefinition(dataSource, getContext()));
    // Moves past the '>' so the next read starts after this element.
    xml.setCurrentIndex(end + 1);
  }

  /** true when the task's records come from a local data source */
  public boolean hasDataSource() {
    return dataSource != null && dataSource.hasDataSource();
  }

  /**
   * Reads the records of the task's local table, in the order of its primary key, into the task's data view (the
   * task's fields take the table's columns in their order); the first record becomes the current one, a new record
   * when the table is empty
   */
  public GatewayResult fetchRecords() {
    initView(getTask());
    rootView.setBoundaries(false, new GatewayKey(true), EnumSet.of(RangeBoundary.RANGE));
    com.torrazo.richclient.data.DataView records = (com.torrazo.richclient.data.DataView)getTask().getDataView();
    List<FieldDefinition> columns = rootView.getDefinition().getFields();
    // Only the columns that have a task field are copied. For example, 5 columns and 3 fields copy
    // columns 0 to 2.
    int fieldCount = Math.min(columns.size(), records.getFieldsTable().getSize());
    int id = 0;
    while (rootView.getCursor().hasNext()) {
      // Ids run 1, 2, 3, ... in primary-key order; id 1 is the record made current below.
      DataRecord record = new DataRecord(++id, records, false);
      for (int i = 0; i < fieldCount; i++) {
        Object value = rootView.getDataValue(columns.get(i)).getValue();
        // Values are stored as their toString text; a null column stays null.
        record.setFieldValue(i, value == null ? null : value.toString(), false);
      }
      records.appendRecord(record);
      // The key is kept as it was read, so a later save or delete finds the row even after the
      // user edits the key fields.
      readKeys.put(record, keyValues());
    }
    rootView.resetCursor();
    if (id > 0) {
      records.setCurrRecById(1, false);
    }
    else {
      // an empty table: the task starts on a new record, which its end inserts into the table
      records.createRecord(false, true);
    }
    records.refreshFields();
    return new GatewayResult();
  }

  /** the primary key's values in the root view's current record */
  private Object[] keyValues() {
    KeyDefinition key = dataSource.getDataSource().getPrimaryKey();
    Object[] values = new Object[key.segments.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = rootView.getDataValue(key.segments.get(i).getField()).getValue();
    return values;
  }

  /**
   * Writes a record of the task to its local table: a record read from the table (or written to it before) is updated
   * there (found by the primary key's values it was read with), another one is inserted, unless the user changed none
   * of its fields
   */
  public GatewayResult saveRecord(DataRecord record) {
    TableDefinition table = dataSource.getDataSource();
    Object[] key = readKeys.get(record);
    // A record known to the table is always written. Any other record is written only if at least
    // one field is new.
    boolean changed = key != null;
    for (int i = 0; !changed && i < getTask().getDataView().getFieldsTable().getSize(); i++)
      changed = record.isFieldNew(i);
    if (!changed)
      return new GatewayResult();
    // A record without a key gets a cursor with no range: it is only prepared, then inserted
    // without a fetch.
    Cursor2 cursor = cursorOn(key);
    GatewayResult result = CommandFactory.createPrepareCursorCommand(cursor, getContext()).execute();
    // For a known record, the fetch positions the cursor on its row, and the fetch result decides
    // whether the update runs.
    if (key != null) {
      CommandFactory.createOpenCursorCommand(cursor, getContext()).execute();
      result = CommandFactory.createFetchCommand(cursor, getContext()).execute();
    }
    if (result.isSuccess()) {
      int fieldCount = Math.min(table.fields.size(), getTask().getDataView().getFieldsTable().getSize());
      for (int i = 0; i < fieldCount; i++) {
        cursor.getRuntime().getRecord().setValue(i, record.getFieldValue(i));
        cursor.getDefinition().getUpdatedFields().set(i, true);
      }
      // Runs an update when the row was read, otherwise an insert.
      result = key != null ? CommandFactory.createUpdateCommand(cursor, getContext()).execute()
          : CommandFactory.createInsertCommand(cursor, getContext()).execute();
    }
    if (result.isSuccess()) {
      // the record is in the table now, under its key's values
      KeyDefinition primary = table.getPrimaryKey();
      key = new Object[primary.segments.size()];
      for (int i = 0; i < key.length; i++)
        key[i] = cursor.getRuntime().getRecord().getValue(primary.segments.get(i).getField().getIndex());
      readKeys.put(record, key);
      record.clearModified();
    }
    // The cursor is released whether or not the write succeeded.
    CommandFactory.createReleaseCursorCommand(cursor, getContext()).execute();
    return result;
  }

  /**
   * Deletes a record of the task from its local table (found by the primary key's values it was read with); a record
   * that was not read from the table is not there
   */
  public GatewayResult deleteRecord(DataRecord record) {
    // The key is removed before the delete runs, whatever its result.
    Object[] key = readKeys.remove(record);
    // A record that was never read or written has no row, so there is nothing to delete.
    if (key == null)
      return new GatewayResult();
    Cursor2 cursor = cursorOn(key);
    CommandFactory.createPrepareCursorCommand(cursor, getContext()).execute();
    CommandFactory.createOpenCursorCommand(cursor, getContext()).execute();
    GatewayResult result = CommandFactory.createFetchCommand(cursor, getContext()).execute();
    if (result.isSuccess())
      result = CommandFactory.createDeleteCommand(cursor, getContext()).execute();
    CommandFactory.createReleaseCursorCommand(cursor, getContext()).execute();
    return result;
  }

  /** a cursor on the local table whose range is the given primary key values (the whole table for none) */
  private Cursor2 cursorOn(Object[] key) {
    TableDefinition table = dataSource.getDataSource();
    Cursor2 cursor = new CursorFactory(table.getPrimaryKey()).createCursor(table, AccessMode.WRITE);
    ArrayList<GatewayRange> ranges = new ArrayList<GatewayRange>();
    for (int i = 0; key != null && i < key.length; i++) {
      GatewayRange range = new GatewayRange();
      range.setIndex(table.getPrimaryKey().segments.get(i).getField().getIndex());
      range.getMin().setType(RangeType.RANGE_PARAM);
      range.getMin().getValue().setValue(key[i]);
      range.getMax().setType(RangeType.RANGE_PARAM);
      range.getMax().getValue().setValue(key[i]);
      ranges.add(range);
    }
    cursor.getRuntime().setRanges(ranges);
    return cursor;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setContext(LocalContext ctx) {
    this.context = ctx;
  }

  /**
   * Replaces any value already stored for the key.
   */
  public void putDcValue(DcKey key, int EOFDCHandler){
    dcValues.put(key, EOFDCHandler);
  }
  
  public void initView(ClientTask task) {
    rootView = viewContainer.createRoot(task);
    rootView.init(task.getSortTask());
  }

  public void setSorter(TaskSorter sorter) {
    this.sorter = sorter;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean reuseDcValues(DcKey key, ValueHolder result) {
    boolean found = false;
    if (findDcValues(key, result)) {
      Logger.getInstance().debug("Reusing DC values");
      found = true;
    }
    else {
      Logger.getInstance().debug("Did not find existing DC values");
    }
    return found;
  }
  
  /**
   * The local store of the task's data: the client's, unless another was set
   */
  public LocalContext getContext() {
    return context != null ? context : ClientManager.getInstance().getLocalStore();
  }

  /**
   * Leaves result untouched when the key is absent.
   */
  public final boolean findDcValues(DcKey key, ValueHolder result){
    boolean res = false;
    if (dcValues.containsKey(key)){
      result.value = dcValues.get(key);
      res =true;
    }

    return res;
  }

  public int getPosition() {
    return position;
  }

  public ViewRoot getRootView() {
    return rootView;
  }

  public ViewState getViewState() {
    return viewState;
  }

  public ViewEvents getViewEvents() {
    return viewEvents;
  }

  @Override
  public int getRowNumber() {
    DataRecord record = ((TaskDataView)getTask().getDataView()).getCurrRecChecked();
    GatewayKey key = getRootView().getKeyBuilder().buildKey(record);
    // The row number is 1-based. When the current record's key is not in the row index table,
    // indexOf gives -1 and this returns 0.
    return getViewEvents().getRowIndexes().getTable().indexOf(key) + 1;
  }

  public ViewHolder getViewContainer() {
    return viewContainer;
  }

  public FlagSet getTracker(){
    return tracker;
  }
  
  public List getPendingAdds() {
    return pendingAdds;
  }

  public List getPendingRemoves() {
    return pendingRemoves;
  }

  public ArrayList getPrimaryList() {
    return primaryList;
  }

  public ArrayList getSecondaryList() {
    return secondaryList;
  }
 
  @Override
  public boolean isEmpty() {
    // Empty means both the primary and secondary lists have no rows; the pending add and remove
    // lists are not counted.
    return !hasPendingRows();
  }

  public boolean hasPendingRows() {
    return getPrimaryList().size() > 0 || getSecondaryList().size() > 0;
  }

  public TaskSorter getSorter() {
    return this.sorter;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  /**
   * Resets only the view state and the DC values; the lists and pending ranges are kept.
   */
  public void clearCache() {
    getViewState().reset();
    dcValues.clear();
  }

  public void clearPending() {
    pendingAdds.clear();
    pendingRemoves.clear();
  }

  public void clearLists() {
    getPrimaryList().clear();
    getSecondaryList().clear();
  }
}
