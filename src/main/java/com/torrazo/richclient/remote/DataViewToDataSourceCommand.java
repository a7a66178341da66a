/*
 * Validates a request to copy named columns from a task's data view into a data source, then sends
 * that copy to the server. The constructor resolves three things: the source task, the task at the
 * requested index from it, and that task's table definition. execute checks the table, then the
 * source names against the data view, then the dest names against the table's fields, then the
 * types pair by pair. If all pass, the event manager gets a client file path from the data view,
 * and an ApCommand carrying that path runs through the source task's remote executor. Any failed
 * check logs and reports an error and returns a failed outcome.
 */
package com.torrazo.richclient.remote;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ClientToServer.ApCommand;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerRequest;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.management.data.DataField;
import com.torrazo.unipaas.management.data.FieldList;
import com.torrazo.unipaas.management.exp.ExpressionEvaluator;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.GatewayRequest;
import com.torrazo.util.Logger;
import com.torrazo.util.MessageKeys;

import java.util.ArrayList;

/**
 * Moves data from the client data view to a data source on the server side.
 */
public class DataViewToDataSourceCommand extends RemoteCommand {

  private ClientToServerRequest request;
  ManagedTask sourceTask;
  ManagedTask destTask;
  TableDefinition destDataSource;

  public DataViewToDataSourceCommand(ClientToServerRequest request) {
    super(request);

    this.request = request;
    sourceTask = (ManagedTask)TaskManager.getInstance().getTask(request.getSourceTaskId());
    try {
      destTask = ExpressionEvaluator.getTaskAt(sourceTask, request.getTaskIndex());
    } catch (Exception e) {
      // The exception is only printed and destTask stays null, which makes destDataSource null
      // below, so execute later reports an invalid data source.
      e.printStackTrace();
    }
    // The table is looked up by the task's from-start value and the requested id; a null result is
    // what execute treats as the first validation failure.
    destDataSource = destTask == null ? null : ClientManager.getInstance().getLocalStore().getDataSources().getTables().getTable(destTask.getFromStartValue(), request.getDestDataSourceId());
  }
  
  /**
   * Builds a list of dest columns definitions from the param specification.
   * 
   * @param size
   *          the size of source column list. Used as a limit on the dest columns.
   */
  private ArrayList findDestColumns(int size) {
    // Labels are split on commas without trimming, so "A, B" yields " B", which matches no field
    // name.
    String[] destLabels = request.getDestColumnsSpec().split(",");
    
    // The smaller of the two counts: with size 2 and labels "X,Y,Z", only X and Y are looked up.
    int maxCount = size < destLabels.length ? size : destLabels.length;
    ArrayList destColumns = new ArrayList();

    for (int i = 0; i < maxCount; i++) {
      String destLabel = destLabels[i];

      // The first field with an exactly equal name is taken; an unmatched label adds nothing, so
      // the list can be shorter than maxCount.
      for (FieldDefinition destDataSourceField : destDataSource.fields) {
        if (destDataSourceField.getName().equals(destLabel)) {
          destColumns.add(destDataSourceField);
          break;
        }
      }
    }

    return destColumns;
  }
  
  /**
   * Validates that the destination columns exist in the destination datasource.
   */
  private boolean validateDestColumns() {
    String[] destLabels = request.getDestColumnsSpec().split(",");

    boolean dsFound = false;
    // Stops at the first unknown name after logging and reporting it; split always yields at least
    // one label, so reaching the end means every label matched.
    for (String dsLabel : destLabels) {
      dsFound = false;
      for (FieldDefinition destDataSourceField : destDataSource.fields) {
        if (dsLabel.equals(destDataSourceField.getName())) {
          dsFound = true;
          break;
        }
      }

      if (!dsFound) {
        String errMsg = String.format("DataViewToDataSource - Illegal destination columns specified : %s", // NON-NLS
                                      dsLabel); 
        Logger.getInstance().log(errMsg);
        ClientManager.getInstance().reportError(errMsg);
        return false;
      }
    }

    return dsFound;
  }
  
  /**
   * Checks whether the type of each source column is compatible with the type of each dest column.
   * 
   * @param sourceColumnsList
   * @param destColumnsList
   */
  private boolean areTypesCompatible(ArrayList sourceColumnsList, ArrayList destColumnsList) {
    // Starts false, so an empty dest list counts as incompatible and execute reports a type error.
    boolean typesCompatible = false;

    // Pairs columns by position; the dest list never holds more entries than the source list, so
    // the source lookup stays in range, and surplus source columns go unchecked.
    for (int i = 0; i < destColumnsList.size(); i++) {
      typesCompatible = DataTypeUtil.isCompatible(((DataField)sourceColumnsList.get(i)).getDataType(),
                                                  DataType.fromTypeCode(((FieldDefinition)destColumnsList.get(i)).getFieldType()));
      if (!typesCompatible) {
        break;
      }
    }

    return typesCompatible;
  }
  
  /**
   * Validates that the source columns exist in the data view of the task whose records are copied.
   */
  private boolean validateSourceColumns() {
    // Names are matched exactly against each data view field's display name, with an empty name
    // when none is set.
    String[] srcColumnNames = request.getSourceColumnsSpec().split(",");

    boolean fieldFound = false;
    DataField fld;
    // destTask is non-null here, since execute only calls this when destDataSource was found,
    // which needs destTask.
    FieldList fields = destTask.getDataView().getFields();

    for (String sourceColName : srcColumnNames) {
      fieldFound = false;
      for (int i = 0; i < fields.size(); i++) {
        fld = fields.getField(i);

        if (sourceColName.equals(fld.getDisplayNameOrEmpty())) {
          fieldFound = true;
          break;
        }
      }

      if (!fieldFound) {
        String errMsg = String.format("DataViewToDataSource - Illegal source columns specified : %s", sourceColName);
        Logger.getInstance().log(errMsg);
        ClientManager.getInstance().reportError(errMsg);
        return false;
      }
    }

    return fieldFound;
  }
  
  /**
   * Builds a list of source columns definitons from the source columns specificaton.
   */
  private ArrayList getSourceColumns() {
    String[] sourceColumnNames = request.getSourceColumnsSpec().split(",");

    ArrayList sourceColumns = new ArrayList();

    // Results follow the spec's order, so positions line up with the dest labels; a name given
    // twice adds the same field twice.
    for (String columnName : sourceColumnNames) {
      for (int i = 0; i < destTask.getDataView().getFields().size(); ++i) {
        DataField field = destTask.getDataView().getFields().getField(i);
        if (field.getDisplayNameOrEmpty().equals(columnName)) {
          sourceColumns.add(field);
          break;
        }
      }
    }

    return sourceColumns;
  }

  /**
   * Validates the request and executes it on the server.
   */
  @Override
  public OperationOutcome execute() {
    boolean validationError = false;
    OperationResult result = new OperationResult();

    if (destDataSource == null) {
      validationError = true;
      // With no task, or no data source known to the client manager, the source is invalid;
      // otherwise a source exists but no table was found locally, which is reported as both
      // sources being on the server.
      if (destTask == null || ClientManager.getInstance().getDataSource(destTask.getFromStartValue(), request.getDestDataSourceId()) == null) {
        Logger.getInstance().log("DataViewToDataSource - Invalid data source."); //NON-NLS
        ClientManager.getInstance().reportError("DataViewToDataSource - Invalid data source."); //NON-NLS
      }
      else {
        Logger.getInstance().log("DataViewToDataSource- The main data source and destination data source cannot both " +
                                 "be on the server database"); //NON-NLS
        ClientManager.getInstance()
            .reportError("DataViewToDataSource- The main data source and destination data source cannot both be on the server database"); //NON-NLS
      }
    }
    else if(validateSourceColumns() && validateDestColumns()) {
      // Reached only when both name checks pass; source names are checked first, so dest names are
      // checked only after every source name is found.
      ArrayList sourceColumnsList = getSourceColumns();
      // Caps the dest columns at the number of source columns found.
      ArrayList destColumnsList = findDestColumns(sourceColumnsList.size());

      if(!areTypesCompatible(sourceColumnsList, destColumnsList)) {
        validationError = true;
        Logger.getInstance().log("DataViewToDataSource - Source and destination types are incompatible."); //NON-NLS
        ClientManager.getInstance().reportError("DataViewToDataSource - Source and destination types are incompatible."); //NON-NLS
      }
      else {
        // Comma-joined dest database names in list order, e.g. fields with database names A and B
        // give "A,B".
        String destColumnsTypes = "";
        
        boolean first = true;
        for(FieldDefinition field : (ArrayList<FieldDefinition>)destColumnsList) {
          if(first) {
            first = false;
          }
          else {
            destColumnsTypes += ",";
          }
          
          destColumnsTypes += field.getDbName();
        }

        // The data view is processed for the client-file request; a blank path skips the command,
        // and result stays the default OperationResult with no error reported.
        String clientFilePath = ClientManager.getInstance().getEventManager()
            .processDataView(sourceTask, request.getTaskIndex(), request.getSourceColumnsSpec(), GatewayRequest.CLIENT_FILE, request.getDestDataSourceId(), destColumnsTypes);

        if (!StringHelper.isBlank(clientFilePath)) {
          ApCommand cmd = ClientToServerCommandFactory.createApCommand(destTask.getTaskName(),
                                                                       request.getSourceColumnsSpec(),
                                                                       request.getDestDataSourceId(),
                                                                       request.getDestDataSourceType(),
                                                                       request.getDestColumnsSpec(),
                                                                       clientFilePath,
                                                                       sourceColumnsList,
                                                                       destColumnsList);
          // The ApCommand carries both name specs and both column lists, and the executor's result
          // becomes this command's outcome.
          result = ((ClientTask)sourceTask).getLocalData().getRemoteExecutor().execute(cmd);
        }
      }
    } 
    else {
      // The validator that failed has already logged and reported its own message.
      validationError = true;
    }
    
    if(validationError) {
      // Replaces the default result so every validation failure returns the OPERATION_FAILED
      // outcome.
      result = new OperationResult(MessageKeys.OPERATION_FAILED);
    }

    return result;
  }

}
