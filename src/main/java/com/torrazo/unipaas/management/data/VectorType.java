package com.torrazo.unipaas.management.data;

import android.util.Xml;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.StringUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class VectorType {

    private ArrayList cells = new ArrayList();
    private StringBuilder content;
    private DataType basicType;
    private long elementSize;
    private char separator;
    private String defaultValue;
    private boolean nullable;
    private boolean nullableCells;
    private StringBuilder nullFlags;
    private String serialized;
    private boolean parsed;
    private String charsetName; // the application charset name

    public VectorType(FieldDefinition field) {
        basicType = field.getBaseType();
        separator = field.getCellContentType();
        defaultValue = field.getDefaultValueForBlob();
        nullable = field.isUseVarName();
        // For UNICODE, elementSize counts two bytes per character.
        elementSize = basicType == DataType.UNICODE ? field.getBufferSize() * 2 : field.getBufferSize();
        parsed = true;
        nullableCells = field.isNullAllowed();
        nullFlags = new StringBuilder();
        content = new StringBuilder();
        // Computed last because toString reads basicType, content and nullFlags.
        serialized = toString();
    }

    /**
     * set the content of the cells
     * 
     * @param basicType
     *            the basic type of the cells
     * @param separator
     *            the separator between elements
     * @param defaultValue
     *            a value to assign to uninitialized cells in the vector
     * @param nullable
     *            are cells allowed to be null
     * @param nullableCells
     *            whether blob vecture cells are nullable
     * @param elementSize
     *            size of one cell
     */
    public VectorType(DataType basicType, char separator, String defaultValue, boolean nullable,
                      boolean nullableCells, long elementSize) {
        this.basicType = basicType;
        this.separator = separator;
        this.defaultValue = defaultValue;
        this.nullable = nullable;
        // For UNICODE, elementSize counts two bytes per character.
        this.elementSize = this.basicType == DataType.UNICODE ? elementSize * 2 : elementSize;
        this.parsed = true;
        this.nullableCells = nullableCells;
        nullFlags = new StringBuilder();
        content = new StringBuilder();
        // Computed after every field that toString reads has been set.
        this.serialized = toString();
        charsetName = ClientManager.getEnvironment().getCharsetName();
    }

    /**
     * Parsing is deferred; init runs only when cell contents are needed.
     */
    public VectorType(String serialized) {
        this.parsed = false;
        this.serialized = serialized;
        charsetName = ClientManager.getEnvironment().getCharsetName();
    }

    /**
     * return String composed of N '\0' characters
     */
    private String nulls(long N) {
        StringBuilder nulls = new StringBuilder();
        for (long i = 0; i < N; i++)
            nulls.append('\0');
        return nulls.toString();
    }

    /**
     * the value is in format of vector
     */
    public static boolean isValidFormat(String value) {
        try {
            // Matches "mgbtMGVEC", ignoring case, right after the blob prefix; any exception gives
            // false.
            return (value.regionMatches(true, BlobCodec.blobPrefixLength(value), "mgbtMGVEC", 0, 9));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * returns the basic type of the cells in the blob
     * 
     * @param value
     *            the blob
     */
    public static DataType getBlobType(String value) throws Exception {
        try {
            if (!isValidFormat(value)) {
                throw new Exception("in " + "static getCellsAttr the blob is in the wrong format");
            }
            StringTokenizer st = new StringTokenizer(value.substring(BlobCodec.blobPrefixLength(value)), ",");
            // skip MAG,version,base version,
            st.nextToken();
            st.nextToken();
            st.nextToken();
            // The fourth comma-separated token after the prefix is the basic type attribute.
            return DataType.fromAttribute(st.nextToken().charAt(0));
        } catch (Exception e) {
            // Every failure, including a blob with too few tokens, is reported with the same
            // message.
            throw new Exception("in " + "static getCellsAttr the blob is in the wrong format");
        }
    }

    /**
     * return String composed of N spaces
     */
    private String spaces(long N) {
        StringBuilder spaces = new StringBuilder();
        for (long i = 0; i < N; i++)
            spaces.append(' ');
        return spaces.toString();
    }

    /**
     * returns number of cells in the blob
     * 
     * @param value
     *            the blob
     */
    public static long getBlobSize(String value) {
        try {
            try {
                if (!isValidFormat(value)) {
                    throw new Exception("in " + "static getVecSize the blob is in the wrong format");
                }
                int i = BlobCodec.blobPrefixLength(value);
                String[] values = StringUtil.tokenize(value.substring(i), ",");
                i += ((values[0]).length() + 1);
                i += ((values[1]).length() + 1);
                i += ((values[2]).length() + 1);
                i += ((values[3]).length() + 1);
                // skip basic type
                i += ((values[4]).length() + 1);
                // values[4] is the element size, which is also the fixed width of the default
                // value. The default is skipped by that count before tokenizing again.
                i += (Integer.parseInt(values[4]) + 1); // default value
                // Tokenizing restarts after the default value because it may contain commas. From
                // here, index 3 is the cell count, after nullable, nullable cells and entry
                // length.
                values = StringUtil.tokenize(value.substring(i), ",");
                // get count;
                return Long.parseLong(values[3]);

            } catch (Exception e) {
                throw new Exception("in " + "static getVecSize the blob is in the wrong format");
            }
        } catch (Throwable t) {
            // Rethrows the checked Exception without declaring it, so callers receive it as an
            // unchecked throw.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * convert the alpha and memo contents of the blob according to the display width
     */
    public static String convertBlob(String value) {
        // Any failure returns the input unchanged rather than a partial result.
        try {
            if (!isValidFormat(value)) {
                return value;
            }

            // build header and footer that skip over the serialized version
            StringBuffer header = new StringBuffer();
            // i indexes the input value while header collects the output. They drift apart once
            // truncation shortens a field, so every substring must use i.
            int i = BlobCodec.blobPrefixLength(value);
            header.append(value.substring(0, i));

            StringTokenizer st = new StringTokenizer(value.substring(i), ",");

            // skip MAG,version,base version
            String token = st.nextToken();
            header.append(token + ",");
            i += (token.length() + 1);

            token = st.nextToken();
            header.append(token + ",");
            i += (token.length() + 1);

            token = st.nextToken();
            header.append(token + ",");
            i += (token.length() + 1);

            token = st.nextToken();
            // Only ALPHA and MEMO vectors are converted; other types return the same string.
            if (token.charAt(0) != DataType.ALPHA.getAttribute() && token.charAt(0) != DataType.MEMO.getAttribute()) {
                return value;
            }
            header.append(token + ",");
            i += token.length() + 1;

            // get default value length and just copy it as is
            token = st.nextToken();
            // This token is the element size, used both as the width of the default value and as
            // the width of every cell.
            int defLen = Integer.parseInt(token);
            header.append(token + ",");
            i += (token.length() + 1);
            // convert the default value because of display width
            String defValue = value.substring(i, i + defLen);
            header.append(DisplayWidth.truncateToWidth(defValue, defLen) + ",");
            i += defLen + 1; // default value + separator

            // The tokenizer restarts after the default value because that field is fixed width and
            // may contain commas.
            st = new StringTokenizer(value.substring(i), ",");

            token = st.nextToken(); // nullable
            header.append(token + ",");
            i += (token.length() + 1);
            // nullable cells
            token = st.nextToken();
            header.append(token + ",");
            i += (token.length() + 1);
            // lengthForAllBlobs
            token = st.nextToken();
            header.append(token + ",");
            i += (token.length() + 1);
            // get count;
            token = st.nextToken();
            int count = Integer.parseInt(token);
            header.append(token + ",");
            i += (token.length() + 1);
            // skip isAllBlobs
            token = st.nextToken();
            header.append(token + ",");
            i += (token.length() + 1);

            // now convert the content
            for (int j = 0; j < count; j++) {
                header.append(DisplayWidth.truncateToWidth(value.substring(i, i + defLen), defLen));
                i += defLen;
            }

            header.append(value.substring(i));
            return header.toString();

        } catch (Exception e) {
            // no need to recover
            return value;
        }
    }

    /**
     * initialize the vector according to the serialized version this function was meant for opening the vector if there is no need to read the inner
     * content then keep it in the serialized format
     */
    private void init() {
        int i = 0, count = 0;

        try {
            // isValidFormat matches "mgbtMGVEC" ignoring case, but startsWithMagic matches
            // lowercase "mgbt" only. So the charset re-decoding below runs only when the magic
            // appears in another case.
            boolean foundMagic = startsWithMagic(serialized);
            i = BlobCodec.blobPrefixLength(serialized);

            StringTokenizer st = new StringTokenizer(serialized.substring(i), ",");

            // Work is done only for a vector built from a serialized string. Any parse failure
            // below is swallowed, and parsed stays false.
            if (!parsed) { // if true, no need to init
                if (!isValidFormat(serialized)) {
                    throw new Exception("in " + "VectorType.init wrong vector format");
                }

                separator = BlobCodec.getEncodingCode(BlobCodec.getPrefix(serialized));

                // skip MAG,version,base version
                i += 4 + 5 + 1;
                st.nextToken(); // MAG
                i += st.nextToken().length() + 1; // version
                i += st.nextToken().length() + 1; // base version
                basicType = DataType.fromAttribute(st.nextToken().charAt(0));
                // set the element size (needed for the default value)
                String tokenlength = st.nextToken();
                elementSize = Integer.parseInt(tokenlength);
                i += tokenlength.length() + 1;
                // Skips the one-character basic type attribute and its comma, which were read
                // above without advancing i.
                i += +2;

                if (basicType == DataType.NUMERIC || basicType == DataType.DATE || basicType == DataType.TIME) {
                    defaultValue = StringUtil.toHexDump(serialized.substring(i, i + (int) elementSize), 2);
                } else {
                    if (basicType == DataType.ALPHA || basicType == DataType.MEMO) {
                        defaultValue = serialized.substring(i, i + (int) elementSize);

                        // decode with the application charset if needed
                        if (charsetName != null && !foundMagic) {
                            try {
                                // Each character of the serialized string carries one byte, so
                                // encoding as ISO-8859-1 recovers the bytes for decoding. If
                                // decoding fails, the undecoded text is kept.
                                byte[] b = defaultValue.getBytes(Xml.Encoding.ISO_8859_1.toString());
                                defaultValue = new String(b, 0, b.length, charsetName.toString());
                            } catch (Exception e) {
                            }
                        }
                    } else if (basicType == DataType.UNICODE) {
                        defaultValue = serialized.substring(i, i + (int) elementSize);

                        // convert back UTF-8 to UTF-16
                        try {
                            byte[] b = defaultValue.getBytes(Xml.Encoding.ISO_8859_1.toString()); // data is
                                                                                        // sent back
                                                                                        // as
                            // ISO-8859-1
                            defaultValue = new String(b, 0, b.length, "UTF-8");
                        } catch (Exception e) {
                        }
                    } else {
                        defaultValue = serialized.substring(i, i + (int) elementSize);
                    }
                }

                i += (elementSize + 1);
                // The tokenizer is rebuilt past the default value. That field is a fixed width of
                // elementSize characters rather than a comma-split token, and it may itself
                // contain commas.
                st = new StringTokenizer(serialized.substring(i), ",");
                // did we deal with nullable vector?
                String nullableValue = st.nextToken();
                nullable = com.torrazo.unipaas.management.gui.FormatterRegistry.toBoolean(nullableValue);
                i += nullableValue.length() + 1;
                // nullable cells
                nullableValue = st.nextToken();
                nullableCells = com.torrazo.unipaas.management.gui.FormatterRegistry.toBoolean(nullableValue);
                i += nullableValue.length() + 1;
                // skip length of blobs
                i += ((st.nextToken()).length() + 1);
                // get count
                tokenlength = st.nextToken();
                count = Integer.parseInt(tokenlength);
                i += tokenlength.length() + 1;
                // skip flag of all blobs
                i += ((st.nextToken()).length() + 1);
                // end get count
                if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {
                    // skip overall length of blob + overall attributes of blob
                    i += ((st.nextToken()).length() + 1);
                }
                // Raw cell data is elementSize * count characters. For UNICODE, elementSize counts
                // bytes, so each character spans two raw characters here.
                String vectorData = serialized.substring(i, i + (int) (elementSize * count));
                i += elementSize * count + 1;
                content = new StringBuilder(vectorData.length()); // change length
                // For ALPHA, MEMO and UNICODE, content is filled with the decoded text of each
                // cell rather than the raw data.
                if (basicType == DataType.ALPHA || basicType == DataType.MEMO || basicType == DataType.UNICODE) {
                    // for alpha, memo and unicode the content is appended cell by cell below
                } else {
                    content.append(vectorData); // until now we put raw data in the
                                                // vector
                }
                // read nullness flags
                String nullFlagsString = serialized.substring(i, i + count);
                // The flags take count characters, one per cell, followed by a separator.
                i += (count + 1);
                nullFlags = new StringBuilder(nullFlagsString);
                StringTokenizer blobTokens;
                String prefix;
                int blobLen;
                String str;

                if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {

                    for (int index = 0; index < count; index++) {
                        blobTokens = new StringTokenizer(serialized.substring(i), ",");
                        // number of characters in this cell
                        str = blobTokens.nextToken();
                        blobLen = Integer.parseInt(str);
                        i += str.length() + 1;
                        // skip overall attribute
                        prefix = "";
                        // Each inner blob entry is its length, five comma-separated attribute
                        // tokens, the data, then one separator. The five tokens are rejoined with
                        // commas to rebuild the cell prefix.
                        for (int index2 = 0; index2 < 5; index2++) {
                            str = blobTokens.nextToken();
                            prefix = prefix + str;
                            i += str.length() + 1;
                            if (index2 != 4) { // no comma at the end
                                prefix = prefix + ",";
                            }
                        }
                        cells.add(new CellElement(
                                this,
                                serialized.substring(i, i + blobLen),
                                (nullFlagsString.charAt(index) != 0), prefix));
                        // Skips the data and the ';' that buildBlobIndex writes after each blob.
                        i += blobLen + 1; // next blob
                    }
                } else {

                    for (int index = 0; index < count; index++) {
                        // A cell is null when its flag is any character other than '\0'. setCell
                        // writes (char) 1 for null and '\0' for a value.
                        boolean flag = (nullFlagsString.charAt(index) != 0);
                        if (basicType == DataType.NUMERIC || basicType == DataType.DATE || basicType == DataType.TIME) {
                            cells.add(new CellElement(
                                    this,
                                    StringUtil.toHexDump(vectorData.substring((int) (index * elementSize),
                                            ((int) (index * elementSize)) + (int) elementSize), 2),
                                    flag));
                        } else {
                            if (basicType == DataType.ALPHA || basicType == DataType.MEMO) {
                                str = vectorData.substring((int) (index * elementSize),
                                        (((int) (index * elementSize)) + (int) elementSize));

                                // decode with the application charset if needed
                                if (charsetName != null && !foundMagic) {
                                    try {
                                        byte[] b = str.getBytes(Xml.Encoding.ISO_8859_1.toString());
                                        str = new String(b, 0, b.length, charsetName.toString());
                                    } catch (Exception e) {
                                    }
                                }
                                content.append(str);
                                cells.add(new CellElement(this, str, flag));
                            }
                            // unicode case
                            else if (basicType == DataType.UNICODE) {
                                str = vectorData.substring((int) (index * elementSize),
                                        (((int) (index * elementSize)) + (int) elementSize));

                                // convert back with the application charset
                                try {
                                    byte[] b = str.getBytes(Xml.Encoding.ISO_8859_1.toString()); // data is
                                                                                        // sent back
                                                                                        // as
                                    // ISO-8859-1
                                    str = new String(b, 0, b.length, charsetName.toString());
                                } catch (Exception e) {
                                }

                                content.append(str);
                                cells.add(new CellElement(this, str, flag));
                            } else {
                                cells.add(new CellElement(
                                        this,
                                        vectorData.substring((int) (index * elementSize),
                                                ((int) (index * elementSize)) + (int) elementSize),
                                        flag));
                            }
                        }

                    }
                }

                if (content.length() == 0) {
                    content = new StringBuilder(vectorData.length());
                }

                parsed = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * return the header of the blob format of this vector
     */
    private String buildHeader() {
        // header _________________________________________________
        String blob = "mgbtMGVEC,5,1," + basicType.getAttribute() + ",";
        blob = blob + elementSize + ",";

        String def = "";
        if (defaultValue != null) {
            if (basicType == DataType.NUMERIC || basicType == DataType.DATE || basicType == DataType.TIME) {
                // Numeric, date and time defaults are held in hex and written raw.
                def = RecordField.hexToString(defaultValue);
            } else {
                def = defaultValue;
            }
        }
        // init reads exactly elementSize characters for the default, so it is padded with spaces
        // to that width. spaces() returns nothing for a zero or negative count.
        String spaces = spaces(elementSize - def.length());
        blob = blob + def + spaces + ",";
        blob = blob + (nullable ? "1" : "0") + ",";
        // The fields that follow keep the order init reads them: nullable, nullable cells, entry
        // length, count, blob flag, and for blobs a 0 that init skips.
        blob = blob + (nullableCells ? "1" : "0") + ",";
        // length of entries is fixed
        blob = blob + elementSize + ",";
        // number of cells
        blob = blob + cells.size() + ",";
        // basic type is BLB or BLV
        blob = blob + ((basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) ? "1" : "0") + ",";
        // memory of vector which is dedicated to cell contents (in blobs only)
        blob = blob + ((basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) ? "0," : "");
        return blob;
    }

    /**
     * return a string which represents lengths and attributes of inner blobs
     */
    private String buildBlobIndex() {
        StringBuilder blobIndex = new StringBuilder();
        for (int index = 0; index < cells.size(); index++) {
            String overallAttributes = "";
            String data = "";
            int l = 0;
            if (((CellElement) cells.get(index)).data != null) {
                data = ((CellElement) cells.get(index)).data;
                l = data.length();
            }
            blobIndex.append(l);
            overallAttributes = ((CellElement) cells.get(index)).blobPrefix;
            blobIndex.append("," + overallAttributes + ",");
            blobIndex.append(data + ";");
        }
        return (blobIndex + ",");
    }

    /**
     * return the basic type of the cells
     */
    public DataType getCellsType() throws Exception {
        if (!parsed) { // if true, no need to init
            return getBlobType(serialized); // there is no need to fully parse the blob
        } else {
            return basicType;
        }
    }

    /**
     * return the value of a specific cell
     * 
     * @param n
     *            1 based index of cell
     */
    public String getCell(int n) {
        String cell = null;
        // n is 1-based; zero or a negative n returns null without parsing.
        if (n > 0) {
            init();
            if (n <= getCount()) {
                cell = ((CellElement) cells.get(n - 1)).data;
                // Blob cells are returned as prefix, ';', data.
                if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {
                    // put some attribute in front
                    cell = ((CellElement) cells.get(n - 1)).blobPrefix + ";" + cell;
                }
                // for logical fields the value is 0 or 1
                if (DataTypeUtil.isLogical(basicType) && cell != null) {
                    cell = (cell.charAt(0) == 0) ? "0" : "1";
                }
                // A null cell returns null even when data holds a value.
                cell = (((CellElement) cells.get(n - 1)).isNull ? null : cell);
            } else {
                // Past the end, a non-nullable vector yields its default value and a nullable one
                // yields null.
                if (!nullable) {
                    cell = defaultValue;
                }
            }
        }
        return cell;
    }

    /**
     * adjust the vector so it will match a new field definition
     * 
     * @param field
     * @throws Exception
     */
    public void adjustToFit(FieldDefinition field) throws Exception {
        if (field.getEffectiveType() != DataType.BLOB_VECTOR)
            throw new Exception("in  VectorType.adjustToFit " + field.getCaption() + " is not of type vector");

        // Read before init so that compatibility is checked without a full parse.
        DataType oldBasicType = this.getCellsType();
        // if the basic types are different there is no way to adjust - they are not compatible
        if (!DataTypeUtil.isCompatible(oldBasicType, field.getBaseType())) {
            throw new Exception("in " + "VectorType.adjustToFit vector basic types does not agree");
        } else {
            init();// to have access to the inner content

            // if dealing with strings
            if (DataTypeUtil.isString(oldBasicType) && DataTypeUtil.isString(field.getBaseType())) {
                int newLength = field.getBufferSize();
                // length is measured in characters not bytes
                int oldLength = (int) (basicType == DataType.UNICODE ? elementSize / 2 : elementSize);

                // In DBCS mode, alpha cells are cut and padded by display width instead of
                // character count.
                boolean adjustDbcs = DisplayWidth.isDbcs() && DataTypeUtil.isAlpha(field.getBaseType());

                // if the elememt length has changed we need to update all cells
                if (oldLength != newLength) {
                    StringBuilder newCont = new StringBuilder();
                    for (int i = 0; i < getCount(); i++) {
                        if (!((CellElement) cells.get(i)).isNull) {
                            // cut the element of the vector to fit field length
                            if (oldLength > newLength) {
                                if (adjustDbcs) {
                                    ((CellElement) cells.get(i)).data = DisplayWidth.truncateToWidth(((CellElement) cells.get(i)).data, newLength);

                                } else {
                                    ((CellElement) cells.get(i)).data = ((CellElement) cells.get(i)).data.substring(0, newLength);
                                }
                                newCont.append(((CellElement) cells.get(i)).data);
                            } else { // concat the element with spaces to fit field length
                                StringBuilder newElement = new StringBuilder();
                                newElement.append(((CellElement) cells.get(i)).data);
                                int size = adjustDbcs ? DisplayWidth.getWidth(((CellElement) cells.get(i)).data)
                                        : ((CellElement) cells.get(i)).data.length();
                                for (int j = size; j < newLength; j++) {
                                    newElement.append(' ');
                                }
                                newCont.append(newElement.toString());
                                ((CellElement) cells.get(i)).data = newElement.toString();
                            }
                        } else { // null agent, simply add empty cells
                            // Null cells are refilled with newLength '\0' characters.
                            StringBuilder newElement = new StringBuilder();
                            for (int k = 0; k < newLength; k++)
                                newElement.append('\0');
                            newCont.append(newElement.toString());
                            ((CellElement) cells.get(i)).data = newElement.toString();
                        }
                    }
                    content = newCont;
                }
            }

            // now update the properties
            int newLength = field.getBufferSize();
            // Properties are replaced only after the content, so the old element size was used
            // above. serialized is then rebuilt from the new state.
            basicType = field.getBaseType();
            elementSize = basicType == DataType.UNICODE ? newLength * 2 : newLength;
            defaultValue = field.getDefaultValueForBlob();
            nullable = field.isUseVarName();
            nullableCells = field.isNullAllowed();
            serialized = toString();
        }
    }

    /**
     * set the value for specific cell null parameter is true the the cell is null then the contents parameter is ignored
     * 
     * @param n
     * @param contents
     * @param nullCell
     */
    public boolean setCell(int n, String contents, boolean nullCell) {
        boolean changed = false;
        long effectiveSize;
        if (n > 0) {
            init();
            if (basicType == DataType.UNICODE) {
                effectiveSize = elementSize / 2;
            } else {
                effectiveSize = elementSize;
            }

            // A null request on a vector whose cells may not be null stores the default value
            // instead.
            if (nullCell && !nullableCells) {
                nullCell = false;
                contents = defaultValue;
            }
            if (n <= cells.size()) {

                if (!nullCell) {
                    if (basicType != DataType.BLOB && basicType != DataType.BLOB_VECTOR) {
                        // boolean must be zero (0) or one (1)
                        if (DataTypeUtil.isLogical(basicType)) {
                            // getCell and getValues read any first character other than '\0' as
                            // true. So "1" here and (char) 1 in grown cells both read back as "1".
                            if (com.torrazo.unipaas.management.gui.FormatterRegistry.toBoolean(contents))
                                ((CellElement) cells.get(n - 1)).data = new StringBuilder().append(1).toString();
                            else
                                ((CellElement) cells.get(n - 1)).data = new StringBuilder().append('\0').toString();
                            contents = ((CellElement) cells.get(n - 1)).data;
                        } else {
                            ((CellElement) cells.get(n - 1)).data = contents;
                        }

                        // Cells keep numeric, date and time values in hex form while content keeps
                        // the raw characters, so the value is converted before being written.
                        if (basicType == DataType.NUMERIC || basicType == DataType.DATE || basicType == DataType.TIME) {
                            contents = RecordField.hexToString(contents);
                        }

                        // content holds the raw cells back to back, effectiveSize characters each,
                        // so cell n starts at (n - 1) * effectiveSize. Longer contents are cut to
                        // that width; with effectiveSize 5, cell 2 occupies positions 5 to 9.
                        for (int i = 0; (i < contents.length()) && (i < effectiveSize); i++) {
                            content.setCharAt((int) ((n - 1) * effectiveSize) + i, contents.charAt(i));
                        }
                        // ALPHA and UNICODE are padded with spaces; every other type, MEMO
                        // included, is padded with '\0'. Writing "ab" into a 5-wide ALPHA cell
                        // gives "ab   ".
                        for (int i = contents.length(); i < effectiveSize; i++) {
                            content.setCharAt((int) ((n - 1) * effectiveSize) + i,
                                    ((basicType == DataType.ALPHA) || (basicType == DataType.UNICODE)) ? ' ' : '\0');
                        }
                        // For string types the cell keeps the padded text read back from content,
                        // so getCell returns the full width.
                        if ((basicType == DataType.ALPHA) || (basicType == DataType.UNICODE)
                                || (basicType == DataType.MEMO)) {
                            ((CellElement) cells.get(n - 1)).data = content.toString().substring(
                                    (int) ((n - 1) * effectiveSize),
                                    (int) ((n - 1) * effectiveSize) + (int) effectiveSize);
                        }
                    } else {
                        // Any failure while splitting the blob leaves the cell data empty.
                        try {
                            // if cell consists of a blob, extract the prefix from the blob
                            int cursor = BlobCodec.blobPrefixLength(contents);
                            ((CellElement) cells.get(n - 1)).blobPrefix = contents.substring(0, cursor - 1);
                            if (contents.length() > cursor) { // if not null cell
                                ((CellElement) cells.get(n - 1)).data = contents.substring(cursor);
                            } else {
                                ((CellElement) cells.get(n - 1)).data = "";
                            }
                        } catch (Exception e) {
                            ((CellElement) cells.get(n - 1)).data = "";
                        }
                    }
                    changed = true;
                    nullFlags.setCharAt(n - 1, '\0');
                    ((CellElement) cells.get(n - 1)).isNull = false;
                } else { // we should set the value to null
                    ((CellElement) cells.get(n - 1)).data = null;
                    // Null blob cells still get a prefix because getCell and buildBlobIndex always
                    // write one.
                    if (basicType == DataType.BLOB_VECTOR) {
                        ((CellElement) cells.get(n - 1)).blobPrefix = BlobCodec.buildPrefix(((char) 1));
                    } else {
                        ((CellElement) cells.get(n - 1)).blobPrefix = BlobCodec.buildPrefix(((char) 0));
                    }
                    ((CellElement) cells.get(n - 1)).isNull = true;
                    nullFlags.setCharAt(n - 1, (char) 1);
                    for (int i = 0; i < effectiveSize; i++) {
                        content.setCharAt((int) ((n - 1) * effectiveSize) + i, '\0');
                    }
                    nullFlags.setCharAt(n - 1, (char) 1);
                    changed = true;
                }
            } else { // we try to use more cells than available so we allocate the new
                     // needed cells and set them to the default value
                String defValue;
                // Growing: cells up to n are appended first with the default, or as null when the
                // vector is nullable. The recursive call at the end then stores the requested
                // value in cell n.
                if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {
                    String prefix;
                    if (basicType == DataType.BLOB_VECTOR) {
                        prefix = BlobCodec.buildPrefix(((char) 1));
                    } else {
                        prefix = BlobCodec.buildPrefix(((char) 0));
                    }
                    // When nullable, the default is the bare prefix, so new blob cells get empty
                    // data.
                    defValue = ((nullable) ? prefix : prefix + defaultValue);

                } else {
                    defValue = nullable ? null : defaultValue;
                }
                if ((defValue != null) && DataTypeUtil.isLogical(basicType)) {
                    if (com.torrazo.unipaas.management.gui.FormatterRegistry.toBoolean(defValue))
                        defValue = new StringBuilder().append((char) 1).toString();
                    else
                        defValue = new StringBuilder().append('\0').toString();
                }

                String str = defValue;
                boolean firstTime = true;
                while (cells.size() < n) {
                    if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {
                        // The split at seven characters relies on the prefix from buildPrefix
                        // being seven characters long.
                        cells.add(new CellElement(this, defValue.substring(7),
                                (nullable), defValue.substring(0, 7)));
                        content.append(nulls(28));
                    } else {
                        cells.add(new CellElement(this, defValue,
                                (nullable)));

                        if (defValue != null) {
                            if ((basicType == DataType.NUMERIC) || (basicType == DataType.DATE)
                                    || (basicType == DataType.TIME)) {
                                // The default is converted from hex once, and the raw form is
                                // reused for every added cell.
                                if (firstTime) {
                                    firstTime = false;
                                    str = RecordField.hexToString(defValue);
                                }
                            }

                            content.append(str);
                            for (int i = str.length(); i < effectiveSize; i++) {
                                content.append(
                                        ((basicType == DataType.ALPHA) || (basicType == DataType.UNICODE)) ? ' '
                                                : '\0');
                            }
                        } else {
                            content.append(nulls(effectiveSize));

                        }
                    }

                    // cells already includes the new element, so this appends its flag at the
                    // matching index and keeps nullFlags the same length as cells.
                    nullFlags.insert(cells.size() - 1, new char[] { (nullable ? (char) 1 : '\0') });

                } // while
                // On this call n <= cells.size(), so the ordinary path is taken.
                changed = setCell(n, contents, nullCell);
            }
        }
        return changed;
    }

    /**
     * return number of cells in the vector
     */
    public long getCount() {
        // An unparsed vector reads the count from the header without building cells.
        if (!parsed) { // if true, no need to init
            return getBlobSize(serialized); // there is no need to fully parse the blob
        } else {
            return cells.size();
        }
    }

    /**
     * return the values in the vector as string array. boolean values will be 0 or 1
     */
    public String[] getValues() {
        String[] values = null;
        init();
        // After init, parsed is true, so getCount is cells.size(). An empty vector returns a
        // one-element array holding the default, or null when nullable.
        if (getCount() > 0) {
            values = new String[(int) getCount()];
            for (int i = 0; i < getCount(); i++) {
                values[i] = ((CellElement) cells.get(i)).data;
                if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {
                    // put some attribute in front
                    values[i] = ((CellElement) cells.get(i)).blobPrefix + ";" + values[i];
                }
                if (DataTypeUtil.isLogical(basicType) && values[i] != null) {
                    values[i] = (values[i].charAt(0) == 0) ? "0" : "1";
                }
                values[i] = (((CellElement) cells.get(i)).isNull ? null : values[i]);
            }
        } else {
            if (!nullable) {
                values = new String[] { defaultValue };
            }
        }

        return values;
    }

    /**
     * check if value starts with magic
     */
    protected boolean startsWithMagic(String value) {
        boolean ret = false;
        try {
            int i = BlobCodec.blobPrefixLength(value);
            // Case-sensitive, unlike isValidFormat. A string too short for the magic gives false
            // after the trace is printed.
            if (value.substring(i, i + 4).compareTo("mgbt") == 0)
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * return the blob format of this vector
     */
    @Override
    public String toString() {
        // An unparsed vector returns its original string untouched, so reading it without changes
        // does not re-encode it.
        if (parsed) {
            String blob = "0,0" + "," + '\0' + "," + basicType.getAttribute() + ","
                    + separator + ";"; // "0,0,\0,basic type,separator;"
            blob += buildHeader();

            if (basicType == DataType.UNICODE) {
                // we cast the bytes of this value so we can send it in the encoding of
                // ISO-8859-1
                char[] buff = new char[content.length() * 2];
                for (int t = 0; t < content.length(); t++) {
                    buff[2 * t] = (char) (content.charAt(t) % 256);
                    // right byte
                    buff[2 * t + 1] = (char) (content.charAt(t) / 256);
                }
                blob += new String(buff) + ",";
            } else
                blob += content + ",";

            // The nullness flags follow, one character per cell, and then the inner index for
            // blobs.
            blob += nullFlags + ",";
            if (basicType == DataType.BLOB || basicType == DataType.BLOB_VECTOR) {
                blob += buildBlobIndex();
            }
            blob += "mgbt";
            return blob;
        }
        return serialized;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
