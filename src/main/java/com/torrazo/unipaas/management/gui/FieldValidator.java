package com.torrazo.unipaas.management.gui;

import android.view.View;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.controls.MgTextBox;
import com.torrazo.richclient.RichClient;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.util.DataType;
import com.torrazo.util.DateUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.MonthTable;
import com.torrazo.util.NameLists;
import com.torrazo.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import lombok.SneakyThrows;

public class FieldValidator {

    // These members are used throughout the entire value checking process.
    private String numericFormat; // Format pattern of the field.
    private String digitMask; // Mask that marks each digit as printable (1) or non-printable (0).
    private LocaleSettings  env;
    private String decimalSeparator; // The decimal separator for the current environment.
    private String picture; // The field picture as a string.
    private String text; // the data string of the field. All modification are done on this string and at
                         // the end it is assigned to the field value.
    private String originalText; // The data string of the field before any modification.
    private boolean        isPm; // Handle PM or AM when using PM/AM format
    private ValidationDetails        field; // Holds INFO on the field being handled.

    protected FieldValidator() {
        this.env = ClientManager.getEnvironment();
        this.decimalSeparator = env.getDecimalSeparator() + "";
    }

    // Parses the leading number of the string.
    private double parseNumber(String valString) {
        boolean Done = false;
        boolean isDigit = false, isMinus = false, isDot = false;
        int index = 0;
        for (index = 0; index < valString.length() && !Done; index++) {
            char c = valString.charAt(index);
            if (c >= '0' && c <= '9')
                isDigit = true;
            else {
                switch (c) {
                    case '-':
                        if (isDigit || isDot || isMinus)
                            Done = true;
                        isMinus = true;
                        break;
                    case ' ':
                        if (isDigit || isDot || isMinus)
                            Done = true;
                        break;
                    case '.':
                        if (isDot || (isMinus && !isDigit))
                            Done = true;
                        isDot = true;
                        break;
                    default:
                        Done = true;
                        break;
                }
            }
        }

        if (Done)
            index--;
        if (index > 0)
            return Double.parseDouble(valString.substring(0, index));
        else
            return Double.NEGATIVE_INFINITY;
    }

    private int skipNonDigits(int index) {
        while (index < text.length() && !DisplayWidth.isAsciiDigit(text.charAt(index)))
            index++;
        return index;
    }

    // Formats a part of the date based on the date picture.
    private int appendFieldPart(int index, int count, StringBuilder result, int partType) {
        String[] values;

        switch (partType) {
            case 7:
            case 8:
                values = NameLists.shortNames("");
                break;

            case 12:
            case 13:
                values = NameLists.longNames("");
                break;

            case 27:
                values = DateUtil.monthNames();
                break;

            case 23:
            case 24:
            case 25:
            {
                if (text.length() < index + count)
                    return -1;
                String part = text.substring(index, index + count);
                result.append(part);
                return part.length() + index;
            }

            default:
                return index + count;
        }

        if (text.length() < index)
            index = text.length() ;
        int i = parseDatePart(text.substring(index), count, partType);

        if (values[i].trim().length() >= count)
            result.append(values[i].trim().substring(0, count));
        else {
            result.append(values[i].trim());
            for (int j = count - values[i].trim().length(); j > 0; j--)
                result.append(' ');
        }

        return index + count;
    }

    // Appends an AM or PM to the date string result according to a given date field
    // picture.
    private int appendAmPm(int index, StringBuilder result) {
        int lastIndex = 0;

        // If user has entered AM or PM use these in the result.
        if ((lastIndex = text.toUpperCase().indexOf("AM", index)) != -1) {
            result.append("am");
            index = lastIndex + 2;
        } else if ((lastIndex = text.toUpperCase().indexOf("PM", index)) != -1) {
            result.append("pm");
            index = lastIndex + 2;
        } else {
            if (isPm)
                result.append("pm");
            else
                result.append("am");
        }
        return index;
    }

    // Append a part of the value (a digit) to the formatted date according to the
    // date field picture
    private int appendDigits(int index, StringBuilder result, int digitType) throws ValidationException {
        StringBuilder digitComponent = new StringBuilder(text.length());
        int digitCount = 2;
        int value = 0;
        int start;

        switch (digitType) {
            case 5:
            case 7:
            case 9:
            case 11:
                break;

            case 6:
                digitCount = 4;
                break;

            case 10:
                digitCount = 3;
                break;

            case 12:
                digitCount = 1;
                break;

            case 18:
            case 19:
            case 20:
                digitCount = 0;
                break;

            case 26:
                digitType = 5;
                break;

            default:
                digitCount = 0;
                break;

        }

        // Verify that any digit comes after index.
        for (start = index; start < text.length() && !DisplayWidth.isAsciiDigit(text.charAt(start)); start++) ;

        if (start == text.length() && (text.length() == 0 || text.equals("0"))) {
            for (int k = 0; k < digitCount; k++)
                result.append('0');
        } else {
            if (start == text.length())
                text += "0";
            // Add value digits to the date.
            for (index = start; index < start + digitCount && index < text.length()
                    && DisplayWidth.isAsciiDigit(text.charAt(index)); index++)
                digitComponent.append(text.charAt(index));

            if (digitComponent.length() == 0)
                digitComponent.append('0');

            value = Integer.parseInt(digitComponent.toString());

            // Check that the digits are legal.
            if ((value < 1 && digitType != 6 && digitType != 5) ||
                (value > 31 && (digitType == 9 || digitType == 11)) ||
                (value > 12 && digitType == 7) ||
                (value > 7 && digitType == 12))
                throw new ValidationException(MessageKeys.INVALID_DATE);

            if (digitType == 6 && env.getCentury(field.getControl().getTaskManager().getComponentIndex()) > 999 &&
                digitComponent.length() < 3)
                digitComponent = expandYear(value);

            // Pad missing digits by '0'
            for (int k = 0; k < digitCount - digitComponent.length(); k++)
                result.append('0');

            result.append(digitComponent.toString());
        }

        return index;
    }

    // Returns the index of a month or day part, taken either from its number or from
    // the best matching name.
    private int parseDatePart(String dateVal, int length, int part) {
        int value = 1;
        String[] names;
        switch (part) {
            case 7:
            case 8:
                names = NameLists.shortNames(UniPaasBridge.formatLabel(MessageKeys.MONTH_NAMES));
                break;

            case 12:
            case 13:
                names = NameLists.longNames(UniPaasBridge.formatLabel(MessageKeys.DAY_NAMES));
                break;

            case 27:
                names = DateUtil.monthNames();
                break;

            default:
                return value;
        }

        try {
            if (length > dateVal.length())
                length = dateVal.length();

            // Get a string of the value to check.
            String s = (dateVal.substring(0, length)).trim();

            // Extract the digits required.
            StringBuilder val = new StringBuilder(s.length());
            for (int i = 0; i < s.length() && DisplayWidth.isAsciiDigit(s.charAt(i)); i++) {
                val.append(s.charAt(i));
            }
            if (val.length() <= 0)
                new Exception();

            int number = Integer.parseInt(val.toString());

            if (number >= 1) {
                if (part == 7 || part == 8) {
                    if (number > 12)
                        return 12;
                } else if ((part == 12 || part == 13 || part == 27) && number > 7) {
                    return 7;
                }
                value = number;
            }
        } catch (Exception e) {
            if (names != null) {
                // check based on word
                int[] rate = new int[names.length];
                for (int i = 1; i < names.length; i++) {
                    rate[i] = 0;
                    int k;
                    for (k = 0; k < names[i].length() && k < dateVal.length() && k < length; k++) {
                        if (names[i].toLowerCase().charAt(k) == dateVal.toLowerCase().charAt(k)) {
                            rate[i]++;
                        } else
                            break;
                    }
                    if (k == length || k == names[i].length()) // match
                    {
                        return i;
                    }
                }
                return indexOfMax(rate);
            }
        }

        return value;
    }

    // Count the digits before separator, starting from a certain index
    private int countDigitsBefore(String value, int startIndex, String separator) {
        int count = 0;
        int endIndex = value.indexOf(separator, startIndex);
        if (endIndex < 0)
            endIndex = value.length();
        for (int i = startIndex; i < endIndex; i++) {
            if (Character.isDigit(value.charAt(i)))
                count++;
        }
        return count;
    }

    // Extracts the year, month, day or day of week from the date string according to
    // the picture.
    private int extractValue(String dateVal, boolean isYear, boolean isMonth, boolean isDay, boolean isTime) {
        int value;
        String val = null;
        boolean found = false;
        int type = 13;
        boolean toPast = false;
        int optionLength = 0;
        int offset = 0;
        int numOffset = (DisplayWidth.isJapanese() ? DisplayWidth.fitPosition(dateVal, picture) : 
            Math.min(dateVal.length(), picture.length()));

        // loop through the mask to extract the specified value, but once value found
        // exit
        for (int i = 0; i + offset < numOffset && !found; i++) {
            if (isFormatDirective(picture.charAt(i + offset))) {
                switch (picture.charAt(i + offset)) {
                    case '\u0005':
                        if (isYear) {
                            val = dateVal.substring(i, i + 2);
                            found = true;
                        }
                        i++;
                        break;

                    case '\u0006':
                        if (isYear) {
                            val = dateVal.substring(i, i + 4);
                            found = true;
                        }
                        i += 3;
                        break;

                    case '\u0007':
                        if (isMonth) {
                            val = dateVal.substring(i, i + 2);
                            found = true;
                        }
                        i++;
                        break;

                    case '\b':
                    {
                        int len = countRepeats(i + offset, 8);
                        if (isMonth) {
                            val = dateVal.substring(i, i + len);
                            found = true;
                            optionLength = len;
                            break;
                        }
                        optionLength = 0;
                        i += len - 1;
                        break;
                    }

                    case '\t':
                        if (isDay) {
                            val = dateVal.substring(i, i + 2);
                            found = true;
                            break;
                        }
                        i++;
                        break;

                    case '\n':
                        if (isDay) {
                            val = dateVal.substring(i, i + 3);
                            found = true;
                            break;
                        }
                        i += 2;
                        break;

                    case '\u000b':
                        if (isDay) {
                            val = dateVal.substring(i, i + 2);
                            found = true;
                        }
                        i += 3;
                        break;

                    case '\f':
                        if (isTime) {
                            val = dateVal.substring(i, i + 1);
                            found = true;
                        }
                        break;

                    case '\r':
                    {
                        int len = countRepeats(i + offset, 13);
                        if (isTime) {
                            val = dateVal.substring(i, i + len);
                            found = true;
                            optionLength = len;
                            break;
                        }
                        optionLength = 0;
                        i += len - 1;
                        break;
                    }

                    case '\u0012':
                    case '\u0013':
                    case '\u0014':
                        break;

                    case '\u0017':
                        toPast = true;
                        break;
                    case '\u0018':
                        toPast = true;
                        offset++;
                        break;
                    case '\u0019':
                        offset += 2;
                        i++;
                        toPast = true;
                        break;

                    case '\u001a':
                        if (isYear) {
                            val = dateVal.substring(i, i + 2);
                            found = true;
                        }
                        i++;
                        break;

                    case '\u001b':
                        optionLength = countRepeats(i + offset, 27);
                        if (optionLength / 2 + i < dateVal.length()) {
                            val = dateVal.substring(i, i + optionLength / 2);
                            offset += optionLength - val.length(); // reduce option length by value length
                        }
                        if (isTime) {
                            found = true;
                            type = 27;
                        } else
                            val = null;
                        i += optionLength - 1; // advance to next unit
                        break;

                    default:
                        break;
                }
            }
        }

        if (val == null) {
        	Calendar todayCal = Calendar.getInstance();
            int today = todayCal.get(Calendar.YEAR);
        	if(isYear) {
        		value = today;
        	}
        	else {
        		value = 1;
        	}
        } else {
            val = val.trim();
            value = optionLength;

            if (optionLength <= 0) {
                while (val.startsWith("0") || val.startsWith(" "))
                    val = val.substring(1);

                if (val.length() == 0)
                    value = 0;
                else
                    value = Integer.parseInt(val);
            } else if (isMonth) {
                // If given option length, check calendar name.
                value = parseDatePart(val, optionLength, 8);
            } else if (isTime) {
                value = parseDatePart(val, optionLength, type);
            }

            if (isYear && toPast == true) {
            	int matchLength = DateUtil.countMatchingPrefix(dateVal, picture);
                if (matchLength == 0)
                    value = 0;
                else
                    value += (matchLength - 1);
            }
        }
        return value;
    }

    // find the index of the maximum value in the array
    private int indexOfMax(int rate[]) {
        int index = 0;
        int max = rate[0];
        for (int j = 1; j < rate.length; j++) {
            if (rate[j] > max) {
                max = rate[j];
                index = j;
            }
        }
        return index;
    }

    // Returns the data type of the field bound to the view.
	public static DataType getFieldType(View v) {
		ViewTag tag = (ViewTag) v.getTag();
		if (tag != null)
			if (tag.getControl() != null)
				return tag.getControl().getField().getType();

		return DataType.NONE;
	}

    private String formatAlpha() throws ValidationException {
        boolean utrkt = false;
        StringBuilder result = new StringBuilder();
        int i = 0;
        int numOffset = 0;
        boolean isAlpha = (field.getType() == DataType.ALPHA ? true : false);
        // Fill the mask with the data received.
        if (this.text.length() == 0 && field.getRanges() == null && field.getItems() == null)
        {
            updateModified(false);
            return this.text;
        }  
        else 
        {// Handle the alpha case for Double-Byte Character Set.
            if (isAlpha && DisplayWidth.isDbcsEnabled()) {
                int maximumWidth = DisplayWidth.displayWidth(picture);
                if (DisplayWidth.displayWidth(text) > maximumWidth)
                    text = DisplayWidth.truncateToWidth(text, maximumWidth);
            } else {// Handle the US case.
                if (text.length() > picture.length())
                    text = text.substring(0, picture.length());
            }

            while (i < text.length() && numOffset < picture.length()) {
                if (!utrkt && picture.charAt(numOffset) == '\u001d') {
                    utrkt = true;
                }

                //  If text is char it is append to result.
                if (!isSpecialDirective(picture.charAt(numOffset)) &&
                            text.charAt(i) == picture.charAt(numOffset)) {
                        result.append(picture.charAt(numOffset));
                        i++;
                        numOffset++;
                }
                // If text is not the same as the mask character then append the mask character
                else if (!isSpecialDirective(picture.charAt(numOffset)) && text.charAt(i) != picture.charAt(numOffset)) {
                    result.append(picture.charAt(numOffset));
                    numOffset++;
                } else if (isSpecialDirective(picture.charAt(numOffset)) && (checkDirective(i, numOffset))) {
                    if (DisplayWidth.isDbcsEnabled()) {
                        String single;
                        if ((single = text.substring(i, i + 1)) != null
                                && DisplayWidth.displayWidth(single) == 2) {
                            if (picture.charAt(numOffset) == '\u001f') {
                                ValidationException ve = new ValidationException (MessageKeys.DOUBLE_WIDTH_NOT_ALLOWED);
                                throw ve;
                            } else {
                                // allows overlay CBox filed that has two separate DBCS
                                if (isAlpha) {
                                    if (numOffset+1 < picture.length()) { 
                                        if(isSpecialDirective(picture.charAt(numOffset + 1))
                                                && checkDirective(i, numOffset + 1)) {
                                            result.append(text.charAt(i));
                                            i++;
                                            numOffset+=2;
                                        } else {
                                            result.append(' ');
                                            numOffset++;
                                        }
                                    } else {
                                        result.append(' ');
                                        numOffset++;
                                    }
                                } else {
                                    result.append(text.charAt(i));
                                    i++;
                                    numOffset++;
                                }
                            }
                        } else {  // this is a SBC char, but mask expects DBCS
                            if (picture.charAt(numOffset) == '\u001c'
                                    || picture.charAt(numOffset) == '\u001e') 
                            {
                                ValidationException ve = new ValidationException (MessageKeys.DOUBLE_WIDTH_REQUIRED);
                                throw ve;
                            } else {
                                result.append(text.charAt(i));
                                i++;
                                numOffset++;
                            }
                        }
                    } else {
                        result.append(text.charAt(i));
                        i++;
                        numOffset++;
                    }
                } else {
                    result.append(' ');
                    numOffset++;
                    ControlBase control = field.getControl();
                    // if an alpha value for num failes and is not a button throw an exception
                    if (field.getControl() != null &&
                        control.getControlType() != ControlType.CTRL_TYPE_BUTTON)
                        throw new ValidationException(MessageKeys.INVALID_VALUE);
                }
            }

             text = result.toString();

            if (utrkt) {
            	int profileLength = text.length();
            	int displayWidth = DisplayWidth.displayWidth(text);
                if (profileLength != displayWidth && (profileLength * 2) != displayWidth)
                    throw new ValidationException(MessageKeys.MIXED_WIDTH);
            }

            //handle list 
            if (field.getRanges() != null || field.getItems() != null)
                text = lookupValueInLists(field.getRanges(), field.getItems());

            return text;
        }
    }
    
    /**
     * fill date with day or month name instead of the token that was saved for position
    * @param result
    * @param val
    * @return
    */
   private String fillPlaceholder(String result, int val)
   {
       int offset = 0;
       int i = 0;
       boolean found = false;
       String value = ("" + val);

       // need to put value in the datapicture instead of the token
       for (i = 0; i + offset < picture.length() && !found; i++)
       {
           if (isFormatDirective(picture.charAt(i + offset)))
           {
               switch (picture.charAt(i + offset))
               {
                   case '\f':
                   {
                       result = result.substring(0, i) + value + result.substring(i + 1);
                       found = true;
                       break;
                   }

                   case '\r':
                   {
                       found = true;
                       int len = countRepeats(i + offset, 13);
                       String res = (result.substring(0, i)); // get value instead of the token
                       String postres = result.substring(i + len);
                       String[] names = NameLists.longNames("7");
                       value = names[val];
                       if (value.length() > len)
                           value = value.substring(0, len);
                       else if (value.length() < len)
                       {
                           while (value.length() < len)
                               value += " "; // add padding
                       }
                       result = res + value + postres;
                       break;
                   }

                   case '\u001b':
                   {
                       found = true;
                       int len = countRepeats(i + offset, 27);
                       String res = (result.substring(0, i)); // get value instead of the token
                       String postres = result.substring(i + len / 2);
                       value = DisplayWidth.padToWidth(DateUtil.monthName(val), len);
                       result = res + value + postres;
                       break;
                   }

                   default:
                   {
                       if (DisplayWidth.isDbcsEnabled() && i < result.length()
                               && !DisplayWidth.isSingleWidth(result.charAt(i))
                               && DisplayWidth.isSingleWidth(picture.charAt(i + offset)))
                           offset++;
                   }
                    break;
               }
           }
       }
       return result;
   }


    // Check the text value in the items list and return the matching value in the list
    private String lookupValue(ArrayList list) 
    {
        String defRes = text;

        if ((defRes = FormatterRegistry.getInstance().matchItem(list, text)) == null) {
            showError(MessageKeys.NOT_IN_RANGE, true);
            defRes = originalText;
        }

        return defRes;
    }

    // Check the text equals one of the values in the items array or in the ranges (returns matching value)
    private String lookupValueInLists(ArrayList range, ArrayList items) {
        String defRes = text;
        String res;

        if ((res = FormatterRegistry.getInstance().findItem(items, text)) == null)
        {
            res = FormatterRegistry.getInstance().findInRange(range, text);
            if (res == null)
            {
                if (items != null)
                    defRes = lookupValue(items);
                else {
                    showError(MessageKeys.NOT_IN_RANGE, true);
                    defRes = originalText;
                }
            } 
            else
                defRes = res;
        } 
        else
            defRes = res;
        return defRes;
    }

    // Checks that the date is in the ranges or equals one of the items.
    @SneakyThrows
    private StringBuilder checkNumericInRanges(ArrayList range, ArrayList items, String result) {
        int comparedValue = 0;  

        // Get the attribute of the field from the field info.
        Picture pic = field.getAttributes();

        comparedValue = FormatterRegistry.getInstance().toDateNumber(result, pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex());
        updateModified(false);

        // checking the ranges if existed
        if (range != null) {
            for (int i = 0; i < range.size() - 1; i++) {
                int high = 0;
                int low = FormatterRegistry.getInstance().toDateNumber(((String) range.get(i)), pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex());
                i++;
                high = FormatterRegistry.getInstance().toDateNumber(((String) range.get(i)), pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex());

                if ((comparedValue >= low) && (comparedValue <= high)) {
                    StringBuilder sb = new StringBuilder(result);
                    return sb;
                }
            }
        }

        if (items != null) 
        {
            for (int i = 0; i < items.size(); i++) 
            {
                if (comparedValue == FormatterRegistry.getInstance().toDateNumber(((String) items.get(i)), pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex())) 
                {
                    StringBuilder sb = new StringBuilder(result);
                    return sb;
                }
            }
        }

        throw new Exception();
    }

    private StringBuilder checkDateFormat(String result, boolean fourDigitYear) throws ValidationException {
        StringBuilder ret = new StringBuilder(result);
        int day = extractValue(result, false, false, true, false);

        if (day >= 29 || fourDigitYear) {
            int year = extractValue(result, true, false, false, false);
            int month = extractValue(result, false, true, false, false);

            if (!fourDigitYear) // in case we have a 2 digit year
            {
                // we want to check the day according to the month
            	if (Integer.toString(year).length() < 3)
                    year = Integer.parseInt(expandYear(year).toString());

                if (env.getDateMode(field.getControl().getForm().getTask().getComponentIndex()) == 'B') // if Buddhist
                    year -= 543;
                int IndeedDay = daysInMonth(year, month);

                if (day > IndeedDay)
                    throw new ValidationException(MessageKeys.INVALID_DATE);
            } else // in 4 digit year we also want to check the month coming from
                    // picture and month coming from the date
            {
                int num = findMonthIndex(year, day);
                if (num != month)
                    throw new ValidationException(MessageKeys.INVALID_DATE);
            }
        }

        return ret;
    }

    private void updateModified(boolean b) {
        if (!field.isChanged())
            field.setChanged(b);
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Functions that handle the picture characters.
    // /////////////////////////////////////////////////////////////////////////////////
    public static boolean isSpecialDirective(char c)
    // this function checks if c is one of the "Special Mask char" defens.
    {
        return (c == '\u0001' || c == '\u0002' ||
                c == '\u0003' || c == '\u0004' ||
                c == '\u001c' || c == '\u001e' || 
                c == '\u001f' || c == '\u001d');
    }

    // Validate character directives: Check special messages ( ALPHA against NUM).
    private boolean checkDirective(int i, int numOffset) {
        boolean isvalid = true;

        switch (picture.charAt(numOffset)) {
            case '\u0001':
            case '\u001c':
            case '\u001d':
            case '\u001e':
            case '\u001f':
                break;
            case '\u0002': {
                char c;
                if ((c = Character.toUpperCase(text.charAt(i))) != text.charAt(i))
                    replaceCharAt("" + c, i);
                break;
            }

            case '\u0003': {
                char c;
                if ((c = Character.toLowerCase(text.charAt(i))) != text.charAt(i))
                    replaceCharAt("" + c, i);
                break;
            }

            case '\u0004': {
                // Place requires only a number - if value is alpha handle the alpha exception.
                char c = text.charAt(i);
                if (!DisplayWidth.isAsciiDigit(c) &&
                	!Character.isWhitespace(c) && !DisplayWidth.isArithmeticSymbol(c))
                {
                    UniPaasBridge.logError("Bad Alpha value. Should be number only on place Num. " + i);
                    isvalid = false;
                }
                break;
            }

            default:
            {
                UniPaasBridge.logError("FieldValidator.isPossibleAlphaLetter: illegal Char Directive: " + picture.indexOf((char) numOffset) + " for " + text.charAt(i));
                isvalid = false;
            }
            break;
        }

        return isvalid;
    }

    // ! check if the input is valid based on the picture declaration
    public static boolean isValidInput(MgTextBox fld, String text) {
    	ControlBase ctl = ControlRegistry.getInstance().getMapData(fld).getControl();
    	
    	try {
        	// Only a modifiable control is checked
            if (ctl.isModifiable()) {
                DataType fldType = FieldValidator.getFieldType(fld);
                if (DisplayWidth.isJapanese() && fldType == DataType.BLOB)
                    return true;

                String picture = ctl.getPicture().getBufferText();

                switch (fldType) {
                    case UNICODE:
                    case NUMERIC:
                        if (text.length() <= picture.length())
                            return true;
                        break;
                    case ALPHA:
                        int textDW = DisplayWidth.displayWidth(text);
                        int maxDW = DisplayWidth.displayWidth(picture);

                        if (textDW <= maxDW)
                            return true;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
    static public boolean isTextType(DataType dataType)
	{
        boolean isOk = true;
    	switch (dataType) {
    	case ALPHA:
    	case UNICODE:
    		break;
    	case BLOB:
    		isOk = DisplayWidth.isJapanese(); // if japanese - returns true, else - false
    		break;
 		default:
    		isOk = false;
    	}
    	
    	return isOk;
	}
    
    // Checks whether a given number is in the ranges
    @SneakyThrows
    private boolean isInRanges(ArrayList range, ArrayList items, int num) {
        boolean found = false;
        int high, low;

        Picture pic = field.getAttributes();

        // checking the ranges if existed
        if (range != null) {
            for (int j = 0; j < range.size() - 1; j++) {
                low = FormatterRegistry.getInstance().toDateNumber(((String) range.get(j)), pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex());
                j++;
                high = FormatterRegistry.getInstance().toDateNumber(((String) range.get(j)), pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex());

                if ((num >= low) && (num <= high)) {
                    found = true;
                    return found;
                }
            }
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (num == FormatterRegistry.getInstance().toDateNumber(((String) items.get(i)), pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex())) {
                    found = true;
                    return found;
                }
            }
        }

        throw new Exception();
    }

    // This function will build an integer part in the following way - if the input has a digit in a certain
    // location of the data mask, then any digit of the mask which is not of a number - will be taken from the input itself
    //
    private String buildIntegerPart(int numOffset,  int offset) {
        StringBuilder toNum = new StringBuilder();
        int actualTextLength = offset - 1;
        int picLength = numOffset - 1;
        while (picLength >= 0 && actualTextLength >= 0) {
            if (digitMask.charAt(picLength) == '1') // printable
            {
                int j = 0;
                boolean match = false;

                for (j = actualTextLength; j >= 0; j--) {
                    if (numericFormat.charAt(picLength) == text.charAt(j)) {
                        match = true;
                        break;
                    }
                }

                if (match)
                    actualTextLength = j - 1;

                toNum.append(numericFormat.charAt(picLength));
            } else {
                while (actualTextLength >= 0) {
                    if (DisplayWidth.isAsciiDigit(text.charAt(actualTextLength)) &&
                        digitMask.charAt(actualTextLength) != '1')
                    {
                        toNum.append(text.charAt(actualTextLength));
                        actualTextLength--;
                        break;
                    }
                    actualTextLength--;
                }
            }
            picLength--;
        }

        // The text is shorter than the mask: take the missing characters from the mask
        if (toNum.length() > 0 && actualTextLength < 0 && picLength >= 0)
        {
            while (picLength >= 0) {
                if (digitMask.charAt(picLength) == '1') // printable
                    toNum.append(numericFormat.charAt(picLength));
                else if (field.isUnsigned()) {
                    toNum.append(field.getSeparator());
                }

                picLength--;
            }
        }

        return StringUtil.reverse(toNum).toString();
    }
    
    // Checks that the time is in the ranges or equals one of the items.
    @SneakyThrows
    private StringBuilder checkDecimalInRanges(ArrayList range, ArrayList items, String result) {
        boolean isFraction = false;
        int high, low, decimal;

        Picture pic = field.getAttributes();

        decimal = FormatterRegistry.getInstance().toTimeNumber(result, pic, isFraction);
        updateModified(false);

        // checking the ranges if existed
        if (range != null) {
            for (int j = 0; j < range.size() - 1; j++) {
                low = FormatterRegistry.getInstance().toTimeNumber(((String) range.get(j)), pic, isFraction);
                j++;
                high = FormatterRegistry.getInstance().toTimeNumber(((String) range.get(j)), pic, isFraction);

                if ((decimal >= low) && (decimal <= high)) {
                    StringBuilder sb = new StringBuilder(result);
                    return sb;
                }
            }
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (decimal == FormatterRegistry.getInstance().toTimeNumber(((String) items.get(i)), pic, isFraction)) {
                    StringBuilder sb = new StringBuilder(result);
                    return sb;
                }
            }
        }

        throw new Exception();
    }
    
    private String fillRemaining()
    {
        StringBuilder result = new StringBuilder(picture.length());
        result.append(text); // add what the user filled
        if (DisplayWidth.isDbcsEnabled() && field.getType() == DataType.ALPHA)
        {
            // continue after the part of the picture covered by the display width of the text
            int displayWidth = DisplayWidth.displayWidth(text);
            String truncPicture = DisplayWidth.truncateToWidth(picture, displayWidth);
            int initCharPos = truncPicture.length();
            for (int i = initCharPos; i < picture.length(); i++)
            {
                if (isSpecialDirective(picture.charAt(i)))            
                    result.append(' ');
                else 
                    result.append(picture.charAt(i));
            }
        }
        else
        {
            for (int i = text.length(); (i < picture.length()) && (i >= 0); i++)
            {
                if (isSpecialDirective(picture.charAt(i)))
                    result.append(' ');
                else
                    result.append(picture.charAt(i));
            }
        }
        return result.toString();
    }
    
   /**
    * Filters out all non digit chars from given string except
    * the minus sign and the first decimal separator.
    *
    * @param val A string to prettify.
    *
    * @return Prettified version of the original string. This string contains
    *         only digits, minus signs, and at most one decimal separator.
    */
   private String normalizeNumber(String val)
   {
       StringBuilder num = new StringBuilder(val.length());
       int i;
       boolean nonWSFound = false;

       for (i = 0; i < numericFormat.length() && i < val.length(); i++)
       {
           char ch = val.charAt(i);

           DecimalFormat fm = ((DecimalFormat) DecimalFormat.getInstance());
           DecimalFormatSymbols dfs = fm.getDecimalFormatSymbols();
           if (DisplayWidth.isAsciiDigit(ch))
               num.append(ch);
           else if (ch == env.getDecimalSeparator() && !nonWSFound) {
               num.append(dfs.getDecimalSeparator());
               nonWSFound = true;
           }
           else if ((ch == '-') && field.isRequired())
               num.append(dfs.getMinusSign());
       }

       // in case there is no number in text string show the error and mark the field as modified
       if (num.toString().length() == 0) {
           showError(MessageKeys.INVALID_VALUE, false);
           updateModified(true);
       }

       return num.toString();
   }
   
   /**
    * Expands a two digit year with the century.
    * @param year
    * @return
    */
   private StringBuilder expandYear(int year) 
  {
      int century;
      Integer numVal;

      century = (env.getCentury(field.getControl().getTaskManager().getComponentIndex()));
      if ((year < ((century) % 100)) || year == 0)
          numVal = ((century / 100) + 1) * 100 + year;
      else
          numVal = (century / 100) * 100 + year;
  
      StringBuilder newResult = new StringBuilder(numVal.toString());
  
      return newResult;
  }

   private void replaceCharAt(String c, int place){
	    text = (text.substring(0, place)) + c + (text.substring(c.length() + place));
	}
   
    /**
     * Displays the correct error message to the user.
     *
     * @param messageToShow
     *            Message to extract from resource to be presented to user.
     */
    private void showError(String messageToShow, boolean refresh) 
    {
        StringBuilder msg = new StringBuilder("");

        if (messageToShow.equals(MessageKeys.TOO_MANY_DIGITS)) 
        {
        	Picture pic = field.getAttributes();
            
        	msg.append(StringUtil.replaceOccurrence(
            		StringUtil.replaceOccurrence(UniPaasBridge.formatLabel(messageToShow),
                    "%d", 1, Integer.toString(pic.getIntegerDigits())),
                    "%d", 1, Integer.toString(pic.getFractionDigits())));
        } 
        else
        {
            msg.append(UniPaasBridge.formatLabel(messageToShow));
            if (messageToShow.equals(MessageKeys.NOT_IN_RANGE) && field.getList() != null)
                msg.append(StringUtil.stripChar(field.getList(), '\u0003'));
         }

        if (field.getControl() != null) {
            ControlType ctrlType = field.getControl().getControlType();

            if ( (ctrlType != ControlType.CTRL_TYPE_BUTTON &&
				ctrlType != ControlType.CTRL_TYPE_RADIO) &&
            	!field.getControl().isSelectionControl()) {
				try {
		            FormBridge.showMessageBox(null, "", RichClient.getInstance().getLanguageData().translate(msg.toString()), 0);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
        }

        if (refresh)
            updateModified(true);
    }

    // Checks if a picture char is a date format char.
    private boolean isFormatDirective(char c) {
        return (c == '\u0005' || c == '\u0006' || c == '\u0007' ||
                c == '\b' || c == '\t' || c == '\n' ||
                c == '\u000b' || c == '\f' || c == '\r' ||
                c == '\u0012' || c == '\u0013' || c == '\u0014' ||
                c == '\u001a' || c == '\u0017' || c == '\u0018' ||
                c == '\u0019' || c == '\u001b');
    }

    // Append a part of the value (a digit) to the formatted time according to the
    // time picture
    @SneakyThrows
    private int appendTimeField(int textLength, StringBuilder result, int timeType) {
        int value = 0;
        StringBuilder timeField = new StringBuilder();

        int start = textLength;

        // Verify that any digit comes after offset.
        while (start < text.length() && !DisplayWidth.isAsciiDigit(text.charAt(start))) {
            start++;
        }

        if (start != text.length()) {
            int pos = start;
            // Extract digits from userinput sequences
            while (pos < start + 2 && pos < text.length()) {
                if (DisplayWidth.isAsciiDigit(text.charAt(pos)))
                    timeField.append(text.charAt(pos));
                else {
                    timeField.insert(0, '0');
                    break;
                }
                pos++;
            }

            // If the user typed one digit (HH for example)
            if (pos == text.length() && pos == start + 1) {
                timeField.insert(0, '0');
            } else if (pos == text.length() && pos == start) {
                timeField.append("00");
            }

            // Set value and validate
            value = Integer.parseInt(timeField.toString());
            if (value < 0 || (value > 59 && timeType == 15) || (value > 59 && timeType == 16)) {
                throw new ValidationException(MessageKeys.INVALID_TIME);
            }

            if (timeType == 14) {
                boolean PM_Found = hasAmPmDirective();
                String res = null;
                if ((value >= 12 || value == 0) && PM_Found) {
                    value = value % 24;
                    isPm = (value >= 12 && value < 24);
                    if (value > 12) {
                        value = value - 12;
                    } else if (value == 0) {
                        value = 12;
                    }
                    res = (value > 9 ? "" : "0") + value;
                } else if (value > 99 && !PM_Found) {
                    res = "99";
                }

                if (res != null) {
                    timeField.delete(0, timeField.length());
                    timeField.append(res);
                }
            }
            result.append(timeField.toString());
            return pos;
        }
        result.append("00");
        return textLength;
    }

    // Checks if a format picture contains a mask character.
    private boolean isFillChar(char c) {
        return (c == '\u0001');
    }

    private void initFromField(ValidationDetails control) {
        field = control;
        field.setNullable(false);
        isPm = false;
        Picture pic = field.getAttributes();

        originalText = field.getName();
        text = field.getValue();

        if (text == null)
            text = "";
        if (originalText == null)
            originalText = "";
        if (pic != null) {
            if (pic.getType() != DataType.BLOB && pic.getType() != DataType.BLOB_VECTOR) {
                picture = pic.getBufferText();
                picture = picture.substring(0, pic.getFilledLength());
            }
        }
    }

    /**
     * Checks that the boolean value is valid. If the mask accepts only alpha
     * characters then the size of the text should be the same. If the mask
     * contains only mask character and not literals then a look up is done to
     * match the range values or the items values.
     *
     * @return The value of the boolean result. in case there is no match with the
     *         value returns the original value
     */
    private String formatBoolean() throws ValidationException
    {
        String result1 = null;
        StringBuilder result = null;
        int textOffset = 0;

        if (text.length() == 0 && field.getRanges() == null && field.getItems() == null) 
        {
            ValidationException ve = new ValidationException (MessageKeys.INVALID_DATE);
            throw ve;
        } 
        else 
        {
            updateModified(false);
            result = new StringBuilder();

            int i = 0;
            if (text.length() > picture.length())
                text = text.substring(0, picture.length());

            // Fill the mask with the value(text) given.
            while (i < text.length()) 
            {
                if (isFillChar(picture.charAt(i)) || text.charAt(i) == picture.charAt(i)) 
                {
                    i++;
                    continue;
                } 
                else // if the value doesn't fit the picture
                {
                    showError(MessageKeys.NOT_IN_RANGE, true);
                    result1 = originalText;
                    return result1;
                }
            }

            if (i < picture.length())
            {
                String remaining = picture.substring(i);
                int initCharPos = findFirstLiteral(remaining);
                if (initCharPos != -1) 
                {
                    text = fillRemaining();
                }
            }
            
            for (int j = 0; j < text.length(); j++) 
            {
                if (isFillChar(picture.charAt(j)))
                    result.append(text.charAt(j));
            }

            // Check that the value given equals to one of the ranges values or the items
            // values.
            text = result.toString().trim();

            if (field.getRanges() != null || field.getItems() != null)
                text = lookupValueInLists(field.getRanges(), field.getItems());

            if (text.length() > picture.length())
                text = text.substring(0, picture.length());

            // Value unchanged: no need to fill the mask again
            if (text.equals(originalText)) 
            {
                return text;
            }
            
            // Fill the result according to the mask.
            result.setLength(0);
            for (int j = 0; j < picture.length(); j++) 
            {
                if (isFillChar(picture.charAt(j))) 
                {
                    if (textOffset < text.length())
                        result.append(text.charAt(textOffset));
                    else
                        result.append(' ');
                    textOffset++;
                } 
                else // the mask char is not a fill char
                    result.append(picture.charAt(j));
            }

            text = (result.toString().trim());
            return text;
        }
    }

    /**
     * Finds the ordinal first, second, third etc. for day number 
     * @param day
     * @return st, nd, rd, th
     */
    private String getOrdinalSuffix(String day) 
    {
        String ordinal;
        switch (Integer.parseInt(day)) 
        {
            case 1:  case 21: case 31: ordinal=  "st"; break;
            case 2:  case 22:          ordinal=  "nd"; break;
            case 3:  case 23:          ordinal=  "rd"; break;
            default:                   ordinal=  "th";
        }
        return ordinal;
    }

    private boolean isNumericDirective(char c) {
        return (c == '\u0005' ||
                c == '\u0006' ||
                c == '\u0007' ||
                c == '\t' ||
                c == '\n' ||
                c == '\u000b' ||
                c == '\f' ||
                c == '\u0012' ||
                c == '\u0013' ||
                c == '\u0014' ||
                c == '\u001a' ||
                c == '\u0017' ||
                c == '\u0018' ||
                c == '\u0019' ||
                c == '\u001b');
    }

    // Takes the part in the value according to the digit mask.
    private String collectMaskedDigits(int numOffset, int offset) {
        StringBuilder toNum = new StringBuilder();
        int i = offset + 1;  // need to start after the decimal point
        int picOffset = numOffset + 1;
	    Picture pic = field.getAttributes(); 

        while (picOffset < digitMask.length() && i < text.length()) 
        {
            if (digitMask.charAt(picOffset) != '1') // not printable: take a digit from the value
            {
                for (; i < text.length(); i++) 
                {
                    // found digit in the data mask, append it to the result
                    if (DisplayWidth.isAsciiDigit(text.charAt(i)) && !pic.isDisplayable(i))
                    {
                        toNum.append(text.charAt(i));
                        i++;
                        break;
                    }
                }
            } 
            else // if printable
            {
                if (i < picOffset) 
                    i = picOffset;
                toNum.append(numericFormat.charAt(picOffset));
            }
            picOffset++;    // move on to next
        }

        // the value ended before the format: append the remaining printable characters of the format
        if (i >= text.length() && picOffset < numericFormat.length()) 
        {
            while (picOffset < numericFormat.length())
            {
                if (digitMask.charAt(picOffset) == '1') // printable
                {
                    toNum.append(numericFormat.charAt(picOffset));
                }
                picOffset++;
            }
        }
        return toNum.toString();
    }

    /**
     * Check that the user input numeric value comply with the picture type. The
     * function checks: 1. the validity of decimal or integer part 2. If the two
     * parts have correct number of digits 3. If the number is in the ranges or the
     * items
     */
    private String formatNumeric() throws ValidationException 
    {
        // If no value entered, make it zero.
        if (text.length() == 0) 
            text = "0";

        int textOffset = text.indexOf(decimalSeparator); // number entered
        int numOffset = numericFormat.indexOf(decimalSeparator); //  picture

        String fractions = "";
        StringBuilder integers = new StringBuilder();
        StringBuilder result = new StringBuilder();

        updateModified(false);
        if (!hasEnoughDigits())
            throw new ValidationException(MessageKeys.TOO_MANY_DIGITS);

        if (numOffset != -1 && textOffset != -1) {
            // Handle any digits before the decimal point.
            integers.append(buildIntegerPart(numOffset, textOffset));

            // Handle any digits after the decimal point.
            fractions = collectMaskedDigits(numOffset,  textOffset);
            result.append(integers.toString() + decimalSeparator + fractions);
        } else if (numOffset != -1 && textOffset == -1) {
            int offset = 0;
            offset = Math.min(numOffset, text.length() );
            // Handle any digits before the decimal point.
            integers.append (buildIntegerPart(numOffset, offset));

            // Handle any digits after the decimal point.
            fractions = collectMaskedDigits(numOffset, numOffset - 1);

            result.append(integers.toString() + decimalSeparator + fractions);
        } else if (numOffset == -1 && textOffset == -1) {
            // Take the digits according to the picture.
            integers.append(collectMaskedDigits(-1, -1));
            result.append(integers.toString());
        } else {
            // ignore any digits after the decimal point, we don't have decimals
            if (textOffset > 0)
                text = text.substring(0, textOffset);
            
            else text = "0";

            // Take the digits according to the picture.
            integers.append(collectMaskedDigits(-1, -1));
            result.append(integers.toString());
        }

        if ((fractions.length() == 0 && integers.length() == 0) || (result.length() == 0 && text.length() > 0)) 
        {
            FieldDef curr = field.getControl().getDataField();
            String defaultValue = curr.getDefaultValue();
            String nullValue = null;

            if (curr.isNullDefault()) 
            {
                field.setNullable(true);
                nullValue = curr.getNullValue();
            }

            if (nullValue == null)
                text = FormatterRegistry.getInstance().convert(defaultValue, field.getList(), field.getAttributes(), curr.getTask().getComponentIndex(), true);
        }

        // Check that intDigits are not greater than allowed intDigits for this numeric
        // type or just zeros extra
        int moreLength = countDigitsBefore(result.toString(), 0, decimalSeparator) - field.getAttributes().getIntegerDigits();

        if (moreLength > 0)
        {
            boolean isZeros = true;
            if (field.isUnsigned())
            {
                for (int k = 0; k < moreLength; k++)
                {
                    if (result.charAt(k) != field.getSeparator())
                        isZeros = false;
                }
            }
            else
                isZeros = false;
            if (!isZeros)
                throw new ValidationException (MessageKeys.TOO_MANY_DIGITS);
        }

        if (field.isRequired() && (text.trim().startsWith("-") ||
                (field.getRawText().length() != 0
                        && text.trim().startsWith(field.getRawText()))))
        {
            String negative = "-" + result;
        }
        
        String converted = FormatterRegistry.getInstance().convert(text, "", field.getAttributes(), 
                field.getControl().getTaskManager().getComponentIndex(), BlobCodec.ASCII_CODE);
        String value = FormatterRegistry.getInstance().convert(converted, "", field.getAttributes(), 
                field.getControl().getTaskManager().getComponentIndex(), true);
        
        // An empty value of a space padded picture becomes zero
        if (value.trim().length() == 0 && field.getAttributes().getPadEnabled()
                && field.getAttributes().getPadChar() == ' ')
            value = "0";
        
        if (field.getRanges() != null || field.getItems() != null)
        {
            text = value;
            value = validateNumericValue();
        }
        return value;
    }

    // Replaces the day name of the date when it doesn't match the day of the date.
    private StringBuilder formatDayName(String dateValue) 
    {
        int d = extractValue(dateValue, false, false, false, true);
        DateParts dateParts = FormatterRegistry.getInstance().newDateParts();

        int timeNum = FormatterRegistry.getInstance().toDateNumber(dateValue, field.getAttributes(), picture, field.getControl().getTaskManager().getComponentIndex());
        FormatterRegistry.getInstance().breakDate(dateParts, timeNum, true, field.getControl().getTaskManager().getComponentIndex());
        int weekday = dateParts.dayOfWeek;
        if (weekday != d)
            dateValue = fillPlaceholder(dateValue, weekday);

        return new StringBuilder(dateValue);
    }

    /**
     * Check if this character is a separator directive, which is a reserved
     * alpha character.
     *
     * @param c character to be checked for separator.
     */
    private boolean isSeparatorChar(char c) {
        return c == '\u0004';
    }

    private int countRepeats(int offset, int c) {
        int numOffset = offset + 1;

        while (numOffset < picture.length() && picture.charAt(numOffset) == c)
            numOffset++;
        return numOffset - offset;
    }

    // Returns number of days for a given month.
    private int daysInMonth(int year, int month) 
    {
        int[] daysInMonth = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        boolean isLeapYear = (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));

        if (isLeapYear && month == 2)
            return (daysInMonth[month] + 1);

        return (daysInMonth[month]);
    }

    /**
     * Replaces the calendar tokens of the picture with the names and the number
     * taken from the date value.
     * @param dateString
     * @return
     */
    @SneakyThrows
    private StringBuilder formatDate(String dateString)
    {
        int currentValue;
        int dateOffset = 0;
        int offset = 0;
        StringBuilder result = null;
        DateParts parts = FormatterRegistry.getInstance().newDateParts();
        int dateNum = FormatterRegistry.getInstance().toDateNumber(dateString, field.getAttributes(), picture, field.getControl().getTaskManager().getComponentIndex());

        FormatterRegistry.getInstance().breakDate(parts, dateNum, true, field.getControl().getTaskManager().getComponentIndex());

        int year = parts.year;
        int monthDay = parts.month;
        String month = DateUtil.formatDayPart(year, monthDay, false);
        String month_less = DateUtil.formatDayPart(year, monthDay, true);
        result = new StringBuilder();
        currentValue = DateUtil.dayValue(year, monthDay);

        if (currentValue <= 0)
            throw new Exception ("" + MessageKeys.INVALID_DATE);
        if (currentValue <= 9)
            result.append("0");
        result.append(Integer.toString(currentValue));

        for (; dateOffset + offset < picture.length(); dateOffset++) {
            switch (picture.charAt(dateOffset + offset)) {

                case '\u0017':
                    dateString = DisplayWidth.spliceColumns(dateString, month, dateOffset + 1, 1);
                    break;

                case '\u0018':
                    dateString = DisplayWidth.spliceColumns(dateString, month_less, dateOffset + 1, 1);
                    offset++;
                    break;

                case '\u0019':
                    dateString = DisplayWidth.spliceColumns(dateString, month_less, dateOffset + 1, 2);
                    dateOffset++;
                    offset += 2;
                    break;

                case '\u001a':
					dateString = DisplayWidth
							.spliceColumns(dateString, result.toString(), dateOffset + 1, 2);
					dateOffset++;
					break;

                default:
                {
                    if (dateOffset < dateString.length() &&
                            !DisplayWidth.isSingleWidth(dateString.charAt(dateOffset)) &&
                            DisplayWidth.isSingleWidth(picture.charAt(dateOffset + offset)))
                        offset++;
                }
                break;
            }
        }
        return new StringBuilder(dateString);
    }

    private void alignDecimalPoint() {
    	if (numericFormat != null && digitMask != null) {
    		Picture pic = field.getAttributes(); 
	    	if (pic.getType() == DataType.NUMERIC
				&& pic.getDecimalPoint()) {
				int place = numericFormat.lastIndexOf("."); // picture location
															// of decimal point
				int maskLength = digitMask.length();
				int beginSearch = 0;
	
				// search for left most valid digit that is on DP location
				while (beginSearch < place) {
					// search for next valid digit
					int maskPlace = digitMask.indexOf("1", beginSearch);
					if (maskPlace == -1)
						break; // no more 1's in mask
	
					if (maskPlace == numericFormat.indexOf(".", beginSearch)) {
						String left = "", right = "";
						if (maskPlace == 0) // decimal is to left of all digits
						{
							left = "";
							if ((maskPlace + 1) < maskLength)
								right = numericFormat.substring(maskPlace + 1);
							else
								right = "";
						} else if (maskPlace == maskLength) // there is no decimal
															// part
						{
							left = numericFormat.substring(0, maskPlace);
							right = "";
						} else {
							left = numericFormat.substring(0, maskPlace);
							right = numericFormat.substring(maskPlace + 1);
						}
						numericFormat = left + decimalSeparator + right;
						break; // exit loop now
					}
					beginSearch = maskPlace + 1;
				}
			}
		}
	}

    /*
     * Determine the month index for a given year and day of the year.
     */
    private int findMonthIndex(int year, int day) {
        int monthIndex = 0;
        boolean isLeapYear = (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));

        while (monthIndex < MonthTable.DAYS.length) {
            if (isLeapYear) // if leap year
            {
                if (monthIndex >= 3) // if month march or larger
                {
                    if (MonthTable.DAYS[monthIndex] + 1 < day)
                          ++monthIndex;
                    else
                          break;
                }
                else
                {
                    if (MonthTable.DAYS[monthIndex] < day)
                           ++monthIndex;
                    else
                           break;
                }
            }
            else
            {
                if (MonthTable.DAYS[monthIndex] < day)
                     ++monthIndex;
                else
                     break;
            }
        }
        return monthIndex;
    }

     /**
    * Find the first literal in the string
    * @param strPic
    * @return
    */
    private int findFirstLiteral(String strPic) {
        char c;
        int i;
        for (i = 0; i < strPic.length(); i++) {
            c = strPic.charAt(i);
            if (isSpecialDirective(c)) {
                continue;
            } else if (isFormatDirective(c)) {
                continue;
            } else if (isSeparatorChar(c)) {
                continue;
            } else if (isFillChar(c)) {
                continue;
            } else if (isClockChar(c)) {
                continue;
            }
            return i;
        }

        return -1;
    }

   /*
    * Checks that the numeric value entered by the user is in the ranges or
    * equals one of the items values.
    * @return the number, or the original value when the text has no number
    */
    private String validateNumericValue() throws ValidationException {
        int i;
        double num1;
        double num2;
		ArrayList rangeArr = field.getRanges();
		ArrayList itemsArr = field.getItems();
		String low , high;

        updateModified(false);
        if (normalizeNumber(text).length() != 0) 
        {
            double number = Double.parseDouble(text);

            if (itemsArr != null) 
            {
                for (i = 0; i < itemsArr.size(); i++)
                {
                    String val = (String)itemsArr.get(i);
                    try
                    {
                        num1 = parseNumber(val);
                        if (number == num1)
                        {
                            return text; // if a value in the items list was found return success
                        }
                    }
                    catch (Exception ignored)
                    {
                        // do nothing
                    }
                }
            }

            if (rangeArr != null)
            {
                for (i = 0; i < rangeArr.size(); )
                {
                    low = (String)rangeArr.get(i++);
                    high = (String)rangeArr.get(i++);

                    try {
                        num1 = Double.parseDouble(low);
                        num2 = Double.parseDouble(high);
                        if (number >= num1 && number <= num2)
                        {
                            return text;
                        }
                    }
                    catch (Exception ignored)
                    {
                        // do nothing
                    }
                }
            }

            throw new ValidationException();
        }
        showError(MessageKeys.NOT_IN_RANGE, true);
        return originalText;
    }

    private boolean isClockChar(char c) {
        return (c == '\u000e' || c == '\u000f' || c == '\u0010' ||
                c == '\u0011' || c == '\u0015');
    }

    // / <summary>
    // / make sure the input doesn't have too many digits
    // / </summary>
    private boolean hasEnoughDigits() {
        boolean retVal = false;
        Picture pic = field.getAttributes(); 

        // numbers before and after the decimal point
        int numbersBefore = 0;
        int numbersAfter = 0;

        // get the decimal point location (in the text entered by the user)
        String decimalSeparator = Character.toString(env.getDecimalSeparator());

        int decimalLocation = -1;

        for (int i = 0; i < text.length(); i++) {
        	// get the char
        	char curr = text.charAt(i);
        	if (pic.isPlaceholderAt(i)) {
                // check if it is numeric
                if (DisplayWidth.isAsciiDigit(curr)) {
                    // sum digits before the decimal point and digits after the decimal point
                    if (decimalLocation >= 0)
                        numbersAfter++;
                    else
                        numbersBefore++;
                } else if (curr == decimalSeparator.charAt(0)) {
                    // update the decimal point location
                    decimalLocation = i;
                }
            }
        }

        // check the input doesn't exceed the digits before and after the
        // decimal point
        retVal = (pic.getIntegerDigits() >= numbersBefore && pic.getFractionDigits() >= numbersAfter);

        return retVal;
    }

    // Checks that a date is valid and formats it according to the date picture.
    private String formatDateValue() throws ValidationException
    {
        String result1 = null;
        StringBuilder result = new StringBuilder(picture.length());

        updateModified(false);
        // Skip the leading non digits of the value
        int pos = 0;
        while (pos < text.length() &&
            (!DisplayWidth.isAsciiDigit(text.charAt(pos)) &&
            (DisplayWidth.isJapanese() || text.charAt(pos) == ' ')))
            pos++;
        
        // in this case, take the default value
        if ((text.trim().length() == 0 && field.isGrouping()) || field.getControl().isBlankPrefix(text))
        {
            text = field.getControl().getDataField().getDefaultValue();
            if (text == null)
                throw new ValidationException(MessageKeys.INVALID_DATE);
            text = FormatterRegistry.getInstance().convert(text, "", field.getAttributes(), 
                field.getControl().getTaskManager().getComponentIndex(), false);
        }
        else if (pos == text.length()) // in case there were no digits at all
            throw new ValidationException (MessageKeys.INVALID_DATE);

        // If value is 0 and the picture has date directives and no range or items
        // reject the zero then the picture is filled with zeros
        if (hasDirectiveChars() && isZeroValue() && ((field.getRanges() != null || field.getItems() != null) && isInRanges(field.getRanges(), field.getItems(), 0) ||
                (field.getRanges() == null && field.getItems() == null)) &&
                (field.isGrouping() || isZeroValue()))
        {
            char c = '0';
            if (field.isGrouping())
                c = field.getDecimalChar();

            result.delete(0, result.length());
            for (int j = 0; j < picture.length(); j++)
            {
                if (!field.isGrouping()) {
                    if (isFormatDirective(picture.charAt(j)))
                        result.append(c);
                    else
                        result.append(picture.charAt(j));
                }
            }
            result1 = result.toString();
        } 
        else 
        {
                boolean isApOrMp = false;
                boolean isTextMonth = false;
                boolean isCheckDatePic = false;
                boolean isYy = false;
                int textOffset = 0;
                // Fill the picture with the data from the date value.
                int limit = (DisplayWidth.isJapanese() ? DisplayWidth.fitPosition(text, picture) :
                            Math.min(text.length(), picture.length()));
                    
                for (int numOffset = 0; numOffset < limit; numOffset++)
                {
                    // If special character like /, hyphen, whitespace...
                    if (!isFormatDirective(picture.charAt(numOffset))) 
                    {
                        result.append(picture.charAt(numOffset));

                        // Skip to after the same delimiter in the value.
                        if (text.indexOf(picture.charAt(numOffset)+"" , textOffset) != -1) 
                            textOffset = (text.indexOf(picture.charAt(numOffset)+"", textOffset) + 1);
                        continue;
                    }

                    switch (picture.charAt(numOffset)) {
                        case '\u0005':
                        {
                            textOffset = appendDigits(textOffset, result, 5);
                            numOffset++;
                            break;
                        }
                        case '\u0006':
                        {
                            textOffset = appendDigits(textOffset, result, 6);
                            numOffset += 3;
                            break;
                        }
                        case '\u0007':
                        {
                            textOffset = appendDigits(textOffset, result, 7);
                            numOffset++;
                            break;
                        }
                        case '\b':
                        {
                            int optionLength = countRepeats(numOffset, 8);
                            textOffset = appendFieldPart(textOffset, optionLength, result, 8); // find match and append
                            numOffset += optionLength - 1;
                            break;
                        }
                        case '\t':
                        {
                            textOffset = appendDigits(skipNonDigits(textOffset), result, 9);
                            numOffset++;
                            isCheckDatePic = true;
                            break;
                        }
                        case '\n':
                        {
                            textOffset = appendDigits(skipNonDigits(textOffset), result, 10);
                            numOffset += 2;
                            isCheckDatePic = true;
                            isYy = true;
                            break;
                        }
                        case '\u000b': // day with its ordinal suffix: 1st, 2nd
                        {
                            StringBuilder not_ordinal = new StringBuilder();
                            textOffset = appendDigits(skipNonDigits(textOffset), not_ordinal, 11);
                            not_ordinal.append(getOrdinalSuffix(not_ordinal.toString()));
                            int pad = 4 - not_ordinal.length();
                            while (--pad > 0) {
                                result.append(' ');
                            }
                            result.append(not_ordinal.toString());
                            numOffset += 3;
                            isCheckDatePic = true;
                            break;
                        }
                        case '\f':
                        {
                            textOffset = appendDigits(textOffset, result, 12);
                            isApOrMp = true;
                            break;
                        }
                        case '\r':
                        {
                            int optionLength = countRepeats(numOffset, 13);
                            textOffset = appendFieldPart(textOffset, optionLength, result, 13); // find match and append
                            numOffset += optionLength - 1;
                            isApOrMp = true;
                            break;
                        }
                        case '\u0017':
                        {
                            textOffset = appendFieldPart(textOffset, 1, result, 23);
                            isTextMonth = true;
                            break;
                        }
                        case '\u0018':
                        {
                            textOffset = appendFieldPart(textOffset, 1, result, 24);
                            numOffset++;
                            isTextMonth = true;
                            break;
                        }
                        case '\u0019':
                        {
                            textOffset = appendFieldPart(textOffset, 2, result, 25);
                            numOffset += 3;
                            isTextMonth = true;
                            break;
                        }
                        case '\u001a':
                        {
                            textOffset = appendDigits(textOffset, result, 26);
                            numOffset++;
                            isTextMonth = true;
                            break;
                        }
                        case '\u001b':
                        {
                            int optionLength = countRepeats(numOffset, 27);
                            textOffset = appendFieldPart(textOffset,  optionLength / 2, result, picture.charAt(numOffset)); // find match and append
                            numOffset += optionLength - 1;
                            isApOrMp = true;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Check the result against the ranges and the items.
                if (field.getRanges() != null || field.getItems() != null)
                    result = checkNumericInRanges(field.getRanges(), field.getItems(), result.toString());

                if (isTextMonth)
                    result = formatDate(result.toString());

                // Check that the day exists in the month.
                if (isCheckDatePic)
                    result = checkDateFormat(result.toString(), isYy);

                // If day name is included the day name must match the date.
                result1 = (isApOrMp ? formatDayName(result.toString()) : result).toString();
                
                Picture pic = field.getAttributes(); 
                if (FormatterRegistry.getInstance().toDateNumber(result1, pic, pic.getBufferText(), field.getControl().getTaskManager().getComponentIndex()) == 1000000000)
                    throw new ValidationException(MessageKeys.INVALID_DATE);
            }
        return result1;
    }

    private boolean hasDirectiveChars() 
    {
        boolean isTime = false;
        for (int i = 0; i < picture.length(); i++) 
        {
            if (isNumericDirective(picture.charAt(i))) 
            {
                isTime = true;
                break;
            }
        }
        return isTime;
    }

    private boolean isZeroValue()
    {
        char c;

        for (int i = 0; i < text.length(); i++) {
            c = text.charAt(i);
            
            // any digit other than zero means the value is not zero
            if (DisplayWidth.isAsciiDigit(c))
            {
                if (c != '0')
                    return false;
            }
        }
        return true;
    }

    // Checks that the time value is valid and formats it according to the time picture.
    private String formatTime() {
        StringBuilder result = new StringBuilder();
        int textOffset = 0;
        for (int p = 0; p < picture.length(); p++) {
            if (isClockChar(picture.charAt(p))) {
                switch (picture.charAt(p)) {
                    case '\u000e': // hours
                    {
                        textOffset = appendTimeField(textOffset, result, 14);
                        break;
                    }
                    case '\u000f':
                    {
                        textOffset = appendTimeField(textOffset, result, 15);
                        break;
                    }
                    case '\u0010':
                    {
                        textOffset = appendTimeField(textOffset, result, 16);
                        break;
                    }
                    case '\u0011': // AM/PM
                    {
                        textOffset = appendAmPm(textOffset, result);
                        break;
                    }
                    case '\u0015':
                    {
                        textOffset = appendTimeField(textOffset, result, 21);
                        break;
                    }
                    default:
                        break;
                }
                p++;
            } else {
                result.append(picture.charAt(p));
                if (text.indexOf(picture.charAt(p)+"", textOffset) != -1)
                    textOffset = text.indexOf(picture.charAt(p)+"", textOffset) + 1;
            }
        }

        // Check the result against the ranges and the items.
        if (field.getRanges() != null || field.getItems() != null)
            result = checkDecimalInRanges(field.getRanges(), field.getItems(), result.toString());

        return result.toString();
    }

    // Checks if a time picture contains an AM/PM directive.
    private boolean hasAmPmDirective() {
        boolean hasNum = false;
        for (int i = 0; i < picture.length(); i++) {
            if (picture.charAt(i) == '\u0011') {
                hasNum = true;
                break;
            }
        }
        return hasNum;
    }

    private boolean isDefaultValue() {
        FieldDef fieldDef = field.getControl().getDataField();
        if (fieldDef.isNullAllowed() && fieldDef.hasNullValue()) 
        	return fieldDef.getNullValue().equals(text);
        
        return false;
    }

    // Main method of the class that coordinates the parts of the value checking.
    protected ValidationDetails checkValue(ValidationDetails control)
    {
        digitMask = null;
        numericFormat = null;
        originalText = text = null;

        // Extract info about the field.
        initFromField(control);

        control.setChanged(false);  // nothing been done on the field so no modification yet

        // In mode 'E' the original value is kept unless the control is checked for 60.
    	ControlBase fld = control.getControl();
        boolean errorCell = (fld.isCheckedFor(60, false, fld.getCurrentIndex(false)));
        if ((fld.getTaskManager().getMode() == 'E') && !errorCell) {
            control.setValue(originalText);
        }
        else
        {
            // Handle not valid types -- like radio or list box.
            if (fld.getControlType() == ControlType.CTRL_TYPE_RADIO ||
                    fld.getControlType() == ControlType.CTRL_TYPE_CHECKBOX || 
                    fld.getControlType() == ControlType.CTRL_TYPE_TAB || fld.isSelectionControl()) 
            {
            	try {
            		if (fld.getControlType() == ControlType.CTRL_TYPE_CHECKBOX) {
                        control.setNullable(fld.isEmptyAndDefault(text));
            		}
            		if (text != null && fld.isSelectionControl()) {
            			if (fld.hasItemAt(Integer.parseInt(text))) {
	            			control.setNullable(true);
	            		}
            		}
            	} catch (Exception e) {
            		
            	}
                control.setValue(text);
            }
            else
            {
                // if the text display string contains nothing but space, then act like the text was empty
                if (fld.getDataType() != DataType.ALPHA && fld.getDataType() != DataType.UNICODE
                        && fld.getDataType() != DataType.BLOB && ((text.trim().length() == 0) ||
                        ((fld.getDataType() == DataType.DATE) && (fld.isBlankPrefix(text) || isDefaultValue()))))
                {
                    FieldDef currentField = fld.getDataField();
                    String defaultValue = currentField.getDefaultValue();
                    String value = null;

                    // In case we allow null mark the field as nullable
                    if (currentField.isNullDefault())
                    {
                        control.setNullable(true);
                        value = currentField.getNullValue();
                        if (StringHelper.isNullOrEmpty(value)) {
                        	if (fld.getDataType() == DataType.DATE )
        	                    value = FormatterRegistry.getInstance().convert(defaultValue, control.getList(), control.getAttributes(), currentField.getTask().getComponentIndex(), false);
                        }	
                    }
                    if (value == null) {
                        value = FormatterRegistry.getInstance().convert(defaultValue, control.getList(), control.getAttributes(), currentField.getTask().getComponentIndex(), false);
                    }
                    if (currentField.isNullDefault() || field.getRanges() == null && field.getItems() == null) {
                        control.setValue(value);
                        return control;
                    }
                    else 
                    {
                    	text = value;
                    // if item not found - default value (if any) might match the range 
                    }
                }

                if (!StringUtil.trimEnd(text).equals(StringUtil.trimEnd(originalText)) || fld.mustValidate())
                {
                    try {
                        switch (control.getType()) {
                            case ALPHA:
                            case UNICODE:
                            {
                                control.setValue(formatAlpha());
                                break;
                            }
                            case NUMERIC:
                            {
                                numericFormat = control.getDisplayMask();
                                digitMask = control.getValueMask();
                                alignDecimalPoint();
                                control.setValue(formatNumeric());
                              break;
                            }
                            case BOOLEAN:
                            {
                                control.setValue(formatBoolean());
                                break;
                            }
                            case DATE:
                            {
                                control.setValue(formatDateValue());
                                break;
                            }
                            case TIME:
                            {
                                control.setValue(formatTime());
                                break;
                            }
                            case BLOB:
                            case BLOB_VECTOR:
                                control.setValue(text);
                                break;
                            default:
                            {
                                UniPaasBridge.logWarning("FieldValidator.checkVal: Type of the field " + control.getType());
                                break;
                            }
                        }
                    }
                    catch (ValidationException ex) 
                    {
                        // Reset to original value.
                        control.setValue(originalText);
                        updateModified(true);


						if (!ex.getMessageKey().equals(MessageKeys.NOT_IN_RANGE)) {
							showError(ex.getMessageKey(),false);
                            updateModified(true);
                        } else {
                            showError(MessageKeys.NOT_IN_RANGE, true);
                        }
                    }
                }
                // else, not modified - return original value
            }
        }

        return control;
    }
}
