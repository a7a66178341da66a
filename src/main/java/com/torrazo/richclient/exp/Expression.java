package com.torrazo.richclient.exp;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.Context2;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.util.Base64;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.RecordField;
import com.torrazo.unipaas.management.data.VectorType;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds a compiled expression. A dynamic expression (compute_by other than 'S') is evaluated
 * locally. A static one is evaluated by the server through a P command, and the reply arrives
 * through onChange.
 */
public class Expression implements ChangeListener {

	private int expressionId = -1;
	private short[] byteCode;
	private DataType lastType = DataType.NONE;
	// the row index sent with the current command
	private int lastRowIndex = 0;
	private char computeBy;
	private String stringValue;
	// default datatype is none unless changed in the onChange function
	private DataType defaultType = DataType.NONE;
	// the context in which the expression needs to be evaluated (relevant only
	// for static expressions)
	private Context2 context;
	// the task to which the expression belongs
	private ClientTask task;
	// a command which is used to send PCommand to the server in case the client
	// needs information from the server
	private Command command;

	String cachedString = null;

	// ctor
	protected Expression() {
	}

	/**
	 * Two hex chars make one byte: "0AFF" gives {10, 255}. An empty or odd-length string is
	 * logged, and byteCode is left unchanged.
	 */
	private void buildByteArray(String exp) {
		// if exp String is not defined we cant build the exp
		if (exp == null || exp.length() == 0 || exp.length() % 2 != 0) {
			Logger.getInstance().writeError("in Expression.buildByteArray() expStr cannot be changed " + exp);
		} else {
			byteCode = new short[exp.length() / 2];
			String twoChars;
			for (int ind = 0; ind < exp.length(); ind = ind + 2) {
				twoChars = exp.substring(ind, ind + 2);
				byteCode[ind / 2] = (short) (StringHelper.toInt(twoChars, 16) & 0xFF);
			}
		}
	}

	/**
	 * elems alternates attribute names and values.
	 */
	private void initElements(ArrayList<String> elems) throws UnsupportedEncodingException {
		for (int ind = 0; ind < elems.size(); ind += 2) {
			String name = elems.get(ind);
			String value = elems.get(ind + 1);

			if (name.equals("val")) {
				// Expression in hex mode
				if (ClientManager.getInstance().getEnvDictionary().getDataEncodingMode() > 1) {
					buildByteArray(value);
				} else {
					// Expression in base 64 mode
					byteCode = Assert.toShortArray(Base64.decode(value).getBytes("ISO-8859-1"));
				}
			} else if (name.equals("id")) {
				expressionId = XmlReader.toInt(value);
			} else if (name.equals("compute_by")) {
				computeBy = value.charAt(0);
			} else
				Logger.getInstance().writeError("There is no such tag in Expression.initElements class. Insert case to Expression.initElements for " + name);
		}

		// Needs task to be set already; fillData sets it before calling this.
		if (!this.isDynamic())
			context = task.getTaskHolder().getContext();
	}

	private boolean isDynamic() {
		return !(computeBy == 'S');
	}

	/**
	 * @param rowIndex
	 *            the row index passed on when the server evaluates the
	 *            expression
	 * @return the evaluated value
	 */
	public final ExpressionValue evaluate(int rowIndex) {
		DataType type = DataType.NONE;

		String stringResult;
		DataType returnDataType;
		if (isDynamic()) {
			ExpVal expVal = ExpressionEvaluator.evaluate(byteCode, type, task);
			// A null value gives a null string, except DOTNET, which still has a display string.
			stringResult = (expVal.isNullValue() && expVal.getType() != DataType.DOTNET) ? null : expVal.toDisplayString();
			returnDataType = expVal.getType();
		} else {
			// static expressions are evaluated by the server
			stringResult = evaluateAsString(type, rowIndex);
			returnDataType = defaultType;
		}

		return new ExpressionValue(this, stringResult, returnDataType);
	}

	public final ExpVal evaluateAs(DataType type) {
		ExpVal expVal;

		if (isDynamic()) {
			expVal = ExpressionEvaluator.evaluate(byteCode, type, task);
		} else {
			String stringVal = null;
			EventHandler2 eventHandler = ClientManager.getInstance().getEventManager().getCurrentEventHandler();
			ClientTask eventHandlerTask = null;
			if (eventHandler != null) {
				eventHandlerTask = eventHandler.getTask();
			}

			// if new type is not equal to the last type new P command needs to
			// be created
			if (command == null || type != lastType || lastRowIndex != 0) {
				command = ClientToServerCommandFactory.createPCommand(task.getTaskName(), type, expressionId, 0, eventHandlerTask);
				lastRowIndex = 0;
			}

			// The result is read from stringValue and defaultType, which onChange sets from the
			// server reply.
			ClientManager.getInstance().sendCommand(context, command, this, task);

			if (type == DataType.BLOB || type == DataType.BLOB_VECTOR) {
				// A single space stands for an empty blob. Any other blob value arrives as hex.
				if ((stringValue != null) && stringValue.equals(" ")) {
					stringVal = "";
				} else {
					stringVal = RecordField.hexToString(stringValue);
				}
			} else {
				stringVal = stringValue;
			}

			boolean isNull = (stringVal == null);
			// When NONE is requested, the type reported by the server is used.
			type = (type == DataType.NONE) ? defaultType : type;
			expVal = new ExpVal(type, isNull, stringVal);
		}

		// The type is remembered so that the next call can reuse the same command.
		lastType = type;

		return expVal;
	}

	/**
	 * @param type
	 *            the requested result type
	 * @param rowIndex
	 *            the row index sent with the server command
	 * @return the evaluated value as a string
	 */
	/**
	 * @return the value as a string, in the given type
	 */
	public final String evaluate(DataType type, int length) {
		return evaluateAsString(type, length);
	}

	/**
	 * On the dynamic path, the result is null for a null value and for a BLOB_VECTOR value
	 * requested as a non-blob type.
	 */
	public final String evaluateAsString(DataType type, int rowIndex) {
		String result = null;

		if (isDynamic()) {
			ExpVal expVal = ExpressionEvaluator.evaluate(byteCode, type, task);
			if (expVal.isNullValue()) {
				if (expVal.getType() == DataType.DOTNET) {
					// a null DOTNET value is still returned as its display
					// string
					result = expVal.toDisplayString();
				}
			} else if (type == DataType.BLOB_VECTOR && expVal.getType() == DataType.BLOB) {
				// a blob is returned only when it holds a vector
				if (VectorType.isValidFormat(expVal.getString())) {
					result = expVal.toDisplayString();
				}
			} else if (expVal.getType() != DataType.BLOB_VECTOR || type == DataType.BLOB_VECTOR || type == DataType.BLOB) {
				result = expVal.toDisplayString();
			}
		} else {
			EventHandler2 eventHandler = ClientManager.getInstance().getEventManager().getCurrentEventHandler();
			ClientTask eventHandlerTask = null;
			if (eventHandler != null) {
				eventHandlerTask = eventHandler.getTask();
			}

			// if there is no command yet, or the type or row index changed, a
			// new P command needs to be created
			if (command == null || type != lastType || rowIndex != lastRowIndex) {
				command = ClientToServerCommandFactory.createPCommand(task.getTaskName(), type, expressionId, rowIndex, eventHandlerTask);
				lastRowIndex = rowIndex;
			}

			ClientManager.getInstance().sendCommand(context, command, this, task);

			if (type == DataType.BLOB || type == DataType.BLOB_VECTOR) {
				// handle blob - convert returned value to 'real' blob data
				if ((stringValue != null) && stringValue.equals(" ")) {
					result = "";
				} else {
					result = RecordField.hexToString(stringValue);
				}
			} else {
				result = stringValue;
			}
		}

		lastType = type;

		return result;
	}

	/**
	 * Parses one self-closing exp tag. The task is taken only on the first call.
	 */
	protected final void fillData(ClientTask task) {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		int tagClose = parser.getXmlData().indexOf("/>", parser.getCurrIndex());

		if (this.task == null)
			this.task = task;

		int startOfNextTag;

		if (tagClose != -1 && tagClose < parser.getXmlData().length()) {

			String str = parser.getSubstringTo(tagClose);

			startOfNextTag = str.indexOf("exp");
			// Moves past the "exp" tag name so that tokenizing starts at the attributes.
			ClientManager.getInstance().getXmlParser().addToCurrIndex(startOfNextTag + "exp".length());

			// parse the attributes of the current tag
			try {
				// The index moves past "/>" only after the attributes parse. On failure it stays
				// inside the tag.
				initElements(XmlReader.getTokens(parser.getSubstringTo(tagClose), "\""));

				// we set the current location to be after the tag
				parser.setCurrIndex(tagClose + "/>".length());

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Logger.getInstance().writeError("in Command.FillData() out of string bounds");
		}

	}

	@Override
	public void onChange(String errMsg, DataType type) {
		stringValue = errMsg;
		defaultType = type;
	}

	public boolean isNullValue() {
		return ExpressionEvaluator.isNullValue(byteCode, task);
	}

	public final int getId() {
		return expressionId;
	}

	protected boolean isStatic() {
		return (computeBy == 'S');
	}

	public ClientTask getTask() {
		return task;
	}

	@Override
	public String toString() {
		return String.format("{{Expression #{%d} of {%s}}}", expressionId, task);
	}
}
