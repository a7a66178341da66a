/*
 * Adapts a DataElement to the FieldAccessor interface. Each accessor forwards to one call on the
 * element held in dataField, and no method translates the result. Every method except setDataField
 * reads that element, so setDataField must run first; until then getDataField returns null and
 * each forwarding call throws a NullPointerException.
 */
package com.torrazo.richclient.local.data.view.fields;

import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.util.DataType;

/**
 * Default FieldAccessor implementation, delegating every call to its data element.
 */
public class FieldAdapter implements FieldAccessor {  
  private DataElement dataField;

  public final DataElement getDataField() {
    return dataField;
  }

  public final void setDataField(DataElement field) {
    dataField = field;
  }
  
  @Override
  public final void setModified(boolean init) {
    // The flag passes unchanged to refreshValue on the element.
    getDataField().refreshValue(init);
  }

  @Override
  public final boolean isEditable() {
    return getDataField().isVirtualField();
  }

  @Override
  public final boolean isRequired() {
    return getDataField().isLinkFieldFlag();
  }

  @Override
  public final int getLength() {
    return getDataField().getLinkIndex();
  }

  @Override
  public final int getMaxLength() {
    return getDataField().getMaxLength();
  }

  @Override
  public final Boundary getArgument() {
    return getDataField().getRange();
  }

  @Override
  public final Boundary getTask() {
    // Reads the element's locator field directly rather than through a getter.
    return getDataField().locator;
  }

  @Override
  public final DataType getType() {
    return getDataField().getDataType();
  }

  @Override
  public String getName() {
    return getDataField().getPicture();
  }
  
  /**
   * Text representation of the data element's current value.
   */
  @Override
  public final String getDisplayValue() {
    return getDataField().getValueAsString(false);
  }

  @Override
  public boolean isBlank() {
    return getDataField().isLinkedOrExp();
  }

  @Override
  public final boolean isHidden() {
    return getDataField().needsSave();
  }

  @Override
  public final boolean isReadOnly() {
    // True when the element reports isLinkVirtual, or when isEditable, which is isVirtualField, is
    // false.
    return getDataField().isLinkVirtual() || !isEditable();
  }

  @Override
  public int getIndex() {
    return getDataField().getSize();
  }
  
  @Override
  public void refresh() {
    // Any exception from loadFromBuffer is printed and swallowed, so refresh never throws and
    // callers cannot tell that the load failed.
    try {
      getDataField().loadFromBuffer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public boolean isEnabled(){
    return getDataField().hasInitExp();
  }
  
}
