/*
 * Turns a picture string for a data type into an array of per-position codes, where values 31 and
 * below are input symbols and higher values are literal characters shown as they stand. The
 * constructor runs the type-specific parser twice over the same pattern: first in measuring mode,
 * where emit only adds counts to length, then, after computeLength has reset every flag and text
 * builder, a second time to fill buffer, which is sized from that count. Numeric pictures also
 * collect positive and negative prefix and suffix texts, and date and time pictures map letter
 * runs to locale-aware symbols. The public queries then read buffer, filledLength and the flags to
 * decide, position by position, what may be typed or shown. The locale settings are a static field
 * shared by every instance and refreshed on each construction and in buildPicture.
 */
package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.PictureSymbols;

public class Picture {
	
	/**
	 * Shared by all instances; the constructor and buildPicture reassign it, so each parse and
	 * later query reads whichever environment was set last.
	 */
	private static LocaleSettings localeSettings = ClientManager.getEnvironment();
	
	/**
	 * The '+' section of a numeric picture writes prefixText up to a ',' and suffixText after it;
	 * the '-' section writes the negative pair the same way.
	 */
	private final StringBuilder negativePrefix = new StringBuilder();
    private final StringBuilder negativeSuffix = new StringBuilder();
    private final StringBuilder prefixText = new StringBuilder();
    private final StringBuilder suffixText = new StringBuilder();
    
	/**
	 * Stays -1 until parseRadix or a Japanese calendar symbol sets it. computeLength does not
	 * reset it, so the second pass keeps the value from the first.
	 */
	private int separatorCode = -1;
	
	private boolean negativeSign;
	private int prefixLength;
	private int displayLength;
	private int suffixLength;
	private boolean pendingFlag;	
	private boolean timeMarker;
	private int integerDigits;
	private boolean alphaAllowed;
	private char padChar = 0;
	private boolean padEnabled;
	private char blankChar = 0;
	private boolean blankWhenZero;
	private boolean thousandsSep;
	private int fractionDigits;
	private boolean startsWithDecimal;
	private boolean decimalPoint;
	private boolean suppressTrailing;
	private boolean hour12;
	private boolean leadingMark;
	private int length;
	private int literalLength;
	private int filledLength;	
	private boolean spareFlag;	
	private char[] buffer;
	private boolean measuring;
	private DataType type;
	private char[] pattern;
	private int pos;
	private int capacity;
	
	public Picture(String pic_, DataType type_, int format_) {
		
		localeSettings = ClientManager.getEnvironment(); // the environment may change after the class loads
		type = type_;
		
		// For BLOB types nothing is parsed: pattern and buffer stay null, and type is the only
		// state that is set.
		if (type == DataType.BLOB || type == DataType.BLOB_VECTOR){
			if (pic_.trim().length() != 0){				
				UniPaasBridge.logFatal("PIC.PIC the picture of BLOB must be empty string");
			}
			 return;
		}
			
		pattern = pic_.toCharArray();
		pos = 0;
		
		// The measuring pass must run first, because parsePattern sizes buffer from capacity. For
		// example, "U3-" measures 4, so the fill pass gets a four-slot buffer.
		capacity = computeLength(format_);
		parsePattern(format_);
	}
	
	/**
	 * Each symbol letter takes an optional count, and readNumber gives 1 when no digits follow. So
	 * "U3X" emits 2,2,2,1, and a bare digit run such as "10" means ten any-character positions.
	 */
	private void parseAlpha() {
		int cnt = 0;
		int t = 0;
		
		// symbol codes: 1 any character, 2 upper case, 3 lower case, 4 digit
		while (pos < pattern.length)
		{
			char cc = pattern[pos];		
			switch (cc)
			{
				case 'L':
					t = 3;
					break;
				case 'U':
					t = 2;
					break;
				case 'X':
				    t = 1;
				    break;
				case 'A':
					pos++;
					alphaAllowed = true;
					continue;
				case '#':
					t = 4;
					break;
				case 'H':
					pos++;
					checkHourFormat();				
					continue;
				default:
					t = 0;
					
					if (DisplayWidth.isDbcsEnabled()) 
					{
						boolean isJapanese = DisplayWidth.isJapanese();
						if ((cc == 'K') && isJapanese)
						{							
							// A 'K' followed by a radix digit only sets separatorCode and emits
							// nothing. Otherwise the character goes on through the checks below.
							if (parseRadix())
								continue;
						}
						
						// Japanese calendar letters become symbols 28 to 31 with a count. The
						// first such letter also picks separatorCode: J or G give 1, and S gives
						// 15.
						if (localeSettings.usesJapaneseCalendar())
						{
							if (cc == 'J')
								t = 28;
							else if (cc == 'T')
								t = 29;
							else if (cc == 'G')
								t = 30;
							else if (cc == 'S')
								t = 31;
							
							if (t != 0)
							{
								if (separatorCode == -1)
									if (isJapanese)
									{
										if ((t == 28) || (t == 30))
											separatorCode = 1;
										else if (t == 31)
											separatorCode = 15;
									}
								
								pos++;
								
								try
								{
									emit(t, readNumber());
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
								continue;
							}
						}
					}
					
					if (DisplayWidth.isAsciiDigit(cc))
					{						
						try
						{
							emit(1, readNumber());
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						continue;
					}
					
					// Any other character is a literal, which parseLiteral emits with its own
					// repeat count.
					parseLiteral();
					
					continue;
			}		
			
			// The symbol letter is consumed before its count is read. For example, "L5" emits five
			// lower-case positions.
			cnt = 0;
			pos++;
			try
			{
				cnt = readNumber();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			emit(t, cnt);
		}
		
		// In the measuring pass filledLength always stays 0, so this also runs there, adding
		// capacity to length; capacity is still 0 at that point during construction.
		if (filledLength == 0)
		{
			emit(1, capacity);
		}
		
		// Counts only the input positions. For "UU-##", filledLength is 5 and literalLength is 1,
		// so displayLength is 4.
		displayLength = filledLength;
		if (!suppressTrailing)
		{
			displayLength -= literalLength;
		}
	}
	
	/**
	 * Digits and '#' runs become placeholder code 4. '.' adds one placeholder and switches the
	 * counting to fraction digits, and with 'C' extra placeholders are reserved for thousands
	 * separators.
	 */
	private void parseNumeric() {
		int cnt = 0;
		
		blankChar = ' ';
		padChar = ' ';
		
		// "-" is the default negative prefix; a '-' sign section clears it and writes its own
		// text.
		negativePrefix.append('-');
		
		// scan the picture up to the sign section for the thousands separator flag 'C'
		// true until the first '#' group has been handled
		boolean firstPictureZero = true;
		int repeatCount = 0;
		
		// The prescan finds a 'C' anywhere before the sign section, so digit groups that come
		// before the 'C' already reserve separator places. The character after '\' or 'P' is
		// skipped, so a 'C' used as a pad character or as an escaped literal does not count.
		for (int i = 0; i < pattern.length; i++)
		{
			if ((pattern[i] == '+') || (pattern[i] == '-'))
				break;
			
			if (pattern[i] == '\\' || pattern[i] == 'P')
				i++;
			else if (pattern[i] == 'C')
				thousandsSep = true;
		}
		
		while (pos < pattern.length)
		{
			char cc = pattern[pos];
			
			switch (cc)
			{
				case '+':
				case '-':
					parseSignSection();
					continue;
				case 'L':
					pos++;
					leadingMark = true;
					continue;
			case 'N':
				pos++;
				negativeSign = true;
				continue;
			case 'C':
				pos++;
				thousandsSep = true; 
				continue;	
			case 'P':
				pos++;
				padEnabled = true;
				if (pos < pattern.length)
					padChar = pattern[pos++];
				continue;
			case 'Z':
				pos++;
				blankWhenZero = true;
				if (pos < pattern.length)
					blankChar = pattern[pos++];
				continue;
			// The decimal point does not go through emit. In the measuring pass length is raised
			// here directly, while filledLength is also raised there but is reset by
			// computeLength.
			case '.':
				pos++;
				if (measuring)
					length++;
				decimalPoint = true;
				
				if (filledLength < capacity)
					buffer[filledLength] = 4;
				if (filledLength == 0)
					startsWithDecimal = true;
				filledLength++;
				
				continue;
			case 'A' :
				pos++;
				alphaAllowed = true;
				continue;
			}
			
			// digits and '#' placeholders; anything else is a literal
			if (!DisplayWidth.isAsciiDigit(cc) && cc != '#')
			{
				// Digits and '#' are handled below; anything else, including an unescaped letter
				// with no flag meaning, is emitted as a literal.
				parseLiteral();
				continue;
			}
			
			// count keeps the index of the group start, so the code can tell a "#n" group from a
			// plain digit count after readNumber has moved pos.
			int count = pos;
			if (cc == '#')
				pos++;   // skip '#'
			
			try
			{
				cnt = readNumber();
				emit(4, cnt);
				
				// A plain count such as "7" with 'C' and no decimal point adds (7-1)/3 = 2
				// separator places.
				if (pattern[count] != '#')
				{
					if (thousandsSep && (!decimalPoint))
						emit(4, (cnt - 1) / 3);
				}
				else
				{
					if (cnt == 1) // a single '#' may start a run of '#' characters
					{
						// countRepeats reads from pos, so pos is moved back to the first '#' and
						// then restored after the run is measured.
						int curPos = pos;
						pos = count;
						repeatCount = countRepeats();
						pos = curPos;
					}
					
					// thousands separators of the first '#' group
					if (firstPictureZero && ((repeatCount > 0) || (cnt > 1)))
					{
						// Only the first '#' group reserves separators. A run of "######" gives
						// groupLength 6, which adds (6-1)/3 = 1 place; the later single '#'
						// characters of the run add none.
						int groupLength = (cnt > 1) ? cnt : repeatCount;
						
						if (thousandsSep && (!decimalPoint))
							emit(4, (groupLength - 1) / 3);
						
						firstPictureZero = false;
						repeatCount = groupLength;
					}
				}
				
				if (decimalPoint)
					fractionDigits += cnt;
				else
					integerDigits += cnt;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		
		// if negative prefix/suffix don't match regular values for type, pad them ...
		prefixLength = prefixText.length();
		// With the 'N' flag, the widths are raised to the longer of the positive and negative
		// texts, so either sign fits the same picture.
		suffixLength = suffixText.length();
		if (negativeSign)
		{
			if (negativePrefix.length() > prefixLength)
				prefixLength = negativePrefix.length();
			if (negativeSuffix.length() > suffixLength)
				suffixLength = negativeSuffix.length();
		}
		
		// formatting number - getting the place for integerDigits.
		if (integerDigits == 0 && fractionDigits == 0)
		{
			// A picture with no digits gets enough integer digits to fill 100 positions less the
			// prefix, suffix and positions already emitted. With 'C', a quarter is taken off to
			// leave room for separators: 100 becomes 75.
			int integerTotalLen = 100 - prefixLength - suffixLength;
			if (filledLength < integerTotalLen)
			{
				integerDigits = integerTotalLen - filledLength;
				
				if (thousandsSep)
					integerDigits = integerDigits - integerDigits / 4;
				
				emit(4, integerDigits);
			}
		}
		
		// More separator placeholders are added here. The measuring pass counts them into length,
		// while the fill pass writes them and then takes them back out of filledLength, so they
		// lie past the filled part. For example, 7 integer digits give 2 such places.
		if (thousandsSep)
		{
			cnt = (integerDigits - 1) / 3;
			emit(4, cnt);
			filledLength -= cnt;
		}

		// In the measuring pass buffer is null, so this block and the suffix block are skipped;
		// computeLength adds the prefix and suffix widths instead.
		int pLen = prefixLength;
		
		if ((pLen > 0) && (buffer != null))
		{
			int bN = filledLength + pLen;
		    if (bN <= capacity)
		    {		    	
		    	// The copy runs from the end backwards so that codes are not overwritten before
		    	// they move. Each filled code shifts right by pLen, and the freed front slots
		    	// become placeholders.
		    	for (int i = filledLength - 1; i >= 0; i--)
		    		buffer[i + pLen] = buffer[i];
		    	
		    	for (int i = 0; i < pLen; i++)
		    	{
		    		if (buffer != null && i < buffer.length)
		    		{
		    			buffer[i] = 4;
		    		}
		    	}
		    }

			// This runs even when the shift did not fit, so filledLength can exceed capacity;
			// getMask and isAutoMask guard against that.
			filledLength += pLen;
		}
		
		if ((suffixLength > 0) && (buffer != null))
		{
			
			int bN = filledLength + suffixLength;
			if (bN <= capacity)                                  
			{
				for (int i = 0; i < suffixLength; i++)
					buffer[filledLength + i] = 4;
			}

			filledLength += suffixLength;
		}
	}

	
	private void parseTime() {
	
		char c;
		int cnt = 0;
		int t = 0;
		
		blankChar = ' ';
		
		// An empty pattern becomes "HH:MM:SS". In the constructor the measuring pass replaces the
		// pattern field first, so the fill pass parses the same eight-character mask.
		if (pattern.length == 0 || pattern[0] == 0)
		{
			String temp = "HH:MM:SS".substring(0, (!measuring && capacity < 8 ? capacity : 8));
			pattern = temp.toCharArray();
		}
		
		while (pos < pattern.length)
		{
			c = pattern[pos];
			
			switch(c)
			{
			case 'A':
				pos++;
				alphaAllowed = true;
				continue;

			case ':':
				pos++;
				// ':' stands for the locale's time separator, which is stored as a literal
				// character code.
				emit(localeSettings.getTimeSeparator(), 1);
				continue;
				
			case 'Z':
				pos++;
				blankWhenZero = true;
				if (pos < pattern.length)
					blankChar = pattern[pos++];
				continue;
				
			// Only doubled letters are symbols: HH gives 14, MM gives 15 and SS gives 16, each two
			// positions wide, while mmm gives 21 (three positions) and PM gives 17. A single
			// letter falls back to a literal.
			case 'H': 
					if (pos + 1 < pattern.length && pattern[pos] == pattern[pos+1])
					{
						t = 14;
						pos += 2;
						cnt = 2;
						break; 
					}
					parseLiteral();
					continue;
			case 'm': 
					if (pos + 2 < pattern.length && pattern[pos] == pattern[pos+1] && pattern[pos+1] == pattern[pos+2])
					{
						t = 21;
						pos += 3;
						cnt = 3;
						break; 
					}
					parseLiteral();
					continue;
			case 'M':
					if (pos + 1 < pattern.length && pattern[pos] == pattern[pos+1])
					{
						t = 15;
						pos += 2;
						cnt = 2;
						break; 
					}
					parseLiteral();
					continue;
			case 'S':
					if (pos + 1 < pattern.length && pattern[pos] == pattern[pos+1])
					{
						t = 16;
						pos += 2;
						cnt = 2;
						break;
					}
					parseLiteral();
					continue;
			case 'P':
					if (pos + 1 < pattern.length && pattern[pos+1] == 'M')
					{
						t = 17;
						pos += 2;
						cnt = 2;
						break;
					}
					parseLiteral(); 
					continue;
			default:
				parseLiteral();
				continue;
			}
		
			emit(t, cnt);
		}
		
	}

	/**
	 * Follows the alpha rules in reduced form: 'X' or a bare digit run gives any-character
	 * positions, and everything else is a literal.
	 */
	private void parseBoolean()
	{
		while (pos < pattern.length)
		{
			char cc = pattern[pos];
			
			switch (cc)
			{
			case 'A':
				pos++;
				alphaAllowed = true;
				continue;
			case 'X':
			    pos++;
				try
				{
					emit(1, readNumber());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				continue;
			case 'H':
				pos++;
				checkHourFormat();				
				continue;
			default:
				if (DisplayWidth.isAsciiDigit(cc))
				{						
					try
					{
						emit(1, readNumber());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					continue;
				}
				parseLiteral();
				
				continue;
			}		
		}
		
		if (filledLength == 0) 
		{
			emit(1, capacity);
		}
	}
	
	/**
	 * Called on '+' or '-'. Text up to ',' goes to the prefix, the rest to the suffix, and ';'
	 * ends the section; without a ';' the section runs to the end of the pattern. For example,
	 * "-(,);" gives negativePrefix "(" and negativeSuffix ")".
	 */
	private void parseSignSection()
	{
		boolean positive = (pattern[pos]) == '+';
		pos++;
		
		StringBuilder section = positive ? prefixText : negativePrefix;
		
		// Clears the default "-" so that the '-' section replaces it instead of adding to it.
		if (!positive)
		{
			int prefixLen = negativePrefix.length(); 
			negativePrefix.delete(0, prefixLen);
		}
		
		while (pos < pattern.length)
		{
			char ch = pattern[pos];
			switch (ch)
			{
			case ',':
				pos++;
				section = positive ? suffixText : negativeSuffix; 
				continue;
			case ';':
				pos++;
				return;
			// Falls through into default with the escaped character, so a '\,' or '\;' is stored
			// as text instead of ending a part.
			case '\\':
				pos++;
				if (pos < pattern.length)
					ch = pattern[pos];
				else
					return;
			default:
				section.append(ch);
				pos++;
			}
		}
	}
	
	/**
	 * Reads the digits at pos and clamps the value to the range 1 to 32000, with no digits also
	 * giving 1. So "0" reads as 1 and "40000" as 32000.
	 */
	private int readNumber() throws Exception
	{
		long result = 0;
		
		while ((pos < pattern.length) && DisplayWidth.isAsciiDigit(pattern[pos]))
		{
			result = result * 10 + (pattern[pos] - '0');
			pos++;
		}
		
		if (result > 32000)
		{
			result = 32000;
		}
		else if (result <= 0)
		{
			result = 1;
		}
		
		if (result > Integer.MAX_VALUE)
		{
			throw new Exception();
		}
		
		return (int)result;
	}

	private void parseLiteral()
	{
		// An escaped character is always a literal; a digit, for example, needs '\' to be shown
		// rather than read as a count. A trailing '\' emits nothing.
		if ((pattern[pos]) == '\\') // skip back-slash
		{
			pos++;
		}
		
		if (pos < pattern.length)
		{
			char cc = pattern[pos];                      
			pos++;
			
			try 
			{
				int cnt = readNumber();
				emit(cc, cnt);
				
				// Literal positions are counted apart from input positions; parseAlpha subtracts
				// them to get displayLength.
				literalLength += cnt;
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts how many times the character at pos repeats from pos onward, without moving pos. In
	 * "MMMd" at 'M' it returns 3.
	 */
	private int countRepeats()
	{ 
		int count = 1;
		int pos1 = pos;
		char c = pattern[pos1];
		++pos1; 
		while ((pos1 < pattern.length) && (c == pattern[pos1]))
		{
			++count;
			++pos1; 
		}
		
		// pos is left unchanged; the caller advances it
		
		return count;
	}
	
	/**
	 * Runs on a 'K' at pos. It returns true when the next character is '0', which sets code 15, or
	 * starts a number from 1 to 9, which becomes the code, as in "K3" giving 3. A larger number
	 * such as "K12" returns false.
	 */
	private boolean parseRadix()
	{
		boolean radix = false;
		
		if (pos + 1 < pattern.length)
		{
			pos++;
			
			if (DisplayWidth.isAsciiDigit(pattern[pos]))
			{
				int val = 0;
				
				try
				{
					if ((pattern[pos]) ==  '0')
					{
						val = 0;
					}
					else
					{
						val = readNumber();
					}
					
					if ((val >= 0) && (val <= 9))
					{
						if (val == 0)
							separatorCode = 15;     
						else // not equal zero
							separatorCode = val;
						radix = true;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
		}
		
		return radix;
	}
	

	/**
	 * Builds a default picture for DATE and TIME from the locale, and for NUMERIC from a sample
	 * value. Other types log an error and return null.
	 */
	public static Picture buildPicture(DataType iType_, String pic_, int dateFormat_)
	{
		localeSettings = ClientManager.getEnvironment();
		Picture ret = null;
		StringBuilder picture = new StringBuilder(10);

		switch (iType_)
		{
		case DATE:
			picture.append(getDateMask(localeSettings.getDateOrder(dateFormat_)));
			break;
			
		case TIME:
			picture.append("HH" + localeSettings.getTimeSeparator() + "MM" + localeSettings.getTimeSeparator() + "SS");
			break;
			
		case NUMERIC:
			
			char decimalPoint = localeSettings.getDecimalSeparator();
			char thousandsSep = localeSettings.getThousandsSeparator();
			
			// calculate number of digits before the decimal point and after it
			// also determine whether a sign, a decimal point or a thousands separator characters
			// in order to reconstruct the exact picture from variable value! 
			if ((pic_ == null) || (pic_.length() == 0))
				break;
			
			// Every character that is not a sign or a separator counts as a digit. With '.' and
			// ',' as separators, "-1,234.5" gives 4 digits before and 1 after, so the picture is
			// "4.1NC".
			int idx = 0;
			boolean hasSign = false, afterDecimal = false, hasThousands = false;
			int digitsAfterDecimal = 0, digitsBeforeDecimal = 0;
			int pictureLen = pic_.length();

			while (idx < pictureLen)
			{

				char ch = pic_.charAt(idx);
				switch (ch)
				{
					case '+':
					case '-':
						hasSign = true;
						break;
					default:
						// The decimal separator is tested before the thousands separator, so if
						// the locale uses the same character for both, it counts as the decimal
						// point.
						if (ch == decimalPoint)
							afterDecimal = true;
						else if (ch == thousandsSep)
							hasThousands = true;
						else 
							if (afterDecimal)
								digitsAfterDecimal++;
							else
								digitsBeforeDecimal++;
				}
				idx++;
			}
			
			picture.append("" + digitsBeforeDecimal + '.' + digitsAfterDecimal);

			if (hasSign)
				picture.append('N');
			if (hasThousands)
				picture.append('C');
			
			break;
		default:
			UniPaasBridge.logFatal("Event.buildPicture() there is no PICTURE building for type :" + iType_ + " and value :" + pic_);
			return ret;
		}

		ret = new Picture(picture.toString(), iType_, dateFormat_);
		return ret;
	}
	
	/**
	 * Orders 'J' and 'S' put the four-digit year first; every other order puts it last.
	 */
	protected static String getDateMask(char order)
	{
		String mask;
		switch(order)
		{
			case 'J':
			case 'S': // the order is year/month/day
				   mask = "####/##/##";
				   break;
			default:
				   mask = "##/##/####";
		}
		return mask;
	}
	
	/**
	 * In the measuring pass only the count is added. In the fill pass filledLength grows by the
	 * full count while the writes are clipped to capacity: with capacity 5 and filledLength 4,
	 * emit(4,3) writes one slot and leaves filledLength at 7.
	 */
	private void emit(int symbol, int count)
	{
		if (measuring)
		{		
			length += count;
		}
		else
		{
			int start = filledLength;
			
			filledLength += count;
			if (start + count > capacity)
			{
				count = capacity - start;
			}
			
			if (count > 0)
			{
				for (int i = 0; i < count; i++)
					buffer[start + i] = (char)symbol;
			}
		}
	}
	
	private void parsePattern(int format_)
	{
		// buffer is created only for the fill pass, so it is still null while measuring. Types
		// without a case here, such as BLOB, emit nothing.
		if (!measuring)
			buffer = new char[capacity]; 
		
		switch (type)
		{
			case ALPHA:
			case UNICODE:
             parseAlpha();
             break;
			case NUMERIC:
             parseNumeric();
             break;  
			case DATE:
             parseDate(format_);
             break;  
			case TIME:
				parseTime();
				break;
			case BOOLEAN:
				parseBoolean();
				break;
			default:
				break;
		}
	}
	 
	/**
	 * Maps letter and '#' runs to date symbols, using the run length to pick a format. A run of a
	 * length that has no meaning either becomes a literal or is skipped.
	 */
	private void parseDate(int format_)
	{
		int symbol = 0;
		int cnt = 0;
		char separator = 0; 
		hour12 = false;
		blankChar = ' ';
		boolean japaneseCulture = false;
		
		if (pattern.length == 0 || pattern[0] == 0)
		{
			String temp = getDateMask(localeSettings.getDateOrder(format_));
			pattern = temp.toCharArray();
		}
		
		// whether the picture holds a "####" run is computed once, when first needed
		boolean checkForFourDigits = false;
		// isFourDigitsMask is valid only once checkForFourDigits is true; the first use fills
		// both.
		boolean isFourDigitsMask = false;
		
		int partOrder = 0;
		while (pos < pattern.length)
		{
			char cc = pattern[pos]; 
			int rep;
			
			switch (cc)
			{
			case 'A':
				pos++;
				alphaAllowed = true;
				continue;
			case '/':
				pos++;
				separator = localeSettings.getDateSeparator();

				emit(separator, 1); 
				continue;
			// A single 'W' gives 12. Runs of 3 to 10 give 13, and with hour12 set only a run of 5
			// does; other runs are skipped and emit nothing.
			case 'W':
				rep = countRepeats(); 
				
				if(rep == 1)
				{
					 symbol = 12;
					 cnt = rep;
				}
				else if (hour12)
				{
					if (rep == 5)
					{
						symbol = 13;
						cnt = rep;
					}
					else
						cnt = 0;
				}
				else if (rep > 2 && rep <= 10) 	
				{
					symbol = 13;
					cnt = rep;
				}
				else
					cnt = 0;
				
				pos += rep;
				emit(symbol, cnt);
				
				continue;
			
			case 'Z':
				pos++;
				blankWhenZero = true;
				if (pos < pattern.length)
					blankChar = pattern[pos++];
				continue;

			// YY gives 5 and YYYY gives 6. Any other run lets parseLiteral take one 'Y', so "YYY"
			// becomes a literal 'Y' followed by a YY symbol.
			case 'Y':
				rep = countRepeats();
				
				switch(rep)
				{
					case 2:
						symbol = 5;
						break;
					case 4:
						symbol = 6;
						break;
					default:
						symbol = 0;
						break;
				}
				
				if (symbol == 0)
				{
					parseLiteral();
					continue;
				}
				
				pos += rep;
				cnt = rep;
				emit(symbol, cnt);
				continue;

			case 'H':
				pos++;
				continue;

			// J, JJ and JJJJ give 23, 24 and 25 and mark the picture for the year remap at the
			// end. Other run lengths are skipped with no output and clear that mark.
			case 'J':
				if(DisplayWidth.isJapanese())
				{
					rep = countRepeats();
					
					switch(rep)
					{
					case 1:
						symbol = 23;
						japaneseCulture = true;
						cnt = rep;
						break;
					case 2:
						symbol = 24;
						japaneseCulture = true;
						cnt = rep;
						break;
					case 4:
						symbol = 25;
						japaneseCulture = true;
						cnt = rep;
						break;
					default:
						japaneseCulture = false;
						cnt = 0;
						break;
					}
					
					pos = pos + rep;
					
					emit(symbol, cnt);
					
					continue;
				}else
				{
					parseLiteral();
					continue;
				}
				
			// Runs of 2, 4 or 6 give symbol 27. Other lengths still move pos past the run but emit
			// nothing.
			case 'S':
				if(DisplayWidth.isJapanese())
				{
					rep = countRepeats();					
					if(rep == 2 || rep == 4 || rep == 6)
						cnt = rep;
					else
						cnt = 0;
					
					symbol = 27;
					pos += rep;
					emit(symbol, cnt);
					
					continue;
				}
				else						
				{
					parseLiteral();
					continue;
				}

			case 'T':
				{
					pos++;
					timeMarker = true;
					
					continue;
				}
			// MM gives 7, and runs of 3 to 10 give 8; a single 'M' or a run longer than 10 starts
			// a literal.
			case 'M':
				{
					rep = countRepeats();
					if (rep == 2) // month: MM
					{
						symbol = 7;
					}
					else if (rep > 2) // month: MMM and longer
					{
						symbol = 8;
						if (rep > 10)
							symbol = 0;
					}
					else
					{
						symbol = 0;
					}
					
					if (symbol != 0)
					{
						pos += rep;
						cnt = rep;
						emit(symbol, cnt);
						continue;
					}
					else
					{
						parseLiteral();
						continue;
					}
				}
			// DD, DDD and DDDD give 9, 10 and 11. For other lengths parseLiteral consumes a single
			// 'D', and pos is not moved past the run.
			case 'D':
				{ 
					rep = countRepeats();
					switch (rep)
					{
						case 2:
							symbol = 9;
							break;
						case 3:
							symbol = 10;
							break;
						case 4:
							symbol = 11;
							break;
						default:
							parseLiteral();
							symbol = 0;
					}
					
					if (symbol != 0)
					{
						cnt = rep;
						emit(symbol, cnt);
						pos = pos + rep;
					}
					
					continue;
				}
				
			// '#' pairs are assigned by their order of appearance and the locale's date order; '#'
			// runs of other lengths are skipped with no output.
			case '#':
				{
					rep = countRepeats();
					if (rep == 2)
					{
						symbol = 0;
						cnt = rep;
					
						// partOrder counts the '#' parts seen so far; a fourth part matches no
						// case and emits nothing.
						++partOrder;
						switch (localeSettings.getDateOrder(format_))
						{
							case 'E':
							case 'B':
								switch(partOrder)
								{
								case 1:
								{
									symbol = 9;
									break;
								}
								case 2:
								{
									symbol = 7;
									break;
								}
								case 3:
								{
									symbol = 5;
									break;
								}
								}
								break;

							case 'A':
								switch (partOrder)
								{
								case 1:
								{
									symbol = 7;
									break;
								}
								case 2:
								{
									symbol = 9;
									break;
								}
								case 3:
								{
									symbol = 5;
									break;
								}
								}
								break;

							case 'J':
							case 'S':
							{
								switch (partOrder)
								{
								// For a year-first order, a first pair in a picture that also
								// holds "####" emits a four-place year. Under 'J' order,
								// "##/##/####" becomes year(4)/month/day: the trailing "####" then
								// emits only a two-place day.
								case 1:
								{
									if (!checkForFourDigits)
									{
										String sName = new String(pattern);
										isFourDigitsMask = (sName.indexOf("####") > -1);
										checkForFourDigits = true;
									}
									if (isFourDigitsMask)
									{
										emit(6, 4);

										symbol = 0;
									}
									else
									{
										symbol = 5;
									}
									break;
								}
								case 2:
								{
									symbol = 7;
									break;
								}
								case 3:
								{
									symbol = 9;
									break;
								}
								}
								break;
							}
						}
						
						if (symbol != 0)
							emit(symbol, cnt);
							
					}
					else if (rep == 4)
					{
						// Under 'B', 'E' and 'A', a four-'#' run is a four-digit year only as the
						// third part; under 'J' and 'S', only as the first part.
						++partOrder;
						symbol = 0;
						switch (localeSettings.getDateOrder(format_))
						{
							case 'B':
							case 'E':
							case 'A':
							{
									symbol = 0;

									if (partOrder == 3)
									{
										symbol = 6;
									}
									break;
							}
							case 'J':
								case 'S':
									if (partOrder == 1)
									{
										symbol = 6;
									}
									else
									{
										if (!checkForFourDigits)
										{
											String sName = new String(pattern);
											isFourDigitsMask = (sName.indexOf("####") > -1);
											checkForFourDigits = true;
										}
										if (isFourDigitsMask && partOrder == 3)
										{
											emit(9, 2);
										}
										symbol = 0;
									}

									break;
							}

							if (symbol != 0)
									emit(symbol, 4);
					}
					pos += rep;
			
					continue;
				} // case : '#'
			case 'L':
				parseLiteral();
				continue;
			default:
				
				parseLiteral();  // not symbol
				continue;
			}
		}

		// Only runs when a J symbol was kept; the remap is skipped in the measuring pass because
		// buffer is null then.
		if (japaneseCulture)
		{
			fixJapaneseCalendarBuffer();
		}
	}
	
	/**
	 * Only YY (5) changes, becoming the era-year symbol 26; YYYY (6) keeps its code.
	 */
	private void fixJapaneseCalendarBuffer()
	{
		if(measuring) return;
		
		// remap the year symbols for a Japanese era picture: YY (5) is the era's year (26, two places),
		// YYYY (6) stays a four-digit year
		for(int i = 0; i < buffer.length; i++)
		{
			if(buffer[i] == 5)
				buffer[i] = 26;
			else if(buffer[i] == 6)
				buffer[i] = 6;
		}
	}
	
	/**
	 * Runs the measuring pass and returns the counted length, which becomes capacity. It then
	 * resets every flag, counter and text builder the parsers set, so the fill pass starts clean.
	 * pattern, type, separatorCode and length keep their values.
	 */
	private int computeLength(int format_)
	{
		measuring = true;
		length = 0;							
		pos = 0;
		
		parsePattern(format_);
		// The measuring pass skips the prefix and suffix shifts because buffer is null, so their
		// widths are added here.
		if (type == DataType.NUMERIC && (prefixLength > 0 || suffixLength > 0))
			length += prefixLength + suffixLength;
		
		measuring = false;						
		suffixLength = 0;
		prefixLength = 0;						
		filledLength = 0;
		pendingFlag = false;			
		displayLength = 0;
		fractionDigits = 0;
		integerDigits = 0;
		pos = 0;
		literalLength = 0; 
		decimalPoint = false;
		hour12 = false;

		negativeSign = false;
		suppressTrailing = false;
		leadingMark = false;
		thousandsSep = false;
		padEnabled = false;
		padChar = 0;
		blankWhenZero = false;
		blankChar = 0;
		alphaAllowed = false;
		timeMarker = false;
		startsWithDecimal = false;
		spareFlag = false;
		
		prefixText.delete(0, prefixText.length());
		suffixText.delete(0, suffixText.length());  
		negativePrefix.delete(0, negativePrefix.length());
		negativeSuffix.delete(0, negativeSuffix.length());
		
		return length;
	}
	
	/**
	 * Reads the current environment rather than the shared field. It only ever sets hour12, and
	 * computeLength clears it between passes.
	 */
	public final void checkHourFormat()
	{
		char format = ClientManager.getEnvironment().getHourFormat();
		if (format == 'H')
		{
			hour12 = true;
		}
	}
	

	public final boolean isBooleanType() {
		return type == DataType.BOOLEAN;
	}


	public final boolean isNumericType() {
		return type == DataType.NUMERIC;
	}

	public final boolean isAlphaType() {
		return type == DataType.ALPHA;
	}

	public final boolean isUnicodeType() {
		return type == DataType.UNICODE;
	}
	
	/**
	 * UNICODE is not included, so countMatching does no double-width counting for it.
	 */
	public final boolean isTextType() {
		return type == DataType.ALPHA || type == DataType.DATE;
	}
	
	public final boolean isBlobType() {
		return type == DataType.BLOB || type == DataType.BLOB_VECTOR;
	}
	
	/**
	 * Requires at least one position in buffer. True when position 0 is any-character code 1 and
	 * that run covers the whole filled length.
	 */
	public final boolean isSingleRun() {
		// It is enough to check if the format is composed of 'X's only.
		return (buffer[0] == 1) && countRun(0) == filledLength;
	}
	
	/**
	 * Starts at length and steps back over literal positions, returning the index just after the
	 * last input position; "UU-" gives 2.
	 */
	public final int lastDigitPosition() {
		int last = getLength();
		while ((last > 0) && (!isDisplayable(last-1))) 
			last--;
		return last;
	}
	
	public final char applyCase(char ch, int pos) {
		if (pos < getFilledLength()) 
		{
			while (isDisplayable(pos)) pos++;
			// pos has been moved past any literals to the next symbol position. Upper-case code 2
			// returns at once, while other codes may still normalize below.
			char result;
			switch (buffer[pos])
			{
			case 2:
				return Character.toUpperCase(ch);
			case 3:
				result = Character.toLowerCase(ch);
				break;
			default:
				result = ch;
				break;
			}
			
			// A non-digit character typed at a numeric symbol position keeps only signs,
			// operators, spaces and separators.
			if (!DisplayWidth.isAsciiDigit(ch))
			{
       			for (int i=0; i<PictureSymbols.NUMERIC_SYMBOLS.length; i++)
       			{
       				if (buffer[pos] == PictureSymbols.NUMERIC_SYMBOLS[i])
       				{
       					result = normalizeSymbol(ch);
       					break;
       				}
       			}
			}
			
			ch = result;
		}
		return ch;
	}
	
	/**
	 * Returns how many buffer positions the run of the symbol at from covers. In a double-width
	 * text picture each wide character of logValue from index j takes two positions, so two wide
	 * characters fill a run of 4.
	 */
	public final int countMatching(int from, int j, String logValue) 
	{
		char bufferC = buffer[from];
		int pos;
		
		for (pos = from; pos < filledLength && bufferC == buffer[pos]; pos++)
		{
			if (j < logValue.length() && DisplayWidth.isDbcsEnabled() && isTextType())
			{
				boolean isASCII = DisplayWidth.isSingleWidth(logValue.charAt(j));
				j++;
				
				// a double-width character takes two positions of the buffer
				if (!isASCII) 
				{
					pos++;
				}
			}
		}
		
		return pos - from;
	}

	/**
	 * @return true when the picture has double width (DBCS) positions
	 */
	public final boolean isDoubleByteFormat() {
		// Only the filled part within buffer is checked, because filledLength can exceed buffer
		// length.
		for (int i = 0; i < filledLength && i < buffer.length; i++)
			if (buffer[i] >= 28 && buffer[i] <= 31)
				return true;
		return false;
	}

	/**
	 * @return true when the position is a literal of the picture and the character is that literal
	 */
	public final boolean matchesAutoMask(int pos, char ch) {
		return pos >= 0 && pos < filledLength && isDisplayable(pos) && buffer[pos] == ch;
	}

	/**
	 * @return true for the pictures (date, time) whose typed value is checked as a whole once complete
	 */
	public final boolean needsValidation() {
		return type == DataType.DATE || type == DataType.TIME;
	}

	/**
	 * @return the symbols and literals of the picture, as long as it is filled
	 */
	public final String getMask() {
		// filledLength may exceed buffer length, so the length is clamped.
		return new String(buffer, 0, Math.min(filledLength, buffer.length));
	}

	public final int getMaskLength() {
		return filledLength;
	}

	/**
	 * @return the number of positions the user can fill
	 */
	public final int getMaxLength() {
		return length;
	}

	/**
	 * @return true when the position holds a literal, which the editor writes by itself
	 */
	public final boolean isAutoMask(int pos) {
		return pos >= 0 && pos < filledLength && pos < buffer.length && buffer[pos] > 31;
	}

	/**
	 * @return true when the text is typed freely rather than position by position: a number, or a
	 *         picture of "any character" positions only
	 */
	public final boolean isUnmaskedEdit() {
		return type == DataType.NUMERIC || (filledLength > 0 && isSingleRun());
	}

	public final boolean getHour12() {
		return hour12;
	}

	
	/**
	 * Checks whether the character fits the width rule of the symbol at the given position;
	 * for symbol 29 the trailing character decides which width is expected.
	 */	
	public final boolean canShowChar(char ch, char trail, int pos)
	{
		
		// Symbols other than 28 to 31 accept any character. For 29, a zero trail accepts any
		// character.
		boolean isOk = true;
		
		switch(buffer[pos])
		{
		case 28:
		case 30:
		{
			isOk = !DisplayWidth.isSingleWidth(ch);
		break; 
		}
		case 29:
		{
			if (trail != 0) 
			{ 
				if (DisplayWidth.isSingleWidth(trail))
					isOk = DisplayWidth.isSingleWidth(ch);
				else
					isOk = !DisplayWidth.isSingleWidth(ch);
			}
		break; 
		}
		case 31:
		{
			isOk = DisplayWidth.isSingleWidth(ch);
		break; 
		}
		}
		
		return isOk;
	}
	
	/**
	 * Returns true if the symbol at the given position is a literal character.
	 * A position outside the picture length is checked at position 0.
	 */
	public final boolean isDisplayable(int pos)
	{
		// The range check uses length, the measured size, and not filledLength.
		if (pos < 0 || pos >= length)
			pos = 0;
		return buffer[pos] > 31;  // mask symbols are 31 and below
	}
	
	public final boolean hasTypeAt(int i, int symbol)
	{
		return (buffer[i] == symbol);
	}
	
	/**
	 * Keeps sign, operator, space and separator characters; any other character becomes the null character.
	 * @param ch
	 * @return
	 */
	public final char normalizeSymbol(char ch)
	{
		char decimalSeperator = localeSettings.getDecimalSeparator();	
		
		switch (ch)
		{
			case '+':
			case '-':
			case '*':
			case '/':
			case ' ':
				break;
			default:
				if (ch != decimalSeperator && ch != localeSettings.getThousandsSeparator())
				{
					ch = 0;
				}
				break;
		}
		
		return ch;
	}
	
	/**
	 * Same run count as countMatching, but every position counts as one.
	 */
	public final int countRun(int pos)
	{
		char bufferC = buffer[pos];
		int fillLen = filledLength;
		int i;
		
		for (i = pos; i < fillLen; i++)
		{
			if (bufferC != buffer[i])
				break;
		}
		
		return i - pos;
	}
	
	public final boolean getNegativeSign() {
		return negativeSign;
	}

	/**
	 * Code 4 marks digit and '#' positions, as well as the prefix and suffix places of a numeric
	 * picture.
	 */
	public final boolean isPlaceholderAt(int pos)
	{
		return pos < buffer.length && buffer[pos] == 4;
	}

	public final boolean getThousandsSep()
	{
		return thousandsSep;
	}


	public final boolean getLeadingMark()
	{
		return leadingMark;
	}

	public final boolean getPadEnabled()
	{
		return padEnabled;
	}
	
	public final char getPadChar()
	{
		return padChar;
	}
	
	public final boolean getBlankWhenZero()
	{
		return blankWhenZero;
	}
	
	public final char getBlankChar()
	{
		return blankChar;
	}
	
	public final boolean getTimeMarker()
	{
		return timeMarker;
	}

	public final boolean getAlphaAllowed()
	{
		return alphaAllowed;
	}

	public final boolean getDecimalPoint()
	{
		return decimalPoint;
	}

	public final int getLiteralLength()
	{
		return literalLength;
	}

	protected final int getIntegerDigits()
	{
		return integerDigits;
	}
	
	public final int getFractionDigits()
	{
		return fractionDigits;
	}

	public final int getDisplayLength()
	{
		return displayLength;
	}

	public final int getFilledLength()
	{
		return filledLength;
	}

	public final int getLength()
	{
		return length;
	}

	public final boolean getStartsWithDecimal()
	{
		return startsWithDecimal;
	}

	public final String getPrefixText() {
		return prefixText.toString();
	}
	public final String getSuffixText() {
		return suffixText.toString();
	}
	public final String getNegativePrefix() {
		return negativePrefix.toString();
	}
	public final String getNegativeSuffix() {
		return negativeSuffix.toString();
	}
	/**
	 * Includes positions past filledLength, such as the spare separator places of a numeric
	 * picture.
	 */
	public final String getBufferText() {
		return new String(buffer);
	}
	
	public final String getPattern() {
		return new String(pattern);
	}
	
	public final DataType getType() {
		return type;
	}
	
	public final int getSeparatorCode()
	{
		return separatorCode;
	}
	
	@Override
	public String toString()
	{
		return "{Picture: " + new String(pattern) + "}";
	}

}
