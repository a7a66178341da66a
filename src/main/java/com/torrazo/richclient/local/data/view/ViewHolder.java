package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.rt.RuntimeRow;
import com.torrazo.richclient.tasks.ClientTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the views of a task's local data from their definitions: the root view, and a view per
 * row of the task's data controls.
 */
public class ViewHolder {
  private ViewDefinition rootDefinition;
  private final Map<RuntimeRow, ViewDefinition> definitions = new HashMap<RuntimeRow, ViewDefinition>();

  public void setRootDefinition(ViewDefinition rootDefinition) {
    this.rootDefinition = rootDefinition;
  }

  public void register(RuntimeRow row, ViewDefinition definition) {
    // Registering the same row again replaces its definition.
    definitions.put(row, definition);
  }

  public ViewRoot createRoot(ClientTask task) {
    if (rootDefinition == null) {
      throw new IllegalStateException("no local data source for task " + task);
    }
    // Each call builds a new view, which also becomes the definition's current view.
    return new ViewRoot(rootDefinition);
  }

  public DataView createView(RuntimeRow row) {
    ViewDefinition definition = definitions.get(row);
    if (definition == null) {
      throw new IllegalStateException("no local data source for row " + row);
    }
    // Each call returns a new DataView, so callers must keep the one they use.
    return new DataView(definition);
  }
}
