package com.torrazo.richclient.gui;

import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.CheckboxMainStyle;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.ButtonType;
import com.torrazo.unipaas.gui.RadioButtonKind;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;

/**
 * Represents a control (component) on the screen.
 */
public abstract class Control {
	/**
	 * fromInt(0) marks an unset type; setControlType relies on it to allow a single assignment.
	 */
	private ControlType ct = ControlType.fromInt(0); // control type
	/**
	 * Protected so subclasses can assign it; NONE until they do.
	 */
	protected DataType dataType = DataType.NONE; // the type of the control (in case of a data controls)

	private DataBinding db; // the data binding of the control
	private String name; // control name
	private int position; // control position

	private RadioButtonKind buttonKind; // for radio buttons: button style/normal
	private ButtonType buttonType; // the type of button
	private CheckboxMainStyle checkboxStyle; // the checkbox style
	private boolean hidden; // is the control hidden (not shown on the screen)
	private boolean indexed; // is the name indexed (add '_n' to the end of the
								// name)

	/**
	 * Returns a value indicating whether this control is a rich-text control.
	 */
	public boolean isRichText() {
		return ct == ControlType.CTRL_TYPE_RICH_TEXT;
	}

	/**
	 * Returns a value indicating whether this control is a combo-box or list
	 * control.
	 */
	public boolean isComboOrList() {
		return (ct == ControlType.CTRL_TYPE_COMBO || ct == ControlType.CTRL_TYPE_LIST);
	}

	/**
	 * Is the control is type combo-box, list, tab or radio.
	 * @return true if combo-box, list, tab or radio.
	 */
	public boolean isSelectionControl() {
		// Covers the same four types as hasChoices.
		return isComboOrList() || ct == ControlType.CTRL_TYPE_TAB || ct == ControlType.CTRL_TYPE_RADIO;
	}


	/**
	 * Returns a value indicating whether this control is an input control
	 * (text).
	 */
	public boolean isText() {
		return (ct == ControlType.CTRL_TYPE_TEXT);
	}

	/**
	 * Returns a value indicating whether this control is a browser.
	 */
	public boolean isBrowser() {
		return (ct == ControlType.CTRL_TYPE_BROWSER);
	}

	/**
	 * Returns a value indicating whether this control is a checkbox control.
	 */
	public boolean isCheckBox() {
		return (ct == ControlType.CTRL_TYPE_CHECKBOX);
	}

	/**
	 * Returns a value indicating whether this control is a column control.
	 */
	public boolean isColumn() {
		return (ct == ControlType.CTRL_TYPE_COLUMN);
	}

	/**
	 * Returns a value indicating whether this control has choices (a combo-box,
	 * list-box, tab or a group of radio buttons).
	 */
	public boolean hasChoices() {
		boolean yes = false;
		switch (ct) {
		case CTRL_TYPE_COMBO:
		case CTRL_TYPE_LIST:
		case CTRL_TYPE_TAB:
		case CTRL_TYPE_RADIO:
			yes = true;
			break;
		}

		return yes;
	}

	/**
	 * Returns a value indicating whether this control is a container (a control
	 * which can contain repeatable items).
	 */
	public boolean isContainer() {
		// Tab counts both as a container and as a choice control; radio is a choice control only.
		boolean yes = false;
		switch (ct) {
		case CTRL_TYPE_TAB:
		case CTRL_TYPE_TABLE:
		case CTRL_TYPE_GROUP:
		case CTRL_TYPE_CONTAINER:
			yes = true;
			break;
		}

		return yes;
	}

	/**
	 * Returns a value indicating whether this control is a button-like control
	 * (button, group, tab, a labe or radio/checkbox-in-button-style
	 */
	public boolean isButtonLike() {
		return isButton() || isLabel() || isTab() || isGroup() ||
			/*
			 * Checkbox in button style - need to handle is like a button
			 * control so that the text is handled as text. Since the button is
			 * in the upper part of the IG, the text was lost
			 */
			isCheckBoxButton() || isButtonRadio();
	}

	/**
	 * Returns a value indicating whether this control is an image button.
	 */
	public boolean isImageButton() {
		// The button subtype is consulted only when the control type is a button, so a buttonType
		// left on another control is ignored.
		return isButton() && buttonType == ButtonType.CTRL_BUTTON_IMAGE;
	}

	/**
	 * Returns a value indicating whether this control is a push button.
	 */
	public boolean isPushButton() {
		return isButton() && buttonType == ButtonType.CTRL_BUTTON_PUSH;
	}

	/**
	 * Returns a value indicating whether this control is a hyper-text button.
	 */
	public boolean isHypertextButton() {
		return (isButton() && (buttonType == ButtonType.CTRL_BUTTON_HYPERTEXT));
	}

	/**
	 * Returns a value indicating whether this control is a of type checkbox
	 * which resides inside a button.
	 */
	public boolean isCheckBoxButton() {
		// Reads the stored style field, not getCheckboxStyle, so a two-state style from property
		// 676 does not affect the result.
		return (isCheckBox() && (checkboxStyle == CheckboxMainStyle.CHECKBOX_MAIN_STYLE_BUTTON));
	}

	/**
	 * Returns a value indicating whether this control is a of type radio which
	 * resides inside a button.
	 */
	public boolean isButtonRadio() {
		// buttonKind matters only for radio controls.
		return (isRadio() && buttonKind == RadioButtonKind.BUTTON);
	}

	/**
	 * Gets the type of building element according to the control type.
	 */
	public com.torrazo.unipaas.gui.ActionCode getCreateType() {
		// CREATE_EDIT is the preset result; a type with no case below fails the assertion and, if
		// execution continues, still returns CREATE_EDIT.
		ActionCode code = ActionCode.CREATE_EDIT;

		switch (ct) {
		case CTRL_TYPE_TAB:
			code = ActionCode.CREATE_TAB;
			break;
		case CTRL_TYPE_COMBO:
			code = ActionCode.CREATE_COMBO_BOX;
			break;
		case CTRL_TYPE_LIST:
			code = ActionCode.CREATE_LIST_BOX;
			break;
		case CTRL_TYPE_RADIO:
			code = ActionCode.CREATE_RADIO_CONTAINER;
			break;
		case CTRL_TYPE_TABLE:
			code = ActionCode.CREATE_TABLE;
			break;
		case CTRL_TYPE_GROUP:
			code = ActionCode.CREATE_GROUP;
			break;
		case CTRL_TYPE_CONTAINER:
			code = ActionCode.CREATE_CONTAINER;
			break;
		case CTRL_TYPE_TREE:
			code = ActionCode.CREATE_TREE;
			break;
		case CTRL_TYPE_BUTTON:
			code = ActionCode.CREATE_BUTTON;
			break;
		case CTRL_TYPE_CHECKBOX:
			code = ActionCode.CREATE_CHECK_BOX;
			break;
		case CTRL_TYPE_TEXT:
			// The base isDatePicker always returns false, so CREATE_DATE_PICKER only comes from a
			// subclass that overrides it.
			if (isDatePicker())
				code = ActionCode.CREATE_DATE_PICKER;
			else
				code = ActionCode.CREATE_EDIT;			 
			break;		 
		case CTRL_TYPE_COLUMN:
			code = ActionCode.CREATE_COLUMN;
			break;
		case CTRL_TYPE_IMAGE:
			code = ActionCode.CREATE_IMAGE;
			break;
		case CTRL_TYPE_SUBFORM:
			code = ActionCode.CREATE_SUB_FORM;
			break;
		case CTRL_TYPE_FRAME_SET:
			code = ActionCode.CREATE_FRAME_SET;
			break;
		case CTRL_TYPE_LABEL:
			code = ActionCode.CREATE_LABEL;
			break;
		case CTRL_TYPE_FRAME_FORM:
			code = ActionCode.CREATE_FRAME_FORM;
			break;
		case CTRL_TYPE_BROWSER:
			code = ActionCode.CREATE_BROWSER;
			break;
		case CTRL_TYPE_STATUS_BAR:
			code = ActionCode.CREATE_STATUS_BAR;
			break;
		case CTRL_TYPE_SB_LABEL:
			code = ActionCode.CREATE_SB_LABEL;
			break;
		case CTRL_TYPE_SB_IMAGE:
			code = ActionCode.CREATE_SB_IMAGE;
			break;
		case CTRL_TYPE_RICH_EDIT:
			code = ActionCode.CREATE_RICH_EDIT;
			break;
		case CTRL_TYPE_RICH_TEXT:
			code = ActionCode.CREATE_RICH_TEXT;
			break;
		case CTRL_TYPE_LINE:
			code = ActionCode.CREATE_LINE;
			break;
		case CTRL_TYPE_DOTNET:
			code = ActionCode.CREATE_DOTNET;
			break;
		default:
			Assert.isTrue(false);
			break;
		}
		return code;
	}
	/**
	 * Returns a value indicating whether this control is date picker.
	 */

	public boolean isDatePicker() {
		// The base class never treats a text control as a date picker; subclasses override this.
		return false;
	};
	
	/**
	 * Gets the check-box style
	 */
	public CheckboxMainStyle getCheckboxStyle() {
		// Boolean property 676 set to true replaces the stored style with the two-state button
		// style. The cast requires this object to be a ControlBase, otherwise a ClassCastException
		// is thrown.
		CheckboxMainStyle is = checkboxStyle;
		//check for two-state style
		return ((ControlBase)this).getBoolProp(676, false) ? CheckboxMainStyle.CHECKBOX_MAIN_STYLE_TWO_STATE_BUTTON : is;
	}


	//--------------------------------------------- Getters and Setters ---------------------------------------------
	public final void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param db
	 *            the db to set
	 */
	public final void setDataBinding(DataBinding db) {
		this.db = db;
	}

	/**
	 * @param buttonKind
	 *            the buttonKind to set
	 */
	public final void setButtonKind(RadioButtonKind buttonKind) {
		this.buttonKind = buttonKind;
	}

	/**
	 * @param checkboxStyle
	 *            the checkboxStyle to set
	 */
	public final void setCheckboxStyle(CheckboxMainStyle checkboxStyle) {
		this.checkboxStyle = checkboxStyle;
	}

	/**
	 * The control type of the controller. This property can be set only once.
	 */
	public final ControlType getControlType() {
		return ct;
	}

	/**
	 * @param ct
	 *            the ct to set
	 */
	public final void setControlType(ControlType ct) {
		// Only the first assignment away from the unset value is accepted; a later call fails the
		// assertion and keeps the existing type. Assigning fromInt(0) itself leaves the type
		// assignable again.
		if (this.ct == ControlType.fromInt(0))
			this.ct = ct;
		else
			Assert.isTrue(false);
	}

	/**
	 * @param buttonType
	 *            the buttonType to set
	 */
	public final void setButtonType(ButtonType buttonType) {
		this.buttonType = buttonType;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.name = name;

	}

	/**
	 * @param indexed
	 *            the indexed to set [ Indexed ]
	 */
	public final void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public final DataType getDataType() {
		return dataType;
	}

	/**
	 * returns the name of the control, appended by its position if the control is indexed
	 * 
	 * @param pos
	 *            : the "contextual" position of the control
	 * @return name of the control
	 */
	public String getIndexedName(int pos) {
		if (indexed) {
			// Integer.MIN_VALUE stands for no contextual position and maps to index 0: for name
			// "Field", pos 3 gives "Field_3" and MIN_VALUE gives "Field_0". A control that is not
			// indexed ignores pos.
			if (pos > Integer.MIN_VALUE){
				return name + "_" + pos;
			}
			else{
				return name + "_0"; 
			}

		}
		return name;
	}

	/**
	 * @param hidden
	 *            true if control should be hidden otherwise false [ Hidden ]
	 */
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	//--------------------------------------------- Getters ---------------------------------------------

	/**
	 * The type of button of this control (default).
	 */
	public final ButtonType getButtonType() {
		return buttonType;
	}

	/**
	 * @return indexed: indicates if control is in an array (inside repeating
	 *         table control)
	 */
	public final boolean isIndexed() {
		return indexed;
	}

	/**
	 * @return the position
	 */
	public final int getPosition() {
		return position;
	}


	/**
	 * @return the hidden
	 */
	public final boolean isHidden() {
		return hidden;
	}

	 

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}


	/**
	 * Returns the same value as getControlType.
	 */
	public final ControlType getType() {
		return ct;
	}

	/**
	 * @return the style property of a check box (391)
	 */
	public Property getStyleProperty() {
		// Uses the same ControlBase cast as getCheckboxStyle.
		return ((ControlBase) this).getControlProperty(391);
	}

	/**
	 * @return true for a control that shows no data
	 */
	public boolean isStatic() {
		// Also requires this object to be a ControlBase; any control it does not report as a data
		// control counts as static.
		return !((ControlBase) this).isDataCtrl();
	}

	public boolean isContainerOnly(){
		return ct == ControlType.CTRL_TYPE_CONTAINER;
	}
	/**
	 * @return true if the control represents a group, table, column, status bar, status bar item or line, otherwise false
	 */
	public boolean isGroupLike() {
		return ct == ControlType.CTRL_TYPE_GROUP || ct == ControlType.CTRL_TYPE_TABLE || ct == ControlType.CTRL_TYPE_COLUMN
				|| ct == ControlType.CTRL_TYPE_STATUS_BAR || ct == ControlType.CTRL_TYPE_SB_IMAGE ||
				ct == ControlType.CTRL_TYPE_SB_LABEL || ct == ControlType.CTRL_TYPE_LINE;
	}

	public boolean isFrameForm() {
		return ct == ControlType.CTRL_TYPE_FRAME_FORM;
	}
	
	public boolean isTable() {
		return ct == ControlType.CTRL_TYPE_TABLE;
	}
	
	public boolean isTab(){
		return ct == ControlType.CTRL_TYPE_TAB;
	}

	public boolean isLine(){
		return ct == ControlType.CTRL_TYPE_LINE;
	}

	public boolean isDotNet() {
		return ct == ControlType.CTRL_TYPE_DOTNET;
	}
	
	public boolean isTree(){
		return ct == ControlType.CTRL_TYPE_TREE;
	}
	
	public boolean isTreeOrText(){
		return ct == ControlType.CTRL_TYPE_TREE || ct == ControlType.CTRL_TYPE_TEXT;
	}
	
	public boolean isRichEdit(){
		return ct == ControlType.CTRL_TYPE_RICH_EDIT;
	}


	public boolean isImage(){
		return ct == ControlType.CTRL_TYPE_IMAGE;
	}

	public boolean isSubform() {
		return ct == ControlType.CTRL_TYPE_SUBFORM;
	}

	public boolean isRadio() {
		return ct == ControlType.CTRL_TYPE_RADIO;
	}

	public boolean isCombo() {
		return ct == ControlType.CTRL_TYPE_COMBO;
	}
	
	public boolean isList() {
		return ct == ControlType.CTRL_TYPE_LIST;
	}

	public boolean isButton() {
		return ct == ControlType.CTRL_TYPE_BUTTON;
	}
	
	public boolean isLabel(){
		return ct == ControlType.CTRL_TYPE_LABEL;
	}
	public boolean isGroup(){
		return (ct == ControlType.CTRL_TYPE_GROUP);
	}

	public boolean isFrameSet(){
		return ct == ControlType.CTRL_TYPE_FRAME_SET;
	}
}
