package com.torrazo.unipaas.management.data;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

/**
 * the fields of a data view, read from the fldh elements of its dvheader
 */
public abstract class FieldsTableBase {
	protected ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();

	/**
	 * creates the field for the fldh element at the parser's position
	 */
	protected abstract FieldDefinition createField(DataSet dataSet);

	/**
	 * reads the fldh elements that follow in the xml: each becomes a field of the data set
	 */
	public void fillData(DataSet dataSet) {
		XmlReader parser = ClientManager.getXmlParser();
		// Stops at the first element that is not fldh, and reads nothing when none follows.
		while ("fldh".equals(parser.getName())) {
			parser.getNextTag();
			FieldDefinition field = createField(dataSet);
			// The tag runs up to the next '>'; its attributes are the quoted tokens after the name
			// fldh.
			int end = parser.getXmlData().indexOf(">", parser.getCurrentIndex());
			String tag = parser.getXmlSubstring(end);
			ArrayList<String> attributes = XmlReader.getTokens(tag.substring(tag.indexOf("fldh") + "fldh".length()), "\"");
			field.initFromList(attributes);
			fields.add(field);
			// Moves past the '>' so that the next getName sees the following tag.
			parser.setCurrentIndex(end + 1);
			// A self-closing tag ends with '/' and has no closing element to skip.
			if (!tag.endsWith("/") && "/fldh".equals(parser.getName()))
				parser.skipElement();
		}
	}

	public FieldDefinition getField(int idx) {
		// Out of range gives null, so getType on such an index throws NullPointerException.
		return (idx >= 0 && idx < fields.size()) ? fields.get(idx) : null;
	}

	/**
	 * @return the field of the given name (its own name, or its qualified name such as "Virtual.name"), or null
	 */
	public FieldDefinition getFieldByName(String name) {
		for (FieldDefinition field : fields)
			if (name != null && (name.equals(field.name) || name.equals(field.getVarName())))
				return field;
		return null;
	}

	public int getSize() {
		return fields.size();
	}

	public DataType getType(int idx) {
		return getField(idx).getType();
	}
}
