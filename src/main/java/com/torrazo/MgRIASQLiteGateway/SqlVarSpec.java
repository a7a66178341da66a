/*
 * Holds the inputs for binding one SQL variable: initSqlVar copies name, field, length and null
 * field index into sqlVar, and bindSqlVar stores data, a null giving indicator 1.
 */
package com.torrazo.MgRIASQLiteGateway;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.BlobType;

/**
 * What to bind a SQL variable to: the column, its attributes and the data.
 */
public class SqlVarSpec {
	public SqlVar sqlVar;
	public String name;
	public int length;
	public int precision;
	public int scale;
	public boolean nullable;
	public BlobType storage;
	public int index;
	public int nullFieldIndex = -1;
	public GatewayPlan plan;
	public TableDefinition table;
	public FieldDefinition field;
	public Object data;

	/**
	 * False without a field, so a spec with no field never counts as a blob.
	 */
	public boolean isBlob() {
		return field != null && field.isBlob();
	}
}
