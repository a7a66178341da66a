package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.data.DataRecord;

/**
 * Called for each record a task request runs on: binds the record to the command's data source.
 */
public class ExecuteCallback {

  private final DataViewToDataSourceCommand command;

  public ExecuteCallback(DataViewToDataSourceCommand command) {
    this.command = command;
  }

  public void execute(DataRecord record) {
    // Passes each record to the command given at construction, which does the binding.
    command.bindData(record);
  }
}
