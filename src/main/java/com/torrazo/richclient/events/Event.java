/*
 * Models one runtime event whose kind is a single character in eventType: internal 'I' with a
 * numeric code, system 'S' with a key and modifier, user 'U' pointing at another defined Event,
 * timer 'T' with seconds, expression 'E', function 'F' by name, public name 'P', plus 'O' and 'D'.
 * Events are built by constructors or filled from XML: fillData tokenizes the tag, applyAttributes
 * sets fields and decodes parameter values, readTaskDefinition may reparse a nested definition,
 * and loadUserEvent links the target user event. matches compares events by a per-kind key,
 * resolving user events lazily through taskId and eventIndex. describe and appendName produce
 * labels, and a static counter numbers instances.
 */
package com.torrazo.richclient.events;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.util.Base64;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.EventContext;
import com.torrazo.unipaas.gui.MenuItemKind;
import com.torrazo.unipaas.gui.Modifiers;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.RecordField;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.MenuEntryEvent;
import com.torrazo.unipaas.management.gui.OperationEntry;
import com.torrazo.unipaas.management.tasks.SaxXmlParser;
import com.torrazo.unipaas.management.tasks.TaskKey;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class Event {

	/**
	 * Shared by all instances; initSequence hands out its current value and increments it, so
	 * instances that call it get increasing numbers in creation order.
	 */
	private static long nextSequence = 0;

	protected ForceExit forceExit = ForceExit.NONE;

	/**
	 * MIN_VALUE means no timer value; startTimer or a "seconds" attribute replaces it.
	 */
	protected int seconds = Integer.MIN_VALUE;

	/**
	 * One decoded string per parameter, filled by decodeValues when the "val" attribute is read;
	 * its length equals paramCount at that moment.
	 */
	protected String[] values;
	/**
	 * Raw text of the "nulls" attribute, stored without parsing.
	 */
	protected String nullFlags;
	/**
	 * Number of encoded parameters; decodeValues reads exactly this many values.
	 */
	protected int paramCount;
	/**
	 * One type character per parameter; decodeValues reads character i to pick how value i is
	 * decoded.
	 */
	protected String attribute;
	// publicName holds the result of evaluating the event's expression.
	protected String publicName;
	protected String title;
	/**
	 * Value taken from nextSequence by initSequence; stays 0 for constructors that do not call it.
	 */
	protected long sequence;

	private EventContext context;

	private String taskName;

	private boolean flagged;
	/**
	 * Package-visible; set only through setTask and returned by getTaskKey.
	 */
	TaskKey task;

	private String eventName;// User functions only

	// hash of the upper-cased event name. Different names may share a hash,
	// so when the hashes are equal the names are compared too.
	private long nameHash;

	/**
	 * Parsed from the "returnexp" attribute and exposed through getReturnExp.
	 */
	private int returnExp;// UF only

	/**
	 * '\0' means the kind was never set; isClientSupported returns false for it.
	 */
	protected char eventType = '\0';
	private String description = "";
	protected int eventIndex = Integer.MIN_VALUE; // event's index in task. used
																								// to find the right user event
																								// in the find user event method.

	protected int internalCode;

	/**
	 * Key code plus modifier; applyAttributes builds it only for 'S'. getSystemEvent hides it for
	 * other kinds, getSystemInfo does not.
	 */
	protected ControlEvent systemInfo;

	/**
	 * Used by 'E' events for their condition and by 'P' events to compute publicName; matches
	 * compares it by object identity.
	 */
	protected Expression expression;

	/**
	 * For 'U' events, the defined event this one stands for. It may be null until findUserEvent
	 * looks it up by taskId and eventIndex.
	 */
	protected Event userEvent;

	protected String taskId; // id of an event's task, kept to handle events
														// which have their userEvent set to null.

	protected Event() {
		// MIN_VALUE marks "no internal code", the same value getInternalCode returns for
		// non-internal events.
		internalCode = Integer.MIN_VALUE;
		initSequence();
	}

	/**
	 * Unlike the no-argument constructor, this leaves internalCode at its default 0 and takes no
	 * sequence number, so sequence stays 0.
	 */
	protected Event(char eventType) {
		this.setEventType(eventType);
	}

	/**
	 * Copies only the fields that matches and describe use per kind. Object fields are assigned,
	 * so systemInfo, expression and userEvent are shared with the source. Values, names,
	 * publicName, task and sequence are not copied.
	 */
	protected Event(Event event) {
		this.eventType = event.eventType;
		this.systemInfo = event.systemInfo;
		this.internalCode = event.internalCode;
		this.seconds = event.seconds;
		this.expression = event.expression;
		this.forceExit = event.forceExit;
		this.userEvent = event.userEvent;
		this.taskId = event.taskId;
		this.eventIndex = event.eventIndex;

	}

	public Event(OperationEntry abEvent) throws UnsupportedEncodingException {
		this();
		// The type is set before parsing, so the parsed text is applied on top of an 'O' event
		// that already has a sequence number.
		this.setEventType('O');
		this.setTaskName(abEvent.taskName);
		this.setFlagged(abEvent.flagged);
		loadFromString(abEvent.eventText); // fill the rest of the information

	}

	/**
	 * The eventIndex argument is used as a task index for TaskManager.getTask, not as an event
	 * index. The menu's userEventIndex is 1-based, so 3 selects getUserEvent(2), and 2 is kept in
	 * eventIndex for later lookups.
	 */
	public Event(MenuEntryEvent menuEvent, int eventIndex) {
		this();
		if (menuEvent.getMenuType() == MenuItemKind.INTERNAL_EVENT) {
			this.setEventType('I');
			this.setInternalEvent(menuEvent.getInternalEvent());
		} else if (menuEvent.getMenuType() == MenuItemKind.SYSTEM_EVENT) {
			this.setEventType('S');
			this.setSystemInfo(menuEvent.keyboardEvent);
		} else { // user
			ClientTask task = TaskManager.getInstance().getTask(eventIndex);
			userEvent = task.getUserEvent(menuEvent.userEventIndex - 1);
			this.setEventType('U');
			// The task's name is kept as taskId so findUserEvent can look the definition up again
			// through TaskManager.getTaskById.
			taskId = task.getTaskName();
			this.eventIndex = menuEvent.userEventIndex - 1; // we need the event index to find the
																										// event
		}

	}

	/**
	 * translate the seconds to a hh:mm:ss string representation
	 * 
	 * @return
	 */
	private String formatSeconds() {
		// Splits seconds into hours, minutes and seconds and pads each to two digits. For 45296:
		// 45296/3600 = 12, (45296 - 43200)/60 = 34, 45296 % 60 = 56, giving "12:34:56". For 3725
		// the result is "01:02:05". Hours of 100 or more print with three digits.
		int[] timeValues = { 0, 0, 0 };
		String retTime = "";

		timeValues[0] = seconds / 3600;
		timeValues[1] = (seconds - (timeValues[0] * 3600)) / 60;
		timeValues[2] = (seconds % 60);

		for (int numCount = 0; numCount < timeValues.length; numCount++) {
			if (timeValues[numCount] == 0) {
				retTime += "00";
			} else if (timeValues[numCount] < 10) {
				retTime += "0" + timeValues[numCount];
			} else {
				retTime += timeValues[numCount];
			}

			if (numCount < timeValues.length - 1) {
				retTime += ":";
			}
		}

		return retTime;
	}

	/**
	 * Load user event. Find user event and set event's user event reference.<br>
	 * <br>
	 * The value has the following format
	 * 
	 * <pre>
	 *    &lt; task id &gt;,&lt; user event index &gt;
	 * </pre>
	 * 
	 * @param task
	 * @param evud
	 * @throws Exception
	 */
	private void loadUserEvent(ClientTask task, String evud) throws Exception {
		// find task and event
		ClientTask taskContainingEvent;

		// Without a comma nothing is loaded and userEvent keeps its value. For "12,3" the task id
		// is "12", which the task's resolver may rewrite, and the event index is 3.
		int commaLocation = evud.indexOf(",");
		if (commaLocation > -1) {
			// note, user event in format <task id>,<user event index>
			String taskIdName = evud.substring(0, commaLocation);
			if (task != null) {
				// Only done when a task is given; with a null task the id from the text is used as
				// is.
				taskIdName = task.getTaskIdResolver().resolveTaskId(task, taskIdName, this);
			}

			taskContainingEvent = TaskManager.getInstance().getTaskById(taskIdName);
			int commaPos = commaLocation + 1;
			String currTask = evud.substring(commaPos);
			int currEvent = com.torrazo.util.Xml.XmlReader.getInt(currTask);
			// A found task lacking the event is an error. A task that is not loaded yet is not an
			// error: taskId and eventIndex are kept so findUserEvent can resolve the event later.
			if (taskContainingEvent != null) {
				userEvent = taskContainingEvent.getUserEvent(currEvent);
				if (userEvent == null) {
					throw new Exception(
							"in Event.fillData(): user event not found. task id = " + taskIdName +
									", user event index = " + currEvent);
				}
				taskId = taskIdName;
				eventIndex = currEvent;
			} else {
				// we keep the id of the task which this event belongs to, because it may
				// be useful later on.
				taskId = taskIdName;
				eventIndex = currEvent;
				userEvent = null;
			}
		}
	}

	private void setContext(EventContext context) {
		this.context = context;
	}

	private void readTaskDefinition(com.torrazo.util.Xml.XmlReader xr) throws UnsupportedEncodingException {
		String taskDefinitionId;

		// Only a following "taskDefinitionId" tag triggers a reparse; any other tag leaves the
		// event as applyAttributes set it.
		taskDefinitionId = xr.getNextTag();

		if (taskDefinitionId != null && taskDefinitionId.equals("taskDefinitionId")) {
			// The rest of the element is parsed again by loadFromString, whose handler fills this
			// same object.
			loadFromString(xr.readToEndOfCurrentElement());
			// keep on reading from the end of the event element
			final String ETAG = "event>";
			// Moves the reader to just after the next "event>" text, so the caller resumes after
			// the event element instead of inside it.
			int etagPos = xr.getXMLdata().indexOf(ETAG, xr.getCurrIndex()) + ETAG.length();

			xr.setCurrIndex(etagPos);
		}
	}

	/**
	 * Initialize Event fields by setting the attributes' values.
	 * 
	 * @param attributes
	 * @param task
	 * @param userEventAttr
	 */
	private void applyAttributes(ArrayList attributes, ClientTask task,
			ValueHolder userEventAttr) {
		// Stays MODIFIER_NONE when no "modifier" attribute is present, and keyCode stays -1
		// without "keycode".
		Modifiers modifier = Modifiers.MODIFIER_NONE;
		// Cleared first so the caller can test for null to learn that no "user" attribute
		// appeared.
		userEventAttr.value = null;

		int keyCode = -1;
		int i = 0;
		// The list alternates name and value, so it must have an even number of entries. Order
		// matters: "params" and "attr" must come before "val", because decoding sizes the array
		// from paramCount and reads types from attribute.
		while (i < attributes.size()) {
			String name = (String) attributes.get(i++);
			String value = (String) attributes.get(i++);
			if (name.equals("eventtype"))
				eventType = value.charAt(0);
			else if (name.equals("modifier"))
				modifier = Modifiers.fromChar(value.charAt(0));
			else if (name.equals("internalevent"))
				internalCode = com.torrazo.util.Xml.XmlReader.getInt(value);
			else if (name.equals("keycode"))
				keyCode = com.torrazo.util.Xml.XmlReader.getInt(value);
			else if (name.equals("seconds"))
				seconds = com.torrazo.util.Xml.XmlReader.getInt(value);
			else if (name.equals("exp"))
				expression = task
						.getExpressionById(com.torrazo.util.Xml.XmlReader.getInt(value));
			else if (name.equals("force_exit"))
				forceExit = ForceExit.fromChar(value.charAt(0));
			else if (name.equals("desc"))
				description = com.torrazo.util.Xml.XmlReader.unescape(value);
			else if (name.equals("public_name"))
				publicName = com.torrazo.util.Xml.XmlReader.unescape(value);
			else if (name.equals("params"))
				paramCount = com.torrazo.util.Xml.XmlReader.getInt(value);
			else if (name.equals("attr"))
				attribute = value;
			else if (name.equals("val")) {
				value = com.torrazo.util.Xml.XmlReader.unescape(value);
				values = new String[paramCount];
				decodeValues(value);
			} else if (name.equals("nulls"))
				nullFlags = value;
			else if (name.equals("user")) // canonic user event
				userEventAttr.value = value; // save for later use
			else if (name.equals("name"))
				setEventName(value);
			else if (name.equals("returnexp"))
				returnExp = com.torrazo.util.Xml.XmlReader.getInt(value);
			else if (name.equals("returnexpattr"))
				; // not used
			else
				// unknown attribute: log it
				Logger
						.getInstance()
						.writeDevToLog(String.format(
								"There is no such tag in Event class. Insert case to Event.initElements for {%s}",
								name));
		}

		// Built after the loop because keycode and modifier may arrive in any order; only system
		// events get a ControlEvent here.
		if (eventType == 'S') {
			systemInfo = new ControlEvent(keyCode, modifier);
		}

	}

	private void setFlagged(boolean flagged) {
		this.flagged = flagged;

	}

	/**
	 * Walks encVal with the cursor encIndex, decoding one value per parameter according to its
	 * type character, and returns the final cursor. Strings start with 4 hex digits of size:
	 * "0005hello" for ALPHA gives "hello" and moves the cursor to 9. The 0x8000 bit selects
	 * RecordField.decode; otherwise the text is taken raw or, for BLOB kinds when the character
	 * size is 1 or less, as Base64.
	 */
	private int decodeValues(String encVal) {
		String value = null;

		int encIndex = 0;
		String encValFinal = encVal;

		for (int i = 0; i < paramCount; i++) {
			switch (DataType.fromChar(attribute.charAt(i))) {
			case BLOB:
			case MEMO:
			case UNICODE:
			case ALPHA:
			case BLOB_VECTOR: {

				// 4 hex chars holding the size
				final int CHARS_NUM = 4;
				String sizeStr = encValFinal.substring(encIndex, encIndex
						+ CHARS_NUM);
				int size = StringHelper.parseInt(sizeStr, 16);
				boolean isDbCharSizeb1 = ClientManager.getInstance().getEnvDictionary()
						.getDbCharSize() <= 1;
				encIndex += CHARS_NUM;

				// Raw or RecordField-decoded text is used when the character size is above 1, or
				// for ALPHA, UNICODE and MEMO at any size. Only BLOB and BLOB_VECTOR at size 1 or
				// less take the Base64 branch.
				if (!isDbCharSizeb1
						|| DataType.fromChar(attribute.charAt(i)) == DataType.ALPHA
						|| DataType.fromChar(attribute.charAt(i)) == DataType.UNICODE ||
						DataType.fromChar(attribute.charAt(i)) == DataType.MEMO) {
					String decodedValue;

					// The high bit flags an encoded value whose length is in the low 15 bits. For
					// 0x8003 the length passed is 3 * 2 = 6 characters, and the cursor advances by
					// what decode returns.
					if ((size & 0x8000) > 0) {

						StringBuilder buf = new StringBuilder();

						encIndex += RecordField.decode(encValFinal,
								(size & 0x7FFF) * 2, encIndex,
								DataType.fromChar(attribute.charAt(i)), buf, true);

						decodedValue = buf.toString();
					} else {
						// Advance first, then cut the value from the size characters just before
						// the new cursor.
						encIndex += size;
						decodedValue = encValFinal.substring(encIndex
								- size, encIndex);
					}

					value = decodedValue;
				} else {
					if ((size & 0x8000) > 0) {

						StringBuilder buf = new StringBuilder();

						encIndex += RecordField.decode(encValFinal,
								((size & 0x7FFF) + 2) / 3 * 4, encIndex, DataType.fromChar(attribute.charAt(i)),
								buf, false);

						value = buf.toString();
					} else { // value is encoded in Base64

						// Every 3 bytes become 4 Base64 characters, rounded up: size 5 gives
						// (7/3)*4 = 8 characters consumed.
						int finalDataLen = ((size + 2) / 3 * 4);

						try {
							value = Base64.decode(encValFinal.substring(encIndex,
									encIndex + finalDataLen));
						} catch (Exception e) {
							e.printStackTrace();
						}

						encIndex += finalDataLen;
					}
				}

				break;
			}
			case DATE:
			case TIME:
			case NUMERIC:
				boolean isDbCharSizeb1 = ClientManager.getInstance().getEnvDictionary()
						.getDbCharSize() <= 1;
				if (!isDbCharSizeb1) {
					// With characters wider than one byte the number is kept as text, two
					// characters per significant byte. A size of 10 consumes 20 characters.
					final int CHARS_NUM = ClientManager.getInstance().getEnvDictionary()
							.getSignificantNumSize() * 2;
					value = encValFinal.substring(encIndex,
							encIndex + CHARS_NUM);
					encIndex += CHARS_NUM;
				} else {
					// Same 3-to-4 rounding as above, applied to the significant number size; for
					// size 10 that is 16 characters.
					int decodedByteCount = ((ClientManager.getInstance().getEnvDictionary()
							.getSignificantNumSize() + 2) / 3) * 4;
					try {
						value = Base64.encodeWrapped(encValFinal.substring(encIndex,
								encIndex + decodedByteCount));
					} catch (Exception e) {
						e.printStackTrace();
					}
					encIndex += decodedByteCount;
				}
				break;
			case BOOLEAN: // 1 character - no need to decode

				final int CHARS_NUM_b = 1;
				value = encValFinal.substring(encIndex, encIndex + CHARS_NUM_b);
				encIndex += CHARS_NUM_b;

				break;
			// A skipped parameter yields an empty string and does not move the cursor.
			case SKIP:
				value = "";
				break;
			}

			values[i] = value;
		}

		return encIndex;
	}

	/**
	 * Maps internalCode to a display name through a fixed table. Codes in the table with an empty
	 * name, and codes not in it, both give "", so callers cannot tell them apart.
	 */
	private String getInternalName() {
		String desc = "";

		switch (internalCode) {
		case 3:
			desc = "OLE2";
			break;
		case 4:
			desc = "Mark Previous Char";
			break;
		case 5:
			desc = "Mark Next Char";
			break;
		case 6:
			desc = "Mark To Beginning";
			break;
		case 7:
			desc = "Mark To End";
			break;
		case 8:
			desc = "Menu Bar";
			break;
		case 9:
			desc = "Begin Field";
			break;
		case 10:
			desc = "End Field";
			break;
		case 11:
			desc = "Cut";
			break;
		case 13:
			desc = "Close";
			break;
		case 14:
			desc = "Exit";
			break;
		case 15:
			desc = "Display Refresh";
			break;
		case 16:
			desc = "Restore Defaults";
			break;
		case 18:
			desc = "Button Press";
			break;
		case 19:
			desc = "Jump to Row";
			break;
		case 22:
			desc = "Communications";
			break;
		case 23:
			desc = "Open Application";
			break;
		case 24:
			desc = "Close Application";
			break;
		case 25:
			desc = "Toolkit/Runtime";
			break;
		case 26:
			desc = "Keyboard Mapping";
			break;
		case 27:
			desc = "Shell to OS";
			break;
		case 28:
			desc = "Exit System";
			break;
		case 30:
			desc = "Modify Records";
			break;
		case 31:
			desc = "Create Records";
			break;
		case 32:
			desc = "Query Records";
			break;
		case 33:
			desc = "Cancel";
			break;
		case 34:
			desc = "Zoom";
			break;
		case 35:
			desc = "Wide";
			break;
		case 36:
			desc = "Delete Line";
			break;
		case 37:
			desc = "Create Line";
			break;
		case 39:
			desc = "Repeat Entry";
			break;
		case 40:
			desc = "Move Entry";
			break;
		case 41:
			desc = "Overwrite Entry";
			break;
		case 42:
			desc = "Select";
			break;
		case 43:
			desc = "Previous Char";
			break;
		case 44:
			desc = "Next Char";
			break;
		case 45:
			desc = "Previous Tab";
			break;
		case 46:
			desc = "Next Tab";
			break;
		case 47:
			desc = "Previous Word";
			break;
		case 48:
			desc = "Next Word";
			break;
		case 49:
			desc = "Previous Line";
			break;
		case 50:
			desc = "Next Line";
			break;
		case 51:
			desc = "Previous Page";
			break;
		case 52:
			desc = "Next Page";
			break;
		case 53:
			desc = "Begin Line";
			break;
		case 54:
			desc = "End Line";
			break;
		case 55:
			desc = "Begin Page";
			break;
		case 56:
			desc = "End Page";
			break;
		case 57:
			desc = "Begin Form";
			break;
		case 58:
			desc = "End Form";
			break;
		case 59:
			desc = "Current Char";
			break;
		case 60:
			desc = "Previous Char";
			break;
		case 61:
			desc = "Begin Next Line";
			break;
		case 62:
			desc = "Previous Field";
			break;
		case 63:
			desc = "Next Field";
			break;
		case 64:
			desc = "Previous Row";
			break;
		case 65:
			desc = "Next Row";
			break;
		case 66:
			desc = "Previous Screen";
			break;
		case 67:
			desc = "Next Screen";
			break;
		case 68:
			desc = "Begin Row";
			break;
		case 69:
			desc = "End Row";
			break;
		case 70:
			desc = "Begin Screen";
			break;
		case 71:
			desc = "End Screen";
			break;
		case 72:
			desc = "Begin table";
			break;
		case 73:
			desc = "End Table";
			break;
		case 77:
			desc = "Ditto";
			break;
		case 78:
			desc = "Environment";
			break;
		case 79:
			desc = "Colors";
			break;
		case 80:
			desc = "";
			break;
		case 81:
			desc = "Databases";
			break;
		case 82:
			desc = "";
			break;
		case 83:
			desc = "Printers";
			break;
		case 85:
			desc = "";
			break;
		case 86:
			desc = "";
			break;
		case 87:
			desc = "";
			break;
		case 88:
			desc = "";
			break;
		case 89:
			desc = "Programs";
			break;
		case 90:
			desc = "Help Screens";
			break;
		case 91:
			desc = "User IDs";
			break;
		case 93:
			desc = "Export/Import";
			break;
		case 95:
			desc = "";
			break;
		case 96:
			desc = "Repeat Subtree";
			break;
		case 97:
			desc = "Move Subtree";
			break;
		case 98:
			desc = "Overwrite Subtree";
			break;
		case 99:
			desc = "Create Parent";
			break;
		case 100:
			desc = "Create Subtask";
			break;
		case 101:
			desc = "Delete Subtree";
			break;
		case 103:
			desc = "Expand Tree";
			break;
		case 104:
			desc = "";
			break;
		case 105:
			desc = "Authorize";
			break;
		case 106:
			desc = "Properties";
			break;
		case 107:
			desc = "Variables";
			break;
		case 108:
			desc = "Expression rules";
			break;
		case 109:
			desc = "Forms";
			break;
		case 110:
			desc = "";
			break;
		case 111:
			desc = "Tables";
			break;
		case 112:
			desc = "Sort";
			break;
		case 113:
			desc = "Mark Previous Line MLE";
			break;
		case 114:
			desc = "";
			break;
		case 115:
			desc = "Check Syntax";
			break;
		case 116:
			desc = "Execute Program";
			break;
		case 117:
			desc = "Cross Reference";
			break;
		case 118:
			desc = "Generate Program";
			break;
		case 119:
			desc = "Generate Form";
			break;
		case 120:
			desc = "Edit Main Form";
			break;
		case 121:
			desc = "Mark Next Line MLE";
			break;
		case 122:
			desc = "Locate a Record";
			break;
		case 123:
			desc = "Range of Records";
			break;
		case 124:
			desc = "View by Key";
			break;
		case 125:
			desc = "Sort Records";
			break;
		case 126:
			desc = "Redirect Files";
			break;
		case 127:
			desc = "";
			break;
		case 128:
			desc = "Clear Template";
			break;
		case 129:
			desc = "Clear Value";
			break;
		case 130:
			desc = "Define Expression";
			break;
		case 131:
			desc = "From Value";
			break;
		case 132:
			desc = "To Value";
			break;
		case 134:
			desc = "";
			break;
		case 135:
			desc = "Default Layout";
			break;
		case 136:
			desc = "Copy Layout";
			break;
		case 137:
			desc = "";
			break;
		case 139:
			desc = "Right";
			break;
		case 140:
			desc = "Top";
			break;
		case 141:
			desc = "Bottom";
			break;
		case 142:
			desc = "";
			break;
		case 143:
			desc = "Center of Form";
			break;
		case 144:
			desc = "Horiz. Center";
			break;
		case 145:
			desc = "Vertical Center";
			break;
		case 146:
			desc = "Attach to Table";
			break;
		case 147:
			desc = "Maximum Width";
			break;
		case 148:
			desc = "External Editor";
			break;
		case 153:
			desc = "Maximum Height";
			break;
		case 154:
			desc = "Minimum Width";
			break;
		case 155:
			desc = "Help Topics";
			break;
		case 156:
			desc = "Help";
			break;
		case 157:
			desc = "About Magic";
			break;
		case 160:
			desc = "Print Data";
			break;
		case 161:
			desc = "";
			break;
		case 162:
			desc = "Printer Setup";
			break;
		case 165:
			desc = "Locate Next";
			break;
		case 166:
			desc = "Show Expression";
			break;
		case 167:
			desc = "Action List";
			break;
		case 168:
			desc = "Keyboard List";
			break;
		case 173:
			desc = "Applications";
			break;
		case 174:
			desc = "";
			break;
		case 176:
			desc = "Minimum Height";
			break;
		case 180:
			desc = "Undo Editing";
			break;
		case 181:
			desc = "";
			break;
		case 182:
			desc = "Go to Top";
			break;
		case 183:
			desc = "Function List";
			break;
		case 185:
			desc = "Logon";
			break;
		case 188:
			desc = "Execute Report";
			break;
		case 189:
			desc = "OK";
			break;
		case 191:
			desc = "Applications List";
			break;
		case 192:
			desc = "Secret Names";
			break;
		case 193:
			desc = "Rights List";
			break;
		case 194:
			desc = "Check to End";
			break;
		case 195:
			desc = "SQL Command";
			break;
		case 196:
			desc = "";
			break;
		case 197:
			desc = "Table Locate";
			break;
		case 198:
			desc = "Table Locate Next";
			break;
		case 199:
			desc = "DBMS";
			break;
		case 201:
			desc = "SQL Keywords";
			break;
		case 202:
			desc = "SQL Operators";
			break;
		case 203:
			desc = "SQL Tables";
			break;
		case 204:
			desc = "SQL Columns";
			break;
		case 205:
			desc = "SQL Flip Desc.";
			break;
		case 206:
			desc = "SQL Assist";
			break;
		case 207:
			desc = "PPD";
			break;
		case 208:
			desc = "NULL Settings";
			break;
		case 209:
			desc = "Set to NULL";
			break;
		case 211:
			desc = "Print Attributes";
			break;
		case 212:
			desc = "Normal";
			break;
		case 213:
			desc = "Change Font";
			break;
		case 214:
			desc = "";
			break;
		case 215:
			desc = "Indent";
			break;
		case 216:
			desc = "Bullet";
			break;
		case 219:
		case 220:
		case 221:
		case 222:
		case 223:
		case 224:
		case 225:
		case 226:
		case 227:
		case 228:
		case 229:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 235:
		case 236:
		case 237:
		case 238:
			// Twenty codes share one label with a counter: 219 gives "User Action 1" and 238 gives
			// "User Action 20".
			desc = "User Action " + ((internalCode - 219) + 1);
			break;
		case 239:
			desc = "Copy";
			break;
		case 240:
			desc = "Paste";
			break;
		case 241:
			desc = "";
			break;
		case 242: {
			desc = "Control Hit";
			break;
		}
		case 243:
			desc = "Page Header";
			break;
		case 244:
			desc = "Page Footer";
			break;
		case 245:
			desc = "Window Hit";
			break;
		case 246:
			desc = "Insert Object";
			break;
		case 247:
			desc = "Paste Link";
			break;
		case 248:
			desc = "Control Name List";
			break;
		case 249:
			desc = "Window Resize";
			break;
		case 250:
			desc = "Window Reposition";
			break;
		case 251:
			desc = "languages";
			break;
		case 252:
			desc = "DDF Make";
			break;
		case 253:
			desc = "";
			break;
		case 254:
			desc = "HTML Styles";
			break;
		case 255:
			desc = "Unindent";
			break;
		case 256:
			desc = "Left";
			break;
		case 257:
			desc = "Right";
			break;
		case 258:
			desc = "Center";
			break;
		case 259:
			desc = "";
			break;
		case 260:
			desc = "Delete Hyperlink";
			break;
		case 265:
			desc = "Check Object List";
			break;
		case 269:
			desc = "Users List";
			break;
		case 270:
			desc = "";
			break;
		case 271:
			desc = "Copy Subtree";
			break;
		case 272:
			desc = "Paste Subtree";
			break;
		case 273:
			desc = "Visual Connection";
			break;
		case 274:
			desc = "";
			break;
		case 276:
			desc = "Locking Abort";
			break;
		case 277:
			desc = "Locking Retry";
			break;
		case 278:
			desc = "Locking Details";
			break;
		case 286:
			desc = "Select All";
			break;
		case 287:
			desc = "Monitor/Debugger";
			break;
		case 293:
			desc = "Record Flush";
			break;
		case 294:
			desc = "Screen Refresh";
			break;
		case 295:
			desc = "View Refresh";
			break;
		case 297:
			desc = "Components";
			break;
		case 299:
			desc = "Models";
			break;
		case 301:
			desc = "DblClick";
			break;
		case 302:
			desc = "Click";
			break;
		case 303:
			desc = "Mouse Out";
			break;
		case 304:
			desc = "Mouse Over";
			break;
		case 340:
			desc = "Esc";
			break;
		case 377:
			desc = "External Event";
			break;
		case 378:
			desc = "Tree Expand";
			break;
		case 379:
			desc = "Tree Collapse";
			break;
		case 380:
			desc = "Create Child";
			break;
		case 382:
			desc = "Edit Node";
			break;
		case 383:
			desc = "Move To Parent";
			break;
		case 384:
			desc = "To First Child";
			break;
		case 385:
			desc = "To Prev Sibling";
			break;
		case 386:
			desc = "To next sibling";
			break;
		case 387:
			desc = "Rollback";
			break;
		case 393:
			desc = "Quit";
			break;
		case 521:
			desc = "Empty Dataview";
			break;
		case 544:
			desc = "Control Modify";
			break;
		case 568:
			desc = "Switch To Offline";
			break;
		case 569:
			desc = "Unavailable Server";
			break;
		default:
			desc = "";
			break;
		}

		return desc;
	}

	private String getEmptyDescription() {
		return "";
	}

	private String getSystemName() {
		// Goes through getSystemEvent, so any non-system event gets an empty name even if
		// systemInfo is set.
		ControlEvent sysEvent = getSystemEvent();

		String desc = "";
		if (sysEvent != null)
			desc = sysEvent.toString();

		return desc;
	}

	// task getter
	public TaskKey getTaskKey() {
		return task;
	}

	/**
	 * With original true it builds a readable label; with false it builds a short header such as
	 * "HI_Cancel" for internal code 33, "TP" for 1001 (which has no table name) or "HT_01:02:05"
	 * for a 3725-second timer. Kinds with no case, such as 'P' and 'O', give "".
	 */
	protected String describe(boolean original) {
		final String HEADER_U = "HU_";
		String desc = "";
		switch (eventType) {
		case 'U':
			desc = original ? "User: " : HEADER_U;
			// A resolved user event shows its target's description; an unresolved one falls back
			// to its own.
			desc += (userEvent != null ? userEvent.description
					: description);
			break;
		case 'I':
			final String PREFIX = "TP"; // task prefix
			final String SUFFIX = "TS"; // task suffix
			final String REC_PREFIX = "RP"; // record prefix
			final String REC_SUFFIX = "RS"; // record suffix
			final String CTRL_PREFIX = "CP_"; // control prefix
			final String CTRL_SUFFIX = "CS_"; // control suffix
			final String CTRL_VERIFICATION = "CV_"; // control verification
			final String VAR_CHANGE = "VC_"; // variable change
			switch (internalCode) {
			case 1001:
				desc = original ? "Task Prefix " : PREFIX;
				break;
			case 1002:
				desc = original ? "Task Suffix " : SUFFIX;
				break;
			case 1003:
				desc = original ? "Record Prefix " : REC_PREFIX;
				break;
			case 1004:
				desc = original ? "Record Suffix " : REC_SUFFIX;
				break;
			case 1005:
				desc = original ? "Control Prefix " : CTRL_PREFIX;
				break;
			case 1006:
				desc = original ? "Control Suffix " : CTRL_SUFFIX;
				break;
			case 1007:
				desc = original ? "Control Verification " : CTRL_VERIFICATION;
				break;
			case 1008:
				desc = original ? "Variable Change " : VAR_CHANGE;
				break;
			default:
				desc = original ? "Internal: " : "HI_";
				break;
			}
			desc += getInternalName();
			break;
		case 'S':
			final String HEADER_S = "HS_";
			desc = (original ? "System: " : HEADER_S) + getSystemName();
			break;
		case 'T': {
			final String HEADER_T = "HT_";
			desc = original ? "Timer: " + formatSeconds() : HEADER_T +
					formatSeconds();
			break;
		}
		case 'E': {
			final String HEADER_E = "HE_";
			// Because of operator precedence the readable form is only "Expression: ", while the
			// short form appends the expression id, so expression must be non-null when original
			// is false.
			desc = original ? "Expression: " : HEADER_E + expression.getId();

			break;
		}
		case 'F': {
			final String HEADER_UF = "UF_"; // user defined function
			// An event without a name shows "null" after the header, since string concatenation
			// prints null that way.
			desc = (original ? "User Defined Function:" : HEADER_UF) + eventName;

			break;
		}
		case 'D': {
			final String HEADER_D = "HD_";

			desc = (original ? "Dotnet: " : HEADER_D)
					+ getEmptyDescription();
			break;
		}
		}

		return desc;
	}

	/**
	 * Sets the event type
	 */
	public void setEventType(char eventType) {
		this.eventType = eventType;
	}

	/**
	 * Also forces the type to 'I'. For 245 and 242, "Window Hit" and "Control Hit" in
	 * getInternalName, the current context from Assert.getContext is recorded as the hit context.
	 */
	public void setInternalEvent(int intCode) {
		this.eventType = 'I';
		this.internalCode = intCode;
		if (intCode == 245 ||
				intCode == 242) {
			ClientManager.getInstance().setHitContext(Assert.getContext());
		}
	}

	/**
	 * User events keep a reference to the original event.
	 */
	public void setUserEvent(Event userEvent) {
		this.userEvent = userEvent;
	}

	public void setExpression(Expression exp) {
		// Setting an expression turns the event into an expression event, replacing any earlier
		// type.
		eventType = 'E';
		expression = exp;
	}

	public void setSystemEvent(ControlEvent systemEvent) {
		eventType = 'S';
		systemInfo = systemEvent;
	}

	void setTask(TaskKey task) {
		this.task = task;
	}

	/**
	 * Fill the event from the xml reader, which has the event tag as current tag.
	 * 
	 * @param xr
	 * @param task
	 * @throws Exception
	 */
	public void fillData(com.torrazo.util.Xml.XmlReader xr, ClientTask task) throws Exception {
		// Finds the first '>' after the cursor, which ends the opening tag. Attributes are applied
		// first so types and counts are known, then the cursor moves past the '>' to read an
		// optional nested definition. The user event is linked last, after both may have changed
		// fields.
		int afterAttrEndOfTagPos = xr.getXMLdata().indexOf(">", xr.getCurrIndex());

		if (afterAttrEndOfTagPos != -1 &&
				afterAttrEndOfTagPos < xr.getXMLdata().length()) { // find the '>' - identifying
																														// end of tag
			xr.setCurrIndex2EndOfTag(xr.getXMLsubstring(afterAttrEndOfTagPos).indexOf(
					"event") + "event".length());

			// get attributes from tag
			ArrayList attributes = com.torrazo.util.Xml.XmlReader.getTokens(xr.getXMLsubstring(afterAttrEndOfTagPos), "\"");

			// ------------------- apply attributes --------------------

			ValueHolder evud = new ValueHolder("");
			applyAttributes(attributes, task, evud);

			// ------------------- read task definition (opt.) ---------------------
			String evudStr = (String) evud.value;
			xr.setCurrIndex(afterAttrEndOfTagPos + ">".length());
			readTaskDefinition(xr);
			// ------------------- load user event ---------------------
			if (evudStr != null) {
				loadUserEvent(task, evudStr);
			}
		} else
			Logger.getInstance().writeDevToLog(
					"in Event.FillData() out of string bounds");
	}

	/**
	 * this function parses the string to fill the object's attributes.
	 * 
	 * @param eventStr
	 * @throws UnsupportedEncodingException
	 */
	void loadFromString(String eventStr) throws UnsupportedEncodingException {
		// The handler receives this object and writes fields into it as the SAX parser reports
		// elements; the text is parsed as UTF-8 bytes.
		EventXmlHandler connector = new EventXmlHandler(this);

		SaxXmlParser eventReader = new SaxXmlParser(connector);

		byte[] utf8Bytes = eventStr.getBytes("UTF-8");
		eventReader.parse(utf8Bytes);
	}

	@Override
	public String toString() {
		return String.format("{{Event: %1$s}}", getShortName());
	}

	/**
	 * append to ev the event name according to its type
	 * 
	 * @param ev
	 */
	public void appendName(StringBuilder ev) {
		// Only user, internal, system and function events have a name here; every other kind
		// appends the fixed text "unknown event type ".
		switch (eventType) {
		case 'U':
			ev.append(getDescription());
			break;
		case 'I':
			ev.append(getInternalName());
			break;
		case 'S':
			ev.append(getSystemName());
			break;
		case 'F':
			ev.append(eventName);
			break;
		default:
			ev.append("unknown event type ");
		}
	}

	// forceExit getter
	public ForceExit getForceExit() {
		return forceExit;
	}

	/**
	 * sets the event type as Timer
	 */
	protected void startTimer(int time) {
		eventType = 'T';
		seconds = time;
	}

	public void setSystemInfo(ControlEvent systemInfo) {
		this.systemInfo = systemInfo;
	}

	/**
	 * set the event name, and set the event hash
	 * 
	 * @param eventName
	 */
	public void setEventName(String eventName) {
		// eventName must not be null, since it is upper-cased at once. The hash is taken over the
		// upper-case bytes in the platform default charset, so names differing only in case hash
		// alike, matching the case-insensitive comparison in matches.
		this.eventName = eventName;
		String eventNameUpper = this.eventName.toUpperCase();
		try {
			nameHash = BcdDecimal.computeHash(
					eventNameUpper.getBytes(Charset.defaultCharset().displayName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns true if this Event equals to event, false - otherwise.
	 * 
	 * @param event
	 * @return
	 */
	protected boolean matches(Event event) {
		// A null argument throws an unchecked exception through sneakyThrow. Same-kind events
		// compare by their key: internal code, seconds, expression identity, target identity, name
		// hash plus name, or key equality. The later rules can override that result.
		boolean equals = false;
		if (event == null)
			throw sneakyThrow(new Exception(
					"Trying to compare an event with a null event"));
		if (this == event)
			equals = true;
		else if (eventType == event.eventType) {
			switch (eventType) {
			case 'I':
				equals = internalCode == event.internalCode;
				break;
			case 'T':
				equals = seconds == event.seconds;
				break;
			case 'E':
			case 'P':
				// Identity, not value: two distinct Expression objects never match here even if
				// they are alike.
				equals = expression == event.expression;
				break;
			case 'U':
				equals = userEvent == event.userEvent;
				break;
			case 'F':
				// compare event name hash, then the name itself (ignoring case)
				if (nameHash == event.getNameHash() &&
						(event.getEventName()).equalsIgnoreCase(eventName))
					equals = true;
				break;
			case 'S':
				// Assumes both system events have systemInfo set, as applyAttributes and
				// setSystemEvent ensure.
				equals = systemInfo.isEqual(event.systemInfo);
				break;
			default:
				equals = false;
				;
			}
		}

		// With no 'P' side, an internal event matches a system event when the event manager maps
		// that key to this internal code in the current task. The check is one-way: a system event
		// calling matches with an internal one does not use the mapping. A user event matches any
		// non-user event its target matches.
		if (eventType != 'P' && event.eventType != 'P') {
			if ((eventType == 'I') &&
					(event.eventType == 'S')) {
				// Without a current or last task the mapping cannot be checked and the earlier
				// result, false for different kinds, stands.
				if ((ClientManager.getInstance().getCurrentOrLastTask() != null)) {
					if (ClientManager.getInstance().getEventManager().getMatchingAction(
							ClientManager.getInstance().getCurrentOrLastTask(), event.getSystemEvent(), false) == getInternalCode())
						equals = true;
				}
			} else if (eventType == 'U' && event.eventType != 'U') {
				findUserEvent();
				// findUserEvent throws when the target cannot be found, so userEvent is non-null
				// here.
				equals = userEvent.matches(event);
			}
		} else {
			// if one of the events is a public name event we compare by the
			// publicName, instead of other properties.
			String publicName1 = null, publicName2;
			// When either side is a public name event, the earlier result is discarded and only
			// public names count. A user event on either side is first resolved and its target's
			// publicName is used.
			if (eventType != 'U' && event.eventType != 'U') {
				publicName1 = this.publicName;
				publicName2 = event.publicName;
			} else if (eventType == 'P') {
				event.findUserEvent();
				publicName1 = this.publicName;
				publicName2 = event.getUserEvent().publicName;
			} else {
				findUserEvent();
				publicName1 = event.publicName;
				publicName2 = this.getUserEvent().publicName;
			}
			// A missing name on either side means no match. For example, a 'P' event named "Save"
			// matches a user event whose target's publicName is "Save".
			equals = publicName1 != null && publicName2 != null ? publicName1.equals(publicName2) : false;
		}

		return equals;
	}

	/**
	 * Does nothing unless this is a user event without a resolved target. It then looks the target
	 * up by taskId and eventIndex, and throws unchecked when the task or the event is missing.
	 */
	protected final void findUserEvent() {
		if (eventType == 'U' &&
		// in some cases we do not have the user event. for example, when we
		// activate a child task.
				userEvent == null) {
			String taskIdForEventDefinition;
			ClientTask task;

			taskIdForEventDefinition = taskId;
			task = TaskManager.getInstance().getTaskById(taskIdForEventDefinition);
			if (task != null)
				userEvent = task.getUserEvent(this.eventIndex);

			if (userEvent == null)
				throw sneakyThrow(new Exception(
						String.format(
								"in Event.findUserEvent(): user event not found. task id = %s doesn't exist",
								taskId)));
		}
	}

	/**
	 * set the event's task name
	 * 
	 * @param taskName
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * evaluate the expression that should hold the event's public name.
	 */
	public void resolvePublicName() {
		// Only public name events with an expression are evaluated; others keep whatever
		// publicName was loaded. The value is passed through StringUtil.trimEnd before storage, as
		// matches compares names with exact equals.
		if (eventType == 'P' &&
				expression != null) {
			publicName = expression.evaluate(255).value;
			if (publicName != null) {
				publicName = StringUtil.trimEnd(publicName);
			}
		}
	}

	// expression getter
	protected Expression getExpression() {
		return expression;
	}

	// description getter
	public String getDescription() {
		// Resolved user events report their target's description, the same choice describe makes.
		return userEvent != null ? userEvent.description : description;
	}

	/**
	 * returns the event type
	 */
	public char getEventType() {
		return eventType;
	}

	/**
	 * returns the event internal code if the event is internal, and min_value for all the other event types.
	 */
	public int getInternalCode() {
		// Non-internal events return MIN_VALUE, a value no real internal code uses, so the mapping
		// check in matches cannot match them by accident.
		return eventType == 'I' ? internalCode : Integer.MIN_VALUE;
	}

	/**
	 * returns the system event if the event is system event, null otherwise.
	 */
	public ControlEvent getSystemEvent() {
		return(eventType == 'S') ? systemInfo : null;
	}

	// systemInfo getter
	public ControlEvent getSystemInfo() {
		return this.systemInfo;
	}

	/**
	 * checks if a condition is fulfilled. If this event is of type expression or target event is expression.
	 * 
	 * @return
	 */
	protected boolean evaluateCondition() {
		// Events that are neither expression events nor user events aimed at one count as true. A
		// user event uses its target's expression. An unresolved user event has target type 'X',
		// so it also counts as true.
		boolean cond = true;
		if (eventType == 'E' ||
				(eventType == 'U' && getTargetType() ==
				'E'))
			cond = (eventType == 'U') ? FormatterRegistry.toBoolean(userEvent.getExpression().evaluateAsString(DataType.BOOLEAN,
					0))
					: FormatterRegistry.toBoolean
							(expression.evaluateAsString(DataType.BOOLEAN, 0));
		return cond;
	}

	// seconds getter
	public int getSeconds() {
		return this.seconds;
	}

	/**
	 * short name is describe(false)
	 * 
	 * @return
	 */
	protected String getShortName() {
		return describe(false);
	}

	/**
	 * returns the target event type if this is a user event, returns 'X' otherwise. This can tell if the target event is an expression event
	 * 
	 * @return
	 */
	public char getTargetType() {
		// Returns 'X' while the target is unresolved, so callers can tell "no target yet" from any
		// real kind.
		return userEvent == null ? 'X' : userEvent.getEventType();
	}

	public int getUserEventIndex() {
		return eventIndex;

	}

	// userEvent getter
	public Event getUserEvent() {
		return userEvent;
	}

	// eventName getter
	protected String getEventName() {
		return eventName;
	}

	protected long getNameHash() {
		return nameHash;
	}

	// returnExp getter
	public int getReturnExp() {
		return returnExp;
	}

	// taskName getter
	public String getTaskName() {
		return taskName;
	}

	// flagged getter
	public boolean getFlagged() {
		return flagged;
	}

	// context getter
	public EventContext getContext() {
		return context;
	}

	/**
	 * @return the context the event was raised in: the name of its task
	 */
	public String getContextName() {
		// Returns "" instead of null when no task name was set.
		return taskName != null ? taskName : "";
	}

	/**
	 * @param resolveUser for a user event, the code of the user event it stands for
	 * @return the event's numeric code: the internal code, the user event's index or the timer's seconds
	 */
	public int getEventCode(boolean resolveUser) {
		// For a user event with resolveUser set, follows the target chain and returns the final
		// code; otherwise it returns eventIndex. Kinds without a numeric code return their type
		// character as an int, so a system event gives 83 ('S').
		switch (eventType) {
		case 'I':
			return internalCode;
		case 'U':
			return resolveUser && userEvent != null ? userEvent.getEventCode(true) : eventIndex;
		case 'T':
			return seconds;
		default:
			return eventType;
		}
	}

	/**
	 * @return whether a handler of this event can run on the client (events of remote operations run on the server)
	 */
	public boolean isClientSupported() {
		// False for 'O' events and for events whose type was never set.
		return eventType != 'O' && eventType != '\0';
	}

	/**
	 * A user event whose definition was not loaded when the event was read: looks the definition up now.
	 */
	public void switchToAlternative() {
		// Same lookup as findUserEvent: no effect on resolved or non-user events, and an unchecked
		// exception when the target cannot be found.
		findUserEvent();
	}

	protected void initSequence() {
		// Post-increment, so the first instance gets 0 and the counter then holds 1.
		sequence = nextSequence++;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable escapes without a throws clause. It
		// never returns normally; the RuntimeException return type only lets callers write "throw
		// sneakyThrow(...)" so the compiler sees the path end.
		throw (T) thrown;
	}
}
