/*
 * Builds the data values of a list-style control from the rows of a data view. buildColumns scans
 * the view with a full-range cursor, taking keys from the second field and display texts from the
 * first field, and createDataValues then turns the collected lists into names, labels, null flags
 * and a data type. When the view defines a single field, that field serves as both key and display
 * column.
 */
package com.torrazo.richclient.local.data;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.view.DataView;
import com.torrazo.richclient.local.data.view.boundaries.RangeBoundary;
import com.torrazo.unipaas.management.data.DataValues;
import com.torrazo.unipaas.management.data.DataValuesBuilder;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;
import com.torrazo.util.FlagSet;
import com.torrazo.util.ValueSet;

import java.util.ArrayList;
import java.util.EnumSet;

public class ViewParamsBuilder extends DataValuesBuilder {

  static FlagSet BUFFER_SIZE  = new FlagSet(268435456);
  private DataView dataView;
  /**
   * Filled by buildColumns with the formatted first-column text of each kept row and passed to
   * applyNames.
   */
  public ArrayList valueList; // labels
  /**
   * Filled by buildColumns with the raw second-column value of each kept row and passed to
   * applyLabels.
   */
  public ArrayList keyList; // values  
  public DataType fieldType;
  public ArrayList flagList;
  private FieldDefinition firstColumn;
  private FieldDefinition secondColumn;

  
  public ViewParamsBuilder(DataView view) {
    dataView = view;
    firstColumn = view.getDefinition().getFields().get(0);
    if (view.getDefinition().getFields().size() > 1) {
      secondColumn = view.getDefinition().getFields().get(1);
    }
    else {
      secondColumn = firstColumn;
    }
  }

  @Override
  public DataValues createDataValues() {
    // The lists are created only by buildColumns, so it must run before they are converted to
    // arrays.
    buildColumns();
    DataValues result = newDataValues(false);
    applyFlags(result, BUFFER_SIZE.getValue());
    applyDataType(result, fieldType);
    applyNames(result, (String[])valueList.toArray(new String[valueList.size()]));
    applyLabels(result, (String[])keyList.toArray(new String[keyList.size()]));
    applyNullFlags(result, (Boolean[])flagList.toArray(new Boolean[flagList.size()]));
    return result;
  }
  
 
  /**
   * A null value becomes the field's null display text; any other value goes through a picture
   * built from the field's name, type and length. An empty result is replaced by a single space.
   */
  String formatValue(DataValue dataValue) {
    String result;
    if (dataValue.isNull()) {
      result = firstColumn.getNullDisplay();
    }
    else {
      int fieldLength = firstColumn.getLength();
      Picture picture = new Picture(firstColumn.getName(), DataType.fromCode(firstColumn.getAttr()), fieldLength);
      result = FormatterRegistry.getInstance().format(dataValue.getValue().toString(), "", picture, fieldLength, false).trim();
    }
    return  StringHelper.isEmpty(result) ? " " : result;
  }

  void buildColumns() {
    ValueSet set = new ValueSet();
    valueList = new ArrayList(); // labels
    keyList = new ArrayList(); // values
    flagList = new ArrayList();
    // Stays NONE when the cursor yields no rows.
    fieldType = DataType.NONE;
    GatewayKey startKey = new GatewayKey(true);
    // Sets boundaries from a fresh start key over the whole range before reading.
    dataView.setBoundaries(false, startKey, EnumSet.of(RangeBoundary.RANGE));
    while (dataView.getCursor().hasNext()) {
      fieldType = DataType.fromCode(secondColumn.getAttr());
      DataValue dataValue = dataView.getDataValue(secondColumn);
      // Null key values are skipped, as are values the set reports as already present, and each
      // kept row gets a false null flag.
      if (!dataValue.isNull() && !set.containsValue(dataValue)) {
        flagList.add(false);
          
        keyList.add(dataValue.getValue().toString());
        valueList.add(formatValue(dataView.getDataValue(firstColumn)));
        set.add(dataValue.getKey());
      }
    }
    // Rewinds the cursor once the scan ends.
    dataView.resetCursor();
  }

}
