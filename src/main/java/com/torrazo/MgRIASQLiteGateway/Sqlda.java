package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayJoinType;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayPlan;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.ImageValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableOpenFlags;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Sqlda {
	public int capacity;
	public int elementCount; // used for debugging
	public ArrayList elements; // vector of sqlvars
	public String sqldaName; // used for debugging

	public SqldaRegistry sqldaRegistry;
	
	public Sqlda (SqldaRegistry registry){
		this.sqldaRegistry = registry;
	}
	
	public void alloc(int elements) {
		int i;
		Logger.getInstance().writeDevToLog("SQL3SqldaAlloc(): >>>>> number of elements = %1$s", elements);
		
		this.sqldaName = String.format("SQLDA%1$s", this.sqldaRegistry.sqldaNameUniqueSeq);
		this.sqldaRegistry.sqldaNameUniqueSeq++;

		this.elementCount = capacity = elements;
		this.elements = new ArrayList(elements);

		for (i = 0; i < elements; i++) {
			this.elements.add(new SqlVar());
		}
		Logger.getInstance().writeDevToLog("SQL3SqldaAlloc(): <<<<< name - %1$s", sqldaName);
	}

	public int free() {
		if(this.elements != null && this.elements.size() == 0) {
			Logger.getInstance().writeDevToLog("SQL3SqldaFree(): >>>>> nothing to free");
		}
		else {
			Logger.getInstance().writeDevToLog("SQL3SqldaFree(): >>>>> sqlda name - %1$s, elements - %2$s", sqldaName, elementCount);
	
			if(this.elements != null) {
				this.elements.clear();
			}
			Logger.getInstance().writeDevToLog("SQL3SqldaFree(): <<<<< retcode - %1$s", 0);
		}
		return 0;
	}

	/**
	 * Fills the sqlvars starting at 'idx' with the key segments taken from the key buffer.
	 */
	public final int fromDbpos(GatewayPlan plan, int idx, GatewayKey gateway_key, boolean is_range_search, boolean is_input) {
		SqlVarSpec sqlvar_spec = new SqlVarSpec();
		
		int fld_cnt = 0;
		
		TableDefinition table = plan.getCursorDefinition().tableDefinition;
		String temp_string = "";
	
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan);
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
		ValueHolder cursor_holder = new ValueHolder(null);
		cursor_holder.value = this.sqldaRegistry.cursors.get(table);
		CursorState cursor = (CursorState) cursor_holder.value;
		Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): >>>>> ");
			
		if(gateway_key != null) {
			sqlda_context.keyBuffer = gateway_key.getKeyBuffer().clone();
		}
	
		Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): after DB_POS_GET ");
		
		boolean _is_proper_key = cursor.isProperKey; 
	
		if(_is_proper_key) {
			KeyDefinition key_definition = sqlda_context.keyDefinition;
			ArrayList segments = key_definition.segments; 
			int ptr = 0;
			String segment_value = "";
			
			for(int k = 0; k < key_definition.segments.size(); k++) {
				KeySegment segment = (KeySegment)segments.get(k);
	
				String field_name = segment.getField().getName();
				Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): field %1$s", field_name);
				short string_length = ByteBuffer.wrap(this.sqldaRegistry.copyBytes(sqlda_context.keyBuffer, ptr, 2)).getShort(0);
				ptr += 2;
				FieldDefinition field_def = segment.getField();
	
				// find the key segment holding the field this one takes its null indicator from
				if(field_def.getNullFieldId() != 0L) {
					if(field_def.getStorage() != BlobType.TIME_STRING) {
						int offset = 0;
						int f;
						for(f = 0; f < key_definition.segments.size(); f++) {
							KeySegment key_segment = key_definition.segments.get(f);
							short segment_length = ByteBuffer.wrap(this.sqldaRegistry.copyBytes(sqlda_context.keyBuffer, offset, 2)).getShort(0);
							offset += 2; /* skip null indicators */
							byte[] clonedTemp = new byte[sqlda_context.keyBuffer.length];
							byte[] tempTemp1 = this.sqldaRegistry.copyBytes(sqlda_context.keyBuffer, offset, sqlda_context.keyBuffer.length - offset);
							segment_value = this.sqldaRegistry.decodeBytes(tempTemp1, DataType.ALPHA).toString();
	
							offset += segment_length;
							if(key_segment.getField().getId() == field_def.getNullFieldId()) {
								break;
							}
						} /* for number of segments */
						sqlvar_spec.nullFieldIndex = f;
					} /* if field_type != FLD_TIME */
					else {
						sqlvar_spec.nullFieldIndex = -2;
					}
				}
				else {
					sqlvar_spec.nullFieldIndex = -1;
				}
				if(string_length == 0) {
					if(is_range_search) {
						sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx);
						idx++;
						
						/* Bind the field on the QE side */
						if(!is_input) {
							sqlvar_spec.name = field_name;
							sqlvar_spec.length = field_def.getLength();
							if(field_def.getStorage() == BlobType.ALPHA_ZSTRING)
								sqlvar_spec.length--; // excluding the zero null string terminator
							sqlvar_spec.plan = plan;
							sqlvar_spec.precision = field_def.getPrecision();
							sqlvar_spec.scale = field_def.getDecimals();
							sqlvar_spec.nullable = field_def.isNullable();
							sqlvar_spec.storage = field_def.getStorage();
							sqlvar_spec.index = sqlda_context.fieldIndexes.get(plan.getFieldIndex(segment.getField()));
						}
						else
							sqlvar_spec.sqlVar.indicator = sqlda_context.fieldIndexes.get(plan.getFieldIndex(segment.getField()));
	
						/* Bind the field on the DB driver side */
						sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
						sqlvar_spec.field = segment.getField();
						
						sqlvar_spec.data = sqlda_context.keyBuffer;
						
						this.sqldaRegistry.bindSqlVar(sqlvar_spec.sqlVar, sqlvar_spec, idx-1, is_input, 3);
						fld_cnt++;
						Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): doing a NULL segment %S", field_name);
					}
					else
						Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): doing nothing for a NULL segment %1$s", field_name);
				} /* if segment_length == 0 */
				else {
					Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): doing a NON NULL segment %1$s", field_name);
					
					sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx);
					idx++;
					
					/* Bind the field on the QE side */
					if(!is_input) {
						sqlvar_spec.length = field_def.getLength();
						switch(field_def.getStorage()) {
							case ALPHA_ZSTRING:
								sqlvar_spec.length--;
								break;
							case UNICODE_ZSTRING:
								sqlvar_spec.length -= 2;
								break;
							default:
								break;
						}
						
						sqlvar_spec.name = field_name;
						sqlvar_spec.plan = plan; 
						sqlvar_spec.storage = field_def.getStorage();
						sqlvar_spec.precision = field_def.getPrecision();
						sqlvar_spec.scale = field_def.getDecimals();
						sqlvar_spec.nullable = field_def.isNullable();
						sqlvar_spec.index = this.sqldaRegistry.defaultIndex; // no index
					}
					else
						sqlvar_spec.sqlVar.indicator = this.sqldaRegistry.defaultIndex; // no index
	
					/* Bind the field on the DB driver side */
					sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
					sqlvar_spec.field = segment.getField();
					byte[] tempDataValue = this.sqldaRegistry.copyBytes(sqlda_context.keyBuffer, ptr, string_length);
					DataType dataTypeValue = DataType.fromCode(sqlvar_spec.field.getAttr());
					if(sqlvar_spec.field.getStorage()==BlobType.NUMERIC_STRING || sqlvar_spec.field.getStorage()==BlobType.TIME_STRING){
						dataTypeValue = DataType.ALPHA;
					}
					sqlvar_spec.data = this.sqldaRegistry.decodeBytes(tempDataValue, dataTypeValue);
					
					/* convert datatype if the type is date and the dbdatatype is char */
					boolean conversionRequired = sqlvar_spec.field.getNullFieldId() != 0L &&
									sqlvar_spec.field.getStorage() == BlobType.DATE_STRING;
					if(conversionRequired) {
						
						if(!is_input) {
							ValueHolder ref = new ValueHolder(sqlvar_spec);
							this.sqldaRegistry.initSqlVar(ref, true, true, false);
							sqlvar_spec = (SqlVarSpec) ref.value;							
						}
						byte[] tempTemp = this.sqldaRegistry.copyBytes(sqlda_context.keyBuffer, ptr, sqlda_context.keyBuffer.length - ptr);
						
						ValueHolder dateTypeCharHolder = new ValueHolder(temp_string);
						this.sqldaRegistry.converter.convert(this.sqldaRegistry.decodeBytes(tempTemp, DataType.ALPHA), dateTypeCharHolder, temp_string.length(), string_length, null);
						String databaseDateMask = (String) dateTypeCharHolder.value;
						String temp_string2 = String.format("%1$s%2$s%3$s", databaseDateMask.substring(0, 4), 
												databaseDateMask.substring(5, 7), databaseDateMask.substring(8, 10)); // yyyymmdd
						
						ValueHolder temp_string2_holder = new ValueHolder(databaseDateMask);
						sqldaRegistry.combineDateTime(temp_string2, segment_value, temp_string2_holder, 8);
						temp_string = (String) temp_string2_holder.value;
						
						sqlvar_spec.sqlVar.value = temp_string;
					}
					else {
						this.sqldaRegistry.bindSqlVar(sqlvar_spec.sqlVar, sqlvar_spec, idx-1, is_input, 3); // no conversion between date data type to char.
					}
					fld_cnt++;
						
					ptr += string_length;
				} /* else string_length == 0 */
				
			} /* for number of segments */
		}
		else {
			((SqlVar)this.elements.get(idx)).reset();
			
			ByteBuffer b = ByteBuffer.wrap(this.sqldaRegistry.copyBytes(sqlda_context.keyBuffer, 4, 4));
			((SqlVar)this.elements.get(idx)).value = b.order(ByteOrder.LITTLE_ENDIAN).getInt(0);

			fld_cnt++;
		}
		Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): <<<<< sqlvar cnt = %1$s", fld_cnt);
		return fld_cnt;
	}

	/**
	 * outputs a range into the SQLDA.
	 * */
	public final int range(GatewayPlan plan, int join_parent_type, boolean is_input) {
		TableDefinition table = plan.getCursorDefinition().tableDefinition;
		
		ArrayList ranges = plan.getRanges();
		GatewayRange prev_range = null;
	
		SqlVarSpec sqlvar_spec = new SqlVarSpec();
		
		int fld_cnt = 0;
		
		String segment_value = ""; // converted lower value
		String temp_string = ""; // converted upper value
		String tempSqlString = null;
		char last_date_operator = '\u00ff'; // operator of the last date range (mode 3)
		short param_cnt = 0;
		boolean ranges_merged = false;
		boolean need_time_sqlvar = false;
		
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan);
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
		Logger.getInstance().writeDevToLog("SQL3SqldaRange(): >>>>>");
		
		for(int k = 0; k < plan.getRanges().size(); k++) {
			GatewayRange range = (GatewayRange)ranges.get(k);
			FieldDefinition field = plan.getCursorDefinition().getFields().get(range.getFieldIndex());
			
			int mode_of_use;
			if(field.getNullFieldId() != 0L) {
				if(field.getStorage() == BlobType.DATE_STRING) {
					mode_of_use = 3;
	
					// try to merge this date range with the previous range
					if(range.getPosition() > 0) {
						prev_range = plan.getRanges().get(range.getPosition() - 1);
						if(range.getMin().getType() == RangeType.RANGE_MIN_MAX && !range.getMin().isDiscard() &&
							(prev_range.getMin().getType() == RangeType.RANGE_PARAM ||
							prev_range.getMax().getType() == RangeType.RANGE_PARAM) &&
							!prev_range.getMin().isDiscard() &&
							prev_range.getMax().isDiscard()) {
							range.getMin().setType(RangeType.RANGE_PARAM);
							range.getMax().setType(RangeType.RANGE_PARAM);
							ranges_merged = true;
						}
					}		
				}
				else if(range.getPosition() != 0) {
					if(field.getStorage() != BlobType.TIME_STRING) {
						continue; // a range on a field with a null field id is supported only in time and date fields
					}
					
					/*
					* Check if this range is governed by a date field
					*/
					boolean found_date_field = false;
					mode_of_use = 1;
					for(int l = 0; l < plan.getRanges().size(); l++) {
						GatewayRange range1 = plan.getRanges().get(l);
						if(plan.getCursorDefinition().getFields().get(range1.getFieldIndex()).getId() == field.getNullFieldId() &&
							(range1.getMin().getType() != RangeType.RANGE_NO_VAL &&
							range1.getMin().getType() != RangeType.RANGE_PARAM || range1.getMax().getType() != RangeType.RANGE_NO_VAL &&
																range1.getMax().getType() != RangeType.RANGE_PARAM)) {
							found_date_field = true;
							mode_of_use = 2;
							break;
						}
					}
					if(!found_date_field)
						continue;
				}
				else
					mode_of_use = 2;
			}
			else {
				mode_of_use = 1;
			}
			
			if(plan.getJoinType() == GatewayJoinType.JOIN) {
				int join_field = this.sqldaRegistry.getFieldPosition(plan, field);
				if(join_parent_type == 1 && sqlda_context.joinFlags.get(join_field).intValue() == 0 ||
					join_parent_type == 2 && sqlda_context.joinFlags.get(join_field).intValue() != 0) {
					// the range is not relevant to the current join level
					if(ranges_merged) {
						range.getMin().setType(RangeType.RANGE_MIN_MAX);
						range.getMax().setType(RangeType.RANGE_MIN_MAX);
					}
					continue;
				}
			}
	
			boolean is_date;
			if(field.getStorage() == BlobType.DATE_STRING && this.sqldaRegistry.getDateConversion(table, field) != DateConversion.DATE_TO_SQLCHAR ||
					field.getStorage() == BlobType.TIME_STRING && this.sqldaRegistry.getDateConversion(table, field) == DateConversion.DATE_TO_DATE) {
				is_date = true;
				if(field.getNullFieldId() == 0L)
					mode_of_use = 1;
			}
			else if(field.getNullFieldId() > 0L && field.getStorage() == BlobType.TIME_STRING && mode_of_use == 2) {
				is_date = true;
			}
			else {
				is_date = false;
			}
			
			if(field.getDbType().equals("TIME")) {
				need_time_sqlvar = true;
			}
			
			int field_length = field.getLength();
	
			if(!is_input) {
				sqlvar_spec.name = field.getName();
				sqlvar_spec.length = field.getLength();
				if(field.getStorage() == BlobType.ALPHA_ZSTRING)
					sqlvar_spec.length--; // excluding the zero null string terminator
				sqlvar_spec.storage = field.getStorage();
				sqlvar_spec.precision = field.getPrecision();
				sqlvar_spec.scale = field.getDecimals();
				sqlvar_spec.nullable = field.isNullable();
				sqlvar_spec.plan = plan;
				sqlvar_spec.index = this.sqldaRegistry.defaultIndex;
				sqlvar_spec.nullFieldIndex = -1; // no null ind
			}
			
			sqlvar_spec.table = plan.getCursorDefinition().tableDefinition; // the database table
			sqlvar_spec.field = field;
	
			if(table.isFlagSet(TableOpenFlags.BINARY_TABLE_MASK) &&
				field.getAttr() == DataType.ALPHA.getCode() && range.getMax() != null) {
				tempSqlString = (String)range.getMax().getValue().getValue(); 
				this.sqldaRegistry.checkBinaryValue((String)range.getMax().getValue().getValue(), field_length);
			}
			
			if(is_date) {
				switch(mode_of_use) {
					case 1:
						if(range.getMin().getValue().getValue() != null && !range.getMin().getValue().isNull()) {
							if(field.getStorage() == BlobType.TIME_STRING) {
								ValueHolder holder = new ValueHolder(segment_value);
								this.sqldaRegistry.formatTime((String)range.getMin().getValue().getValue(), holder); // forcing to numeric format
								segment_value = (String) holder.value;
							}
							else {
								ValueHolder holder = new ValueHolder(segment_value);
								this.sqldaRegistry.formatDate((String)range.getMin().getValue().getValue(), holder, field_length);
								segment_value = (String) holder.value;
							}
						}
						if(range.getMax().getValue().getValue() != null && !range.getMax().getValue().isNull()) {
							if(!range.getMax().getValue().getValue().toString().equals("99991231") &&
								(field.getStorage() != BlobType.TIME_STRING ||
								!range.getMax().getValue().getValue().toString().equals("235959"))) { 
								if(field.getStorage() == BlobType.TIME_STRING) {
									ValueHolder holder = new ValueHolder(temp_string); 
									this.sqldaRegistry.formatTime((String)range.getMax().getValue().getValue(), holder); // forcing to numeric format
									temp_string = (String) holder.value;
								}
								else {
									ValueHolder holder = new ValueHolder(temp_string);
									this.sqldaRegistry.formatDate((String)range.getMax().getValue().getValue(), holder, field_length); 
									temp_string = (String) holder.value;
								}
							}
							else {
								range.getMax().setDiscard(true); // upper range definition will be dropped
							}
						}
						break;
	
					case 2:
						if(field.getNullFieldId() > 0L) { // date field for time field
							if(range.getMin().getValue().getValue() != null && !range.getMin().getValue().isNull()) {
								ValueHolder holder = new ValueHolder(segment_value);
								sqldaRegistry.formatTime((String)range.getMin().getValue().getValue(), holder);
								segment_value = (String) holder.value;
							}
							if(range.getMax().getValue().getValue() != null && !range.getMax().getValue().isNull()) {
								ValueHolder holder = new ValueHolder(temp_string);
								sqldaRegistry.formatTime((String)range.getMax().getValue().getValue(), holder);
								temp_string = (String) holder.value;
							}
							break;
						}
						if(range.getMin().getValue().getValue() != null && !range.getMin().getValue().isNull()) {
							ValueHolder holder = new ValueHolder(segment_value);
							sqldaRegistry.formatTime((String)range.getMin().getValue().getValue(), holder);
							segment_value = (String) holder.value;
						}
						if(range.getMax().getValue().getValue() != null && !range.getMax().getValue().isNull()) {
							ValueHolder holder = new ValueHolder(temp_string);
							sqldaRegistry.formatTime((String)range.getMax().getValue().getValue(), holder);
							temp_string = (String) holder.value;
						}
						break;
	
					case 3:
						/*
						* lower value: combine the date with the time of the previous range
						*/
						if(range.getMin().getValue().getValue() != null && !range.getMin().isDiscard()) {
							if(!range.getMin().getValue().isNull()) {
								if(prev_range != null && prev_range.getMin().getValue().getValue() != null && !prev_range.getMin().getValue().isNull() &&
									!prev_range.getMin().isDiscard()) {
									ValueHolder segment_value_holder = new ValueHolder(segment_value);
									sqldaRegistry.combineDateTime((String)range.getMin().getValue().getValue(),
										(String)prev_range.getMin().getValue().getValue(),
										segment_value_holder, field_length);
									segment_value = (String) segment_value_holder.value;
								}
								else {
									ValueHolder segment_value_holder = new ValueHolder(segment_value);
									sqldaRegistry.combineDateTime((String)range.getMin().getValue().getValue(),
										"000000", /*default time - 000000*/
										segment_value_holder, field_length);
									segment_value = (String) segment_value_holder.value;
								}
							}
							else if(prev_range != null && prev_range.getMin().getValue().getValue() != null && !prev_range.getMin().getValue().isNull() &&
								!prev_range.getMin().isDiscard()) {
								ValueHolder prev_bb_a_holder = new ValueHolder(segment_value);
								sqldaRegistry.formatTime((String)prev_range.getMin().getValue().getValue(), prev_bb_a_holder);
								segment_value = (String) prev_bb_a_holder.value;
							}
						}
						if(range.getMax().getValue().getValue() != null && !range.getMax().isDiscard() && !range.getMax().getValue().isNull() &&
							range.getMax().getValue().getValue().toString().equals("99991231")) {
							range.getMax().setDiscard(true);
						}
						/*
						* upper value: combine the date with the time of the previous range
						*/
						if(range.getMax().getValue().getValue() != null && !range.getMax().isDiscard()) {
							if(!range.getMax().getValue().isNull()) {
								if(prev_range != null && prev_range.getMax() != null && !prev_range.getMax().getValue().isNull() &&
									!prev_range.getMax().isDiscard()) {
									ValueHolder temp_string_holder = new ValueHolder(temp_string);
									sqldaRegistry.combineDateTime((String)range.getMax().getValue().getValue(),
										(String)prev_range.getMax().getValue().getValue(),
										temp_string_holder, field_length);
									temp_string = (String) temp_string_holder.value;
								}
								else {
									ValueHolder temp_string_holder = new ValueHolder(temp_string);
									sqldaRegistry.combineDateTime((String)range.getMax().getValue().getValue(),
										"235959", /*default time - 235959*/
										temp_string_holder, field_length);
									temp_string = (String) temp_string_holder.value;
								}
							}
							else if(prev_range != null && prev_range.getMax().getValue().getValue() != null && !prev_range.getMax().getValue().isNull() &&
								!prev_range.getMax().isDiscard()) {
								ValueHolder temp_string_holder = new ValueHolder(temp_string);
								sqldaRegistry.formatTime((String)prev_range.getMax().getValue().getValue(), temp_string_holder);
								temp_string = (String) temp_string_holder.value;
							}
						}
						break;
					default:
						break;
				} /* switch(mode_of_use) */
			}
			
			char operator = this.sqldaRegistry.getRangeOperator(plan, range, field, is_date, (char) mode_of_use);

			// no sqlvar is allocated for the operators 5 and 8
			if(operator != '\b' && operator != '\u0005') {
				sqlvar_spec.sqlVar = (SqlVar)this.elements.get(fld_cnt);
			}
			
			if(ranges_merged) {
				range.getMin().setType(RangeType.RANGE_MIN_MAX);
				range.getMax().setType(RangeType.RANGE_MIN_MAX);
			}
			
			if(mode_of_use == 3) {
				last_date_operator = operator;
			}
	
			String lower_value = null;
			String upper_value = null;
			boolean add_lower = false;
			boolean use_converted = false;
			boolean add_upper = false;
			switch(operator) {
				case '\u0001':
					param_cnt++;
					if(mode_of_use != 3) {
						if(is_date) {
							add_lower = true;
							use_converted = true;
						}
						else {
							lower_value = range.getMin().getValue().getValue().toString();
						}
						break;
					}
					switch(last_date_operator) {
						case '\u0001':
						case '\b':
							add_lower = true;
							use_converted = true;
							break;
						case '\u0002':
						case '\u0003':
						case '\u0004':
							add_lower = true;
							use_converted = true;
							param_cnt++;
							add_upper = true;
							break;
						case '\u0005':
						case '\u0006':
						case '\u0007':
							add_lower = true;
							use_converted = true;
							break;
						default:
							break;
					}
					break;
				case '\u0002':
					param_cnt++;
					if(mode_of_use != 3) {
						if(is_date) {
							use_converted = true;
							add_upper = true;
						}
						else {
							upper_value = range.getMax().getValue().getValue().toString();
						}
						break;
					}
					switch(last_date_operator) {
						case '\u0001':
							add_lower = true;
							use_converted = true;
							param_cnt++;
							add_upper = true;
							break;
						case '\u0002':
						case '\b':
							use_converted = true;
							add_upper = true;
							break;
						case '\u0003':
						case '\u0004':
							add_lower = true;
							use_converted = true;
							param_cnt++;
							add_upper = true;
							break;
						case '\u0005':
						case '\u0006':
						case '\u0007':
							use_converted = true;
							add_upper = true;
							break;
						default:
							break;
					}
					break;
				case '\u0003':
					param_cnt += 2;
					if(mode_of_use != 3) {
						if(is_date) {
							add_lower = true;
							use_converted = true;
							add_upper = true;
						}
						else {
							lower_value = range.getMin().getValue().getValue().toString();
							upper_value = range.getMax().getValue().getValue().toString();
						}
						break;
					}
					switch(last_date_operator) {
						case '\u0001':
							add_lower = true;
							use_converted = true;
							add_upper = true;
							break;
						case '\u0002':
						case '\u0003':
						case '\u0004':
						case '\b':
							add_lower = true;
							use_converted = true;
							add_upper = true;
							break;
						case '\u0005':
						case '\u0006':
						case '\u0007':
							add_lower = true;
							use_converted = true;
							param_cnt--;
							break;
						default:
							break;
					}
					break;
				case '\u0004':
					param_cnt++;
					if(mode_of_use != 3) {
						if(is_date) {
							add_lower = true;
							use_converted = true;
						}
						else {
							lower_value = range.getMin().getValue().getValue().toString();
						}
						break;
					}
					switch(last_date_operator) {
						case '\u0001':
							add_lower = true;
							use_converted = true;
							param_cnt++;
							add_upper = true;
							break;
						case '\u0002':
						case '\u0003':
							add_lower = true;
							use_converted = true;
							param_cnt++;
							add_upper = true;
							break;
						case '\u0004':
						case '\b':
							add_lower = true;
							use_converted = true;
							break;
						case '\u0005':
						case '\u0006':
						case '\u0007':
							add_lower = true;
							use_converted = true;
							break;
						default:
							break;
					}
					break;
				case '\u0005':
					if(mode_of_use != 3) {
						break;
					}
					switch(last_date_operator) {
						case '\u0001':
						case '\u0003':
						case '\u0004':
						case '\u0006':
							add_lower = true;
							use_converted = true;
							param_cnt++;
							break;
						case '\u0002':
						case '\u0007':
							use_converted = true;
							add_upper = true;
							param_cnt++;
							break;
						case '\u0005':
						case '\b':
							break;
						default:
							break;
					}
					break;
				case '\u0006':
					param_cnt++;
					if(is_date) {
						add_lower = true;
						use_converted = true;
						break;
					}
					lower_value = range.getMin().getValue().getValue().toString();
					break;
				case '\u0007':
					param_cnt++;
					if(is_date) {
						use_converted = true;
						add_upper = true;
						break;
					}
					upper_value = range.getMax().getValue().getValue().toString();
					break;
				case '\b':
					if(mode_of_use == 3) {
						param_cnt++;
						switch(last_date_operator) {
							case '\u0001':
								add_lower = true;
								use_converted = true;
								break;
							case '\u0002':
								use_converted = true;
								add_upper = true;
								break;
							case '\u0003':
								add_lower = true;
								use_converted = true;
								param_cnt++;
								add_upper = true;
								break;
							case '\u0004':
								add_lower = true;
								use_converted = true;
								break;
							case '\u0005':
								param_cnt--;
								break;
							case '\u0006':
								add_lower = true;
								use_converted = true;
								break;
							case '\u0007':
								use_converted = true;
								add_upper = true;
								break;
							default:
								break;
						}
						break;
					}
				default:
					break;
			} /* switch(operator) */
	
			if(use_converted) {
				if(add_lower) {
					setSegment(sqlvar_spec, is_input, (char) mode_of_use, segment_value, 41L);
					fld_cnt++;
				}
				if(add_upper) {
					sqlvar_spec.sqlVar = (SqlVar)this.elements.get(fld_cnt);
					setSegment(sqlvar_spec, is_input, (char) mode_of_use, temp_string, 41L);
					fld_cnt++;
				}
			}
			else {
				if(lower_value != null) {
					sqlvar_spec.data = lower_value;
					sqlvar_spec.sqlVar.isLowerBound = true;
					if(need_time_sqlvar && sqlvar_spec.storage == BlobType.TIME_STRING) {
						setStringValue(sqlvar_spec, is_input, (String)sqlvar_spec.data, sqlvar_spec.sqlVar.isLowerBound);
					}
					else {
						this.sqldaRegistry.bindSqlVar(sqlvar_spec.sqlVar, sqlvar_spec, fld_cnt, is_input, 3);
					}
					fld_cnt++;
				}
				if(upper_value != null) {
					sqlvar_spec.sqlVar = (SqlVar)this.elements.get(fld_cnt);
					sqlvar_spec.data = upper_value;
					sqlvar_spec.sqlVar.isLowerBound = false;
					if(need_time_sqlvar && sqlvar_spec.storage == BlobType.TIME_STRING) {
						setStringValue(sqlvar_spec, is_input, (String)sqlvar_spec.data, sqlvar_spec.sqlVar.isLowerBound);
					}
					else {
						this.sqldaRegistry.bindSqlVar(sqlvar_spec.sqlVar, sqlvar_spec, fld_cnt, is_input, 3);
					}
					fld_cnt++;
				}
			}
			
			// restore the upper value kept before the binary check
			if(tempSqlString != null) {
				range.getMax().getValue().setValue(tempSqlString);
				tempSqlString = null;
			}
		} /* for all ranges */
		Logger.getInstance().writeDevToLog("SQL3SqldaRange(): <<<<< ");
		return param_cnt;
	}

	public final int rangeDispatch(GatewayPlan plan, SqldaContext sqldaContext, boolean is_input) {
		int range_fld_cnt = 0; 
		if(plan.getJoinType() == GatewayJoinType.JOIN && sqldaContext.hasJoinParent) {
			range_fld_cnt = range(plan, 1, is_input) + range(plan, 2, is_input);
		} else {
			range_fld_cnt = range(plan, 0, is_input);
		}
		return range_fld_cnt;
	}

	public final int zeroCount(GatewayPlan plan, SqlVar sqlvars, boolean bitmap_input) {
		return 0;
	}

	public final int update(GatewayPlan plan, int[] write_field_indices, boolean is_input) {
		int fld_cnt = 0;
		
		SqlVarSpec sqlvar_spec = new SqlVarSpec();
		
		FieldDefinition field_def;
		
		TableDefinition table = plan.getCursorDefinition().tableDefinition;
		
		boolean zeroText = true;
		int ind_fld = 0;
		String temp_string = null;
	
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan);
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
	
		ValueHolder cursor_holder = new ValueHolder(null);
		cursor_holder.value = this.sqldaRegistry.cursors.get(plan.getCursorDefinition().tableDefinition);
		CursorState cursor = (CursorState) cursor_holder.value;
		
		Logger.getInstance().writeDevToLog("SQL3SqldaUpdate(): >>>>>");
		
		for(int i = 0; i < plan.getCursorDefinition().getFields().size(); i++) {
			field_def = plan.getCursorDefinition().getFields().get(i);
			if(plan.getCursorDefinition().getUpdatedFields().get(i)) {
				if(!(field_def.isNullable() && //NULL CAPABLE &&
					plan.getRecord().isNull(i)) && //IS NULL
					!sqldaRegistry.isDbType(field_def, "INTEGER PRIMARY KEY")) {
	
					boolean convert_date_to_char = field_def.getStorage() == BlobType.DATE_STRING && sqldaRegistry.getDateConversion(table, field_def) != DateConversion.DATE_TO_SQLCHAR ||
							field_def.getStorage() == BlobType.TIME_STRING && sqldaRegistry.getDateConversion(table, field_def) == DateConversion.DATE_TO_DATE;
					
					sqlvar_spec.sqlVar = (SqlVar)elements.get(fld_cnt++);
					
					/* Bind the field on the QE side */
					if(!is_input) {
						sqlvar_spec.name = field_def.getName();
						Logger.getInstance().writeDevToLog("SQL3SqldaUpdate(): using sqlvar[%1$s] for %2$s", fld_cnt, sqlvar_spec.name);
						sqlvar_spec.length = field_def.getLength();
						if(field_def.getStorage() == BlobType.ALPHA_ZSTRING)
							sqlvar_spec.length--; // excluding the zero null string terminator
						sqlvar_spec.plan = plan;
						sqlvar_spec.precision = field_def.getPrecision();
						sqlvar_spec.scale = field_def.getDecimals();
						sqlvar_spec.nullable = field_def.isNullable();
						sqlvar_spec.storage = field_def.getStorage();
						sqlvar_spec.index = sqlda_context.fieldIndexes.get(i);
					}
					else
						sqlvar_spec.sqlVar.indicator = sqlda_context.fieldIndexes.get(i);
					
					/* Bind the field on the DB driver side */
					sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
					sqlvar_spec.field = field_def;
					sqlvar_spec.data = plan.getRecord().getValue(i);
					sqlvar_spec.nullFieldIndex = -1;
					
					// If it is a binary field
					if(field_def.isBlob() && !plan.getRecord().isNull(i)) {
						ImageValue image_value = (ImageValue)plan.getRecord().getValue(i);
						sqlvar_spec.length = image_value.length;
						
						if(!is_input) {
							ValueHolder ref = new ValueHolder(sqlvar_spec);
							sqldaRegistry.initSqlVar(ref, true, true, true);
							sqlvar_spec = (SqlVarSpec) ref.value;
						}
						
						sqlvar_spec.sqlVar.value = image_value.data;
					} else {
						if(field_def.getNullFieldId() != 0L) {
							if(field_def.getStorage() == BlobType.DATE_STRING) {
								for(ind_fld = 0; ind_fld < plan.getCursorDefinition().getFields().size() &&
										plan.getCursorDefinition().getFields().get(ind_fld).getId() != field_def.getNullFieldId(); ind_fld++) {
								}
								sqlvar_spec.nullFieldIndex = ind_fld;
							}
							else {
								sqlvar_spec.nullFieldIndex = -2;
							}
						}
						
						if(convert_date_to_char) {
							if(!is_input) {
								ValueHolder ref = new ValueHolder(sqlvar_spec);
								sqldaRegistry.initSqlVar(ref, true, true, false);
								sqlvar_spec = (SqlVarSpec) ref.value;
							}
							
							if(field_def.getNullFieldId() != 0L) {
								ValueHolder temp_string_holder = new ValueHolder(temp_string);
								sqldaRegistry.combineDateTime((String)sqlvar_spec.data, (String)plan.getRecord().getValue(ind_fld), 
										temp_string_holder, field_def.getLength());
								temp_string = (String) temp_string_holder.value;
							}
							else if(field_def.getStorage() == BlobType.TIME_STRING) { 
								ValueHolder temp_string_holder = new ValueHolder(temp_string);
								sqldaRegistry.formatTime((String)sqlvar_spec.data, temp_string_holder);
								temp_string = (String) temp_string_holder.value;
							} else {
								ValueHolder temp_string_holder = new ValueHolder(temp_string);
								sqldaRegistry.formatDate((String)sqlvar_spec.data, temp_string_holder, field_def.getLength());
								temp_string = (String) temp_string_holder.value;
							}
							
							sqlvar_spec.sqlVar.value = temp_string; 
						}
						else {
							sqldaRegistry.bindSqlVar(sqlvar_spec.sqlVar, sqlvar_spec, fld_cnt - 1, is_input, 3); // no conversion between date data type to char.
							
							if(plan.getCursorDefinition().getFields().get(i).getZeroDrop() == 'Y' &&
								(sqlvar_spec.sqlVar.sqlType == Sql3Type.SQL3TYPE_NUMERIC || sqlvar_spec.sqlVar.sqlType == Sql3Type.SQL3TYPE_DECIMAL)) {
								String text = (String)sqlvar_spec.data;
								
								text = text.trim();
								    
								for(int k=0; k < text.length(); k++) {
									if(text.charAt(k) != '0')
										zeroText = false;
								}
								
								if(zeroText) {
									sqldaRegistry.lastErrorMessage = "SQL3 Gateway: An Arithmetic Overflow Occured in UPDATE operation.";
								}
							}
						}
					}
				}
			} /* if is_write_field */
		} /* for all fields in plan */
		
		// bind the key values of the current record
		int sqlvar_cnt = sqlda_context.sqlda.fromDbpos(plan, fld_cnt, plan.getCursorDefinition().getCurrentKey(), false, is_input) + fld_cnt;
		Logger.getInstance().writeDevToLog("SQL3SqldaUpdate(): <<<<< sqlvars = %1$s", sqlvar_cnt);
		return 0;
	}

	public int noNullCopy(ArrayList sqlvars, int curr_idx) {
		// copies the non NULL sqlvars into 'sqlvars' starting at 'curr_idx'
		Logger.getInstance().writeDevToLog("SqldaNoNullCopy(): >>>>> ");
		
		for(int i = 0; i < elements.size(); ++i) {
			SqlVar sqlvar_i = (SqlVar)elements.get(i);
			if(sqlvar_i.indicator != 1) {/* not NULL */
				sqlvars.set(curr_idx, sqlvar_i);
			
				if(((SqlVar)sqlvars.get(curr_idx)).dateConversion == DateConversion.DATETIME_TO_CHAR || 
					((SqlVar)sqlvars.get(curr_idx)).dateConversion == DateConversion.DATETIME4_TO_CHAR) {
					((SqlVar)sqlvars.get(curr_idx)).typeName = "SQL3TYPE_CHAR";
					((SqlVar)sqlvars.get(curr_idx)).sqlType = Sql3Type.SQL3TYPE_STR;
					
					((SqlVar)sqlvars.get(curr_idx)).value = (((SqlVar)sqlvars.get(curr_idx)).value);
					((SqlVar)sqlvars.get(curr_idx)).length++;
				}
				
				if(((SqlVar)sqlvars.get(curr_idx)).length > ("").length()) {
				}
					
				Object v = ((SqlVar)sqlvars.get(curr_idx)).value;
				ValueHolder value_holder = new ValueHolder(v);
				this.sqldaRegistry.convertValue(value_holder, ((SqlVar)sqlvars.get(curr_idx)).length, ((SqlVar)sqlvars.get(curr_idx)).sqlType,
							((SqlVar)sqlvars.get(curr_idx)).length, ((SqlVar)sqlvars.get(curr_idx)).field, v.toString(),
							3, false);
				((SqlVar)sqlvars.get(curr_idx)).value = value_holder.value;
				++curr_idx;
			} /* if not NULL */
		} /* for all elements in sqlda */
		Logger.getInstance().writeDevToLog("SqldaNoNullCopy(): <<<<< ");
		return curr_idx;
	}
	
	/**
	 * Side Effect: var_spec.field must be set before this.
	 * */
	public final void setSegment(SqlVarSpec var_spec, boolean bind_only, char mode_of_use, String temp_string, long num_id) {
		if(!bind_only) {
			ValueHolder ref = new ValueHolder(var_spec);
			sqldaRegistry.initSqlVar(ref, true, true, false);
			var_spec = (SqlVarSpec) ref.value;
		}
		
		if(mode_of_use == 2) {
			var_spec.sqlVar.length = "HH:MM:SS:000".length() + 1;
			ValueHolder segment_value_holder = new ValueHolder(var_spec.sqlVar.value);
			sqldaRegistry.convertValue(segment_value_holder, var_spec.sqlVar.length, var_spec.sqlVar.sqlType, var_spec.sqlVar.length, var_spec.field, temp_string, 3, var_spec.sqlVar.isLowerBound);
			var_spec.sqlVar.value = segment_value_holder.value;
		}
		else {
			var_spec.sqlVar.value = temp_string;
		}
	}

	/**
	 * Side Effect: var_spec.field must be set before this.
	 * */
	public final void setStringValue(SqlVarSpec var_spec, boolean bind_only, String temp_string, boolean sign_bit) {
		if(!bind_only) {
			ValueHolder ref = new ValueHolder(var_spec);
			sqldaRegistry.initSqlVar(ref, true, true, false);
			var_spec = (SqlVarSpec) ref.value;
		}
		ValueHolder segment_value_holder = new ValueHolder(var_spec.sqlVar.value);
		sqldaRegistry.convertValue(segment_value_holder, var_spec.sqlVar.length, var_spec.sqlVar.sqlType, var_spec.sqlVar.length, var_spec.field, temp_string, 3, sign_bit);
		var_spec.sqlVar.value = segment_value_holder.value;
	}

	/**
	 * sets up the SQLDA in order to retrieve a record.
	 * */
	public void output(GatewayPlan plan) {
		SqlVarSpec sqlvar_spec = new SqlVarSpec();
		FieldDefinition field_def;
		int ind_fld = 0;
		int idx = 0;
		
		TableDefinition table = plan.getCursorDefinition().tableDefinition;
		
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan); 
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
		ValueHolder cursorHolder = new ValueHolder(null);
		cursorHolder.value = this.sqldaRegistry.cursors.get(table);
		CursorState cursor = (CursorState) cursorHolder.value;
		
		Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): >>>>> # of fields = %1$s, sqlda - %2$s", plan.getCursorDefinition().getFields().size(), this.sqldaName);
	
		for(int i = 0; i < plan.getCursorDefinition().getFields().size(); i++) {
			field_def = plan.getCursorDefinition().getFields().get(i);
			String field_name = field_def.getName();
			
			if(field_name.length() > 255) {
				sqlvar_spec.name = field_name.substring(0, 255);
				Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): field name is too long, name trancated");
			}
			else sqlvar_spec.name = field_name;
	
			sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx++);
			sqlvar_spec.field = field_def;
			sqlvar_spec.plan = plan;
			sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
	
			sqlvar_spec.nullable = field_def.isNullable();
			sqlvar_spec.storage = field_def.getStorage();
			sqlvar_spec.precision = field_def.getPrecision();
			sqlvar_spec.scale = field_def.getDecimals();
			
			if(field_def.getStorage() == BlobType.DATE_STRING)
			sqlvar_spec.length = 8; // size of date_fld type field
			else
			{
			if(field_def.isBlob() && !(this.sqldaRegistry.isDbType(field_def, "BINARY"))) {
				sqlvar_spec.sqlVar.isBlob = true; 
			}
	    
				sqlvar_spec.length = field_def.getLength();
				if((field_def.getStorage() == BlobType.ALPHA_ZSTRING))
					sqlvar_spec.length--; // excluding the zero null string terminator
				if(field_def.isNullTerminated() && (field_def.getStorage() == BlobType.UNICODE_ZSTRING))
					sqlvar_spec.length -= 2; // excluding the 2 bytes zero null string terminator
			}
			sqlvar_spec.index = sqlda_context.fieldIndexes.get(i);
			if(field_def.getNullFieldId() != 0L) {
			/*
			** When handling Date field.
			** Find the field from which it takes its value.
			** This does not apply for TIME fields.
			*/
				if(field_def.getStorage() == BlobType.TIME_STRING)
				sqlvar_spec.nullFieldIndex = -2;
				else { // DATE_FLD handling
					for(ind_fld = 0; ind_fld < plan.getCursorDefinition().getFields().size() &&
							plan.getCursorDefinition().getFields().get(ind_fld).getId() != field_def.getNullFieldId(); ind_fld++) {
					}
					sqlvar_spec.nullFieldIndex = ind_fld;
				}
			}
			else
			sqlvar_spec.nullFieldIndex = -1;
			if(field_def.isBlob())
			sqlvar_spec.sqlVar.isBlob = true;
			Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", i, sqlvar_spec.name, sqlvar_spec.length);
			
			ValueHolder sqlvar_spec_holder = new ValueHolder(sqlvar_spec);
			sqldaRegistry.initSqlVar(sqlvar_spec_holder, false, false, false);
			sqlvar_spec = (SqlVarSpec) sqlvar_spec_holder.value;
		}
	
		/*
		* Extra key fields not included in the fields of the plan
		*/
		if(plan.getCursorDefinition().keyDefinition != null && cursor != null && cursor.isProperKey) {
			KeyDefinition key_def = plan.getCursorDefinition().keyDefinition;
			for(int i = 0; i < key_def.segments.size(); i++) {
				field_def = key_def.segments.get(i).getField();
				
				if(!sqldaRegistry.isFieldInPlan(plan, field_def)) {
					sqlvar_spec.name = field_def.getName();
					sqlvar_spec.storage = field_def.getStorage();
					sqlvar_spec.precision = field_def.getPrecision();
					sqlvar_spec.scale = field_def.getDecimals();
					
					Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): using sqlvar[%d] for extra field", idx);
					sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx++);
					sqlvar_spec.field = field_def;
					sqlvar_spec.plan = plan;
					sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
					
					sqlvar_spec.nullable = field_def.isNullable();
					sqlvar_spec.length = field_def.getLength();
					if((field_def.getStorage() == BlobType.ALPHA_ZSTRING))
						sqlvar_spec.length--; // excluding the zero null string terminator
					if(field_def.getStorage() == BlobType.UNICODE_ZSTRING)
						sqlvar_spec.length -= 2; // excluding the 2 bytes zero null string terminator
					if(field_def.getNullFieldId() != 0L) {
						if(field_def.getStorage() == BlobType.TIME_STRING)
						sqlvar_spec.nullFieldIndex = -2;
						else 
						{
							int null_fld;
							for(null_fld = 0; null_fld < plan.getCursorDefinition().getFields().size() &&
									plan.getCursorDefinition().getFields().get(null_fld).getId() != field_def.getNullFieldId(); null_fld++) {
							}
							sqlvar_spec.nullFieldIndex = null_fld;
						}
					}
					else
					sqlvar_spec.nullFieldIndex = -1;
					
					ValueHolder sqlvar_spec_holder2 = new ValueHolder(sqlvar_spec);
					sqldaRegistry.initSqlVar(sqlvar_spec_holder2, false, false, false);	
					sqlvar_spec = (SqlVarSpec) sqlvar_spec_holder2.value;
				}
			}
		}
		
		if(sqlda_context.rangeFieldCount > 0) {
		}
		
		if(cursor != null) {
			if(!cursor.isProperKey) {
				Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): using sqlvar[%1$s] for TID", idx);
				sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx++);
				
				sqlvar_spec.name = "rowid";
				
				sqlvar_spec.storage = BlobType.fromCode(0);
				sqlvar_spec.precision = 0;
				sqlvar_spec.scale = 0;
				
				sqlvar_spec.plan = plan;
				sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
				sqlvar_spec.nullable = false;
				sqlvar_spec.length = 4;
				sqlvar_spec.nullFieldIndex = -1;//no indicator
	
				if(plan.getJoinType() == GatewayJoinType.PART_OF_OUTER)
					sqlvar_spec.index = sqlda_context.fieldIndexes.get(idx - 1);
				else sqlvar_spec.index = this.sqldaRegistry.defaultIndex; // no index
				sqlvar_spec.sqlVar.sqlType = Sql3Type.SQL3TYPE_ROWID;
				sqlvar_spec.sqlVar.isBlob = false;
				sqlvar_spec.sqlVar.typeName = "SQL3TYPE_ROWID";
				sqlvar_spec.sqlVar.typeAffinity = TypeAffinity.TYPE_AFFINITY_INTEGER;
				
				ValueHolder sqlvar_spec_holder3 = new ValueHolder(sqlvar_spec);
				sqldaRegistry.initSqlVar(sqlvar_spec_holder3, false, false, false);	
				sqlvar_spec = (SqlVarSpec) sqlvar_spec_holder3.value;	
			}
			else {
				if(sqlda_context.keyFieldIndexes == null) {
					this.sqldaRegistry.buildKeyFieldIndexes(plan);	
				}
				KeyDefinition key_def = sqlda_context.keyDefinition;
				for(int k = 0; k < key_def.segments.size(); k++) {
					KeySegment key_segment = key_def.segments.get(k);
					int all_fields_cnt = sqlda_context.keyFieldIndexes.get(k).intValue();
					if(all_fields_cnt >= plan.getCursorDefinition().getFields().size()){
						field_def = key_segment.getField();
						sqlvar_spec.name = field_def.getName();
						Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): using sqlvar[%1$s] for dbpos field", idx);
						sqlvar_spec.storage = field_def.getStorage();
						sqlvar_spec.precision = field_def.getPrecision();
						sqlvar_spec.scale = field_def.getDecimals();
						sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx++);
						sqlvar_spec.field = field_def;
						sqlvar_spec.plan = plan;
						sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
						sqlvar_spec.nullable = field_def.isNullable();
						sqlvar_spec.length = field_def.getLength();
						if((field_def.getStorage() == BlobType.ALPHA_ZSTRING))
						sqlvar_spec.length--; // excluding the zero null string terminator
						if(field_def.getStorage() == BlobType.UNICODE_ZSTRING)
						sqlvar_spec.length -= 2; // excluding the 2 bytes zero null string terminator
	
						if(field_def.getNullFieldId() != 0L) {
							if(field_def.getStorage() == BlobType.TIME_STRING)
							sqlvar_spec.nullFieldIndex = -2;
							else // DATE_FLD handling
							sqlvar_spec.nullFieldIndex = idx;
						}
						else
						sqlvar_spec.nullFieldIndex = -1;
						
						ValueHolder sqlvar_spec_holder4 = new ValueHolder(sqlvar_spec);
						sqldaRegistry.initSqlVar(sqlvar_spec_holder4, false, false, false);	
						sqlvar_spec = (SqlVarSpec) sqlvar_spec_holder4.value;
					}
				} /* of for all elements in key */
			}
		}
		
	Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): <<<<< idx = %1$s", idx);
	}

	/**
	 * sets up the SQLDA in order to insert/update a record.
	 * */
	public void input(GatewayPlan plan, boolean is_update) {
		int fld_cnt = 0;
		TableDefinition table = plan.getCursorDefinition().tableDefinition;
		
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan); 
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
		ValueHolder cursorHolder = new ValueHolder(null);
		cursorHolder.value = this.sqldaRegistry.cursors.get(table);
		CursorState cursor = (CursorState) cursorHolder.value;
		
		FieldDefinition field_def;
		Logger.getInstance().writeDevToLog("SQL3SqldaInput(): >>>>> # of fields = %1$s, sqlda - %2$s", plan.getCursorDefinition().getFields().size(), this.sqldaName);
		SqlVarSpec sqlvar_spec = new SqlVarSpec();
		int i;
		for(i = 0; i < plan.getCursorDefinition().getFields().size(); i++) {
			field_def = plan.getCursorDefinition().getFields().get(i);
			
			if((field_def.getStorage() == BlobType.TIME_STRING)
				&& field_def.getNullFieldId() != 0L)
				continue;
			if(sqldaRegistry.isDbType(field_def, "INTEGER PRIMARY KEY"))
				continue;
			if(sqldaRegistry.isDbType(field_def, "TIMESTAMP"))
				continue;
			if(plan.getCursorDefinition().getUpdatedFields().get(i)) {
				sqlvar_spec.sqlVar = (SqlVar)this.elements.get(fld_cnt++);
				
				/* Bind the field on the QE side */
				if(!is_update) {
					sqlvar_spec.name = field_def.getName();
					
					sqlvar_spec.field = field_def;
					sqlvar_spec.plan = plan;
					sqlvar_spec.table = plan.getCursorDefinition().tableDefinition;
					sqlvar_spec.nullable = field_def.isNullable();
					sqlvar_spec.storage = field_def.getStorage();
					sqlvar_spec.precision = field_def.getPrecision();
					sqlvar_spec.scale = field_def.getDecimals();
					if(field_def.getStorage() == BlobType.DATE_STRING)
						sqlvar_spec.length = 8; // size of date_fld type field
					else {
						sqlvar_spec.length = field_def.getLength();
						if((field_def.getStorage() == BlobType.ALPHA_ZSTRING))
							sqlvar_spec.length--; // excluding the zero null string terminator
						if(field_def.getStorage() == BlobType.UNICODE_ZSTRING)	
							sqlvar_spec.length -= 2; // excluding the 2 bytes zero null string terminator
						if(sqlvar_spec.isBlob()) {
							if(!plan.getRecord().isNull(i)) {
								sqlvar_spec.length = ((ImageValue)(plan.getRecord().getValue(i))).length;
							}
							else {
								sqlvar_spec.length = 0;
							}		
						}
					}
					
					sqlvar_spec.index = sqlda_context.fieldIndexes.get(i);
					sqlvar_spec.nullFieldIndex = -1;
					Logger.getInstance().writeDevToLog("SQL3SqldaInput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", i, sqlvar_spec.name, sqlvar_spec.length);
					ValueHolder sqlvar_spec_holder1 = new ValueHolder(sqlvar_spec);
					this.sqldaRegistry.initSqlVar(sqlvar_spec_holder1, true, true, true);
					sqlvar_spec = (SqlVarSpec) sqlvar_spec_holder1.value;
				}
				else
					sqlvar_spec.sqlVar.indicator = sqlda_context.fieldIndexes.get(i);
			}
		} /* of for each cursor field */
	
		if(!cursor.isProperKey) {
			Logger.getInstance().writeDevToLog("SQL3SqldaInput(): using sqlvar[%1$s] for TID", fld_cnt);
	
			((SqlVar)this.elements.get(fld_cnt)).reset();
			fld_cnt++;
		}
	Logger.getInstance().writeDevToLog("SQL3SqldaInput(): <<<<< idx = %1$s", fld_cnt);
	}

	/**
	 * Copies the values of the sqlda into the record buffer of the plan, converting the
	 * database dates and times to the magic format.
	 * */
	public final void toBuff(GatewayPlan plan) {
		ValueHolder cursorHolder = new ValueHolder(null);
		FieldDefinition field_def;
		Object value = "";
		int idx;
		String date_string = "";
	
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan); 
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
		
		Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): >>>>> : # of fields = %1$s", plan.getCursorDefinition().getFields().size());
		
		for(idx = 0; idx < plan.getCursorDefinition().getFields().size(); idx++) {
			field_def = plan.getCursorDefinition().getFields().get(idx);
			int user_width_sqlvar = field_def.getLength();
			BlobType data_type = field_def.getStorage();
			if(data_type == BlobType.ALPHA_ZSTRING)
						user_width_sqlvar--; // excluding the zero null string terminator
			if(data_type == BlobType.UNICODE_ZSTRING)
						user_width_sqlvar -= 2;
			
			cursorHolder.value = this.sqldaRegistry.cursors.get(plan.getCursorDefinition().tableDefinition);
			
			boolean is_select_random = cursorHolder.value == null; 
			CursorState cursor = (CursorState) cursorHolder.value;
			SqlVar sqlvar = (SqlVar) this.elements.get(idx);
			
			if(is_select_random) {
				if(sqlvar.length == 8 && user_width_sqlvar == 6 && field_def.getStorage() != BlobType.UNICODE_ZSTRING) {
					
					ValueHolder syb_datetime_zstring_holder = new ValueHolder(date_string);
					this.sqldaRegistry.converter.convert(sqlvar.value, syb_datetime_zstring_holder, date_string.length(), sqlvar.length, null); 
					date_string = (String) syb_datetime_zstring_holder.value;
								
					value = String.format("%1$s%2$s%3$s", date_string.substring(2, 4), date_string.substring(5, 7), date_string.substring(8, 10));
	
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -1- converted database date - to magic date - %1$s", value);
				}
				else if(field_def.getStorage() != BlobType.DATE_STRING && field_def.getStorage() != BlobType.TIME_STRING) {
					if(!field_def.isBlob()) {
						if(sqlvar.sqlType == Sql3Type.SQL3TYPE_BOOL) {
							if(field_def.getAttr() == DataType.NUMERIC.getCode()) {
								if((Short)sqlvar.value == -1)
									sqlvar.value = (short)1;
								else
									sqlvar.value = (short)0;						
							}				
							else
								if((Short)sqlvar.value == 1)
									sqlvar.value = (short)1;
								else
									sqlvar.value = (short)0;
						}
						value = sqlvar.value;
						Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): copying %1$s bytes NON VARCHAR field to BUFF %2$s", user_width_sqlvar, idx);
					}
					else {
						ImageValue imageValue = new ImageValue();
						imageValue.data = sqlvar.value;
						if (sqlvar.indicator == 0) {
							if (sqlvar.sqlType == Sql3Type.SQL3TYPE_BYTES)
								imageValue.length = ((byte[])sqlvar.value).length;
							else if(sqlvar.sqlType == Sql3Type.SQL3TYPE_WSTR)
								imageValue.length = ((String)sqlvar.value).length() *2;
							else
								imageValue.length = ((String)sqlvar.value).length();
						}
						value = imageValue;
					}
				}
				else {
					ValueHolder temp_string_holder = new ValueHolder(date_string);
					this.sqldaRegistry.converter.convert(sqlvar.value, temp_string_holder, date_string.length(), sqlvar.length, null);
					date_string = (String) temp_string_holder.value;
					String converted;
					if(user_width_sqlvar == 8) {
						converted = String.format("%1$s%2$s%3$s", date_string.substring(0,4), date_string.substring(5,7), date_string.substring(8, 10));
						Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", converted);
					}
					else if(user_width_sqlvar == 6) {
						if(field_def.getStorage() == BlobType.TIME_STRING) {
							converted = String.format("%1$s%2$s%3$s", date_string.substring(0, 2), date_string.substring(2, 4), date_string.substring(4, 6));
							Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", converted);
						}
						else {
							converted = String.format("%1$s%2$s%3$s", date_string.substring(2, 4), date_string.substring(5, 7), date_string.substring(8, 10));
							Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", converted);
						}	
					}
					else {
						Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic char - %1$s", date_string);
						converted = date_string;
					}
					value = converted;
				}
			} /* select random */
			else if((field_def.getStorage() != BlobType.DATE_STRING && field_def.getStorage() != BlobType.TIME_STRING) ||
					(sqlvar.sqlType != Sql3Type.SQL3TYPE_DBTIMESTAMP && sqlvar.sqlType != Sql3Type.SQL3TYPE_DBDATE && sqlvar.sqlType != Sql3Type.SQL3TYPE_DBTIME)) {
				if(field_def.isBlob()) { /* BIN, BLOB, BLC field */
					ImageValue imageValue = new ImageValue();
					imageValue.data = sqlvar.value;
					if (sqlvar.indicator == 0) {
						if (sqlvar.sqlType == Sql3Type.SQL3TYPE_BYTES) {
							imageValue.length = ((byte[])sqlvar.value).length;
						}
						else {
							if(sqlvar.sqlType == Sql3Type.SQL3TYPE_WSTR) {
								imageValue.length = ((String)sqlvar.value).length() *2;
							}
							else {
								imageValue.length = ((String)sqlvar.value).length();	
							}
						}
					} /* not a NULL field */
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): copying 4 bytes contains the image length");
					
					value = imageValue;
				} /* BIN, BLOB, BLC field */
				else {
					if(sqlvar.sqlType == Sql3Type.SQL3TYPE_BOOL) {
						if((Short)sqlvar.value == 1)
							sqlvar.value = (short)1;
						else
							sqlvar.value = (short)0;
					}
					if(field_def.getDbType().contains("REAL") && user_width_sqlvar == 8) {
						value = Double.valueOf(((Double)sqlvar.value).doubleValue());
						value = ((Double)value).toString();
					}
					else
					value = sqlvar.value;
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): copying %1$s bytes NON VARCHAR field to BUFF %2$s", user_width_sqlvar, idx);
				} /* NON BIN, NON BLOB, NON BLC field */
			}
			else if(sqlvar.sqlType == Sql3Type.SQL3TYPE_DBTIMESTAMP) {
				date_string = (String)sqlvar.value;
				if(user_width_sqlvar == 8) {
					value = String.format("%1$s%2$s%3$s", date_string.substring(0,4), date_string.substring(5,7), date_string.substring(8, 10));
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", value);
				}
				else if(user_width_sqlvar == 6) {
					if(field_def.getStorage() == BlobType.TIME_STRING) {
						value = String.format("%1$s%2$s%3$s", date_string.substring(11, 13), date_string.substring(14, 16), date_string.substring(17, 19));
						Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic time - %1$s", value);
					}
					else {
						value = String.format("%1$s%2$s%3$s", date_string.substring(2, 4), date_string.substring(5, 7), date_string.substring(8, 10));
						Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", value);
					}	
				}
				else {
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic char - %1$s", date_string);
					value = date_string;
				}
			} /* DATETIME data type */
			else if(sqlvar.sqlType == Sql3Type.SQL3TYPE_DBDATE) {
				ValueHolder temp_string_holder = new ValueHolder(date_string);
				this.sqldaRegistry.converter.convert(sqlvar.value, temp_string_holder, date_string.length(), sqlvar.length, null);
				date_string = (String) temp_string_holder.value;
					
				if(user_width_sqlvar == 8) {
					String[] tokens = date_string.split("[-]",-1);
					StringBuilder sb= new StringBuilder();
					for(int i = 0; i < tokens.length; i++)
						sb.append(tokens[i]);
					value = sb.toString();
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", value);
				}
				else if(user_width_sqlvar == 6) {
					String converted = (sqlvar.indicator == 1) ? "" : String.format("%1$s%2$s%3$s", date_string.substring(2,4), date_string.substring(5,7), date_string.substring(8, 10));
					Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", converted);
					value = converted;
				}
			} /* DBDATE data type */
			else if(sqlvar.sqlType == Sql3Type.SQL3TYPE_DBTIME) {
				value = this.sqldaRegistry.copyTime((String)sqlvar.value, null, user_width_sqlvar);
			} /* DBTIME data type */
			plan.getRecord().setValue(idx, value);
		} /* for fields in the select list of the select into */
		
	Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): <<<<< idx = %1$s", idx);
	}

	/**
	 * Copies the null indicators of the sqlda to the record buffer of the plan.
	 * */
	public final void indToBuff(GatewayPlan plan, boolean is_insert) {
		FieldDefinition field_def2 = null;
	
		Logger.getInstance().writeDevToLog("SQL3SqlindToBuff(): >>>>> # of fields = %1$s", plan.getCursorDefinition().getFields().size());
	
		for(int i = 0; i < plan.getCursorDefinition().getFields().size(); i++) {
			field_def2 = plan.getCursorDefinition().getFields().get(i);
	
			if(field_def2.isNullable()) {
				if((is_insert && ((SqlVar)elements.get(i)).indicator == 1) || (!is_insert && ((SqlVar)elements.get(i)).indicator == -1)) {
					
					plan.getRecord().setNull(i, true);
					Logger.getInstance().writeDevToLog("SQL3SqlindToBuff(): crsr_idx %1$s is null", i);
	
					/* binary handling - indicate the magic value "null"*/
					if (field_def2.isBlob()) { /* BIN, BLOB, BLC field */
						((ImageValue)plan.getRecord().getValue(i)).length = 0;
					}
					Logger.getInstance().writeDevToLog("SQL3SqlindToBuff(): blob size set to zero");
				}
				else {
					plan.getRecord().setNull(i, false);
				}
			}
			else {
				plan.getRecord().setNull(i, false);
			}
		}
		Logger.getInstance().writeDevToLog("SQL3SqlindToBuff(): <<<<< fld_idx = %1$s", plan.getFieldIndex(field_def2));
	}

	/**
	 * Binds the fields of the plan for retrieving the current record.
	 * */
	public final void currOutput(GatewayPlan plan) {
		SqlVarSpec sqlvar_spec = new SqlVarSpec();
		int ind_fld = 0;
		int idx = 0;
		int i;
		TableDefinition table = plan.getCursorDefinition().tableDefinition;
		
		ValueHolder sqlda_context_holder = new ValueHolder(null);
		sqlda_context_holder.value = this.sqldaRegistry.sqldaContexts.get(plan); 
		SqldaContext sqlda_context = (SqldaContext) sqlda_context_holder.value;
	
		Logger.getInstance().writeDevToLog("SQL3SqldaCurrOutput(): >>>>>");
	
		for(i = 0; i < plan.getCursorDefinition().getFields().size(); i++) {
			FieldDefinition field_def = plan.getCursorDefinition().getFields().get(i);
			String field_name = field_def.getName();
			
			sqlvar_spec.name = field_name;
	
			sqlvar_spec.sqlVar = (SqlVar)this.elements.get(idx++);
			sqlvar_spec.field = field_def;
			sqlvar_spec.plan = plan;
			sqlvar_spec.table = table;
			sqlvar_spec.storage = field_def.getStorage();
			sqlvar_spec.nullable = field_def.isNullable();
			sqlvar_spec.precision = field_def.getPrecision();
			sqlvar_spec.scale = field_def.getDecimals();
			
			if(!(field_def.isBlob())) {
				sqlvar_spec.length = field_def.getLength();
				sqlvar_spec.sqlVar.isBlob = false;
			}
			
			sqlvar_spec.index = sqlda_context.fieldIndexes.get(i);
			
			if(field_def.getNullFieldId() != 0L) {
				if(field_def.getStorage() == BlobType.DATE_STRING) {
					for(ind_fld = 0; ind_fld < plan.getCursorDefinition().getFields().size(); ind_fld++) {
						FieldDefinition fd2 = plan.getCursorDefinition().getFields().get(ind_fld);
						if(fd2.getId() == field_def.getNullFieldId())
							break;
					}
					sqlvar_spec.sqlVar.nullFieldIndex = ind_fld; // index to the date field
				}
				else
				sqlvar_spec.sqlVar.nullFieldIndex = -2;
			}
			
			Logger.getInstance().writeDevToLog("SQL3SqldaCurrOutput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", i, sqlvar_spec.name, sqlvar_spec.length);
	
			ValueHolder sqlvar_spec_holder = new ValueHolder(sqlvar_spec);
			sqldaRegistry.initSqlVar(sqlvar_spec_holder,false, false, false);
			sqlvar_spec = (SqlVarSpec) sqlvar_spec_holder.value;
			if(field_def.isBlob() && sqlvar_spec.sqlVar.isBlob) {
			}
		} /* for all fields in plan */
	
	Logger.getInstance().writeDevToLog("SQL3SqldaCurrOutput(): <<<<< idx = %1$s", i);
	}
}
