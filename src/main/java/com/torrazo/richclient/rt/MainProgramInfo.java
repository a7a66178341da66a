package com.torrazo.richclient.rt;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.ClientManager;
import com.torrazo.util.Assert;
import com.torrazo.util.Logger;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

/**
 * keeps the values of the main program tag (compmainprg) read from the xml
 */
public class MainProgramInfo {

  private String[] values; // the numbers of the values string, which is separated by comma

  /**
   * A null or empty string leaves values unchanged. A string without commas becomes a one-element
   * array.
   */
  private void parseValues(String valuesstr) {
    if (!StringHelper.isNullOrEmpty(valuesstr)) {
      // we have list of comma separated values
      if (valuesstr.indexOf(",") != -1) {
        values = StringUtil.tokenize(valuesstr, ",");
      } else {
        values = new String[1];
        values[0] = valuesstr;
      }
    }
  }

  private void readAttributes(ArrayList attributes) {
    // Attributes come as alternating key and value entries.
    for (int i = 0; i < attributes.size(); i += 2) {
      String key = (String) attributes.get(i);
      String value = (String) attributes.get(i + 1);

      if (key.equals("val"))
        parseValues(StringUtil.strip(value, "\""));
      else
        Logger.getInstance().logWarning(
            String
                .format(
                    "There is no such index in CompMainPrg. Add case to CompMainPrg.initElements for %s",
                    key));
    }
    Logger.getInstance().logDebug("End CompMainPrg ");
  }

  /**
   * An out-of-range index returns -1. A non-numeric entry throws NumberFormatException.
   */
  public int getValue(int index) {
    int res = -1;
    if (index >=0 && index < size())
      res =  Integer.parseInt(values[index]);
    
    return res;
  }

  public void fillData() {
    XmlReader reader = ClientManager.getInstance().getXmlParser();
    String curBuf = reader.getXmlBuffer();
    // Finds the end of the self-closing tag, searching from the current read position.
    int tagDataEndInd = curBuf.indexOf("/>",
        reader.getCurrIndex());
    // if more data in buffer
    if (tagDataEndInd != -1 && tagDataEndInd < reader.getXmlBuffer().length()) {

      // read tag identifier
      int pos = reader.getXmlSubstring(tagDataEndInd).indexOf("compmainprg");
      reader
          .addToCurrIndex(pos + "compmainprg".length());

      // read attributes
      ArrayList attributes = XmlReader.getTokens(reader
          .getXmlSubstring(tagDataEndInd), "\"");
      Logger.getInstance().logDebug(
          "in CompMainPrg.FillData: " + Assert.collectionToString(attributes));

      // parse attribute and fill data members
      readAttributes(attributes);

      // move past the end of the tag
      reader.setCurrIndex(tagDataEndInd
          + "/>".length());

    } else {
      // error
      Logger.getInstance().logError(
          "in CompMainPrg.FillData() out of string bounds");
    }
  }

  protected int size() {
    return values == null ? 0 : values.length;
  }

  /**
   * Returns the first position whose value equals operationType, or -1 if there is none.
   */
  public int indexOfValue(int operationType) {
    for (int i=0; i<size(); i++) {
      if (operationType == getValue(i))
        return i;
    }
    return -1;
  }

}
