/*
 * Runs a table-level gateway call and hands back the values the gateway produced. execute clones
 * the cursor data and passes it, with the table name, formats, values and field definitions, to
 * the gateway's executeTable. It then reads the possibly replaced values array back through a
 * ValueHolder and converts each non-null entry with the context's converter. The field that
 * matches each value is taken by index from fieldTypes. If there is no cursor data, the status is
 * DATASOURCE_NOT_EXIST.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.util.DataType;

public class TableCommand extends BaseCommand {
	
	public String tableName;
	
	public DataType[] formats;
	
	public Object[] values;
	
	public FieldDefinition[] fieldTypes;
	
	/**
	 * Adds nothing to the base behaviour. It is called once at the end of execute.
	 */
	@Override
	protected void fillResult(GatewayResult result) {
		super.fillResult(result);
	}
	
	@Override
	public GatewayResult execute() {
		
		GatewayResult result = new GatewayResult();
		try {
			if (this.getCursorData() != null) {
				// The gateway works on a clone, and that clone replaces this command's cursor
				// data. The original CursorData object is left unchanged.
				CursorData p1Data = this.getCursorData().clone();
				this.setCursorData(p1Data);			
				ValueHolder<Object[]> valueHolder = new ValueHolder(this.values);
				// The gateway may put a new array into the holder, so the array is read back from
				// valueHolder.value and not from the one passed in.
				result.setStatus(getGateway().executeTable(p1Data, this.tableName, formats, valueHolder, this.fieldTypes));
				// Bring back the values as updated by the gateway
				this.values = valueHolder.value;				
				// Convert data values according to field type
				for (int i = 0; i < this.values.length; i++) {
					// fieldTypes[i] must line up with values[i]; an entry in values past the end
					// of fieldTypes would throw. Null entries are skipped.
					if (this.values[i] != null)
						this.values[i] = this.getLocalContext().getConverter().convert(
							fieldTypes[i], this.values[i]);
				}
			}
			else {
				result.setStatus(GatewayStatus.DATASOURCE_NOT_EXIST);
			}
		}
		catch (Exception e) {
			// Any exception from the gateway call or from conversion comes out as an
			// UnsupportedOperationException that carries no message.
			throw new UnsupportedOperationException();
		}
		
		fillResult(result);
		return result;
	}

}
