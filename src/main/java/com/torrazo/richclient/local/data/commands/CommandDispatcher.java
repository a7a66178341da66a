/*
 * Maps a request to the local command that carries it out. createCommand lends the owner set by
 * setOwner to a thread-local slot, which the chosen command's constructor reads through
 * creatingOwner, so setOwner must come first or new commands start with no local data.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommand;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerRequest;
import com.torrazo.richclient.commands.ClientToServer.InputRequest;
import com.torrazo.richclient.commands.ClientToServer.SqlExecuteCommand;
import com.torrazo.richclient.local.data.LocalDataManager;

/**
 * Makes the local command that carries out a request on a task's local data.
 */
public class CommandDispatcher {

  /** the local data whose command is being made: commands read it while they are constructed */
  private static final ThreadLocal<LocalDataManager> CREATING = new ThreadLocal<LocalDataManager>();

  private LocalDataManager owner;

  static LocalDataManager creatingOwner() {
    return CREATING.get();
  }

  public void setOwner(LocalDataManager owner) {
    this.owner = owner;
  }

  public BaseCommand createCommand(Command request) {
    CREATING.set(owner);
    try {
      return create(request);
    }
    finally {
      // Cleared in finally, so a failing constructor or an unmatched request leaves no owner on
      // the thread.
      CREATING.remove();
    }
  }

  private BaseCommand create(Command request) {
    BaseCommand command;
    // The checks run in order, so a request that is an instance of several of these types gets the
    // earliest branch.
    if (request instanceof SqlExecuteCommand) {
      command = new GatewayRequestCommand((SqlExecuteCommand)request);
    }
    else if (request instanceof InputRequest) {
      command = new InputCommand((InputRequest)request);
    }
    else if (request instanceof ClientToServerRequest) {
      command = new DataViewToDataSourceCommand((ClientToServerRequest)request);
    }
    else if (request instanceof ClientToServerCommand) {
      command = new SetRangeCommand((ClientToServerCommand)request);
    }
    else {
      // Any other request type has no local command.
      throw new IllegalArgumentException("no local command for " + request);
    }
    return command;
  }
}
