package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.local.data.gateways.storage.StorageConverter;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRangeBound;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The SQLDA state of the gateway: a context per plan, a cursor state per table, and the
 * binding of SQL variables to columns and values.
 */
public class SqldaRegistry {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public int sqldaNameUniqueSeq;
	public final HashMap<GatewayPlan, SqldaContext> sqldaContexts = new HashMap<GatewayPlan, SqldaContext>();
	public final HashMap<TableDefinition, CursorState> cursors = new HashMap<TableDefinition, CursorState>();
	public final int defaultIndex = -1;
	public final TextConverter converter = new TextConverter();
	public String lastErrorMessage;

	private final StorageConverter storage;

	public SqldaRegistry(StorageConverter storage) {
		this.storage = storage;
	}

	public byte[] copyBytes(byte[] source, int offset, int length) {
		byte[] result = new byte[Math.max(0, length)];
		int count = Math.max(0, Math.min(length, source.length - offset));
		if (count > 0)
			System.arraycopy(source, offset, result, 0, count);
		return result;
	}

	public Object decodeBytes(byte[] bytes, DataType type) {
		if (type == DataType.UNICODE)
			return new String(bytes, Charset.forName("UTF-16LE"));
		return new String(bytes, UTF8);
	}

	/**
	 * Describes the SQL variable of the spec: its column, SQL type and length; with
	 * bindRecordValue, also binds the value of the column in the plan's record.
	 */
	public void initSqlVar(ValueHolder specHolder, boolean isInput, boolean bindValue, boolean bindRecordValue) {
		SqlVarSpec spec = (SqlVarSpec) specHolder.value;
		SqlVar var = spec.sqlVar;
		var.name = spec.name;
		var.field = spec.field;
		var.length = spec.length;
		var.nullFieldIndex = spec.nullFieldIndex;
		if (spec.field != null && var.sqlType == null) {
			var.sqlType = sqlTypeOf(spec.field);
			var.typeName = var.sqlType.name();
			var.typeAffinity = TypeAffinity.of(spec.field.getDbType());
			var.isBlob = spec.field.isBlob();
			var.dateConversion = getDateConversion(spec.table, spec.field);
		}
		if (bindRecordValue && spec.plan != null) {
			int index = spec.plan.getFieldIndex(spec.field);
			boolean isNull = spec.plan.getRecord().isNull(index);
			var.indicator = isNull ? 1 : 0;
			var.value = isNull ? null : toStorage(spec.field, spec.plan.getRecord().getValue(index), false);
		}
	}

	/**
	 * Binds the spec's data to the SQL variable, in the form its column stores
	 */
	public void bindSqlVar(SqlVar var, SqlVarSpec spec, int index, boolean isInput, int mode) {
		if (!isInput) {
			ValueHolder holder = new ValueHolder(spec);
			initSqlVar(holder, true, true, false);
		}
		var.indicator = spec.data == null ? 1 : 0;
		var.value = spec.data == null ? null : toStorage(spec.field, spec.data, var.isLowerBound);
	}

	private Object toStorage(FieldDefinition field, Object value, boolean lowerBound) {
		if (value instanceof com.torrazo.richclient.local.data.gatewaytypes.data.ImageValue)
			return ((com.torrazo.richclient.local.data.gatewaytypes.data.ImageValue) value).data;
		Object stored = storage.toStorage(field, value);
		if (stored instanceof String && storage.find(field) == null) {
			// text columns: a lower bound padded with NUL characters starts at the value itself
			String text = (String) stored;
			int end = text.length();
			while (lowerBound && end > 0 && text.charAt(end - 1) == '\0')
				end--;
			stored = text.substring(0, end);
		}
		return stored;
	}

	private Sql3Type sqlTypeOf(FieldDefinition field) {
		if (field.isBlob())
			return Sql3Type.SQL3TYPE_BYTES;
		switch (TypeAffinity.of(field.getDbType())) {
			case TYPE_AFFINITY_INTEGER:
				return Sql3Type.SQL3TYPE_I4;
			case TYPE_AFFINITY_REAL:
				return Sql3Type.SQL3TYPE_R8;
			default:
				return field.isUnicode() ? Sql3Type.SQL3TYPE_WSTR : Sql3Type.SQL3TYPE_STR;
		}
	}

	/**
	 * Formats a magic date (YYYYMMDD) as a database date: YYYY-MM-DD
	 */
	public void formatDate(String date, ValueHolder target, int length) {
		String text = String.format("%1$s-%2$s-%3$s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
		target.value = length > 0 && length < text.length() ? date : text;
	}

	/**
	 * Formats a magic time (HHMMSS) as a database time: HH:MM:SS
	 */
	public void formatTime(String time, ValueHolder target) {
		target.value = String.format("%1$s:%2$s:%3$s", time.substring(0, 2), time.substring(2, 4), time.substring(4, 6));
	}

	/**
	 * Combines a magic date (YYYYMMDD) and time (HHMMSS) into a database date time
	 * (YYYY-MM-DD HH:MM:SS), cut to a column that holds the date part and less than the whole
	 */
	public void combineDateTime(String date, String time, ValueHolder target, int length) {
		ValueHolder datePart = new ValueHolder(null);
		formatDate(date, datePart, 0);
		ValueHolder timePart = new ValueHolder(null);
		formatTime(time == null || time.length() < 6 ? "000000" : time, timePart);
		String text = datePart.value + " " + timePart.value;
		target.value = length > 10 && length < text.length() ? text.substring(0, length) : text;
	}

	/**
	 * Copies a database time (HH:MM:SS) into a magic time of the given width
	 */
	public String copyTime(String source, String target, int width) {
		String digits = source == null ? "" : source.replace(":", "");
		return digits.length() > width ? digits.substring(0, width) : digits;
	}

	public int getFieldPosition(GatewayPlan plan, FieldDefinition field) {
		return plan.getFieldIndex(field);
	}

	public boolean isFieldInPlan(GatewayPlan plan, FieldDefinition field) {
		return plan.getFieldIndex(field) >= 0;
	}

	public DateConversion getDateConversion(TableDefinition table, FieldDefinition field) {
		String type = field.getDbType().toUpperCase(Locale.US);
		if (type.contains("DATETIME") || type.contains("TIMESTAMP"))
			return DateConversion.DATETIME_TO_CHAR;
		if (type.equals("DATE") || type.equals("TIME"))
			return DateConversion.DATE_TO_DATE;
		return DateConversion.DATE_TO_SQLCHAR;
	}

	public boolean isDbType(FieldDefinition field, String dbType) {
		return field.getDbType().equalsIgnoreCase(dbType);
	}

	/**
	 * Checks that a value of a binary table fits the column; records the error otherwise
	 */
	public boolean checkBinaryValue(String value, int length) {
		boolean fits = value == null || value.length() <= length;
		if (!fits)
			lastErrorMessage = String.format("SQL3 Gateway: binary value longer than %1$s", length);
		return fits;
	}

	/**
	 * Converts a text to the value of a SQL variable of the given type
	 */
	public void convertValue(ValueHolder target, int length, Sql3Type type, int sourceLength, FieldDefinition field, String text, int mode, boolean lowerBound) {
		String value = text == null ? null : text.trim();
		if (value == null || value.length() == 0) {
			target.value = type == Sql3Type.SQL3TYPE_STR || type == Sql3Type.SQL3TYPE_WSTR ? text : null;
			return;
		}
		switch (type) {
			case SQL3TYPE_I4:
			case SQL3TYPE_ROWID:
				target.value = Long.valueOf(value);
				break;
			case SQL3TYPE_R8:
			case SQL3TYPE_NUMERIC:
			case SQL3TYPE_DECIMAL:
				target.value = Double.valueOf(value);
				break;
			default:
				target.value = text;
				break;
		}
	}

	/**
	 * The operator of a range, kept with its column for the query's condition:
	 * 1 - from, 2 - to, 3 - between, 4 - equal, 5 - no condition.
	 */
	public char getRangeOperator(GatewayPlan plan, GatewayRange range, FieldDefinition field, boolean isDate, char modeOfUse) {
		GatewayRangeBound min = range.getMin();
		GatewayRangeBound max = range.getMax();
		char operator;
		if (min.hasValue() && max.hasValue())
			operator = min.getValue().getValue().equals(max.getValue().getValue()) ? '\u0004' : '\u0003';
		else if (min.hasValue())
			operator = '\u0001';
		else if (max.hasValue())
			operator = '\u0002';
		else
			operator = '\u0005';
		SqldaContext context = sqldaContexts.get(plan);
		context.rangeFields.add(field);
		context.rangeOperators.add(operator);
		return operator;
	}

	/**
	 * Finds for each segment of the context's key the index of its column in the plan
	 * (beyond the plan's columns for a column that is not in it)
	 */
	public void buildKeyFieldIndexes(GatewayPlan plan) {
		SqldaContext context = sqldaContexts.get(plan);
		KeyDefinition key = context.keyDefinition;
		context.keyFieldIndexes = new ArrayList<Integer>();
		int extra = plan.getCursorDefinition().getFields().size();
		for (int i = 0; i < key.segments.size(); i++) {
			int index = plan.getFieldIndex(key.segments.get(i).getField());
			context.keyFieldIndexes.add(index >= 0 ? index : extra++);
		}
	}

	public void clear() {
		sqldaContexts.clear();
		cursors.clear();
		lastErrorMessage = null;
	}
}
