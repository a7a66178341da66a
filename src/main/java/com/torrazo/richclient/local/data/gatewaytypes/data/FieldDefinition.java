/*
 * Holds one column's settings in mutable fields, each set separately through its setter. Most
 * getters return a field as stored; a few derive their result: precision adds whole and decimal
 * digits, the database name falls back to the column name, the database type falls back to one
 * chosen from the type code and storage, and the unicode, blob and null-terminated tests compare
 * the type code or storage with fixed constants. getAttr, getTypeChar and getFieldType all return
 * the same type code.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import com.torrazo.util.BlobContentType;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;
import com.torrazo.util.GatewayResult;

/**
 * A column of a local database table: its type, storage, length and database attributes.
 */
public class FieldDefinition {
	/**
	 * Exposed through getId, widened to long.
	 */
	private int isn;
	private int index;
	private String name;
	private char attr;
	private boolean allowNull;
	private boolean defaultNull;
	private BlobType storage;
	private int length;
	private GatewayResult dataSourceDefinition;
	private char diffUpdate;
	private int dec;
	private int whole;
	private long partOfDateTime;
	private boolean defaultStorage;
	private BlobContentType content;
	/**
	 * picture and nullDisplay start as empty strings; the other string fields stay null until
	 * their setter runs.
	 */
	private String picture = "";
	private String dbDefaultValue;
	private String dbInfo;
	private String dbName;
	private String dbType;
	private String userType;
	private String nullDisplay = "";
	private String defaultValue;
	/**
	 * No setter in this class writes zeroDrop, so getZeroDrop always returns 'N'.
	 */
	private char zeroDrop = 'N';

	public long getId() {
		return isn;
	}

	public void setIsn(int isn) {
		this.isn = isn;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The type attribute (DataType code)
	 */
	public char getAttr() {
		return attr;
	}

	public void setAttr(char attr) {
		this.attr = attr;
	}

	public char getTypeChar() {
		return attr;
	}

	public char getFieldType() {
		return attr;
	}

	public boolean isNullable() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isDefaultNull() {
		return defaultNull;
	}

	public void setDefaultNull(boolean defaultNull) {
		this.defaultNull = defaultNull;
	}

	public BlobType getStorage() {
		return storage;
	}

	public void setStorage(BlobType storage) {
		this.storage = storage;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public GatewayResult getDataSourceDefinition() {
		return dataSourceDefinition;
	}

	public void setDataSourceDefinition(GatewayResult dataSourceDefinition) {
		this.dataSourceDefinition = dataSourceDefinition;
	}

	public char getDiffUpdate() {
		return diffUpdate;
	}

	public void setDiffUpdate(char diffUpdate) {
		this.diffUpdate = diffUpdate;
	}

	public int getDecimals() {
		return dec;
	}

	public void setDec(int dec) {
		this.dec = dec;
	}

	public void setWhole(int whole) {
		this.whole = whole;
	}

	/**
	 * Total number of digits of a numeric column
	 */
	public int getPrecision() {
		// Example: whole 7 and dec 2 give 9; with neither set, both are 0, giving 0.
		return whole + dec;
	}

	/**
	 * The id of the date column a time column is part of (0 for none)
	 */
	public long getNullFieldId() {
		return partOfDateTime;
	}

	public void setPartOfDateTime(long partOfDateTime) {
		this.partOfDateTime = partOfDateTime;
	}

	public boolean isDefaultStorage() {
		return defaultStorage;
	}

	public void setDefaultStorage(boolean defaultStorage) {
		this.defaultStorage = defaultStorage;
	}

	public BlobContentType getContent() {
		return content;
	}

	public void setContent(BlobContentType content) {
		this.content = content;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDbDefaultValue() {
		return dbDefaultValue;
	}

	public void setDbDefaultValue(String dbDefaultValue) {
		this.dbDefaultValue = dbDefaultValue;
	}

	public String getDbInfo() {
		return dbInfo;
	}

	public void setDbInfo(String dbInfo) {
		this.dbInfo = dbInfo;
	}

	/**
	 * The column's name in the database (its name when none was given)
	 */
	public String getDbName() {
		// Both null and an empty string fall back to name, so the result is null only when name is
		// null too.
		return dbName == null || dbName.length() == 0 ? name : dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * The column's type in the database; without one given, the type that fits the storage
	 */
	public String getDbType() {
		// Checks run in order: an explicit dbType wins, then a blob type code gives BLOB whatever
		// the storage. Example: storage NUMERIC_FLOAT and no dbType give FLOAT; any storage not
		// tested here, or a null storage, gives TEXT.
		if (dbType != null && dbType.length() > 0)
			return dbType;
		if (isBlob())
			return "BLOB";
		if (storage == BlobType.NUMERIC_FLOAT)
			return "FLOAT";
		if (storage == BlobType.NUMERIC_STRING)
			return "NUMERIC";
		if (storage == BlobType.DATE_INTEGER || storage == BlobType.TIME_INTEGER)
			return "INTEGER";
		return "TEXT";
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getNullDisplay() {
		return nullDisplay;
	}

	public void setNullDisplay(String nullDisplay) {
		this.nullDisplay = nullDisplay;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public char getZeroDrop() {
		return zeroDrop;
	}

	public boolean isUnicode() {
		return attr == DataType.UNICODE.getCode();
	}

	public boolean isBlob() {
		// isUnicode and isBlob both read attr, so setAttr also decides the BLOB case of getDbType.
		return attr == DataType.BLOB.getCode();
	}

	public boolean isNullTerminated() {
		// True for alpha and unicode zero-terminated storage alike; a null storage gives false.
		return storage == BlobType.ALPHA_ZSTRING || storage == BlobType.UNICODE_ZSTRING;
	}
}
