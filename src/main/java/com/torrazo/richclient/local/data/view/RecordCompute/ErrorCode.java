package com.torrazo.richclient.local.data.view.RecordCompute;

/**
 * Why a record failed a check.
 */
public enum ErrorCode {
  /**
   * NONE is the only code that ValidationResult.isValid accepts.
   */
  NONE,
  RANGE_FAILED,
  LOCATE_FAILED
}
