package com.torrazo.richclient.local.data;

/**
 * Identifies the values of a data control (a combo or list over a local table): the control
 * and the text of the range its values were read with.
 */
public class DcKey {
  private final int controlId;
  private final String range;

  public DcKey(int controlId, String range) {
    this.controlId = controlId;
    // A null range becomes the empty text, so equals and hashCode need no null checks and a null
    // range matches an empty one.
    this.range = range == null ? "" : range;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DcKey)) {
      return false;
    }
    DcKey other = (DcKey)obj;
    return other.controlId == controlId && other.range.equals(range);
  }

  @Override
  public int hashCode() {
    return controlId * 31 + range.hashCode();
  }
}
