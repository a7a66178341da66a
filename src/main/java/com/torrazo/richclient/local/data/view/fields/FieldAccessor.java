package com.torrazo.richclient.local.data.view.fields;

import com.torrazo.richclient.rt.Boundary;
import com.torrazo.util.DataType;

/**
 * Provides access to the properties and the value of a data view field.
 * See {@link FieldAdapter} for the default implementation.
 */
public interface FieldAccessor {
  void setModified(boolean updateOnly);
  
  boolean isEditable();

  boolean isRequired();
  
  int getLength();
  int getMaxLength();
  Boundary getArgument();
  Boundary getTask();
  DataType getType();
  String getName();
  
  String getDisplayValue();
  
  boolean isBlank();
  
  boolean isHidden();
  
  /**
   * In FieldAdapter, read-only is also true whenever isEditable is false, so these two values are
   * not independent.
   */
  boolean isReadOnly();
  
  int getIndex();
  
  void refresh();
  
  public boolean isEnabled(); 
}
