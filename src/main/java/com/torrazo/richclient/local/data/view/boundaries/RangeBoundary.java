package com.torrazo.richclient.local.data.view.boundaries;

/**
 * The sources of a view's ranges: the task's range, or its locate.
 */
public enum RangeBoundary {
  RANGE,
  LOCATE
}
