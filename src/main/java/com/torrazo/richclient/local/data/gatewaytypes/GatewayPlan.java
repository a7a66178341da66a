/*
 * Holds a cursor's run-time state for gateway calls: its definition, its ranges and a record
 * buffer sized when the plan is built.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;

import java.util.ArrayList;

/**
 * The run time of a cursor: its definition, its ranges and the buffer of its current record.
 */
public class GatewayPlan {
	private CursorData cursorDefinition;
	private ArrayList<GatewayRange> ranges = new ArrayList<GatewayRange>();
	private GatewayJoinType joinType = GatewayJoinType.NONE;
	private RecordBuffers record;

	public GatewayPlan(CursorData cursorDefinition) {
		this.cursorDefinition = cursorDefinition;
		// Sized by the definition's field count at construction.
		record = new RecordBuffers(cursorDefinition.getFields().size());
	}

	public CursorData getCursorDefinition() {
		return cursorDefinition;
	}

	public ArrayList<GatewayRange> getRanges() {
		return ranges;
	}

	/**
	 * Sets the ranges, numbering their positions
	 */
	public void setRanges(ArrayList<GatewayRange> ranges) {
		// The list itself is kept, and its ranges are numbered in order: three ranges get
		// positions 0, 1 and 2.
		this.ranges = ranges;
		for (int i = 0; i < ranges.size(); i++)
			ranges.get(i).setPosition(i);
	}

	public int getFieldIndex(FieldDefinition field) {
		// Found by equals among the definition's fields; -1 when the field is not there.
		return cursorDefinition.getFields().indexOf(field);
	}

	public GatewayJoinType getJoinType() {
		return joinType;
	}

	public RecordBuffers getRecord() {
		return record;
	}
}
