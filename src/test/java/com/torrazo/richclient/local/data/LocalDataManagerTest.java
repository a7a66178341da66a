/*
 * Runs SQL text through a LocalDataManager bound to a fresh LocalContext, wrapping each statement
 * in a client-to-server SQL execute command aimed at LOCAL. Selected values come back in the
 * command's params, typed by the FieldDefinition columns passed in; failures come back as an
 * OperationResult carrying the database's message. tearDown resets the data store and the database
 * singleton so the notes table does not reach the next test.
 */
package com.torrazo.richclient.local.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.SqlExecuteCommand;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A task's local data runs SQL statements on the local database as the server commands them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataManagerTest {
  private LocalDataManager localData;
  private final LocalContext store = new LocalContext();

  @Before
  public void setUp() {
    localData = new LocalDataManager(new ClientTask(new TaskCancelState(0, null, false)));
    localData.setContext(store);
  }

  @After
  public void tearDown() {
    store.getDataStore().reset();
    LocalDatabase.resetInstance();
  }

  /**
   * One DataType per column, taken from the column's attribute letter; with no columns both arrays
   * are empty, as for CREATE and INSERT.
   */
  private SqlExecuteCommand sql(String statement, FieldDefinition... columns) {
    DataType[] types = new DataType[columns.length];
    for (int i = 0; i < columns.length; i++)
      types[i] = DataType.fromCode(columns[i].getAttr());
    return ClientToServerCommandFactory.createSqlExecuteCommand(statement, "LOCAL", types, columns);
  }

  private static FieldDefinition column(char attr, BlobType storage) {
    FieldDefinition field = new FieldDefinition();
    field.setAttr(attr);
    field.setStorage(storage);
    return field;
  }

  @Test
  public void runsSqlStatementsAndReturnsTheSelectedValues() {
    assertTrue(localData.executeCommand(sql("CREATE TABLE notes (title TEXT, pages INTEGER)")).isOk());
    assertTrue(localData.executeCommand(sql("INSERT INTO notes VALUES ('plan', 12)")).isOk());

    FieldDefinition title = column('A', BlobType.ALPHA_STRING);
    SqlExecuteCommand select = sql("SELECT title FROM notes", title);
    assertTrue(localData.executeCommand(select).isOk());
    // The first selected column lands in params[0], read as the ALPHA string column that select
    // was built with.
    assertEquals("plan", select.params[0]);
  }

  @Test
  public void reportsAStatementOnAMissingTable() {
    // the local data of no task: the error is reported (a task shows it to the user in a message box)
    LocalDataManager localData = new LocalDataManager(null);
    localData.setContext(store);
    OperationResult result = localData.executeCommand(sql("SELECT * FROM missing_notes", column('A', BlobType.ALPHA_STRING)));
    assertFalse(result.isOk());
    // "no such table" is the text SQLite gives for an unknown table, passed through in the error
    // message.
    assertTrue(result.getErrorMessage().contains("no such table"));
  }
}
