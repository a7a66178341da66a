package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.data.ViewParamsBuilder;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.tasks.sort.TaskSorter;

import java.util.ArrayList;
import java.util.List;

/**
 * The task's main view of its local data, ordered by the task's sort when one is set; it loads
 * the values of the views of the task's data controls.
 */
public class ViewRoot extends DataView {
  private final List<DataView> views = new ArrayList<DataView>();

  public ViewRoot(ViewDefinition definition) {
    super(definition);
  }

  /**
   * Orders the view by the virtual key of the task's sort
   */
  public void init(TaskSorter sorter) {
    // A null or empty sorter leaves the sort key unset, so the view keeps the table's key order.
    if (sorter != null && sorter.size() > 0) {
      setSortKey(new ViewKeyBuilder(getDefinition(), sorter).buildKey());
    }
  }

  /**
   * Reads the values of a view with its builder
   */
  public GatewayResult loadView(DataView view, ViewParamsBuilder params) {
    GatewayResult result = new GatewayResult();
    try {
      // The view is recorded only when its values were built. A failure is returned as SQL_ERROR
      // with the exception's message instead of being thrown.
      view.setValues(params.createDataValues());
      views.add(view);
    }
    catch (RuntimeException e) {
      result.setStatus(GatewayStatus.SQL_ERROR);
      result.setErrorMessage(e.getMessage());
    }
    return result;
  }

  public List<DataView> getViews() {
    return views;
  }
}
