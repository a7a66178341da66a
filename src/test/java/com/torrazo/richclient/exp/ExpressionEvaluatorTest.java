/*
 * Drives the expression evaluator with hand-built code arrays. code() packs operator constants and
 * length-prefixed UTF-8 string literals into shorts, num() builds a NUMBER literal from its digit
 * characters, and concat() joins such pieces, which are read in prefix order with each operator
 * before its operands. The tests cover string, numeric, date and comparison operators, null
 * results on errors, conversion to a requested result type, and a sweep over the base evaluator's
 * functions with a task and a form. setUp installs an environment whose decimal separator is '.',
 * which literals such as "12.5" rely on.
 */
package com.torrazo.richclient.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.env.EnvironmentData;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.env.EnvColors;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpressionEvaluatorTest {

	@Before
	public void setUp() {
		EnvironmentData env = new EnvironmentData();
		env.setDecimalSeparator('.');
		ClientManager.setEnvironment(env);
	}

	/** byte code of ints (operators) and Strings (STRING literals) */
	static short[] code(Object... parts) {
		List<Short> out = new ArrayList<Short>();
		for (Object part : parts) {
			if (part instanceof String) {
				byte[] bytes = ((String) part).getBytes(StandardCharsets.UTF_8);
				out.add((short) ExpressionEvaluator.STRING);
				// High byte of the length first; a literal must stay under 65536 bytes for its
				// length to fit the two entries.
				out.add((short) (bytes.length >> 8));
				out.add((short) (bytes.length & 0xFF));
				// Masking keeps bytes of 0x80 and above positive, so byte -61 is stored as 195
				// rather than a negative short.
				for (byte b : bytes)
					out.add((short) (b & 0xFF));
			} else
				out.add(((Integer) part).shortValue());
		}
		short[] result = new short[out.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = out.get(i);
		return result;
	}

	/**
	 * Digits travel as character codes after NUMBER and a count, so num("2.5") gives NUMBER, 3,
	 * 50, 46, 53.
	 */
	static Object[] num(String digits) {
		Object[] parts = new Object[digits.length() + 2];
		parts[0] = ExpressionEvaluator.NUMBER;
		parts[1] = digits.length();
		for (int i = 0; i < digits.length(); i++)
			parts[i + 2] = (int) digits.charAt(i);
		return parts;
	}

	static Object[] concat(Object[]... parts) {
		List<Object> all = new ArrayList<Object>();
		for (Object[] p : parts)
			for (Object o : p)
				all.add(o);
		return all.toArray();
	}

	@Test
	public void stringFunctions() {
		ExpVal val = ExpressionEvaluator.evaluate(code(ExpressionEvaluator.UPPER, ExpressionEvaluator.CONCAT,
				ExpressionEvaluator.TRIM, "  ab ", "c\u00e9"), DataType.NONE, null);
		assertEquals(DataType.ALPHA, val.getType());
		assertEquals("ABC\u00c9", val.getString());
	}

	@Test
	public void numericFunctionsGiveTextWhenAskedFor() {
		// Reads as 12.5 + (2 * 3.25) = 12.5 + 6.5 = 19.
		Object[] sum = concat(new Object[] { ExpressionEvaluator.ADD }, num("12.5"),
				new Object[] { ExpressionEvaluator.MUL }, num("2"), num("3.25"));
		assertEquals(19.0, ExpressionEvaluator.evaluate(code(sum), DataType.NONE, null).getNumeric().doubleValue(), 1e-9);
		// Asking for ALPHA turns the same 19 into text with no decimal part.
		assertEquals("19", ExpressionEvaluator.evaluate(code(sum), DataType.ALPHA, null).getString());
		// STR takes (10 / 4) = 2.5 as its first operand and 1 as its second, giving the text
		// "2.5".
		Object[] str = concat(new Object[] { ExpressionEvaluator.STR, ExpressionEvaluator.DIV }, num("10"), num("4"), num("1"));
		assertEquals("2.5", ExpressionEvaluator.evaluate(code(str), DataType.NONE, null).getString());
	}

	@Test
	public void dateFunctions() {
		// DATE takes no operands and gives today's date, which the YEAR check below compares with
		// the calendar.
		ExpVal today = ExpressionEvaluator.evaluate(code(ExpressionEvaluator.DATE), DataType.NONE, null);
		assertEquals(DataType.DATE, today.getType());
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), ExpressionEvaluator
				.evaluate(code(ExpressionEvaluator.YEAR, ExpressionEvaluator.DATE), DataType.NONE, null).getNumeric().toInt());
		// day 693961 is 1901-01-01
		Object[] month = concat(new Object[] { ExpressionEvaluator.MONTH }, num("693961"));
		Object[] year = concat(new Object[] { ExpressionEvaluator.YEAR }, num("693961"));
		assertEquals(1, ExpressionEvaluator.evaluate(code(month), DataType.NONE, null).getNumeric().toInt());
		assertEquals(1901, ExpressionEvaluator.evaluate(code(year), DataType.NONE, null).getNumeric().toInt());
	}

	@Test
	public void errorsGiveNullValues() {
		// Dividing 1 by 0 gives a null value rather than an exception.
		Object[] byZero = concat(new Object[] { ExpressionEvaluator.DIV }, num("1"), num("0"));
		assertTrue(ExpressionEvaluator.isNullValue(code(byZero), null));
		// LEN given a boolean operand gives a null value even though NUMERIC is requested.
		ExpVal wrongType = ExpressionEvaluator.evaluate(code(ExpressionEvaluator.LEN, ExpressionEvaluator.TRUE), DataType.NUMERIC, null);
		assertTrue(wrongType.isNullValue());
		assertTrue(ExpressionEvaluator.evaluate(code(0x7F), DataType.NONE, null).isNullValue());
	}

	@Test
	public void comparesAndBranches() {
		// IF takes a condition and two branches; 3 > 2.99 is true, so the first string is
		// returned.
		Object[] cond = concat(new Object[] { ExpressionEvaluator.IF, ExpressionEvaluator.GT }, num("3"), num("2.99"),
				new Object[] { "yes", "no" });
		assertEquals("yes", ExpressionEvaluator.evaluate(code(cond), DataType.NONE, null).getString());
		// the branch not taken is not evaluated: its division by zero does not make the value null
		Object[] guarded = concat(new Object[] { ExpressionEvaluator.IF, ExpressionEvaluator.FALSE, ExpressionEvaluator.DIV },
				num("1"), num("0"), new Object[] { "none" });
		assertEquals("none", ExpressionEvaluator.evaluate(code(guarded), DataType.NONE, null).getString());
		// "a  " differs from "b" but equals "a", so trailing blanks do not count in the
		// comparison.
		assertFalse(ExpressionEvaluator.evaluate(code(ExpressionEvaluator.EQ, "a  ", "b"), DataType.NONE, null).getBooleanValue());
		assertTrue(ExpressionEvaluator.evaluate(code(ExpressionEvaluator.EQ, "a  ", "a"), DataType.NONE, null).getBooleanValue());
	}

	/** the value's type and text, or null */
	private static String shown(ClientTask task, Object... parts) {
		ExpVal val = ExpressionEvaluator.evaluate(code(parts), DataType.NONE, task);
		// Booleans print as true or false, numeric values as their int part, anything else as its
		// string; a null value prints as null after the type.
		String value = val.getType() == DataType.BOOLEAN ? String.valueOf(val.getBooleanValue())
				: val.getNumeric() != null ? String.valueOf(val.getNumeric().toInt()) : val.getString();
		return val.getType() + " " + (val.isNullValue() ? null : value);
	}

	/** each function evaluator of the base class is reached by its code, takes its operands and answers by its rule */
	@Test
	public void functionsOfTheBaseEvaluator() {
		// The form holds one edit control named Name, which several assertions below read back.
		ClientManager.setXmlParser(new XmlReader("<form name=\"F\">"
				+ "<control type=\"E\" id=\"1\" name=\"Name\"><prop id=\"83\" val=\"A\"/><prop id=\"82\" val=\"10\"/></control></form>"));
		final GuiWindow form = new GuiWindow();
		// The anonymous subclass calls createForm from its instance initializer, so the task owns
		// the form before setTask links the form back to it.
		ClientTask task = new ClientTask(new TaskCancelState(0, null, false)) {
			{
				createForm(form);
			}
		};
		form.setTask(task);
		// A task with no cancel state and no form; WINDOW_STATE_0 answers -1 for it.
		ClientTask formless = new ClientTask(null);
		// Static client state that the expected answers depend on: Name returns from SYSTEM_STRING
		// and Main from UNICODE_COPY.
		ClientManager.setFocusName("Name");
		ClientManager.setCurrentTask("Main");
		// Both guards leave the static state the same whether or not an earlier test already set
		// it up.
		if (ClientManager.getApplicationTable() == null)
			ClientManager.registerEnv(new EnvColors(ClientManager.getEnvironment()));
		if (!ClientManager.isSystemFlagSet())
			ClientManager.toggleEnabled();
		// The 0, 1 and 500000 literals are reused as operands below.
		Object[] n0 = num("0"), n1 = num("1"), self = num("500000");
		int NULL = ExpressionEvaluator.NULL;

		// Each expected string is the result type, a blank, then the value or null, as shown()
		// builds it.
		assertEquals("NUMERIC -1", shown(formless, ExpressionEvaluator.WINDOW_STATE_0));
		assertEquals("NUMERIC 0", shown(task, concat(new Object[] { ExpressionEvaluator.CHAR_FLAG }, num("7"), new Object[] { "X" })));
		assertEquals("NUMERIC null", shown(task, concat(new Object[] { ExpressionEvaluator.FIELD_ATTRIBUTE, "Name", NULL }, num("248"))));
		assertEquals("BOOLEAN true", shown(task, concat(new Object[] { ExpressionEvaluator.FIELD_EXISTS, "Name" }, n0, self)));
		assertEquals("ALPHA ", shown(task, concat(new Object[] { ExpressionEvaluator.IMAGE_FILE }, num("2"), n1, n1, n1,
				new Object[] { ExpressionEvaluator.FALSE })));
		assertEquals("BOOLEAN false", shown(task, concat(new Object[] { ExpressionEvaluator.BATCH_UPDATE }, n0,
				new Object[] { " " }, n0, n0, n0, new Object[] { NULL, NULL, NULL, NULL })));
		assertEquals("NUMERIC 0", shown(task, ExpressionEvaluator.CONTROL_CHECK, "Name"));
		assertEquals("NUMERIC 0", shown(task, concat(new Object[] { ExpressionEvaluator.SET_SELECTION }, n1, n1)));
		assertEquals("UNICODE Main", shown(task, ExpressionEvaluator.UNICODE_COPY, NULL));
		assertEquals("NUMERIC null", shown(task, ExpressionEvaluator.CHECK_STATE, NULL));
		assertEquals("BOOLEAN null", shown(task, ExpressionEvaluator.BOOLEAN_FROM_INT, NULL));
		assertEquals("BOOLEAN false", shown(task, ExpressionEvaluator.CHECK_EDITABLE, "x"));
		assertEquals("BOOLEAN false", shown(task, ExpressionEvaluator.EDIT_SET, "x"));
		assertEquals("BOOLEAN false", shown(task, concat(new Object[] { ExpressionEvaluator.BITWISE_OP }, n0, new Object[] { "FF", "0" })));
		assertEquals("ALPHA Name", shown(task, ExpressionEvaluator.SYSTEM_STRING));
		assertEquals("BOOLEAN true", shown(task, ExpressionEvaluator.BOOLEAN_FROM_SYSTEM));
		assertEquals("UNICODE null", shown(task, ExpressionEvaluator.UNICODE_FROM_SYSTEM));
		assertEquals("NUMERIC 0", shown(task, ExpressionEvaluator.NUMERIC_LENGTH));
		assertEquals("ALPHA ", shown(task, ExpressionEvaluator.EMPTY_ALPHA, NULL, NULL, NULL));
		assertEquals("ALPHA null", shown(task, ExpressionEvaluator.BOOLEAN_NULL));
		assertEquals("ALPHA ", shown(task, ExpressionEvaluator.FIELD_VALUE));
		// Only after the current control is set does TASK_NAME with 500000 answer the control's
		// name.
		task.setCurrentControlRef(form.getControl(0));
		assertEquals("ALPHA Name", shown(task, concat(new Object[] { ExpressionEvaluator.TASK_NAME }, self)));
	}
}
