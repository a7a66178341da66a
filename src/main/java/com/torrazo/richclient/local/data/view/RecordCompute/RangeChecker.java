package com.torrazo.richclient.local.data.view.RecordCompute;

import com.torrazo.unipaas.management.data.Field2;

/**
 * Checks whether a record is within a view's range.
 */
public abstract class RangeChecker {
  /**
   * Failures show in the result's status, and NONE means the record passed.
   */
  public abstract ValidationResult validateRange(Field2 field, boolean checkRequired, boolean checkRange, boolean showErrorMessage);
}
