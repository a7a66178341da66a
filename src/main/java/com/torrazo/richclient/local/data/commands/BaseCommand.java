package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.local.data.LocalDataManager;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.util.OperationOutcome;

/**
 * A command of a task's local data, made from the request that asks for it.
 */
public abstract class BaseCommand {

  private final Command request;
  private LocalDataManager localData;

  protected BaseCommand(Command request) {
    this.request = request;
    // Takes the local data that CommandDispatcher.createCommand set on this thread; a command made
    // outside it starts with null and needs setLocalData before getTask or getView.
    this.localData = CommandDispatcher.creatingOwner();
  }

  public abstract OperationOutcome execute();

  public Command getRequest() {
    return request;
  }

  public LocalDataManager getLocalData() {
    return localData;
  }

  public void setLocalData(LocalDataManager localData) {
    this.localData = localData;
  }

  protected ClientTask getTask() {
    return localData.getTask();
  }

  /** the task's view of its local data */
  protected DataView getView() {
    return localData.getRootView();
  }
}
