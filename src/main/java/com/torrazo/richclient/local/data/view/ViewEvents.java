package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.data.LocalDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes of the views posted while a command runs: held while suspended, dispatched after.
 */
public class ViewEvents {
  private LocalDataManager owner;
  private boolean suspended;
  private final List<Runnable> pending = new ArrayList<Runnable>();

  public void setOwner(LocalDataManager owner) {
    this.owner = owner;
  }

  public void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  public void post(Runnable event) {
    // Events queue in posting order while suspended. Otherwise they run at once on the caller's
    // thread.
    if (suspended) {
      pending.add(event);
    }
    else {
      event.run();
    }
  }

  public void dispatch() {
    // Events posted while dispatching are appended and run in the same loop. Dispatching does not
    // clear the suspended flag.
    while (!pending.isEmpty()) {
      pending.remove(0).run();
    }
  }

  /** the positions of the task's records */
  public RowIndex getRowIndexes() {
    // Requires setOwner to have been called first.
    return owner.getRootView().getKeyBuilder();
  }
}
