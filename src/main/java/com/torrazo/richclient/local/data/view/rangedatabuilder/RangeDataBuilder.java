package com.torrazo.richclient.local.data.view.rangedatabuilder;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Builds the ranges of a view from the given boundary sources.
 */
public interface RangeDataBuilder {
  ArrayList buildRangeData(EnumSet sources);
}
