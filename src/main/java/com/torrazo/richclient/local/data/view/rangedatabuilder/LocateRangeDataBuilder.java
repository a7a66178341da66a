package com.torrazo.richclient.local.data.view.rangedatabuilder;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.local.data.view.boundaries.BoundaryCollector;
import com.torrazo.richclient.local.data.view.boundaries.RangeBoundary;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Locate range data builder. It builds a range according to a locate text for the
 * field given by a FieldAccessor.<br>
 * The range boundaries themselves are collected through the {@link BoundaryCollector}
 * supplied during initialization; the locate range is added to them. See
 * {@link com.torrazo.richclient.local.data.view.rangedatabuilder.LocateRangeDataBuilder#buildRangeData}.
 */
public class LocateRangeDataBuilder implements RangeDataBuilder {
  private BoundaryCollector boundaries; 
  /** locate text to use */
  private String locateText;
  private FieldAccessor fieldAccessor;
  
  /**
   * Constructor
   * 
   * @param locateText - locate text to use
   */
  public LocateRangeDataBuilder(BoundaryCollector boundaries, 
                                String locateText, 
                                FieldAccessor fieldAccessor) { 
    this.boundaries = boundaries;
    this.locateText = locateText;
    this.fieldAccessor = fieldAccessor;
  }
  
  
 /**
  * Constructs range for the given locate text.
  * 
  * @param locateText
  *    - locate text
  * @return
  *    - built range
  */
  private GatewayRange buildRange (String locateText) {

    // represents the range
    GatewayRange range = null;
    DataValue upperBoundValue = null;
    DataValue lowerBoundValue = null;

    // get range index
    int index = boundaries.getDataView().indexOf(fieldAccessor.getMaxLength());

    range = new GatewayRange();
    
    // set range index
    range.setIndex(index); 

    // parse text to correct type
    Object locateValue = convertLocateValue(fieldAccessor.getType(), locateText, 
        fieldAccessor.getIndex(), fieldAccessor.getName());
    
    // in case of alpha field pad from the right with NUL chars
    Object lowerValue = locateValue;
    // The lower bound is padded with NUL, the lowest char, so values that start with the locate
    // text sort at or above it. For example, "AB" with length 4 gives "AB\0\0".
    if (fieldAccessor.getType() == DataType.ALPHA || fieldAccessor.getType() == DataType.UNICODE)
      lowerValue = StringUtil.padString((String) locateValue, fieldAccessor.getIndex(), '\0');
    
    // construct data value for lower bound range
    lowerBoundValue = new DataValue();
    lowerBoundValue.setValue(lowerValue);
    lowerBoundValue.setNull(false); // It is not null value
    // set lower bound
    range.getMin().setValue(lowerBoundValue);
    range.getMin().setType(RangeType.RANGE_PARAM);
    
    // Alpha fields get their NUL chars replaced and are padded from the right with \uffff chars
    // for the upper bound
    Object upperValue = locateValue;
    if (fieldAccessor.getType() == DataType.ALPHA || fieldAccessor.getType() == DataType.UNICODE) {
      upperValue = StringUtil.padString(((String) locateValue).replace('\0', '\uffff'), fieldAccessor.getIndex(), '\uffff');
    }

    // construct data value for upper bound range
    upperBoundValue = new DataValue();
    upperBoundValue.setValue(upperValue);
    upperBoundValue.setNull(false);  // It is not null value
    // set upper bound
    range.getMax().setValue(upperBoundValue);
    // Both bounds are always explicit non-null parameter values.
    range.getMax().setType(RangeType.RANGE_PARAM);
    
    return range;
  } // buildRange
  
  
  /**
   * Converts locate value from string format to the field's type
   * @param type
   *     - type of the field
   * @param locateValue
   *     - value to convert
   * @param length
   *     - length to pad alpha values to
   * @param name
   *     - picture of numeric values
   * @return
   *     - converted value
   */
  private Object convertLocateValue (DataType type, String locateValue, int length, String name) {
    Object locateValueDisplay = locateValue;
    
    // Only alpha, unicode and numeric fields are handled. For any other type the assertion fails,
    // and if Assert.check returns, the raw string comes back unchanged.
    switch (type) {
      case ALPHA:
      case UNICODE:       
        locateValueDisplay = StringHelper.padTo(locateValue, length, '\0');
        break;

      case NUMERIC:
        // The text is parsed with the field's picture from getName, so the bounds hold a number
        // rather than text.
        locateValueDisplay = new BcdDecimal(locateValue, new Picture(name, DataType.NUMERIC, 0), 0);
        break;

      default:
        Assert.check("Unhandled case in incremental locate", false);
        break;
    }
    
    return locateValueDisplay;
    
  } // convertLocateValue


  @Override
  public final ArrayList buildRangeData (EnumSet sources) {
    // The RANGE boundaries are collected first and the locate range is appended last, so the list
    // always holds at least the locate range.
    final ArrayList gwRange = boundaries.collect(EnumSet.of(RangeBoundary.RANGE)); 
    // represents the range
    GatewayRange range = null;
    
    range = buildRange(locateText);
    
    gwRange.add(range);

    return gwRange;
  }
}
