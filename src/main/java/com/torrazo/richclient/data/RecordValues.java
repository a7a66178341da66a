package com.torrazo.richclient.data;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDescriptor;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.data.RecordField;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

import java.util.ArrayList;

public class RecordValues extends DataRecord {

  /**
   * Sized from the field definition count when the record is created. getFieldValue2 returns null
   * for indexes outside it.
   */
  private Object[] fieldValues = new Object[getFieldDefinitions().getSize()]; // length should be equal to the number of fields
  private ArrayList columnDescriptors;

  public RecordValues(Object viewCounterId, ArrayList columnDescriptors) {
    super(viewCounterId);
    this.columnDescriptors = columnDescriptors;
  }

  //
  // convert the raw data to the fields' values and keep them in the values
  // array, using the null flags string for each field's flags
  //
  @Override
  protected void setRawData(byte[] rawData, String nullFlags) {
    boolean isLinkedCalc;
    int fldDefsIndex, startIndex, valuesIndex, nullsIndex, fieldCount;
    FieldDefinition fldDef;
    FieldDescriptor fd;
    int offset = 0;
    int fldDescrIndex = 0;
    byte nullFlag;
    Object fldVal;

    // Values and flags are stored from the start index on, one per field, while the nullFlags
    // string is read from its first position.
    startIndex = getStartIndex(false);
    fieldCount = getFieldCount(false);
    fldDefsIndex = 0;
    valuesIndex = startIndex;
    nullsIndex = startIndex;

    for (; fldDefsIndex < fieldCount; ++fldDefsIndex, valuesIndex++, nullsIndex++) {
      // get the definition of the field that corresponds to the current index
      fldDef = getFieldDefinitions().getField(startIndex);

      // convert the null flags given as a string to flag bytes
      if ((byte) nullFlags.charAt(fldDefsIndex) == '.')
        fieldFlags[nullsIndex] = 0;
      else if ((byte) nullFlags.charAt(fldDefsIndex) == '/')
        fieldFlags[nullsIndex] = 1;
      else {
        String str = nullFlags.substring(fldDefsIndex * 2, fldDefsIndex * 2 + 2);
        fieldFlags[nullsIndex] = (byte) StringHelper.parseInt(str, 16); // string to byte
      }

      // check if the current field is linked (its flag has the 0x20 bit on)
      isLinkedCalc = (0x20 == (byte) (fieldFlags[nullsIndex] & 0x20));

      // clear the link bit
      nullFlag = (byte) (fieldFlags[nullsIndex] & ~0x20);
      // The stored and the original flags never keep the 0x20 link bit.
      fieldFlags[nullsIndex] = nullFlag;
      originalFlags[nullsIndex] = fieldFlags[nullsIndex];

      if (isLinkedCalc) { // the field is linked
        // A linked field with flag bit 1 takes its default value. Otherwise it takes the saved
        // record's value at the same index.
        if (1 == (byte) (fieldFlags[nullsIndex] & 1))
          fldVal = fldDef.getDefaultValueString();
        else
          // get the linked field to get the data value
          fldVal = valueSource.getSavedRec().getFieldValue(nullsIndex);

      }
      else { // not linked
        // Only fields that are not linked use a column descriptor and raw bytes, so the descriptor
        // index and the offset move forward only here.
        fd = (FieldDescriptor) columnDescriptors.get(fldDescrIndex);
        // The holder passes the offset in, and readValue leaves the offset just past the value it
        // read.
        ValueHolder offst = new ValueHolder(offset);

        fldVal = RecordField.readValue(rawData, DataType.fromCode(fd.getType()), fd.getLength(), BlobType.fromInt(fd.getDecimals()),
            offst);
        // To update offset from offst
        offset = (Integer) offst.value;
        ++fldDescrIndex;
      }

      fieldValues[valuesIndex] = fldVal;

      startIndex++;
    }

    try {
      // Defaults are set once all values are in place. A failure is printed and not passed on.
      initDefaults(false, false);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final Object getFieldValue2(int index) {
    return (index >= 0 && index < fieldValues.length ? fieldValues[index] : null);
  }

}
