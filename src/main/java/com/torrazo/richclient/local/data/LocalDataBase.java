package com.torrazo.richclient.local.data;

import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.RequestScope;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.util.OperationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The local data of a task: runs the task's local commands, and queues the commands
 * that go to the server.
 */
public abstract class LocalDataBase {

  private final ClientTask task;
  /**
   * Commands queued for the server; getCommands returns this list itself, so changes made through
   * it reach the queue.
   */
  private final List<Command> commands = new ArrayList<Command>();
  private final RemoteExecutor remoteExecutor = new RemoteExecutor();

  protected LocalDataBase(ClientTask task) {
    this.task = task;
  }

  public ClientTask getTask() {
    return task;
  }

  public abstract GatewayResult loadRecords(List rows);

  public abstract OperationResult executeCommand(Command request);

  public abstract int getRowNumber();

  /** true when the local data holds no rows */
  public abstract boolean isEmpty();

  /** the commands queued for the server */
  public List<Command> getCommands() {
    return commands;
  }

  public void addCommand(Command command) {
    commands.add(command);
  }

  /**
   * Runs a command of the server on the local data
   */
  public OperationResult process(Command command) {
    return executeCommand(command);
  }

  public RemoteExecutor getRemoteExecutor() {
    return remoteExecutor;
  }

  /**
   * Sends a command to the server at once, with the commands queued before it.
   */
  public class RemoteExecutor {
    public OperationResult execute(Command command) {
      // The command joins the active task's queue before the remote processor runs, so it goes out
      // with the commands queued before it, and only commands are sent.
      TaskManager.getInstance().getActiveTaskState().getCommandsQueue().addCommand(command);
      ClientMode.getProcessorForTarget(com.torrazo.richclient.ClientSource.REMOTE).execute(RequestScope.ONLY_COMMANDS);
      // Always a new OperationResult made here; it is not read from the server's answer.
      return new OperationResult();
    }
  }
}
