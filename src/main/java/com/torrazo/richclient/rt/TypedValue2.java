/*
 * Keeps the latest text and data type passed to onChange. Only the text has a getter, so the
 * stored type cannot be read back.
 */
package com.torrazo.richclient.rt;

import com.torrazo.util.DataType;

public class TypedValue2 implements ChangeListener {

  private String text;
  private DataType type;

  public String getText() {
    return text;
  }

  public void setType(DataType type) {
    this.type = type;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public void onChange(String text, DataType type) {
    setText(text);
    setType(type);
  }
}
