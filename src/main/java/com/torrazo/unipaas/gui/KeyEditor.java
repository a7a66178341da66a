/*
 * Turns key codes from an edit control into edits of its text, following a Picture mask whose auto
 * positions the caret skips over. processKey reads the control's selection into an EditState and
 * dispatches on the key code. Each handler then does one of three things: forwards a key-macro
 * string through FormBridge, moves the selection through ClientManager, or edits state.text and
 * writes it back with setText. In masked mode insertChar and deleteRange keep characters inside
 * non-auto mask positions. In double-byte mode the alignIndex helpers convert between text indices
 * and mask indices. prepareEdit runs before an edit so that a default value still on show is
 * swapped in first.
 */
package com.torrazo.unipaas.gui;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.unipaas.management.gui.ValidationDetails;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.DataType;
import com.torrazo.util.DeviceInfo;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.KeyPressInfo;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.Priority;
import com.torrazo.util.RtfParser;
import com.torrazo.util.StringUtil;

import java.util.Hashtable;

public class KeyEditor
{
	/**
	 * Maps key codes to key-macro strings, filled once by initKeyMap and read only through
	 * getSpecialKeyText. The raw Hashtable means values must be cast back to String.
	 */
	private Hashtable keyMap;

	public KeyEditor()
	{
		keyMap = new Hashtable();
		initKeyMap();
	}

	/**
	 * Converts a text index into state.text to a mask index, but only when double-byte mode is on
	 * and the picture is a double-byte format. Otherwise, and always for index 0 or a null text, i
	 * comes back unchanged. The text comes before the mask in the convertIndex arguments here, the
	 * reverse of alignIndexLeftInBuffer.
	 */
	private int adjustIndexForFormat(ControlBase control, EditState state, int i)
	{
		if (i > 0 && DisplayWidth.isDoubleByteMode())
		{
			Picture picture = control.getPicture();
			if (picture.isDoubleByteFormat() && state.text != null)
			{
				StringBuilder displayString = new StringBuilder(state.text.toString());
				i = DisplayWidth.convertIndex(displayString.toString(), picture.getMask(), i, false);
			}
		}
		return i;
	}

	/**
	 * Walks the mask from start and the text from startIndex in step, while both are in range and
	 * the mask position is auto. It returns how many text characters matched those auto positions,
	 * and stops at the first non-auto position. A single mismatch resets i to start, so the result
	 * is 0 rather than a partial count. Example: auto positions 0 and 1 with both characters
	 * matching give 2; a mismatch at the second gives 0.
	 */
	private int countMatchingChars(Picture picture, int start, StringBuilder text, final int startIndex)
	{
		int i, textPos;
		textPos = startIndex;
		for (i = start; i < picture.getMaskLength() && textPos < text.length() && picture.isAutoMask(i); i++, textPos++)
		{
			if (!picture.matchesAutoMask(i, text.charAt(textPos)))
			{
				i = start;
				break;
			}
		}
		i -= start;
		return i;
	}

	// counts the digits typed after the decimal separator
	private int countSeparators(StringBuilder text, Picture picture, int endIdx)
	{
		int cnt = 0;
		final char DecimalPoint = ClientManager.getEnvironment().getDecimalSeparator();
		int firstSeparator = -1;
		for (int i = 0; i < endIdx; i++)
		{
			if (picture.hasTypeAt(i, 4) && DisplayWidth.isNumericChar(text.charAt(i)))
			{
				if (firstSeparator >= 0)
					cnt++;
				else if (text.charAt(i) == DecimalPoint)
					firstSeparator = i;
			}
		}
		return cnt;
	}

	/**
	 * Rich-edit controls receive the macro that keyMap holds for 239; any other control copies
	 * through ClientManager. Both paths return EDIT_CONTINUE.
	 */
	private EditResult handleCopy(ControlBase control)
	{
		EditResult result = EditResult.EDIT_CONTINUE;
		if (control.isRichEdit())
			result = sendKeyMacro(control, 239);
		else
			ClientManager.copyToClipboard(control, null);
		return result;
	}

	/**
	 * A key code with no entry in keyMap sends nothing, yet still reports EDIT_CONTINUE.
	 */
	private EditResult sendKeyMacro(ControlBase control, int key)
	{
		String text = getSpecialKeyText(key);

		if (text != null)
			FormBridge.sendKeys(control, control.getDisplayLine(true), text, false);

		return EditResult.EDIT_CONTINUE;
	}

	private EditResult setSelection(ControlBase control, int startIndex, int endIndex)
	{
		ClientManager.setEditSelection(control, startIndex, endIndex, -1);
		return EditResult.EDIT_CONTINUE;
	}

	/**
	 * Uses state.end + 1, so with a selection the caret lands one past the selection's end.
	 * positionCaret then moves it past any auto positions.
	 */
	private EditResult moveCaretForward(ControlBase control, EditState state)
	{
		Picture picture = control.getPicture();
		positionCaret(control, picture, state.end + 1);
		return EditResult.EDIT_CONTINUE;
	}

	/**
	 * Only the first character of txt is used; null txt, a read-only control or a failed
	 * prepareEdit leave everything unchanged. Rich-edit controls are only flagged as modified,
	 * with no text change here.
	 */
	private EditResult insertText(ControlBase control, EditState state, String txt)
	{
		Picture picture = control.getPicture();

		EditResult result = EditResult.EDIT_CONTINUE;
		int endIdx;
		char ch;

		if (txt != null)
		{
			if (control.isModifiable())
			{
				if (prepareEdit(state, control))
				{
					if (control.isRichEdit())
						control.setModified(true);
					else
					{
						endIdx = alignIndexLeft(control, state.start);
						// The caret, converted to a mask index, must lie before the picture's
						// maximum length, unless the edit is unmasked.
						if (endIdx < picture.getMaxLength() || picture.isUnmaskedEdit())
						{
							if (state.text == null)
								state.text = new StringBuilder(getDisplayText(control));
							// An empty text cannot hold a selection, so any selection is collapsed
							// to 0.
							if (state.text.length() == 0)
							{
								if (state.start > 0 || state.end > 0)
								{
									state.start = 0;
									state.end = 0;
								}
							}
							if (state.start == state.end)
							{
								// With a collapsed caret and nothing selected, end is widened by
								// one so the typed character replaces the next one rather than
								// being inserted. Example: caret at 2 in "abcd" gives the range
								// 2..3, and 'c' is replaced.
								if (!ClientManager.hasSelectedText())
								{
									// No selected characters, set Start to End+1 (the selection will contain the "next" character)
									if (state.end < state.text.length())
										state.end++;

									if (control.isMultiline())
									{
										// skip over a line break
										if (state.end < state.text.length())
										{
											ch = state.text.charAt(state.end);
											if (ch == '\n')
												state.end++;
										}
									}
								}
							}

							// deleteRange receives the typed character so it can reject it before
							// anything is erased. Only a successful clear of the range lets
							// insertChar run.
							if ((state.start == state.end) || (deleteRange(txt.charAt(0), control, state, true)))
							{
								// process & send GUI events

								if (insertChar(txt.charAt(0), control, state))
									positionCaret(control, picture, state.start);
							}

							// Auto-skip is only evaluated when the picture allows alpha
							// characters; otherwise the result stays EDIT_CONTINUE.
							if (picture.getAlphaAllowed())
								result = handleAutoSkip(state, control);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * deleteNextChar true removes the character after the caret; false removes the one before it,
	 * skipping back over auto mask positions.
	 */
	private EditResult deleteAtCaret(ControlBase control, EditState state, boolean deleteNextChar)
	{
		EditResult result;
		if (!control.isModifiable())
			result = EditResult.EDIT_CONTINUE;
		else if (!prepareEdit(state, control))
			result = EditResult.EDIT_CONTINUE;
		else
		{
			int leftIndex;

			if (state.text == null)
				state.text = new StringBuilder(getDisplayText(control));
			else if (state.text.length() == 0)
			{
				StringBuilder displayString = new StringBuilder(state.text.toString());
				setText(control, new String(displayString.toString()));
			}

			if (state.start == state.end)
			{
				// no text selection; move caret back or forward
				if (deleteNextChar)
				{
					if (state.start < state.text.length())
						state.end = state.start + 1;
				}
				else
				{
					// Backspace searches left from the previous position for a non-auto position.
					// If every earlier position is auto, leftIndex ends below 0 and nothing is
					// selected or deleted. Example: caret 3 with position 2 auto and 1 not, in
					// single-byte mode, selects 1..2.
					if (state.start > 0)
					{
						// find first non-auto character and put cursor there
						leftIndex = alignIndexLeft(control, state.start - 1);
						while (leftIndex >= 0 && control.getPicture().isAutoMask(leftIndex))
							leftIndex--;
						if (leftIndex >= 0)
						{
							state.start = alignIndexRight(control, leftIndex);
							state.end = state.start + 1;
						}
					}
				}
			}

			if (state.start != state.end)
				deleteRange((char) 0, control, state, deleteNextChar);

			result = EditResult.EDIT_CONTINUE;

		}
		return result;
	}

	private String getSpecialKeyText(int key)
	{
		return (String) keyMap.get(key);
	}

	/**
	 * Each code here matches a case in processKey or handleCopy/overwriteText that passes the same
	 * code to sendKeyMacro.
	 */
	private void initKeyMap()
	{
		putKeyMapping(44, "{RIGHT}");
		putKeyMapping(43, "{LEFT}");
		putKeyMapping(49, "{UP}");
		putKeyMapping(50, "{DOWN}");
		putKeyMapping(59, "{DELETE}");
		putKeyMapping(60, "{BACKSPACE}");
		putKeyMapping(51, "{PGUP}");
		putKeyMapping(52, "{PGDN}");
		putKeyMapping(61, "{ENTER}");
		putKeyMapping(239, "^(C)");
		putKeyMapping(240, "^(V)");
	}

	private void putKeyMapping(int key, String text)
	{
		keyMap.put(key, text);
	}

	private void handleExtended(ControlBase control, EditState state, KeyPressInfo simulatedKeyPress)
	{
		// simulated key presses are not processed
	}

	/**
	 * Unmasked edits place the caret exactly at startIndex. Masked edits convert to a mask index,
	 * advance past auto positions, and convert back. If every remaining position is auto, the
	 * caret ends at the mask's maximum length.
	 */
	private void positionCaret(ControlBase control, Picture picture, int startIndex)
	{
		// place caret at specified position
		if (picture.isUnmaskedEdit())
			ClientManager.setEditSelection(control, startIndex, startIndex, startIndex);
		else
		{
			startIndex = alignIndexLeft(control, startIndex);
			/* find first non auto character */
			while (startIndex < picture.getMaxLength() && picture.isAutoMask(startIndex))
				startIndex++;

			startIndex = alignIndexRight(control, startIndex);
			ClientManager.setEditSelection(control, startIndex, startIndex, startIndex);
		}
	}

	// inserts a character at the caret according to the picture
	private boolean insertChar(char ch, ControlBase control, EditState state)
	{
		boolean success = false;
		int successValue = 0;
		int absoluteIndex;
		char acceptedCh;
		int dblCountThreshold, i, j, dblCnt, dblIndex;

		Picture picture = control.getPicture();
		if (picture.isUnmaskedEdit())
		{
			// unmasked edit
			absoluteIndex = state.start;

			// The index is clamped into 0..length so StringBuilder.insert stays in range.
			if (absoluteIndex < 0)
				absoluteIndex = 0;
			if (absoluteIndex > state.text.length())
				absoluteIndex = state.text.length();
			// the picture's rule for the position applies here too (a number takes digits and its symbols only)
			acceptedCh = picture.applyCase(ch, absoluteIndex);
			// applyCase returns 0 for a character the picture rejects at this position; that
			// raises CHAR_NOT_ALLOWED.
			if (acceptedCh == 0)
			{
				ClientManager.writeErrorMessage(control.getForm(), MessageKeys.CHAR_NOT_ALLOWED, true);
				return success;
			}
			state.text.insert(absoluteIndex, acceptedCh);
		}
		else
		{
			// masked edit
			dblCountThreshold = picture.isDoubleByteFormat() && !DisplayWidth.isHalfWidth(ch) ? 1 : 0;
			absoluteIndex = alignIndexLeft(control, state.start);

			// Get next available character
			i = picture.getMaxLength();

			// Any break out of charPlaced leads to the shared tail that writes the text and
			// advances the caret; every return inside it reports failure.
			charPlaced:
			{
				// Scans from the caret toward the maximum length for the first non-auto position.
				// Every branch taken at that position either breaks or returns, so only one
				// position is ever tried.
				do
				{
					if (!picture.isAutoMask(absoluteIndex))
					{
						acceptedCh = picture.applyCase(ch, absoluteIndex);
						if (acceptedCh == 0)
						{
							ClientManager.writeErrorMessage(control.getForm(), MessageKeys.CHAR_NOT_ALLOWED, true);
							return success;
						}
						else
						{
							// isCharAllowed is consulted only when strict character checking or
							// IME mode is on.
							if ((!DisplayWidth.isStrictCharCheck() && !DisplayWidth.isImeMode()) || isCharAllowed(control, state, acceptedCh, absoluteIndex))
							{
								state.start = alignIndexRight(control, absoluteIndex);

								// A caret at the end of the text means an append, which needs room
								// in the mask. Example: max length 5 and index 4 allow a
								// single-width character (4+1 ≤ 5) but reject a full-width one
								// (4+2 > 5).
								if (state.start == state.text.length())
								{
									// attempt to append
									if (absoluteIndex + (1 + dblCountThreshold) <= picture.getMaxLength())
									{
										// we have room to append
										state.text.append(acceptedCh);
										break charPlaced;
									}
									return success;
								}
								else if (!DisplayWidth.isStrictCharCheck() || state.start <= state.text.length())
								{
									boolean appendMode;

									j = alignIndexLeft(control, state.start);

									// dblCnt is the length picture.countMatching reports for the
									// run starting at mask index j, and dblIndex is where that run
									// ends in the text.
									dblCnt = picture.countMatching(j, state.start, state.text.toString());

									// find remaining placeholder
									dblIndex = alignIndexRight(control, j + dblCnt);

									// Inserting inside the text works by shifting, not growing, so
									// the run must end in a spare space. A single-width character
									// needs one space; a full-width one needs two spaces and a run
									// of at least 2.
									if (dblIndex <= state.text.length())
									{
										// placeholder ends-up between chars

										if (dblCountThreshold == 0)
										{
											if (state.text.charAt(dblIndex - 1) != ' ' || dblCnt < 1)
											{
												return success;
											}
										}
										else
										{
											if (dblCnt < 2 || state.text.charAt(dblIndex - 1) != ' ' || state.text.charAt(dblIndex - 2) != ' ')
												return success;
										}
										appendMode = false;
									}
									else
									{
										// placeholder ends at the end of
										// string (we do not append spaces
										// here).

										if (alignIndexLeft(control, state.text.length()) + (1 + dblCountThreshold) > picture.getMaxLength())
										{
											return success;
										}
										appendMode = true;
									}

									if (dblCountThreshold == 0)
									{
										// A run longer than one position drops one trailing space
										// and inserts at the caret, shifting the run right by one
										// while its length stays fixed.
										if (dblCnt > 1)
										{
											if (state.start > state.text.length())
											{
												state.start = state.text.length();
											}
											if (appendMode)
											{
												if (state.start > state.text.length())
												{
													for (j = 0; j < state.start - state.text.length(); j++)
														state.text.append(' ');
												}
											}
											else
											{
												// this will remove a space
												state.text.delete(dblIndex - 1, dblIndex);
											}
											state.text.insert(state.start, acceptedCh);
											break charPlaced;
										}

										// Expand a space

										if (state.start > state.text.length())
										{
											dblIndex = (state.start - state.text.length()) + 1;
											for (j = 0; j <= dblIndex; j++)
												state.text.append(' ');
										}

										state.text.setCharAt(state.start, acceptedCh);

										break charPlaced;
									}

									// A full-width character in a run longer than two either
									// inserts (append mode) or removes two trailing spaces first,
									// keeping the run's length.
									if (dblCnt > 2)
									{
										if (appendMode)
										{
											if (state.start < state.text.length())
												state.text.insert(state.start, acceptedCh);
											else
												state.text.insert(state.text.length(), acceptedCh);
										}
										else
										{
											state.text.delete(dblIndex - 1, dblIndex);
											state.text.delete(dblIndex - 2, dblIndex - 1);
											state.text.insert(state.start, acceptedCh);
										}
										break charPlaced;
									}

									// For shorter runs one space is removed and the caret's
									// character is overwritten.
									state.text.delete(dblIndex - 1, dblIndex);
									state.text.setCharAt(state.start, acceptedCh);
									break charPlaced;
								}
								else
								{
									return success;
								}
							}
							else
							{
								return success;
							}
						} // end get accepted character
					}
				} while (++absoluteIndex < i);

				// Reached only when no non-auto position exists between the caret and the maximum
				// length.
				return success;
			}
		}

		// Common success path: the edited text is written to the control and the caret moves one
		// past the placed character, collapsing the selection.
		setText(control, new String(state.text.toString()));
		state.start++;
		state.end = state.start;
		successValue = 1;

		return successValue == 1;
	}

	// if ch == 0, just delete selected text
	private boolean deleteRange(char ch, ControlBase control, EditState state, boolean deleteRightChar)
	{
		boolean success = false;
		boolean deletedPlaceholder = false;

		Picture picture = control.getPicture();
		int startIndex = state.start;
		int endIndex = state.end;
		int leftIndex;
		int rightIndex;
		int removedIndex;
		if (!picture.isUnmaskedEdit())
		{
			// masked edit
			startIndex = adjustIndexForFormat(control, state, startIndex);
			endIndex = adjustIndexForFormat(control, state, endIndex);
			for (leftIndex = startIndex; leftIndex < endIndex && picture.isAutoMask(leftIndex); leftIndex++);

			if (leftIndex >= endIndex || leftIndex > adjustIndexForFormat(control, state, state.text.length()))
			{
				// Nothing deletable leaves the text as it is. The one exception reports true so
				// typing can continue: the range ends exactly at the display length and the mask
				// is longer than that.
				if (leftIndex == endIndex && picture.getDisplayLength() == endIndex && picture.getMaskLength() > picture.getDisplayLength())
				{
					success = true;
				}
				return success;
			}

			// A typed replacement character is validated before anything is erased, so a rejected
			// key keeps the selection's text intact.
			if (ch > 0)
			{
				// need to verify ch passes the mask Test
				ch = picture.applyCase(ch, leftIndex);

				if (ch == 0)
				{
					ClientManager.writeErrorMessage(control.getForm(), MessageKeys.CHAR_NOT_ALLOWED, true);
					return success;
				}
				else if (DisplayWidth.isStrictCharCheck() || DisplayWidth.isImeMode())
				{
					if (!isCharAllowed(control, state, ch, leftIndex))
						return success;
				}
			}

			// define adjusted start/end around non auto-mask characters only
			startIndex = alignIndexLeftInBuffer(control, state, leftIndex);
			endIndex = alignIndexLeftInBuffer(control, state, endIndex);
			// Handles one run of non-auto positions at a time, from startIndex. A run fully inside
			// the selection is blanked to spaces and the loop moves to the next run. A run cut by
			// the selection's end stops the loop after shifting its remaining characters left.
			for (boolean insertSpace = false; startIndex < endIndex;)
			{
				leftIndex = adjustIndexForFormat(control, state, startIndex);
				if (picture.isAutoMask(leftIndex))
				{
					startIndex++;
					continue;
				}

				removedIndex = leftIndex;
				removedIndex += picture.countMatching(removedIndex, startIndex, state.text.toString());
				startIndex = alignIndexLeftInBuffer(control, state, leftIndex);
				rightIndex = alignIndexLeftInBuffer(control, state, removedIndex);

				if (endIndex >= rightIndex)
				{
					for (; startIndex < rightIndex; startIndex++)
					{
						// In double-byte mode a full-width character blanks to two spaces;
						// endIndex and rightIndex advance by one so later positions stay aligned.
						if (DisplayWidth.isDoubleByteMode() && picture.isDoubleByteFormat())
						{
							if (!DisplayWidth.isHalfWidth(state.text.charAt(startIndex)))
								insertSpace = true;
							else
								insertSpace = false;
						}
						state.text.setCharAt(startIndex, ' ');
						if (insertSpace)
						{
							state.text.insert(startIndex, ' ');
							startIndex++;
							endIndex++;
							rightIndex++;
						}
					}
					continue;
				}
				else
				{
					// Characters after the selection within the run are moved left into the freed
					// places, and the tail is filled with spaces. When the run reaches the end of
					// the text, the range is simply cut out.
					if (rightIndex < state.text.length())
					{
						if (rightIndex - endIndex > 0)
						{
							if (DisplayWidth.isDoubleByteMode() && picture.isDoubleByteFormat())
							{
								if (!DisplayWidth.isHalfWidth(state.text.charAt(startIndex)))
								{
									deletedPlaceholder = true;
								}
							}
							else
							{
								deletedPlaceholder = insertSpace;
							}
							while (startIndex < rightIndex)
							{
								if (endIndex < rightIndex)
								{
									state.text.setCharAt(startIndex, state.text.charAt(endIndex));
								}
								else
								{
									state.text.setCharAt(startIndex, ' ');
									if (deletedPlaceholder)
										state.text.insert(startIndex, ' ');
								}
								startIndex++;
								endIndex++;
							}
						}
					}
					else
					{
						state.text.delete(startIndex, endIndex);
					}
				}

				break;
			}
			// Trailing spaces at non-auto positions are trimmed back as far as state.start, so
			// blanked characters at the end do not remain as padding.
			startIndex = state.text.length() - 1;
			while (startIndex >= state.start && state.text.charAt(startIndex) == ' ' && !picture.isAutoMask(adjustIndexForFormat(control, state, startIndex)))
			{
				state.text.delete(startIndex, startIndex + 1);
				startIndex--;

			}
		}
		else
		{
			// unmasked edit
			state.text.delete(startIndex, endIndex);
		}

		setText(control, new String(state.text.toString()));

		// The caret goes forward for delete-style removal and backward for backspace, so it lands
		// on a non-auto position on the correct side.
		if (deleteRightChar)
			positionCaret(control, control.getPicture(), state.start);
		else
			moveCaretBackward(control, control.getPicture(), state.start);

		state.end = state.start;
		success = true;

		return success;
	}

	/**
	 * Returns true once the user has modified the control, or when the field's default value is
	 * not on show. While the default is showing, an edit is allowed only when the selection starts
	 * at 0 and ends at the default text's length. The buffer is then replaced by the formatted
	 * default value with the whole text selected and start moved past leading auto positions. In
	 * every other case it returns false and the key is dropped.
	 */
	private boolean prepareEdit(EditState state, ControlBase control)
	{
		boolean prepared = false;
		boolean isDefaultValueActive = false;

		FieldDef field = control.getField();

		if (control.isModifiedByUser())
			prepared = true;
		else
		{
			if (field != null && field.hasDefaultValue() && ((ManagedTask) field.getTask()).usesDefaultValue((FieldDefinition) field))
			{
				if (field.getDefaultDisplayValue() != null && getDisplayText(control).equals(control.getField().getDefaultDisplayValue()))
					isDefaultValueActive = true;
			}

			if (isDefaultValueActive)
			{
				if (state.start > 0 || state.end != control.getField().getDefaultDisplayValue().length())
					return prepared;

				// replace value by default value and position caret at first non-auto character
				Picture picture = control.getPicture();

				String text = FormatterRegistry.getInstance().format(control.getDefaultValue(), null, picture, false, control.getForm().getTypeId(), false);
				state.text = new StringBuilder(text);
				state.end = state.text.length();
				state.start = 0;
				while ((state.start < state.end) && picture.isAutoMask(state.start))
					state.start++;
			}
			prepared = true;
		}
		return prepared;
	}

	/**
	 * Returns true at once when the environment disables character validation. nextCh is the
	 * text's character at the first non-auto mask position, converted to a text index, or 0 when
	 * the text is too short. The index affects only canShowChar.
	 */
	private boolean isCharAllowed(ControlBase control, EditState state, char ch, int index)
	{
		final char BLANK = (char) 0;
		if (!ClientManager.getEnvironment().isCharValidationEnabled())
			return true;

		char nextCh = BLANK;
		Picture picture = control.getPicture();
		int len = state.text.length();
		if (len > 0)
		{
			int i;
			for (i = 0; picture.isAutoMask(i); i++);
			int realLen = adjustIndexForFormat(control, state, i);
			if (len > realLen)
				nextCh = state.text.charAt(realLen);
		}
		return picture.canShowChar(ch, nextCh, index);
	}

	/**
	 * Maps a text index to a mask index using the control's displayed text, not the edit buffer.
	 * alignIndexLeftInBuffer does the same using state.text. alignIndexRight maps the other way.
	 */
	private int alignIndexLeft(ControlBase control, int index)
	{
		if (index > 0 && DisplayWidth.isDoubleByteMode())
		{
			Picture picture = control.getPicture();
			if (picture.isDoubleByteFormat())
				index = DisplayWidth.convertIndex(getDisplayText(control), picture.getMask(), index, false);
		}
		return index;
	}

	private int alignIndexLeftInBuffer(ControlBase control, EditState state, int index)
	{
		if (index > 0 && DisplayWidth.isDoubleByteMode())
		{
			Picture picture = control.getPicture();
			if (picture.isDoubleByteFormat() && state.text != null)
				index = DisplayWidth.convertIndex(picture.getMask(), new String(state.text.toString()), index, false);
		}
		return index;
	}

	/**
	 * Returns EDIT_AUTOSKIP when the caret is at or past the maximum length, or when only auto
	 * positions remain after it.
	 */
	private EditResult handleAutoSkip(EditState state, ControlBase control)
	{
		EditResult result;
		Picture picture = control.getPicture();
		int i = alignIndexLeft(control, state.start);
		if (i >= picture.getMaxLength())
			result = EditResult.EDIT_AUTOSKIP;
		else
		{
			result = EditResult.EDIT_AUTOSKIP;

			while ((i < picture.getMaxLength()) && result == EditResult.EDIT_AUTOSKIP)
			{
				if (!picture.isAutoMask(i))
					result = EditResult.EDIT_CONTINUE;
				i++;
			}

			if (result != EditResult.EDIT_AUTOSKIP)
			{
				// Pictures that need validation are validated against the current buffer; any
				// change the validation makes returns EDIT_RESTART.
				if (picture.needsValidation())
				{
					ValidationDetails details = control.buildEditorInfo(null, new String(state.text.toString()));
					details.validate();
					result = details.isChanged() ? EditResult.EDIT_RESTART : EditResult.EDIT_CONTINUE;
				}
				else
				{
					if (picture.isNumericType())
					{
						// Numeric pictures with a decimal point skip once enough fraction digits
						// are typed. Example: 2 fraction digits and "3.14" with the caret at 4
						// count 2, so EDIT_AUTOSKIP.
						if (picture.getDecimalPoint())
						{
							int totalNum = countSeparators(state.text, picture, state.start);
							if (totalNum > 0 && totalNum >= picture.getFractionDigits())
								result = EditResult.EDIT_AUTOSKIP;
						}
					}
				}
			}
		}
		return result;
	}

	private EditResult moveCaretBack(ControlBase control, EditState state)
	{
		Picture picture = control.getPicture();
		// Math.max keeps the target at 0 or above when the caret is already at the start.
		moveCaretBackward(control, picture, Math.max(0, state.end - 1));
		return EditResult.EDIT_CONTINUE;
	}

	/**
	 * Used by paste and by the public insertText. In single-line controls, line breaks are
	 * stripped from the text first.
	 */
	private EditResult overwriteText(ControlBase control, EditState state, String txt)
	{
		EditResult result;
		String beforeText;
		String afterText;
		Character[] kpos = new Character[1];
		if (!control.isModifiable())
			result = EditResult.EDIT_CONTINUE;
		else
		{
			if (!control.isMultiline())
			{
				final String pat2 = "";
				txt = StringUtil.searchAndReplace(txt, new String[] { "\n", "\r" }, new String[] { pat2, pat2 });
			}

			if (!prepareEdit(state, control))
				result = EditResult.EDIT_CONTINUE;
			else
			{
				// For rich-edit controls only key code 240 forwards its macro; any other code,
				// including the 0 used by the public insertText, changes nothing.
				if (control.isRichEdit())
					result = state.keyCode == 240 ? sendKeyMacro(control, 240) : EditResult.EDIT_CONTINUE;
				else
				{
					if (state.text == null)
						state.text = new StringBuilder(getDisplayText(control));

					Picture picture = control.getPicture();

					// Unmasked edits, and alpha or unicode pictures without literals, replace the
					// selection directly, up to the maximum length. Masked text is typed character
					// by character instead.
					if (picture.isUnmaskedEdit() || ((picture.isAlphaType() || picture.isUnicodeType()) && picture.getLiteralLength() == 0))
					{
						// NOTE: overwrite for un-masked edit is defined
						// as replacing text between selected (or caret position)
						// with specified value, until maximum field length is
						// reached.

						int iLength = picture.getMaxLength();
						int nCount;
						if (picture.isUnmaskedEdit())
							nCount = txt.length();
						else if (DisplayWidth.isDoubleByteMode() && picture.isAlphaType())
						{
							String generalText = state.text.toString();
							int nCountWidth = DisplayWidth.getWidth(txt);

							// Double-byte alpha pictures measure display width instead of
							// characters, so full-width characters use more of the room.
							int nSelWidth = state.start < state.end ? DisplayWidth.getWidth(generalText.substring(state.start, state.end)) : 0;

							int nMaxWidth = iLength - (DisplayWidth.getWidth(generalText) - nSelWidth);

							nCount = nMaxWidth > nCountWidth ? nCountWidth : nMaxWidth;
						}
						else
						{
							// Room equals the maximum length minus the text kept outside the
							// selection, capped at the pasted length. Example: max 10, text 8,
							// selection 2 give 4, so "abcdef" contributes "abcd".
							nCount = iLength - (state.text.length() - (state.end - state.start));
							if (nCount > txt.length())
								nCount = txt.length();
						}

						if (nCount > 0)
						{
							int nLength;
							// A single space is passed to trimEnd so trailing spaces after the
							// replaced selection are dropped.
							kpos[0] = (char) 32;
							if (DisplayWidth.isDoubleByteMode() && picture.isAlphaType())
							{
								txt = DisplayWidth.truncateToWidth(txt, nCount);
								nLength = state.start + txt.length();

								beforeText = state.text.substring(0, state.start);
								if (state.end < state.text.length())
								{
									afterText = state.text.substring(state.end);
									setText(control, beforeText + txt + StringHelper.trimEnd(afterText, kpos));
								}
								else
									setText(control, beforeText + txt);
							}
							else
							{
								nLength = state.start + nCount;

								setText(control, state.text.substring(0, state.start) + txt.substring(0, nCount)
										+ StringHelper.trimEnd(state.text.substring(state.end, state.text.length()), kpos));
							}
							// The caret is placed right after the inserted text; when nCount is 0
							// or less nothing is changed.
							ClientManager.setEditSelection(control, nLength, nLength, nLength);
						}
					}
					else
					{
						typeString(control, state, txt);
					}
					result = EditResult.EDIT_CONTINUE;
				}
			}
		}
		return result;
	}

	/**
	 * Moves left past auto positions to the nearest non-auto one. If every position to the left is
	 * auto, it falls back to positionCaret, which searches rightward instead.
	 */
	private void moveCaretBackward(ControlBase control, Picture picture, int startIndex)
	{
		if (picture.isUnmaskedEdit())
			ClientManager.setEditSelection(control, startIndex, startIndex, startIndex);
		else
		{
			int index;
			index = alignIndexLeft(control, startIndex);

			// find first non auto character
			while ((index >= 0) && (picture.isAutoMask(index)))
				index--;

			if (index < 0)
				positionCaret(control, picture, startIndex);
			else
			{
				index = alignIndexRight(control, index);
				ClientManager.setEditSelection(control, index, index, index);
			}
		}
	}

	/**
	 * Every text change goes through here, so the control is always flagged as modified,
	 * user-changed and not refreshed after an edit.
	 */
	private void setText(ControlBase control, String text)
	{
		ClientManager.setEditText(control, text);
		control.setModified(true);
		control.setUserChanged(true);
		control.setValueRefreshed(false);
	}

	/**
	 * Same default-value test as prepareEdit, without the selection check. handleHome uses it to
	 * put the caret at 0 while the default is showing.
	 */
	private boolean isDefaultValueActive(ControlBase control)
	{
		FieldDef field = control.getField();
		return !control.isModifiedByUser() && field != null && field.hasDefaultValue() && ((ManagedTask) field.getTask()).usesDefaultValue((FieldDefinition) field)
				&& field.getDefaultDisplayValue() != null && getDisplayText(control).equals(control.getField().getDefaultDisplayValue());
	}

	private int alignIndexRight(ControlBase control, int index)
	{
		if ((index > 0) && DisplayWidth.isDoubleByteMode())
		{
			Picture picture = control.getPicture();
			if (picture.isDoubleByteFormat())
				index = DisplayWidth.convertIndex(picture.getMask(), getDisplayText(control), index, false);
		}
		return index;
	}

	private EditResult handleHome(ControlBase control)
	{
		if (control.isRichEdit() || isDefaultValueActive(control))
			// move caret to the start of the text
			ClientManager.setEditSelection(control, 0, 0, 0);
		else
			positionCaret(control, control.getPicture(), 0);

		return EditResult.EDIT_CONTINUE;
	}

	/**
	 * The deletion is queued as a high-priority keyboard event with code 59, so processKey's
	 * delete handling runs later and not inline.
	 */
	private EditResult handleCut(ControlBase control, EditState state)
	{
		// copy selected text to clipboard
		handleCopy(control);

		// delete (if any) selected text
		if (state.start != state.end)
			ClientManager.getEventsManager().addKeyboardEvent(control, 59, Priority.HIGH.getValue());

		return EditResult.EDIT_CONTINUE;
	}

	/**
	 * Feeds text through insertChar one character at a time and returns false when a character is
	 * rejected. Leading characters that match auto positions at the caret are consumed instead of
	 * inserted, so already-formatted text lines up with the mask's literals.
	 */
	private boolean typeString(ControlBase control, EditState state, String text)
	{
		boolean okContinue = true;
		Picture picture = control.getPicture();
		StringBuilder originalText = new StringBuilder(text);
		StringBuilder mtext = originalText;
		int position = 0; // next character to insert
		int length = text.length(); // characters to insert

		boolean first = true; // flag caret in at non-auto-mask char
		int stop = picture.getMaskLength();

		int caret = alignIndexLeft(control, state.start);
		if (picture.isAutoMask(caret))
		{
			int count = countMatchingChars(picture, caret, mtext, position);

			if (count > 0)
			{
				caret += count;
				state.start += count;
				position += count;
			}
			else
			{
				first = false;
			}

		}
		// If there's no selection or we succeeded to delete the selected text, continue.
		if ((StringHelper.isNullOrEmpty(mtext.toString())) || (state.start == state.end) || (deleteRange(mtext.charAt(position), control, state, true)))
		{
			caret = alignIndexLeft(control, state.start);

			// The loop ends when the text is used up or the caret reaches the mask length.
			while ((position < length) && (caret < stop))
			{
				if (!control.isMultiline())
				{
					// Ignore control characters
					if (Character.isISOControl(mtext.charAt(position)))
					{
						position++;
						continue;
					}
				}

				// find first matching sequence
				if (first && picture.isAutoMask(caret))
				{
					int count = countMatchingChars(picture, caret, mtext, position);

					if (count > 0)
					{
						caret += count;
						position += count;
						continue;
					}

					first = false;
				}

				// skip auto-mask positions
				while (caret < stop && picture.isAutoMask(caret))
					caret++;

				if (caret < stop)
				{
					char ch = text.charAt(position);
					position++;
					state.start = alignIndexRight(control, caret);
					// insertChar advances state.start itself, so the caret is read back from it
					// for the next character.
					okContinue = insertChar(ch, control, state);
					caret = alignIndexLeft(control, state.start);
				}

				if (!okContinue)
					break;
			}

			caret = alignIndexRight(control, caret);
			state.start = caret;
			positionCaret(control, picture, caret);
		}
		else
			okContinue = false;
		return okContinue;
	}

	private EditResult handleEnd(ControlBase control)
	{
		// move caret to the end of the text
		int len = getDisplayText(control).length();
		ClientManager.setEditSelection(control, len, len, len);
		return EditResult.EDIT_CONTINUE;
	}

	private EditResult handlePaste(ControlBase control, EditState state)
	{
		EditResult result;
		String text;
		text = ClientManager.getClipboardText();
		// A null or empty clipboard changes nothing.
		if (text == null || text.length() == 0)
			result = EditResult.EDIT_CONTINUE;
		else
			result = overwriteText(control, state, text);
		return result;
	}

	private EditResult handleSelectAll(ControlBase control)
	{
		ClientManager.setEditSelection(control, 0, -1, -1);
		return EditResult.EDIT_CONTINUE;
	}

	private EditResult handleClear(ControlBase control, EditState state)
	{
		EditResult result = EditResult.EDIT_CONTINUE;

		// The control must exist, not be disposed, pass isValid and be modifiable before the
		// selection in state is reset.
		boolean argumentValid = (null != control) && (!control.isDisposed()) && (control.isValid(false, false)) && (control.isModifiable());
		if (argumentValid)
		{
			// reset the selection to the start of the text
			state.start = 0;
			state.end = 0;

			final String replaceWithText = null;
			if (!StringHelper.isNullOrEmpty(replaceWithText))
				result = overwriteText(control, state, replaceWithText);
		}
		return result;
	}

	private EditResult handleEnter(ControlBase control, EditState state)
	{
		EditResult result;
		if (!control.isModifiable())
			result = EditResult.EDIT_CONTINUE;
		else if (!prepareEdit(state, control))
			result = EditResult.EDIT_CONTINUE;
		else if (control.isRichEdit())
			result = sendKeyMacro(control, state.keyCode);
		else
		{
			if (state.text == null)
				state.text = new StringBuilder(getDisplayText(control));
			// Any selection is deleted before the line separator goes in, so Enter replaces
			// selected text.
			if (state.start != state.end)
			{
				// delete selection
				deleteRange((char) 0, control, state, true);
			}
			// BLOB controls always accept a line break; other controls need the mask length to be
			// at least the converted text length plus 2. Example: mask length 10 and text length 8
			// allow it, 9 does not.
			if ((control.getDataType() == DataType.BLOB) || (control.getPicture().getMaskLength() >= adjustIndexForFormat(control, state, state.text.length()) + 2))
			{
				state.text.insert(state.start, DeviceInfo.LINE_SEPARATOR);
				setText(control, new String(state.text.toString()));
				positionCaret(control, control.getPicture(), state.start + 2);
			}
			result = EditResult.EDIT_CONTINUE;
		}
		return result;
	}

	private String getDisplayText(ControlBase control)
	{
		// Rich-edit RTF is reduced to plain text so caret indices refer to visible characters.
		String text = ClientManager.getEditText(control);
		if (control.isRichEdit() && RtfParser.isRtf(text))
		{
			// Remove RTF formatting
			RtfParser parser = new RtfParser();
			StringBuilder strBuilder = new StringBuilder("");
			parser.toPlainText(text, strBuilder);
			text = strBuilder.toString();
		}
		return text;
	}

	public EditResult processKey(ControlBase control, int keyCode, final String enteredText, KeyPressInfo simulatedKeyPress)
	{
		EditResult result = EditResult.EDIT_CONTINUE;
		EditState state;

		if (control != null)
		{
			Point2 selection = ClientManager.getSelection(control);
			// The selection's x and y become the state's start and end.
			state = new EditState(this, selection.x, selection.y, keyCode);
			ClientManager.markFormActive(control.getForm());
			control.beforeKeyProcessing();
		}
		else
			state = new EditState(this, 0, 0, keyCode);

		// Key codes not listed, and page keys on single-line controls, return EDIT_CONTINUE
		// without any effect.
		switch (keyCode)
		{
		case 9:
		case 57:
			result = handleHome(control);
			break;
		case 10:
		case 58:
			result = handleEnd(control);
			break;
		case 4:
			result = setSelection(control, state.start, state.end - 1);
			break;
		case 44: // right
			// Multiline controls receive arrow, delete and backspace keys as key macros;
			// single-line controls are edited here against the mask.
			if (control.isMultiline())
				result = sendKeyMacro(control, keyCode);
			else
				result = moveCaretForward(control, state);
			break;
		case 43: // left
			if (control.isMultiline())
				result = sendKeyMacro(control, keyCode);
			else
				result = moveCaretBack(control, state);
			break;
		case 5:
			result = setSelection(control, state.start, state.end + 1);
			break;
		case 6:
			result = setSelection(control, 0, state.start);
			break;
		case 7:
			result = setSelection(control, state.start, -1);
			break;
		case 239: // copy
			result = handleCopy(control);
			break;
		case 240: // paste
			result = handlePaste(control, state);
			break;
		case 286:
			result = handleSelectAll(control);
			break;
		case 11:
			result = handleCut(control, state);
			break;
		case 59: // delete
			if (control.isMultiline())
				result = sendKeyMacro(control, keyCode);
			else
				result = deleteAtCaret(control, state, true);
			break;
		case 60: // backspace
			if (control.isMultiline())
				result = sendKeyMacro(control, keyCode);
			else
				result = deleteAtCaret(control, state, false);
			break;
		case 49: // up
		case 50: // down
			result = sendKeyMacro(control, keyCode);
			break;
		case 51: // page up
		case 52: // page down
			if (control.isMultiline())
				result = sendKeyMacro(control, keyCode);
			break;
		case 1:
			// Simulated key presses in IME mode go to handleExtended and end with EDIT_CONTINUE,
			// so enteredText is not inserted.
			if (DisplayWidth.isImeMode() && simulatedKeyPress != null)
			{
				handleExtended(control, state, simulatedKeyPress);
				break;
			}
			result = insertText(control, state, enteredText);
			break;
		case 61: // enter
			result = handleEnter(control, state);
			break;
		case 410:
			result = handleClear(control, state);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Replaces the selected text of the control with the given text, as pasting it would.
	 * 
	 * @return true when the control's text changed
	 */
	public boolean insertText(ControlBase control, String text)
	{
		Point2 selection = ClientManager.getSelection(control);
		// Key code 0 means rich-edit controls never forward a paste macro from here.
		EditState state = new EditState(this, selection.x, selection.y, 0);
		String before = getDisplayText(control);
		overwriteText(control, state, text);
		return !before.equals(getDisplayText(control));
	}

	/**
	 * Simulates typing of the specified value by the user.
	 */
	public boolean simulateTyping(ControlBase control, String value)
	{
		Point2 selection = ClientManager.getSelection(control);
		EditState state = new EditState(this, selection.x, selection.y, 0);
		// Starts from the displayed text. It skips the modifiable and prepareEdit checks that
		// overwriteText applies.
		state.text = new StringBuilder(getDisplayText(control));
		return typeString(control, state, value);
	}
}
