/*
 * An EditText bound to a registered ControlItem that routes keys, focus, touches, clipboard
 * actions and editor actions through the client's event dispatcher and field validator, and paints
 * its own bordered background from configured colors. Date and time fields can use a
 * DateTimePickerManager instead of the keyboard, and both picker and edit-dialog modes keep the
 * keyboard away by reporting that the view is not a text editor. The inputType field keeps the
 * last non-zero input type, so focus changes can strip editing with type 0 and restore it later.
 * Most handlers look up the ControlItem through ControlRegistry on each call.
 */
package com.torrazo.controls;

import Controls.com.magicsoftware.support.ColorHelper;
import Controls.com.magicsoftware.support.IBackgroundSupport;
import Controls.com.magicsoftware.support.IBorder;
import Controls.com.magicsoftware.support.IBorderFocus;
import Controls.com.magicsoftware.support.IColorSupport;
import Controls.com.magicsoftware.support.ICornerRadius;
import Controls.com.magicsoftware.support.IFocusSupport;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.internal.widget.TintContextWrapper;
import android.support.v7.widget.AppCompatEditText;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.Modifiers;
import com.torrazo.unipaas.gui.low.ControlHolder;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.FieldValidator;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.DataType;
import com.torrazo.util.DefaultColors;
import com.torrazo.util.Logger;

public class MgTextBox extends AppCompatEditText implements TextControl, IColorSupport, IFocusSupport, IBackgroundSupport, ICornerRadius, IBorder,
		IBorderFocus {
	
	boolean borderVisible = true;
	int borderFocusWidth = 0;
	int cornerRadius = 2;
	int borderWidth = 1;
	MgColor focusColor;
	MgColor borderColor;
	private Drawable defaultBackground;
	MgColor backgroundColor;

	/**
	 * True only while the overridden setText is running.
	 */
	private boolean ignoreMagicTextProcessing;
	private boolean ignoreMagicSelectionHandling;
	boolean selectionHandled = false;
	public boolean editFlag = false;
	KeyEvent pendingKeyEvent = null; 
	boolean ignoreKey = false;
	public boolean focusedEditable = true;
	private int selectionStart, selectionEnd;
	private boolean keepFocus;
		
	public Object customData;
	ColorHelper colorHelper;
	private boolean keyboardTypeSet = false;
	/**
	 * Last input type other than TYPE_NULL; restored on focus when the control is editable and
	 * enabled.
	 */
	private int inputType;
	/**
	 * Options as the caller gave them, without the forced no-extract flag; replayed to
	 * onEditorAction when Enter is not allowed.
	 */
	private int imeOptions;
	private boolean editDialogEnabled;
	private boolean editDialogOpened = false;
	private boolean singleLine;
	private boolean useDateTimePicker;
	private DateTimePickerManager dateTimePickerManager;
	/**
	 * Raw field value that the date/time picker reads to seed itself.
	 */
	private String pureValue;
	private int multiLinePaddingBottom;
	/**
	 * Set by Next, Previous or Tab; the next focus gain fires CTRL_STEP_IN and clears it.
	 */
	private boolean nextPressed;
	private boolean isReturnKeySet;
	private EditDialog inputHelper;

	public MgTextBox(Context context) {
		super(context);
		init();
	}

	public MgTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public MgTextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public static boolean isDateOrTime(DataType type) {
		switch (type) {
		case DATE:
		case TIME:
			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		Logger.getInstance().debug("MgTextBox::onFocusChanged  focused=%b text=%s", focused, getText());
		
		setCursorVisible(focused);
		
		boolean controlIsEditable = true;
		
		ControlHolder ch = ControlRegistry.getInstance().getHolder(this);
		if (ch != null) {
			try {
				ControlItem ci = (ControlItem) ch.getControl();
				controlIsEditable = ci.isModifiable();
				boolean controlEnabled = ci.checkEnabled(false, false, true);

				int res;
				if (controlIsEditable && controlEnabled) {
					// Editable and enabled restores the saved input type and puts the caret at the
					// end; otherwise type 0 removes editing, and setInputType does not save 0, so
					// the saved type survives.
					res = this.inputType;
					if (focused) {
						setSelection(length());
					}
				}
				else {
					res = 0;
				}
				// Only changes the type when it differs, avoiding a needless reset of the editor.
				if (getInputType() != res) {
					setInputType(res);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Requires the context to be a TintContextWrapper around an EmptyWindow.
		EmptyWindow act = ((EmptyWindow)((TintContextWrapper) getContext()).getBaseContext());
		// Because the flag is ANDed with itself, once keepAlive is false, focusedEditable stays
		// false for good.
		focusedEditable = act.keepAlive && focusedEditable;
		

		if (focused && focusedEditable) {
			// Read-only, edit-dialog and picker fields get no keyboard on focus.
			if (!controlIsEditable || getEditDialogEnabled() || isDateTimePickerActive()) {
				GuiUtils.hideKeyboard(this);
			} else {
				GuiUtils.showKeyboard(this);
			}

			if (getNextPressed()) {
				EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_STEP_IN, getSelf(), null); 
				setNextPressed(false);
			}
		}	

		// Runs on every focus change, undoing the suppression that Next, Previous and Tab turn on.
		ClientManager.getInstance().swapSuppressed(false); 
	}

	private boolean isDateTimePickerActive() {
		return isDateOrTime(FieldValidator.getFieldType(this)) && isUseDateTimePicker();
	}

	@TargetApi(11)
	private void setupActionModeCallback() {
		setCustomSelectionActionModeCallback(new SelectionActionModeCallback(this));
	}

	private void init() {
		setEditDialogEnabled(false);
		setIgnoreMagicTextProcessing(false);
		setIgnoreMagicSelectionHandling(true);
		useDateTimePicker = true;
		
		// Captured before any updateBackground call can replace it.
		defaultBackground = getBackground();
		setCursorVisible(false);
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setupActionModeCallback();
		}
		
		colorHelper = new ColorHelper(this, null);
		setTextColors(getTextColors());
		
		// Goes through the overridden setImeOptions, so imeOptions is recorded too.
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	public EditDialog getInputHelper(Object target) {
		// One EditDialog per box is created lazily and retargeted on later calls.
		if (inputHelper == null) {
			inputHelper = new EditDialog(target);
		} else {
			inputHelper.setTarget(target);
		}

		return inputHelper;
	}
	
	/*********************************************************************************
	 * implementation of IBorder
	 *********************************************************************************/

	@Override
	public boolean BorderVisible() {
		return borderVisible;
	}

	@Override
	public int BorderWidth() {
		// A hidden border reports width 0 regardless of the stored width.
		return (!BorderVisible()) ? 0 : borderWidth;
	}

	@Override
	public void setBorderWidth(int width) {
		this.borderWidth = width;
		updateBackground();
	}

	@Override
	public MgColor BorderColor() {
		if (borderColor == null) {
			// Created lazily with the default border color on first read.
			borderColor = new MgColor(DefaultColors.BORDER_COLOR);
		}

		return borderColor;
	}

	public void setTextColors(ColorStateList colors) {
		colorHelper.setTextColors(colors);
	}

	@Override
	public void setBackgroundColor(MgColor color) {
		//If background is transparent, then don't set background color in TextBox
		if (color != null && !color.isTransparent()) {
			this.backgroundColor = color;
			updateBackground();
		}
	}

	@Override
	public void setKeepFocus(boolean keep) {
		keepFocus = keep;
	}

	@Override
	public Drawable getDefaultBackground() {
		return defaultBackground;
	}

	@Override
	public void setBorderFocusWidth(int width) {
		this.borderFocusWidth = width;
		updateBackground();

	}

	@Override
	public int CornerRadius() {
		return cornerRadius;
	}

	@Override
	public int BorderFocusWidth() {
		return borderFocusWidth;
	}

	@Override
	public void setBorderColor(MgColor color) {
		this.borderColor = color;
		updateBackground();
	}

	@Override
	public void setBorderVisible(boolean value) {
		this.borderVisible = value;

		// Cancel border
		if (!borderVisible) {
			// No border Width
			this.setBorderWidth(0);
			this.setBorderFocusWidth(0);
		}

		updateBackground();
	}

	public void setSingleLineMode(boolean singleLine) {
		this.singleLine = singleLine;
		setSingleLine(this.singleLine);

		if (!singleLine) {
			// Multi-line mode uses a top padding of 3 and the bottom padding stored by
			// setMultiLinePaddingBottom.
			setPadding(getPaddingLeft(), 3, getPaddingRight(), multiLinePaddingBottom);
		}
	}

	@Override
	public void setCornerRadius(int radius) {
		this.cornerRadius = radius;
		updateBackground();
	}

	@Override
	public boolean isKeepFocus() {
		return keepFocus;
	}

	@Override
	public void setBorderFocusColor(MgColor color) {
		focusColor = color;
		updateBackground();
	}

	public int getSavedInputType() {
		return inputType;
	}
	
	@Override
	public void setColor(MgColor color) {
		this.colorHelper.setColor(color);
	}

	@Override
	public MgColor getColor() {
		return this.colorHelper.getColor();
	}

	@Override
	public void updateBackground() {
		// Don't change background for textboxes without Background color
		if (getBackgroundColor() != null) {
			int backgroundColorInt = GuiUtils.toColorInt(getBackgroundColor(),
					GuiUtils.getColorScheme(this));
			int borderColorInt = GuiUtils.toColorInt(BorderColor(), GuiUtils.getColorScheme(this));
			int focusColorInt;

			// If there is focus color
			if (getBorderFocusColor() != null) {
				// Only RGB is taken from the focus color; its alpha is dropped.
				focusColorInt = Color.rgb(this.getBorderFocusColor().getRed(),
						this.getBorderFocusColor().getGreen(),
						this.getBorderFocusColor().getBlue());
			} else {
				focusColorInt = borderColorInt;
			}

			int tempFocusWidth = BorderFocusWidth();

			// A focus width of 0 falls back to the border width, e.g. borderFocusWidth 0 and
			// borderWidth 1 give a 1-wide ring when focused.
			if (tempFocusWidth == 0) {
				tempFocusWidth = BorderWidth();
			}

			// Create a new state list drawable
			StateListDrawable stateListDrawable = new StateListDrawable();
			
			// On focus/pressed
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				new CustomBackgroundDrawable(backgroundColorInt, getBackgroundColor()
						.getAlpha(), focusColorInt, CornerRadius(), tempFocusWidth, this));

			stateListDrawable.addState(new int[] { android.R.attr.state_focused },
				new CustomBackgroundDrawable(backgroundColorInt, getBackgroundColor()
						.getAlpha(), focusColorInt, CornerRadius(), tempFocusWidth, this));

			// Default
			stateListDrawable.addState(new int[] {},
				new CustomBackgroundDrawable(backgroundColorInt, getBackgroundColor()
						.getAlpha(), borderColorInt, CornerRadius(), BorderWidth(), this));

			stateListDrawable.setAlpha(getBackgroundColor().getAlpha());

			setBackgroundDrawable(stateListDrawable);
		}
	}

	public boolean getEditDialogEnabled() {
		return editDialogEnabled;
	}

	public void setEditDialogEnabled(boolean editDialogEnabled) {
		this.editDialogEnabled = editDialogEnabled;
	}

	public boolean getEditDialogOpened() {
		return editDialogOpened;
	}

	public void setEditDialogOpened(boolean editDialogOpened) {
		this.editDialogOpened = editDialogOpened;
	}

	public boolean isUseDateTimePicker() {
		return useDateTimePicker;
	}

	public boolean isSingleLine() {
		return singleLine;
	}

	public DateTimePickerManager getDateTimePickerManager() {
		if (dateTimePickerManager == null) {
			dateTimePickerManager = new DateTimePickerManager(this);
		}

		return dateTimePickerManager;
	}

	public boolean getIgnoreMagicTextProcessing() {
		return ignoreMagicTextProcessing;
	}

	/**
	 * @param ignoreMagicSelectionHandling
	 *            the ignoreMagicSelectionHandling to set
	 */
	public void setIgnoreMagicSelectionHandling(boolean ignoreMagicSelectionHandling) {	
		this.ignoreMagicSelectionHandling = ignoreMagicSelectionHandling;

	}

	public void setIgnoreMagicTextProcessing(boolean ignoreMagicTextProcessing) {
		this.ignoreMagicTextProcessing = ignoreMagicTextProcessing;
	}

	public boolean getIsKeyboardTypeSet() {
		return keyboardTypeSet;
	}

	public void setIsKeyboardTypeSet(boolean isKeyboardTypeSet) {
		this.keyboardTypeSet = isKeyboardTypeSet;
	}

	public String getPureValue() {
		return pureValue;
	}

	public void setPureValue(String pureValue) {
		this.pureValue = pureValue;
		
		// A new value makes the picker's cached values stale, so they are cleared.
		if (dateTimePickerManager != null) {
			dateTimePickerManager.clearLastValues();
		}
	}

	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			// Toggles only the no-suggestions flag on the saved type, and setInputType then saves
			// the result.
			setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			setInputType(inputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}

	public void setNextPressed(boolean nextPressed) {
		this.nextPressed = nextPressed;
	}

	public boolean getNextPressed() {
		return nextPressed;
	}

	public void setMultiLinePaddingBottom(int padding) { 
		multiLinePaddingBottom = padding;
	}

	public MgTextBox getSelf() {
		return this;
	}

	public MgColor getBorderFocusColor() {
		return focusColor;
	}

	public MgColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setIsReturnKeySet(boolean isSet) {
		this.isReturnKeySet = isSet;
	}

	public boolean getIsReturnKeySet() {
		return isReturnKeySet;
	}

	private void handlePaste() {
		ControlItem controlItem = (ControlItem) ControlRegistry.getInstance().getHolder(this).getControl();
		try {
			boolean isDataEntryOrig = controlItem.isModifiable();
			// Paste raises internal event 240 instead of inserting text, and only when the control
			// is not modifiable or canModify allows it.
			if (!isDataEntryOrig || controlItem.canModify(false) ) {
				ClientManager.getInstance().getEventManager()
								.handleInternalEvent(controlItem, 240);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void copyToClipboard() {
		ControlItem controlItem = (ControlItem) ControlRegistry.getInstance().getHolder(this).getControl();
		try {
			boolean isDataEntryOrig = controlItem.isModifiable();
			ClipboardManager clipboard = (ClipboardManager) CoreApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
			if (!isDataEntryOrig || controlItem.canModify(false) ) {
				// The base copy handling still runs afterwards in onTextContextMenuItem.
				clipboard.setText(getText().toString().substring(selectionStart, selectionEnd));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	@Override
	public boolean onCheckIsTextEditor() {
		// If using DateTimePicker or the edit dialog don't set focus on the view
		if (isDateTimePickerActive() || getEditDialogEnabled()) {
			return false;
		} else {
			ControlHolder ch = ControlRegistry.getInstance().getHolder(this);
			if (!getEditDialogEnabled()) {
				if (ch != null) {
					ControlItem ci = (ControlItem) ch.getControl();
					try {
						// Otherwise the control's modifiable state decides; a missing holder or a
						// failed lookup falls through to true.
						return ci.isModifiable();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {		
		if (onCheckIsTextEditor() && isEnabled()) {
			final InputConnection origInputConnection = super.onCreateInputConnection(outAttrs);
			// Editable views get their connection wrapped in a TextBoxInputConnection.
			return new TextBoxInputConnection(this, origInputConnection, true);
		}
		return super.onCreateInputConnection(outAttrs);
	}
	
	@Override
	public void onEditorAction(int actionCode) {
	
		// The filter is switched off and then re-enabled through a delayed call.
		CoreApplication.getInstance().getFilter().setActive(false);
		if (!CoreApplication.getInstance().getFilter().isActive()) {
			CoreApplication.getInstance().getFilter().setActiveDelayed(true, 0);
		}

		EventDispatcher.getInstance().dispatchEvent(EventType.RETURN_KEY_PRESSED, this, actionCode);

		// Next or Previous marks the step so the next focused box fires CTRL_STEP_IN; any other
		// action hides the keyboard.
		if ((actionCode == EditorInfo.IME_ACTION_NEXT) || (actionCode == EditorInfo.IME_ACTION_PREVIOUS)) {
			setNextPressed(true);
			ClientManager.getInstance().swapSuppressed(true);
		} else {
			GuiUtils.hideKeyboard(this);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// When the tag disallows Enter, the key-up is swallowed too, matching onKeyDown.
			if (!((ViewTag) getTag()).enterAllowed) {
				return true;
			}
		} 
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
			// Tab queues a keyboard event with character code 9 for the control and always
			// consumes the key.
			case KeyEvent.KEYCODE_TAB: {
				setNextPressed(true);
				ClientManager.getInstance().swapSuppressed(true);
				ControlItem item = (ControlItem) ControlRegistry.getInstance().getHolder(this).getControl();
				try {
					ClientManager.getInstance().getEventManager().addKeyboardEvent(null, item, Modifiers.MODIFIER_NONE,
																	9, 0, 0, null, null, false, "-1",
																	2003);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		case KeyEvent.KEYCODE_ENTER:
			if (!((ViewTag) getTag()).enterAllowed) {
				// A disallowed Enter acts as an editor action with the stored ime options instead
				// of inserting a newline.
				onEditorAction(imeOptions);
				return true;
			} 
			return super.onKeyDown(keyCode, event);
		
		case KeyEvent.KEYCODE_DEL:
			if (onCheckIsTextEditor() ) {
				applyFilter();
				// Non-textual fields hand deletion to the dispatcher and consume the key; textual
				// ones delete normally and then report CTRL_MODIFY.
				if (!DataTypeUtil.isTextual(FieldValidator.getFieldType(this))) { 
						EventDispatcher.getInstance().handleDelete(this.getSelf());
					return true;
				}
				boolean ret = super.onKeyDown(keyCode, event);
					EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_MODIFY, this.getSelf(), null);
					return ret;			
			} else {
				// Non-editors consume the key so nothing is deleted.
				return true;
			}
		default:

			// Keys with no character, such as arrows, get default handling.
			if (event.getUnicodeChar() == 0) {
				return super.onKeyDown(keyCode, event);
			}

			if (onCheckIsTextEditor()) {
				applyFilter();
				
				if (DataTypeUtil.isTextual(FieldValidator.getFieldType(this))) {
					// Builds the text as it would be after the key replaces the selection, e.g.
					// "ab|c" plus 'x' gives "abxc".
					CharSequence str = getText().subSequence(0, getSelectionStart()).toString()
										+ (char) event.getUnicodeChar()
										+ getText().subSequence(this.getSelectionEnd(), this.length());

					boolean flag = FieldValidator.isValidInput(this, str.toString());

					// If the new string passes the check - do the key press,
					// otherwise don't
					if (flag) {
						// if strings are equal, don't execute the modify event
						if (!str.toString().equals(getText().toString())) {
							EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_MODIFY, this.getSelf(), null);
						}
						return super.onKeyDown(keyCode, event);
					}

					// Rejected input is consumed, so nothing is inserted.
					return true;
				}
					// Non-textual fields send KEY_PRESS and then return true, so the view does not
					// insert the character itself.
					EventDispatcher.getInstance().dispatchEvent(EventType.KEY_PRESS, this.getSelf(), event);
			} else {
				return true;
			}


			break;
		}
		return true;
	}

	final void applyFilter() {
		ControlHolder ch = ControlRegistry.getInstance().getHolder(getSelf());
		if (ch != null) {
			ControlItem ci = (ControlItem) ch.getControl();
			// Only controls outside a table, on an empty data view whose form supports filtering,
			// turn the filter on.
			if (ci.getParentTable() == null) {
				if (ci.getTaskManager().getDataView() != null && ((DataView) ci.getTaskManager().getDataView()).isEmptyDataview()
						&& ci.getForm().isFilterSupported()) {
					CoreApplication.getInstance().getFilter().setActive(true);
				}
			}
		}
	}
	
	@Override
	public boolean requestRectangleOnScreen(Rect tempRect) {
		// A scroll-suppressed tag refuses to scroll the box into view.
		if (((ViewTag) getTag()).isScrollSuppressed()) {
			return false;
		}

		return super.requestRectangleOnScreen(tempRect);
	}

	@Override
	public boolean requestFocus(int arg0, Rect arg1) {
		try{
			ControlHolder ch = ControlRegistry.getInstance().getHolder(MgTextBox.this);
			ControlItem ci = (ControlItem) ch.getControl();
			// A disabled control reports success without taking focus.
			if (! ci.checkEnabled(false, false, true)) {
				return true;
			}
	}catch(Exception e){
			e.printStackTrace();
	}
		return super.requestFocus(arg0, arg1);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base handling runs first; afterwards focusability follows the enabled state, and a
		// disabled control reports the touch as unhandled.
		boolean retVal = super.onTouchEvent(event);

		ControlHolder ch = ControlRegistry.getInstance().getHolder(MgTextBox.this);
		ControlItem ci = (ControlItem) ch.getControl();
		try {
			boolean helper  = ci.checkEnabled(false, false, true);
			
			setFocusable(helper);
			setFocusableInTouchMode(helper);
			if (!ci.isModifiable()) {
				GuiUtils.hideKeyboard(this);
			}
			
			if (!helper) {
				retVal = false;
			}

	}catch(Exception e){
		e.printStackTrace();
	}
		return retVal;
	}


	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			handlePaste();
			
			// Returning without calling super keeps the default paste from inserting clipboard
			// text.
			return true;
		}
		if (id == android.R.id.copy) {
			copyToClipboard();
		}
		return super.onTextContextMenuItem(id);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		setIgnoreMagicTextProcessing(true);
		// trailing spaces are removed from the displayed text
		super.setText(StringHelper.trimEnd(text.toString(), new Character[] { ' ' }), type);
		setIgnoreMagicTextProcessing(false);
	}

	public void setUseDateTimePicker(boolean useDateTimePicker) {
		this.useDateTimePicker = useDateTimePicker;

		if (!this.useDateTimePicker) {
			if (isDateOrTime(FieldValidator.getFieldType(this))) {
				// Turning off the picker on a date or time field switches to the date/time
				// keyboard.
				setInputType(InputType.TYPE_CLASS_DATETIME);
			}
		}
		
	}

	@Override
	public void setImeOptions(int imeOptions) {
		this.imeOptions = imeOptions;
		// Stores the options as given and always adds the no-extract flag on the view.
		super.setImeOptions(this.imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	@Override
	public void setInputType(int type) {
		super.setInputType(type);
		
		// Multi-line mode is re-applied, and with it the custom padding, after the base call.
		if (!this.singleLine) {
			setSingleLineMode(false);
		}

		// TYPE_NULL is not saved, so onFocusChanged can later restore the previous type.
		if (type != InputType.TYPE_NULL) {
			inputType = type;
		}	
	}

}
