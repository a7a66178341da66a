/*
 * Finds, for incremental locate, the key of the view record that matches the typed text.
 * setLocalData must be called before process, which reads the root view's field at the request's
 * field index, turns the text into locate ranges and asks the view to locate them. The key it gets
 * back is kept for getMatch, and the task is only held for callers.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.InputRequest;
import com.torrazo.richclient.local.data.LocalDataManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.local.data.view.boundaries.BoundaryCollector;
import com.torrazo.richclient.local.data.view.boundaries.RangeBoundary;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.richclient.local.data.view.rangedatabuilder.LocateRangeDataBuilder;
import com.torrazo.richclient.tasks.ClientTask;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Incremental locate: finds the first record of the task's view, within its ranges, whose
 * input field starts with the typed text.
 */
public class InputProcessor {

  private final InputRequest request;
  private final String text;
  private LocalDataManager localData;
  private ClientTask task;
  /**
   * The key found by the last process call; null before process has run.
   */
  private GatewayKey match;

  public InputProcessor(InputRequest request, String text) {
    this.request = request;
    this.text = text;
  }

  public void setLocalData(LocalDataManager localData) {
    this.localData = localData;
  }

  public void setTask(ClientTask task) {
    this.task = task;
  }

  public void process() {
    DataView view = localData.getRootView();
    FieldAccessor field = view.getFields().get(request.getFieldIndex());
    // The builder is given just the RANGE boundary kind.
    ArrayList<GatewayRange> ranges = new LocateRangeDataBuilder(new BoundaryCollector(view), text, field)
        .buildRangeData(EnumSet.of(RangeBoundary.RANGE));
    match = view.locate(ranges);
  }

  public GatewayKey getMatch() {
    return match;
  }

  public ClientTask getTask() {
    return task;
  }
}
