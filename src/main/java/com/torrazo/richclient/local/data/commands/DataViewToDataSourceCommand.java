/*
 * Checks the variable names of a request against the fields of a task's data view and, when every
 * name matches a usable field, runs a task command on that task's local data. The constructor
 * finds the target task from the request's task id and task index. execute first validates the
 * names, and only on success builds the command with a callback and runs it between the
 * onBeforeExecute and onAfterExecute hooks. The fields that passed validation stay available
 * through getValidFields.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerRequest;
import com.torrazo.richclient.commands.ClientToServer.TaskRequest;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.management.data.FieldList;
import com.torrazo.unipaas.management.exp.ExpressionEvaluator;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.StringUtil;

import java.util.ArrayList;

/**
 * Checks the requested task variables and, when all of them are valid,
 * executes a task request on the task's local data.
 */
public class DataViewToDataSourceCommand extends BaseCommand {

  ClientToServerRequest request;
  private ArrayList validFields;
  private ClientTask task;

  
  public DataViewToDataSourceCommand(ClientToServerRequest request) {
    super(request);
    this.request = request;
    ClientTask currentTask = TaskManager.getInstance().findTask(request.getTaskId());
    // If the task lookup throws, the stack trace is printed and task remains null.
    try {
      task = (ClientTask)ExpressionEvaluator.getTaskAt(currentTask, request.getTaskIndex());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }
  
  // splits on commas; a part ending with a backslash is joined with the next one
  private ArrayList splitEscapedList(String varNames) {
    ArrayList list = new ArrayList();
    int listIndex = 0;
    String[] parts = StringUtil.split(varNames, ",");
    for (String varName : parts) {
      // A part is merged into the previous entry when that entry ends with a backslash: "a,b\,c"
      // splits into "a", "b\", "c" and yields "a" and "b,c".
      boolean isEscaped = list.size() > 0 && ((String)list.get(listIndex -1)).endsWith("\\");
      if (isEscaped) {
        StringBuilder sb = new StringBuilder();
        sb.append((String)list.get(listIndex -1));
        sb.deleteCharAt(sb.length() - 1);
        String newValue = sb.append(",").append(varName).toString();
        list.set(listIndex -1, newValue);
      }
      else {
        list.add(varName);
        listIndex++;
      }
    }
    return list;
  }

  /**
   * Returns an OK result, or an ILLEGAL_TASK_VARIABLES result that is also logged and set as the
   * client's current URL.
   */
  private OperationOutcome validateTaskVariables() {
    OperationResult  result = new OperationResult();
    this.validFields = new ArrayList();
    StringBuilder sb = new StringBuilder();
    String varNames = request.getVariableNames().trim();
    FieldList fields = getTask().getDataView().getFieldList();
    boolean isValid;
    ArrayList varNamesList = splitEscapedList(varNames);
    
    for (String varName : (ArrayList<String>)varNamesList) {
      DataElement dataElement;
      isValid = false;
      for (int i = 0; i < fields.size(); i++) {
        dataElement = (DataElement)fields.getAt(i);
        // A name matches the first field whose name is equal; later fields with the same name are
        // not checked.
        if (varName.equals(dataElement.getFieldName())) {
          // Fields of type BLOB_VECTOR or DOTNET match by name but are not accepted.
          if (dataElement.getDataType() != DataType.BLOB_VECTOR && dataElement.getDataType() != DataType.DOTNET) {
            validFields.add(dataElement);
            isValid = true; 
          }          
          break;
        }
      }
      
      if (!isValid) {
        sb.append(varName);
        // Stops at the first invalid name, so the message reports that name alone.
        break;
      }
    }
    
    // Every name adds at most one field, so fewer valid fields than names means a name failed.
    if (validFields.size() < varNamesList.size()) {
      String message = String.format("DataViewToDataSource - Illegal task variables specified : %s", sb.toString());
      Logger.getInstance().error(message);
      ClientManager.getInstance().setCurrentUrl(message);
      result = new OperationResult(MessageKeys.ILLEGAL_TASK_VARIABLES);
    }
    return result;
  }

  public ArrayList getValidFields() {
    return validFields;
  }

  public void bindData(DataRecord record) {
  }

  @Override
  public OperationOutcome execute() {
    OperationResult result = (OperationResult)validateTaskVariables();
    if (result.isOk()) {
      ExecuteCallback callback = new ExecuteCallback(this);
      onBeforeExecute();
     // The command is built from the task's name and carries a callback that refers back to this
     // command.
     TaskRequest r = ClientToServerCommandFactory.createTCommand(getTask().getTaskName(),  callback);
     result = getTask().getLocalData().executeCommand(r);
     onAfterExecute();
    }
    return result;
  }

  @Override
  protected ClientTask getTask() {
    return task;
  }

  
  /**
   * Empty hooks run directly before and after the local command executes, for subclasses to
   * override.
   */
  public void onBeforeExecute() {
  }

  public void onAfterExecute() {
  }

}
