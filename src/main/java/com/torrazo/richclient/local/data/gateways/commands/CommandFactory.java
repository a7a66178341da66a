/*
 * Builds gateway command objects, each a new instance tied to the caller's LocalContext and to
 * what it works on: a cursor, a table definition, a name or field specs. Many public methods reuse
 * others. The seven cursor operations (prepare, open, close, release, insert, update, delete) all
 * go through one private helper that passes a CursorCommand.Operation. Begin and commit
 * transaction both return a SimpleCommand, and commit differs only by setCommit(true). File-exist
 * and open-table both build a LookupCommand with null field specs. The factory keeps no state
 * between calls; it only sets properties and returns, so running the command is left to the
 * caller.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.util.AccessMode;
import com.torrazo.util.DataType;
import com.torrazo.util.FieldSpecs;

import java.util.Locale;

public class CommandFactory {
	
	/**
	 * lockVersion is stored through setFlag. The two-argument overload below passes false here.
	 */
	public static FetchCommand createFetchCommand(Cursor2 cursor, LocalContext context, boolean lockVersion) {
		FetchCommand command = new FetchCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		command.setFlag(lockVersion);
		return command;
	}
	
	/**
	 * The name is upper-cased with the default locale and wrapped in a new TableDefinition, so
	 * callers may pass any case. A null tableName throws NullPointerException from toUpperCase.
	 */
	public static NamedCommand createNamedCommand(LocalContext context, String tableName) {
		NamedCommand command = new NamedCommand();
		command.setLocalContext(context);
		TableDefinition tableDefinition = new TableDefinition();
		tableDefinition.setName(tableName.toUpperCase(Locale.getDefault()));		
		command.setDataSource(tableDefinition);
		return command;
	}

	public static KeyCommand createKeyCommand(TableDefinition tableDefinition, LocalContext context) {
		KeyCommand command = new KeyCommand();
		command.setDataSource(tableDefinition);
		command.setLocalContext(context);
		return command;
	}
	
	public static NamedKeyCommand createNamedKeyCommand(String keyName, TableDefinition tableDefinition, LocalContext context) {
		NamedKeyCommand command = new NamedKeyCommand();
		command.setDataSource(tableDefinition);
		command.setLocalContext(context);
		command.setName(keyName);
		return command;		
	}
	
	/**
	 * fieldSpecs may be null, as the file-exist and open-table factories pass it.
	 */
	public static LookupCommand createLookupCommand(String tableName, TableDefinition tableDefinition, FieldSpecs fieldSpecs, LocalContext context) {
		LookupCommand command = new LookupCommand();
		command.setName(tableName);
		command.setDataSource(tableDefinition);
		command.setFieldSpecs(fieldSpecs);
		command.setLocalContext(context);
		return command;
	}
	
	public static RangeCommand createRangeCommand(TableDefinition start, TableDefinition end, LocalContext context) {
		RangeCommand command = new RangeCommand();
		command.setDataSource(start);
		command.setEndDataSource(end);
		command.setLocalContext(context);
		return command;
	}
	
	public static SimpleCommand createSimpleCommand(LocalContext context) {
		SimpleCommand command = new SimpleCommand();
		command.setLocalContext(context);
		return command;
	}
	
	public static CloseCommand createCloseCommand(Cursor2 cursor, LocalContext context) {
		CloseCommand command = new CloseCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}
	
	/**
	 * taskId, upper-cased with the default locale, becomes the data source name. A CursorData is
	 * wrapped around that same TableDefinition, so execute has cursor data to clone. name, formats
	 * and fieldTypes are written straight into the public fields. The values field is not set
	 * here.
	 */
	public static TableCommand createTableCommand(LocalContext context, String taskId, String name, DataType[] formats, FieldDefinition[] fieldTypes)  {
		TableCommand result = new TableCommand();
		result.setLocalContext(context);
		TableDefinition dataSource = new TableDefinition();
		dataSource.setName(taskId.toUpperCase());
		result.setDataSource(dataSource);
		result.setCursorData(new CursorData(dataSource));
		result.tableName = name;
		result.formats = formats;
		result.fieldTypes = fieldTypes;
		return result;
	}
	
	public static ResetCommand createResetCommand(LocalContext context) {
		ResetCommand command = new ResetCommand();
		command.setLocalContext(context);
		return command;
	}
	
	/**
	 * forward goes into the same setFlag slot that the fetch and prev factories use for
	 * lockVersion.
	 */
	public static ScrollCommand createScrollCommand(Cursor2 cursor, LocalContext context, boolean forward) {
		ScrollCommand command = new ScrollCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		command.setFlag(forward);
		return command;
	}
	
	public static NamedLookupCommand createNamedLookupCommand(String lookupName, TableDefinition tableDefinition, LocalContext context) {
		NamedLookupCommand command = new NamedLookupCommand();
		command.setDataSource(tableDefinition);
		command.setLocalContext(context);
		command.setName(lookupName);
		return command;
	}
	
	public static SeekCommand createSeekCommand(Cursor2 cursor, LocalContext context) {
		SeekCommand command = new SeekCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}

	/**
	 * Builds the same object as the two-argument createFetchCommand, except that setFlag is never
	 * called, so the flag keeps FetchCommand's own default.
	 */
	public static FetchCommand createNextCommand(Cursor2 cursor, LocalContext context) {
		FetchCommand command = new FetchCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}

	public static PrevCommand createPrevCommand(Cursor2 cursor, LocalContext context, boolean lockVersion) {
		PrevCommand command = new PrevCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		command.setFlag(lockVersion);
		return command;
	}

	public static FirstCommand createFirstCommand(Cursor2 cursor, LocalContext context) {
		FirstCommand command = new FirstCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}

	/**
	 * Returns a plain GatewayCursorCommand that holds only the cursor and the context, with no
	 * flag or operation set.
	 */
	public static GatewayCursorCommand createLastCommand(Cursor2 cursor, LocalContext context) {
		GatewayCursorCommand command = new GatewayCursorCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}

	/**
	 * Same as createScrollCommand without the setFlag call, so the direction flag keeps
	 * ScrollCommand's default.
	 */
	public static ScrollCommand createRefreshCommand(Cursor2 cursor, LocalContext context) {
		ScrollCommand command = new ScrollCommand();
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}

	public static FetchCommand createFetchCommand(Cursor2 cursor, LocalContext context) {
		return createFetchCommand(cursor, context, false);
	}

	/**
	 * The operation is fixed when the CursorCommand is constructed. Each public cursor-operation
	 * factory below differs only in the enum constant it passes.
	 */
	private static CursorCommand createCursorCommand(CursorCommand.Operation operation, Cursor2 cursor, LocalContext context) {
		CursorCommand command = new CursorCommand(operation);
		command.setCursor(cursor);
		command.setLocalContext(context);
		return command;
	}

	public static CursorCommand createPrepareCursorCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.PREPARE, cursor, context);
	}

	public static CursorCommand createOpenCursorCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.OPEN, cursor, context);
	}

	public static CursorCommand createCloseCursorCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.CLOSE, cursor, context);
	}

	public static CursorCommand createReleaseCursorCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.RELEASE, cursor, context);
	}

	public static CursorCommand createInsertCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.INSERT, cursor, context);
	}

	public static CursorCommand createUpdateCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.UPDATE, cursor, context);
	}

	public static CursorCommand createDeleteCommand(Cursor2 cursor, LocalContext context) {
		return createCursorCommand(CursorCommand.Operation.DELETE, cursor, context);
	}

	/**
	 * A begin command is a SimpleCommand with commit left unset. Commit below is the same command
	 * with setCommit(true).
	 */
	public static SimpleCommand createBeginTransactionCommand(LocalContext context) {
		return createSimpleCommand(context);
	}

	public static SimpleCommand createCommitTransactionCommand(LocalContext context) {
		SimpleCommand command = createSimpleCommand(context);
		command.setCommit(true);
		return command;
	}

	/**
	 * Checking that a file exists is a LookupCommand with no field specs.
	 */
	public static LookupCommand createFileExistCommand(String tableName, TableDefinition tableDefinition, LocalContext context) {
		return createLookupCommand(tableName, tableDefinition, null, context);
	}

	/**
	 * Creating a table is a KeyCommand that also carries the table name.
	 */
	public static KeyCommand createCreateTableCommand(String tableName, TableDefinition tableDefinition, LocalContext context) {
		KeyCommand command = createKeyCommand(tableDefinition, context);
		command.setName(tableName);
		return command;
	}

	/**
	 * Opening a table checks that it exists
	 */
	public static LookupCommand createOpenTableCommand(String tableName, TableDefinition tableDefinition, AccessMode access, LocalContext context) {
		// access is not passed on, so the result is built exactly as in createFileExistCommand.
		return createLookupCommand(tableName, tableDefinition, null, context);
	}

	public static CloseTableCommand createCloseTableCommand(TableDefinition tableDefinition, LocalContext context) {
		CloseTableCommand command = new CloseTableCommand();
		command.setDataSource(tableDefinition);
		command.setLocalContext(context);
		return command;
	}

}
