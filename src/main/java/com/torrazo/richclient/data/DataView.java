/*
 * Holds one task's client-side records, fills them from the server's XML replies and writes the
 * client's state back into the next request. readHeader hands each dvheader tag to
 * handleHeaderTag, which reads the header attributes and fills the fields table. fillData hands
 * each dataview tag to handleDataviewTag, which applies invalidation, exec stack entries, dc
 * values and records, then places the current record and handles any recovery mode. setCurrentRow
 * moves the current record; when the target lies outside the loaded records it queues event
 * commands on the task's local data through fetchChunkFromServer. Most methods share currRec,
 * currRecId, currRecIdx, pendingPosIdx, posBackup, topReached and bottomReached, with
 * Integer.MIN_VALUE meaning "no position".
 */
package com.torrazo.richclient.data;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.DataviewCommand;
import com.torrazo.richclient.commands.ClientToServer.EventCommand;
import com.torrazo.richclient.commands.ClientToServer.FetchCommand;
import com.torrazo.richclient.commands.ClientToServer.TransactionAction;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.TreeNavigator;
import com.torrazo.richclient.gui.Property;
import com.torrazo.richclient.local.data.LocalDataManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.unipaas.management.data.BaseRecord;
import com.torrazo.unipaas.management.data.FieldKind;
import com.torrazo.unipaas.management.data.DataSet;
import com.torrazo.unipaas.management.data.DataValues;
import com.torrazo.unipaas.management.data.DataViewException;
import com.torrazo.unipaas.management.data.DataViewExceptionType;
import com.torrazo.unipaas.management.data.FieldsTableBase;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.tasks.TaskBase;
import com.torrazo.util.Logger;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.EventSubType;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

public class DataView extends DataSet implements TaskDataView {
	/**
	 * The loaded records in display order. currRecIdx, pendingPosIdx and posBackup index into this
	 * table, so removeRecord shifts them whenever a record before them is taken out.
	 */
	private RecordsTable recs; // list of records
	/**
	 * Records waiting to be reported as deleted. buildXML writes them and then drops them, keeping
	 * only the current record while a delete is running.
	 */
	private RecordsTable deletedRecs; // list of deleted records
	/**
	 * Changed only through setCurrRec, so the record marked as current always follows this field.
	 */
	private DataRecord currRec;
	/**
	 * The record object itself, not a copy. saveCurrRec sets it and isSameAsSavedRec compares
	 * against it.
	 */
	private DataRecord savedRec;
	/**
	 * Copy of the current record taken when it was entered or last accepted. cancel restores
	 * values from it, and getLastCurrRec returns it only while its id matches the current record.
	 */
	private DataRecord lastCurrRec;
	/**
	 * Integer.MIN_VALUE means no current record. getCurrRecChecked and getCurrRecIdx use a set id
	 * to position again lazily.
	 */
	private int currRecId;
	private int currRecIdx;
	/**
	 * Set from the top_rec_id attribute; getTopIndex turns it into an index, or 0 when it is
	 * unknown.
	 */
	private int topRecId;
	/**
	 * createRecord pre-decrements it, so a low_id of 0 gives new records the ids -1, -2 and so on,
	 * apart from server ids.
	 */
	private int lowId; // used for enumerating inserted records

	private boolean hasMainTable = true; // does the dataview have a main table
	/**
	 * Reset to ' ' on each dataview tag and passed to recs.fillData and recs.insertRecord. The
	 * value 'B' also makes handleDataviewTag repaint all rows.
	 */
	private char insertAt = ' ';
	/**
	 * Parsed from an rmpos value of the form "X,Y". For example, "3,5" gives rmPosX 3 and rmPosY
	 * 5. isRmPosInRange uses Y as the first field and X as the count.
	 */
	private int rmPosX = 0, rmPosY = 0;
	/**
	 * computeChunkSize overwrites this default: it takes an expression result clamped to 1..999
	 * with 30 for non-positive values, otherwise 30 or 1 depending on the form.
	 */
	private int chunkSize = 30; // maxRecs for partial fetch
	/**
	 * Zero means there is no expression and the form decides the chunk size.
	 */
	private int chunkSizeExpr; // chunk size expression (if any)
	private boolean initialFetch = true;
	/**
	 * The header value 'H' is stored as 'S' with computeByH set. sendFetch computes locally only
	 * when this is 'C', or when a refresh is forced.
	 */
	private char computeBy;
	private boolean computeByH;
	private int maxRecs; // max records number
	/**
	 * Long.MIN_VALUE means the first invalidate that arrives is always accepted, since no task
	 * timestamp can be smaller.
	 */
	private long lastInvalidateTime = Long.MIN_VALUE;// an impossible timestamp
														// as initial value.
	private boolean invalidated; // true if invalidate=true received from server
	/**
	 * 0 means no recovery; each dataview tag resets it before reading the recovery attribute.
	 */
	private char recoveryMode = 0; // specifies recovery mode

	private int locateFirstRec = -1; // set initially to -1; used with locate
										// mode to store the current record
										// returned from first fetch reply
	private int posBackup = Integer.MIN_VALUE;
	private int pendingPosIdx = Integer.MIN_VALUE;
	private boolean suspendSync;
	/**
	 * 'N' means idle. Recovery handling sets 'B', 'C', 'S' or 'T', and resetTransState acts on
	 * that value once and returns it to 'N'. The value 'B' also turns on adjustIndexes.
	 */
	private char transState = 'N';
	private char pendingMode;
	/**
	 * Starts at 'M'. syncFieldValues switches it to 'Y' once it finds an active, non-virtual
	 * changed field. Only the copy methods in this class assign it otherwise.
	 */
	private char listState = 'M';
	/**
	 * Written once as trans_cleared by buildXML, which then clears it.
	 */
	private boolean transCleared;
	private long dvPosValue;
	private long lastTime;
	private boolean sendPending; // send the task's content to the server
	/**
	 * Set by setFixed from the isonewaykey attribute.
	 */
	public boolean dirty;

	/**
	 * Together with browsingStopped, decides shouldWrapAround.
	 */
	private boolean allLoaded;
	private boolean emptyDataview; // the task shows an empty data view (no records to browse)
	private boolean browsingStopped;
	// the positions (dvPosValue) of cached data views that were deleted, to be removed from the server's cache
	private final ArrayList<Long> deletedDvPositions = new ArrayList<Long>();

	/**
	 * Builds empty field and record tables for the task, then reset leaves the view with no
	 * current record and both ends unreached.
	 */
	public DataView(ClientTask t) {
		task = t;
		fieldsTab = new FieldsTable();
		recs = new RecordsTable(true);
		deletedRecs = new RecordsTable(false);
		reset();
	}

	/**
	 * The tag's attribute text before the closing '>' is split on double quotes into alternating
	 * names and values. Each known name sets one field and unknown names are only logged. The
	 * parser then moves past the '>' so the next nextTag call starts after the header. If no '>'
	 * follows, a warning is logged and the position is left unchanged.
	 */
	private void parseHeaderAttributes(XmlReader xmlParser) {
		int tagEndPos = xmlParser.getSource().indexOf(">", xmlParser.getPosition());
		if (tagEndPos == -1 || tagEndPos >= xmlParser.getSource().length()) {
			Logger.getInstance().warn("in DataView.getHeaderAttributes(): out of bounds");
			return;
		}
		xmlParser.skipTo(xmlParser.textFrom(tagEndPos).indexOf("dvheader") + "dvheader".length());

		ArrayList<String> tokens = XmlReader.split(xmlParser.textFrom(tagEndPos), "\"");

		// Steps by two over name/value pairs, reading the value at i + 1.
		for (int i = 0; i < tokens.size(); i += 2) {
			String currToken = tokens.get(i);
			String nextToken = tokens.get(i + 1);
			// Without a comma in the value, rmPosX and rmPosY keep their previous values.
			if (currToken.equals("rmpos")) {
				int index = nextToken.indexOf(",");
				if (index > -1) {
					rmPosX = Integer.parseInt(nextToken.substring(0, index));
					index++;
					rmPosY = Integer.parseInt(nextToken.substring(index));
				}
			} else if (currToken.equals("compute_by")) {
				computeBy = nextToken.charAt(0);
				// 'H' is stored as 'S' plus the computeByH flag, so isComputeC stays false for it.
				if (computeBy == 'H') {
					computeByH = true;
					computeBy = 'S';
				} else
					computeByH = false;
			} else if (currToken.equals("has_main_tbl")) {
				hasMainTable = XmlReader.parseBool(nextToken);
			} else if (currToken.equals("chunk_size")) {
				chunkSize = XmlReader.parseInt(nextToken);
			} else if (currToken.equals("chunk_size_expression")) {
				chunkSizeExpr = XmlReader.parseInt(nextToken);
			} else {
				Logger.getInstance().warn("Unknown attribute for <dvheader> tag: " + currToken);
			}
		}
		xmlParser.setPosition(tagEndPos + 1);
	}

	/**
	 * Returns true only for a dvheader tag, which keeps readHeader's loop going. A closing
	 * /dvheader is skipped and ends the loop, as does a null or any other tag. The fields table is
	 * filled after the attributes are parsed and is then given the record sizes from rmpos.
	 */
	private boolean handleHeaderTag(XmlReader xmlParser, String tag) {
		boolean isTagFound = false;
		if (tag != null) {
			if (tag.equals("dvheader")) {
				Logger.getInstance().debug("dvheader found");
				parseHeaderAttributes(xmlParser);

				fieldsTab.fillData(this);

				((FieldsTable) fieldsTab).setRecordSizes(rmPosX, rmPosY);
				isTagFound = true;
			} else if (tag.equals("/dvheader")) {
				xmlParser.skipElement();
			}
		}
		return isTagFound;
	}

	/**
	 * Handles the "invalidate" attribute: unless the dataview is older than the
	 * last invalidation, all the records are removed.
	 * 
	 * @param tokens
	 */
	private boolean handleInvalidate(ArrayList<String> tokens) {
		boolean result = false;
		long currentTime = ((ClientTask) task).getTimeStamp().getTime();

		for (int i = 0; i < tokens.size(); i++) {
			String currToken = tokens.get(i);
			if (currToken.equals("invalidate")) {
				boolean invalidate = XmlReader.parseBool(tokens.get(i + 1));
				if (invalidate) {
					// if current dv is prior to the last invalidated dv then
					// don't invalidate
					if (currentTime < lastInvalidateTime) {
						invalidated = true;
					} else {
						lastInvalidateTime = currentTime;
						resetAll();
						result = true;
					}
				}
				break; // only the first invalidate token is handled
			}
			// Together with the loop increment this steps over name/value pairs.
			i++; // skip the attribute's value
		}
		return result;
	}

	/**
	 * Only in transaction state 'B': shifts each set index by the number of records recs reports
	 * as inserted. For example, currRecIdx 2 with 3 inserted becomes 5. Integer.MIN_VALUE is left
	 * alone so "no position" survives.
	 */
	private void adjustIndexes() {
		if (transState == 'B') {
			int delta = recs.getInsertedCount();
			if (currRecIdx != Integer.MIN_VALUE)
				currRecIdx += delta;
			if (pendingPosIdx != Integer.MIN_VALUE)
				pendingPosIdx += delta;
			if (posBackup != Integer.MIN_VALUE)
				posBackup = delta + posBackup;
		}
	}

	/**
	 * Clears position, end flags and dirty, and invalidates the fields. The record tables are
	 * kept; resetAll also clears them. setPendingPosIdx moves the old pending index into
	 * posBackup.
	 */
	private void reset() {
		currRecId = Integer.MIN_VALUE;
		currRecIdx = Integer.MIN_VALUE;
		setCurrRec((DataRecord) null);
		savedRec = null;
		topReached = false;
		bottomReached = false;
		dirty = false;

		setPendingPosIdx(Integer.MIN_VALUE);

		((FieldsTable) fieldsTab).setValidity(false, true);
	}

	/**
	 * Parse attributes of Data View tag.
	 * 
	 * @param xmlParser
	 */
	private boolean parseDataviewAttributes(XmlReader xmlParser) {
		boolean currInvalidated = false;
		recoveryMode = 0;

		int offset = xmlParser.getSource().indexOf(">", xmlParser.getPosition());
		if (offset == -1 || offset >= xmlParser.getSource().length()) {
			Logger.getInstance().warn("in DataView.getAttributes(): out of bounds");
			return false;
		}
		xmlParser.skipTo(xmlParser.textFrom(offset).indexOf("dataview") + "dataview".length());

		ArrayList<String> tokens = XmlReader.split(xmlParser.textFrom(offset), "\"");

		insertAt = ' ';
		currInvalidated = handleInvalidate(tokens);

		// Pending local data clears the empty flag; an EmptyDataview attribute later in the same
		// tag sets it again.
		if (!getTask().getLocalData().isEmpty())
			setEmptyDataview(false);

		locateFirstRec = 0;

		for (int i = 0; i < tokens.size(); i++) {
			String currToken = tokens.get(i);
			String nextToken = tokens.get(i + 1);

			if (currToken.equals("insert_at")) {
				insertAt = nextToken.charAt(0);
			} else if (currToken.equals("include_first")) {
				setTopReached(XmlReader.parseBool(nextToken));
			} else if (currToken.equals("include_last")) {
				setBottomReached(XmlReader.parseBool(nextToken));
			} else if (currToken.equals("isonewaykey")) {
				setFixed(XmlReader.parseBool(nextToken));
			} else if (currToken.equals("dbviewsize")) {
				setMaxRecs(XmlReader.parseInt(nextToken));
			} else if (currToken.equals("invalidate")) {
				// already handled at handleInvalidate
			} else if (currToken.equals("top_rec_id")) {
				topRecId = Integer.parseInt(nextToken);
			} else if (currToken.equals("taskmode")) {
				// the first time or on invalidation use the server's mode
				if ((task.getDisplayMode() == ' ') || currInvalidated) {
					task.setDisplayModeFromString(nextToken);
				}

				// The raw taskmode value is also stored in property 197 every time.
				task.setProp(197, nextToken);

			} else if (currToken.equals("EmptyDataview")) {
				setEmptyDataview(true);
			} else if (currToken.equals("taskid")) {
			} else if (currToken.equals("low_id")) {
				lowId = Integer.parseInt(nextToken);
			} else if (currToken.equals("trans_stat")) {
				// 'O' queues a dataview command with true. 'C' queues one with false and also
				// takes the task out of transaction mode. Other values are ignored.
				switch (nextToken.charAt(0)) {
				case 'O':
					DataviewCommand cmd = ClientToServerCommandFactory.createDataviewCommand(
							getTask().getTaskName(), true);
					getTask().getLocalData().getCommands().add(cmd);
					break;

				case 'C': // commit
					cmd = ClientToServerCommandFactory.createDataviewCommand(
							getTask().getTaskName(), false);
					getTask().getLocalData().getCommands().add(cmd);
					getTask().setTransMode(false);
					break;

				default:
					break;
				}
			} else if (currToken.equals("recovery")) {
				// A terminating task also drops its pending flag before the parent link is
				// cleared.
				if (((ClientTask) task).isTerminating()) {
					getTask().setPendingFlag(false);
				}
				getTask().clearAsParent();
				recoveryMode = nextToken.charAt(0);
			} else if (currToken.equals("dvPosValue")) {
				dvPosValue = Long.parseLong(nextToken);
			} else if (currToken.equals("locateFirstRec")) {
				locateFirstRec = Integer.parseInt(nextToken);
			} else if (currToken.equals("offset")) {
				getTask().rootRoute.setOffset(Integer.parseInt(nextToken));
			}

			else if (currToken.equals("userSort")) {
				boolean userSort = XmlReader.parseBool(nextToken);
				((GuiWindow) task.getForm()).setUserSort(userSort);
			} else {
				Logger.getInstance().warn("Unknown attribute for <dataview> tag: " + currToken);
			}

			i++; // skip the attribute's value
		}

		// Moves past the tag's '>' so records and nested tags are read next.
		xmlParser.setPosition(offset + 1);

		return currInvalidated;
	}

	/**
	 * Method responsible for handling the information regarding the data view.
	 * 
	 * @param xmlParser
	 * @param tag
	 */
	private boolean handleDataviewTag(XmlReader xmlParser, String tag) {
		boolean isTagFound = false;
		char mode;
		GuiWindow gui = (GuiWindow) task.getForm();

		if (tag != null) {
			if (tag.equals("dataview")) {
				boolean currInvalidated = parseDataviewAttributes(xmlParser);

				// The rejected element is skipped by moving the parser just past its closing tag.
				if (invalidated) {
					// skip the whole dataview
					int endIndex = xmlParser.getSource().indexOf("</dataview>",
							xmlParser.getPosition())
							+ "</dataview>".length();
					xmlParser.setPosition(endIndex);
				} else {
					parseExecStacks(xmlParser);
					parseDcVals(xmlParser);

					/*----------------------Records processing-----------------------*/
					if (currInvalidated && gui != null) {
						// After invalidation the grid is repainted from row 0 before the new
						// records arrive.
						gui.refreshRows(0, true);
					}

					// Returns the refresh mode for the task. The checks below can raise it to 'C'
					// for a flagged current record or 'F' after invalidation.
					mode = recs.fillData(this, insertAt);

					if (gui != null) {
						// Records inserted with insert_at 'B' move existing rows, so the grid is
						// repainted from row 0.
						if (insertAt == 'B' && (currInvalidated || recs.getInsertedCount() > 0)) {
							gui.refreshRows(0, true);
						}

						gui.setRowsFixed(false);

						if (currInvalidated) {
							if (layout != null) {
								layout.refresh();
							}
						}
					}

					if (getCurrRec() != null) {
						if (getCurrRec().isFlagged() && mode == 'N') {
							mode = 'C';
						}
					}

					if (currInvalidated) {
						mode = 'F';
						if(task.isSubForm()){
							getTask().setFlagBit(true);
						}
					}

					task.setRefreshType(mode);

					/*----------------------Records processing End-----------------------*/
					adjustIndexes();

					// The server's current record is applied unless this is a recovery reply after
					// the initial fetch.
					int currId = recs.getInitialCurrRecId();
					if ((currId != Integer.MIN_VALUE)
							&& ((recoveryMode == 0) || initialFetch)) {
						if (initialFetch && (recoveryMode == 0)) { // initial
																	// fetch -
																	// not a
																	// result of
																	// rollback
							if (task.getLevel() == 0 || task.getLevel() == 'T')
								task.setLevel('T');
						}

						((FieldsTable) fieldsTab).setValidity(true, false);

						// On the initial fetch the record is entered without a refetch, because
						// refreshFields is called directly. Later replies refetch through
						// setCurrRecById.
						if (currId != currRecId) {
							boolean posOnRec = !initialFetch;
							setCurrRecById(currId, posOnRec);

							// Snapshot that cancel restores from.
							lastCurrRec = getCurrRecChecked().copy();

							if (initialFetch) {
								refreshFields();
							}

							// force controls refresh
							if (task.getForm() != null) {
								((GuiWindow) task.getForm()).refreshRowView();
							}
						} else {
							refreshFields();
						}
					} else {
						if (currInvalidated && recs.getSize() > 0) {
							if (gui != null && !gui.isNotEmbedded()) {
								((FieldsTable) fieldsTab).setValidity(true, false);

								setPendingPosIdx(0);

								if (task.getForm() != null) {
									((GuiWindow) task.getForm()).clearRows();
								}

								// select first record
								try {
									if (false) {
										throw (DataViewException) null;
									}
									setCurrentRow(0, false, true, true, 0);

									if ((task.getForm() != null)
											&& (layout == null)) {
										((GuiWindow) task.getForm()).refreshRowView();
									}
								} catch (DataViewException e) {
								}

								// At level 'C' without a tree layout, the current control's
								// pending value is cleared so it shows the new row.
								if ((task.getLevel() == 'C')
										&& (task.getCurrentControl() != null)
										&& (layout == null)) {
									task.getCurrentControl().clearValueAt();
								}
							} else {
								try {
									if (false) {
										throw (DataViewException) null;
									}
									setCurrentRow(0, false, true, false, 0);
								} catch (DataViewException e) {
								}
							}

							// setLastCurrRec copies only a modified record.
							setLastCurrRec();
							((FieldsTable) fieldsTab).setValidity(true, true);
						}
					}

					if (initialFetch) {
						// The current record at the first fetch becomes the baseline that
						// isSameAsSavedRec compares against.
						saveCurrRec();
					}
					if (task.isSubForm() & currInvalidated) {
						task.getForm().getLayoutControl().setShown(false);
					}
					if (recoveryMode == 0) {
						if (getTask().hasMode('T') && !getTask().isCached()) {
							task.setLevel('R');
						}
					} else { // recoveryMode != 0
						// First character of property 207, or 0 when the property is absent.
						char pendingAction = readNextAction();

						switch (recoveryMode) {
						// Rollback recovery. A pending 'P' in a nested task that is not in display
						// type 'D' keeps the current record as unmodified and sets transState 'C'.
						// Any action other than 'O' moves the task to level 'T' with transState
						// 'T'. Inside this switch the flag only decides whether the event manager
						// becomes busy; the method's result is set to true afterwards in every
						// case.
						case 'R':
							getTask().getErrorHandler().setNextAction(TransactionAction.ROLLBACK);
							if (pendingAction == 'P') {
								if (task.getDisplayType() != 'D' && task.isNestedTask()) {
									getTask().setPendingMode('R');
									getCurrRec().setPrevMode(getCurrRec().getKind());
									getCurrRec().clearModified();
									this.lastCurrRec = getCurrRec().copy();
									transState = 'C';
									isTagFound = true;
								}
								break;
							}
							if (pendingAction != 'O') {
								task.setLevel('T');
								transState = 'T';
								getTask().setPendingMode('R');
								isTagFound = true;
								break;
							}
							isTagFound = true;
							break;
						case 'T':
							handleTransState(pendingAction);
							isTagFound = true;

							break;
						default:
							isTagFound = true;
							break;
						}

						if (isTagFound) {
							ClientManager.getInstance().getEventManager().setBusy(true);
						}
					} // end of if recoveryMode != 0
				}
				isTagFound = true;
			} else if (tag.equals("/dataview")) {
				// empty dataview: clear the position
				if (topReached && bottomReached) {
					if (isEmpty()) {
						currRecId = Integer.MIN_VALUE;
						currRecIdx = Integer.MIN_VALUE;
						setCurrRec((DataRecord) null);
						setPendingPosIdx(Integer.MIN_VALUE);
					}
				}
				xmlParser.skipElement();
			}
		}
		return isTagFound;
	}

	/**
	 * handle transaction state according to server answer
	 */
	private void handleTransState(char pendingAction) {

		if (pendingAction == 'P') {
			task.setLevel('R');
			getTask().setTransMode(true);
			getTask().setPendingMode('T');
			getCurrRec().setPrevMode(getCurrRec().getKind());

			if (!initialFetch) {
				refreshFields();
				transState = 'B';
			}
		} else if (pendingAction != 'O') {
			task.setLevel('T');

			transState = 'S';

			getTask().setPendingMode('T');
			getTask().setTransMode(true);
		}
	}

	/**
	 * parse response dc values
	 * <dc_vals>
	 * 
	 */
	private void parseDcVals(XmlReader xmlParser) {
		DcValuesParser parser = new DcValuesParser();
		String currTag;
		DataValues currDcValues = null;

		currTag = xmlParser.nextTag();

		while ((currTag != null) && (currTag.equals("dc_vals"))) {
			final int origPos = xmlParser.getPosition();

			parser.setXml(xmlParser.nextValue());
			currDcValues = parser.createDataValues();
			if (currDcValues != null) {
				putDcVal(currDcValues);
			} else {
				Logger.getInstance().warn("Error while parsing DC values at position " + origPos);
			}

			currTag = xmlParser.nextTag();
		}
	}

	/**
	 * set current dataview record
	 * 
	 * @param newRec
	 */
	private void setCurrRec(DataRecord newRec) {
		if (currRec != null && currRec != newRec) {
			currRec.unmarkCurrent();
		}

		currRec = newRec;

		if (currRec != null) {
			currRec.markCurrent();
		}
	}

	/**
	 * parse the execstackentry tags (taskid, handlerid, operidx)
	 * 
	 * @parser xmlParser
	 */
	private void parseExecStacks(XmlReader xmlParser) {
		String currTag = xmlParser.nextTag();
		boolean isExecStackCreated = false;

		while ((currTag != null) && (currTag.equals("execstackentry"))) {
			parseExecStackEntry(xmlParser);
			currTag = xmlParser.nextTag();
			isExecStackCreated = true;
		}

		if (isExecStackCreated) {
			ClientManager.getInstance().getEventManager().reverseExecStack();
			ClientManager.getInstance().getEventManager().copyExecStack();
		}
	}

	/**
	 * refresh the fields locally or send a fetch command to the server
	 * 
	 */
	private void sendFetch(boolean calledByRefresh, boolean keepLastFocused) {
		boolean isComputeSByChange = !isComputeC();
		char prevComputeBy = computeBy;

		if (keepLastFocused) {
			computeBy = 'C';
		}

		try {
			getCurrRec().setComputing(true);

			// A new record switches the display type to 'C', except in an empty data view.
			// Entering an existing record leaves 'C' for 'M'.
			if (!calledByRefresh) {
				if (getCurrRec().isNewRec()) {
					if (task.getDisplayType() != 'C' && !isEmptyDataview())
						task.setDisplayType('C');
				} else {
					if (task.getDisplayType() == 'C') {
						task.setDisplayType('M');
					}
				}
			}

			boolean isRefreshing = false;
			if ((isComputeSByChange) || ((ClientTask) task).isRefreshing()) {
				isRefreshing = true;
			}

			if (!calledByRefresh && ((!isRefreshing) || getCurrRec().isModified() || keepLastFocused))
			{
				DataRecord prevCurrRec;
				DataRecord tmpCurrentRec = null;
				if (isRefreshing)
				{
					// A fresh record with the same id stands in as current while defaults are
					// computed, so setToDefault does not write into the real record.
					tmpCurrentRec = new DataRecord(getCurrRec().getId(), this, true);
				}

				int iterator;
				DataElement dataElem;

				((FieldsTable) fieldsTab).setValid(false);

				int start = 0;
				int count = fieldsTab.getSize();

				for (iterator = start; iterator < start + count; iterator++) {
					dataElem = (DataElement) fieldsTab
							.getField(iterator);
					// Validity is read again for each field because it was set false just above
					// and may change while fields load.
					if (isRefreshing && !((FieldsTable) fieldsTab).isValid()) {
						if (dataElem.isActive() && !dataElem.isComputingValue()
								&& !dataElem.isVirtual()) {
							prevCurrRec = getCurrRec();
							setCurrRec(tmpCurrentRec); // temporary record while computing
							try
							{
								dataElem.setToDefault(false);
							}
							finally
							{
								setCurrRec(prevCurrRec);
							}
						}
					}
					dataElem.loadFromBuffer();
				}
				if (task != null && task.getForm() != null
						&& task.isNestedTask()) {
					((GuiWindow) task.getForm()).refreshControls(true);
				}
			} else {
				// Any refresh-driven call, or a recompute the client does not do itself, goes to
				// the server with the current record id.
				FetchCommand msg = ClientToServerCommandFactory.createFetchCommand(
						task.getTaskName(), calledByRefresh, currRecId);

				((ClientTask) task).getLocalData().addCommand(msg);
			}
		} finally {
			// Clears the computing and pending-calculation flags whether or not the work above
			// threw.
			getCurrRec().setComputing(false);
			getCurrRec().setCalcPending(false);

			// reset computeBy mode
			computeBy = prevComputeBy;
		}
	}

	/**
	 * synchronize the current record's fields with the given record
	 * 
	 * @param rec
	 */
	private void syncFieldValues(DataRecord rec) {
		int iterator;
		DataElement dataElem;
		int start = 0;
		int count = fieldsTab.getSize();

		DataRecord currRecord = getCurrRecChecked();

		if (listState == 'M') {
			for (iterator = start; iterator < start + count && listState == 'M'; iterator++) {
				dataElem = (DataElement) fieldsTab
						.getField(iterator);

				if (dataElem.isActive() && !dataElem.isVirtual() && dataElem.isChangedSinceSave()) {
					listState = 'Y';
				}
			}
		}

		if ((listState == 'Y') && (currRecord != null)) {
			for (iterator = start; iterator < start + count; iterator++) {

				dataElem = (DataElement) fieldsTab
						.getField(iterator);

				if (dataElem.isActive() && !dataElem.isVirtual()) {
					if (dataElem.isChangedSinceSave() && !currRecord.isFieldEqual(rec, iterator)) {
						String dataValue = currRecord.getFieldValue(iterator);
						boolean isDataNull = currRecord.isFieldMarked(iterator);

						currRecord.setFieldValue(iterator, rec.getFieldValue(iterator),
								false);

						dataElem.setValue(dataValue, isDataNull, false, false, false);
					}
				}
			}
		}
	}

	/**
	 * Reads one self-closing execstackentry and pushes taskid, handlerid and operidx onto the
	 * event manager's stack. A missing attribute stays as the empty string or 0. If no "/>"
	 * follows, only a warning is logged and nothing is pushed.
	 */
	private void parseExecStackEntry(XmlReader xmlParser) {
		String tag;
		String tagValue;
		int operIdx = 0;

		int tagEndPos = xmlParser.getSource().indexOf("/>", xmlParser.getPosition());
		if (tagEndPos != -1 && tagEndPos < xmlParser.getSource().length()) {
			xmlParser.skipTo(xmlParser.textFrom(tagEndPos).indexOf("execstackentry")
					+ "execstackentry".length());

			ArrayList<String> tokens = XmlReader.split(xmlParser.textFrom(tagEndPos), "\"");

			int i = 0;
			String taskId = "";
			String handlerId = "";

			while (i < tokens.size()) {
				tag = tokens.get(i);
				tagValue = tokens.get(i + 1);

				if (tag.equals("taskid")) {
					taskId = tagValue;
				} else if (tag.equals("handlerid")) {
					handlerId = tagValue;
				} else if (tag.equals("operidx")) {
					operIdx = XmlReader.parseInt(tagValue);
				}
				i += 2;
			}
			ClientManager.getInstance().getEventManager().pushExecStack(taskId, handlerId, operIdx);
			xmlParser.setPosition(tagEndPos + "/>".length());
		} else {
			Logger.getInstance().warn("in DataView.fillInnerExecStack() out of bounds");
		}
	}

	// --------------------------------------------------------------------------------------

	private int getRecIdxOffset(boolean deleted) {
		return (layout != null) ?
		// in sort - adjust according to sort state
				layout.getRecOffset(deleted) :
				deleted ? // referenced record was deleted:
						currRecIdx // retain current record position
						: (currRecIdx > 0)
						? currRecIdx - 1 : currRecIdx;
	}

	// --------------------------------------------------------------------------------------

	public ClientTask getTask() {
		// Fails the assertion when the task is not a ClientTask.
		Assert.isTrue(task instanceof ClientTask);
		return (ClientTask) task;
	}

	protected GuiWindow getGui() {
		return (GuiWindow) task.getForm();
	}

	// --------------------------------------------------------------------------------------

	/**
	 * get number of deleted records
	 * 
	 * @return
	 */
	public int getDeletedCount() {
		return deletedRecs.getSize();
	}

	// --------------------------------------------------------------------------------------

	/**
	 * get number of records
	 * 
	 * @return
	 */
	@Override
	public int getRecordCount() {
		return recs.getSize();
	}

	// --------------------------------------------------------------------------------------

	protected boolean isComputeC() {
		return computeBy == 'C';
	}

	// --------------------------------------------------------------------------------------

	public boolean isRmPosInRange() {
		return checkFieldsInRange(rmPosY, rmPosX);
	}

	// --------------------------------------------------------------------------------------

	public void saveCurrRec() {
		savedRec = getCurrRec();
	}

	// --------------------------------------------------------------------------------------

	public boolean isSavedRecNull() {
		return (savedRec == null);
	}

	// --------------------------------------------------------------------------------------

	public void markTransCleared() {
		transCleared = true;
	}

	// --------------------------------------------------------------------------------------

	public void resetTransState() {
		if (!task.isAborting()) {
			char mode = transState;
			boolean isBusy = ClientManager.getInstance().getEventManager().isBusy();
			transState = 'N';

			if (isBusy) {
				ClientManager.getInstance().getEventManager().setBusy(false);
			}

			boolean isTaskDeferred = ((ClientTask) task).isDeferred();

			if (isTaskDeferred) {
				((ClientTask) task).setDeferred(false);
			}

			switch (mode) {
			case 'B':
				((GuiWindow) task.getForm()).resetTransaction(null, 'B');
				break;

			case 'C':
				((DataRecord) task.getDataView().getRecord()).cancelUpdate();

				getTask().getView().reset();

				if (getRecordCount() == 1
						&& task.getDisplayType() == 'C') {
					getCurrRec().clearModified();
					getCurrRec().clearOriginalFlags();
					getCurrRec().setMode(FieldKind.INSERT);
					getCurrRec().setNewRec();

					// The snapshot is made to match the rebuilt insert so a later cancel restores
					// it unchanged.
					lastCurrRec.copyFrom(this.getCurrRec(), false);
				}

				if (task.getCurrentControl() == null) {
					// make the active control current, but only if it belongs
					// to this task
					ControlItem item = ((GuiWindow) task.getForm())
							.findActiveControl(false);

					// The active control becomes current only if it belongs to this task's own
					// form.
					if ((item != null) && (item.getForm().getTask() == task)) {
						task.setCurrentControlRef(((GuiWindow) task.getForm())
								.findActiveControl(false));
					}
				}

				ClientManager.getInstance().getEventManager().dispatchWithSubType(getTask(),
						33, EventSubType.CANCEL_WITH_NO_ROLLBACK);
				break;

			case 'S':
				getTask().setReentrant(true);
				ClientManager.getInstance().getEventManager().dispatch(task, 70);

				getTask().setReentrant(false);
				break;

			case 'T':
				task.getActionManager().enable(72, true);

				ClientManager.getInstance().getEventManager().dispatch(task, 72);

				getTask().getView().reset();
				break;

			default:
				ClientManager.getInstance().getEventManager().setBusy(isBusy);

				break;
			}

			if (isTaskDeferred) {
				((ClientTask) task).setDeferred(true);
			}

			if (mode != 'N') {
				ClientManager.getInstance().getEventManager().setBusyState(true,
						mode != 'T');
			}
		}
	}

	// --------------------------------------------------------------------------------------

	public DataView cloneDataView() {
		DataView other;
		try {
			other = (DataView) clone();
		} catch (CloneNotSupportedException e) {
			other = new DataView(getTask());
			copyStateTo(other);
		}

		other.recs = recs.cloneTable();
		other.currRecId = other.recs.getRecByIdx(0).getId();
		other.currRecIdx = 0;
		other.setCurrRec(other.recs.getRecByIdx(0));

		// take the current record
		other.savedRec = other.recs.getRecByIdx(0);

		// take the current record changes
		other.lastCurrRec = other.recs.getRecByIdx(0);

		other.setPendingPosIdx(Integer.MIN_VALUE);

		// clone layout if applicable
		if (layout != null) {
			other.layout = ((TreeNavigator) layout).duplicate();
		}

		return other;
	}

	// --------------------------------------------------------------------------------------
	public long getDvPosValue() {
		return (this.dvPosValue);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * This flag indicates if this is the first time the dataview is fetched.
	 * 
	 * @return
	 */
	public boolean isInitialFetch() {
		return initialFetch;
	}

	// --------------------------------------------------------------------------------------

	public void clearInitialFetch() {
		initialFetch = false;
	}

	// --------------------------------------------------------------------------------------

	protected void saveTimestamp() {
		lastTime = Assert.timestamp();
	}

	// --------------------------------------------------------------------------------------

	public boolean isSendPending() {
		return sendPending;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Returns value of locateFirstRec
	 * 
	 * @return
	 */
	public int getLocateFirstRec() {
		return locateFirstRec;
	}

	// --------------------------------------------------------------------------------------

	protected DataRecord getRecordOfList() {
		return recs.getRecByIdx(0);
	}

	// --------------------------------------------------------------------------------------

	protected void clearRecs() {
		recs.clear();
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Check if a rollback is pending in the rollback 'recovery' mode.
	 */
	protected boolean isRollbackPending() {
		return ((recoveryMode == 'R') && getTask().isRollbackPending());
	}

	// --------------------------------------------------------------------------------------

	public ControlLayout getSortState() {
		return layout;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @return Returns a record representing the current record.
	 */
	public DataRecord getCurrRecord() {
		// Returns a copy, so changes to it do not reach the view.
		return getCurrRec().copy();
	}

	/**
	 * insert a new current record
	 */
	public void insertNewRecord() {
		// Inserts a record with id 0 after the current one, coming from the GUI and ignoring the
		// current record. It gets kind INSERT only in display type 'C'.
		insertRecord(false, true, true, 0,
				getTask().getDisplayType() == 'C' ? FieldKind.INSERT
						: FieldKind.NONE);
	}

	/**
	 * 
	 * If currRec is not set set it according to current Position
	 */
	public DataRecord getCurrRecChecked() {
		// Lazily positions on currRecId when the record object is missing but an id is known; logs
		// a warning if the id is not loaded.
		if ((getCurrRec() == null) && (currRecId > Integer.MIN_VALUE)) {
			if (!setCurrRecById(currRecId, true)) {
				Logger.getInstance().warn(
						"DataView.getCurrRec(): record " + currRecId + " not found");
			}
		}
		return getCurrRec();
	}

	// --------------------------------------------------------------------------------------

	public void computeChunkSize() {
		ClientTask task = (ClientTask) this.task;
		chunkSize = 1;
		if (chunkSizeExpr != 0) {
			ValueHolder picOffset = new ValueHolder(false);
			String evaluatedChunkSize = task.resolveValue(chunkSizeExpr, DataType.NUMERIC, 0, false, DataType.NONE, true, picOffset);

			chunkSize = Integer.parseInt(FormatterRegistry.getInstance().format(evaluatedChunkSize,
									"", LocalDataManager.NUMERIC_PICTURE, 0,
									false).trim());

			if (chunkSize <= 0) {
				chunkSize = 30;
			} else if (chunkSize > 999) {
				chunkSize = 999;
			}
		} else {
			if (task.getForm() != null) {
				if (task.getForm().isNotEmbedded() == true) {
					chunkSize = 1;
				} else {
					chunkSize = 30;
				}
			}
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Return the first record of the records collection.
	 */
	public BaseRecord getFirstRecord() {
		return recs.getRecByIdx(0);
	}

	/**
	 * Puts a new record right after the current one, or at 0 without a position, for example at
	 * index 4 when currRecIdx is 3, then moves onto it. Only non-GUI inserts refetch. Returns the
	 * new index, or -1 when the move failed while the event manager was busy; the record stays in
	 * the table in that case. A failed move while not busy raises an exception instead.
	 */
	int insertRecord(boolean doSuffix, boolean ignoreCurrRec, boolean fromGui, int recId,
			FieldKind modType) {
		try {
			DataRecord rec = new DataRecord(recId, this, false, fromGui);
			int idx;
			if (currRecIdx != Integer.MIN_VALUE) {
				idx = currRecIdx + 1;
			} else {
				idx = 0;
			}
			recs.insertRecordAt(rec, idx);
			rec.setMode(modType);
			boolean doFetch = !fromGui;
			try {
				if (false) {
					throw (DataViewException) null;
				}
				setCurrentRow(idx, doSuffix, ignoreCurrRec, doFetch, Integer.MIN_VALUE);
				if (fromGui && getTask().getDisplayType() != 'C') {
					rec.setModified();
				}
			} catch (DataViewException e) {
				if (!ClientManager.getInstance().getEventManager().isBusy()) {
					throw new Exception("in DataView.addRecord() invalid exception");
				}
				idx = -1;
			}
			return idx;
		} catch (Throwable undeclared) {
			// Passes any exception on unchanged through sneakyThrow, without a throws clause.
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Returns null, with a warning, when there is no fields table.
	 */
	public DataElement getField(String name) {
		DataElement field;
		if (fieldsTab != null) {
			field = (DataElement) fieldsTab.getFieldByName(name);
		} else {
			Logger.getInstance().warn("in DataView.getField(String): There is no fieldsTab object");
			field = null;
		}
		return field;
	}

	public RecordsTableBase getDeletedRecs() {
		return deletedRecs;
	}

	public void setPendingMode(char mode) {
		pendingMode = mode;
	}

	/**
	 * Queues an event command that asks for a chunk of records around a reference record. With
	 * doSuffix and a current record, event 1004 is dispatched first; a busy event manager or an
	 * aborting task afterwards raises REC_SUFFIX_FAILED. 'B' and 'T' send the current record id,
	 * 'N' the last loaded id and 'P' the first, with 0 when there are no records. An unknown chunk
	 * id is only logged and queues nothing.
	 */
	void fetchChunkFromServer(char chunkId, boolean doSuffix) throws DataViewException {
		getTask().getUserEvents().clear();
		((GuiWindow) task.getForm()).setInFetch(true);
		if (doSuffix && getCurrRec() != null) {
			ClientManager.getInstance().getEventManager().dispatch(task, 1004);
			if (ClientManager.getInstance().getEventManager().isBusy() || task.isAborting()) {
				throw new DataViewException(DataViewExceptionType.REC_SUFFIX_FAILED);
			}
			((GuiWindow) task.getForm()).prepareForFetch();
		}
		int recId = currRecId;
		int eventCode;
		switch (chunkId) {
		case 'B':
			eventCode = 1014;
			break;
		case 'N':
			recId = getLastRec() != null ? getLastRec().getId() : 0;
			eventCode = 1016;
			break;
		case 'P':
			recId = getFirstRecord() == null ? 0 : getFirstRecord().getId();
			eventCode = 1015;
			break;
		case 'T':
			eventCode = 1013;
			break;
		default:
			Logger.getInstance().warn("in DataView.fetchChunkFromServer() unknown chunk id: " + chunkId);
			return;
		}
		EventCommand cmd = ClientToServerCommandFactory.createEventCommand(task.getTaskName(),
				eventCode);
		cmd.setClientRecId(recId);
		getTask().getLocalData().addCommand(cmd);
	}

	public void setMaxRecs(int value) {
		maxRecs = value;
	}

	/**
	 * Moves the current record to recIdx, fetching more records when needed. Integer.MIN_VALUE
	 * means the top and Integer.MAX_VALUE means the bottom; a negative index lies before the
	 * loaded records and one past the last index lies after them. Each fetch is followed by a
	 * retry with doSuffix false, so the suffix event runs at most once. When the target is already
	 * loaded, the suffix event guards leaving the old record, then fields, form row and display
	 * type follow the new one, and doFetch triggers a refetch.
	 */
	@Override
	public void setCurrentRow(int recIdx, boolean doSuffix, boolean ignoreCurrRec, boolean doFetch,
			int displayLine) {
		try {
			int newIdx = recs.getSize() - 1;
			boolean forceMove = false;
			if (recIdx == Integer.MIN_VALUE) {
				// Loads the top chunk and retries; the retry then lands on row 0.
				if (!topReached) {
					fetchChunkFromServer('T', doSuffix);
					setCurrentRow(recIdx, false, ignoreCurrRec, doFetch, Integer.MIN_VALUE);
					return;
				}
				if (currRecIdx < 0 && currRecIdx != Integer.MIN_VALUE) {
					throw new DataViewException(DataViewExceptionType.TOP);
				}
				newIdx = 0;
				forceMove = true;
			} else if (recIdx == Integer.MAX_VALUE) {
				if (!bottomReached) {
					fetchChunkFromServer('B', doSuffix);
					if (!bottomReached) {
						throw new DataViewException(DataViewExceptionType.BOTTOM);
					}
					GuiWindow gui = (GuiWindow) task.getForm();
					if (gui != null) {
						// fill the visible rows
						while (!topReached && gui.getVisibleRows() >= getRecordCount()) {
							fetchChunkFromServer('P', false);
						}
					}
					setCurrentRow(recIdx, false, ignoreCurrRec, doFetch, Integer.MIN_VALUE);
					return;
				}
				if (currRecIdx > newIdx) {
					throw new DataViewException(DataViewExceptionType.BOTTOM);
				}
				forceMove = true;
			} else {
				// Example: 10 records are loaded and the first one is at index 0. A request for -2
				// loads a previous chunk of 5, after which the old first record sits at 5, so the
				// retry goes to 5 + -2 = 3. If the old first record is still at 0, nothing moves.
				if (recIdx < 0) {
					if (topReached) {
						throw new DataViewException(DataViewExceptionType.TOP);
					}
					DataRecord firstRec = recs.getRecByIdx(0);
					// No records and no way to fetch previous ones: the top chunk is reloaded only
					// when the table is empty and a main table exists.
					if (recs.getSize() <= 0 && !canFetchPrev()) {
						if (recs.getSize() == 0 && canFetchTop()) {
							fetchChunkFromServer('T', doSuffix);
						} else {
							Logger.getInstance().warn("in DataView.fetchChunkFromServer() wrong option");
						}
					} else {
						fetchChunkFromServer('P', doSuffix);
					}
					int firstIdx;
					if (firstRec != null) {
						firstIdx = recs.getRecIdx(firstRec.getId());
					} else {
						firstIdx = recs.getSize();
					}
					if (firstIdx != 0) {
						setCurrentRow(firstIdx + recIdx, false, ignoreCurrRec, doFetch, Integer.MIN_VALUE);
					}
					return;
				}
				// Example: with indexes 0-9 loaded, a request for 12 asks for the next chunk and
				// retries 12; once the bottom is reached a still-missing index raises BOTTOM.
				if (recIdx > newIdx) {
					if (bottomReached) {
						throw new DataViewException(DataViewExceptionType.BOTTOM);
					}
					fetchChunkFromServer('N', doSuffix);
					setCurrentRow(recIdx, false, ignoreCurrRec, doFetch, Integer.MIN_VALUE);
					return;
				}
				newIdx = recIdx;
			}
			// Moves when forced, when the index differs, or to reload the same row when the
			// current record is ignored and doFetch is set.
			if (forceMove || newIdx != currRecIdx || ignoreCurrRec && doFetch) {
				if (!ignoreCurrRec && doSuffix && getCurrRec() != null) {
					int oldSize = recs.getSize();
					DataRecord newRec = recs.getRecByIdx(newIdx);
					// Moving onto a new record outside display type 'C' while property 202 is
					// false sets the event manager busy. That skips the suffix event and refuses
					// the move with REC_SUFFIX_FAILED.
					if (newRec.isNewRec() && task.getDisplayType() != 'C' && !task.checkProp(202, true)) {
						ClientManager.getInstance().getEventManager().setBusy(true);
					}
					if (!ClientManager.getInstance().getEventManager().isBusy()) {
						int savedPendingIdx = 0;
						// With sync suspended, the suffix event runs with the pending index
						// restored to its backup, and the caller's pending value is put back
						// afterwards.
						if (suspendSync) {
							savedPendingIdx = getPendingPosIdx();
							restorePendingPosIdx();
						}
						ClientManager.getInstance().getEventManager().dispatch(task, 1004);
						if (suspendSync) {
							setPendingPosIdx(savedPendingIdx);
						}
					}
					if (ClientManager.getInstance().getEventManager().isBusy()) {
						throw new DataViewException(DataViewExceptionType.REC_SUFFIX_FAILED);
					}
					if (newRec != getCurrRec() && getTask().shouldResetLevel()) {
						task.setLevel('T');
					}
					// the record suffix may have removed a record
					if (oldSize - 1 == recs.getSize() && currRecIdx < newIdx) {
						newIdx--;
					}
					// Landing on the same record only corrects display type 'C' to 'M' for an
					// existing record; fields and form rows are left as they are.
					if (newIdx == currRecIdx) {
						if (task.getDisplayType() == 'C' && !getCurrRec().isNewRec() && (task.getForm() == null || !task.getForm().isCreatingRow())) {
							task.setDisplayType('M');
						}
						return;
					}
				}
				setCurrRec(recs.getRecByIdx(newIdx));
				if (getCurrRec() == null) {
					throw new Exception("in DataView.setCurrentRow() current record not found!");
				}
				currRecId = getCurrRec().getId();
				currRecIdx = newIdx;
				refreshFields(); // the fields take the values of the new current record
				if (task.getForm() != null) {
					// Integer.MIN_VALUE lets the active tree layout or the form choose the display
					// row; any other value is used as the row directly.
					if (displayLine == Integer.MIN_VALUE) {
						if (layout != null && ((TreeNavigator) layout).isActive()) {
							task.getForm().setCurrRow(((TreeNavigator) layout).getRowByRecId(currRecId));
						} else {
							((GuiWindow) task.getForm()).refreshRowView();
						}
					} else {
						task.getForm().setCurrRow(displayLine);
					}
				}
				if (task.getDisplayType() == 'C' && !getCurrRec().isNewRec() && (task.getForm() == null || !task.getForm().isCreatingRow())) {
					task.setDisplayType('M');
				}
				if (doFetch) {
					refetch(false);
				}
			}
		} catch (Throwable undeclared) {
			// Passes any exception on, including DataViewException, without declaring it, so
			// callers can still catch it.
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Copies the scalar state into other. It shares the fields table, records tables, layout, dc
	 * values and record snapshots by reference, so both views change the same tables. currRecId
	 * and currRecIdx are copied, but the current record object is left for the caller to set, as
	 * cloneDataView does.
	 */
	public void copyStateTo(DataView other) {
		other.lastTime = lastTime;
		other.sendPending = sendPending;
		other.chunkSize = chunkSize;
		other.computeBy = computeBy;
		other.currRecId = currRecId;
		other.currRecIdx = currRecIdx;
		other.maxRecs = maxRecs;
		other.dvPosValue = dvPosValue;
		other.computeByH = computeByH;
		other.hasMainTable = hasMainTable;
		other.insertAt = insertAt;
		other.lowId = lowId;
		other.lastInvalidateTime = lastInvalidateTime;
		other.locateFirstRec = locateFirstRec;
		other.posBackup = posBackup;
		other.transState = transState;
		other.recoveryMode = recoveryMode;
		other.rmPosY = rmPosY;
		other.rmPosX = rmPosX;
		other.invalidated = invalidated;
		other.topRecId = topRecId;
		other.pendingPosIdx = pendingPosIdx;
		other.suspendSync = suspendSync;
		other.transCleared = transCleared;
		other.listState = listState;
		other.fieldsTab = fieldsTab;
		other.layout = layout;
		other.dcValues = dcValues;
		other.deletedRecs = deletedRecs;
		other.lastCurrRec = lastCurrRec;
		other.savedRec = savedRec;
		other.recs = recs;
		other.task = task;
		other.topReached = topReached;
		other.bottomReached = bottomReached;
		other.initialFetch = initialFetch;
		other.dirty = dirty;
		other.pendingMode = pendingMode;
		other.setEmptyDataview(isEmptyDataview());
	}

	public void appendRecord(DataRecord rec) {
		// Resets the inserted count first, so any count adjustIndexes then reads comes from this
		// insert alone.
		recs.setInsertedCount(0);
		recs.insertRecord(insertAt, rec);
		adjustIndexes();
	}

	public void putDcVal(DataValues dcVal) {
		dcValues.put(dcVal.getId(), dcVal);
	}

	public void setSavedRec(BaseRecord rec) {
		savedRec = (DataRecord) rec;
	}

	/**
	 * Writes this view's dataview element into builder. With a current position it writes
	 * attributes, nested ranges, locates, sorts, cache deletions, unreferenced dc values, deleted
	 * records and the current record. Without one it writes only the invoker attribute and
	 * possibly EmptyDataview. Writing has side effects: the one-shot flags, the user range, locate
	 * and sort resets, the cache deletion list, unreferenced dc values and the written deleted
	 * records are all consumed, so a second call writes less.
	 */
	public void buildXML(StringBuilder builder) {
		String taskId = task.getTaskName();
		int taskDepth = task.getTaskDepth();
		ClientTask parentTask = getTask().getParent();
		String invokerId;
		if (parentTask.isMainProg()) {
			// A parent that is the main program is sent as "-99999".
			invokerId = "-99999";
		} else {
			invokerId = parentTask.getTaskName();
		}
		builder.append("\n      <dataview taskid=\"" + taskId + "\"");
		builder.append(" tasklevel=\"" + taskDepth + "\"");
		String originId = "0";
		ClientTask originTask = getTask().getOriginTask();
		if (originTask != null) {
			if (originTask.isMainProg()) {
				// A main-program origin is resolved through TaskManager by its control index.
				int ctlIdx = originTask.getCtlIdx();
				originId = TaskManager.getInstance().getMainProg(ctlIdx).getTaskName();
			} else {
				originId = originTask.getTaskName();
			}
		}
		if (currRecId > Integer.MIN_VALUE) {
			if (getCurrRec() != null) {
				builder.append(" curr_rec=\"" + currRecId + "\"");
			}
			builder.append(" taskmode=\"" + task.getDisplayType() + "\"");
			if (transCleared) {
				builder.append(" trans_cleared=\"1\"");
				transCleared = false;
			}
			builder.append(" invokerid=\"" + invokerId + "," + originId + "\"");
			if (getTask().hasDvCache()) {
				builder.append(" dvPosValue=\"" + dvPosValue + "\"");
			}
			builder.append(" loop_counter=\"" + getTask().getLoopCounter() + "\"");
			if (task.isSubForm()) {
				ControlItem subformCtrl = (ControlItem) task.getForm().getLayoutControl();
				if (!subformCtrl.isDisplayed() && !subformCtrl.getBoolProp(472, false)) {
					builder.append(" visible=\"0\"");
				}
			}
			if (!task.isNestedTask()) {
				builder.append(" task_counter=\"" + getTask().getCounter() + "\"");
			}
			if (task != null && task.checkProp(446, false)) {
				// Property 446 adds the ids, not the indexes, of the last and first loaded
				// records.
				builder.append(" lastRecIdx=\"" + recs.getRecByIdx(getRecordCount() - 1).getId() + "\"");
				builder.append(" oldFirstRecIdx=\"" + recs.getRecByIdx(0).getId() + "\"");
			}
			if (task.isNestedTask()) {
				GuiWindow gui = (GuiWindow) task.getForm();
				if (gui != null && gui.getVisibleRows() > 1) {
					builder.append(" currRecPosInForm=\"" + gui.getCurrRow() + "\"");
				}
			}
			builder.append(">");
			if (getTask().getResetRange() || getTask().getUserRanges() != null) {
				builder.append("\n   <ranges");
				if (getTask().getResetRange()) {
					builder.append(" rangeReset=\"1\"");
					getTask().setResetRange(false);
				}
				if (getTask().getUserRanges() != null) {
					getTask().buildXMLRanges(builder, getTask().getUserRanges(), false);
					getTask().getUserRanges().clear();
					getTask().setUserRanges((ArrayList) null);
				} else {
					builder.append("/>");
				}
			}
			if (getTask().getResetLocate() || getTask().getUserLocates() != null) {
				builder.append("\n   <locates");
				if (getTask().getResetLocate()) {
					builder.append(" locateReset=\"1\"");
					getTask().setResetLocate(false);
				}
				if (getTask().getUserLocates() != null) {
					getTask().buildXMLRanges(builder, getTask().getUserLocates(), true);
					getTask().getUserLocates().clear();
					getTask().setUserLocates((ArrayList) null);
				} else {
					builder.append("/>");
				}
			}
			if (getTask().getResetSort() || getTask().getUserSorts() != null) {
				builder.append("\n   <sorts");
				if (getTask().getResetSort()) {
					builder.append(" sortReset=\"1\"");
					getTask().setResetSort(false);
				}
				if (getTask().getUserSorts() != null) {
					getTask().buildXMLSorts(builder);
				} else {
					builder.append("/>");
				}
			}
			if (getTask().hasDvCache()) {
				String deletedList = getTask().getView().getDeletedList();
				if (!deletedList.equals("")) {
					builder.append("\n   <cacheDelList");
					builder.append(" id=\"" + task.getTaskName() + "\"");
					builder.append(" remove=\"" + deletedList + "\"");
					builder.append("/>");
					// When this view's own cache position is among the deletions, it is marked to
					// be sent again.
					if (getTask().getView().isDeleted(dvPosValue)) {
						setSendPending(true);
					}
					getTask().getView().clearDeletedList();
				}
			}
			// remove the dc values that are no longer referenced
			DataValues[] dcVals = new DataValues[dcValues.size()];
			for (int i = 0; i < dcValues.size(); i++) {
				dcVals[i] = dcValues.valueAt(i);
			}
			for (int i = 0; i < dcVals.length; i++) {
				DataValues dcVal = dcVals[i];
				if (!dcVal.hasReferences()) {
					builder.append("\n   <dc_vals");
					builder.append(" id=\"" + dcVal.getId() + "\"");
					builder.append(" remove=\"1\"");
					builder.append("/>");
					dcValues.remove(dcVal.getId());
				}
			}
			// A deleted current record that is already in the deleted table and was already sent
			// is not written a second time.
			boolean skipCurrRec = getCurrRec() != null
					? getCurrRec().getKind() == FieldKind.DELETE
							&& deletedRecs.getRecById(getCurrRec().getId()) != null && getCurrRec().isSentToServer()
					: false;
			boolean inDelete;
			if (getCurrRec() != null && deletedRecs.getRecById(getCurrRec().getId()) != null) {
				inDelete = ClientManager.getInstance().getEventManager().isExecutingDelete(getTask());
			} else {
				inDelete = false;
			}
			deletedRecs.buildXML((FieldsTable) fieldsTab, builder, inDelete, getCurrRec() != null ? getCurrRec().getId() : currRecId);
			if (this.lastCurrRec != null) {
				this.lastCurrRec.clearOriginalFlags();
			}
			// Walks backwards so removing a record does not shift ones not yet visited. While a
			// delete is running, the current record is kept for the next request.
			for (int i = deletedRecs.getSize() - 1; i >= 0; i--) {
				if (!inDelete || deletedRecs.getRecByIdx(i).getId() != getCurrRec().getId()) {
					deletedRecs.getRecByIdx(i).releaseFieldList();
					deletedRecs.removeRecordAt(i);
				}
			}
			if (getCurrRec() != null && !skipCurrRec) {
				// The full record is written only when the task needs it and the session counter
				// is -1.
				boolean fullRecord = task.needsFullRecord()
						&& ClientManager.getInstance().getSessionCounter() == -1L;
				getCurrRec().appendXmlDetailed(builder, true, fullRecord);
			}
		} else {
			if (layout != null && isEmptyDataview()) {
				builder.append(" EmptyDataview=\"1\"");
			}
			builder.append(" invokerid=\"" + invokerId + "," + originId + "\">");
		}
		builder.append("\n      </dataview>");
	}

	void setFixed(boolean fixed) {
		this.dirty = fixed;
	}

	/**
	 * Checks count fields from start. For example, start 2 and count 3 look at fields 2, 3 and 4;
	 * it returns true at the first field with a new value.
	 */
	public boolean checkFieldsInRange(int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (((DataElement) getField(i)).isNewValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the record was loaded and the move succeeded. An unknown id clears
	 * lastCurrRec. Integer.MIN_VALUE clears the whole position. Without a previous position the
	 * suffix event is skipped and the current record is ignored. A DataViewException during the
	 * move is swallowed and gives false. The snapshot is refreshed only when the id changed.
	 */
	public boolean setCurrRecById(int id, boolean doFetch) {
		int prevId = currRecId;
		if (id > Integer.MIN_VALUE) {
			int idx = recs.getRecIdx(id);
			if (idx == -1) {
				this.lastCurrRec = null;
			} else {
				try {
					if (false) {
						throw (DataViewException) null;
					}
					boolean ignoreCurrRec = currRecId == Integer.MIN_VALUE;
					setCurrentRow(idx, !ignoreCurrRec, ignoreCurrRec, doFetch, Integer.MIN_VALUE);
					if (id != prevId) {
						setLastCurrRec();
					}
					return true;
				} catch (DataViewException e) {
				}
			}
		} else {
			setCurrRec((DataRecord) null);
			this.lastCurrRec = null;
			currRecId = Integer.MIN_VALUE;
		}
		return false;
	}

	/**
	 * Undoes the current record's changes and returns true only when a new inserted record was
	 * removed. Such a record is removed unless it is the only record of a view whose both ends are
	 * reached, or there is no main table; in that case it is restored from the snapshot instead.
	 * For example, with both ends reached and one record it stays and takes the snapshot's values.
	 * Other records are restored from the snapshot, field elements are synced when syncFields and
	 * values changed, and a new snapshot is taken.
	 */
	public boolean cancel(boolean onlyUpdated, boolean syncFields) {
		if (((ClientTask) task).isStarting()) {
			// A task that is still starting restores only updated fields.
			onlyUpdated = true;
		}
		if (getCurrRec().getKind() == FieldKind.INSERT && getCurrRec().isNewRec()) {
			if ((!topReached || !bottomReached || recs != null && recs.getSize() != 1) && hasMainTable()) {
				removeCurrRec();
				this.lastCurrRec = getCurrRec().copy();
				return true;
			}
			if (this.lastCurrRec != null) {
				getCurrRec().copyFrom(this.lastCurrRec, onlyUpdated);
				return false;
			}
		} else {
			if (getCurrRec().isModified()) {
				ControlItem ctrl = (ControlItem) task.getCurrentControl();
				if (ctrl != null) {
					ctrl.clearValueAt();
				}
			}
			DataRecord prevRec = syncFields ? getCurrRec().copy() : null;
			if (this.lastCurrRec != null) {
				getCurrRec().copyFrom(this.lastCurrRec, onlyUpdated);
			}
			if (this.lastCurrRec != null && syncFields && !getCurrRec().equalsRecord(prevRec, false, false)) {
				syncFieldValues(this.lastCurrRec);
			}
			refreshFields();
			this.lastCurrRec = getCurrRec().copy();
		}
		return false;
	}

	/**
	 * Two null records count as equal and only one null as different. Otherwise equal records, or
	 * equal values in every listed field, give true.
	 */
	public boolean isSameAsSavedRec(int[] fieldIdxs) {
		if (getCurrRec() != null && savedRec != null) {
			if (getCurrRec().equals(savedRec)) {
				return true;
			}
			for (int i = 0; i < fieldIdxs.length; i++) {
				if (!getCurrRec().isFieldEqual(savedRec, fieldIdxs[i])) {
					return false;
				}
			}
		} else if (getCurrRec() != savedRec) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the null flag ("1"/"0") and the value of the field in the
	 * previous record, or null if there is no previous record.
	 */
	public String[] getPrevValues(DataElement field) {
		String[] values = new String[2];
		if (currRecIdx <= 0) {
			values = null;
		} else {
			try {
				if (false) {
					throw (DataViewException) null;
				}
				if (task.getForm() != null) {
					setCurrentRow(currRecIdx - 1, false, false, true, Integer.MIN_VALUE);
					field.loadFromBuffer();
					values[0] = field.isNull() ? "1" : "0";
					values[1] = field.getValue(false);
					setCurrentRow(currRecIdx + 1, false, false, true, Integer.MIN_VALUE);
				}
			} catch (DataViewException e) {
				values = null;
			}
		}
		return values;
	}

	public BaseRecord getLastRec() {
		return recs.getRecByIdx(recs.getSize() - 1);
	}

	public boolean isAllLoaded() {
		return allLoaded;
	}

	/**
	 * At most one deleted record is expected here, which the assertion checks.
	 */
	public DataRecord getSingleRec() {
		DataRecord rec = null;
		if (deletedRecs.getSize() > 0) {
			Assert.isTrue(deletedRecs.getSize() == 1);
			rec = deletedRecs.getRecByIdx(0);
		}
		return rec;
	}

	public int getRmPosY() {
		return rmPosY;
	}

	public int getRmPosX() {
		return rmPosX;
	}

	@Override
	public FieldsTableBase getFieldsTable() {
		return getClientFieldsTable();
	}

	@Override
	public TaskBase getBaseTask() {
		return getTask();
	}

	@Override
	public BaseRecord getRecord() {
		return getCurrRecChecked();
	}

	private char readNextAction() {
		// First character of property 207, or 0 when the property is absent.
		Property pt = task.getProp(207);
		return (pt != null ? pt.getValue().charAt(0) : 0);
	}

	/**
	 * Pre-decrement keeps each new id below the previous one, for example -1, then -2.
	 */
	public int createRecord(boolean doSuffix, boolean ignoreCurrRec) {
		return insertRecord(doSuffix, ignoreCurrRec, false, --lowId,
				FieldKind.INSERT);
	}

	/**
	 * Returns current record.
	 * 
	 * @return
	 */
	public DataRecord getCurrRec() {
		return currRec;
	}

	/**
	 * @param c
	 */
	public void setInsertAt(char c) {
		insertAt = c;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Copies the state of another dataview and repositions on the records.
	 */
	public void copyFrom(DataView other) {
		rmPosX = other.rmPosX;
		rmPosY = other.rmPosY;
		computeBy = other.computeBy;
		computeByH = other.computeByH;
		currRecId = other.currRecId;
		currRecIdx = other.currRecIdx;
		topRecId = other.topRecId;
		setCurrRec(other.getCurrRec());
		lastCurrRec = other.lastCurrRec;
		savedRec = null;
		fieldsTab = other.fieldsTab;
		recs = other.recs;
		deletedRecs = other.deletedRecs;
		topReached = other.topReached;
		bottomReached = other.bottomReached;
		insertAt = other.insertAt;
		lowId = other.lowId;
		task = other.task;

		// DcValues
		dcValues = other.dcValues;

		recoveryMode = other.recoveryMode;
		transState = other.transState;
		hasMainTable = other.hasMainTable;
		chunkSize = other.chunkSize;
		initialFetch = other.initialFetch;
		lastInvalidateTime = other.lastInvalidateTime;
		invalidated = other.invalidated;
		listState = other.listState;
		transCleared = other.transCleared;
		dvPosValue = other.dvPosValue;
		lastTime = other.lastTime;
		sendPending = other.sendPending;
		locateFirstRec = other.locateFirstRec;
		layout = other.layout;
		setEmptyDataview(other.isEmptyDataview());
		task.setDisplayType(other.pendingMode);

		try {
			if (false) {
				throw (DataViewException) null;
			}
			if (getTask().isLocateMode()) {
				setCurrRecById(locateFirstRec, true);

				setPendingPosIdx(recs.getRecIdx(locateFirstRec));
			} else {
				getTask().setReentrant(true);
				setCurrentRow(Integer.MIN_VALUE, true, false, true,
						Integer.MIN_VALUE);
				getTask().setReentrant(false);

				setPendingPosIdx(0);
			}

			if (task.getForm() != null && !task.getForm().isNotEmbedded()) {
				setCurrentRow(pendingPosIdx, true, false, true,
						Integer.MIN_VALUE);
			}
			if (task.getForm() != null) {
				((GuiWindow) task.getForm()).refreshRowView();
			}
		} catch (DataViewException te) {
			Logger.getInstance().warn("wrong top record idx in DataView.setSameAs" + te.getMessage());
		}
	}

	/**
	 * @param rec
	 */
	public void removeRecord(DataRecord rec) {
		int idx = recs.getRecIdx(rec.getId());

		if (pendingPosIdx > idx) {
			pendingPosIdx--;
		}

		if (posBackup > idx) {
			posBackup--;
		}

		if (currRecIdx > idx) {
			currRecIdx--;
		}

		recs.removeRecord(rec);
	}

	/**
	 * @param reached
	 */
	public void setBottomReached(boolean reached) {
		bottomReached = reached;
	}

	/**
	 * @param pos
	 * @return
	 */
	public boolean isValidIdx(int pos) {
		int last = recs.getSize() - 1;
		if (pos >= 0 && pos <= last) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * @param record
	 */
	public void updateCurrRec(DataRecord record) {
		Assert.isTrue(record instanceof DataRecord);
		currRecId = record.getId();
		currRecIdx = recs.getRecIdx(currRecId);

		setCurrRec(recs.getRecByIdx(currRecIdx));

		// take the current record changes
		getCurrRec().copyFrom(record, false);

		refreshFields();
	}

	/**
	 * @param reached
	 */
	public void setTopReached(boolean reached) {
		// The grid is repainted only when the flag actually changes.
		boolean prevTopReached = topReached;
		topReached = reached;

		if (topReached != prevTopReached) {
			BaseForm gui = task.getForm();
			if (gui != null) {
				gui.refreshRows(0, true);
			}
		}
	}

	/**
	 * @return
	 */
	public boolean isComputeByH() {
		return computeByH;

	}

	/**
	 * @param id
	 * @return
	 */
	public boolean hasRecord(int id) {
		return recs.getRecById(id) != null;
	}

	/**
	 * @param value
	 */
	@Override
	public void setPendingPosIdx(int value) {
		posBackup = getPendingPosIdx();
		pendingPosIdx = value;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @param refreshRow
	 */
	public void refetch(boolean refreshRow) {
		((FieldsTable) fieldsTab).setValidity(false, true);

		sendFetch(false, refreshRow);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @return
	 */
	public boolean hasMainTable() {
		return hasMainTable;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @return
	 */
	public int getMaxRecs() {
		return maxRecs;
	}

	// --------------------------------------------------------------------------------------

	public void setSuspendSync(boolean son) {
		suspendSync = son;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @param id
	 * @return
	 */
	public boolean containsRecord(int id) {
		return recs.getRecById(id) != null;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @return
	 */
	public int getCurrRecId() {
		return currRecId;
	}

	// --------------------------------------------------------------------------------------
	public void markCurrRecDeleted(boolean markDelete) {
		this.deletedRecs.addRecord(getCurrRec());
		if (markDelete) {
			getCurrRec().setModified();
		}

		DataviewCommand cmd = ClientToServerCommandFactory.createDataviewCommand(
				getTask().getTaskName(), true);

		getTask().getLocalData().getCommands().add(cmd);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @param id
	 * @return
	 */
	public boolean hasDeletedRecord(int id) {
		return deletedRecs.getRecById(id) != null;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * read the dvheader tags of the DataView
	 */
	@Override
	public void readHeader() {
		String currTag;
		XmlReader xmlParser = ClientManager.getInstance().getXmlParser();
		currTag = xmlParser.nextTag();
		while (handleHeaderTag(xmlParser, currTag)) {
			currTag = xmlParser.nextTag();
		}
	}

	// --------------------------------------------------------------------------------------

	public void setLocateFirstRec(int locateFirstRec) {
		this.locateFirstRec = locateFirstRec;
	}

	// --------------------------------------------------------------------------------------

	public void setSendPending(boolean send) {
		sendPending = send;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * @param arrIdx
	 * @return
	 */
	@Override
	public BaseRecord getRecordByIndex(int arrIdx) {
		return recs.getRecByIdx(arrIdx);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * read and process the DataView tags
	 * 
	 */
	public void fillData() {
		invalidated = false;
		String currTag;
		XmlReader xmlParser = ClientManager.getInstance().getXmlParser();

		currTag = xmlParser.nextTag();

		while (handleDataviewTag(xmlParser, currTag)) {
			currTag = xmlParser.nextTag();
		}

		clearInitialFetch();
	}

	// --------------------------------------------------------------------------------------

	public void setAllLoaded(boolean isAllLoaded) {
		allLoaded = isAllLoaded;
	}

	// --------------------------------------------------------------------------------------
	@Override
	public int getIndexById(int id) {
		return recs.getRecIdx(id);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Performs either error handling or cancel according to the task: a nested
	 * task continues with error handling, otherwise the task is cancelled.
	 */
	public void handleError() {
		if (getTask().isNestedTask()) {
			char action = getTask().getErrorHandler().getNextAction(true);
			ValueHolder nextAction = new ValueHolder(action);
			getTask().getErrorHandler().resolveNextAction(nextAction);
			handleTransState(((Character) nextAction.value).charValue());
			ClientManager.getInstance().getEventManager().setBusy(true);
			ClientManager.getInstance().redrawTasks();
		} else {
			getTask().cancelTask();
			if (!getTask().isStarting()) {
				ClientManager.getInstance().getEventManager().dispatchWithSubType(getTask(),
						14,
						EventSubType.EXIT_DUE_TO_ERROR);
			}
		}
	}

	// --------------------------------------------------------------------------------------

	public DataRecord getSavedRec() {
		return savedRec;
	}

	// --------------------------------------------------------------------------------------
	public BaseRecord getRecordById(int id) {
		return recs.getRecById(id);
	}

	// --------------------------------------------------------------------------------------

	public DataRecord getLastCurrRec() {
		return (lastCurrRec != null && lastCurrRec.getId() == getCurrRec()
				.getId()) ? lastCurrRec : getCurrRec();
	}

	// --------------------------------------------------------------------------------------

	public void setLastCurrRec() {
		if (getCurrRec().isModified()) {
			lastCurrRec = getCurrRec().copy();
		}
	}

	// --------------------------------------------------------------------------------------

	@Override
	public int getCurrRecIdx() {
		if ((currRecIdx == Integer.MIN_VALUE)
				&& (!setCurrRecById(currRecId, true)) && !getTask().isClosing()) {
			Logger.getInstance().error("DataView.getCurrRecIdx(): _task " + getTask().getTaskInfo() + ", record " + currRecId + " not found");
		}

		return currRecIdx;
	}

	// --------------------------------------------------------------------------------------

	public int getCurrRecPos() {
		return getCurrRec().getRecordIndex();
	}

	// --------------------------------------------------------------------------------------

	@Override
	public int getPendingPosIdx() {
		return pendingPosIdx;
	}

	// --------------------------------------------------------------------------------------

	public int getChunkSize() {
		return chunkSize;
	}

	// --------------------------------------------------------------------------------------

	public void restorePendingPosIdx() {
		pendingPosIdx = posBackup;
	}

	// --------------------------------------------------------------------------------------

	public void resetAll() {
		recs.clear();
		lastCurrRec = null;
		if ((GuiWindow) task.getForm() != null) {
			task.getForm().refreshRows(0, true);
		}
		deletedRecs.clear();
		reset();
	}

	// --------------------------------------------------------------------------------------

	public void fetchIfNotFinished() {
		if (getTask().checkAllFinished(true)) {
			if (!getTask().finishTask(true)) {
				sendFetch(true, false);
			}
		} else {
			sendFetch(true, false);
		}
	}

	// --------------------------------------------------------------------------------------

	public void removeCurrRec() {
		boolean isDeleted = false;
		GuiWindow gui = (GuiWindow) task.getForm();

		boolean isInsertMode = (getCurrRec().getKind() == FieldKind.INSERT);
		if (isInsertMode && !getTask().isPending('P')) {
			// remove the inserted record from the list of deleted records
			deletedRecs.removeRecord(getCurrRec());
		} else {
			getCurrRec().clearOriginalFlags();
			getCurrRec().setMode(FieldKind.DELETE);
			isDeleted = true;
		}
		getCurrRec().clearLoaded();

		// remove the current record from the records list
		recs.removeRecordAt(currRecIdx);

		setSendPending(true);

		if (isEmpty() && !((ClientTask) task).isTerminating()) {
			updateEmptyDataview();
		}

		// Computed after the removal, while currRecIdx still holds the old index.
		int newIdx = getRecIdxOffset(isDeleted);

		if (layout != null) {
			// in sort - notify sort object upon record deletion
			layout.deleteRecord(gui.getState());
			// -1 from the layout means no rows are left.
			if (newIdx == -1) {
				setEmptyState();
			}
		}

		// try setting current position to the record in the same position of
		// the deleted record
		try {
			if (false) {
				throw (DataViewException) null;
			}
			if (gui.isNotEmbedded()) {
				setCurrentRow(newIdx, false, false, true, Integer.MIN_VALUE);
			} else {
				gui.moveToRow(newIdx, false, true);
			}
		} catch (DataViewException e) {
			if ((layout != null) && (e.isOutOfRange())) {
				((TreeNavigator) layout).positionOnRow(newIdx);
			} else {
				try {
					if (false) {
						throw (DataViewException) null;
					}
					if (!isEmptyDataview()) {
						newIdx = gui.resolveRow(newIdx);
					}
					if (gui.isNotEmbedded()) {
						setCurrentRow(newIdx, false, false, true,
								Integer.MIN_VALUE);
					} else {
						gui.moveToRow(newIdx, false, true);
					}
				} catch (DataViewException exp) {
					// empty list - update topReached and bottomReached values
					setEmptyState();
				}
			}
		}
	}

	// --------------------------------------------------------------------------------------

	public void updateEmptyDataview() {
		// Outside display type 'C', the view becomes empty when property 463 is true, which is
		// also its default. In display type 'C' an empty view is turned back on.
		if (!isEmptyDataview() && ((ClientTask) task).getDisplayType() != 'C') {
			if (task.checkProp(463, true)) {
				setEmptyDataview(true);
			}
		} else if (((ClientTask) task).getDisplayType() == 'C' && isEmptyDataview()) {
			setEmptyDataview(false);
		}
	}

	// --------------------------------------------------------------------------------------

	public void setEmptyState() {
		// Both ends are marked reached, so isEmpty is true while no records are loaded.
		currRecId = Integer.MIN_VALUE;
		currRecIdx = Integer.MIN_VALUE;
		setCurrRec((DataRecord) null);
		setPendingPosIdx(Integer.MIN_VALUE);
		setTopReached(true);
		setBottomReached(true);
	}

	// --------------------------------------------------------------------------------------

	@Override
	public boolean isEmpty() {
		// Zero loaded records alone is not enough: both ends must also be reached.
		return (topReached && bottomReached && ((recs == null || recs.getSize() == 0)));
	}

	// --------------------------------------------------------------------------------------

	public void markDeleted() {
		markCurrRecDeleted(true);
	}

	// --------------------------------------------------------------------------------------

	public FieldsTable getClientFieldsTable() {
		return (FieldsTable) fieldsTab;
	}

	// --------------------------------------------------------------------------------------

	public void refreshFields() {
		((FieldsTable) fieldsTab).refreshEntries();
	}

	// rethrows a checked exception without declaring it

	public void addDeletedPosition(long dvPos) {
		deletedDvPositions.add(dvPos);
	}

	/**
	 * @return the deleted positions, separated by commas
	 */
	public String getDeletedList() {
		// For example, positions 5 and 9 give "5,9"; no positions give an empty string.
		StringBuilder list = new StringBuilder();
		for (Long pos : deletedDvPositions)
			list.append(list.length() == 0 ? "" : ",").append(pos);
		return list.toString();
	}

	public boolean isDeleted(long dvPos) {
		return deletedDvPositions.contains(dvPos);
	}

	public void clearDeletedList() {
		deletedDvPositions.clear();
	}

	/**
	 * @return true when records before the first one in hand may still be fetched
	 */
	private boolean canFetchPrev() {
		return !topReached;
	}

	/**
	 * @return true when the records from the top of the view may be fetched again
	 */
	private boolean canFetchTop() {
		return !topReached && hasMainTable();
	}

	/**
	 * @return true when a field of the range is marked (selected to be passed on)
	 */
	public boolean anyFieldSet(int start, int count) {
		// Stops at the end of the fields table, so a range past the end is cut short there.
		for (int i = start; i < start + count && i < fieldsTab.getSize(); i++)
			if (((DataElement) getField(i)).isMarked())
				return true;
		return false;
	}

	public boolean isEmptyDataview() {
		return emptyDataview;
	}

	public void setEmptyDataview(boolean emptyDataview) {
		this.emptyDataview = emptyDataview;
	}

	/**
	 * @return true while the server's rollback is being recovered
	 */
	public boolean isInRollback() {
		return recoveryMode == 'R';
	}

	/**
	 * @return true when the task keeps local data (commands to run on the device)
	 */
	public boolean hasLocalData() {
		return getTask().getLocalData() != null && !getTask().getLocalData().isEmpty();
	}

	/**
	 * @return the record whose values an API call reads
	 */
	public DataRecord getApiRecord() {
		return getCurrRec();
	}

	@Override
	public int getTopIndex() {
		// An unknown top id gives a negative index, which is reported as 0.
		int idx = (topRecId == Integer.MIN_VALUE) ? 0 : getIndexById(topRecId);
		return idx < 0 ? 0 : idx;
	}

	@Override
	public boolean isSuspended() {
		return suspendSync;
	}

	/**
	 * @return true when the task is in query (browse) mode
	 */
	@Override
	public boolean isBrowseMode() {
		return getTask().getMode() == 'Q';
	}

	/**
	 * a tree's browsing wraps from the last record to the first only when all the records are on the client
	 */
	@Override
	public boolean shouldWrapAround() {
		return allLoaded && !browsingStopped;
	}

	@Override
	public void setBrowsingStopped(boolean stopped) {
		browsingStopped = stopped;
	}


	/**
	 * The unchecked cast to T is erased at run time, so the original exception is thrown as is.
	 * The RuntimeException return type only lets callers write "throw sneakyThrow(e)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
