package com.torrazo.richclient.util;

import android.util.Xml;

import com.torrazo.util.Assert;
import com.torrazo.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding and decoding of strings and byte arrays.
 */
public final class Base64 {

    /**
     * Standard Base64 alphabet, indexed by 6-bit value 0..63.
     */
    private static byte[] ENCODE_TABLE = { (byte)'A', (byte)'B', (byte)'C',
            (byte)'D', (byte)'E', (byte)'F', (byte)'G', (byte)'H', (byte)'I',
            (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O',
            (byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U',
            (byte)'V', (byte)'W', (byte)'X', (byte)'Y', (byte)'Z', (byte)'a',
            (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g',
            (byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m',
            (byte)'n', (byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s',
            (byte)'t', (byte)'u', (byte)'v', (byte)'w', (byte)'x', (byte)'y',
            (byte)'z', (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
            (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'+',
            (byte)'/' };

    /**
     * Indexed by ASCII code, so input bytes must be in 0..127. Entries for characters outside the
     * alphabet, including '=', stay 0.
     */
    private static byte[] DECODE_TABLE = new byte[128];

    static {
        // Inverts the encode table, so DECODE_TABLE['A'] is 0 and DECODE_TABLE['/'] is 63.
        for (int i = 0; i < ENCODE_TABLE.length; i++)
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
    }

    /**
     * Decodes a Base64 string.
     * 
     * @param s
     *            the string to decode
     * @return Decoded string
     */
    public static String decode(String s) {
        return decodeWithCharset(s, null);
    }

    /**
     * @param s
     *            String to encode in Base64 format
     * @param charsetName
     *            charset name
     * @return Base64 encoded string with the specified charset, or an empty
     *         string if encoding fails.
     */
    public static String encodeWithCharset(String s, String charsetName) {
        // Any failure, such as an unknown charset, yields "" instead of an exception. A null text
        // yields null.
        try {
            return encodeText(s, false, charsetName);
        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param text
     *            text to convert
     * @param controlChars
     *            not used
     * @param charsetName
     *            name of charset to be used when converting text into bytes
     * @return converted text
     * @throws Exception
     *             if the text cannot be converted
     */
    public static String encodeText(String text, boolean controlChars,
            String charsetName) throws Exception {
        String encodedText = null;

        // Null returns null. "" is returned before any charset lookup, so a null charsetName is
        // accepted only then.
        if (text == null)
            return null;
        else if (text.equals(""))
            return text;

        try {
            // encode the bytes of the given charset; the result is ISO-8859-1 text
            String engEncoding = Xml.Encoding.ISO_8859_1.toString();

            byte[] byteArr;
            // A null charsetName throws NullPointerException here. The catch below rewraps it as a
            // plain Exception that keeps only the message.
            byteArr = encodeBytes(text.getBytes(charsetName.toString()));
            // Encoded bytes are all ASCII, so ISO-8859-1 maps each byte to one char.
            encodedText = new String(byteArr, 0, byteArr.length,engEncoding.toString());
        } catch (RuntimeException ex) {
            throw new Exception(ex.getMessage());
        }
        return encodedText;
    }

    /**
     * Encodes a byte array in Base64.
     * 
     * @param bytes
     *            byte array to convert
     * @return Base64 encoded bytes
     */
    public static byte[] encodeBytes(byte[] bytes) {
        int ip, op;
        byte[] encodedBytes = null;

        if (bytes == null)
            return null;

        // Encode 3 bytes at a time
        // take 3 bytes from the input array and convert into 4 bytes encoded
        // byte array

        int encodedArrayLength = ((bytes.length + 2) / 3) * 4;
        // Rounds up to whole 4-character groups, padding included. For example, 4 input bytes give
        // ((4+2)/3)*4 = 8.
        encodedBytes = new byte[encodedArrayLength];
        // Handles only full 3-byte groups and leaves 0, 1 or 2 bytes for the tail. For example,
        // "Man" (77, 97, 110) gives values 19, 22, 5, 46, which is "TWFu".
        for (ip = op = 0; ip < bytes.length - 2; ip += 3) {
            // as we take 6 bits from each byte we have to perform bitwise
            // operations to get 6 bits.
            long _unsignedByte1 = bytes[ip];
            // take the first 6 bits
            long encodedByte1 = Assert.shiftRight((int) _unsignedByte1, 2) & 0x0000003Fl;
            encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte1).intValue()];

            long _unsignedByte2 = bytes[ip + 1];
            _unsignedByte1 = _unsignedByte1 << 4;
            // take 2 bits from the first byte and 4 bits from the second byte
            long _2_bits_of_byte1 = _unsignedByte1 & 0x0000003Fl;
            long _4_bits_of_byte2 = Assert.shiftRight((int) _unsignedByte2, 4) & 0x0000000Fl;
            long encodedByte2 = _2_bits_of_byte1 | _4_bits_of_byte2;
            encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte2).intValue()];

            long _unsignedByte3 = bytes[ip + 2];
            _unsignedByte2 = _unsignedByte2 << 2;
            // take the 4 bits from second byte and 2 bits from third byte
            long _4_bits_of_byte3 = _unsignedByte2 & 0x0000003Fl;

            _unsignedByte3 = Assert.shiftRight((int) _unsignedByte3, 6);
            long _2_bits_of_byte3 = _unsignedByte3 & 0x00000003l;
            long encodedByte3 = _4_bits_of_byte3 | _2_bits_of_byte3;
            encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte3).intValue()];

            // take 6 bits from third byte
            long encodedByte4 = Long.valueOf(bytes[ip + 2]).longValue() & 0x0000003Fl;
            encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte4).intValue()];
        }

        // pad with 1 or 2 '=' if needed
        if (ip < bytes.length) {
            // The 0xFF mask reads the byte as unsigned before shifting.
            long _unsignedByte1 = Long.valueOf(bytes[ip]).longValue() & 0x000000FFl;
            long _tempLong = Assert.shiftRight((int) _unsignedByte1, 2);
            long encodedByte1 = _tempLong & 0x0000003Fl;
            encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte1).intValue()];
            // Two leftover bytes give three characters and one '='. One leftover byte gives two
            // characters and two '='.
            if (ip < bytes.length - 1) {
                long _unsignedByte2 = Long.valueOf(bytes[ip+1]).longValue() & 0x000000FFl;
                _unsignedByte1 = _unsignedByte1 << 4;
                // take 2 bits from first byte and 4 bits from second byte
                long _2_bits_of_byte1 = _unsignedByte1 & 0x0000003Fl;

                _unsignedByte2 = Assert.shiftRight((int) _unsignedByte2, 4);
                long _4_bits_of_byte2 = _unsignedByte2 & 0x0000000Fl;
                long encodedByte2 = _2_bits_of_byte1 | _4_bits_of_byte2;
                encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte2).intValue()];

                // take 4 bits from the second byte
                _unsignedByte2 = Long.valueOf(bytes[ip+1]).longValue() & 0x000000FFl;
                // The low 4 bits of the second byte move up by 2, so the last character's two low
                // bits are zero.
                _unsignedByte2 = _unsignedByte2 << 2;
                long encodedByte3 = _unsignedByte2 & 0x0000003Fl;
                encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte3).intValue()];
            }else{
            	//take 2 bits from the first byte
                _unsignedByte1 = _unsignedByte1 << 4;
                encodedByte1 = _unsignedByte1 & 0x0000003Fl;
                encodedBytes[op++] = ENCODE_TABLE[Long.valueOf(encodedByte1).intValue()];
            }
            
        }

        // Fills every slot the groups did not use with '='. No slots remain when the length is a
        // multiple of 3.
        while (op < encodedBytes.length)
            encodedBytes[op++] = (byte)'=';

        return encodedBytes;
    }

    /**
     * Decodes a Base64 string and wraps the lines of the result.
     */
    public static String encodeWrapped(String s) {
        String encodedString = null;
        if (s == null)
            return null;
        if (s.equals(""))
            return s;

        // Null and "" return unchanged above, so decode never sees them.
        encodedString = decode(s);

        encodedString = StringUtil.wrapLines(encodedString, 2);

        return encodedString;
    }

    /**
     * Decodes a Base64 string.
     * 
     * @param s String to decode in Base64 format
     * @param charsetName  the name of the character set in which the string resides
     * @return Decoded string on the given character set.
     */
    public static String decodeWithCharset(String s, String charsetName) {
        try {
            String decodedString = null;

            if (s == null)
                return null;
            else if (s.equals(""))
                return s;
            else if (s.equals(" "))
                return s;

            try {
                // translate from ISO-8859-1 to other language
                String engEncoding = Xml.Encoding.ISO_8859_1.toString();
                Xml.Encoding encoding = Xml.Encoding.ISO_8859_1;
                byte[] byteArr = decodeBytes(s.getBytes(engEncoding.toString()));

                String encoding_;
                // Without a charset, the bytes are read as ISO-8859-1, one char per byte.
                if (charsetName == null)
                    encoding_ = encoding.toString(); // no charset given
                else
                    encoding_ = charsetName;

                decodedString = new String(byteArr, 0, byteArr.length,encoding_);

            } catch (RuntimeException ex) {
                throw new Exception(ex.getMessage());
            }

            return decodedString;
        } catch (Throwable thrown) {
            // Checked exceptions, such as UnsupportedEncodingException for an unknown charsetName,
            // leave this method undeclared through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a Base64 byte array.
     * 
     * @param bytes
     *            byte array to decode in Base64 format
     * @return Decoded byte array
     */
    public static byte[] decodeBytes(byte[] bytes) {
        int ip;
        byte[] decodedBytes = null;

        if (bytes == null)
            return null;

        // count how many characters to be subtracted because of padding.
        int skip = 0;
        // Counts trailing '=' characters. An empty array makes bytes[--i] read index -1 and throw.
        for (int i = bytes.length; bytes[--i] == '=';)
            skip++;

        // Each 4 characters give 3 bytes, minus the padding count. For example, 8 characters
        // ending in "==" give 8 - 2 - 2 = 4. The following loop overwrites the caller's array in
        // place with 6-bit values.
        decodedBytes = new byte[bytes.length - (bytes.length / 4) - skip];

        // translate the given bytes into 6 bits bytes using the LookUp Table
        for (ip = 0; ip < bytes.length; ip++)
            bytes[ip] = DECODE_TABLE[bytes[ip]];

        // Decode 4 bytes at a time
        ip = 0;
        int op = 0;
        // Each pass consumes 4 characters and writes 3 bytes. A final 1 or 2 bytes from a padded
        // group are written below.
        while (op < decodedBytes.length - 2) {
            // left-shift first byte by 2 and add first 2 bits from the next
            // byte by performing bitwise OR
            decodedBytes[op++] = (byte) ((bytes[ip++] << 2 & 0xFF)| (Assert.shiftRight(bytes[ip], 4) & 0x03));
            if (decodedBytes[op - 1] < 0)// if the byte is negative add 256 to it
                decodedBytes[op - 1] += 256;

            // left-shift the second byte by 4 and add first 4 bits from the
            // next byte by performing bitwise OR
            decodedBytes[op++] = (byte) ((bytes[ip++] << 4 & 0xFF) | (Assert.shiftRight(bytes[ip], 2) & 0x0F));
            if (decodedBytes[op - 1] < 0)// if the byte is negative add 256 to it
                decodedBytes[op - 1] += 256;

            // left-shift the third byte by 6 and add first 6 bits from the next
            // byte
            decodedBytes[op++] = (byte) ((bytes[ip++] << 6 & 0xFF) | (bytes[ip++] & 0x3F));
            if (decodedBytes[op - 1] < 0)// if the byte is negative add 256 to it
                decodedBytes[op - 1] += 256;
        }
        // The first tail byte uses the first two characters of the last group. The second tail
        // byte also needs the third character, so ip advances past the first character.
        if (op < decodedBytes.length) {
            // left-shift the first byte by 2 and add first 2 bits from the next
            // byte
            decodedBytes[op++] = (byte) ((bytes[ip] << 2 & 0xFF)| (Assert.shiftRight(bytes[ip + 1], 4) & 0x03));
        }
        if (op < decodedBytes.length) {
            // left-shift the second byte by 4 and add first 4 bits from the
            // next byte
            ip++;// move on to the second byte
            decodedBytes[op++] = (byte) ((bytes[ip++] << 4 & 0xFF) | (Assert.shiftRight(bytes[ip], 2) & 0x0F));
        }
        return decodedBytes;
    }

    /**
     * Decodes a Base64 string.
     * 
     * @param s
     *            String to decode in Base64 format
     * @return Decoded byte array
     * @throws UnsupportedEncodingException
     *             if the encoding is not supported
     */
    public static byte[] decodeToBytes(String s)
            throws UnsupportedEncodingException {
        try {
            byte[] decodedByteArr = null;

            // Null returns null. "" and " " give an empty array, so decodeBytes never receives
            // empty input.
            if (s == null)
                return null;
            else if (s.equals(""))
                return new byte[0];
            else if (s.equals(" "))
                return new byte[0];

            try {

                // read the Base64 text as ISO-8859-1 bytes
                String engEncoding = Xml.Encoding.ISO_8859_1.toString();
                decodedByteArr = decodeBytes(s.getBytes(engEncoding.toString()));
            } catch (RuntimeException ex) {
                throw new Exception(ex.getMessage());
            }

            return decodedByteArr;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
