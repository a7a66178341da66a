/*
 * Turns a view's boundaries into gateway ranges: for each boundary, the chosen sources decide
 * whether its lower limit, upper limit, both or neither are built, and each built range is tagged
 * with the boundary's column position.
 */
package com.torrazo.richclient.local.data.view.boundaries;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.view.DataView;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Collects the ranges of a view's boundaries: the lower limits for its range, the upper limits for its locate.
 */
public class BoundaryCollector {
  private final DataView dataView;

  public BoundaryCollector(DataView dataView) {
    this.dataView = dataView;
  }

  public DataView getDataView() {
    return dataView;
  }

  public ArrayList<GatewayRange> collect(EnumSet<RangeBoundary> sources) {
    ArrayList<GatewayRange> ranges = new ArrayList<GatewayRange>();
    for (ViewBoundaries boundaries : dataView.getBoundaries()) {
      // A null bound adds nothing for its source; with both sources and both bounds set, one
      // boundary adds two ranges, lower first.
      if (sources.contains(RangeBoundary.RANGE) && boundaries.getLowerBound() != null) {
        ranges.add(withColumn(boundaries.buildLowerLimit(), boundaries));
      }
      if (sources.contains(RangeBoundary.LOCATE) && boundaries.getUpperBound() != null) {
        ranges.add(withColumn(boundaries.buildUpperLimit(), boundaries));
      }
    }
    return ranges;
  }

  private static GatewayRange withColumn(GatewayRange range, ViewBoundaries boundaries) {
    // Sets the index on the range the boundary built and returns that same object.
    range.setIndex(boundaries.getPosition());
    return range;
  }
}
