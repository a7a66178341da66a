/*
 * Turns one task range into pending work on the local data. The field is chosen by the range's row
 * number, and editable or required fields queue the range itself among the pending removals. Other
 * fields queue a gateway range whose key and lower and upper bounds come from the field's
 * definition and the range's values.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommand;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRangeBound;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.richclient.tasks.TaskRange;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;

/**
 * 
 * Queues a task range in the local data: as a gateway range,
 * or in the pending removals for editable or required fields.
 *
 */
public class SetRangeCommand extends BaseCommand {

  protected int rowIndex;
  protected TaskRange rangeSpec;

  public SetRangeCommand(ClientToServerCommand command) {
    super(command);
    // Row numbers start at 1 and field indexes at 0, so row 3 selects field 2.
    this.rowIndex = (int)command.getRange().getRowNumber() - 1;
    this.rangeSpec = command.getRange();
  }

  
  /**
   * An unbounded side gets type RANGE_NO_VAL and a null value; a bounded side gets RANGE_PARAM,
   * with a null value when no source value is given.
   */
  private void applyRangeValue(GatewayRangeBound target, DataType dataType, boolean isNo, String sourceValue, int length, char padChar) {
    if (isNo) {
      target.setType(RangeType.RANGE_NO_VAL);
      target.getValue().setNull(true);
    }
    else {
      if (sourceValue == null) {
        target.getValue().setNull(true);
      }
      else {
        if (dataType == DataType.ALPHA || dataType == DataType.UNICODE) {
          // Here useRawValue is false, so text values are stored unformatted; subclasses returning
          // true route them through the formatter first.
          if (useRawValue()) {
            target.getValue().setValue(FormatterRegistry.format(sourceValue , dataType, padChar, length));
          }
          else {
            target.getValue().setValue(sourceValue);
          }
          // Text values are then padded with the bound's pad character.
          target.getValue().setValue(StringUtil.pad((String)target.getValue().getValue(), length, padChar));       
        }
        else {
          // Values of any other type always go through the formatter.
          target.getValue().setValue(FormatterRegistry.format(sourceValue , dataType, padChar, length));
        }
      }
      target.setType(RangeType.RANGE_PARAM);
    }
  }
  
  public GatewayRange buildRange(TaskRange rangeSpec, FieldAccessor dataElement) {
    GatewayRange range = new GatewayRange(); 
    range.setKey(getView().getKeyBuilder().buildKey(dataElement.getMaxLength())); 
    // The minimum uses char 0 and the maximum char 65535 as pad characters, the lowest and highest
    // char values.
    applyRangeValue(range.getMin(), dataElement.getType(), rangeSpec.isLowUnbounded(), rangeSpec.getLowValue(),dataElement.getIndex(), (char)0);
    applyRangeValue(range.getMax(), dataElement.getType(), rangeSpec.isHighUnbounded(), rangeSpec.getHighValue(),dataElement.getIndex(), (char)65535);
    return range;
  }

  protected boolean useRawValue() {
    return false;
  }
  
  @Override
  public OperationOutcome execute() {
    FieldAccessor dataElement = getView().getFields().get(rowIndex);
    // Editable or required fields get the task range as is; only other fields get a built gateway
    // range.
    if (dataElement.isEditable() || dataElement.isRequired()) {
      getLocalData().getPendingRemoves().add(rangeSpec);
    }
    else {
      getLocalData().getPendingAdds().add(buildRange(rangeSpec, dataElement));
    }
    
    return new OperationResult();
  }
}
