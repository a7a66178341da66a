/*
 * Holds a check's ErrorCode, starting at NONE; the result is valid only while the status stays
 * NONE.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

/**
 * The outcome of a record check.
 */
public class ValidationResult {
  private ErrorCode status = ErrorCode.NONE;

  public ErrorCode getStatus() {
    return status;
  }

  public void setStatus(ErrorCode status) {
    this.status = status;
  }

  public boolean isValid() {
    return status == ErrorCode.NONE;
  }
}
