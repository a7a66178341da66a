package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.util.OperationOutcome;

/**
 * Moves the task's view to the record the command matched. A pending command is also kept
 * among the local data's pending requests, to be sent to the server.
 */
public abstract class ViewCommand extends BaseCommand {

  protected GatewayKey match;
  /**
   * Pending by default: unless setPendingFlag(false) is called, execute queues the request for the
   * server.
   */
  private boolean pending = true;

  protected ViewCommand(Command request) {
    super(request);
  }

  public void setPendingFlag(boolean pending) {
    this.pending = pending;
  }

  @Override
  public OperationOutcome execute() {
    GatewayResult result = new GatewayResult();
    // No match gives NO_RECORD; the view is not moved and nothing is queued.
    if (match == null) {
      result.setStatus(GatewayStatus.NO_RECORD);
      return result;
    }
    // Copied into a final local because the posted Runnable runs later and must use the key
    // matched now.
    final GatewayKey key = match;
    getLocalData().getViewEvents().post(new Runnable() {
      @Override
      public void run() {
        getView().setCurrentKey(key);
      }
    });
    if (pending) {
      getLocalData().getPendingAdds().add(getRequest());
    }
    return result;
  }
}
