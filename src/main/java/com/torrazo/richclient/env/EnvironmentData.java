/*
 * Keeps the session's environment settings read from an "env" XML tag and serves them through the
 * LocaleSettings getters. fillData finds the current tag in the shared ClientManager reader,
 * splits its attributes and passes them to parseSettings. parseSettings sets the global fields and
 * builds one EnvironmentDetails per component, kept in envDetails under its component index. The
 * per-component getters and setters reach that entry through getEnvDetail. fillFromUrl reads a tag
 * whose single "val" attribute names a file, then loads colors, fonts, keyboard mapping or
 * environment parameters from its content. Several getters derive their result, such as the
 * charset from the encoding code and the hour format from the device locale.
 */
package com.torrazo.richclient.env;

import android.util.Xml;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.sources.SourceManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.env.EnvColors;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.util.Assert;
import com.torrazo.util.DateHelper;
import com.torrazo.util.DeviceInfo;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.Hashtable;

public class EnvironmentData implements LocaleSettings {

	//
	// environment details, by component id
	//
	private final Hashtable envDetails = new Hashtable(); // holds list of envDetail
															// objects

	private boolean local_as400set;
	private boolean specialAnsiExpression;
	
	private String guid;
	private char thousandsSeparator;
	private char decimalSeparator;
	private char timeSeparator;
	private char dateSeparator;
	private int defaultColor;

	private int terminal;
	/**
	 * Code page number: 65001 maps to UTF-8, other positive values to "windows-<n>", and 0 means
	 * none (see getCharsetName).
	 */
	private int encoding;
	/**
	 * Also returned unchanged by getDataEncodingMode.
	 */
	private int debug = 0; // system debug level
	/**
	 * Returned by getSignificantNumSize, getNumericSize and getPrecision alike.
	 */
	private int significantNumSize = 20; // significant number size

	private char language;
	private long contextInactivityTimeout;
	private long contextUnloadTimeout;
	private boolean useWindowsXPThemes;
	/**
	 * Stays true unless a "lowhigh" attribute says otherwise.
	 */
	private boolean lowhigh = true;
	private boolean closeTasksOnParentActivate;

	/**
	 * Stays "web" until setProtocol is called.
	 */
	private String protocol = "web";
	private String userId;

	private String system;
	private String owner;
	private String userInfo;
	private String localExtraGengo;
	private String localFlags;
	private String dropUserFormats;
	
	private boolean changePoint;
	private boolean specialExitCtrl;
	private boolean accessTest;

	/**
	 * Values are unescaped before use. Component-scoped attributes go into a new
	 * EnvironmentDetails that is stored under its component index, replacing any earlier entry
	 * with the same index. All other attributes set fields of this object.
	 */
	private void parseSettings(ArrayList attrList) {
		int i;
		String name, value;

		EnvironmentDetails envDet = new EnvironmentDetails(this);

		for (i = 0; i < attrList.size(); i += 2) {
			name = (String) attrList.get(i);
			value = XmlReader.unescape((String) attrList.get(i + 1));

			if (name.equals("thousands"))
				thousandsSeparator = value.charAt(0);
			else if (name.equals("decimalseparator"))
				decimalSeparator = value.charAt(0);
			else if (name.equals("date")) {
				dateSeparator = value.charAt(0);
				// The date separator is also pushed to FormatterRegistry so formatters use the
				// same character.
				FormatterRegistry.getInstance().setDateSeparator(dateSeparator);
			}
			else if (name.equals("time"))
				timeSeparator = value.charAt(0);
			else if (name.equals("owner"))
				owner = value;
			else if (name.equals("significant_num_size"))
				significantNumSize = XmlReader.getInt(value);
			else if (name.equals("debug"))
				debug = XmlReader.getInt(value);
			else if (name.equals("changePoint"))
				changePoint = XmlReader.getBoolean(value);
			else if (name.equals("specialExitCtrl"))
				specialExitCtrl = XmlReader.getBoolean(value);
			else if (name.equals("UseWindowsXPThemes"))
				useWindowsXPThemes = XmlReader.getBoolean(value);
			else if (name.equals("lowhigh"))
				lowhigh = XmlReader.getBoolean(value);
			else if (name.equals("AccessTest"))
				accessTest = XmlReader.getBoolean(value);
			else if (name.equals("encoding")) {
				// A single space leaves encoding unchanged (0 unless set before).
				if (!value.equals(" "))
					encoding = XmlReader.getInt(value);
			}
			else if (name.equals("system"))
				system = XmlReader.unescape(value);
			else if (name.equals("component"))
				envDet.setCompIdx(XmlReader.getInt(value));
			else if (name.equals("datemode"))
				envDet.setDateMode(value.charAt(0));
			else if (name.equals("century"))
				envDet.setCentury(XmlReader.getInt(value));
			else if (name.equals("idletime")) {
				envDet.setIdleTime(XmlReader.getInt(value));
				// An idle time of 0 is stored as 1, so this attribute never leaves it at 0.
				if (envDet.getIdleTime() == 0)
					envDet.setIdleTime(1);
			}
			else if (name.equals("updateInQuery"))
				envDet.setUpdateInQueryMode(XmlReader.getBoolean(value));
			else if (name.equals("createInModify"))
				envDet.setCreateInModifyMode(XmlReader.getBoolean(value));
			else if (name.equals("defaultColor"))
				defaultColor = XmlReader.getInt(value);
			else if (name.equals("ContextInactivityTimeout"))
				contextInactivityTimeout = XmlReader.getInt(value);
			else if (name.equals("TooltipTimeout"))
				; // not used
			else if (name.equals("ContextUnloadTimeout"))
				contextUnloadTimeout = XmlReader.getInt(value);
			else if (name.equals("local_as400set"))
				local_as400set = XmlReader.getBoolean(value);
			else if (name.equals("local_extraGengo")) {
				localExtraGengo = value;
				// Also given to DateHelper. Any non-null value makes usesJapaneseCalendar return
				// true.
				DateHelper.setExtraGengo(localExtraGengo);
			}
			else if (name.equals("local_flags")) { // stops parsing the remaining attributes
				localFlags = value;
				// Attributes after "local_flags" are ignored, so attribute order matters. The
				// details entry is still stored after the loop.
				break;
			}
			else if (name.equals("SpecialAnsiExpression"))
				specialAnsiExpression = XmlReader.getBoolean(value);
			else if (name.equals("language"))
				language = value.charAt(0);
			else if (name.equals("userId"))
				userId = value;
			else if (name.equals("userName")) {
				// The user name is not kept here; it is forwarded to ClientManager.
				ClientManager.getInstance().setUserName(value);
			}
			else if (name.equals("terminal"))
				terminal = XmlReader.getInt(value);
			else if (name.equals("userInfo"))
				userInfo = value;
			else if (name.equals("GUID"))
				guid = value;
			else if (name.equals("projdir"))
				envDet.setProjDir(value);
			else if (name.equals("closeTasksOnParentActivate"))
				closeTasksOnParentActivate = XmlReader.getBoolean(value);
			else if (name.equals("dropuserformats"))
				dropUserFormats = value;
		}
		int csID = envDet.getCompIdx();
		// The int key is boxed to Integer, matching the boxed lookup in getEnvDetail.
		envDetails.put(csID, envDet);
		// The form side is told only when the test flag is true.
		if (accessTest)
			FormBridge.execute(ActionCode.SET_ENV_ACCESS_TEST, null, 0, accessTest);
	}

	public final void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public final void setContextInactivityTimeout(long contextInactivityTimeout) {
		this.contextInactivityTimeout = contextInactivityTimeout;
	}

	public final void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public final void setCloseTasksOnParentActivate(boolean closeTasksOnParentActivate) {
		this.closeTasksOnParentActivate = closeTasksOnParentActivate;
	}

	public final void setTimeSeparator(char timeSeparator) {
		this.timeSeparator = timeSeparator;
	}

	public final void setContextUnloadTimeout(long contextUnloadTimeout) {
		this.contextUnloadTimeout = contextUnloadTimeout;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
	}

	// get environment detail by id
	private EnvironmentDetails getEnvDetail(int id) {
		// Returns null after logging when no component matches. Only getIdleTime checks the
		// result; the other per-component methods call into it directly.
		EnvironmentDetails envDet = (EnvironmentDetails) envDetails.get(id);
		if (envDet == null)
			Logger.getInstance().writeError("in Environment.getEnvDet() there is no env");
		return envDet;
	}

	public final void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	

	public final boolean getLowHigh() {
		return lowhigh;
	}

	public final boolean getSpecialExitCtrl() {
		return specialExitCtrl;
	}

	/**
	 * Expects the shared reader's current index to sit at the "env" tag.
	 */
	public final void fillData() {
		int i;
		XmlReader xmlParser = ClientManager.getInstance().getXmlParser();
		String stringToParse = xmlParser.getXmlData();

		i = stringToParse.indexOf("/>", xmlParser.getCurrentIndex());
		// check that the record is contained in the xml
		if (i != -1 && i < ClientManager.getInstance().getXmlParser().getXmlData().length()) {
			String fullRecord = ClientManager.getInstance().getXmlParser().getXmlSubstring(i);

			// skip the tag type - this should be supported environment
			xmlParser.advanceIndex(fullRecord.indexOf("env") + "env".length()); // point to start of attribute

			// Parse errors are printed and swallowed. The index is still moved past "/>" so the
			// next tag can be read.
			try {
				// get attributes (aka "name=value")
				ArrayList attrList = XmlReader.getTokens(xmlParser.getXmlSubstring(i), "\"");
				parseSettings(attrList);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// move the index to the end of the current tag
			xmlParser.setCurrentIndex(i + "/>".length());
		}
		else
			Logger.getInstance().writeError("in Environment.FillData() out of string bounds");

	}

	/**
	 * Component-scoped lookups, keyed by the component index given in the "component" attribute.
	 */
	public final boolean allowUpdateInQueryMode(int csID) {
		return getEnvDetail(csID).allowUpdateInQueryMode();
	}

	public final boolean allowCreateInModifyMode(int csID) {
		return getEnvDetail(csID).allowCreateInModifyMode();
	}

	public final String getProjDir(int csID) {
		return getEnvDetail(csID).getProjDir();
	}

	public final String getOwner() {
		return owner;
	}

	

	@Override
	public final char getLanguage() {
		return language;
	}

	@Override
	public final char getDateMode(int id) {
		return getEnvDetail(id).getDateMode();
	}

	@Override
	public final char getThousands() {
		return thousandsSeparator;
	}

	@Override
	public final char getDecimalSeparator() {
		return decimalSeparator;
	}

	@Override
	public final char getDate() {
		return dateSeparator;
	}

	@Override
	public final char getTime() {
		return timeSeparator;
	}

	@Override
	public final int getSignificantNumSize() {
		return significantNumSize;
	}

	@Override
	public final String getEncoding() {
		// Always ISO-8859-1, whatever the encoding field holds. getCharsetName is the method that
		// uses that field.
		return Xml.Encoding.ISO_8859_1.toString();
	}

	@Override
	public final int getDebugLevel() {
		return debug;
	}

	@Override
	public final int getCentury(int id) {
		return getEnvDetail(id).getCentury();
	}

	public final int getIdleTime(int id) {
		EnvironmentDetails envDet = getEnvDetail(id);
		// 0 when the component is unknown.
		return (envDet == null) ? 0 : envDet.getIdleTime();

	}

	@Override
	public final String getProtocol() {
		return protocol;
	}

	public final long getContextInactivityTimeout() {
		return contextInactivityTimeout;
	}

	

	public final long getContextUnloadTimeout() {
		return contextUnloadTimeout;
	}

	public final void setUpdateInQueryMode(int id, boolean value) {
		getEnvDetail(id).setUpdateInQueryMode(value);
	}

	public final void setCreateInModifyMode(int id, boolean value) {
		getEnvDetail(id).setCreateInModifyMode(value);
	}

	public final void setDateMode(int id, char value) {
		getEnvDetail(id).setDateMode(value);
	}

	public final void setCentury(int id, int value) {
		getEnvDetail(id).setCentury(value);
	}

	public final void setIdleTime(int id, int value) {
		getEnvDetail(id).setIdleTime(value);
	}

	@Override
	public final int getDefaultColor() {
		return defaultColor;
	}

	// load table with data from the file named in the current tag
	public final void fillFromUrl(String name) {
		// name is the tag name, for example "ColorTblurl". It is used both to skip the tag and to
		// choose which table to load.
		byte[] data = null;
		XmlReader xmlParser = ClientManager.getInstance().getXmlParser();
		String stringToParse = xmlParser.getXmlData();
		int idx = -1;

		idx = stringToParse.indexOf("/>", xmlParser.getCurrentIndex());
		// check that the record is contained in the xml
		if (idx != -1 && idx < stringToParse.length()) {
			String fullRecord = xmlParser.getXmlSubstring(idx);

			// skip the tag type
			xmlParser.advanceIndex(fullRecord.indexOf(name) + name.length()); // point to start of attribute

			// get the attributes: there should be a single "val" attribute
			ArrayList attrList = XmlReader.getTokens(ClientManager.getInstance().getXmlParser()
					.getXmlSubstring(idx), "\"");
			// The first token must be the "val" attribute name, and the second is the file name.
			Assert.check(((String) attrList.get(0)).equals("val"));
			String fileName = (String) attrList.get(1);

			// A blank file name loads nothing, but the index still moves to the next tag below.
			if (fileName.trim().isEmpty()) {
				Logger.getInstance().writeWarning(String.format("Empty cached file URL: '%s'", fullRecord.trim()));
			}
			else {
				// retrieve content of the file according to the table (name) to be loaded
				if (!name.equals("envparamurl"))
					data = SourceManager.getInstance().getSourceContent(fileName, true);
				else
					data = ClientMode.getContent(fileName, true);
				// load the data of the corresponding table
				try {
					if (name.equals("ColorTblurl")) {
						EnvColors envColors = new EnvColors(this);
						envColors.fillFrom(data);
						Manager.registerEnv(envColors);
					}
					else if (name.equals("fontTblurl"))
						Manager.getClientState().fillFrom(data);
					else if (name.equals("kbdmapurl"))
						ClientManager.getInstance().getEnvFiles().fillFrom(data);
					else if (name.equals("envparamurl")) {
						// The parameter file is decoded as UTF-8. Each tag is then fed to the
						// environment buffer until fillFromTag returns false.
						XmlReader xmlParserParam = new XmlReader(new String(data, 0, data.length,
								"UTF-8"));

						while (ClientManager.getInstance().getEnvBuffer().fillFromTag(xmlParserParam.getNextTag(), xmlParserParam)) {
						}
					}
				}
				catch (Exception e) {
					// found an exception - print trace messages
					if (name.equals("ColorTblurl"))
						Logger.getInstance().writeError(
								String.format("Colors Table: '%s'%s%s", fileName,
										DeviceInfo.LINE_SEPARATOR, e.getMessage()));
					else if (name.equals("fontTblurl"))
						Logger.getInstance().writeError(
								String.format("Fonts Table: '%s'%s%s", fileName,
										DeviceInfo.LINE_SEPARATOR, e.getMessage()));
					else if (name.equals("kbdmapurl"))
						Logger.getInstance().writeError(
								String.format("Keyboard Mapping: '%s'%s%s", fileName,
										DeviceInfo.LINE_SEPARATOR, e.getMessage()));
				}
			}
			// move the index to the start of the next tag
			int nextTagIdx = stringToParse.indexOf("<", idx);
			// Unlike fillData, which stops just after "/>", this moves to the next "<". If none
			// follows, the index stays where advanceIndex left it.
			if (nextTagIdx != -1)
				xmlParser.setCurrentIndex(nextTagIdx);
		}
	}

	@Override
	public final boolean getLocalAs400Set() {
		return local_as400set;
	}

	public final boolean getSpecialAnsiExpression() {
		return specialAnsiExpression;
	}

	

	public final int getTerminal() {
		return terminal;
	}

	public final boolean getCloseTasksOnParentActivate() {
		return closeTasksOnParentActivate;
	}

	@Override
	public final char getDateOrder(int id) {
		return getDateMode(id);
	}

	@Override
	public final char getThousandsSeparator() {
		return thousandsSeparator;
	}

	@Override
	public final char getDateSeparator() {
		return dateSeparator;
	}

	@Override
	public final char getTimeSeparator() {
		return timeSeparator;
	}

	/**
	 * 'H' when the device shows the hours in 12 hours format (its locale's time pattern has an am/pm marker)
	 */
	@Override
	public final char getHourFormat() {
		java.text.DateFormat format = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
		// In a SimpleDateFormat pattern, 'a' is the am/pm marker. For example, "h:mm a" gives 'H'
		// and "HH:mm" gives ' '.
		if (format instanceof java.text.SimpleDateFormat && ((java.text.SimpleDateFormat) format).toPattern().indexOf('a') >= 0)
			return 'H';
		return ' ';
	}

	@Override
	public final int getNumericSize() {
		return significantNumSize;
	}

	@Override
	public final int getPrecision() {
		return significantNumSize;
	}

	/**
	 * the java charset of the environment's code page (encoding); ISO-8859-1 when none is set or known
	 */
	@Override
	public final String getCharsetName() {
		if (encoding > 0) {
			// For example, encoding 1252 gives "windows-1252". A name the runtime does not support
			// falls through to ISO-8859-1, and an illegal name is logged first.
			String name = (encoding == 65001) ? "UTF-8" : "windows-" + encoding;
			try {
				if (java.nio.charset.Charset.isSupported(name))
					return name;
			} catch (java.nio.charset.IllegalCharsetNameException e) {
				Logger.getInstance().writeWarning("unknown encoding " + encoding);
			}
		}
		return Xml.Encoding.ISO_8859_1.toString();
	}

	/**
	 * values in the xml are hex coded when the debug level is above 1, base64 coded otherwise
	 */
	@Override
	public final int getDataEncodingMode() {
		// Returns the debug level itself.
		return debug;
	}

	/**
	 * characters are checked against the picture only when a special character set is in use
	 */
	@Override
	public final boolean isCharValidationEnabled() {
		return local_as400set;
	}

	@Override
	public final boolean usesJapaneseCalendar() {
		// True for language 'J' or whenever an extra gengo value was given.
		return language == 'J' || localExtraGengo != null;
	}

	/**
	 * the most bytes a character takes in the environment's charset
	 */
	public final int getMaxCharBytes() {
		try {
			// maxBytesPerChar is a float and is rounded up: the UTF-8 encoder gives 3.0, so 3, and
			// ISO-8859-1 gives 1. Any runtime failure yields 1.
			return (int) Math.ceil(java.nio.charset.Charset.forName(getCharsetName()).newEncoder().maxBytesPerChar());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	public final int getDbCharSize() {
		return getMaxCharBytes();
	}

	/**
	 * the name of the application (system) whose values are kept in the dictionary
	 */
	public final String getDictionaryName() {
		// An empty string when no "system" attribute was read.
		return system != null ? system : "";
	}

	/**
	 * the session's inactivity timeout, 0 when there is none
	 */
	public final int getTimeout() {
		// Narrowed from long. Values set through parseSettings came from an int.
		return (int) contextInactivityTimeout;
	}

}
