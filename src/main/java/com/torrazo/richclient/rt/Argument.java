/*
 * Represents one function-call argument whose value comes from a data field ('F'), an expression
 * ('E'), a stored value ('V') or a skip ('X'). The constructors, fillData, fillFromTask, parse and
 * setValue choose the mode and the source. evaluate, writeTo and appendTo then read the value
 * according to that mode. The fields value, type and nullValue hold the stored value used in 'V'
 * mode, and evaluate also caches its result in value. The static convertValue adapts a value to a
 * target type for writeTo, and appendTo writes the argument as a two-character type prefix
 * followed by formatted text.
 */
package com.torrazo.richclient.rt;

import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.exp.ExpressionValue;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.UiEnvironment;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.unipaas.management.data.DataField;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.Logger;
import com.torrazo.util.StringUtil;

/**
 * Argument of a function call. Its mode is one of:<br>
 * 'F' - the value of a data field<br>
 * 'E' - the value of an expression<br>
 * 'V' - an explicit value<br>
 * 'X' - a skipped argument
 */
public class Argument {
  /**
   * Mode 0 means no source has been set; evaluate then returns null and writeTo does nothing.
   */
  private char mode;
  private DataElement datafield;
  private Expression expression;
  private boolean skip;

  private String value;  // Value of the argument, always kept as a string
  
  // true if the value is NULL
  private boolean nullValue; 
  // Data type of the value
  private DataType type;

  /**
   * Only the field is recorded; value, type and nullValue stay unset until something reads the
   * field.
   */
  public Argument(DataElement datafield) {
      this.datafield = datafield;
      mode = 'F';
      this.expression = null;
    skip = false;
  }

    public Argument() {
        mode = 0; // not a legal mode
        datafield = null;
      expression = null;
        skip = false;
    }

    /**
     * A copy constructor: the current value of the source data field or expression is kept as
     * an explicit value, so later changes of the data field do not affect this argument.
     */
    protected Argument(Argument src) {
      // The copy always ends in mode 'V', even from 'X', where it keeps mode 'V' and sets skip. A
      // source in mode 'V' or 0 reaches the default case and throws.
      mode = 'V';

        switch (src.mode) {
            case 'F':
              value = src.datafield.getValue(true);
              nullValue = src.datafield.isLinkedOrExp();
              type = src.datafield.getDataType();
            break;

          case 'E':
            ExpressionValue expressionValue = src.expression.evaluate(255);
            value = expressionValue.value;
            type = expressionValue.type;
            // A null result is replaced by the null marker while nullValue still records the null,
            // so the stored string is never null.
            nullValue = (value == null);
            if (nullValue) {
              boolean isBlob = (expressionValue.type == DataType.BLOB || expressionValue.type == DataType.BLOB_VECTOR);
              value = getNullMarker(isBlob);
            }
            break;

            case 'X':
                skip = true;
            break;

            default:
                // sneakyThrow rethrows the checked Exception without declaring it; the throw
                // keyword only satisfies the compiler.
                throw sneakyThrow(new Exception("in Argument.Argument(): illegal source Argument type!"));
        }
    }

    protected Argument(ExpVal expVal) {
        mode = 'V';
        datafield = null;
        expression = null;
        skip = false;

        // A null ExpVal leaves value null, and nullValue is then true.
        this.value = expVal.isNullValue() ? null : expVal.toDisplayString();
        nullValue = (value == null);
        type = expVal.getType();
    }

  /**
   * For text targets, a valid blob is decoded, other text passes through and any non-text source
   * is refused. Numeric, date and time targets accept only numeric or date/time sources, and blob
   * targets encode text. Any other target passes the value through. For example, a NUMERIC source
   * with an ALPHA target returns DataField.defaultFor(ALPHA).
   */
  public static String convertValue(String value, DataType sourceType, DataType targetType) {
    boolean targetTypeUnsatisfied = false;
    switch (targetType) {
      case ALPHA:
      case UNICODE:
        if (sourceType == DataType.BLOB) {
          if (BlobCodec.isValidBlob(value)) {
            value = BlobCodec.decodeBlob(value);
          }
        } else if (!DataTypeUtil.isTextual(sourceType)) {
          targetTypeUnsatisfied = true;
        }
        break;
              
      case NUMERIC:
      case DATE:
      case TIME:
        if (!DataTypeUtil.isNumericOrDateTime(sourceType)) {
          targetTypeUnsatisfied = true;
        }
        break;
              
      case BLOB:
        if (DataTypeUtil.isTextual(sourceType)) {
          // ALPHA text is encoded with the UTF-8 code and any other textual type with the UTF-16
          // code.
          char encoding = sourceType == DataType.ALPHA ? BlobCodec.UTF8_CODE : BlobCodec.UTF16_CODE; 
          value = BlobCodec.encodeString(value, encoding);
        } else if (!DataTypeUtil.isBlobCompatible(sourceType)) {
          targetTypeUnsatisfied = true;
        }
      break;  
    }
    
    return targetTypeUnsatisfied ? DataField.defaultFor(targetType) : value;
  }

  private static String getNullMarker(boolean isBlobVector) {
    // Blob types get a prefix built from '\0' followed by ";", and every other type gets the empty
    // string.
    return isBlobVector ? BlobCodec.buildPrefix('\0') + ";" : "";
  }
  
  public char getMode() {
    return mode;
    }
    
  /**
   * 'F' and 'E' recompute value and cache it, 'V' returns the stored value and any other mode
   * returns null; resultType and resultLength matter only for 'E'.
   */
  protected String evaluate(DataType resultType, int resultLength) {
    switch (mode) {
      case 'F':
        value = datafield.getValueAsString(true);
        break;

      case 'E':
        value = expression.evaluateAsString(resultType, resultLength);
        if (value == null) {
          boolean isBlobVector = (resultType == DataType.BLOB || resultType == DataType.BLOB_VECTOR);
          value = getNullMarker(isBlobVector);
        }
        break;

      case 'V': 
        break;

      default: 
        return null;
    }

    return value;
  } 
  
  public void writeTo(DataElement dataField) {
    String value;
    boolean linkedOrNullValue;

    switch (mode) {
      case 'F':
        // The source field's value is converted from its own type to the target field's type, and
        // is marked null if the source field is linked or the result is null.
        value = convertValue(datafield.getValueAsString(true), datafield.getDataType(), dataField.getDataType());
        linkedOrNullValue = datafield.isLinkedOrExp() || value == null;
        break;

      case 'E':
        // The expression is evaluated with the target field's type and size, and a null result
        // becomes the matching null marker.
        value = expression.evaluateAsString(dataField.getDataType(), dataField.getSize());
        linkedOrNullValue = value == null;
        if (linkedOrNullValue) {
          boolean isBlobVector = (dataField.getDataType() == DataType.BLOB || dataField.getDataType() == DataType.BLOB_VECTOR);
          value = getNullMarker(isBlobVector);
        }
        break;

      case 'V':
        value = convertValue(this.value, this.type, dataField.getDataType());
        linkedOrNullValue = nullValue || value == null;
        break;

      default:
        return;
    }

    // The target is reloaded from its buffer before the new value is set; getTask must return a
    // ManagedTask for the cast to succeed.
    dataField.loadFromBuffer();
    dataField.setValue(value, linkedOrNullValue, ((ManagedTask)dataField.getTask()).isVisibleFlagSet(), false, true);
  }

  protected void setValue(DataType type, String value, boolean nullValue) {
    this.type = type;
    this.value = value;
    this.nullValue = nullValue;

    // Type SKIP switches to mode 'X'; any other type gives mode 'V' and leaves skip unchanged.
    if (this.type == DataType.SKIP) {
      mode = 'X';
      skip = true;
    } else
      mode = 'V';
    }

    /**
     * A known two-character prefix sets the type and is stripped, so "-N42" gives NUMERIC "42",
     * and "-D" also maps to NUMERIC. Any other string, including one shorter than two characters,
     * is kept whole as ALPHA. nullValue is never changed here, even for "-U".
     */
    public void parse(String str) {
        mode = 'V';
        String specialType = "";
        if (str.length() >= 2)
            specialType = str.substring(0, 2);
        if (specialType.equals("-A")) {
            this.type = DataType.ALPHA;
        } else if (specialType.equals("-C")) {
          this.type = DataType.UNICODE;
        } else if (specialType.equals("-N")) {
            this.type = DataType.NUMERIC;
        } else if (specialType.equals("-D")) {
            this.type = DataType.NUMERIC;
        } else if (specialType.equals("-L")) {
            this.type = DataType.BOOLEAN;
        } else if (specialType.equals("-U")) {
            this.type = DataType.NONE;
        } else {
            this.type = DataType.ALPHA;
            value = str;
            return;
        }
        value = str.substring(2);
    }


    /**
     * Fills the argument from its string form: the mode character followed, from the third
     * character on, by the mode's data.
     */
    protected void fillData(String str, ClientTask task) {
        // str needs at least two characters: the character at index 1 is skipped and the rest is
        // the data, so 'F' with data "1,3" resolves getDataFieldAt(1, 3).
        mode = str.charAt(0);
        String data = str.substring(2);
        switch (mode) {
          case 'F':
                String[] num = data.split(",");
                // A non-numeric part throws NumberFormatException, and data with no comma throws
                // ArrayIndexOutOfBoundsException.
                datafield = task.getDataFieldAt(Integer.valueOf((num[0])), Integer.valueOf((num[1])));
                break;

            case 'E':
                expression = task.getExpressionAt(Integer.parseInt(data));

            break;

            case 'X':
                skip = true;
                break;

            default:
                // An unknown mode is logged and kept as read, so later calls fall into their
                // default branches.
                Logger.getInstance().logError("in Argument.FillData() illegal type: " + str);
                break;
        }
    }


    /**
     * Sets this argument to the value of a data field of the given task.
     * 
     * @param str
     * @param task
     */
    public void fillFromTask(String str, ManagedTask task) {
      // "Skip" sets only the skip flag and leaves the mode as it was.
      if (str.equals("Skip"))
        skip = true;
        else {
          // "3" selects field index 2.
          int taskIndex = Integer.parseInt(str) - 1; // str is 1-based
          // The field's value is copied now, and the argument is in mode 'V', so getDataField
          // returns null even though datafield is set.
          mode = 'V';
            datafield = (DataElement)task.getDataField(taskIndex);
          value = datafield.getValueAsString(true);
            nullValue = datafield.isLinkedOrExp();
            type = datafield.getDataType();
        }

    }

  /**
   * Appends this argument to the given buffer
   * @param buffer - destination
   * @param notClientStorageType - when true, the formatted value itself is not appended
   */
  protected void appendTo(StringBuilder buffer, boolean notClientStorageType) {
    String value = null;
    DataType type = DataType.NONE;
    String formatPattern = null;
        Picture picture = null;
    boolean isNullValue = true;
    int taskTypeId = 0;

        // A skipped argument appends nothing at all.
        if (!isSkip()) {

          switch (mode) {
            case 'F':
                    // A linked or expression-null field leaves isNullValue true, so only "-U" is
                    // written.
                    if (datafield.isLinkedOrExp())
                        value = null; // NULL value presentation
                    else {
                      value = datafield.getValueAsString(false);
                      type = datafield.getDataType();
                        isNullValue = false;
                    }
                    // The owning task's type id feeds both the Picture and the formatter below.
                    taskTypeId = datafield.getTask().getTypeId();
                    break;

                case 'E':
                    ExpressionValue expValue = expression.evaluate(2000);
                    value = expValue.value;
                    if (value == null)
                        isNullValue = true;
                    else {
                        isNullValue = false;
                        type = expValue.type;
                    }
                    taskTypeId = expression.getTask().getTypeId();
                    break;

                case 'V':
                    value = this.value;
                    type = this.type;
                    isNullValue = this.nullValue;
                    break;

                case 'X':
                    break; // nothing to do
              default:
                isNullValue = false;
                break;
            }

            // Null values are written as the bare prefix "-U" with no text after it.
            if (isNullValue)
                buffer.append("-U");
            else {
              switch (type) {
                    case ALPHA:
                case UNICODE:
                    // The picture width is the display width of the value itself.
                    picture = new Picture(DisplayWidth.displayWidth(value)+"", type, taskTypeId); // NON-NLS
                    formatPattern = "";
                  buffer.append("-C");
                    break;

                    case NUMERIC:
                        // Rounding a copy to zero places and comparing it with the original tells
                        // whether the value is an integer.
                        BcdDecimal number = new BcdDecimal(value);
                        BcdDecimal number1 = new BcdDecimal(value);
                        number.roundTo(0);
                        if (BcdDecimal.compare(number, number1) == 0) {
                      // the value is an integer
                            picture = new Picture(DisplayWidth.displayWidth(value)+"", DataType.ALPHA, taskTypeId); // NON-NLS
                            // An integer whose formatted text is at most nine characters is
                            // written as "-N" plus that text; longer integers and fractions use
                            // "-D" plus doubleValue. This text is appended even when
                            // notClientStorageType is true.
                            if (number1.format(picture).trim().length() <= 9)
                      buffer.append("-N" + number1.format(picture).trim());
                            else
                      buffer.append("-D" + number1.doubleValue());
                        } else
                      buffer.append("-D" + number1.doubleValue());
                        break;

                    case DATE:
                        picture = new Picture(UiEnvironment.getBlankText(), type, taskTypeId);
                        formatPattern = "";
                      buffer.append("-A");
                        break;

                    case TIME:
                        picture = new Picture(UiEnvironment.getBlankLabel(), type, taskTypeId);
                        formatPattern = "";
                      buffer.append("-A");
                        break;
            case BLOB:
              picture = new Picture("", type, taskTypeId);
                formatPattern = "";
                char encoding = ' ';
                try {
                  // If the encoding cannot be read, it stays ' ' and the prefix falls back to
                  // "-A".
                  encoding = BlobCodec.getEncodingCode(value);
                } catch (Exception ignored) {}
                
                if (encoding == BlobCodec.UTF16_CODE || encoding == BlobCodec.UTF8_CODE) {
                  buffer.append("-C");
                } else {
                  buffer.append("-A");
                }
                    break;
            case BLOB_VECTOR:
              picture = new Picture("", type, taskTypeId);
                formatPattern = "";
                buffer.append("-A");
                // The blob prefix is removed and the rest is wrapped in the MG_HYPER_ARGS marker
                // on both sides.
                value = BlobCodec.stripPrefix(value);
                value = "MG_HYPER_ARGS" + value + "MG_HYPER_ARGS";
                    break;            
                    case BOOLEAN:
                        picture = new Picture("5", type, taskTypeId); // NON-NLS
                        // Booleans are formatted with a picture of width 5 and the pattern
                        // "TRUE,FALSE".
                        formatPattern = "TRUE,FALSE"; // NON-NLS (Not in a message box)
                      buffer.append("-L");
                        break;
                }
                
                // NUMERIC text was already appended above. Every other type is formatted and
                // normalized, but the text is appended only when notClientStorageType is false;
                // otherwise only the prefix is written.
                if (type != DataType.NUMERIC) {
                  String stringValue = StringUtil.normalize(FormatterRegistry.getInstance().format(value, formatPattern, picture, taskTypeId, false));
                  
                  if (!notClientStorageType) {
                    buffer.append(stringValue);
                  }
                }
            }
        }
  } // AppendTo

  /**
   * The field is exposed only in mode 'F'; a field kept by fillFromTask is not returned.
   */
  public DataElement getDataField() {
    DataElement df = null;
    if (mode == 'F')
      df = datafield;
    return df;
  }

    public boolean isSkip() {
        return skip;
    }

  /**
   * Throws the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception escape. The RuntimeException return type lets
    // callers write "throw sneakyThrow(...)", but the method never returns.
    throw (T) thrown;
  }
}
