/*
 * Measures and edits strings by display columns, where a char up to '~' or in U+FF61–U+FF9F takes
 * one column and any other char takes two. The default locale's language is read once at class
 * load to pick a charset and set the double-width flags. displayWidth, columnOf and convertIndex
 * use the two-column weight only when that mode is on, while locateColumn, findSpan, tailByWidth
 * and padToWidth always use it. The cutting, deleting, replacing and inserting methods build on
 * locateColumn and findSpan. They turn any half of a double-width char cut at an edge into a
 * space, so column counts are kept.
 */
package com.torrazo.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class DisplayWidth {
	/**
	 * Charset used by paddedLength, byteToString and firstByte; stays UTF-16 unless the locale
	 * language is one of the three checked.
	 */
	private static String charsetName = "UTF-16";
	private static boolean japaneseMode = false;
	private static boolean chineseMode = false;
	private static boolean koreanMode = false;
	private static boolean dbcsEnabled = false;

	static {
		// Runs once at class load, so a later change of the default locale has no effect; any
		// other language keeps UTF-16 and no double-width mode.
		String iso3ExtraLanguage = Locale.getDefault().getISO3Language();
		if (iso3ExtraLanguage.equals("jpn")) {
			DisplayWidth.japaneseMode = true;
			DisplayWidth.charsetName = "Shift_JIS";
		} else if (iso3ExtraLanguage.equals("kor")) {
			DisplayWidth.koreanMode = true;
			DisplayWidth.charsetName = "euc-kr";
		} else if (iso3ExtraLanguage.equals("chi") || iso3ExtraLanguage.equals("zho")) {
			DisplayWidth.chineseMode = true;
			DisplayWidth.charsetName = "big5";
		}
		
		DisplayWidth.dbcsEnabled = japaneseMode || chineseMode || koreanMode;
	}

	public static final int displayWidth(final String text) {
		// Without double-width mode the result equals text.length().
		return widthOfPrefix(text, text.length());
	}

	/**
	 * Returns the 1-based column of the first occurrence of symbol, or 0 when symbol is empty or
	 * absent; in double-width mode, "ab漢c" and "c" give 1+1+2 columns before it, so 5.
	 */
	public static int columnOf(final String template, final String symbol) {
		if (symbol.length() == 0) {
			return 0;
		} else {
			final int pos = template.indexOf(symbol);
			if (pos < 0) {
				return 0;
			} else {
				return widthOfPrefix(template, pos) + 1;
			}
		}
	}

	public static int paddedLength(final String target, final String effectiveTarget, int resultDisplayWidth, final boolean isAlphaNumericType) {
		// A negative width yields 0; a larger one is capped to target's char count because it is
		// used as a substring end.
		if (resultDisplayWidth < 0) {
			return 0;
		}

		// protect from cases when resultDisplayWidth greater than the number of characters in original source
		if (resultDisplayWidth > target.length()) {
			resultDisplayWidth = target.length();
		}

		final int delta = displayWidth(target) - displayWidth(effectiveTarget);
		String text = effectiveTarget;
		// Pads effectiveTarget with one space per column it falls short of target.
		if (delta > 0) {
			final StringBuilder paddedText = new StringBuilder(text);
			for (int i = delta; i > 0; --i) {
				paddedText.append(' ');
			}
			text = paddedText.toString();
		}

		byte[] prefix = null;
		try {
			String targ = target.substring(0, resultDisplayWidth);
			
			// The byte length of the first resultDisplayWidth chars of target, in the locale
			// charset, is the column count text is cut to.
			prefix = targ.getBytes(charsetName);
		} catch (final UnsupportedEncodingException exception) {
			exception.printStackTrace();
		}

		final String dest = truncateToWidth(text, prefix.length);
		int len = dest.length();
		
		// For non-alphanumeric fields, a trailing space added for a cut double-width char is not
		// counted: "a漢" cut to 2 columns gives "a ", and since text holds '漢' at index 1 the
		// length drops to 1.
		if(!isAlphaNumericType && len>0 && dest.charAt(len-1)==' ' && text.charAt(len-1)!=' ')
			--len;
		
		return len; 
	}

	/**
	 * Finds the char holding 0-based column columnIndex, a negative column being read as 0;
	 * isSplit marks a column that is that char's second half.
	 */
	public static final ColumnPosition locateColumn(final String text, final int columnIndex) {
		final int len = text.length();
		final int targetWidth = (columnIndex >= 0) ? columnIndex : 0;
		int pos;
		int currentWidth = 0;
		boolean midFlag = false;

		for (pos = 0; pos < len; pos++) {
			final char c = text.charAt(pos);
			final int incr = (c <= '~' || '\uff61' <= c && c <= '\uff9f') ? 1 : 2;
			currentWidth += incr;

			// In "a漢b", column 2 stops at 漢 (sum 3) with 2+1 == 3, giving index 1 split; column 1
			// gives index 1 unsplit.
			if (targetWidth < currentWidth) {
				midFlag = (incr == 2 && targetWidth + 1 == currentWidth);
				break;
			}
		}

		int effectiveIndex = pos;
		
		// The column lies past the text; width then holds the total columns, which callers use to
		// pad.
		if (pos >= len) {
			effectiveIndex = -1;
		}

		final ColumnPosition result = new ColumnPosition();
		if (effectiveIndex < 0) {
			result.isBeyondEnd = true;
			result.width = currentWidth;
		} else {
			result.index = effectiveIndex;
			result.isSplit = midFlag;
		}
		return result;
	}

	/**
	 * Decodes the low byte of value in the locale charset; an unsupported charset gives "".
	 */
	public static String byteToString(final int value) {
		final byte[] bytes = {(byte) value};
		String result = "";
		try {
			result = new String(bytes, charsetName);
		} catch (final UnsupportedEncodingException exception) {
		}
		return result;
	}

	/**
	 * pos is a 0-based column here, unlike in deleteColumns and replaceColumns.
	 */
	public static final String substringByColumns(String text, final int pos, final int width) {
		if (width > 0 && text != null && text.length() > 0) {
			final ColumnSpan span = findSpan(text, pos, width);
			// A null span, one starting in the first char with the text ending before pos+width,
			// leaves the text whole.
			if (span != null) {
				if (span.end <= 0) {
					text = "";
				} else {
					String result;
					if (span.start >= span.end) {
						result = "";
					} else {
						result = text.substring(span.start, span.end);
					}

					// halves of cut DBCS characters on either edge become spaces
					if (span.leadingSpace && span.trailingSpace) {
						result = " " + result + " ";
					} else if (span.leadingSpace) {
						result = " " + result;
					} else if (span.trailingSpace) {
						result = result + " ";
					}
					text = result;
				}
			}
		} else {
			text = "";
		}
		return text;
	}

	/**
	 * Inserts overlayString, cut or space-padded to overlayWidth columns, before 1-based column
	 * insertPoint; the field text from that column on follows the overlay. "abc", "XY", 2, 3 gives
	 * "aXY bc".
	 */
	public static String overlayText(final String fieldContent, final String overlayString, final int insertPoint, final int overlayWidth) {
		String result = (fieldContent != null) ? fieldContent : "";
		if (fieldContent != null && overlayString != null && overlayWidth > 0) {
			final ColumnPosition fieldColumnPos = locateColumn(fieldContent, insertPoint - 1);
			final ColumnPosition overlayColumnPos = locateColumn(overlayString, overlayWidth);

			final StringBuilder builder = new StringBuilder();
			// A field narrower than insertPoint-1 columns is padded with spaces up to that column.
			if (fieldColumnPos == null || fieldColumnPos.isBeyondEnd) {
				builder.append(fieldContent);
				for (int i = fieldColumnPos.width; i < insertPoint - 1; i++) {
					builder.append(' ');
				}
			} else {
				if (fieldColumnPos.index > 0) {
					builder.append(fieldContent.substring(0, fieldColumnPos.index));
				}
				if (fieldColumnPos.isSplit) {
					builder.append(' ');
				}
			}

			if (overlayColumnPos == null || overlayColumnPos.isBeyondEnd) {
				builder.append(overlayString);
				for (int i = overlayColumnPos.width; i < overlayWidth; i++) {
					builder.append(' ');
				}
			} else {
				if (overlayColumnPos.index > 0) {
					builder.append(overlayString.substring(0, overlayColumnPos.index));
				}
				if (overlayColumnPos.isSplit) {
					builder.append(' ');
				}
			}

			if (fieldColumnPos != null && !fieldColumnPos.isBeyondEnd) {
				int start = fieldColumnPos.index;
				final int end = fieldContent.length();
				// The split char's first half became a space before the overlay; its second half
				// becomes one here and the char is skipped.
				if (fieldColumnPos.isSplit) {
					start++;
					builder.append(' ');
				}
				if (start < end) {
					builder.append(fieldContent.substring(start, end));
				}
			}

			result = builder.toString();
		}

		return result;
	}
	
	public static final boolean isDbcsEnabled() {
		return dbcsEnabled;
	}

	/**
	 * text must have at least prefixLength chars.
	 */
	private static final int widthOfPrefix(final String text, final int prefixLength) {
		int length = prefixLength;
		
		if(DisplayWidth.isDbcsEnabled()) {
			length = 0;
			for (int i = 0; i < prefixLength; i++) {
				final char c = text.charAt(i);
				length += (c <= '~' || '\uff61' <= c && c <= '\uff9f') ? 1 : 2;
			}
		}

		return length;
	}

	public static final boolean isSingleWidth(final char c) {
		return (c <= '~' || '\uff61' <= c && c <= '\uff9f');
	}

	/**
	 * Returns the first byte, 0 to 255, of the first char in the locale charset, or 0 if the
	 * charset is unsupported; empty text makes substring throw.
	 */
	public static int firstByte(final String text) {
		int result = 0;
		try {
			final byte[] temp = text.substring(0, 1).getBytes(charsetName);
			result = temp[0] & 0xff;
		} catch (final UnsupportedEncodingException exception) {
		}

		return result;
	}

	public static int fitPosition(final String front, final String rear) {
		final int delta = displayWidth(rear) - displayWidth(front);
		// When rear is wider, paddedLength adds no padding and returns how many chars of rear fit
		// the byte length of front.
		return (delta > 0) ? paddedLength(front, rear, front.length(), false) : rear.length();
	}

	/**
	 * "a漢b" cut to 2 columns gives "a "; text no wider than width is returned as is.
	 */
	public static String truncateToWidth(final String text, final int width) {
		if (width <= 0 || text == null || text.length() <= 0) {
			return "";
		}

		final ColumnPosition columnIndex = locateColumn(text, width);
		if (columnIndex == null || columnIndex.isBeyondEnd) {
			return text;
		}

		String result = "";

		if (columnIndex.index <= 0) {
			result = "";
		}
		else {
			result = text.substring(0, columnIndex.index);
		}

		if (columnIndex.isSplit) {
			result += " ";
		}

		return result;
	}
	
	/**
	 * pos is 1-based and negative means 1. A pos past the end, or width <= 0, leaves text
	 * unchanged. A span from the first char that runs past the end deletes everything.
	 */
	public static String deleteColumns(String text, int pos, final int width) {
		if(text == null)
			return "";
		
		if (width > 0) {
			if (pos < 0) {
				pos = 1;
			}
			pos--;

			// let findSpan determine if exists span with length 'width' that start from position 'pos' in 'text' 
			final ColumnSpan span = findSpan(text, pos, width);
			if (span == null) {
				text = "";
			}
			else {
				final StringBuilder builder = new StringBuilder();
				// With leadingSpace, span.start is already past the cut char, so start-1 drops it
				// and a space stands for its kept first half.
				builder.append(text.substring(0, span.leadingSpace ? span.start - 1 : span.start));
				
				// if needed, substitute the deleted half of left DBCS character with a space character 
				if (span.leadingSpace)
					builder.append(' ');
				
				// "漢字ab" with pos 2 and width 2 turns both halves into spaces: "  ab", still 4
				// columns.
				int p = span.end;
				final int roof = text.length();
				
				// if needed, substitute the deleted half of right DBCS character with a space character 
				if (span.trailingSpace) {
					builder.append(' ');
					++p;
				}
				
				if (p < roof) {
					builder.append(text.substring(p, roof));
				}

				text = builder.toString();
			}
		}

		return text;
	}
	
	/**
	 * A shorter replaceText is not padded. If width <= 0 or replaceText is empty or null, text is
	 * returned.
	 */
	public static String replaceColumns(String text, String replaceText, int pos, final int width) {
		if(text == null)
			return "";
		
		if (width > 0 && replaceText != null && replaceText.length() != 0) {
			if (pos < 0) {
				pos = 1;
			}
			pos--;
			// let findSpan determine if exists span with length 'width' that start from position 'pos' in 'text'
			final ColumnSpan span = findSpan(text, pos, width);

			ColumnPosition replaceTextColumn = null;
			replaceTextColumn = locateColumn(replaceText, width);
			
			// A span from the first char that runs past the end yields replaceText alone, with no
			// space for a split last char.
			if (span == null) {
				if (replaceTextColumn != null && !replaceTextColumn.isBeyondEnd) {
					// if 'text' do not contains span with length 'width' that start from location 'pos'
					// -> the result is 'replaceText' cut to 'width' columns
					replaceText = replaceText.substring(0, replaceTextColumn.index);
				}
			} else {
				final StringBuilder builder = new StringBuilder();
				builder.append(text.substring(0, span.leadingSpace ? span.start - 1 : span.start));
				
				// if needed, substitute the deleted half of left DBCS character with a space character 
				if (span.leadingSpace)
					builder.append(' ');
				
				if (replaceTextColumn == null || replaceTextColumn.isBeyondEnd) {
					builder.append(replaceText);
				} else {
					builder.append(replaceText.substring(0, replaceTextColumn.index));
					
					// if needed, substitute the cut half of the replacement's last DBCS character with a space character 
					if (replaceTextColumn.isSplit)
						builder.append(' ');
				}
				
				int p = span.end;
				final int roof = text.length();
				
				// if needed, substitute the deleted half of right DBCS character with a space character 
				if (span.trailingSpace) {
					builder.append(' ');
					++p;
				}
				
				if (p < roof)
					builder.append(text.substring(p, roof));

				replaceText = builder.toString();
			}
		} else {
			replaceText = text;
		}

		return replaceText;
	}

	public static final boolean isJapanese() {
		return japaneseMode;
	}

	public static boolean isAsciiDigit(final char c) {
		return ('0' <= c && c <= '9');
	}

	// finds the characters covering 'width' columns from column 'pos'; null when the span starts at 0 and runs past the end
	private static final ColumnSpan findSpan(final String str, int pos, final int width) {
		final int len = str.length();
		// Span covers columns [lft, rgt); start is the first char reaching past lft, and pos
		// becomes the exclusive end, the first char reaching past rgt.
		final int lft = (pos >= 0) ? pos : 0;
		final int rgt = lft + width;

		int i = 0;
		int start = -1;
		boolean left = false;
		boolean right = false;
		int currentWidth = 0;
		boolean waiting = true;
		
		for (i = 0; i < len; i++) {
			final char c = str.charAt(i);
			final int incr = (c <= '~' || '\uff61' <= c && c <= '\uff9f') ? 1 : 2;
			currentWidth += incr;

			if (waiting && lft < currentWidth) {
				// lft on a second half moves start to the next char and records leadingSpace.
				if (incr == 2 && lft == currentWidth - 1) {
					start = i + 1;
					left = true;
				} else {
					start = i;
				}

				waiting = false;
			}

			if (!waiting && rgt < currentWidth) {
				// the right edge cuts a DBCS character in half
				right = (incr == 2 && rgt == currentWidth - 1);
				pos = i;
				break;
			}
		}

		if (i >= len) {
			pos = -1;
		}

		final ColumnSpan result;
		// lft lies past the text, so the span is empty at len and callers leave text as is.
		if (start < 0) {
			result = new ColumnSpan();
			result.end = result.start = len;
		} else {
			if (pos < 0) {
				if (start == 0) {
					return null;
				}

				// "ab漢" from 0 with width 3 breaks at 漢 (3 == 4-1), so end 2 with trailingSpace.
				pos = len;
			}

			result = new ColumnSpan();
			result.start = start;
			result.end = pos;
			result.leadingSpace = left;
			result.trailingSpace = right;
		}
		return result;
	}

	/**
	 * Walks back from the end: an exact fit gives that suffix, and a double-width overshoot gives
	 * a space plus the chars after it, so "漢ab" with width 3 is " ab".
	 */
	public static String tailByWidth(final String text, final int width) {
		if (width <= 0 || text == null) {
			return "";
		} else {
			final int len = text.length();
			if (text.length() <= 0) {
				return "";
			} else {
				String result = text;
				int pos = 0;
				int currentWidth = 0;
				for (pos = len - 1; pos >= 0; pos--) {
					final char c = text.charAt(pos);
					currentWidth += (c <= '~' || '\uff61' <= c && c <= '\uff9f') ? 1 : 2;
					if (currentWidth == width) {
						result = text.substring(pos, len);
						break;
					} else if (currentWidth > width) {
						result = " " + text.substring(pos + 1, len);
						break;
					}
				}
				return result;
			}
		}
	}

	/**
	 * Counts chars, not columns; pos is 1-based, with 0 and negatives meaning the start, so
	 * "abcdef", "XY", 3, 2 give "abXYef".
	 */
	public static String spliceColumns(final String source, final String text, int pos, int width) {
		final StringBuilder target = new StringBuilder();
		
		if(pos < 0)
			pos = 0;
		
		if(pos >= 1)
			pos -= 1;
		
		if(width < 0)
			width = 0;

		target.append(source.substring(0, Math.min(pos, source.length())));
		for(int i = pos - source.length() ; i > 0 ; i--)
			target.append(' ');
		
		target.append(text.substring(0, Math.min(width, text.length())));
		if(source.length() - (pos + width) > 0)
			target.append(source.substring(pos + width));
		for(int i = width - text.length() ; i > 0 ; i--)
			target.append(' ');
		
		return target.toString();
	}

	public static final boolean isKorean() {
		return koreanMode;
	}

	public static boolean isArithmeticSymbol(final char c) {
		switch (c) {
		case '+':
		case '-':
		case '*':
		case '/':
		case '.':
		case ',':
			return true;
		default:
			return false;
		}
	}

	public static final String getCharsetName() {
		return charsetName;
	}

	/**
	 * Copies chars until one would overflow, then pads with spaces to exactly destDisplayWidth:
	 * "a漢b" to 2 gives "a ". Width+1 slots suffice since each char takes at least one column.
	 */
	public static String padToWidth(final String str, final int destDisplayWidth) {
		if (str == null || destDisplayWidth <= 0)
			return "";

		final char[] temp = new char[destDisplayWidth + 1];

		final int len = str.length();
		int i = 0;
		int currentWidth = 0;
		for (; i < len; i++) {
			final char c = str.charAt(i);
			final int incrWidth = (c <= '~' || '\uff61' <= c && c <= '\uff9f') ? 1 : 2;
			if (currentWidth + incrWidth > destDisplayWidth)
				break;

			temp[i] = c;
			currentWidth += incrWidth;
		}

		final int paddedCount = i + (destDisplayWidth - currentWidth);
		for (; i < paddedCount; i++) {
			temp[i] = ' ';
		}

		return new String(temp, 0, paddedCount);
	}

	/**
	 * This, isEnabled, isDbcs, isMultiByte and isStrictCharCheck each return the locale-wide
	 * double-width flag.
	 */
	public static boolean isDoubleByteMode() {
		return isDbcsEnabled();
	}

	public static boolean isEnabled() {
		return isDbcsEnabled();
	}

	public static boolean isDbcs() {
		return isDbcsEnabled();
	}

	public static boolean isMultiByte() {
		return isDbcsEnabled();
	}

	/** characters are checked for their width only where double-byte text is in use */
	public static boolean isStrictCharCheck() {
		return isDbcsEnabled();
	}

	/** Japanese text is typed through an input method that composes it */
	public static boolean isImeMode() {
		return japaneseMode;
	}

	public static boolean isHalfWidth(final char c) {
		return isSingleWidth(c);
	}

	/** an ASCII or a full-width digit */
	public static boolean isNumericChar(final char c) {
		return isAsciiDigit(c) || ('\uff10' <= c && c <= '\uff19');
	}

	public static int getWidth(final String text) {
		return displayWidth(text);
	}

	public static int getLength(final String text) {
		return displayWidth(text);
	}

	public static int getDisplayLength(final String text) {
		return displayWidth(text);
	}

	public static String truncate(final String text, final int width) {
		return truncateToWidth(text, width);
	}

	/**
	 * The index in dest of the character at the display column where index is in source; a column in the
	 * second half of a double-width character gives that character, or the next one when roundUp.
	 */
	public static int convertIndex(final String source, final String dest, final int index, final boolean roundUp) {
		// The clamped source index becomes a column via widthOfPrefix, which depends on the mode,
		// and is then located in dest with locateColumn, which does not.
		final int column = widthOfPrefix(source, Math.min(Math.max(index, 0), source.length()));
		final ColumnPosition pos = locateColumn(dest, column);
		// A column past dest maps past its end by the missing columns: dest "a" and column 2 give
		// 1 + 1 = 2.
		if (pos.isBeyondEnd)
			return dest.length() + Math.max(0, column - pos.width);
		return (pos.isSplit && roundUp) ? pos.index + 1 : pos.index;
	}

	public static String fitToLength(final String text, final int width) {
		return padToWidth(text, width);
	}
}
