/*
 * Encodes and decodes record field values in a length-prefixed wire format, and holds the
 * per-field flags that each concrete field carries. Every string-like value starts with a 4-digit
 * hex length, and a set 0x8000 bit in that length marks a value that continues in further parts.
 * readField and decode parse the text form, where the payload is hex pairs or Base64 depending on
 * the encode flag, and encodeField writes that text form. readValue and getSpannedField parse the
 * byte form, and toFieldBytes writes bytes. All of these codecs read the charset and numeric size
 * from ClientManager's environment, and several of them change behaviour when DisplayWidth is
 * enabled.
 */
package com.torrazo.unipaas.management.data;

import android.util.Xml;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.util.Base64;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.Assert;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Abstract base class: the static codecs need no instance, while each instance carries the field's
 * kind, flags, position and the name list that addNames fills.
 */
public abstract class RecordField implements Field2, Comparable {
	/**
	 * Returns the next field from the data string. A field's data is composed of its length, followed by its data. In case of a spanned field
	 * every part of the data is preceded by its own length, so all the parts are collected and appended to the field data.
	 *
	 * @param strData the data the length and actual data are taken from
	 * @param nMainDataLength the length that is listed before the field's data (first length in spanned field)
	 * @param nOffset where to start reading in strData
	 * @param strField the retrieved field data is placed here
	 * @param encode whether the data is encoded
	 * @return the number of characters read from nOffset
	 */
	public static int decode(String strData, int nMainDataLength, int nOffset, DataType type, StringBuilder strField, boolean encode) {
		int nLengthToMove = 0;
		int nDataLength = nMainDataLength;
		int nLengthIdOffset = 0;
		// Keeps the entry offset so the method returns the number of characters consumed rather
		// than an absolute position.
		int nStartOffset = nOffset;

		try {

			// The first chunk must fit inside strData; a shorter string is reported as an
			// exception, which sneakyThrow rethrows unchecked.
			if (nOffset + nDataLength > strData.length())
				throw new Exception("in Record.getSpannedField() data string too short:" + "\n" + strData);

			// Clears the caller's builder so it ends up holding only this field's value.
			strField.delete(0, strField.length());
			strField.append(decodeField(strData.substring(nOffset, nOffset + nDataLength), type, encode)); // start with the data
			nOffset += nDataLength;

			// in case of spanned field the length is listed again before each part of data
			String buf = strData.substring(nOffset, nOffset + 4);
			// This 4-digit hex number counts the characters in the hex-pair part that follows,
			// which in encodeField's string layout is the run of NUL characters.
			int nAnotherLength = StringHelper.parseInt(buf, 16);
			nOffset += 4; // move over the length

			// Converts the count into characters on the wire: hex pairs when encoded (3 becomes
			// 6), otherwise a Base64 length, where (2 + 3) / 3 * 4 gives 4.
			if (encode) {
				nLengthIdOffset = nLengthIdOffset + nAnotherLength * 2;
			} else if (type == DataType.BLOB || type == DataType.BLOB_VECTOR) {
				nLengthIdOffset = 2 + nAnotherLength;
				nLengthIdOffset = nLengthIdOffset / 3 * 4;
			} else {
				nLengthIdOffset = 2 + nAnotherLength;
				nLengthIdOffset = nLengthIdOffset / 3 * 4;
			}

			if (nOffset + nLengthIdOffset > strData.length())
				throw new Exception("in Record.getSpannedField() data string too short:" + "\n" + strData);

			// Each two hex digits become one character, so "00" appends a NUL.
			for (int j = nOffset; j < (nOffset + nLengthIdOffset); j += 2) // get the first part
				strField.append((char) StringHelper.parseInt(strData.substring(j, j + 2), 16));

			nOffset += nLengthIdOffset; // now we are at the start of the length for the second part
			String strSecondDataLength = strData.substring(nOffset, nOffset + 4);

			nOffset += 4; // the actual field data
			nLengthIdOffset = StringHelper.parseInt(strSecondDataLength, 16);

			// The high bit marks another continued part; for example "8005" gives a data length of
			// 5 once 0x7fff masks the flag off.
			if ((0x8000 & nLengthIdOffset) > 0) {
				StringBuilder strFieldSecondpart = new StringBuilder();
				nDataLength = 0x7fff & nLengthIdOffset;
				if ((type == DataType.BLOB) || (type == DataType.BLOB_VECTOR))
					{
					// Only blob types are scaled, to hex pairs (5 becomes 10) or to Base64 length
					// ((5 + 2) / 3 * 4 = 8); other types use the raw count.
					nDataLength = encode ? nDataLength * 2 : (nDataLength + 2) / 3 * 4;
					}

				// The recursive call returns a count relative to nOffset, so adding nOffset turns
				// it into the absolute end of the field.
				nLengthToMove = decode(strData, nDataLength, nOffset, type, strFieldSecondpart, encode);
				strField.append(strFieldSecondpart.toString());// append the second part to
																// the first
				nLengthToMove += nOffset;
			} else // last part, start moving
			{
				if ((type == DataType.BLOB) || (type == DataType.BLOB_VECTOR)) {
					if (encode) {
						nLengthIdOffset = nLengthIdOffset * 2;
					} else {
						nLengthIdOffset += 2;
						nLengthIdOffset = nLengthIdOffset / 3 * 4;
					}
				}

				// A length without the high bit is the final part, and its end becomes the
				// absolute end of the field.
				nLengthToMove = nLengthIdOffset + nOffset; // length of data to be moved

				if (nLengthToMove > strData.length())
					throw new Exception("in Record.fillFieldsData() data string too short:" + "\n" + strData);

				strField.append(decodeField(strData.substring(nOffset, nOffset + nLengthIdOffset), type, encode));
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		// For example, if decoding starts at offset 4 and the field ends at 30, the method returns
		// 26.
		return nLengthToMove - nStartOffset;
	}

	/**
	 * Byte-array counterpart of decode used by readValue for blobs: reads a first chunk of
	 * nMainDataLength bytes, then follows further length headers while the decremented blobType
	 * stays above zero. Returns the bytes consumed from nOffset, or 0 when only the first chunk is
	 * read.
	 */
	public static int getSpannedField(byte[] strData, int nMainDataLength, int nOffset, DataType type, StringBuilder strField, boolean encode, short blobType) throws Exception {
		int nLengthToMove = 0;
		int nDataLength = nMainDataLength;
		int nLengthIdOffset = 0;
		int nStartOffset = nOffset;

		if (nOffset + nDataLength > strData.length)
			throw new Exception("in Record.getSpannedField() data string too short:" + "\n" + strData);
		strField.delete(0, strField.length());
		// Each chunk becomes text in the environment charset, so one byte maps to one character
		// only for single-byte charsets.
		strField.append(new String(strData, nOffset, nDataLength, ClientManager.getEnvironment().getCharsetName().toString()));
		nOffset += nDataLength;
		// blobType is decremented at each level and passed to the recursive call, so it bounds how
		// many parts are followed; a value of 1 reads only the first chunk.
		if ((blobType -= 1) > 0) {
			// The value parsed from these first four bytes is replaced by the next header before
			// anything uses it, so only the second header decides what follows.
			String strSecondDataLength = new String(strData, nOffset, 4, ClientManager.getEnvironment().getCharsetName().toString());

			nOffset += 4;
			nLengthIdOffset = Integer.valueOf(strSecondDataLength, 16);

			if (nOffset > strData.length)
				throw new Exception("in Record.getSpannedField() data string too short:" + "\n" + strData);

			strSecondDataLength = new String(strData, nOffset, 4, ClientManager.getEnvironment().getCharsetName().toString());
			nOffset += 4;
			nLengthIdOffset = Integer.valueOf(strSecondDataLength, 16);

			if ((0x8000 & nLengthIdOffset) > 0) {
				StringBuilder strFieldSecondpart = new StringBuilder();
				// The length is passed on exactly as it was read, and the recursion's relative
				// result is made absolute by adding nOffset.
				nLengthToMove = getSpannedField(strData, nLengthIdOffset, nOffset, type, strFieldSecondpart, encode, blobType);
				strField.append(strFieldSecondpart.toString());// append the second part to
																// the first
				nLengthToMove += nOffset;
			} else // last part, start moving
			{
				nLengthToMove = nLengthIdOffset + nOffset; // length of data to be moved

				if (nLengthToMove > strData.length)
					throw new Exception("in Record.fillFieldsData() data string too short:" + "\n" + strData);

				strField.append(new String(strData, nOffset, nLengthIdOffset, ClientManager.getEnvironment().getCharsetName().toString()));
			}
			// Converts the absolute end back into a count from the entry offset; when the branch
			// is skipped the method returns 0.
			nLengthToMove -= nStartOffset;
		}
		return nLengthToMove;
	}

	/**
	 * The source passed to FieldName.create for every name that addNames adds.
	 */
	protected DataView valueSource;
	/**
	 * Receives the names that addNames adds; it must be set before addNames is called with a
	 * non-empty name.
	 */
	protected FieldList fieldList;
	protected FieldKind kind;
	protected boolean readOnly;
	protected boolean hidden;
	protected boolean required;
	/**
	 * Holds Integer.MIN_VALUE from the constructor until a subclass assigns it, and getPosition
	 * returns it unchanged.
	 */
	protected int position;

	protected int count;

	public RecordField() {
		position = Integer.MIN_VALUE;
		count = 0;
		kind = FieldKind.NONE;
	}

	/**
	 * Reads one value starting at the byte offset held in index and advances index past it. Most
	 * types have a 4-digit hex length header followed by the data, and blobType chooses how that
	 * data is interpreted. Returns null for unhandled subtypes, and also on any exception, in
	 * which case index keeps whatever value it held when the failure happened.
	 */
	public static Object readValue(byte[] bytes, DataType type, int length, BlobType blobType, ValueHolder index) {
		Object obj = null;
		int decLength = 0;
		int decPos = 0;
		String newStr = "";
		// The DisplayWidth charset applies only to ALPHA data; the length headers always use the
		// environment charset.
		String charset = DisplayWidth.isEnabled() ? DisplayWidth.getCharsetName() : ClientManager.getEnvironment().getCharsetName();

		try {
			switch (type) {
				case NUMERIC:
					// The header occupies four bytes, so index moves past it before the data is
					// read and moves by decLength at the end.
					decPos = (((Integer) index.value).intValue() + 4);
					decLength = StringHelper.parseInt(new String(bytes, ((Integer) index.value).intValue(), 4, ClientManager.getEnvironment().getCharsetName().toString()), 16);

					index.value = (decPos);

					switch (blobType) {
						case NUMERIC_STRING:
							newStr = new String(bytes, ((Integer) index.value).intValue(), decLength, ClientManager.getEnvironment().getCharsetName().toString());
							obj = newStr;
							break;
						case NUMERIC_PACKED_DEC:
							newStr = new String(bytes, ((Integer) index.value).intValue(), decLength, ClientManager.getEnvironment().getCharsetName().toString());
							obj = newStr;
							break;
						case NUMERIC_FLOAT:
							// getDouble takes the first 8 bytes of the copied buffer in
							// little-endian order, and fewer than 8 bytes throw, which makes the
							// method return null.
							byte[] buffer = new byte[decLength];
							System.arraycopy(bytes, (Integer) index.value, buffer, 0, buffer.length);

							ByteBuffer buffer2 = ByteBuffer.wrap(buffer);
							buffer2.order(ByteOrder.LITTLE_ENDIAN);
							obj = buffer2.getDouble();
							break;
						case NUMERIC_SIGNED:
							buffer = new byte[decLength];
							System.arraycopy(bytes, (Integer) index.value, buffer, 0, buffer.length);

							buffer2 = ByteBuffer.wrap(buffer);
							buffer2.order(ByteOrder.LITTLE_ENDIAN);
							obj = buffer2.getInt();
							break;
						default:
							obj = null;
							break;
					}
					break;
				case ALPHA:
					decPos = (((Integer) index.value).intValue() + 4);
					decLength = StringHelper.parseInt(new String(bytes, ((Integer) index.value).intValue(), 4, ClientManager.getEnvironment().getCharsetName().toString()), 16);
					index.value = (decPos);

					obj = new String(bytes, ((Integer) index.value).intValue(), decLength, charset);
					break;
				case UNICODE:
					decPos = (((Integer) index.value).intValue() + 4);
					decLength = StringHelper.parseInt(new String(bytes, ((Integer) index.value).intValue(), 4, ClientManager.getEnvironment().getCharsetName().toString()), 16);
					// The header counts UTF-16 code units, so a header of "0003" reads 6 bytes.
					decLength = decLength * 2;
					index.value = (decPos);
					obj = new String(bytes, ((Integer) index.value).intValue(), decLength, "UTF-16LE");
					break;
				case BLOB:
					String strData = "";
					// Blobs begin with a 2-byte little-endian span count, followed by the usual
					// 4-digit hex length.
					int nOffset = ((Integer) index.value).intValue() + 2;

					String strField = new String(bytes, ((Integer) index.value).intValue(), 2, ClientManager.getEnvironment().getCharsetName().toString());

					byte[] buffer = new byte[2];
					System.arraycopy(bytes, (Integer) index.value, buffer, 0, buffer.length);

					ByteBuffer buffer2 = ByteBuffer.wrap(buffer);
					buffer2.order(ByteOrder.LITTLE_ENDIAN);
					short nSpan = buffer2.getShort();
					index.value = nOffset;

					decPos = (((Integer) index.value).intValue() + 4);
					decLength = StringHelper.parseInt(new String(bytes, ((Integer) index.value).intValue(), 4, ClientManager.getEnvironment().getCharsetName().toString()), 16);
					index.value = (decPos);

					// A flagged length means the blob spans several parts; getSpannedField
					// collects them, and its result replaces decLength so index moves past every
					// part.
					if ((0x8000 & decLength) > 0) {
						StringBuilder buf = new StringBuilder();
						decLength = getSpannedField(bytes, decLength, decPos, type, buf, false, nSpan);
						strData = buf.toString();

					} else {
						strData = new String(bytes, ((Integer) index.value).intValue(), decLength, ClientManager.getEnvironment().getCharsetName().toString());
					}
					switch (blobType) {
						case ANSI_BLOB:
							obj = BlobCodec.decodeBlob(strData);
							break;
						case UNICODE_BLOB:
							obj = BlobCodec.decodeBlob(strData);
							break;
						case BLOB:
							strData = BlobCodec.stripPrefix(strData);
							// Plain blobs have their prefix stripped and are returned as bytes in
							// the environment charset, while ANSI and Unicode blobs go through
							// BlobCodec.decodeBlob.
							obj = strData.getBytes(ClientManager.getEnvironment().getCharsetName().toString());
							break;
						default:
							obj = null;
							break;
					}

					break;
				case DATE:
				case TIME:
					decPos = (((Integer) index.value).intValue() + 4);
					decLength = StringHelper.parseInt(new String(bytes, ((Integer) index.value).intValue(), 4, ClientManager.getEnvironment().getCharsetName().toString()), 16);

					index.value = (decPos);

					switch (blobType) {
						case DATE_STRING:
						case TIME_STRING:
							newStr = new String(bytes, ((Integer) index.value).intValue(), decLength, ClientManager.getEnvironment().getCharsetName().toString());
							obj = newStr;
							break;
						case DATE_INTEGER:
						case TIME_INTEGER:
							buffer = new byte[decLength];
							System.arraycopy(bytes, (Integer) index.value, buffer, 0, buffer.length);

							buffer2 = ByteBuffer.wrap(buffer);
							buffer2.order(ByteOrder.LITTLE_ENDIAN);
							obj = buffer2.getInt();
							break;
						default:
							obj = null;
							break;
					}
					break;
				case BOOLEAN:
					decPos = (((Integer) index.value).intValue() + 4);
					decLength = StringHelper.parseInt(new String(bytes, ((Integer) index.value).intValue(), 4, ClientManager.getEnvironment().getCharsetName().toString()), 16);

					index.value = (decPos);

					// The boolean is read as a little-endian short, so it needs at least two data
					// bytes; otherwise getShort throws and the method returns null.
					buffer = new byte[decLength];
					System.arraycopy(bytes, (Integer) index.value, buffer, 0, buffer.length);

					buffer2 = ByteBuffer.wrap(buffer);
					buffer2.order(ByteOrder.LITTLE_ENDIAN);
					obj = buffer2.getShort();
					break;
			}

			// Any type not listed above leaves decLength at 0, so index stays just where it was.
			index.value = (((Integer) index.value).intValue() + decLength);
		} catch (Exception e) {
			obj = null;
		}

		return obj;
	}

	/**
	 * Turns a string of hex pairs into characters, for example "4142" into "AB".
	 */
	public static String hexToString(String str) {
		// Convert the data from hex
		StringBuilder strB = new StringBuilder(str);
		String output = hexDecode(strB);
		return output;
	}

	/**
	 * returns a decoded field value
	 */
	public static String decodeField(String fieldStr, DataType type, boolean fromDescription) {
		// Delegates to decodeValue with noEncoding set to false.
		return decodeValue(fieldStr, type, fromDescription, false);
	}

	/**
	 * decodes a field value according to its type and whether it is encoded
	 */
	protected static String decodeValue(String fieldStr, DataType type, boolean encoded, boolean noEncoding) {
		// When encoded, only blob, blob vector and .NET values are hex-decoded; every other type
		// is returned unchanged.
		if (encoded) {
			if ((type == DataType.BLOB) || (type == DataType.BLOB_VECTOR) || (type == DataType.DOTNET))
				fieldStr = hexToString(fieldStr);
		} else {
			// When not encoded, non-blob values are passed to Base64.encodeWrapped, while blob
			// types are Base64-decoded.
			if ((type != DataType.BLOB) && (type != DataType.BLOB_VECTOR) && (type != DataType.DOTNET)) {
				fieldStr = Base64.encodeWrapped(fieldStr);
			} else {
				fieldStr = Base64.decode(fieldStr);
			}
		}
		return fieldStr;
	}

	/**
	 * Reads two characters at a time; a string of odd length makes charAt throw on the last step.
	 */
	private static String hexDecode(StringBuilder str) {
		StringBuilder outputStr = new StringBuilder(str.length() / 2);

		for (int i = 0; i < str.length(); i += 2) {
			StringBuilder buf = new StringBuilder();
			buf.append(str.charAt(i));
			buf.append(str.charAt(i + 1));
			outputStr.append((char) StringHelper.parseInt(buf.toString(), 16));
		}

		return outputStr.toString();
	}

	/**
	 * reads a field value from the string using the proper field length
	 *
	 * @param encode whether the data is encoded
	 * @param subType subtype of the field
	 * @param index returns the offset after the field that was read
	 */
	public static String readField(String strData, DataType type, int size, boolean encode, DataType subType, ValueHolder index) {
		try {
			int nDataLength;
			int nOffset = 0;
			String strFieldVal;

			// in case of string (Alpha/Unicode/Blob) the length is in the first 4 characters (in HEX) and the data is after.
			if ((type == DataType.ALPHA) || (type == DataType.UNICODE) || (type == DataType.BLOB) || (type == DataType.BLOB_VECTOR) || (type == DataType.DOTNET)) {
				nDataLength = 4;
				nOffset = nDataLength;
				nDataLength = StringHelper.parseInt(strData.substring(0, nDataLength), 16);
			} else if (type == DataType.BOOLEAN) {
				nDataLength = 1;
			} else {
				// Fixed-size numbers take their length from the environment: with a numeric size
				// of 9 that is 18 hex characters when encoded, or (9 + 2) / 3 * 4 = 12 Base64
				// characters otherwise.
				nDataLength = ClientManager.getEnvironment().getNumericSize();
				nDataLength = encode ? nDataLength * 2 : (nDataLength + 2) / 3 * 4;// base64 conversion makes every three bytes into four
			}

			// check if the data is divided into two parts
			if ((0x8000 & nDataLength) > 0) {
				StringBuilder strFieldData = new StringBuilder();
				nDataLength = 0x7fff & nDataLength;

				if ((type == DataType.BLOB) || (type == DataType.BLOB_VECTOR) || (type == DataType.DOTNET))
					nDataLength = encode ? nDataLength * 2 : (nDataLength + 2) / 3 * 4;
				// peel first part
				index.value = (decode(strData, nDataLength, nOffset, type, strFieldData, encode));
				strFieldVal = strFieldData.toString();
				nOffset += ((Integer) index.value).intValue();
			} else {
				// peel first part
				if ((type == DataType.BLOB) || (type == DataType.BLOB_VECTOR) || (type == DataType.DOTNET)) {
					nDataLength = encode ? nDataLength * 2 : (nDataLength + 2) / 3 * 4;
				}

				// For a single part, nOffset becomes the end of the data, and the substring below
				// reaches back nDataLength characters from it.
				nOffset += nDataLength;

				if (nOffset > strData.length())
					throw new Exception("in Record.fillFieldsData() data string too short:" + "\n" + strData);
				// With DisplayWidth enabled, blob vectors go through decodeValue so the ALPHA
				// subtype is passed as noEncoding.
				if (DisplayWidth.isEnabled() && type == DataType.BLOB_VECTOR)
					strFieldVal = decodeValue(strData.substring(nOffset - nDataLength, nOffset), type, encode, (subType == DataType.ALPHA));
				else {
					strFieldVal = decodeField(strData.substring(nOffset - nDataLength, nOffset), type, encode);
				}
			}

			// truncate data to the supposed length
			if ((type == DataType.ALPHA) || (type == DataType.UNICODE)) {
				// Alpha and Unicode values are cut to the declared field size; Alpha is cut again
				// by display width when that mode is on.
				strFieldVal = StringUtil.truncate(strFieldVal, size);
				if (type == DataType.ALPHA && DisplayWidth.isEnabled())
					strFieldVal = DisplayWidth.truncate(strFieldVal, size);
			}

			// The offset written back is counted from the start of strData, which is where the
			// next field begins.
			index.value = (nOffset);
			return strFieldVal;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * encodes a field value to string
	 * 
	 * @param val - field value
	 * @param type - data type
	 * @param subType - subtype of the data
	 * @param encode - whether to encode the data
	 * @return encoded value
	 */
	public static String encodeField(String val, DataType type, DataType subType, boolean encode) {
		// Fails the assertion on null input.
		Assert.check(val != null);
		// 32767 is the largest plain part length; adding it plus 1 to a part length sets the
		// 0x8000 continuation bit.
		int nSpan = 32767;
		// The numeric size in bytes becomes a count of hex characters.
		int nSrvLen = ClientManager.getEnvironment().getNumericSize() * 2;
		if (type == DataType.ALPHA || type == DataType.UNICODE) {
			val = StringUtil.prepareForTransfer(val);
		}

		String buf = "";
		String buf2;

		StringBuilder strSerialized = new StringBuilder();

		switch (type) {
			case NUMERIC:
			case DATE:
			case TIME:
				// Numbers, dates and times get no length header; only the first nSrvLen hex
				// characters are kept, converted to characters and Base64-encoded when encode is
				// set.
				val = !encode ? val.substring(0, nSrvLen) : Base64.encodeWithCharset(hexToString(val.substring(0, nSrvLen)), ClientManager.getEnvironment().getCharsetName());
				break;
			case ALPHA:
			case UNICODE: {
				// every part starts with 4 characters holding its length, followed by the data
				int nDataLen = val.length();
				int i = 0;
				do {
					// NUL characters split the string into parts, which gives the layout that
					// decode reads back when encode is set.
					int j = val.indexOf((char) 0, i);
					if (j == -1) // no 0
					{
						// The final part, which contains no NUL, gets a zero-padded 4-digit
						// length; its text is stored in val and added by the return statement.
						buf = StringHelper.intToString(nDataLen - i, 16).toUpperCase();
						for (int k = 0; k < 4 - buf.length(); ++k)
							strSerialized.append('0');

						strSerialized.append(buf); // string length
						if (i > 0)
							val = val.substring(i, nDataLen);
						i = nDataLen;
					} else {
						// mark as spanned field
						buf2 = StringHelper.intToString((j - i) + nSpan + 1, 16).toUpperCase();
						// A part followed by NULs gets its length plus 32768; for example a
						// 5-character run is written as "8005" before its text.
						strSerialized.append(buf2); // string length

						strSerialized.append(val.substring(i, j));

						// Counts consecutive NULs, which are written as a 4-digit count and then
						// as one "00" pair for each NUL.
						int k = 1;
						while ((k < nDataLen - j) && (val.charAt(j + k) == 0))
							k++;

						buf2 = "0000" + StringHelper.intToString(k, 16).toUpperCase();
						buf2 = buf2.substring(buf2.length() - 4);
						strSerialized.append(buf2);
						// shift the string pointer
						i = j;
						while (k > 0) {
							buf2 = "0" + StringHelper.intToString(val.charAt(j), 16);
							buf2 = buf2.substring(buf2.length() - 2);
							strSerialized.append(buf2);
							i++;
							k--;
						}
						// A string that ends in NULs is closed by a "0000" header with no data, so
						// the return statement adds nothing more.
						if (i >= nDataLen) // all the string we have is the 00 chars
						{
							strSerialized.append("0000");
							val = "";
							break;
						}
					}
				} while (i < nDataLen);

				break;
			}

			case BLOB:
			case DOTNET:
			case BLOB_VECTOR:
				int nDataLen2 = val.length();
				int i = 0;
				// Display-width blob vectors of Alpha or Memo subtype are cut into chunks of 16383
				// characters, and each chunk header uses the display-width length instead of the
				// character count.
				if (DisplayWidth.isEnabled() && type == DataType.BLOB_VECTOR && (subType == DataType.ALPHA || subType == DataType.MEMO)) {
					val = VectorType.convertBlob(val);
					do {

						// The comparison uses the converted val, while the loop stops when i
						// reaches nDataLen2, the length taken before conversion.
						if ((val.length()) < (i + 16383)) // last part
						{
							if (i > 0)
								val = val.substring(i);
							buf = StringHelper.intToString(DisplayWidth.getLength(val), 16).toUpperCase();
							for (int k = 0; k < 4 - buf.length(); ++k)
								strSerialized.append('0');

							strSerialized.append(buf); // string
														// length
							if (!encode) {
								try {
									val = StringUtil.encodeData(val, 4);
									i = nDataLen2;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else {
								try {
									val = Base64.encodeText(val, true, ClientManager.getEnvironment().getCharsetName());
									i = nDataLen2;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else {
							String val2, val3 = "";
							// mark as spanned field
							val2 = val.substring(i, i + 16383);

							// A continued chunk gets its display length plus 32768, then its
							// encoded text, then a "0000" header.
							buf2 = StringHelper.intToString((DisplayWidth.getLength(val2)) + nSpan + 1, 16).toUpperCase();
							strSerialized.append(buf2); // string length
							try {

								if (!encode)
									val3 = StringUtil.encodeData(val2, 4);
								else
									val3 = Base64.encodeText(val2, true, ClientManager.getEnvironment().getCharsetName());
								strSerialized.append(val3);
								strSerialized.append("0000");
								i += 16383;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} while (i < nDataLen2);
				} else {
					do {
						// Other blobs are cut into 32767-character chunks; each full chunk is
						// written as "FFFF", its encoded text and "0000".
						if ((val.length()) < (i + nSpan)) // last part
						{
							// The last chunk's header counts raw characters before encoding; for
							// example, 70000 characters leave 4466 after two full chunks, which
							// gives "1172".
							buf = StringHelper.intToString(val.length() - i, 16).toUpperCase();
							for (int k = 0; k < 4 - buf.length(); ++k)
								strSerialized.append('0');

							strSerialized.append(buf); // string
														// length
							if (i > 0)
								val = val.substring(i, nDataLen2);
							if (!encode) {
								val = StringUtil.encodeData(val, 4);
							} else {
								val = Base64.encodeWithCharset(val, ClientManager.getEnvironment().getCharsetName());
							}
							i = nDataLen2;
						} else {
							String val2 = val.substring(i, i + nSpan);
							if (!encode) {
								val2 = StringUtil.encodeData(val2, 4);
							} else {
								val2 = Base64.encodeWithCharset(val2, ClientManager.getEnvironment().getCharsetName());
							}

							strSerialized.append("FFFF");
							strSerialized.append(val2);
							strSerialized.append("0000");
							i += nSpan;
						}
					} while (i < nDataLen2);
				}

				break;
		}

		// For numbers, dates and times strSerialized is still empty here, so the result is just
		// the converted val.
		return strSerialized.append(val).toString();
	}

	/**
	 * encodes field value into byte[] by the field's data type
	 * 
	 * @param val - field value
	 * @param type - data type
	 * @return altered value
	 */
	public static byte[] toFieldBytes(String val, DataType type) {
		// Fails the assertion on null input.
		Assert.check(val != null);
		byte[] strSerialized = null;
		byte[] strLength;
		String buf = new String();
		String buf2 = new String();

		// Only the ALPHA payload uses the DisplayWidth charset; every length header is encoded in
		// the environment charset.
		String charset = DisplayWidth.isEnabled() ? DisplayWidth.getCharsetName() : ClientManager.getEnvironment().getCharsetName();
		try {
			switch (type) {
				case NUMERIC:
				case DATE:
				case TIME:
					// Numbers, dates and times are stored as the BcdDecimal's data bytes with no
					// length header.
					BcdDecimal bcd = new BcdDecimal(val);
					strSerialized = bcd.data;
					break;

				case BOOLEAN:
					strSerialized = val.getBytes(ClientManager.getEnvironment().getCharsetName().toString());
					break;

				case ALPHA:

					val = StringUtil.prepareForTransfer(val);

					// The ALPHA header counts characters of the prepared string, while readValue
					// reads the same header as a byte count.
					buf = StringHelper.intToString(val.length(), 16).toUpperCase();
					for (int k = 0; k < 4 - buf.length(); ++k)
						buf2 += "0";
					buf = buf2 + buf;
					strLength = buf.getBytes(ClientManager.getEnvironment().getCharsetName().toString());
					byte[] bytes = val.getBytes(charset);

					strSerialized = new byte[strLength.length + bytes.length];
					System.arraycopy(strLength, 0, strSerialized, 0, strLength.length);
					System.arraycopy(bytes, 0, strSerialized, strLength.length, bytes.length);
					break;

				case UNICODE:
					// The UNICODE header counts UTF-16 code units (bytes / 2), which matches the
					// doubling in readValue.
					byte[] str = StringUtil.prepareForTransfer(val).getBytes("UTF-16LE");
					buf = StringHelper.intToString(str.length / 2, 16).toUpperCase();
					for (int k = 0; k < 4 - buf.length(); ++k)
						buf2 += "0";
					buf = buf2 + buf;
					strLength = buf.getBytes(ClientManager.getEnvironment().getCharsetName().toString());

					strSerialized = new byte[strLength.length + str.length];
					System.arraycopy(strLength, 0, strSerialized, 0, strLength.length);
					System.arraycopy(str, 0, strSerialized, strLength.length, str.length);
					break;

				case BLOB:
					// Byte blobs are cut into 65535-byte chunks; ISO-8859-1 encodes each character
					// as one byte, so the character and byte counts agree.
					int nSpan = 65535;
					int nDataLength = (val.getBytes(Xml.Encoding.ISO_8859_1.toString()).length); // length in bytes
					int parts = nDataLength / nSpan;

					// Reserves 4 bytes for each full chunk, 4 for a remainder and 4 for the part
					// count; for 70000 bytes that is 70000 + 8 + 4 = 70012, which is filled
					// exactly.
					strSerialized = new byte[nDataLength + ((parts + 1) * 4) + 4];
					int copyIndex = 4; // first 4 bytes hold number of parts
					byte[] spanMark = "FFFF".getBytes(ClientManager.getEnvironment().getCharsetName().toString());
					byte[] bufByte;

					int valIdx = 0;

					// Each full chunk is preceded by "FFFF" instead of its length.
					for (int i = 0; i < parts; ++i) {
						String str1 = val.substring(valIdx, valIdx + nSpan);
						valIdx += nSpan;

						System.arraycopy(spanMark, 0, strSerialized, copyIndex, spanMark.length);
						copyIndex += spanMark.length;

						bufByte = str1.getBytes(Xml.Encoding.ISO_8859_1.toString());
						System.arraycopy(bufByte, 0, strSerialized, copyIndex, bufByte.length);
						copyIndex += bufByte.length;
					}
					// A remainder gets a zero-padded hex length, so 4465 bytes become "1171", and
					// it counts as one more part.
					if (nDataLength % nSpan > 0) {
						String str1 = val.substring(valIdx, valIdx + (nDataLength - valIdx));

						bufByte = str1.getBytes(Xml.Encoding.ISO_8859_1.toString());
						String tmpBuf = Integer.toHexString(bufByte.length);
						String prefix = "0000";
						tmpBuf = prefix.concat(tmpBuf);
						tmpBuf = tmpBuf.substring(tmpBuf.length() - 4);
						byte[] arr = tmpBuf.getBytes(ClientManager.getEnvironment().getCharsetName().toString());

						System.arraycopy(arr, 0, strSerialized, copyIndex, arr.length);
						copyIndex += arr.length;

						System.arraycopy(bufByte, 0, strSerialized, copyIndex, bufByte.length);
						copyIndex += bufByte.length;

						parts++; // increase parts by 1
					}

					// The total part count is written last into the first four bytes, so 70000
					// bytes give "0002".
					String tmpBuf = Integer.toHexString(parts);
					String prefix = "0000";
					tmpBuf = prefix.concat(tmpBuf);
					tmpBuf = tmpBuf.substring(tmpBuf.length() - 4);
					byte[] arr = tmpBuf.getBytes(ClientManager.getEnvironment().getCharsetName().toString());
					System.arraycopy(arr, 0, strSerialized, 0, arr.length);
					break;
			}
		} catch (Exception e) {
		}

		// Returns null for types not listed, and also when an exception occurs before
		// strSerialized is assigned.
		return strSerialized;
	}

	/**
	 * @return original position of the field
	 */
	@Override
	public final int getPosition() {
		return position;
	}

	/**
	 * States if the field is required.
	 * 
	 * @return true of the field is required, otherwise false.
	 */
	@Override
	public final boolean isRequired() {
		return required;
	}

	/**
	 * 
	 * @return the field kind
	 */
	@Override
	public final FieldKind getKind() {
		return kind;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public final boolean isHidden() {
		return hidden;
	}

	@Override
	public String getValueText(int number, boolean b) {
		// The base class always returns null; subclasses may override it.
		return null;
	}

	/**
	 * Splits mainName on '$' and adds one FieldName per piece to fieldList, built with
	 * valueSource; null or empty input adds nothing.
	 */
	public void addNames(String mainName) {
		// mainName may contain more than one name separated by '$'. split them and add to the list
		if (!StringHelper.isNullOrEmpty(mainName)) {
			String[] names = StringUtil.tokenize(mainName, "$");
			for (int i = 0, length = names.length; i < length; ++i) {
				fieldList.add(FieldName.create(names[i], valueSource));
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes this cast unchecked, so checked exceptions pass through methods that
		// do not declare them; callers write "throw sneakyThrow(e)" because the method never
		// actually returns.
		throw (T) thrown;
	}
}
