package com.torrazo.richclient.data;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.rt.RtSync;
import com.torrazo.unipaas.management.data.DataSet;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.data.FieldsTableBase;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

public class FieldsTable extends FieldsTableBase {
  private int     recordMainSize = -1;
  private int     recordSubSize;
  private boolean valid;

  //
  // Create a new FieldDef from the input xml record and add it into a list
  //
  private boolean addFieldRecord(String recordTypeName) {
    boolean isRecord = false;

    // check if this is a field record: type should be "fldh"
    if (recordTypeName != null && recordTypeName.equals("fldh")) {
      FieldDefinition fieldDef = createRecord();
      fields.add(fieldDef);
      isRecord = true;
    }
    return isRecord;
  }

  @Override
  protected FieldDefinition createField(DataSet dataSet2) {
    DataElement dataElement = new DataElement((DataView) dataSet2, fields.size());
    dataElement.loadFieldNameFromSource();
    return dataElement;
  }

  // Get the type of a field from the list
  protected DataType getFieldType(int index) {
    return getField(index).getEffectiveType();
  }

  public void readFields() {
    XmlReader reader = ClientManager.getInstance().getXmlParser();

    // collect all records from the input XML
    while (addFieldRecord(reader.getNextTag()))
      reader.setCurrIndex2EndOfTag();
  }

  public void setRecordSizes(int mainSize, int subSize) {
    if (mainSize < 0 && recordMainSize != -1)
      Logger.getInstance().writeError("in FieldsTable.setRMSize(): illegal record main size: " + mainSize);
    else if (recordMainSize >= 0)
      Logger.getInstance().writeError("in FieldsTable.setRMSize(): record main size already set !");
    else {
      recordMainSize = mainSize;
      recordSubSize = subSize;
    }
  }

  public void setValid(boolean isValid) {
    valid = isValid;
  }

  /**
   * sets the validity of the fields' values; with refresh the fields reload their values from the record
   */
  public void setValidity(boolean isValid, boolean refresh) {
    setValid(isValid);
    if (refresh)
      applyToEntries(false, false);
  }

  public void applyToEntries(boolean onServer, boolean updateRefresh) {
    for (FieldDefinition fd : fields) {
      ((DataElement) fd).resetRefresh(onServer, updateRefresh);
    }
  }

  // Create a single record
  protected FieldDefinition createRecord() {
    FieldDefinition fld = new FieldDefinition(fields.size());
    fld.loadFieldNameFromSource();
    return fld;
  }

  // get an array list containing the fields whose link index equals the given kind
  public ArrayList getFieldsOfKind(int fieldKind) {
    ArrayList fieldIdxList = new ArrayList();
    DataElement tmpField;
    for (FieldDefinition fd : fields)
      if ((tmpField = (DataElement) fd).getLinkIndex() == fieldKind)
        fieldIdxList.add(tmpField);
    return fieldIdxList;
  }

  public int getRecordMainSize() {
    return recordMainSize == -1 ? fields.size() : recordMainSize;
  }

  public int getRecordSubSize() {
    return recordSubSize;
  }

  // updated newly read value of all entries of 'this' table
  public void refreshEntries() {
    for (FieldDefinition fd : fields) {
      ((DataElement) fd).loadFromBuffer();
    }
  }

  public boolean isValid() {
    return valid;
  }

  // detach all entries of the fields table from the rt
  public void detachAll() {
    for (FieldDefinition fd : fields) {
      ((DataElement) fd).setLinkHandler((RtSync) null);
    }
  }

}
