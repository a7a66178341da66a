package com.torrazo.richclient.local.application.DataSources;

import android.util.Xml;

import com.prirara.java.elemnts.AttributeItem;
import com.prirara.java.elemnts.AttributeCollection;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.util.NumberParser;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;
import com.torrazo.util.BlobContentType;
import com.torrazo.util.GatewayResult;
import com.torrazo.util.BlobType;
import com.torrazo.util.Xml.XmlReader;

import java.util.List;
import java.util.Locale;

/*
 *  Parses data source (table) definitions: tables, fields, keys and key segments.
 */
public class DataSourceParser 
{
	
	private DataSource dataSource;
	
	public final DataSource getDataSource() {
		return dataSource;
	}
	public final void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Parses a file of data source definitions (several DBH elements) into a collection.
	 */
	public DataSourceParser(byte[] xml, DataSourceCollection collection) {
		// The data source must exist before parsing, because a dbhDataURL attribute reads its data
		// during parsing.
		setDataSource(new DataSource());
		// The handler does all of its work in its constructor, so the instance is not kept.
		new DbhHandler(collection, this, xml);
	}


	/// Method for applying FieldDefinition attributes of a field in a given typeExtr
	public void parseFieldAttributes(FieldDefinition field, AttributeCollection attrs)
	{
		for (AttributeItem attrItem : attrs)
		{
			// get an attribute
			String attrName = attrItem.getName();
			
			// Unhandled attribute names make the apply method return false, and that result is
			// ignored here.
			applyFieldAttribute(field, attrName, attrs.getValue(attrName));
		}
	}
	// Method for applying KeyDefinition attributes of a key in a given typeExtr
	public void parseKeyAttributes(KeyDefinition key, AttributeCollection attrs)
	{
		for (AttributeItem attrItem : attrs)
		{
			// get an attribute
			String attrName = attrItem.getName();
			
			applyKeyAttribute(key, attrName, attrs.getValue(attrName));
		}
	}
	// Method for applying KeySegmentDefinition attributes of a keySegment in a given typeExtr
	public void parseKeySegmentAttributes(KeySegment keySegment, AttributeCollection attrs, List<FieldDefinition> fields)
	{
		for (AttributeItem attrItem : attrs)
		{
			// get an attribute
			String attrName = attrItem.getName();
			
			applyKeySegmentAttribute(keySegment, attrName, attrs.getValue(attrName), fields);
		}
	}
	/// Method for applying TableDefinition attributes of a typeExtr
	public void parseTableAttributes(TableDefinition table, AttributeCollection attrs)
	{
		for (AttributeItem attrItem : attrs)
		{
			// get an attribute
			String attrName = attrItem.getName();
			
			applyTableAttribute(table, attrName, attrs.getValue(attrName));
		}
	}
	
	/// Adds the field to the table's fields
	public void addField(TableDefinition table, FieldDefinition field)
	{
		// set the index of the position of the field in the fields vector (FldIdx)
		field.setIndex(table.fields.size());
		table.fields.add(field);
	}
	/// Adds the key to the table's keys
	public void addKey(TableDefinition table, KeyDefinition key)
	{
		table.keys.add(key);
	}
	/// Adds the keySegment to the table's keySegments
	public void addKeySegment(TableDefinition table, KeySegment keySegment)
	{
		table.keySegments.add(keySegment);
	}
	
	
	/// Method for applying FieldDefinition - a single attr in a given typeExtr
	protected boolean applyFieldAttribute(FieldDefinition field, String attrName, String attrValue)
	{
		// One holder is shared by all numeric branches, and each branch reads it only once.
		ValueHolder<Integer> num = new ValueHolder<Integer>(0);
		
		// update the field based on the attribute name
		if (attrName.equals("isn")) {
			NumberParser.tryParseInt(attrValue, num); 
			field.setIsn(num.value);
		}
		else if (attrName.equals("Attr"))
			field.setAttr(attrValue.charAt(0));
		else if (attrName.equals("AllowNull"))
			field.setAllowNull(attrValue.charAt(0) == '1');
		else if (attrName.equals("DefaultNull"))
			field.setDefaultNull(attrValue.charAt(0) == '1');
		else if (attrName.equals("Storage")) {
			NumberParser.tryParseInt(attrValue, num);
			field.setStorage(BlobType.fromValue(num.value));
		}
		else if (attrName.equals("length")) {
			NumberParser.tryParseInt(attrValue, num); 
			field.setLength(num.value);
		}
		else if (attrName.equals("DataSourceDefinition")) {
			NumberParser.tryParseInt(attrValue, num); 
			field.setDataSourceDefinition(GatewayResult.fromValue(num.value));
		}
		else if (attrName.equals("DiffUpdate")) {
			field.setDiffUpdate(attrValue.charAt(0));
		}
		else if (attrName.equals("Dec")) {
			NumberParser.tryParseInt(attrValue, num); 
			field.setDec(num.value);
		}
		else if (attrName.equals("Whole")) {
			NumberParser.tryParseInt(attrValue, num); 
			field.setWhole(num.value);
		}
		else if (attrName.equals("PartOfDateTime")) {
			NumberParser.tryParseInt(attrValue, num); 
			// The parsed int is widened to long for the setter.
			field.setPartOfDateTime((long) num.value.intValue());
		}
		else if (attrName.equals("DefaultStorage")) {
			field.setDefaultStorage(attrValue.charAt(0) == '1');
		}
		else if (attrName.equals("Content")) {
			NumberParser.tryParseInt(attrValue, num);
			// The numeric code is mapped through BlobCodec.encodingCodeOf before it is looked up
			// as a content type.
			field.setContent(BlobContentType.fromValue(BlobCodec.encodingCodeOf(num.value)));
		}
		else if (attrName.equals("Picture")) {
			field.setPicture(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("DbDefaultValue")) {
			field.setDbDefaultValue(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("DbInfo")) {
			field.setDbInfo(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("DbName")) {
			field.setDbName(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("DbType")) {
			field.setDbType(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("UserType")) {
			field.setUserType(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("NullDisplay")) {
			field.setNullDisplay(XmlReader.unescape(attrValue));
		}
		else if	(attrName.equals("defaultvalue")) {
			// The raw value is stored first so that the empty-string check below tests the
			// unescaped input.
			field.setDefaultValue(attrValue);
			
			// The branch taken depends on Attr, and truncation on length, so both must be applied
			// before defaultvalue; otherwise the previous or initial values are used.
			if (field.getAttr() == DataType.ALPHA.getValue() || field.getAttr() == DataType.UNICODE.getValue()) {
				field.setDefaultValue(XmlReader.unescape(attrValue)); 
				field.setDefaultValue(StringUtil.truncate(field.getDefaultValue(), field.getLength()));
			} else {
				// an empty default value is kept only for blob and blob vector fields
				if (field.getDefaultValue().length() != 0 || field.getAttr() == DataType.BLOB.getValue() || field.getAttr() == DataType.BLOB_VECTOR.getValue())
				{					
					// Blob defaults are encoded with the field's content type, so Content must
					// also come before defaultvalue in the attribute order.
					if(field.getAttr() == DataType.BLOB.getValue())
						field.setDefaultValue(BlobCodec.encodeString(field.getDefaultValue(), field.getContent().getValue()));
				} else {
					// For types other than alpha, unicode and blob, an empty default becomes null
					// rather than an empty string.
					field.setDefaultValue(null);
				}
			}		
		}
		else if	(attrName.equals("Name")) {
			field.setName(XmlReader.unescape(attrValue));
		}
		
		// attribute not handled here
		else
			return false;
		return true;
	}
	
	/// Method for applying KeyDefinition - a single attr in a given typeExtr
	protected boolean applyKeyAttribute(KeyDefinition key, String attrName, String attrValue)
	{
		ValueHolder<Integer> num = new ValueHolder<Integer>(0);
		
		// update the key based on the attribute name
		if	(attrName.equals("KeyDBName")) {
			key.setKeyDbName(XmlReader.unescape(attrValue));
		}
		else if (attrName.equals("isn")) {
			NumberParser.tryParseInt(attrValue, num); 
			key.setIsn(num.value);
		}
		else if	(attrName.equals("flags")) {
			NumberParser.tryParseInt(attrValue, num);
			key.setFlags(num.value);
		}
		
		// attribute not handled here
		else
			return false;
		return true;
	}
	
	/// Method for applying KeySegmentDefinition - a single attr in a given typeExtr
	protected boolean applyKeySegmentAttribute(KeySegment keySegment, String attrName, String attrValue, List<FieldDefinition> fields)
	{
		ValueHolder<Integer> num = new ValueHolder<Integer>(0);
		
		// update the keySegment based on the attribute name
		if	(attrName.equals("flags")) {
			NumberParser.tryParseInt(attrValue, num);
			keySegment.setFlags(num.value);
		}
		
		else if (attrName.equals("isn")) {
			NumberParser.tryParseInt(attrValue, num); 
			keySegment.setIsn(num.value);
		}
		
		else if	(attrName.equals("fld_isn")) {
			// set field 
			ValueHolder<Integer> fieldIsNVH = new ValueHolder<Integer>(0);
			NumberParser.tryParseInt(attrValue, fieldIsNVH); 
			int fieldIsN = fieldIsNVH.value;
			
			// link the segment to the field with the matching isn
			for (FieldDefinition field : fields)
				if (field.getId() == fieldIsN) {
					keySegment.setField(field);
					break;
				}	
		}
		
		// attribute not handled here
		else
			return false;
		return true;
	}
	
	/// Method for applying TableDefinition - a single attr in a given typeExtr
	protected boolean applyTableAttribute(TableDefinition table, String attrName, String attrValue)
	{
		ValueHolder<Integer> num = new ValueHolder<Integer>(0);
		
		// update table
		if (attrName.equals("isn")) {
			NumberParser.tryParseInt(attrValue, num);
			int isn = num.value;
			table.getDataSourceKey().setIsn(isn);
		}
		else if (attrName.equals("ctl_idx")) {
			NumberParser.tryParseInt(attrValue, num); 
			int ctlIdx = num.value;
			table.getDataSourceKey().setCtlIdx(ctlIdx);
		}
		else if (attrName.equals("name"))
			table.setName(XmlReader.unescape(attrValue));
		else if (attrName.equals("flags")) {
			NumberParser.tryParseInt(attrValue, num); 
			table.setFlags(num.value);
		}
		else if (attrName.equals("dbase_name")) {
			// Uppercasing uses the device's default locale, so the stored name can differ between
			// locales.
			table.setDbaseName(attrValue == null ? null : attrValue.toUpperCase(Locale.getDefault()));	
		}
		else if (attrName.equals("position_isn")) {
			NumberParser.tryParseInt(attrValue, num); 
			table.setPositionIsn(num.value);
		}
		else if (attrName.equals("array_size")) {
			NumberParser.tryParseInt(attrValue, num); 
			table.setArraySize(num.value);
		}
		else if (attrName.equals("row_identifier")) {
			table.setRowIdentifier(attrValue.charAt(0));
		}
		else if (attrName.equals("check_exist")) {
			table.setCheckExist(attrValue.charAt(0));
		}
		else if (attrName.equals("del_upd_mode")) {
			table.setDelUpdMode(attrValue.charAt(0));
		}
		
		else if (attrName.equals("dbhDataURL")) {
			table.setDbhDataUrl(XmlReader.unescape(attrValue));

			// load the dbh data and parse it into the table
			Assert.isTrue(getDataSource() != null);
			// The referenced data is parsed into this same table, so its fields, keys and segments
			// are appended to whatever is already there.
			byte[] xmlBytes = getDataSource().getData(table.getDbhDataUrl());
			new DbhHandler(table, this, xmlBytes);
		}
		
		// attribute not handled here
		else
			return false;
		return true;
	}
	
	public TableDefinition parseTableDefinition() 
	{
		try {
			TableDefinition tableDef = new TableDefinition();
		
			XmlReader xmlReader = ClientManager.getInstance().getXmlParser();
			// find start index
			int startPos = xmlReader.getXmlData().indexOf(DBH_START_TAG, xmlReader.getCurrIndex());
			// find end index
			startPos += DBH_START_TAG.length();
			int endPos = xmlReader.getXmlData().indexOf(">", startPos);
			endPos += ">".length();
			String dbhStr = xmlReader.getXmlSubstring(endPos);

			// parse the dbh xml into the table definition
			new DbhHandler(tableDef,this,dbhStr.getBytes("UTF-8"));
			
			// set the reader index to the end of the dbh tag
			endPos = xmlReader.getXmlData().indexOf(">", startPos) + ">".length();
			// update the xml parser index to the end of the dbh in the xml
			xmlReader.setCurrIndex(endPos);
			return tableDef;
		} catch (Throwable thrown) {
			// This passes on any throwable unchanged, including the checked exception from
			// getBytes, without declaring it. The throw keeps the compiler satisfied, because
			// sneakyThrow never returns.
			throw sneakyThrow(thrown);
		}
	}
	
	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased at runtime, so this cast never fails, and the original
		// throwable escapes unwrapped.
		throw (T) thrown;
	}
	
	public static final String	DBH_START_TAG		= "/DBH";

	
}
