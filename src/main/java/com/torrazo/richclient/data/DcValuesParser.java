/*
 * Builds data-values elements from "dc_vals" XML records held in this parser's own XmlReader.
 * setXml loads the text and rewinds to its start. createDataValues then finds the next "/>" after
 * the reader's current index and skips past the tag name. It splits the attributes into name/value
 * tokens on quotes and hands them to parseElement, which applies flags, type, null flags, names
 * and labels through the inherited builder methods. splitValues decides whether null values become
 * empty strings before delegating to parseValues.
 */
package com.torrazo.richclient.data;

import com.torrazo.unipaas.management.data.DataValues;
import com.torrazo.unipaas.management.data.DataValuesBuilder;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

public class DcValuesParser extends DataValuesBuilder {

  DataValues currentElement;
  XmlReader  xmlParser;

  public DcValuesParser() {
    super();
    xmlParser = new XmlReader();
  }

  //
  // create a new data element from parsed data
  //
  private void parseElement(DataValues dcValueElem, ArrayList elemDetails) {
    int i;
    String name, value;
    String[] labelsValues = null;
    String labels = null;
    DataType dcValueType = DataType.NONE;

    // Tokens alternate name then value, so the loop steps by two and reads the value at i + 1.
    for (i = 0; i < elemDetails.size(); i += 2) {
      name = (String) elemDetails.get(i);
      value = (String) elemDetails.get(i + 1);
      if (name.equals("id")) {
        applyFlags(dcValueElem, XmlReader.getInt(value));
      }
      else if (name.equals("type")) {
        // Only the first character of the attribute is used as the type code.
        dcValueType = DataType.fromCode(value.charAt(0));
        applyDataType(dcValueElem, dcValueType);
      }
      else if (name.equals("disp"))
        labelsValues = splitValues(XmlReader.unescape(value), DataType.UNICODE);
      else if (name.equals("linked"))
        labels = XmlReader.unescape(value);
      else if (name.equals("nullFlags"))
        applyNullFlagsFromString(dcValueElem, value);
      else {
        Logger.getInstance().writeError("in DcValues.initElements() unknown attribute: " + name);
        continue;
      }
    }

    // Labels are split only after the loop, so "type" is already known however the attributes are
    // ordered. Names always come from "disp". Labels come from "linked" split by that type, or
    // else reuse the "disp" values.
    applyNames(dcValueElem, labelsValues);
    if (labels == null)
      applyLabels(dcValueElem, labelsValues);
    else
      applyLabels(dcValueElem, splitValues(labels, dcValueType));
  }

  //
  // Parse values label
  //
  private String[] splitValues(String labels, DataType type) {
    String[] labelsValues;
    boolean emptyStringForNull = false;

    // For example, a numeric type at debug level 0 gives false. Alpha, unicode or boolean types,
    // or any debug level above 1, give true.
    emptyStringForNull = (com.torrazo.richclient.ClientManager.getInstance().getEnvDictionary().getDebugLevel() > 1
        || type == DataType.ALPHA || type == DataType.UNICODE || type == DataType.BOOLEAN);
    labelsValues = parseValues(labels, type, emptyStringForNull);
    return labelsValues;
  }

  //
  // Create a new data values element from the current xml record
  //
  @Override
  public DataValues createDataValues() {
    int idx = -1;
    currentElement = null;

    idx = xmlParser.getXmlData().indexOf("/>", xmlParser.getCurrentIndex());
    // check that the record is contained in the xml
    if (idx != -1 && idx < xmlParser.getXmlData().length()) {
      String fullRecord = xmlParser.getXmlSubstring(idx);

      // skip the tag type
      xmlParser.advanceIndex(fullRecord.indexOf("dc_vals") + "dc_vals".length()); // point to start of attribute

      // parse field attributes
      ArrayList attrList = XmlReader.getTokens(xmlParser.getXmlSubstring(idx), "\"");

      currentElement = newDataValues(false);
      parseElement(currentElement, attrList);
    }

    // Stays null when no "/>" follows the reader's current index.
    return currentElement;
  }

  public void setXml(String xml) {
    xmlParser.setXmlData(xml);
    xmlParser.setCurrentIndex(0);
  }

}
