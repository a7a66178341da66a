/*
 * Builds the client-to-server command objects. Each static method creates one command, copies its
 * arguments into it and returns it, with no shared state and no required call order. A few
 * builders derive values instead of copying them. Event commands default to the current location,
 * and the runtime variant reads the location and direction from an expression list. Gateway
 * positions are shifted by one, and an empty change value becomes a space. The metadata requests
 * join names or flags into string attributes. Nothing is sent here; callers serialize or send the
 * returned command.
 */
package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.local.data.LocalDataCommandType;
import com.torrazo.richclient.local.data.commands.ExecuteCallback;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskRange;
import com.torrazo.richclient.tasks.sort.SortCollection;
import com.torrazo.richclient.util.Coordinates;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.util.DataType;
import com.torrazo.util.LocationType;
import com.torrazo.util.ScrollParams;

import java.util.ArrayList;
import java.util.Hashtable;

public class ClientToServerCommandFactory {

	public static ModifyCommand createModifyCommand(String tag, int compIdx, boolean modifyState) {
		ModifyCommand com = new ModifyCommand();
		
		com.setTag(tag);
		com.setCompIdx(compIdx);
		com.setModifyState(modifyState);
		return com;
	}

	public static CoordinatesCommand createCoordinatesCommand(String compIdFullPath, Coordinates coord, int compIdx) {
		CoordinatesCommand com = new CoordinatesCommand();
		
		// The component path is stored as the task tag, as in the other builders that call
		// setTaskTag with compIdFullPath.
		com.setTaskTag(compIdFullPath);
		com.setCoordinates(coord);
		com.setCompIdx(compIdx);
		return com;
	}

	public static EventCommand createEventCommand(String tag, int eventType, int compIdx, int digitLength) {
		EventCommand com = new EventCommand(eventType);
		com.setTag(tag);
		com.setLocation(LocationType.CURRENT_LOCATION);
		com.setCompIdx(compIdx);
		// This event is marked immediate, unlike createEventCommandFromRt and the two-argument
		// overload, which leave the flag at the command's default.
		com.setImmediate(true);
		com.setDigitLength(digitLength);
		return com;
	}

	public static EventCommand createEventCommandFromRt(String tag, int eventType, int digitLength, ExpressionList exp, int compIdx) {
		EventCommand com = new EventCommand(eventType);
		com.setTag(tag);
		// The current location is the default and is kept when the list is null or empty.
		com.setLocation(LocationType.CURRENT_LOCATION);			
		com.setCompIdx(compIdx);
		com.setDigitLength(digitLength);
		
		if(exp != null && exp.size() != 0) {
			try{
				// The first item, formatted as a number, is shifted by one before lookup, so an
				// item of 2 gives LocationType.fromInt(3). Any RuntimeException while formatting,
				// parsing or mapping falls back to the current location.
				com.setLocation(LocationType.fromInt(new BcdDecimal(exp.formatItem(0,DataType.NUMERIC,0)).toInt()+1));
			}
			catch (RuntimeException e){
				com.setLocation(LocationType.CURRENT_LOCATION);
			}
			if (exp.size() > 1) {
				try {
					// Forward is set only when the second item formats as "1". Any other text, or
					// a RuntimeException, sets it to false. Without a second item the flag is not
					// touched.
					com.setForward(exp.formatItem(1, DataType.BOOLEAN, 0).equals("1"));
				} catch(RuntimeException e) {
					com.setForward(false);
				}
			}				
		}
		return com;
	}

	public static ControlEventCommand createControlEventCommand(String tag, int compIdx, int eventType) {
		ControlEventCommand com = new ControlEventCommand();
		com.setTag(tag);
		com.setCompIdx(compIdx);
		com.setLocation(LocationType.CURRENT_LOCATION);
		com.setEventType(eventType);
		return com;
	}

	public static PropertiesCommand createPropertiesCommand(String tag, CommandProperties props) {
		PropertiesCommand com = new PropertiesCommand();
		com.setTag(tag);
		com.setProperties(props);
		return com;
	}

	public static SqlExecuteCommand createSqlExecuteCommand(String sqlStatement, String connectionString, DataType[] paramTypes, FieldDefinition[] paramValues) {
		SqlExecuteCommand com  = new SqlExecuteCommand();
		com.setSqlStatement(sqlStatement);
		// The connection string is stored as the command's connection name.
		com.setConnectionName(connectionString);
		com.setParamTypes(paramTypes);
		com.setParamValues(paramValues);
		return com;
	}
		

	public static TaskLevelCommand createTaskLevelCommand(String compIdFullPath, boolean setTaskLevel) {
		TaskLevelCommand com = new TaskLevelCommand();
		com.setTaskTag(compIdFullPath);
		com.setTaskLevel(setTaskLevel);
		return com;
	}

	public static SubformCommand createSubformCommand(String tag, String subFormName, boolean isModal) {
		SubformCommand com = new SubformCommand(); 
		com.setTag(tag);
		com.setSubformName(subFormName);
		com.setModal(isModal);
		// Subforms use the task's location setting rather than the current location that the event
		// builders use.
		com.setLocation(LocationType.USE_TASK_LOCATE);
		
		return com;
	}
		
	public static SearchCommand createSearchCommand(char if_search, String tag, boolean getNextPrevFromDirection, char sortDirection) {
		SearchCommand com = new SearchCommand(); 
		com.setTag(tag);
		// The search type and sort direction are single characters passed through unchanged.
		com.setSearchType(if_search);
		com.setNextPrevFromDirection(getNextPrevFromDirection);
		com.setSortDirection(sortDirection);
				
		return com;
	}
	
	
	public static HeartbeatCommand createHeartbeatCommand() {
		HeartbeatCommand com = new HeartbeatCommand();
		return com;
	}

	public static ClientInitCommand createClientInitCommand(String tableMode, String appMode, int ip,
			String additionalProps, String mdiParent, String version,
			ArrayList imagePaths, ArrayList listItemsPerCtrl) {
		ClientInitCommand com = new ClientInitCommand();
		com.setTableMode(tableMode);		
		com.setAppMode(appMode);
		com.setIp(ip);
		com.setAdditionalProps(additionalProps);
		com.setMdiParent(mdiParent);
		com.setVersion(version);
		com.setImagePaths(imagePaths);
		com.setListItemsPerCtrl(listItemsPerCtrl);
		
		return com;
	}
	
	public static VersionCommand createVersionCommand(Hashtable versionInfo, boolean isNewVer) {
		VersionCommand com = new VersionCommand();
		com.setVersionInfo(versionInfo);
		com.setNewVersion(isNewVer);
		return com;
	}

	public static ExtraPropsCommand createExtraPropsCommand(String tag, String extraProps) {
		ExtraPropsCommand com = new ExtraPropsCommand();
		com.setTag(tag);
		com.setExtraProps(extraProps);
		
		return com;
	}

	public static ClientToServerCommand createClientToServerCommand(String compIdFullPath, TaskRange transactionInitRange) {
		ClientToServerCommand com = new ClientToServerCommand();
		com.setTaskTag(compIdFullPath);
		com.setTransactionRange(transactionInitRange);
		return com;
	}

	public static SortCommand createSortCommand(String compIdFullPath, SortCollection set) {
		SortCommand com = new SortCommand();
		com.setTaskTag(compIdFullPath);
		com.setSortCollection(set);
		return com;
	}

	/**
	 * The path goes through setCompIdFullPath here, unlike the builders that store it as the task
	 * tag.
	 */
	public static ValidateCommand createValidateCommand(String compIdFullPath, boolean validate, boolean isSetUserEvent) {
		ValidateCommand com = new ValidateCommand();
		com.setCompIdFullPath(compIdFullPath);
		com.setValidate(validate);
		com.setUserEvent(isSetUserEvent);
		return com;
	}

	public static ResourceCommand createResourceCommand(int checksum, String fileName) 
	{
		ResourceCommand com = new ResourceCommand();
		com.setChecksum(checksum);
		com.setFileName(fileName);
		
		return com;
	}

	public static GatewayRequest createGatewayRequest(String tag, int digits, int itemsAmount, int position, int fetchSize) {
		GatewayRequest com = new GatewayRequest();
		com.setTag(tag);
		com.setItemsAmount(itemsAmount);
		// The position is made one-based before sending, so a caller position of 0 is sent as 1.
		com.setPosition(position+1);
		com.setFetchSize(fetchSize);
		com.setDigits(digits);
		
		
		return com;
	}

	public static SequencedCommand createSequencedCommand(String tag, boolean isUseTask, int cmdSeq) {
		SequencedCommand com = new SequencedCommand();
				
		com.setTag(tag);		
		com.setUseTask(isUseTask);
		com.setCmdSeq(cmdSeq);		
		
		return com;
	}

	public static ErrorCode createErrorCodeCommand(String element, int errType) {
		// The error type is given to the constructor, and the element is set afterwards.
		ErrorCode com = new ErrorCode(errType);
		com.setElement(element);

		return com;
	}

	public static ClientToServerRequest createClientToServerRequest(String dvId, int tableIdx, String state, int compIdx, String serverRec, String screenRec) {
		// The command type is fixed to DATAVIEW_TO_DATASOURCE, and the data view id becomes the
		// task tag.
		ClientToServerRequest com = new ClientToServerRequest(LocalDataCommandType.DATAVIEW_TO_DATASOURCE);
		com.setTaskTag(dvId);
		com.setTableIdx(tableIdx);
		com.setState(state);
		com.setCompIdx(compIdx);
		com.setServerRec(serverRec);
		com.setScreenRec(screenRec);
		
		return com;
	}

	public static LocalDataCommand createLocalDataCommand(String tag, LocalDataCommandType commandType) {
		LocalDataCommand com = new LocalDataCommand();
		com.setCommandType(commandType);
		com.setTaskTag(tag);
		return com;
	}

	public static EvaluateCommand createEvaluateCommand(String expression, DataType expressionType, int expressionIndex, int expressionSize, ClientTask mprgSource) {
		EvaluateCommand com = new EvaluateCommand();
		com.setExpression(expression);
		com.setExpressionIndex(expressionIndex);
		com.setExpressionType(expressionType);
		com.setMprgSource(mprgSource);
		// A size of zero or below is not stored, so the command keeps the Integer.MIN_VALUE its
		// constructor sets. Its serializer then sends the type code without a size.
		if (expressionSize > 0) {
			com.setExpressionSize(expressionSize);
		}
		return com;
	}

	public static ValueChangeCommand createValueChangeCommand(String tag, String controlId, int compIdx, int line, String value) {
		ValueChangeCommand com = new ValueChangeCommand();
		com.setCompIdx(compIdx);
		com.setTag(tag);
		com.setControlId(controlId);
		com.setLine(line);
		// an empty value is sent as a single space
		if (value != null && value.length() == 0) {
			com.setValue(" ");
		} else {
			com.setValue(value);
		}
		return com;
	}

	public static Command createRunTaskCommand(String tag, ExpressionList fields, DataElement element, boolean hideTaskBar, String handleChkPoint, String compIdFullPath, int taskSchemaVersion, String recsInTask) {
		// Builds a server-to-client RunTaskCommand with an empty first argument and "0" as the
		// last one, and returns it typed as a plain Command.
		return new com.torrazo.richclient.commands.ServerToClient.RunTaskCommand("", tag, fields, element, hideTaskBar, handleChkPoint, compIdFullPath, taskSchemaVersion, recsInTask, "0");
	}

	public static Command createServerToClientCommand(String number) {
		// The number is handed to a ResponseCommand unchanged.
		return new com.torrazo.richclient.commands.ServerToClient.ResponseCommand(number);
	}

	public static ParentTaskCommand createParentTaskCommand(String tag, String fatherId, String fatherTask, String dvId) {
		ParentTaskCommand com = new ParentTaskCommand();
		com.setTag(tag);
		com.setFatherId(fatherId);
		com.setFatherTask(fatherTask);
		com.setDvId(dvId);
		
		return com;
	}

	public static UpdateCommand createUpdateCommand(String tag, String compIdFullPath, String updMode, ScrollParams scl, int updLocation, String title) {
		UpdateCommand com = new UpdateCommand();
		com.setTag(tag);		
		com.setCompIdFullPath(compIdFullPath);
		com.setUpdMode(updMode);
		com.setScrollParams(scl);
		com.setUpdLocation(updLocation);
		com.setTitle(title);
		
		return com;
	}

	
	public static OrderByCommand createOrderByCommand(String compId, int compIdx, String orderBy, boolean isAll, int digits) {
		OrderByCommand com = new OrderByCommand();
		com.setCompId(compId);
		com.setCompIdx(compIdx);
		com.setOrderBy(orderBy);
		com.setAll(isAll);

		return com;
	}

	
	public static ComponentCommand createComponentCommand(String compIdFullPath, int compIdx) {
		ComponentCommand com = new ComponentCommand();
		com.setCompIdFullPath(compIdFullPath);
		com.setCompIdx(compIdx);

		return com;
	}
		
	
	public static FocusCommand createFocusCommand(String compIdFullPath, boolean isControl) {
		FocusCommand com = new FocusCommand();
		com.setCompIdFullPath(compIdFullPath);
		com.setIsControl(isControl);

		return com;
	}

	public static TransactionEndCommand createTransactionEndCommand(String compIdFullPath, TaskRange transactionEndRange) {
		TransactionEndCommand com = new TransactionEndCommand();
		com.setTaskTag(compIdFullPath);
		com.setTransactionRange(transactionEndRange);
		
		return com;
	}	
	
	public static CompIdCommand createCompIdCommand(String compIdFullPath) {
		// The path goes to the constructor; no setter is called.
		return new CompIdCommand(compIdFullPath);
	}
	
	public static InternalEventCommand createInternalEventCommand(String compIdFullPath, int eventType, int compIdx) {
		InternalEventCommand com = new InternalEventCommand();
		com.setEventType(eventType);
		com.setCompIdx(compIdx);
		com.setCompIdFullPath(compIdFullPath);
				
		return com;
	}

	/**
	 * Builds a TransactionEndCommand with the same two fields that createTransactionEndCommand
	 * sets.
	 */
	public static TransactionEndCommand createTransactionEndCommandForClient(String compIdFullPath, TaskRange transactionEndRange) {
		TransactionEndCommand com = new TransactionEndCommand();
		com.setTaskTag(compIdFullPath);
		com.setTransactionRange(transactionEndRange);
		
		return com;
	}

	public static ComponentInfoCommand createComponentInfoCommand(String compIdFullPath) {
		ComponentInfoCommand com = new ComponentInfoCommand();
		com.setCompIdFullPath(compIdFullPath);
		
		return com;
	}

	public static ResumeCommand createResumeCommand() {
		return new ResumeCommand();
	}
	
	public static IpcCommand createIpcCommand(String ipc_string_id) {
		IpcCommand com = new IpcCommand();
		com.setIpcStringId(ipc_string_id);		
		return com;
	}

	public static DesignModeCommand createDesignModeCommand(String tag, DesignModeInfo isDesignMode) {
		DesignModeCommand com = new DesignModeCommand();
		com.setTaskTag(tag);
		com.setDesignMode(isDesignMode);
		
		return com;
	}

	public static ContextCommand createContextCommand() {
		return new ContextCommand();
		
	}

	/**
	 * @return the request for the application's meta data when the session's context is known
	 */
	public static CommandBatch createACommand() {
		// The command name alone makes up the request, and no attributes are set.
		return new ClientToServerCommand("A");
	}

	/**
	 * @param entries the cached meta data entries the client holds, by name
	 * @return the request for the application's meta data, telling the server what the client holds
	 */
	public static CommandBatch createAqCommand(Hashtable entries, boolean isHttps) {
		ClientToServerCommand com = new ClientToServerCommand("Aq");
		StringBuilder names = new StringBuilder();
		// Names are the table's keys joined by commas in Hashtable iteration order, which is not
		// sorted: keys x and y give "x,y" or "y,x". An empty table sends an empty string.
		for (Object name : entries.keySet()) {
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(name);
		}
		com.setAttribute("entries", names.toString());
		// The flag is sent as "1" or "0".
		com.setAttribute("https", isHttps ? "1" : "0");
		return com;
	}

	/**
	 * @return the request for the value of an environment variable the client cannot resolve
	 */
	public static CommandItem createFCommand(String name) {
		ClientToServerCommand com = new ClientToServerCommand("F");
		com.setAttribute("name", name);
		return com;
	}

	/**
	 * @return the request that the server evaluates an expression of the task (by its id) for a row
	 */
	public static Command createPCommand(String tag, DataType type, int expressionId, int rowIndex, ClientTask handlerTask) {
		ClientToServerCommand com = new ClientToServerCommand("P");
		com.setTag(tag);
		com.setAttribute("expid", Integer.toString(expressionId));
		// The type attribute is left out for a null type or DataType.NONE, so only a real type's
		// code is sent.
		if (type != null && type != DataType.NONE) {
			com.setAttribute("exptype", String.valueOf(type.getTypeCode()));
		}
		com.setAttribute("row", Integer.toString(rowIndex));
		if (handlerTask != null) {
			// Only the handler task's name is sent, and only when a handler task is given.
			com.setAttribute("handlertask", handlerTask.getTaskName());
		}
		// This is the only builder here that marks its command as blocking.
		com.setBlocking(true);
		return com;
	}

	public static TaskRequest createTCommand(String tag, ExecuteCallback callback) {
		// The tag and callback go to the TaskRequest constructor, and no other fields are set.
		return new TaskRequest(tag, callback);
	}

	public static ApCommand createApCommand(String tag, String sourceColumnsSpec, int destDataSourceId, String destDataSourceType,
			String destColumnsSpec, String clientFilePath, ArrayList sourceColumns, ArrayList destColumns) {
		ApCommand com = new ApCommand();
		com.setTag(tag);
		com.setSourceColumnsSpec(sourceColumnsSpec);
		com.setDestDataSourceId(destDataSourceId);
		com.setDestDataSourceType(destDataSourceType);
		com.setDestColumnsSpec(destColumnsSpec);
		com.setClientFilePath(clientFilePath);
		com.setSourceColumns(sourceColumns);
		com.setDestColumns(destColumns);
		return com;
	}

	public static GlobalParamsCommand createGlobalParamsCommand() {
		return new GlobalParamsCommand();
	}

	public static DataviewCommand createDataviewCommand(String tag, boolean open) {
		DataviewCommand com = new DataviewCommand();
		com.setTag(tag);
		com.setOpen(open);
		return com;
	}

	public static ExecOperCommand createExecOperCommand(String tag, String handlerId, int operIdx, int ditIdx, String value) {
		ExecOperCommand com = new ExecOperCommand();
		com.setTag(tag);
		com.setHandlerId(handlerId);
		com.setOperIdx(operIdx);
		com.setDitIdx(ditIdx);
		com.setValue(value);
		return com;
	}

	public static UnloadCommand createUnloadCommand() {
		return new UnloadCommand();
	}

	public static FetchCommand createFetchCommand(String tag, boolean refresh, int recId) {
		FetchCommand com = new FetchCommand();
		com.setTag(tag);
		com.setRefresh(refresh);
		com.setRecordId(recId);
		return com;
	}

	/**
	 * Shorter overload that sets only the tag, the type and the current location. No component
	 * index, digit length or immediate flag is set.
	 */
	public static EventCommand createEventCommand(String tag, int eventType) {
		EventCommand com = new EventCommand(eventType);
		com.setTag(tag);
		com.setLocation(LocationType.CURRENT_LOCATION);
		return com;
	}

}
