/*
 * Builds the local tables of an old set of data source definitions, fills ITEMS with two rows, and
 * caches a newer set under the name the saved application metadata points to. A
 * DataSourceConverter given the old bytes compares the two sets and converts the store; the tests
 * read the rows back through the new definitions and check which tables remain. setUp and tearDown
 * share the client's local store and reset the database and cache singletons, so each test starts
 * from the same two tables.
 */
package com.torrazo.richclient.local.application.DataSources.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.application.DataSources.DataSourceParser;
import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.cursor.CursorFactory;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.unipaas.gui.low.EventFilter;
import com.torrazo.util.AccessMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A new version of the data source definitions converts the local tables: a changed column type
 * keeps the rows, a removed table is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceConverterTest {
  /**
   * Shared by OLD and NEW, so the ITEMS key stays the same and only fields and tables differ
   * between the versions.
   */
  static final String ITEMS_KEY = "<key isn=\"1\" flags=\"21\" KeyDBName=\"BYCODE\"><seg isn=\"1\" flags=\"1\" fld_isn=\"1\"/></key>";
  static final String OLD = "<DBHS><DBH isn=\"1\" ctl_idx=\"0\" name=\"ITEMS\">"
      + "<fld isn=\"1\" Name=\"code\" Attr=\"A\" Storage=\"1\" length=\"4\"/>"
      + "<fld isn=\"2\" Name=\"label\" Attr=\"A\" Storage=\"1\" length=\"10\"/>" + ITEMS_KEY + "</DBH>"
      + "<DBH isn=\"2\" ctl_idx=\"0\" name=\"OLDSTUFF\"><fld isn=\"1\" Name=\"x\" Attr=\"A\" Storage=\"1\" length=\"4\"/></DBH></DBHS>";
  // label becomes unicode, a note column is added, OLDSTUFF is gone
  static final String NEW = "<DBHS><DBH isn=\"1\" ctl_idx=\"0\" name=\"ITEMS\">"
      + "<fld isn=\"1\" Name=\"code\" Attr=\"A\" Storage=\"1\" length=\"4\"/>"
      + "<fld isn=\"2\" Name=\"label\" Attr=\"U\" Storage=\"12\" length=\"10\"/>"
      + "<fld isn=\"3\" Name=\"note\" Attr=\"A\" Storage=\"1\" length=\"5\" AllowNull=\"1\" DefaultNull=\"1\"/>" + ITEMS_KEY + "</DBH></DBHS>";

  private LocalContext store;
  private DataSourceCollection oldSources;

  @Before
  public void setUp() throws Exception {
    // the event filter that shows the wait cursor, as the client's activity installs it
    CoreApplication.getInstance().setFilter(new EventFilter());
    store = ClientManager.getInstance().getLocalStore();
    oldSources = new DataSourceCollection();
    new DataSourceParser(OLD.getBytes("UTF-8"), oldSources);
    // Every old table is created, OLDSTUFF included, so the converter has a table to drop.
    for (TableDefinition table : oldSources.getTables().values())
      assertTrue(CommandFactory.createCreateTableCommand(table.getName(), table, store).execute().isSuccess());
    // Looked up by the ctl_idx 0 and isn 1 that ITEMS carries in OLD.
    TableDefinition items = oldSources.getTables().getTable(0, 1);
    insert(items, "A1", "apple");
    insert(items, "B2", "pear");
    // the server's remote object names the new definitions, which are in the cache
    LocalDatabase.getInstance().saveMetaData("app", "<app><dbhDataIdsUrl val=\"items.dbh\"/></app>");
    assertTrue(CacheManager.getInstance().put("items.dbh", NEW.getBytes("UTF-8")));
  }

  @After
  public void tearDown() {
    if (store != null)
      store.getDataStore().reset();
    LocalDatabase.resetInstance();
    CacheManager.resetInstance();
  }

  /**
   * Values are set by column position and each one is marked updated, so the insert writes exactly
   * the columns given; the cursor is prepared before the values are set and released after the
   * insert.
   */
  private void insert(TableDefinition table, String... values) {
    Cursor2 cursor = new CursorFactory(null).createCursor(table, AccessMode.WRITE);
    CommandFactory.createPrepareCursorCommand(cursor, store).execute();
    for (int i = 0; i < values.length; i++) {
      cursor.getRuntime().getRecord().setValue(i, values[i]);
      cursor.getDefinition().getUpdatedFields().set(i, true);
    }
    assertTrue(CommandFactory.createInsertCommand(cursor, store).execute().isSuccess());
    CommandFactory.createReleaseCursorCommand(cursor, store).execute();
  }

  /**
   * Each row reads as code=label,isNull(note); it is called with NEW's definitions, whose third
   * column is note.
   */
  private List<String> rows(TableDefinition table) {
    Cursor2 cursor = new CursorFactory(null).createCursor(table, AccessMode.READ);
    CommandFactory.createPrepareCursorCommand(cursor, store).execute();
    assertTrue(CommandFactory.createOpenCursorCommand(cursor, store).execute().isSuccess());
    List<String> rows = new ArrayList<String>();
    while (CommandFactory.createFetchCommand(cursor, store).execute().isSuccess())
      rows.add(cursor.getRuntime().getRecord().getValue(0) + "=" + cursor.getRuntime().getRecord().getValue(1)
          + "," + cursor.getRuntime().getRecord().isNull(2));
    CommandFactory.createReleaseCursorCommand(cursor, store).execute();
    return rows;
  }

  @Test
  public void convertsAChangedTableKeepingItsRowsAndDropsARemovedTable() throws Exception {
    DataSourceConverter converter = new DataSourceConverter();
    // handleRepositoryChanges compares these old bytes with the new ones found in the cache, and
    // executeConverterCommands then applies the result, in that order.
    converter.setCachedBytes(OLD.getBytes("UTF-8"));
    converter.handleRepositoryChanges(oldSources, "http://localhost/unused");
    converter.executeConverterCommands();

    DataSourceCollection newSources = new DataSourceCollection();
    new DataSourceParser(NEW.getBytes("UTF-8"), newSources);
    TableDefinition items = newSources.getTables().getTable(0, 1);
    // Both rows survive label's change to a unicode column, and the added note column is null in
    // each, as DefaultNull in NEW asks.
    assertEquals(java.util.Arrays.asList("A1=apple,true", "B2=pear,true"), rows(items));
    assertFalse(CommandFactory.createFileExistCommand("OLDSTUFF", null, store).execute().isSuccess());
    // The conversion table is gone once the conversion has finished.
    assertFalse(CommandFactory.createFileExistCommand("cnv_0_1", null, store).execute().isSuccess());
  }

  @Test
  public void aRenamedTableKeepsItsRows() throws Exception {
    // Only the table name changes, in a copy of NEW that replaces the entry cached in setUp.
    String renamed = NEW.replace("name=\"ITEMS\"", "name=\"ITEMS2\"");
    assertTrue(CacheManager.getInstance().put("items.dbh", renamed.getBytes("UTF-8")));
    DataSourceConverter converter = new DataSourceConverter();
    converter.setCachedBytes(OLD.getBytes("UTF-8"));
    converter.handleRepositoryChanges(oldSources, "http://localhost/unused");
    converter.executeConverterCommands();

    DataSourceCollection newSources = new DataSourceCollection();
    new DataSourceParser(renamed.getBytes("UTF-8"), newSources);
    assertEquals(java.util.Arrays.asList("A1=apple,true", "B2=pear,true"), rows(newSources.getTables().getTable(0, 1)));
  }

  @Test
  public void reportsATableThatCannotBeConverted() throws Exception {
    // a conversion table left from an earlier conversion is in the way
    TableDefinition leftover = oldSources.getTables().getTable(0, 2);
    // Created from OLDSTUFF's definition under the name cnv_0_1, it makes the converter's own
    // creation of that table fail.
    assertTrue(CommandFactory.createCreateTableCommand("cnv_0_1", leftover, store).execute().isSuccess());
    DataSourceConverter converter = new DataSourceConverter();
    converter.setCachedBytes(OLD.getBytes("UTF-8"));
    try {
      converter.handleRepositoryChanges(oldSources, "http://localhost/unused");
      fail("the conversion should fail");
    } catch (ConvertException e) {
      assertEquals("ITEMS", e.getCode());
      assertEquals(GatewayStatus.FILE_ALREADY_EXIST.name(), e.getDetails());
    }
  }
}
