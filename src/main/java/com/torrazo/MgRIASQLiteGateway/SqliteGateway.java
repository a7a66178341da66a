package com.torrazo.MgRIASQLiteGateway;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.local.data.gateways.storage.StorageConverter;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.RecordBuffers;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyFlags;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.DataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database: SQLite tables of the data source definitions. Cursors read a table in the
 * order of their key, within their ranges; the SQLDA binds the record buffers to SQL variables.
 * Records are positioned by their row id.
 */
public class SqliteGateway {
	private final String filePath;
	private final StorageConverter storage;
	private final SqldaRegistry registry;
	private SQLiteDatabase database;

	/**
	 * @param filePath the database file; null for a database in memory
	 */
	public SqliteGateway(String filePath, StorageConverter storage) {
		this.filePath = filePath;
		this.storage = storage;
		this.registry = new SqldaRegistry(storage);
	}

	public void open() {
		if (database != null && database.isOpen())
			return;
		if (filePath != null && new File(filePath).getParentFile() != null)
			new File(filePath).getParentFile().mkdirs();
		database = filePath == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(filePath, null);
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	/**
	 * Closes the database and deletes its file
	 */
	public void reset() {
		close();
		if (filePath != null)
			new File(filePath).delete();
	}

	public void close() {
		for (SqldaContext context : registry.sqldaContexts.values())
			if (context.rows != null)
				context.rows.close();
		registry.clear();
		if (database != null)
			database.close();
		database = null;
	}

	public String getLastError() {
		return registry.lastErrorMessage;
	}

	private SQLiteDatabase db() {
		open();
		return database;
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private GatewayStatus fail(SQLiteException e) {
		registry.lastErrorMessage = e.getMessage();
		if (e instanceof SQLiteConstraintException)
			return GatewayStatus.DUPLICATE_KEY;
		if (e.getMessage() != null && e.getMessage().contains("no such table"))
			return GatewayStatus.FILE_NOT_EXIST;
		return GatewayStatus.SQL_ERROR;
	}

	// ---------------------- tables ----------------------

	public boolean tableExists(String name) {
		Cursor c = db().rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Creates the table under the given name with its columns, and an index for each of its real keys
	 */
	public GatewayStatus createTable(String name, TableDefinition table) {
		if (tableExists(name))
			return GatewayStatus.FILE_ALREADY_EXIST;
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(name)).append(" (");
		for (int i = 0; i < table.fields.size(); i++) {
			FieldDefinition field = table.fields.get(i);
			sql.append(i > 0 ? ", " : "").append(quote(field.getDbName())).append(' ').append(field.getDbType());
		}
		sql.append(')');
		try {
			db().beginTransaction();
			try {
				db().execSQL(sql.toString());
				for (KeyDefinition key : table.keys)
					if (!key.hasMask(KeyFlags.KEY_TYPE_VIRTUAL) && key.segments.size() > 0)
						db().execSQL(indexSql(name, key));
				db().setTransactionSuccessful();
			} finally {
				db().endTransaction();
			}
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	private String indexSql(String table, KeyDefinition key) {
		String keyName = key.getKeyDbName() != null && key.getKeyDbName().length() > 0 ? key.getKeyDbName() : table + "_K" + key.getKeyId();
		StringBuilder sql = new StringBuilder(key.isUnique() ? "CREATE UNIQUE INDEX " : "CREATE INDEX ");
		sql.append(quote(table + "_" + keyName)).append(" ON ").append(quote(table)).append(" (");
		for (int i = 0; i < key.segments.size(); i++) {
			KeySegment segment = key.segments.get(i);
			sql.append(i > 0 ? ", " : "").append(quote(segment.getField().getDbName())).append(segment.isDescending() ? " DESC" : "");
		}
		return sql.append(')').toString();
	}

	public GatewayStatus createIndex(String table, KeyDefinition key) {
		try {
			db().execSQL(indexSql(table, key));
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	public boolean indexExists(String table, String keyName) {
		Cursor c = db().rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'index' AND name = ?", new String[] { table + "_" + keyName });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public GatewayStatus dropTable(String name) {
		try {
			db().execSQL("DROP TABLE IF EXISTS " + quote(name));
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	/**
	 * Renames the table; its indexes, named after it, take its new name
	 */
	public GatewayStatus renameTable(String from, String to) {
		try {
			db().execSQL("ALTER TABLE " + quote(from) + " RENAME TO " + quote(to));
			List<String[]> indexes = new ArrayList<String[]>();
			Cursor c = db().rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'index' AND tbl_name = ?", new String[] { to });
			try {
				while (c.moveToNext())
					if (c.getString(0).startsWith(from + "_"))
						indexes.add(new String[] { c.getString(0), c.getString(1) });
			} finally {
				c.close();
			}
			for (String[] index : indexes) {
				db().execSQL("DROP INDEX " + quote(index[0]));
				db().execSQL(index[1].replace(quote(index[0]), quote(to + index[0].substring(from.length()))));
			}
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	// ---------------------- transactions ----------------------

	public GatewayStatus beginTransaction() {
		db().beginTransaction();
		return GatewayStatus.OK;
	}

	public GatewayStatus commitTransaction() {
		if (!db().inTransaction())
			return GatewayStatus.OK;
		db().setTransactionSuccessful();
		db().endTransaction();
		return GatewayStatus.OK;
	}

	public GatewayStatus rollbackTransaction() {
		while (db().inTransaction())
			db().endTransaction();
		return GatewayStatus.OK;
	}

	// ---------------------- cursors ----------------------

	private Sqlda newSqlda(SqldaContext context, int elements) {
		Sqlda sqlda = new Sqlda(registry);
		sqlda.alloc(elements);
		context.sqlda = sqlda;
		return sqlda;
	}

	private SqldaContext contextOf(GatewayPlan plan) {
		return registry.sqldaContexts.get(plan);
	}

	public GatewayStatus prepare(GatewayPlan plan) {
		CursorData cursor = plan.getCursorDefinition();
		SqldaContext context = new SqldaContext();
		context.keyDefinition = cursor.keyDefinition;
		for (int i = 0; i < cursor.getFields().size(); i++) {
			context.fieldIndexes.add(i);
			context.joinFlags.add(0);
		}
		registry.sqldaContexts.put(plan, context);
		if (!registry.cursors.containsKey(cursor.tableDefinition))
			registry.cursors.put(cursor.tableDefinition, new CursorState());
		return GatewayStatus.OK;
	}

	/**
	 * Runs the cursor's query: its columns and row id, within its ranges, in the order of its key
	 */
	public GatewayStatus openCursor(GatewayPlan plan) {
		SqldaContext context = contextOf(plan);
		if (context == null)
			return GatewayStatus.CURSOR_NOT_OPEN;
		closeRows(context);
		CursorData cursor = plan.getCursorDefinition();
		Sqlda ranges = newSqlda(context, Math.max(1, 2 * plan.getRanges().size()));
		context.rangeFields.clear();
		context.rangeOperators.clear();
		int params = ranges.rangeDispatch(plan, context, false);
		context.rangeFieldCount = params;

		StringBuilder sql = new StringBuilder("SELECT ");
		for (FieldDefinition field : cursor.getFields())
			sql.append(quote(field.getDbName())).append(", ");
		sql.append("rowid FROM ").append(quote(cursor.tableDefinition.getName()));
		String[] args = new String[params];
		int arg = 0;
		for (int i = 0; i < context.rangeOperators.size(); i++) {
			String column = quote(context.rangeFields.get(i).getDbName());
			String condition;
			switch (context.rangeOperators.get(i)) {
				case '\u0001':
					condition = column + " >= ?";
					break;
				case '\u0002':
					condition = column + " <= ?";
					break;
				case '\u0003':
					condition = column + " BETWEEN ? AND ?";
					break;
				case '\u0004':
					condition = column + " = ?";
					break;
				default:
					continue;
			}
			sql.append(arg == 0 ? " WHERE " : " AND ").append(condition);
			int count = context.rangeOperators.get(i) == '\u0003' ? 2 : 1;
			for (int k = 0; k < count; k++, arg++) {
				Object value = ranges.elements.get(arg) == null ? null : ((SqlVar) ranges.elements.get(arg)).value;
				args[arg] = value == null ? "" : value.toString();
			}
		}
		sql.append(" ORDER BY ");
		if (cursor.keyDefinition != null)
			for (KeySegment segment : cursor.keyDefinition.segments)
				sql.append(quote(segment.getField().getDbName())).append(segment.isDescending() ? " DESC, " : ", ");
		sql.append("rowid");

		Sqlda output = newSqlda(context, cursor.getFields().size() + 1);
		output.output(plan);
		try {
			context.rows = db().rawQuery(sql.toString(), args);
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	/**
	 * Moves the cursor: 1 - next, -1 - previous, 0 - the current record again, 2 - first, 3 - last;
	 * and reads the record into the plan's record buffers
	 */
	public GatewayStatus fetch(GatewayPlan plan, int move) {
		SqldaContext context = contextOf(plan);
		if (context == null || context.rows == null)
			return GatewayStatus.CURSOR_NOT_OPEN;
		Cursor rows = context.rows;
		boolean found;
		switch (move) {
			case 1:
				found = rows.moveToNext();
				break;
			case -1:
				found = rows.moveToPrevious();
				break;
			case 2:
				found = rows.moveToFirst();
				break;
			case 3:
				found = rows.moveToLast();
				break;
			default:
				found = !rows.isBeforeFirst() && !rows.isAfterLast();
				break;
		}
		if (!found)
			return GatewayStatus.NO_RECORD;
		readRow(plan, context, rows);
		return GatewayStatus.OK;
	}

	private void readRow(GatewayPlan plan, SqldaContext context, Cursor rows) {
		Sqlda output = context.sqlda;
		for (int i = 0; i < rows.getColumnCount(); i++) {
			SqlVar var = (SqlVar) output.elements.get(i);
			if (rows.isNull(i)) {
				var.indicator = -1;
				var.value = null;
				continue;
			}
			var.indicator = 0;
			if (var.sqlType == Sql3Type.SQL3TYPE_ROWID)
				var.value = rows.getLong(i);
			else if (var.sqlType == Sql3Type.SQL3TYPE_I4)
				var.value = rows.getInt(i);
			else if (var.sqlType == Sql3Type.SQL3TYPE_R8)
				var.value = rows.getDouble(i);
			else if (var.sqlType == Sql3Type.SQL3TYPE_BYTES)
				var.value = rows.getBlob(i);
			else
				var.value = rows.getString(i);
		}
		output.toBuff(plan);
		output.indToBuff(plan, false);
		CursorData cursor = plan.getCursorDefinition();
		RecordBuffers record = plan.getRecord();
		for (int i = 0; i < cursor.getFields().size(); i++)
			if (!record.isNull(i) && record.getValue(i) != null)
				record.setValue(i, storage.convert(cursor.getFields().get(i), record.getValue(i)));
		cursor.setCurrentKey(new GatewayKey(rows.getLong(rows.getColumnCount() - 1)));
	}

	private void closeRows(SqldaContext context) {
		if (context.rows != null)
			context.rows.close();
		context.rows = null;
	}

	public GatewayStatus closeCursor(GatewayPlan plan) {
		SqldaContext context = contextOf(plan);
		if (context != null)
			closeRows(context);
		return GatewayStatus.OK;
	}

	public GatewayStatus release(GatewayPlan plan) {
		closeCursor(plan);
		registry.sqldaContexts.remove(plan);
		return GatewayStatus.OK;
	}

	/**
	 * Releases the cursors open on the table
	 */
	public GatewayStatus releaseTable(TableDefinition table) {
		for (GatewayPlan plan : new ArrayList<GatewayPlan>(registry.sqldaContexts.keySet()))
			if (plan.getCursorDefinition().tableDefinition == table)
				release(plan);
		registry.cursors.remove(table);
		return GatewayStatus.OK;
	}

	/**
	 * Inserts the plan's record: the columns marked as updated
	 */
	public GatewayStatus insert(GatewayPlan plan) {
		SqldaContext context = contextOf(plan);
		if (context == null)
			return GatewayStatus.CURSOR_NOT_OPEN;
		CursorData cursor = plan.getCursorDefinition();
		Sqlda output = context.sqlda;
		Sqlda input = newSqlda(context, cursor.getFields().size() + 1);
		input.input(plan, false);
		context.sqlda = output;
		List<SqlVar> vars = boundVars(input);
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(cursor.tableDefinition.getName())).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < vars.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(quote(vars.get(i).field.getDbName()));
			values.append(i > 0 ? ", ?" : "?");
		}
		sql.append(") VALUES (").append(values).append(')');
		if (vars.isEmpty())
			sql = new StringBuilder("INSERT INTO ").append(quote(cursor.tableDefinition.getName())).append(" DEFAULT VALUES");
		try {
			SQLiteStatement statement = db().compileStatement(sql.toString());
			try {
				bind(statement, vars, 1);
				cursor.setCurrentKey(new GatewayKey(statement.executeInsert()));
			} finally {
				statement.close();
			}
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	/**
	 * Writes the columns marked as updated into the current record
	 */
	public GatewayStatus update(GatewayPlan plan) {
		SqldaContext context = contextOf(plan);
		CursorData cursor = plan.getCursorDefinition();
		if (context == null || cursor.getCurrentKey() == null)
			return GatewayStatus.CURSOR_NOT_OPEN;
		Sqlda output = context.sqlda;
		Sqlda sqlda = newSqlda(context, cursor.getFields().size() + 1);
		sqlda.update(plan, null, false);
		context.sqlda = output;
		List<SqlVar> vars = boundVars(sqlda);
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(cursor.tableDefinition.getName())).append(" SET ");
		String separator = "";
		for (SqlVar var : vars) {
			sql.append(separator).append(quote(var.field.getDbName())).append(" = ?");
			separator = ", ";
		}
		for (int i = 0; i < cursor.getFields().size(); i++) {
			FieldDefinition field = cursor.getFields().get(i);
			if (cursor.getUpdatedFields().get(i) && field.isNullable() && plan.getRecord().isNull(i)) {
				sql.append(separator).append(quote(field.getDbName())).append(" = NULL");
				separator = ", ";
			}
		}
		if (separator.length() == 0)
			return GatewayStatus.OK;
		Object rowId = ((SqlVar) sqlda.elements.get(vars.size())).value;
		sql.append(" WHERE rowid = ?");
		try {
			SQLiteStatement statement = db().compileStatement(sql.toString());
			try {
				bind(statement, vars, 1);
				statement.bindLong(vars.size() + 1, ((Number) rowId).longValue());
				return statement.executeUpdateDelete() > 0 ? GatewayStatus.OK : GatewayStatus.NO_RECORD;
			} finally {
				statement.close();
			}
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	/**
	 * Deletes the current record
	 */
	public GatewayStatus delete(GatewayPlan plan) {
		SqldaContext context = contextOf(plan);
		CursorData cursor = plan.getCursorDefinition();
		if (context == null || cursor.getCurrentKey() == null)
			return GatewayStatus.CURSOR_NOT_OPEN;
		Sqlda output = context.sqlda;
		Sqlda sqlda = newSqlda(context, 1);
		sqlda.fromDbpos(plan, 0, cursor.getCurrentKey(), false, false);
		context.sqlda = output;
		Object rowId = ((SqlVar) sqlda.elements.get(0)).value;
		try {
			SQLiteStatement statement = db().compileStatement("DELETE FROM " + quote(cursor.tableDefinition.getName()) + " WHERE rowid = ?");
			try {
				statement.bindLong(1, ((Number) rowId).longValue());
				return statement.executeUpdateDelete() > 0 ? GatewayStatus.OK : GatewayStatus.NO_RECORD;
			} finally {
				statement.close();
			}
		} catch (SQLiteException e) {
			return fail(e);
		}
	}

	/** the SQL variables bound to columns, in order */
	private static List<SqlVar> boundVars(Sqlda sqlda) {
		List<SqlVar> vars = new ArrayList<SqlVar>();
		for (Object element : sqlda.elements) {
			SqlVar var = (SqlVar) element;
			if (var.name == null || var.field == null)
				break;
			vars.add(var);
		}
		return vars;
	}

	private static void bind(SQLiteStatement statement, List<SqlVar> vars, int first) {
		for (int i = 0; i < vars.size(); i++) {
			Object value = vars.get(i).value;
			int index = first + i;
			if (value == null || vars.get(i).indicator == 1)
				statement.bindNull(index);
			else if (value instanceof Double || value instanceof Float)
				statement.bindDouble(index, ((Number) value).doubleValue());
			else if (value instanceof Number)
				statement.bindLong(index, ((Number) value).longValue());
			else if (value instanceof byte[])
				statement.bindBlob(index, (byte[]) value);
			else
				statement.bindString(index, value.toString());
		}
	}

	// ---------------------- SQL statements ----------------------

	/**
	 * Runs a SQL statement. For a query, the columns of its first row are returned in values,
	 * as the given column definitions store them.
	 */
	public GatewayStatus executeTable(CursorData cursor, String statement, DataType[] formats, ValueHolder values, FieldDefinition[] fieldTypes) {
		String sql = statement.trim();
		String verb = sql.length() > 6 ? sql.substring(0, 6).toUpperCase(java.util.Locale.US) : sql.toUpperCase(java.util.Locale.US);
		int count = fieldTypes == null ? 0 : fieldTypes.length;
		Object[] result = new Object[count];
		values.value = result;
		try {
			if (verb.startsWith("SELECT") || verb.startsWith("PRAGMA") || verb.startsWith("WITH")) {
				Cursor rows = db().rawQuery(sql, null);
				try {
					if (rows.moveToFirst())
						for (int i = 0; i < count && i < rows.getColumnCount(); i++)
							result[i] = rows.isNull(i) ? null : rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getInt(i)
									: rows.getType(i) == Cursor.FIELD_TYPE_FLOAT ? (Object) rows.getDouble(i)
									: rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? (Object) rows.getBlob(i) : rows.getString(i);
				} finally {
					rows.close();
				}
			} else {
				db().execSQL(sql);
			}
			return GatewayStatus.OK;
		} catch (SQLiteException e) {
			return fail(e);
		}
	}
}
