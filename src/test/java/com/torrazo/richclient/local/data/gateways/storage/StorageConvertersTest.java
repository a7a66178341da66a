/*
 * Builds an EVENTS table from a data-source XML description, writes one row through the cursor
 * commands and reads it back, checking that converted date, time and number values come back
 * equal. Values come from StorageConverter.convert applied to stored strings, are placed into a
 * write cursor's record with each field flagged as updated, and are inserted. A read cursor then
 * prepares, opens and fetches the row. A raw SELECT through the data store then checks the stored
 * forms directly, including how the last two columns are typed. setUp installs the environment
 * before any conversion, and tearDown resets the data store and the LocalDatabase instance after
 * each test.
 */
package com.torrazo.richclient.local.data.gateways.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.application.DataSources.DataSourceParser;
import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.cursor.CursorFactory;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.AccessMode;

import com.torrazo.richclient.env.EnvironmentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dates, times and numbers go into their columns through the storage converters and come back the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageConvertersTest {
  /**
   * Fields 1 to 3 are a date, a time and a number, and fields 4 and 5 repeat the date and time
   * attributes with other Storage codes; the DBH element's ctl_idx is 0 and its isn is 1, the two
   * numbers later passed to getTable.
   */
  static final String DBH = "<DBHS><DBH isn=\"1\" ctl_idx=\"0\" name=\"EVENTS\">"
      + "<fld isn=\"1\" Name=\"day\" Attr=\"D\" Storage=\"7\" length=\"8\"/>"
      + "<fld isn=\"2\" Name=\"at\" Attr=\"T\" Storage=\"9\" length=\"6\"/>"
      + "<fld isn=\"3\" Name=\"amount\" Attr=\"N\" Storage=\"3\" length=\"10\" Whole=\"7\" Picture=\"7\"/>"
      + "<fld isn=\"4\" Name=\"day_no\" Attr=\"D\" Storage=\"8\" length=\"8\"/>"
      + "<fld isn=\"5\" Name=\"at_no\" Attr=\"T\" Storage=\"10\" length=\"6\"/>"
      + "</DBH></DBHS>";

  /**
   * One context serves table creation, every command, the converter and the raw query, and its
   * data store is the one reset in tearDown.
   */
  private final LocalContext context = new LocalContext();

  @Before
  public void setUp() {
    // the numbers' separators and precision, as the client sets them at its start
    com.torrazo.unipaas.ClientManager.setEnvironment(new EnvironmentData());
  }

  @After
  public void tearDown() {
    context.getDataStore().reset();
    LocalDatabase.resetInstance();
  }

  @Test
  public void dateTimeAndNumberRoundTrip() throws Exception {
    DataSourceCollection sources = new DataSourceCollection();
    // The parser fills sources while it is being constructed, so the new instance itself is not
    // kept.
    new DataSourceParser(DBH.getBytes("UTF-8"), sources);
    TableDefinition events = sources.getTables().getTable(0, 1);
    // The table has to exist before any cursor command runs against it.
    assertTrue(CommandFactory.createCreateTableCommand(events.getName(), events, context).execute().isSuccess());

    StorageConverter converter = context.getConverter();
    // These are stored forms for the first three fields only, and index i of stored matches field
    // i of the table.
    String[] stored = { "20261210", "143005", "1234" };
    Object[] values = new Object[5];
    // The write cursor is prepared before any value goes into its record.
    Cursor2 cursor = new CursorFactory(null).createCursor(events, AccessMode.WRITE);
    CommandFactory.createPrepareCursorCommand(cursor, context).execute();
    for (int i = 0; i < 3; i++) {
      values[i] = converter.convert(events.fields.get(i), stored[i]);
      cursor.getRuntime().getRecord().setValue(i, values[i]);
      cursor.getDefinition().getUpdatedFields().set(i, true);
    }
    // the same date and time into the columns that store them as integers
    for (int i = 3; i < 5; i++) {
      // values[3] and values[4] reuse the converted date (index 0) and time (index 1), so each
      // pair should read back equal.
      values[i] = values[i - 3];
      cursor.getRuntime().getRecord().setValue(i, values[i]);
      cursor.getDefinition().getUpdatedFields().set(i, true);
    }
    assertTrue(CommandFactory.createInsertCommand(cursor, context).execute().isSuccess());

    // A separate READ cursor goes through prepare, open and fetch in that order, and only the
    // fetch result is asserted.
    Cursor2 reader = new CursorFactory(null).createCursor(events, AccessMode.READ);
    CommandFactory.createPrepareCursorCommand(reader, context).execute();
    CommandFactory.createOpenCursorCommand(reader, context).execute();
    assertTrue(CommandFactory.createFetchCommand(reader, context).execute().isSuccess());
    // All five columns are compared, including the two whose values were copied into integer-typed
    // columns.
    for (int i = 0; i < 5; i++)
      assertEquals(values[i], reader.getRuntime().getRecord().getValue(i));

    ValueHolder row = new ValueHolder(null);
    FieldDefinition[] columns = events.fields.toArray(new FieldDefinition[5]);
    // This bypasses the cursors: the row lands in row.value as an Object[] in SELECT order, with
    // the table's field definitions passed in as columns.
    context.getDataStore().executeTable(null, "SELECT day, at, amount, typeof(day_no), typeof(at_no) FROM EVENTS", null, row, columns);
    Object[] raw = (Object[]) row.value;
    assertEquals("20261210", raw[0]);
    assertEquals("143005", raw[1]);
    // The amount may come back as any Number type, so only its int value, 1234, is compared.
    assertEquals(1234, ((Number) raw[2]).intValue());
    // typeof reports how the last two columns were stored, not the values they hold.
    assertEquals("integer", raw[3]);
    assertEquals("integer", raw[4]);
  }
}
