/*
 * Holds a boundary's lower, upper and field indices and builds a Boundary whose data type and
 * length come from the matching field definition of a data source.
 */
package com.torrazo.richclient.rt;

import com.torrazo.richclient.local.data.DataSourceConfig;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.util.DataType;

/**
 * keeps boundary expression indices
 */
public class BoundaryIndex {
  private int upperIndex;
  private int lowerIndex;
  private int exprIndex;  //data view field index - used for creating a boundary according to this field definition

  
  public int getUpperIndex() {
    return upperIndex;
  }
  
  public Boundary createBoundary(ClientTask task, DataSourceConfig origin) {
	  Boundary res;
	  // exprIndex is treated as 1-based, so a value of 3 reads the field definition at position 2
	  // of the field list.
	  FieldDefinition fieldDef = origin.getDataSource().fields.get(getExprIndex() - 1);
	  // The stored lower and upper indices pass through unchanged, and the field's type character
	  // is converted with DataType.fromChar.
	  res = new Boundary(task, getLowerIndex(), getUpperIndex(), DataType.fromChar(fieldDef.getTypeChar()), fieldDef.getLength());
		  
	  return res;
  }

  public void setUpperIndex(int result) {
    upperIndex = result;
  }
  
  public int getLowerIndex() {
    return lowerIndex;
  }
  
  public void setLowerIndex(int result) {
    lowerIndex = result;
  }

public int getExprIndex() {
	return exprIndex;
}

public void setExprIndex(int exprIndex) {
	this.exprIndex = exprIndex;
}
  
  

}
