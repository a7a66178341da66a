/*
 * Exercises the local SQLite gateway end to end through CommandFactory commands. setUp parses two
 * DBH table definitions into one LocalContext, creates only the CUSTOMERS table, and inserts four
 * rows out of code order. Each cursor is prepared, then opened, then fetched until a fetch fails,
 * and it can update or delete the current record. tearDown resets the data store and the
 * LocalDatabase instance so that each test starts with a fresh database. ORDERS is parsed but
 * never created, which lets one test check the errors for a missing table.
 */
package com.torrazo.richclient.local.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torrazo.MgRIASQLiteGateway.CursorState;
import com.torrazo.MgRIASQLiteGateway.Sql3Type;
import com.torrazo.MgRIASQLiteGateway.SqlVar;
import com.torrazo.MgRIASQLiteGateway.Sqlda;
import com.torrazo.MgRIASQLiteGateway.SqldaRegistry;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.application.DataSources.DataSourceParser;
import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.cursor.CursorFactory;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.local.data.view.ViewDefinition;
import com.torrazo.richclient.local.data.view.boundaries.BoundaryCollector;
import com.torrazo.richclient.local.data.view.boundaries.RangeBoundary;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.richclient.local.data.view.rangedatabuilder.LocateRangeDataBuilder;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.util.AccessMode;
import com.torrazo.util.DataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The local gateway on SQLite: tables made from parsed definitions, records written and read
 * through the gateway commands, in key order within ranges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalGatewayTest {
  // two tables: customers (unique key on code, key on name) and orders
  static final String DBH = "<DBHS>"
      + "<DBH isn=\"1\" ctl_idx=\"0\" name=\"CUSTOMERS\" dbase_name=\"local\">"
      + "<fld isn=\"1\" Name=\"code\" Attr=\"A\" Storage=\"1\" length=\"4\"/>"
      + "<fld isn=\"2\" Name=\"name\" Attr=\"A\" Storage=\"1\" length=\"20\"/>"
      + "<fld isn=\"3\" Name=\"city\" Attr=\"A\" Storage=\"1\" length=\"20\" AllowNull=\"1\"/>"
      + "<key isn=\"1\" flags=\"21\" KeyDBName=\"BYCODE\"><seg isn=\"1\" flags=\"1\" fld_isn=\"1\"/></key>"
      + "<key isn=\"2\" flags=\"6\" KeyDBName=\"BYNAME\"><seg isn=\"1\" flags=\"1\" fld_isn=\"2\"/><seg isn=\"2\" flags=\"2\" fld_isn=\"1\"/></key>"
      + "</DBH>"
      + "<DBH isn=\"2\" ctl_idx=\"0\" name=\"ORDERS\" dbase_name=\"local\">"
      + "<fld isn=\"1\" Name=\"order_no\" Attr=\"A\" Storage=\"1\" length=\"6\"/>"
      + "<fld isn=\"2\" Name=\"customer\" Attr=\"A\" Storage=\"1\" length=\"4\"/>"
      + "<key isn=\"1\" flags=\"21\" KeyDBName=\"BYNO\"><seg isn=\"1\" flags=\"1\" fld_isn=\"1\"/></key>"
      + "</DBH>"
      + "</DBHS>";

  /**
   * Every command receives this context, which carries the parsed data sources and the data store.
   */
  private LocalContext context;
  private TableDefinition customers;

  @Before
  public void setUp() throws Exception {
    context = new LocalContext();
    DataSourceCollection sources = new DataSourceCollection();
    new DataSourceParser(DBH.getBytes("UTF-8"), sources);
    context.setDataSources(sources);
    // The lookup is by ctl_idx 0 and isn 1, matching the first DBH element.
    customers = sources.getTables().getTable(0, 1);
    // The table has to exist before the inserts below, and the assertion makes a creation failure
    // show up here rather than as failed inserts.
    assertTrue(CommandFactory.createCreateTableCommand(customers.getName(), customers, context).execute().isSuccess());
    // Rows go in out of code order, so any ordering seen later has to come from a key and not from
    // insertion order.
    insert("C3", "Carol", "PARIS");
    insert("C1", "Alice", "PARIS");
    insert("C2", "Bob", "ROME");
    insert("C4", "Bea", "PARIS");
  }

  @After
  public void tearDown() {
    // The store is reset before the database instance, and both are reset after every test, so
    // rows do not leak into the next one.
    context.getDataStore().reset();
    LocalDatabase.resetInstance();
  }

  /**
   * Opens a write cursor over customers, sorted by the given key and limited by the given ranges.
   * Only the open step is asserted; the prepare result is not checked.
   */
  private Cursor2 open(KeyDefinition order, GatewayRange... ranges) {
    Cursor2 cursor = new CursorFactory(order).createCursor(customers, AccessMode.WRITE);
    ArrayList<GatewayRange> list = new ArrayList<GatewayRange>();
    for (GatewayRange range : ranges)
      list.add(range);
    // The ranges are in place before the cursor is prepared and opened.
    cursor.getRuntime().setRanges(list);
    CommandFactory.createPrepareCursorCommand(cursor, context).execute();
    assertTrue(CommandFactory.createOpenCursorCommand(cursor, context).execute().isSuccess());
    return cursor;
  }

  private GatewayResult insert(String code, String name, String city) {
    // A null sort key is enough for an insert. The cursor is released afterwards whatever the
    // result, and the result is returned so a caller can look at a duplicate-key error.
    Cursor2 cursor = new CursorFactory(null).createCursor(customers, AccessMode.WRITE);
    CommandFactory.createPrepareCursorCommand(cursor, context).execute();
    String[] values = { code, name, city };
    for (int i = 0; i < values.length; i++) {
      // Index i follows the field order code, name, city. Each value is also flagged in
      // getUpdatedFields, next to setting it.
      cursor.getRuntime().getRecord().setValue(i, values[i]);
      cursor.getDefinition().getUpdatedFields().set(i, true);
    }
    GatewayResult result = CommandFactory.createInsertCommand(cursor, context).execute();
    CommandFactory.createReleaseCursorCommand(cursor, context).execute();
    return result;
  }

  private List<String> names(Cursor2 cursor) {
    List<String> names = new ArrayList<String>();
    // This keeps fetching until a fetch fails and collects column 1, the name. Once rows run out,
    // the failure is NO_RECORD.
    while (CommandFactory.createFetchCommand(cursor, context).execute().isSuccess())
      names.add((String) cursor.getRuntime().getRecord().getValue(1));
    return names;
  }

  /**
   * Min and max are both parameters carrying the same value, which makes an equality range on the
   * given column.
   */
  private static GatewayRange equalTo(int column, String value) {
    GatewayRange range = new GatewayRange();
    range.setIndex(column);
    range.getMin().setType(RangeType.RANGE_PARAM);
    range.getMin().getValue().setValue(value);
    range.getMax().setType(RangeType.RANGE_PARAM);
    range.getMax().getValue().setValue(value);
    return range;
  }

  @Test
  public void parsesBothTablesWithKeysAndSegments() {
    TableDefinition orders = context.getDataSources().getTables().getTable(0, 2);
    assertEquals("CUSTOMERS", customers.getName());
    assertEquals(3, customers.fields.size());
    assertEquals(2, customers.keys.size());
    // There are three segments in all: one in BYCODE and two in BYNAME.
    assertEquals(3, customers.keySegments.size());
    assertEquals(customers.fields.get(1), customers.keys.get(1).segments.get(0).getField());
    // The second segment of BYNAME, on code, has flags 2 and is the descending one.
    assertTrue(customers.keys.get(1).segments.get(1).isDescending());
    assertEquals("ORDERS", orders.getName());
    assertEquals(2, orders.fields.size());
  }

  @Test
  public void fetchesInKeyOrderWithinARange() {
    // With BYNAME and city = PARIS, Bob (ROME) is left out and the rest come in name order: Carol,
    // Alice, Bea become Alice, Bea, Carol.
    Cursor2 cursor = open(customers.keys.get(1), equalTo(2, "PARIS"));
    assertEquals(java.util.Arrays.asList("Alice", "Bea", "Carol"), names(cursor));
    // A further fetch on the exhausted cursor keeps reporting NO_RECORD.
    assertEquals(GatewayStatus.NO_RECORD, CommandFactory.createFetchCommand(cursor, context).execute().getErrorCode());
  }

  @Test
  public void locatesTheFirstRecordFromTheTypedText() {
    ViewDefinition definition = new ViewDefinition(new DataSourceConfig(customers, AccessMode.READ), context);
    DataView view = new DataView(definition);
    view.setSortKey(customers.keys.get(1));
    // The typed text "B" is turned into a range through NameField, and locate returns the key of
    // the record it finds.
    ArrayList ranges = new LocateRangeDataBuilder(new BoundaryCollector(view), "B", new NameField())
        .buildRangeData(EnumSet.of(RangeBoundary.RANGE));
    GatewayKey found = view.locate(ranges);
    Cursor2 cursor = open(customers.keys.get(1));
    String located = null;
    // A full pass in BYNAME order (Alice, Bea, Bob, Carol) compares each current key with the
    // located one, to work out which name locate picked.
    while (CommandFactory.createFetchCommand(cursor, context).execute().isSuccess())
      if (cursor.getDefinition().getCurrentKey().equals(found))
        located = (String) cursor.getRuntime().getRecord().getValue(1);
    assertEquals("Bea", located);
  }

  @Test
  public void updatesAndDeletesTheCurrentRecord() {
    // BYCODE with code C2 selects Bob. Only city (field 2) is changed and flagged before the
    // update.
    Cursor2 cursor = open(customers.keys.get(0), equalTo(0, "C2"));
    assertTrue(CommandFactory.createFetchCommand(cursor, context).execute().isSuccess());
    cursor.getRuntime().getRecord().setValue(2, "MILAN");
    cursor.getDefinition().getUpdatedFields().set(2, true);
    assertTrue(CommandFactory.createUpdateCommand(cursor, context).execute().isSuccess());

    // A separate cursor on city MILAN finds Bob alone, which shows the update reached the table.
    Cursor2 milan = open(customers.keys.get(0), equalTo(2, "MILAN"));
    assertEquals(java.util.Arrays.asList("Bob"), names(milan));

    Cursor2 carol = open(customers.keys.get(0), equalTo(0, "C3"));
    assertTrue(CommandFactory.createFetchCommand(carol, context).execute().isSuccess());
    // Deleting Carol leaves Alice and Bea as the only PARIS customers.
    assertTrue(CommandFactory.createDeleteCommand(carol, context).execute().isSuccess());
    assertEquals(java.util.Arrays.asList("Alice", "Bea"), names(open(customers.keys.get(1), equalTo(2, "PARIS"))));
  }

  @Test
  public void reportsADuplicateUniqueKeyAndAMissingTable() {
    // Code C1 was already inserted in setUp, so this second insert is refused with DUPLICATE_KEY.
    GatewayResult duplicate = insert("C1", "Again", "OSLO");
    assertEquals(GatewayStatus.DUPLICATE_KEY, duplicate.getErrorCode());
    assertFalse(duplicate.isSuccess());

    TableDefinition orders = context.getDataSources().getTables().getTable(0, 2);
    // ORDERS was never created, so both the existence check and opening a cursor report
    // FILE_NOT_EXIST, and the open error message names the table.
    assertEquals(GatewayStatus.FILE_NOT_EXIST, CommandFactory.createFileExistCommand(orders.getName(), orders, context).execute().getErrorCode());
    Cursor2 cursor = new CursorFactory(null).createCursor(orders, AccessMode.READ);
    CommandFactory.createPrepareCursorCommand(cursor, context).execute();
    GatewayResult open = CommandFactory.createOpenCursorCommand(cursor, context).execute();
    assertEquals(GatewayStatus.FILE_NOT_EXIST, open.getErrorCode());
    assertTrue(open.getErrorMessage().contains("ORDERS"));
  }

  @Test
  public void readsADatabaseTimeAsAMagicTime() throws Exception {
    DataSourceCollection sources = new DataSourceCollection();
    new DataSourceParser(("<DBHS><DBH isn=\"3\" ctl_idx=\"0\" name=\"SHIFTS\" dbase_name=\"local\">"
        + "<fld isn=\"1\" Name=\"starts\" Attr=\"T\" Storage=\"9\" length=\"6\"/></DBH></DBHS>").getBytes("UTF-8"), sources);
    TableDefinition shifts = sources.getTables().getTable(0, 3);
    // A cursor state is registered for the SHIFTS table in the registry before the Sqlda that uses
    // it is built.
    SqldaRegistry registry = new SqldaRegistry(null);
    registry.cursors.put(shifts, new CursorState());
    Sqlda sqlda = new Sqlda(registry);
    sqlda.alloc(1);
    SqlVar time = (SqlVar) sqlda.elements.get(0);
    // One variable is allocated, typed as a database time and given "08:30:00". toBuff writes it
    // into the plan's record as "083000", without the colons.
    time.sqlType = Sql3Type.SQL3TYPE_DBTIME;
    time.value = "08:30:00";
    GatewayPlan plan = new GatewayPlan(new CursorData(shifts));
    sqlda.toBuff(plan);
    assertEquals("083000", plan.getRecord().getValue(0));
  }

  /** the customers' name column, as a task field shows it */
  private static class NameField implements FieldAccessor {
    /**
     * Every method gives a fixed answer; none of them keeps state.
     */
    public void setModified(boolean updateOnly) { }
    public boolean isEditable() { return false; }
    public boolean isRequired() { return false; }
    public int getLength() { return 20; }
    public int getMaxLength() { return 2; }
    public Boundary getArgument() { return null; }
    public Boundary getTask() { return null; }
    public DataType getType() { return DataType.ALPHA; }
    public String getName() { return "20"; }
    public String getDisplayValue() { return ""; }
    public boolean isBlank() { return false; }
    public boolean isHidden() { return false; }
    public boolean isReadOnly() { return true; }
    public int getIndex() { return 20; }
    public void refresh() { }
    public boolean isEnabled() { return true; }
  }
}
