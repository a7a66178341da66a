package com.torrazo.richclient.rt;

import com.prirara.java.elemnts.AttributeCollection;
import com.prirara.java.elemnts.AttributeEntry;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.data.FieldsTable;
import com.torrazo.richclient.exp.BooleanExpression;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.management.data.Field2;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;
import com.torrazo.util.EvaluationMode;
import com.torrazo.util.LinkMode;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.List;

/**
 * control / program variable link base class
 */
public abstract class ElementLink implements LinkEntry {
  public ArrayList entries;
  protected ClientTask task; // reference to owner task
  protected int id; // id of the link
  protected BooleanExpression condition;
  protected int keyId;
  protected int keyExpId;

  protected EvaluationMode evalMode;
  protected LinkMode linkMode;
  protected char direction;
  private int linkBeginAfterField;
  private String retVal = null; // name of the variable that holds the linked record
  private DataElement cachedRecord; // cached record of retVal

  /**
   * keyId starts at -1. The condition defaults to a constant true until a cndExp or tskCndRes
   * attribute loads one.
   */
  public ElementLink(ClientTask task) {
    this.task = task;
    keyId = -1;
    condition = new BooleanExpression(true);
  }

  /**
   * sets the attributes of the link from the given collection
   */
  public void loadAttributes(AttributeCollection attributes) {
    for (AttributeEntry attr : attributes) {
      String key = attr.getKey();
      String value = attributes.getValue(key);
      setAttribute(key, value);
    }
  }

  /**
   * copies the values of the link records into the given table
   */
  public void updateRecords(Field2 table) {
    // Each value and null state goes through computeValue before it is written. The table receives
    // the computed result, not the raw record value.
    for (DataElement rec : (List<DataElement>) getRecords()) {
      boolean isNull = rec.isLinkedOrExp();
      String val = rec.getValue(false);
      ValueHolder valHolder = new ValueHolder(val);
      ValueHolder nullHolder = new ValueHolder(isNull);
      rec.computeValue(valHolder, nullHolder);
      val = (String) valHolder.value;
      isNull = (Boolean) nullHolder.value;
      ((DataRecord) table).setFieldValueParsed(rec.getId(), isNull, val);
      rec.resetRefresh(true, false); // set the refresh flag
    } // looping on all records of this link
  } // updateRecords

  public void setBooleanValue(Field2 table, boolean value, boolean isNotNull) {
	  DataElement recToUpdate = getRecord();  // get the record that was linked to this array/var
	  if (recToUpdate != null) {
		  // the record may belong to a task other than the current one
		  boolean isSubFormRecord = recToUpdate.getTask() != getTask();  
		  // Events stay locked only while the value is set. Marking the record nullable and
		  // refreshing happen after the unlock.
		  ClientManager.getInstance().getEventManager().lockEvents();
		  // true is written as "1" and false as "0". Numeric records convert it through their own
		  // picture.
		  String val = value == true ? "1" : "0";
		  if (recToUpdate.getType() == DataType.NUMERIC) {
			  val = FormatterRegistry.getInstance().toNumeric(val, new Picture(recToUpdate.getPicture(), DataType.NUMERIC, 0), 0);
		  }
	      recToUpdate.setValue(val, false, isNotNull, false, false, isSubFormRecord);
		  ClientManager.getInstance().getEventManager().unlockEvents();
		  if (!isNotNull)
		   recToUpdate.markNullable();
		  recToUpdate.resetRefresh(true, false); // set the refresh flag
		  // Records owned by another task, such as a subform, are redisplayed explicitly.
		  if (recToUpdate.getTask() != getTask()) {
			  recToUpdate.refreshDisplay();
		  }
	  }
  }
  
  /**
   * Unknown attributes are logged as warnings and ignored. The single-char attributes read the
   * first character, so an empty value throws StringIndexOutOfBoundsException.
   */
  protected void setAttribute(String attribute, String value) {
    if (attribute.equals("id"))
      id = XmlReader.parseInt(value);

    else if (attribute.equals("key"))
      keyId = XmlReader.parseInt(value);

    else if (attribute.equals("key_exp"))
      keyExpId = XmlReader.parseInt(value);

    else if (attribute.equals("dir"))
      direction = value.charAt(0);

    else if (attribute.equals("cndExp")
        || attribute.equals("tskCndRes"))
      condition.load(task, value);

    else if (attribute.equals("retVal"))
      retVal = value;

    else if (attribute.equals("evalCondition"))
      evalMode = EvaluationMode.fromChar(value.charAt(0));

    else if (attribute.equals("linkmode"))
      linkMode = LinkMode.fromChar(value.charAt(0));

    else if (attribute.equals("linkBeginAfterField"))
      linkBeginAfterField = XmlReader.parseInt(value);

    else
      Logger.getInstance().logWarning(String.format("Unrecognized attribute: '%s'", attribute));

  }

  public abstract boolean evaluate(DataRecord masterRecord); // evaluates this link

  /**
   * get the datarecord / line-of-record representing this link
   */
  public DataElement getRecord() {
    // Looked up lazily and cached. A null lookup result is not cached, so it is retried on the
    // next call.
    if (cachedRecord == null && retVal != null)
      cachedRecord = getTask().getFieldByName(retVal); // get the
    // record associated with retVal
    return cachedRecord;
  }

  public int getLinkBeginAfterField() {
    return linkBeginAfterField;
  }

  public LinkMode getLinkMode() {
    return linkMode;
  }

  /**
   * The default id is 0, so this is true only if the 'id' attribute gave -1.
   */
  public boolean hasNoId() {
    return id == -1;
  }

  public ClientTask getTask() {
    return task;
  }

  /**
   * get the records of the task's fields table that represent this link
   */
  public List getRecords() {
    List records = ((FieldsTable) getTask().getDataView().getFieldsTable()).getFieldsOfKind(id); // records whose
    // kind is the id of this link
    return records;
  }

  /**
   * get id of link
   */
  public int getId() {
    return id;
  }

  public EvaluationMode getEvalMode() {
    return evalMode;
  }

  /**
   * Returns the current value of the condition expression, not whether a condition was loaded.
   */
  public boolean hasCondition() {
    return condition.getValue();
  }

}
