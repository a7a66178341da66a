package com.torrazo.unipaas.management.data;

import android.util.Xml;

import com.torrazo.util.Assert;
import com.torrazo.util.StringUtil;

public class BlobCodec {
	
	public static char ASCII_CODE = '0';
	public static char UTF8_CODE = '1';
	public static char UTF16_CODE = '2';
	public static char BINARY_CODE = '3';

	/*
	 * -----------------------------------------------------------------------------
	 * ---- 
	 * Decode blob into string Input: blob - blob in a string format
	 * Return: string
	 */
	public static String decodeBlob(String blob) {
		String strValue = null;

		if (isValidBlob(blob)) {
			try {
				char strEncoding = getEncodingCode(blob);
				if (strEncoding != UTF16_CODE)
					strEncoding = UTF8_CODE; // anything but UTF-16 is read as UTF-8
				byte[] bytes = getBlobBytes(blob);
				strValue = new String(bytes, 0, bytes.length, charsetName(strEncoding).toString());
				int posToTruncate = strValue.indexOf(0);
				if (posToTruncate != -1) {
					strValue = strValue.substring(0, posToTruncate);
				}
			} catch (Exception e) {
				strValue = null;
			}
		} else {
			Assert.isTrue(false); // error: blob in invalid format
		}

		return strValue;
	}

	/**
	 * Build a blob from a string, encoded according to the given content type
	 * 
	 * @param value
	 *            the string to encode
	 * @param contentType
	 *            the content type of the new blob
	 * @return the blob, or null if the string could not be encoded
	 */
	public static String encodeString(String value, char contentType) {
		char charsetCode = contentType != UTF16_CODE ? UTF8_CODE : contentType;
		String blob = null;
		try {
			blob = toBlobString(value.getBytes(charsetName(charsetCode).toString()), contentType);
		} catch (Exception e) {
			
		}
		return blob;
	}

	public static byte[] getBlobBytes(String blob) {
		byte[] bytes = null;
		// remove blob prefix
		String str = stripPrefix(blob);
		
		try {
			bytes = str.getBytes(Xml.Encoding.ISO_8859_1.toString());
		} catch (Exception e) {
			
		}

		return bytes;
	}

	/*
	 * ------------------------------------------------------------------------------
	 * ---- Remove blob's prefix section, and return blob's body. Input: blob -
	 * blob in a string format Effect: none Return: blob's body
	 */
	public static String stripPrefix(String blob) {
		String val = null;

		// find blob prefix
		if (blob != null) {
			int prefixLen = blob.indexOf(';');

			if (prefixLen < 0) {
				System.out.println("Error: invalid blob prefix");
			}

			val = blob.substring(prefixLen + 1);

		}

		return val;
	}

	/*
	 * ------------------------------------------------------------------------------
	 * ---- Check blob's format Input: blob - suspected blob in a string format
	 * Return: boolean - true if blob's format is correct otherwise false
	 */
	public static boolean isValidBlob(String blob) {
		boolean isValidFormat = (blob != null && blob.indexOf(';') >= 0);
		if (isValidFormat) {
			try {
				char strEncoding = getEncodingCode(blob);
				isValidFormat = (strEncoding == UTF8_CODE || strEncoding == BINARY_CODE
						|| strEncoding == UTF16_CODE || strEncoding == ASCII_CODE);

			} catch (Exception pass) {
				pass.printStackTrace();
				isValidFormat = false;
			}
		}

		return isValidFormat;

	}

	/*
	 * ------------------------------------------------------------------------------
	 * ---- Extract blob's encoding type from blob prefix. Input: blob - blob in a
	 * string format Effect: none Return: the encoding type; an exception is
	 * thrown if the blob is in invalid format.
	 */
	public static char getEncodingCode(String blob) {
		try {
			String[] strs = StringUtil.tokenize(blob, ",;");
			return strs[4].charAt(0);
			

		} catch (RuntimeException pass) {
			throw sneakyThrow(new Exception(" in BlobType.getContentType" + " blob is in invalid format"));
		}
	}

	/**
	 * create blob's prefix for given content type.
	 */
	public static String buildPrefix(char ContentTypeEncoding) {
		char majorVer = '0';
		return "" + ContentTypeEncoding + "," + majorVer + ",0,0";
	}

	public static String createHeader(int value) {
		return value + "" + '\0' + "," + ASCII_CODE + ";";
	}

	/**
	 * Map an encoding index (0..3) to its content type code
	 * 
	 * @param index
	 *            the encoding index
	 * @return the content type code, or ' ' for an unknown index
	 */
	public static char encodingCodeOf(int index) {
		char code = ' ';
		switch (index) {
		case 0:
			code = ASCII_CODE;
			break;
		case 1:
			code = UTF8_CODE;
			break;
		case 2:
			code = UTF16_CODE;
			break;
		case 3:
			code = BINARY_CODE;
			break;
		default:
			break;
		}
		return code;
	}

	public static String buildSuffix(char strEncoding) {
		char endBlobSeparator = ';';
		return "" + strEncoding + endBlobSeparator;
	}

	public static String getPrefix(String blob) {
		return blob.substring(0, blob.indexOf(';') + 1);
	}

	/**
	 * Replace original blob content type with content type according to the
	 * supplied strEncoding value
	 * 
	 * @param blob
	 *            - old blob
	 * @param strEncoding
	 *            - new content type
	 * @return - new blob
	 * @throws Exception
	 *            - if the old blob is in invalid format
	 */
	public static String setContentType(String blob, char strEncoding) throws Exception {
		String strs[] = null;
		int index = 0;

		try {
			char theEndBlobSeparator;
			char endSeparator = ';';

			index = blob.indexOf((theEndBlobSeparator = endSeparator));
			String prefix = blob.substring(0, index);
			String suffix = blob.substring((index + 1),
					(index + 1 + (blob.length() - (prefix.length() + 1))));

			strs = StringUtil.tokenize(prefix, ",;");

			String newblob = "";
			
			for (int i = 0; i < 5; i++) {
				if (i == 4)
					newblob = newblob + strEncoding + ",";
				else
					newblob = newblob + strs[i] + ",";
			}

			newblob = newblob.substring(0, newblob.length() - 1); // remove last
																	// ','

			return newblob + theEndBlobSeparator + suffix;

		} catch (RuntimeException pass) {
			throw new Exception(" in BlobType.setContentType : invalid format");
		}
	}

	/**
	 * This routine convert blob to blob according to new type
	 */
	public static String convertBlob(String oldBlob, String newBlob) {
		String res = null;

		if (newBlob == null)
			return null;

		if (oldBlob == null)
			return newBlob;

		byte[] bytes = getBlobBytes(newBlob);

		try {
			char oldContentType = getEncodingCode(oldBlob);
			char newContentType = getEncodingCode(newBlob);

			// convert from UTF16 to UTF8 and Vice versa
			if (newContentType == UTF8_CODE && oldContentType == UTF16_CODE)
				bytes = toUtf16Bytes(bytes);
			else if (newContentType == UTF16_CODE && oldContentType == UTF8_CODE)
				bytes = fromUtf16Bytes(bytes);

			res = toBlobString(bytes, oldContentType);

		} catch (Exception pass) {
			pass.printStackTrace();
			res = "";
		}
		return res;
	}

	/**
	 * Build a blob/xml value from a byte array and a strEncoding, by prefixing
	 * it with the proper blob header
	 * 
	 * @param bytes
	 *            The original bytes array.
	 * @param strEncoding
	 *            The XML content type - one of the content type encoding types
	 *            ('0'..'3').
	 * @return The possible string as a Unicode String object.
	 */
	public static String toBlobString(byte[] bytes, char strEncoding) {
		String strBlobValue = null;

		String strPrefix = null;

		strPrefix = buildPrefix('0') + "," + buildSuffix(strEncoding);
		try {
			strBlobValue = new String(bytes, 0, bytes.length, Xml.Encoding.ISO_8859_1.toString());
		} catch (Exception e) {

		}

		/* Prepend blob header */
		strBlobValue = strPrefix + strBlobValue;

		return strBlobValue;
	}

	/**
	 * Convert UTF-8 bytes into UTF-16LE format
	 * 
	 * @param bytes
	 * @return the converted bytes, or null on failure
	 */
	private static byte[] toUtf16Bytes(byte[] bytes) {
		byte[] newBytes = null;
		try {

			String localCod = "UTF-8";
			String strLocal;
			strLocal = new String(bytes, 0, bytes.length, localCod);
			newBytes = strLocal.getBytes("UTF-16LE");
						
		} catch (Exception e) {
			
		}

		return newBytes;
	}

	/**
	 * Convert UTF-16LE bytes into UTF-8
	 * 
	 * @param bytes
	 * @return the converted bytes, or null on failure
	 */
	private static byte[] fromUtf16Bytes(byte[] bytes) {
		byte[] newBytes = null;
		try {
			String strTmp = new String(bytes, 0, bytes.length, "UTF-16LE");
			newBytes = strTmp.getBytes("UTF-8");
		} catch (Exception e) {
			
		}

		return newBytes;
	}	

	private static String charsetName(char contenTypeEncoding) {
		String charsetForEncodingType = "ISO_8859_1";
		if (contenTypeEncoding == UTF16_CODE)
			charsetForEncodingType="UTF_16LE";	
		else if (contenTypeEncoding == UTF8_CODE)
			charsetForEncodingType="UTF-8";
		return charsetForEncodingType;
	}

	/**
	 * Check blob's format
	 * 
	 * @param blob
	 *            to check (in String encoded using ISO_8859_1 )
	 */
	public static boolean hasNoPrefix(String blob) {
		boolean result = false;
		boolean hasPrefix = (blob.indexOf(';') >= 0);
		if (!hasPrefix)
			return !hasPrefix;
		return result;
	}

	/**
	 * return the index just after the blob prefix
	 */
	public static int blobPrefixLength(String blob) throws Exception {
		try {
			int colonIndex = blob.indexOf(';');
			int prefixLen = colonIndex + 1;
			String prefix = blob.substring(0, prefixLen);
			if (prefixLen > 0 && StringUtil.tokenize(prefix, ",").length == 5)
				return prefixLen;
		} catch (RuntimeException pass) {

		}

		throw new Exception(" in XMLparser.blobPrefixLength" + " invalid format");
	}

	/**
	 * return the blob data length without the prefix
	 */
	public static int getPayloadLength(String blob) {
		int res = 0;
		try {
			String[] prefixParts = StringUtil.tokenize(blob, ",;");
			if (prefixParts.length > 5) {
				res = blob.length();
				for (int i = 0; i < 5; i++)
					res = res - prefixParts[i].length() - 1;
			}
		} catch (RuntimeException pass) {
		}
		return res;
	}

	/**
	 * return length as found in blob
	 */
	public static int parseLeadingInt(String blob) {
		int lenVal = 0;
		String[] parts = StringUtil.tokenize(blob, ",;");
		if (parts.length > 5) {
			try {
				lenVal = Integer.parseInt(parts[0]);
			} catch (RuntimeException ignore) {
			}
		}
		return lenVal;
	}

	/**
	 * the .NET object handle that a blob header holds in front of its first separator; 0 when none
	 */
	public static int getDotNetHandle(String blob) {
		int handle = 0;
		if (blob != null) {
			for (int i = 0; i < blob.length() && Character.isDigit(blob.charAt(i)); i++)
				handle = handle * 10 + (blob.charAt(i) - '0');
		}
		return handle;
	}

	public static boolean isDotNetHandle(String blob) {
		return blob != null && blob.indexOf(';') >= 0 && getDotNetHandle(blob) != 0;
	}

	/**
	 * the text of the blob's body, or null when the value is not a valid blob
	 */
	public static String getBlobContent(String blob) {
		return isValidBlob(blob) ? decodeBlob(blob) : null;
	}

	/**
	 * the data of one blob under the prefix (content type and flags) of another
	 */
	public static String copyBlobInfo(String infoBlob, String dataBlob) {
		if (infoBlob == null || infoBlob.indexOf(';') < 0)
			return dataBlob;
		String data = (dataBlob != null && dataBlob.indexOf(';') >= 0) ? stripPrefix(dataBlob) : dataBlob;
		return getPrefix(infoBlob) + (data == null ? "" : data);
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
