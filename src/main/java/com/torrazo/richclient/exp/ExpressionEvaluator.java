package com.torrazo.richclient.exp;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.UniPaasTaskBase;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Evaluates the byte code of the expressions that run on the device.
 * <p>
 * The byte code is a tree in prefix order, one unsigned byte per short: an operator code, then its operands.
 * Literals: STRING (2 bytes length, then that many UTF-8 bytes), NUMBER (1 byte length, then the ASCII text of a
 * decimal number), TRUE, FALSE, NULL, and FIELD (2 bytes: the field's index in the task's data view).
 * Dates are numbers of days, 1 being 0001-01-01.
 * A user defined function (UDF) names the function with a STRING operand; the application answers it.
 * <p>
 * The function evaluators of {@link com.torrazo.unipaas.management.exp.ExpressionEvaluator}, with their operands in
 * order (task: a task index counted from the current task, 500000 for the current task itself):
 * 0xBD-0xC0 (189-192) WINDOW_STATE: the click's properties 0-3 in the form's units (evalWindowState);
 * 0x60 CHAR_FLAG (task, "X"|"Y"|"W"|"H"): the task's form metric (evalCharFlag);
 * 0x61 FIELD_ATTRIBUTE (control name, task, metric: 248 width, 249 height, 566 x, 567 y): a control's metric
 * (evalFieldAttribute); 0x62 FIELD_EXISTS (control name, form class, task): the control is on the task's form
 * (evalFieldExists); 0x63 IMAGE_FILE (0 camera | 1 gallery, width, height, quality, keep EXIF and crop): the path of
 * the resized picture (evalImageFile); 0x64 BATCH_UPDATE (flags, table, function, length, scale, type, null,
 * heading, format) (evalBatchUpdate); 0x65 CONTROL_CHECK (control name) (evalControlCheck); 0x66 SET_SELECTION
 * (start, length): selects text in the current control (evalSetSelection); 0x67 UNICODE_COPY (task name): the
 * current task's name, moving to the named one (evalUnicodeCopy); 0x68 CHECK_STATE (task) (evalCheckState);
 * 0x69 BOOLEAN_FROM_INT (cursor type): sets the cursor (evalBooleanFromInt); 0x6A TASK_NAME (task): the name of
 * the task's current control (evalTaskName); 0x6B CHECK_EDITABLE (text): replaces the current control's selected
 * text (checkEditable); 0x6C EDIT_SET (value): sets the current control's field (evalEditSet); 0x6D BITWISE_OP
 * (position, mask 1, mask 2 in hex) (evalBitwiseOp); no operands: 0x70 SYSTEM_STRING the focus name
 * (setSystemString), 0x71 BOOLEAN_FROM_SYSTEM the system flag (setBooleanFromSystem), 0x72 UNICODE_FROM_SYSTEM the
 * status line's message (setUnicodeFromSystem), 0x73 NUMERIC_LENGTH (setNumericLength), 0x75 BOOLEAN_NULL the
 * current control's selected text (setBooleanNull), 0x76 FIELD_VALUE the current control's value (loadFieldValue);
 * 0x74 EMPTY_ALPHA (three operands): "" (setEmptyAlpha).
 * An error (a wrong operand, a division by zero, an unknown code) is written to the log and the value is null.
 */
public class ExpressionEvaluator extends com.torrazo.unipaas.management.exp.ExpressionEvaluator {

	static final int STRING = 0x01, NUMBER = 0x02, TRUE = 0x03, FALSE = 0x04, FIELD = 0x05, NULL = 0x06;
	static final int ADD = 0x10, SUB = 0x11, MUL = 0x12, DIV = 0x13, MOD = 0x14;
	static final int EQ = 0x18, NE = 0x19, LT = 0x1A, LE = 0x1B, GT = 0x1C, GE = 0x1D;
	static final int AND = 0x20, OR = 0x21, NOT = 0x22, IF = 0x23, ISNULL = 0x24;
	static final int CONCAT = 0x30, TRIM = 0x31, UPPER = 0x32, LOWER = 0x33, LEN = 0x34, MID = 0x35, STR = 0x36, VAL = 0x37;
	static final int DATE = 0x40, YEAR = 0x41, MONTH = 0x42, DAY = 0x43;
	static final int UDF = 0x50;
	static final int CHAR_FLAG = 0x60, FIELD_ATTRIBUTE = 0x61, FIELD_EXISTS = 0x62, IMAGE_FILE = 0x63, BATCH_UPDATE = 0x64,
			CONTROL_CHECK = 0x65, SET_SELECTION = 0x66, UNICODE_COPY = 0x67, CHECK_STATE = 0x68, BOOLEAN_FROM_INT = 0x69,
			TASK_NAME = 0x6A, CHECK_EDITABLE = 0x6B, EDIT_SET = 0x6C, BITWISE_OP = 0x6D;
	static final int SYSTEM_STRING = 0x70, BOOLEAN_FROM_SYSTEM = 0x71, UNICODE_FROM_SYSTEM = 0x72, NUMERIC_LENGTH = 0x73,
			EMPTY_ALPHA = 0x74, BOOLEAN_NULL = 0x75, FIELD_VALUE = 0x76;
	static final int WINDOW_STATE_0 = 189, WINDOW_STATE_1 = 190, WINDOW_STATE_2 = 191, WINDOW_STATE_3 = 192;

	// days from 0001-01-01 to 1970-01-01, plus 1 (0001-01-01 is day 1)
	private static final long EPOCH_DAY = 719163;

	/**
	 * The read position makes an evaluator usable for one evaluation at a time, and evaluate()
	 * creates a new evaluator for each call.
	 */
	private short[] code;
	private int pos;

	/** an operand or an operation the evaluator can't use */
	private static final class EvaluationError extends Exception {
		EvaluationError(String message) {
			super(message);
		}
	}

	/**
	 * evaluates an expression's byte code for a task
	 * 
	 * @param expectedType the type the caller wants, NONE for the expression's own type
	 */
	public static ExpVal evaluate(short[] byteCode, DataType expectedType, ClientTask task) {
		ExpressionEvaluator evaluator = new ExpressionEvaluator();
		evaluator.setTask(task);
		return evaluator.run(byteCode, expectedType);
	}

	public static boolean isNullValue(short[] byteCode, ClientTask task) {
		return evaluate(byteCode, DataType.NONE, task).isNullValue();
	}

	final ExpVal run(short[] byteCode, DataType expectedType) {
		code = byteCode;
		pos = 0;
		ExpVal result;
		try {
			result = next();
			// The whole byte code must be read. Trailing bytes make the result null.
			if (pos != code.length)
				throw new EvaluationError("extra byte code at " + pos);
			result = convert(result, expectedType);
		} catch (EvaluationError | RuntimeException e) {
			Logger.getInstance().writeError("in ExpressionEvaluator.evaluate(): " + e.getMessage());
			// A null of the expected type, or of type NONE when none was given.
			result = new ExpVal(expectedType == null ? DataType.NONE : expectedType, true, null);
		}
		return result;
	}

	private int readByte() throws EvaluationError {
		if (code == null || pos >= code.length)
			throw new EvaluationError("byte code ends too early");
		// Only the low byte of each short counts, so 0x1FF reads as 0xFF.
		return code[pos++] & 0xFF;
	}

	private String readText(int length) throws EvaluationError {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) readByte();
		// The length counts bytes, not characters: "é" takes 2. Malformed UTF-8 becomes
		// replacement characters.
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static ExpVal text(String value) {
		return new ExpVal(DataType.ALPHA, value == null, value);
	}

	private static ExpVal number(BcdDecimal value) {
		ExpVal val = new ExpVal(DataType.NUMERIC, value == null, null);
		val.setNumeric(value);
		return val;
	}

	private static ExpVal number(double value) {
		BcdDecimal bcd = new BcdDecimal();
		// Goes through a double, so digits beyond its precision are lost. The separator is swapped
		// to the environment's, so 2.5 is parsed as "2,5" when it is ','.
		bcd.parse(BigDecimal.valueOf(value).toPlainString().replace('.', decimalSeparator()));
		return number(bcd);
	}

	private static ExpVal bool(boolean value) {
		ExpVal val = new ExpVal(DataType.BOOLEAN, false, null);
		val.setBooleanValue(value);
		return val;
	}

	private static char decimalSeparator() {
		char separator = com.torrazo.unipaas.ClientManager.getEnvironment().getDecimalSeparator();
		// 0 means no separator is set, and '.' is used.
		return separator == 0 ? '.' : separator;
	}

	private static String numberText(BcdDecimal value) {
		// Always uses '.', for example 2.50 gives "2.5" and 100 gives "100".
		return BigDecimal.valueOf(value.doubleValue()).stripTrailingZeros().toPlainString();
	}

	private ExpVal next() throws EvaluationError {
		int op = readByte();
		switch (op) {
		case STRING:
			// The length is big-endian, so bytes 0x01 0x02 give 258.
			return text(readText((readByte() << 8) | readByte()));
		case NUMBER: {
			// One length byte allows at most 255 characters, parsed with '.' as the decimal point.
			String digits = readText(readByte());
			try {
				return number(Double.parseDouble(digits));
			} catch (NumberFormatException e) {
				throw new EvaluationError("bad number " + digits);
			}
		}
		case TRUE:
			return bool(true);
		case FALSE:
			return bool(false);
		case NULL:
			return new ExpVal(DataType.NONE, true, null);
		case FIELD:
			return field((readByte() << 8) | readByte());
		case ADD:
		case SUB:
		case MUL:
		case DIV:
		case MOD:
			// The left operand is read first, since each next() moves pos past the operand it
			// reads.
			return arithmetic(op, numeric(next()), numeric(next()));
		case EQ:
		case NE:
		case LT:
		case LE:
		case GT:
		case GE:
			return compare(op, next(), next());
		case AND: {
			// Both operands are always evaluated, because the read position must move past both,
			// so functions in the right operand still run.
			boolean left = logical(next());
			boolean right = logical(next());
			return bool(left && right);
		}
		case OR: {
			boolean left = logical(next());
			boolean right = logical(next());
			return bool(left || right);
		}
		case NOT:
			return bool(!logical(next()));
		case IF: {
			// Only the chosen branch is evaluated. The other is skipped, so its functions don't
			// run and its errors don't surface.
			boolean condition = logical(next());
			if (condition) {
				ExpVal whenTrue = next();
				skip();
				return whenTrue;
			}
			skip();
			ExpVal whenFalse = next();
			return whenFalse;
		}
		case ISNULL:
			// Never null itself.
			return bool(next().isNullValue());
		default:
			return function(op);
		}
	}

	/**
	 * moves past an operand without evaluating it
	 */
	private void skip() throws EvaluationError {
		// The operand counts here must agree with what next() and the function evaluators read, or
		// every later operand is misread.
		int op = readByte();
		int operands;
		switch (op) {
		case STRING:
			readText((readByte() << 8) | readByte());
			return;
		case NUMBER:
			readText(readByte());
			return;
		case FIELD:
			readByte();
			readByte();
			return;
		case TRUE: case FALSE: case NULL: case DATE:
		case WINDOW_STATE_0: case WINDOW_STATE_1: case WINDOW_STATE_2: case WINDOW_STATE_3:
		case SYSTEM_STRING: case BOOLEAN_FROM_SYSTEM: case UNICODE_FROM_SYSTEM: case NUMERIC_LENGTH:
		case BOOLEAN_NULL: case FIELD_VALUE:
			operands = 0;
			break;
		case NOT: case ISNULL: case TRIM: case UPPER: case LOWER: case LEN: case VAL: case YEAR: case MONTH:
		case DAY: case UDF: case CONTROL_CHECK: case UNICODE_COPY: case CHECK_STATE: case BOOLEAN_FROM_INT:
		case TASK_NAME: case CHECK_EDITABLE: case EDIT_SET:
			operands = 1;
			break;
		case ADD: case SUB: case MUL: case DIV: case MOD: case EQ: case NE: case LT: case LE: case GT: case GE:
		case AND: case OR: case CONCAT: case STR: case CHAR_FLAG: case SET_SELECTION:
			operands = 2;
			break;
		case IF: case MID: case FIELD_ATTRIBUTE: case FIELD_EXISTS: case BITWISE_OP: case EMPTY_ALPHA:
			operands = 3;
			break;
		case IMAGE_FILE:
			operands = 5;
			break;
		case BATCH_UPDATE:
			operands = 9;
			break;
		default:
			// An unknown code even in a branch that isn't taken fails the whole expression.
			throw new EvaluationError("unknown operation " + op + " at " + (pos - 1));
		}
		for (int i = 0; i < operands; i++)
			skip();
	}

	private ExpVal function(int op) throws EvaluationError {
		switch (op) {
		case CONCAT: {
			String left = string(next());
			String right = string(next());
			return text(left + right);
		}
		case TRIM:
			return text(string(next()).trim());
		case UPPER:
			return text(string(next()).toUpperCase());
		case LOWER:
			return text(string(next()).toLowerCase());
		case LEN:
			return number(string(next()).length());
		case MID: {
			String value = string(next());
			int start = numeric(next()).toInt();
			int length = numeric(next()).toInt();
			// Positions start at 1 and are clamped. ("abcdef", 2, 3) gives "bcd", a start of 0 or
			// less reads from the beginning, a length past the end is cut short, and a negative
			// length gives "".
			int from = Math.min(Math.max(start - 1, 0), value.length());
			return text(value.substring(from, Math.min(from + Math.max(length, 0), value.length())));
		}
		case STR: {
			BcdDecimal value = numeric(next());
			int decimals = numeric(next()).toInt();
			// Rounds half up and treats negative decimals as 0: (2.345, 2) gives "2.35", always
			// with '.'.
			return text(BigDecimal.valueOf(value.doubleValue()).setScale(Math.max(decimals, 0), BigDecimal.ROUND_HALF_UP)
					.toPlainString());
		}
		case VAL: {
			String value = string(next()).trim();
			try {
				// Empty or blank text gives 0.
				return number(value.length() == 0 ? 0 : Double.parseDouble(value));
			} catch (NumberFormatException e) {
				throw new EvaluationError("not a number: " + value);
			}
		}
		case DATE:
			// Today's date in the default time zone.
			return date(toDay(Calendar.getInstance()));
		case YEAR:
			return number(toCalendar(numeric(next())).get(Calendar.YEAR));
		case MONTH:
			// Calendar months start at 0.
			return number(toCalendar(numeric(next())).get(Calendar.MONTH) + 1);
		case DAY:
			return number(toCalendar(numeric(next())).get(Calendar.DAY_OF_MONTH));
		case UDF:
			return userDefinedFunction(string(next()));
		default:
			return evaluatorFunction(op);
		}
	}

	/**
	 * the function evaluators of the base class: reads the function's operands and calls its evaluator
	 */
	private ExpVal evaluatorFunction(int op) throws EvaluationError {
		ExpVal ret = new ExpVal();
		switch (op) {
		case WINDOW_STATE_0:
		case WINDOW_STATE_1:
		case WINDOW_STATE_2:
		case WINDOW_STATE_3:
			try {
				evalWindowState(ret, op);
			} catch (Exception e) {
				throw new EvaluationError("window state: " + e);
			}
			break;
		case CHAR_FLAG:
			// Java evaluates arguments from left to right, so the operands are read in byte code
			// order.
			evalCharFlag(ret, next(), next());
			break;
		case FIELD_ATTRIBUTE:
			evalFieldAttribute(ret, next(), next(), numeric(next()).toInt());
			break;
		case FIELD_EXISTS:
			evalFieldExists(next(), next(), next(), ret);
			break;
		case IMAGE_FILE: {
			ExpVal source = next(), width = next(), height = next(), quality = next(), keepExif = next();
			try {
				evalImageFile(source, width, height, quality, keepExif, ret);
			} catch (Exception e) {
				throw new EvaluationError("image file: " + e);
			}
			break;
		}
		case BATCH_UPDATE:
			evalBatchUpdate(next(), next(), next(), next(), next(), next(), next(), next(), next(), ret);
			break;
		case CONTROL_CHECK:
			evalControlCheck(ret, next());
			break;
		case SET_SELECTION:
			evalSetSelection(next(), next(), ret);
			break;
		case UNICODE_COPY:
			evalUnicodeCopy(ret, next());
			break;
		case CHECK_STATE:
			evalCheckState(ret, next());
			break;
		case BOOLEAN_FROM_INT:
			evalBooleanFromInt(ret, next());
			break;
		case TASK_NAME:
			evalTaskName(ret, next());
			break;
		case CHECK_EDITABLE:
			checkEditable(next(), ret);
			break;
		case EDIT_SET:
			evalEditSet(next(), ret);
			break;
		case BITWISE_OP:
			evalBitwiseOp(next(), next(), next(), ret);
			break;
		case SYSTEM_STRING:
			setSystemString(ret);
			break;
		case BOOLEAN_FROM_SYSTEM:
			setBooleanFromSystem(ret);
			break;
		case UNICODE_FROM_SYSTEM:
			setUnicodeFromSystem(ret);
			break;
		case NUMERIC_LENGTH:
			setNumericLength(ret);
			break;
		case EMPTY_ALPHA:
			setEmptyAlpha(next(), next(), next(), ret);
			break;
		case BOOLEAN_NULL:
			setBooleanNull(ret);
			break;
		case FIELD_VALUE:
			loadFieldValue(ret);
			break;
		default:
			throw new EvaluationError("unknown operation " + op + " at " + (pos - 1));
		}
		return ret;
	}

	private static ExpVal date(long day) {
		ExpVal val = number(day);
		val.setType(DataType.DATE);
		return val;
	}

	private static long toDay(Calendar calendar) {
		GregorianCalendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		utc.clear();
		// Only the date is kept. Working in UTC keeps daylight saving from shifting the day.
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// floorDiv rounds days before 1970 down: 1970-01-01 gives 0 + 719163 = 719163, and
		// 1969-12-31 gives -1 + 719163 = 719162.
		return Math.floorDiv(utc.getTimeInMillis(), 86400000L) + EPOCH_DAY;
	}

	private static Calendar toCalendar(BcdDecimal day) {
		GregorianCalendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		// Gregorian rules apply all the way back, so dates before 1582 are not Julian.
		utc.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		// Day 719163 gives 0 milliseconds, which is 1970-01-01.
		utc.setTimeInMillis((day.toInt() - EPOCH_DAY) * 86400000L);
		return utc;
	}

	/**
	 * the value of a user defined function, as the application answers it
	 */
	private ExpVal userDefinedFunction(String name) {
		CoreApplication application = CoreApplication.getInstance();
		// With no application the value is a null text.
		return text(application == null ? null : application.userDefinedFunction(name));
	}

	private ExpVal field(int idx) throws EvaluationError {
		DataView view = task == null ? null : task.getView();
		DataElement field = view == null ? null : (DataElement) view.getField(idx);
		// A missing task, view or field makes the whole result null.
		if (field == null)
			throw new EvaluationError("no field " + idx);
		ExpVal val = new ExpVal(field.getType(), field.isNull(), field.getValue(false));
		val.setDataInfo(field);
		return val;
	}

	private ExpVal arithmetic(int op, BcdDecimal left, BcdDecimal right) throws EvaluationError {
		// Checked before any arithmetic for both division and modulo.
		if ((op == DIV || op == MOD) && right.isZero())
			throw new EvaluationError("division by zero");
		switch (op) {
		case ADD:
			return number(BcdDecimal.add(left, right));
		case SUB:
			return number(BcdDecimal.subtract(left, right));
		case MUL:
			return number(BcdDecimal.multiply(left, right));
		case DIV:
			return number(BcdDecimal.divideCore(left, right));
		default:
			return number(BcdDecimal.divide(left, right));
		}
	}

	private ExpVal compare(int op, ExpVal left, ExpVal right) throws EvaluationError {
		int cmp;
		try {
			cmp = ValueComparer.compareValues(left, right, false);
		} catch (ExpressionException e) {
			// Values that can't be compared give a null logical value, not an error.
			return new ExpVal(DataType.BOOLEAN, true, null);
		}
		switch (op) {
		case EQ:
			return bool(cmp == 0);
		case NE:
			return bool(cmp != 0);
		case LT:
			return bool(cmp < 0);
		case LE:
			return bool(cmp <= 0);
		case GT:
			return bool(cmp > 0);
		default:
			return bool(cmp >= 0);
		}
	}

	private static BcdDecimal numeric(ExpVal val) throws EvaluationError {
		// Dates and times count as numbers, so a date plus 1 is the next day.
		if (val.getType() != DataType.NUMERIC && val.getType() != DataType.DATE && val.getType() != DataType.TIME)
			throw new EvaluationError("a number was expected, not " + val.getType());
		// A null number fails the expression rather than giving null.
		if (val.isNullValue() || val.getNumeric() == null)
			throw new EvaluationError("a null number");
		return val.getNumeric();
	}

	private static String string(ExpVal val) throws EvaluationError {
		if (val.getType() != DataType.ALPHA && val.getType() != DataType.UNICODE && val.getType() != DataType.MEMO)
			throw new EvaluationError("a text was expected, not " + val.getType());
		// A null text counts as "".
		return val.isNullValue() || val.getString() == null ? "" : val.getString();
	}

	private static boolean logical(ExpVal val) throws EvaluationError {
		if (val.getType() != DataType.BOOLEAN)
			throw new EvaluationError("a logical value was expected, not " + val.getType());
		// A null logical value counts as false.
		return !val.isNullValue() && val.getBooleanValue();
	}

	/**
	 * the value in the type the caller asked for
	 */
	private static ExpVal convert(ExpVal val, DataType type) throws EvaluationError {
		// Null values keep their own type.
		if (type == null || type == DataType.NONE || type == val.getType() || val.isNullValue())
			return val;
		boolean isText = type == DataType.ALPHA || type == DataType.UNICODE || type == DataType.MEMO;
		if (isText && val.getNumeric() != null) {
			ExpVal converted = text(numberText(val.getNumeric()));
			converted.setType(type);
			return converted;
		}
		if (isText && val.getType() == DataType.BOOLEAN)
			return text(val.getBooleanValue() ? "1" : "0");
		if (isText && val.getString() != null) {
			// Changes the type of the value in place.
			val.setType(type);
			return val;
		}
		if (type == DataType.BOOLEAN && val.getNumeric() != null)
			return bool(!val.getNumeric().isZero());
		if ((type == DataType.DATE || type == DataType.TIME || type == DataType.NUMERIC) && val.getNumeric() != null) {
			val.setType(type);
			return val;
		}
		throw new EvaluationError("a " + val.getType() + " value can't be used as " + type);
	}

	@Override
	protected UniPaasTaskBase getTaskBase() {
		return task;
	}

	/**
	 * resolves the environment variables (%name%) of a name
	 */
	@Override
	protected String resolveName(String str) {
		return ClientManager.getInstance().getEnvBuffer().resolveVariables(str);
	}

	/**
	 * a function may change a control only of the task that runs the expression
	 */
	@Override
	protected boolean isTaskAllowed(ManagedTask sourceTask, ControlBase field, int formClass) {
		// Compared by identity, not by equals().
		return field != null && field.getForm() != null && (Object) field.getForm().getTask() == (Object) sourceTask;
	}
}
