package com.torrazo.richclient.local.data;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.data.TaskDataView;
import com.torrazo.richclient.local.ErrorHandling.ErrorHandler;
import com.torrazo.richclient.local.ErrorHandling.ErrorResult;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.data.commands.BaseCommand;
import com.torrazo.richclient.local.data.commands.CommandDispatcher;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.local.data.view.ViewEvents;
import com.torrazo.richclient.local.data.view.ViewHolder;
import com.torrazo.richclient.local.data.view.ViewRoot;
import com.torrazo.richclient.local.data.view.ViewState;
import com.torrazo.richclient.rt.RuntimeRow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.sort.TaskSorter;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;
import com.torrazo.util.FlagSet;
import com.torrazo.util.Logger;
import com.prirara.java.elemnts.ValueHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LocalDataManager extends LocalDataBase {

  public static final Picture NUMERIC_PICTURE = new Picture("N6", DataType.NUMERIC, 0);
  
  Hashtable dcValues = new Hashtable();
  
  private CommandDispatcher commandRegistry = new CommandDispatcher();
  private LocalContext context;
  private ViewState viewState;
  private ViewHolder viewContainer;
  private ViewRoot rootView;
  private ViewEvents viewEvents;

  private FlagSet tracker;

  private List pendingAdds;

  private List pendingRemoves;

  private ArrayList primaryList;

  private ArrayList secondaryList;
  private TaskSorter sorter;
  
  private ErrorHandler errorHandler;
  private String label;
  private int position;

  public LocalDataManager(ClientTask task) {
    super(task);
    commandRegistry.setOwner(this);
    viewState = new ViewState();
    viewContainer = new ViewHolder();
    tracker = new FlagSet();
    viewEvents = new ViewEvents();
    viewEvents.setOwner(this);
    errorHandler = new ErrorHandler();
    errorHandler.setOwner(this);
    pendingAdds = new ArrayList();
    pendingRemoves = new ArrayList();
    setPrimaryList(new ArrayList());
    setSecondaryList(new ArrayList());
  }

  private void setPrimaryList(ArrayList primaryList) {
    this.primaryList = primaryList;
  }

  private void setSecondaryList(ArrayList secondaryList) {
    this.secondaryList = secondaryList;
  }

  public ErrorHandler getErrorHandler(){
    return errorHandler;
  }
  
  @Override
  public GatewayResult loadRecords(List rows) {
    GatewayResult result = new GatewayResult();
    for (Object row : rows) {
      DataView view = viewContainer.createView((RuntimeRow)row);
      result = rootView.loadView(view, new ViewParamsBuilder(view));
      if (!result.isSuccess()) {
        break;
      }
    }
    return result;
  }

  @Override
  public OperationResult executeCommand(Command request) {

    BaseCommand command = commandRegistry.createCommand(request);
    viewEvents.setSuspended(true);
    OperationOutcome outcome = command.execute();
    viewEvents.setSuspended(false);
    viewEvents.dispatch();
    
    OperationResult result = new OperationResult(outcome);
    if (!result.isOk()) {
      ErrorResult errorResult = getErrorHandler().handle(result);
      if (errorResult != null && errorResult.shouldRetry()) {
        getTask().handleResult(result, false);
      }
    }
    
    return result;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setContext(LocalContext ctx) {
    this.context = ctx;
  }

  public void putDcValue(DcKey key, int EOFDCHandler){
    dcValues.put(key, EOFDCHandler);
  }
  
  public void initView(ClientTask task) {
    rootView = viewContainer.createRoot(task);
    rootView.init(task.getSortTask());
  }

  public void setSorter(TaskSorter sorter) {
    this.sorter = sorter;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean reuseDcValues(DcKey key, ValueHolder result) {
    boolean found = false;
    if (findDcValues(key, result)) {
      Logger.getInstance().debug("Reusing DC values");
      found = true;
    }
    else {
      Logger.getInstance().debug("Did not find existing DC values");
    }
    return found;
  }
  
  /**
   * The local store of the task's data: the client's, unless another was set
   */
  public LocalContext getContext() {
    return context != null ? context : ClientManager.getInstance().getLocalStore();
  }

  public final boolean findDcValues(DcKey key, ValueHolder result){
    boolean res = false;
    if (dcValues.containsKey(key)){
      result.value = dcValues.get(key);
      res =true;
    }

    return res;
  }

  public int getPosition() {
    return position;
  }

  public ViewRoot getRootView() {
    return rootView;
  }

  public ViewState getViewState() {
    return viewState;
  }

  public ViewEvents getViewEvents() {
    return viewEvents;
  }

  @Override
  public int getRowNumber() {
    DataRecord record = ((TaskDataView)getTask().getDataView()).getCurrRecChecked();
    GatewayKey key = getRootView().getKeyBuilder().buildKey(record);
    return getViewEvents().getRowIndexes().getTable().indexOf(key) + 1;
  }

  public ViewHolder getViewContainer() {
    return viewContainer;
  }

  public FlagSet getTracker(){
    return tracker;
  }
  
  public List getPendingAdds() {
    return pendingAdds;
  }

  public List getPendingRemoves() {
    return pendingRemoves;
  }

  public ArrayList getPrimaryList() {
    return primaryList;
  }

  public ArrayList getSecondaryList() {
    return secondaryList;
  }
 
  @Override
  public boolean isEmpty() {
    return !hasPendingRows();
  }

  public boolean hasPendingRows() {
    return getPrimaryList().size() > 0 || getSecondaryList().size() > 0;
  }

  public TaskSorter getSorter() {
    return this.sorter;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public void clearCache() {
    getViewState().reset();
    dcValues.clear();
  }

  public void clearPending() {
    pendingAdds.clear();
    pendingRemoves.clear();
  }

  public void clearLists() {
    getPrimaryList().clear();
    getSecondaryList().clear();
  }
}
