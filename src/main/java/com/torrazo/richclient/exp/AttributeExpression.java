package com.torrazo.richclient.exp;

import com.prirara.java.elemnts.StrUtil;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.util.AttributeParser;
import com.torrazo.richclient.util.ParseAction;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

public class AttributeExpression extends ExpVal implements AttributeParser {

	/** Initializes a new instance of the AttributeExpression class. */
	public AttributeExpression() {
	}
	
	public AttributeExpression(ExpVal expVal){
		super.copyFrom(expVal);
	}

	/**
	 * Parses the attribute from a given XML reader.
	 * @param tagName the name of the XML tag.
	 * @param xmlReader the XML reader.
	 * @return A value indicating the type of parsing action to perform (Delete, TOUPPER).
	 */
	@Override
	public final ParseAction parse(String tagName, XmlReader xmlReader) {
		String val = null;
		boolean isNull = false;

		DataType dataType = DataType.NONE;

		// Search if the tag includes a large attribute (if the tag includes the string "attr")
		int tagLen = xmlReader.getXmlData().indexOf("/>", xmlReader.getCurrIndex()) - xmlReader.getCurrIndex(); // the remainder of this tag
		// Only the part of this tag before the next "/>" is searched, so "attr" in a later tag is
		// not matched.
		int posA = StrUtil.indexOf(xmlReader.getXmlData(), "attr", xmlReader.getCurrIndex(), tagLen);

		if (posA != -1) { // yes, the tag has a large attribute
			// The +2 skips '="'; the type is the single character after it, as X in attr="X".
			int dataTypeBeg = posA + "attr".length() + 2;
			int dataTypeEnd = dataTypeBeg + 1;
			String dataTypeStr = xmlReader.getXmlData().substring(dataTypeBeg, dataTypeEnd);

			int lenAttrIdx = xmlReader.getXmlData().indexOf("len", dataTypeBeg);
			// The length is unquoted, as in len=12, and ends at the next space.
			int valLenBeg = lenAttrIdx + "len".length() + 1;
			int valLenEnd = xmlReader.getXmlData().indexOf(" ", valLenBeg);
			String valLenStr = xmlReader.getXmlData().substring(valLenBeg, valLenEnd);

			int valLen = XmlReader.getInt(valLenStr);

			int valAttrIdx = xmlReader.getXmlData().indexOf("value", valLenBeg);
			int valBeg = valAttrIdx + "value".length() + 2;
			// The value is cut by its declared length, not by a closing quote, so it may itself
			// contain quotes.
			String valStr = xmlReader.getXmlData().substring(valBeg, valBeg + valLen);

			dataType = DataType.fromChar(dataTypeStr.charAt(0));
			val = DataRecord.formatValueForType(valStr, dataType);
			xmlReader.setCurrIndex(valBeg + valLen);
		} else { // No, the tag doesn't contain a large attribute. It can contain the "removed" attribute.
			// Without "attr", a "removed" marker deletes the attribute; otherwise the value is set
			// to null of type NONE.
			int posRemove = StrUtil.indexOf(xmlReader.getXmlData(), "removed", xmlReader.getCurrIndex(), tagLen);
			if (posRemove != -1) 
				return ParseAction.DELETE;
			dataType = DataType.NONE;
			isNull = true;
		}

		super.setValue(dataType, isNull, val);
		return ParseAction.TOUPPER;
	}

	/**
	 * Serializes (marshals) the attribute to a string.
	 * @return A string with the serialized attribute.
	 */
	@Override
	public final String serialize() {
		boolean isFullNegotiation = ClientManager.getInstance().getEnvDictionary().getDataEncodingMode() <= 1;
		DataType dataInfo = (getType() == DataType.BLOB_VECTOR) ? (getDataInfo().getVectorCellsType()) : DataType.SKIP;
		String strVal = DataRecord.toXmlValue(toDisplayString(), getType(), dataInfo, isFullNegotiation);
		// Same layout that parse reads: for "abc" this yields len=3 value="abc", with len unquoted
		// and followed by a space.
		return "attr=\"" +  getType() + "\" len=" + strVal.length() + " value=\"" + strVal + "\"";
	}
}
