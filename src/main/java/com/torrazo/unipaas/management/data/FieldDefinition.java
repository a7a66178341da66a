package com.torrazo.unipaas.management.data;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.richclient.util.Base64;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

public class FieldDefinition {
	
	/**
	* buffer holding the field data
	*/
	protected char[] valueChars;
	private BlobType storage;
	/**
	* holds the fields type (either this or vecCellsType is valid)
	*/
	private DataType fieldType;
	private DataType vecCellsType;
	/**
	 * holds the size of each cell (in case the field type is vector)
	 */
	private int vecCellsSize;
	protected int size;
	// there may be no display name
	private String displayName;
	//contains the special value for null date and time
	protected static  String nullDateValue = "FF00000000000000000000000000000000000000"; // day 0: no date
	//indicates if an empty value is allowed
	private boolean nullAllowed;
	//contains the value displayed for nulls if one is supplied
	private String nullDisplay;
	private String defaultValue;
	protected int index;
	/**
	 * represents the prefix of each cell's content type
	 */
	protected char cellContentType = BlobCodec.ASCII_CODE;
	//is field modifiable in the database
	private boolean dbModifiable = true;
	//indicates if field should be part of the dataview
	private boolean partOfDataview = true;
	protected boolean enabled = true;
	//for blob this field indicates the content type of the blob
	private char contentTypeChar = BlobCodec.ASCII_CODE;
	//set from the nulldefault attribute; when set, varName is used as the default value
	private boolean useVarName;
	//value read from the nullvalue attribute
	private String varName;
	//contains the field var name value or null of no var name exists
	private String varNameValue;
	
	protected String dbName;
	// the field's name, the first attribute of its fldh element
	protected String name = "";

	
	/**
	 * @param index
	 */
	public FieldDefinition(int index) {
		this.index = index;
		displayName="";
	}
	
	
	/**
	 * Returns null for types that have no case here. A DOTNET value falls through to default,
	 * which only breaks.
	 */
	public static String defaultFor(DataType type) {
		String defaultValue = null;
		switch( type) {
		case ALPHA:
			case UNICODE:
			    defaultValue = "";
			break;
		case BLOB_VECTOR:
		case BLOB:
			// The prefix is built from '\0', then a comma, then a suffix with the ASCII content
			// code.
			defaultValue = BlobCodec.buildPrefix('\0') + "," + BlobCodec.buildSuffix(BlobCodec.ASCII_CODE);
			break;
		case NUMERIC:	
		case TIME:
			defaultValue = "FF00000000000000000000000000000000000000";
			break;
		case DATE:
			defaultValue = nullDateValue;
			break;
		case BOOLEAN:
			defaultValue = "0";
			break;
		case DOTNET:
			defaultValue = BlobCodec.createHeader(0);
		default:
			break;			
		}
		return defaultValue;
	}

	
	
	/**
	 * @param vecCellsSize the vecCellsSize to set
	 */
	private void setVecCellsSize(int vecCellsSize) {
		this.vecCellsSize = vecCellsSize;
	}

	/**
	 * @param nullAllowed the nullAllowed to set
	 */
	private void setNullAllowed(boolean nullAllowed) {
		this.nullAllowed = nullAllowed;
	}

	/**
	 * returns an empty value for each built in types
	 * 
	 * @param type
	 */
	public static String emptyValueFor(DataType type) {
		String emptyValue = null;
		switch( type) {
		case ALPHA:
		case UNICODE:
		case BOOLEAN:
			emptyValue = "";
			break;
		case NUMERIC:	
		case TIME:
		case DATE:
			emptyValue = "";							
		default:
			break;			
		}
		return emptyValue;
	}

	/**
	 * @param useVarName the useVarName to set
	 */
	private void setUseVarName(boolean useVarName) {
		this.useVarName = useVarName;
	}

	/**
	 * @param vecCellsType the vecCellsType to set
	 */
	private void setVecCellsType(DataType vecCellsType) {
		this.vecCellsType = vecCellsType;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	private void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @param dbModifiable the dbModifiable to set
	 */
	private void setDbModifiable(boolean dbModifiable) {
		this.dbModifiable = dbModifiable;
	}


	/**
	 * @param type the type to set
	 */
	private void setFieldType(DataType type) {
		this.fieldType = type;
	}


	/**
	 * @param varNameValue the varNameValue to set
	 */
	private void setVarNameValue(String varNameValue) {
		this.varNameValue = varNameValue;
	}


	/**
	 * @return the defaultValue
	 */
	public final String getDefaultValue() {
		return defaultValue;
	}


	/**
	 * @return the nullAllowed
	 */
	public final boolean isNullAllowed() {
		return nullAllowed;
	}


	/**
	 * @return the useVarName
	 */
	protected final boolean isUseVarName() {
		return useVarName;
	}


	/**
	 * @return the varName
	 */
	public String getVarName() {
		// Returns the field name from loadFieldNameFromSource(), not the nullvalue text;
		// getNullValue() returns that.
		return name;
	}



	/**
	 * @return the nullDisplay
	 */
	public final String getNullDisplay() {
		return nullDisplay;
	}


	/**
	 * @return the dbModifiable
	 */
	public final boolean isDbModifiable() {
		return dbModifiable;
	}


	/**
	 * @return the varNameValue
	 */
	protected final String getVarNameValue() {
		return varNameValue;
	}
	

	/**
	 * @return the vecCellsSize
	 */
	protected final int getVecCellsSize() {
		return vecCellsSize;
	}
	
	/**
	 * @return the vecCellsType
	 */
	protected final DataType getVecCellsType() {
		return vecCellsType;
	}


	/**
	 * @return the fieldType
	 */
	protected final DataType getFieldType() {
		return this.fieldType;
	}
	
	/**
	 * @return the storage
	 */
	public BlobType getStorage () {
		return this.storage;
	}


	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return this.displayName;
	}


	/**
	 * @return the partOfDataview
	 */
	public final boolean isPartOfDataview() {
		return partOfDataview;
	}


	public final int getIndex() {
		return this.index;
	}

	/**
	 * @return the effectiveType
	 */
	public final DataType getEffectiveType() {
		return getFieldType();
	}

	/**
	 * Sets size, or vecCellsSize when useVecCells is true, from the type. Alpha-like buffers are
	 * filled with spaces, and with cells they take the vecCellsSize already read. Blobs are
	 * unbounded (Integer.MAX_VALUE), and a blob held in a vector cell takes 28. Numeric, date and
	 * time take twice the environment's numeric size, e.g. a numeric size of 20 gives 40.
	 */
	protected final void initValueBuffer(DataType type, boolean useVecCells) {
			int bufferSize = this.size;

			switch( type) {
			case ALPHA:
			case UNICODE:
			case MEMO:
				if (useVecCells) {
					bufferSize = getVecCellsSize();
					valueChars = new char[getVecCellsSize()];
				} else {
					valueChars = new char[this.size];										
				}
				for (int i = 0; i < valueChars.length; i++) {
					valueChars[i] = ' ';
				}
				break;
			case BLOB_VECTOR:
				if (!useVecCells) {
					// Sizes the cells first from the cell type, setting vecCellsSize. The vector
					// itself is then unbounded.
					initValueBuffer(getVecCellsType(), true);
					bufferSize = Integer.MAX_VALUE;
				} else {
					bufferSize = 28;
				}
				break;
			case BLOB:
			case DOTNET:
				if (!useVecCells) {
					bufferSize = Integer.MAX_VALUE;
				} else {
					bufferSize = 28;
				}
				break;
			case NUMERIC:
			case TIME:
			case DATE:
				bufferSize = ClientManager.getEnvironment().getNumericSize() * 2;
				break;
			case BOOLEAN:
				if (!useVecCells) {
					bufferSize = 1;
				} else {
					bufferSize = 4;
				}
				break;
			}
			if (useVecCells)
				setVecCellsSize (bufferSize);
			else
				this.size = bufferSize;
	}

	/**
	 * stores a new field name
	 * 
	 * @param varName
	 */
	protected final void setVarName(String varName) {
		this.varName = varName;
	}

	/**
	 * reads data from the ArrayList
	 * 
	 * @param attributesList
	 */
	public void initFromList(ArrayList attributesList) {
		int position = 0;
		int i =0;
		// The list alternates name and value, so it must hold an even number of entries; an odd
		// count throws on the last get().
		for (i = 0; i < attributesList.size(); i+=2) {
			String attrName = (String)attributesList.get(i);
			String attrValue= (String)attributesList.get(i +1);
			Integer positionRef = position;
			setAttribute(attrName, attrValue, null, positionRef);
			position = positionRef;
		}
		// Runs only after every pair is read, because buffer sizing depends on the final type,
		// size and cell attributes.
		applyDefaults();
	}

	
	protected boolean setAttribute(String attrName, String attrValue, String parentName, Integer index ) {
		boolean handled = true;
		if (attrName.equals("type")) {
			if (DataType.fromChar(attrValue.charAt(0)).equals(DataType.DOTNET)) {
				DataType blobType = DataType.BLOB;
			}
			setFieldType(DataType.fromChar(attrValue.charAt(0)));
		} else if (attrName.equals("size")) {
			// A non-positive size is kept; it is only logged.
			size = XmlReader.toInt(attrValue);
			if (size <= 0)
				UniPaasBridge.logWarning("in Field.initElements(): size must be greater than zero");
		} else if (attrName.equals("var_name")) {
			setVarNameValue(XmlReader.unescape(attrValue));
		} else if (attrName.equals("var_disp_name")) {
			displayName = XmlReader.unescape(attrValue);
		} 
		else if (attrName.equals("vecCellsSize")) {
			setVecCellsSize(Integer.parseInt(attrValue));
		} else if (attrName.equals("vec_cells_attr")) {
			setVecCellsType(DataType.fromChar(attrValue.charAt(0)));
		}else if (attrName.equals("CellContentType")) {
			cellContentType  = attrValue.charAt(0);
		} else if (attrName.equals("nullvalue")) {
			
			// The encoding of numeric, date and time null values depends on fieldType, so "type"
			// must come before "nullvalue". With an encoding mode above 1 the text is unescaped;
			// otherwise the raw text is Base64-wrapped. If that fails, varName keeps its previous
			// value.
			if (getFieldType() == DataType.NUMERIC || getFieldType() == DataType.DATE || getFieldType() == DataType.TIME) {
				if (ClientManager.getEnvironment().getDataEncodingMode() > 1 ) {
					setVarName(XmlReader.unescape(attrValue));
				} else {
			 	try {
					setVarName(Base64.encodeWrapped(attrValue));
				} catch (Exception e) {
					e.printStackTrace();
				}

				}
			} else {
				setVarName(XmlReader.unescape(attrValue));
			}
		} else if (attrName.equals("nulldisplay")) {
			setNullDisplay(XmlReader.unescape(attrValue));
		} else if (attrName.equals("nulldefault")) {
			setUseVarName(FormatterRegistry.toBoolean(attrValue));
		} else if (attrName.equals("db_modifiable")) {
			setDbModifiable(FormatterRegistry.toBoolean(attrValue));
		} else if (attrName.equals("defaultvalue")) {
			// The raw text is stored first so getDefaultValueString() has something to return
			// while the branches below rework it. If no branch applies, or Base64 encoding fails,
			// this raw text stays as the default.
			defaultValue = attrValue;
			if (this.fieldType == DataType.ALPHA  || this.fieldType == DataType.UNICODE ) {
				setDefaultValue(XmlReader.unescape(attrValue));
				// Fitting uses the size read so far, so "size" must come before "defaultvalue" in
				// the attribute list. getDefaultValueString() returns varName instead when
				// nulldefault was already set and varName is not null.
				setDefaultValue(StringUtil.fitToSize(getDefaultValueString(), size));
			} else if ((getFieldType() == DataType.BLOB) || (getFieldType() == DataType.BOOLEAN))  {
				// An empty BOOLEAN default becomes null, so getDefaultValueString() falls back to
				// defaultFor(BOOLEAN), which is "0". An empty BLOB default is still encoded.
				if (getDefaultValueString().length() == 0 && getFieldType() != DataType.BLOB && getFieldType() != DataType.BLOB_VECTOR)
					setDefaultValue((String)null);
				else {
					if (getFieldType() == DataType.BLOB) {
						// Encoding uses contentTypeChar as read so far, so a "ContentType"
						// attribute that comes later does not affect it.
						setDefaultValue(BlobCodec.encodeString(getDefaultValueString(), contentTypeChar));
					}
				}
			} else if ((
					//Types of vec cells for  vec numeric  ,time  or date  will need to be encoded
					(getFieldType() == DataType.BLOB_VECTOR && (getVecCellsType() == DataType.NUMERIC 
					|| getVecCellsType() == DataType.DATE || getVecCellsType() == DataType.TIME))||getFieldType() == DataType.NUMERIC || getFieldType() == DataType.DATE || getFieldType() == DataType.TIME)) {
					
					// With an encoding mode above 1 the raw attribute text is kept. Otherwise it
					// is Base64-wrapped, and the vector cases use the cell type to decide this.
					try {
						if (ClientManager.getEnvironment().getDataEncodingMode() <= 1 ) {
							setDefaultValue(Base64.encodeWrapped(attrValue));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}					
			} 
		} else if (attrName.equals("nullallowed")) {
		   setNullAllowed(FormatterRegistry.toBoolean(attrValue));
		} else if (attrName.equals("ContentType")) {
			contentTypeChar = attrValue.charAt(0);
		} else if (attrName.equals("partOfDataview")) {
			partOfDataview = FormatterRegistry.toBoolean(attrValue);
		} else if (attrName.equals("storage")) {
			storage = BlobType.fromInt( Integer.parseInt(attrValue));
		} else {
			handled = false;
		}
		
		return handled;
		
	}


	/**
	 * this method is used by the code that delivers the effective default value for a
	 * variable during an assignment statement
	 * 
	 * @return
	 */
	public final String getDefaultValueString() {
		// A BLOB_VECTOR ignores varName and defaultValue here and is always built from its type
		// through VectorType; getDefaultValueForBlob() honours them.
		if (getEffectiveType() != DataType.BLOB_VECTOR) {
					if (useVarName && varName != null)
						return varName;		
					if (defaultValue != null)
						return defaultValue;		
		}
		return getDefaultValueFromType();
	}

	
	/**
	* builds the default value for this blob or variable of type blob_vector.
	* for a blob vector the varName (when useVarName is set) or the defined default value is returned;
	* otherwise the default value of the cells type is used.
	 * 
	 * @return
	 */
	public final String getDefaultValueForBlob() {
		String defVal;
		// Precedence is varName (only when nulldefault is set), then the defined default, then the
		// cell type's default. For blob cells, that default is given cellContentType rather than
		// contentTypeChar.
		if (getEffectiveType() == DataType.BLOB_VECTOR) {
					if (useVarName && varName != null)
						defVal = varName;
					else if (defaultValue != null)	
						defVal = defaultValue;
					else {
						defVal = FieldDefinition.defaultFor(getVecCellsType());
						if (getVecCellsType() == DataType.BLOB) {
							try {
								defVal = BlobCodec.setContentType(defVal, this.cellContentType);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					
		} else {
			defVal = getDefaultValueString();
		}	
		return defVal;	
	}

	/**
	 * builds a default value according to field's type
	 * @return
	 */
	public final String getDefaultValueFromType() {
		String defVal;
		defVal = FieldDefinition.defaultFor(getFieldType());
		// defaultFor(BLOB) carries the ASCII code in its suffix; this replaces it with the field's
		// own content type. If that throws, the ASCII form is returned.
		if (getFieldType() == DataType.BLOB) {
			try {
				defVal = BlobCodec.setContentType(defVal, this.contentTypeChar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (getFieldType() == DataType.BLOB_VECTOR){
			defVal = new VectorType(this).toString();
		}
			
		return defVal;
	}


	/**
	 * @return the contentTypeChar
	 */
	public final char getContentTypeChar() {
		return contentTypeChar;
	}

	/**
	 * true if a null display was supplied
	 * @return
	 */
	public final boolean hasNullDisplay() {
		return nullDisplay != null;
	}

	/**
	 * 
	 * @return
	 */
	public final int getSize() {
		return size;
	}


	/**
	 * returns the buffer size.  Blob and blob vector is a special case
	 * @return
	 */
	protected final int getBufferSize() {
		// For vectors this is the per-cell size, because size itself is Integer.MAX_VALUE.
		return (getFieldType() == DataType.BLOB_VECTOR) ? getVecCellsSize() : size ;
	}


	/**
	 * returns the base type of this field.  
	 * @return
	 */
	public final DataType getBaseType() {
		return (getFieldType() == DataType.BLOB_VECTOR ) ? getVecCellsType() : getFieldType();
	}


	/**
	 * @return the cellContentType
	 */
	protected final char getCellContentType() {
		return cellContentType;
	}


	/**
	 * @return the value read from the nullvalue attribute
	 */
	public final String getNullValue() {
		return varName;
	}


	/**
	 * @return true if the null default was supplied
	 */
	public final boolean isNullDefault() {
		return isUseVarName();
	}


	/**
	 * @return the translated null display
	 */
	public final String getNullDisplayTranslated() {
		return UniPaasBridge.translate(nullDisplay);
	}
	
	
	/**
	 * reads the field name from the xml data that follows the "fldh" marker
	 */
	public final void loadFieldNameFromSource() {
		final String varNameSource = ClientManager.getXmlParser().getXmlData();
		// Searches for the marker from the parser's current position, so the parser must already
		// sit before this field's fldh element.
		int offset = varNameSource.indexOf("fldh", ClientManager.getXmlParser().getCurrentIndex());
		offset+="fldh".length();
		final String source = varNameSource.substring(offset).trim();
		// The name stays empty when the text after the marker does not start with "name".
		name = source.startsWith("name") ? XmlReader.unescape(XmlReader.readUntil(source.substring("name".length()), "\"")) : "";
	}


	/**
	 * 
	 * for handling stuff that needs to be set after all field's properties were
	 * read
	 */
	public void applyDefaults() {
		initValueBuffer(fieldType, false);
		// A field that allows nulls always ends with a non-null nullDisplay, so hasNullDisplay()
		// is true for it.
		if (nullAllowed && nullDisplay == null) {
			nullDisplay = "";
		}
	}


	/**
	 * returns the var name value or an empty string
	 * @return
	 */
	public final String getDisplayNameOrEmpty() {
		// This is the var_name value, not the var_disp_name held in displayName.
		return  (getVarNameValue() != null) ?  getVarNameValue() : "";
	}


	/**
	 * @param nullDisplay the nullDisplay to set
	 */
	protected final void setNullDisplay(String nullDisplay) {
		this.nullDisplay = nullDisplay;
	}

	/**
	 * returns the  display name of the fields.
	 * 
	 * @return
	 */
	public String getCaption() {
		return getDisplayNameOrEmpty();
	}


	/**
	 * @return
	 */
	public String getDbName() {
		return dbName;
	}

	public DataType getType() {
		return fieldType;
	}

	/**
	 * @return the field's id: its index in the fields table
	 */
	public int getId() {
		return index;
	}

	public int getLength() {
		return size;
	}

	/**
	 * @return the type of the cells when the field is a vector
	 */
	public DataType getVectorType() {
		return vecCellsType;
	}

}
