/*
 * Holds one numbered property of a form ('F'), control ('C') or task ('T') owner and pushes its
 * value to the user interface. The value arrives from XML through fillData and initElements, or is
 * computed on demand by loadValue when an expression number is set, and setValue formats it by the
 * data type that fillDataType derives from the id. refreshDisplay is the central path: it checks
 * the skip rules, evaluates the value, compares it with the per-index cache in values, and
 * dispatches on the id to a handler that calls FormBridge.setProperty or a method on the owning
 * control. Most handlers check the owner type first and rethrow failures unchecked through
 * rethrow, while some print the exception and carry on.
 */
package com.torrazo.richclient.gui;

import android.util.AndroidException;
import android.util.Xml;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.RowList;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.env.FontDescriptor;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.AutoFit;
import com.torrazo.unipaas.gui.BorderType;
import com.torrazo.unipaas.gui.ButtonType;
import com.torrazo.unipaas.gui.CheckboxMainStyle;
import com.torrazo.unipaas.gui.ColorTableType;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.FormBorderStyle;
import com.torrazo.unipaas.gui.FormKind;
import com.torrazo.unipaas.gui.HorizontalAlignment;
import com.torrazo.unipaas.gui.PropertyKey;
import com.torrazo.unipaas.gui.RadioButtonAppearance;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.gui.SortDirection;
import com.torrazo.unipaas.gui.VerticalAlignment;
import com.torrazo.unipaas.gui.WindowPosition;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.data.RecordField;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ContextMenuHost;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.unipaas.management.gui.PropertyContext;
import com.torrazo.unipaas.management.gui.PropertyDefaults;
import com.torrazo.unipaas.management.gui.PropertyOwner;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.TaskKey;
import com.torrazo.unipaas.management.tasks.TaskXmlParser;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.KeyboardType;
import com.torrazo.util.NumberUtil;
import com.torrazo.util.Orientation;
import com.torrazo.util.ReturnKeyType;
import com.torrazo.util.StringUtil;
import com.torrazo.util.TranslatorCode;
import com.torrazo.util.YesNoDefault;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

public class Property {

	/**
	 * Integer.MIN_VALUE marks an id that was never set; while it holds this value, fillDataType
	 * only logs a warning and returns, leaving dataType and format unset.
	 */
	private int id = Integer.MIN_VALUE;
	/**
	 * Expression number. A value above zero makes loadValue replace value with the owner's
	 * evaluation of that expression, while zero means value is a plain constant from the XML or
	 * from setValue.
	 */
	private int expression;
	/**
	 * Filled from the ctl_idx and programIsn elements in initElements; setTaskDefinition replaces
	 * the whole object.
	 */
	private TaskKey taskDefinition = new TaskKey();
	/**
	 * Current value as text. For NUMERIC properties setValue stores the formatter's trimmed
	 * output, so readers such as getNumericValue expect an integer string or null.
	 */
	private String value;
	/**
	 * Snapshot of value taken from the XML val element or by saveOriginalValue. buildPlacement,
	 * computeLength and computeExtent read it in database mode, and setBounds reads the bind
	 * target's copy to compute relative positions.
	 */
	private String originalValue;
	/**
	 * Gates the name, dataType, hashCode and picture XML elements in initElements, and lets
	 * refreshDisplay pass unknown ids to onGenericProperty instead of logging them.
	 */
	public boolean isGeneric;
	private String propertyName;
	/**
	 * Read from the hashCode element only for generic properties.
	 */
	private int hashCodeValue;
	/**
	 * Chosen by fillDataType from the id, or for generic properties from the XML. setValue formats
	 * only NUMERIC values, and getBooleanValue answers only for BOOLEAN.
	 */
	private DataType dataType;
	/**
	 * Picture that setValue uses to format NUMERIC values. fillDataType resets it to null and
	 * gives numeric ids the shared defaultNumericFormat, while generic properties build their own
	 * from the picture element.
	 */
	private Picture format;
	/**
	 * Per-index cache of the last value sent to the UI, with one entry per row or layer as sized
	 * by initValues. refreshDisplay compares against the entry at the target index and returns
	 * early when nothing changed.
	 */
	private RowList values = new RowList();
	/**
	 * Set once an expression has been evaluated, or during XML reading when isUnsupported holds.
	 * For ids that needsCheck selects, a set flag stops loadValue from evaluating the expression
	 * again; resetModified clears it.
	 */
	private boolean modified;

	/**
	 * Read from the studioValue XML element; resetValue restores it.
	 */
	public String studioValue;
	/**
	 * Owner of the property. Its runtime class must match parentType, because the code casts it to
	 * BaseForm for 'F', ControlBase for 'C' and ManagedTask for 'T'.
	 */
	private PropertyContext parent;
	private char parentType;

	/**
	 * Created lazily, with its control type id, by the first numeric property that fillDataType
	 * handles, and then shared by every numeric property.
	 */
	private static Picture defaultNumericFormat;

	public PropertyOwner owner = null;

	/**
	 * Leaves parent and parentType unset; in that case fillData adopts the owner passed to it.
	 */
	public Property() {

	}

	public Property(int id, PropertyContext parent, char parentType) {
		this();
		setId(id);
		this.parent = parent;
		this.parentType = parentType;
		// fillDataType runs last because it reads both id and parent: it calls getTypeId, and for
		// ids 43 and 56 (expression still 0 here) it casts parent to ControlBase.
		fillDataType();
	}

	public Property(int id, PropertyContext parent, char parentType, String val) {
		this(id, parent, parentType);
		// setValue relies on the data type chosen by the delegated constructor. saveOriginalValue
		// then captures the formatted text, so originalValue holds what setValue produced rather
		// than val itself.
		setValue(val);
		saveOriginalValue();
	}

	/**
	 * Forms and controls get the background color, and only controls also get a foreground color;
	 * both come from this property's color number.
	 */
	private void applyColors() {
		if (this.parentType == 'F' || this.parentType == 'C')
			applyBackgroundColor();
		if (this.parentType == 'C')
			applyForegroundColor();
	}

	/**
	 * Looks up the same color number twice in the default color set, once as a foreground and once
	 * as a background color, and sends both in one call; owners other than forms and controls are
	 * rejected.
	 */
	private void onGradientColor() {
		try {
			if (parentType != 'C' && parentType != 'F') {
				throw new Exception("in Property.onGradientColor()");
			}
			MgColor color = ClientManager.getDefaultColors().getForegroundColor(this.getNumericValue());
			MgColor color2 = ClientManager.getDefaultColors().getBackgroundColor(this.getNumericValue());
			FormBridge.setProperty(ActionCode.PROP_SET_GRADIENT_COLOR, getTargetControl(), getControlIndex(), color,
					color2);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onGradientStyle() {
		try {
			if (parentType != 'C' && parentType != 'F') {
				throw new Exception("in Property.onGradientStyle()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_GRADIENT_STYLE, getTargetControl(), getControlIndex(),
					this.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Sends the row highlight background and foreground as two separate calls, both at index 0
	 * rather than at the control's current index.
	 */
	private void onRowHighlightColor() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onRowHighlightColor()");
			}
			MgColor color = ClientManager.getDefaultColors().getBackgroundColor(this.getNumericValue());
			FormBridge.setProperty(ActionCode.PROP_SET_ROW_HIGHLIGHT_BGCOLOR, getTargetControl(), 0, color);
			color = ClientManager.getDefaultColors().getForegroundColor(this.getNumericValue());
			FormBridge.setProperty(ActionCode.PROP_SET_ROW_HIGHLIGHT_FGCOLOR, getTargetControl(), 0, color);
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	private void onAlternatingColor() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onAlternatingColor()");
			}
			MgColor color = ClientManager.getDefaultColors().getBackgroundColor(this.getNumericValue());
			FormBridge.setProperty(ActionCode.PROP_SET_ALTENATING_COLOR, getTargetControl(), 0, color);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onColorBy() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onColorBy()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_COLOR_BY, getTargetControl(), 0, this.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * The numeric value selects a font from the client font table, and the font number itself is
	 * sent along with the descriptor.
	 */
	private void onFont() {
		try {
			if ((parentType != 'F') && (parentType != 'C')) {
				throw new Exception("in Property.onFont()");
			}
			int value = getNumericValue();
			FontDescriptor fontDesc = ClientManager.getFontTable().getFont(value);
			FormBridge.setProperty(ActionCode.PROP_SET_FONT, getTargetControl(), getControlIndex(), fontDesc,
					Integer.valueOf(value));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * A color number of 0 sends nothing. Unlike most handlers, failures here are printed and
	 * swallowed instead of rethrown.
	 */
	private void applyBackgroundColor() {
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;

			int value = this.getNumericValue();
			if (value == 0) {
				return;
			}

			MgColor color = ClientManager.getColorTable(tbl).getBackgroundColor(value);
			// a tab control with a mobile image list keeps its background
			Boolean areWeReadyForIt = true;
			// A tab control takes the background only while its property 676 (the value
			// onImageFileNameAlt turns into a mobile image list) is absent or blank after
			// trimming. Every other owner takes it unconditionally.
			if ((parentType == 'C') && ((ControlBase) parent).isTab())
				areWeReadyForIt = parent.getControlProperty(676) == null
						|| parent.getControlProperty(676).getValue().trim().length() == 0;

			if (!areWeReadyForIt)
				return;

			FormBridge.setProperty(ActionCode.PROP_SET_BACKGOUND_COLOR, getTargetControl(), getControlIndex(), color,
					Integer.valueOf(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same zero rule and error handling as applyBackgroundColor, but it reads the foreground entry
	 * of the application color table and has no tab exception.
	 */
	private void applyForegroundColor() {
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;
			int value = this.getNumericValue();
			if (value == 0) {
				return;
			}
			MgColor color = ClientManager.getColorTable(tbl).getForegroundColor(value);

			FormBridge.setProperty(ActionCode.PROP_SET_FOREGROUND_COLOR, getTargetControl(), getControlIndex(), color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no body, so id 473 only updates the value cache in refreshDisplay.
	 */
	private void onProperty473() {
	}

	private void onVisitedColor() {
		// Only hypertext buttons react; other owners and control types are ignored without an
		// error. The color number is sent alongside its foreground and background entries.
		if (parentType == 'C') {
			if (((ControlBase) parent).isHypertextButton()) {
				ColorTableType tbl = ColorTableType.APPL_TBL;
				int colorNum = this.getNumericValue();

				MgColor colorFG = ClientManager.getColorTable(tbl).getForegroundColor(colorNum);
				MgColor colorBG = ClientManager.getColorTable(tbl).getBackgroundColor(colorNum);
				FormBridge.setProperty(ActionCode.PROP_SET_VISITED_COLOR, getTargetControl(), getControlIndex(), colorFG,
						colorBG, colorNum);
			}
		}
	}

	private void onWallpaper() {
		try {
			// Forms only. The image name is trimmed (null passes through), translated as a caption
			// and resolved against the task context. It is then sent with the numeric value of the
			// form's property 448, which must exist or the call fails and the exception
			// propagates.
			if (parentType != 'F') {
				throw new Exception("in Property.onWallpaper()");
			}
			Property background = parent.getControlProperty(448);
			String imageName = this.getValue();
			imageName = imageName != null ? imageName.trim() : imageName;
			imageName = UniPaasBridge.translateCaption(imageName);
			imageName = UniPaasBridge.resolveExpression(imageName, getTaskContext());

			FormBridge.setProperty(ActionCode.PROP_SET_WALLPAPER, getTargetControl(), 0, imageName,
					background.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onImageFileName() {
		try {
			// Dynamic, selection and tab controls, and rich-text controls with no data field, take
			// the value as an image list. Every other control refreshes its image file only when
			// it is a radio or image control, and otherwise ignores the value.
			if (parentType != 'C')
				throw new Exception("in onImageFileName.onEnable()");
			ControlBase ctrl = (ControlBase) parent;
			if (!ctrl.isDynamic() && !ctrl.isSelectionControl() && (ctrl.getDataField() != null || !ctrl.isRichText())
					&& !ctrl.isTab()) {
				if (ctrl.isRadio() || ctrl.isTab() || ctrl.isImage()) {
					ctrl.refreshImageFile(getValue());
				}
			} else {
				ctrl.setImageList(getValue());
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Only tab and image controls store the value as a mobile image list; other control types
	 * ignore it.
	 */
	private void onImageFileNameAlt() {
		try {
			if (parentType != 'C')
				throw new Exception("in onImageFileName.onEnable()");
			ControlBase ctrl = (ControlBase) parent;
			if (ctrl.isTab() || ctrl.isImage()) {
				ctrl.setMobileImageList(getValue());
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Parses a comma-separated list of integers and sends the array only if every item parsed. For
	 * "1,4,2" it sends [1, 4, 2], while for "1,x,2" the loop stops at the second item and nothing
	 * is sent. A null value returns at once.
	 */
	private void onImageIdxList() {
		try {
			if (parentType != 'C')
				throw new Exception("in onImageIdxList.onEnable()");
			if (getValue() == null)
				return;
			String pattern = ",";
			String[] items = getValue().split(pattern);
			int[] arr = new int[items.length];
			ValueHolder v1 = new ValueHolder(0);
			boolean flag = true;
			for (int i = 0; i < items.length && flag; i++) {
				v1.value = arr[i];
				flag = NumberUtil.parseInto(items[i], v1);
				arr[i] = (Integer) v1.value;
			}
			if (flag) {
				FormBridge.setProperty(ActionCode.PROP_SET_IMAGE_LIST_INDEXES, getTargetControl(), getControlIndex(),
						arr);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Controls only: forms are ignored without an error, and bridge failures are printed rather
	 * than rethrown. onVerticalPlacement below follows the same rules for the vertical flag.
	 */
	private void onHorizontalPlacement() {
		if (parentType == 'C') {
			try {
				FormBridge.setProperty(ActionCode.PROP_HORIZONTAL_PLACEMENT, getTargetControl(), getControlIndex(),
						getBooleanValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onVerticalPlacement() {
		if (parentType == 'C') {
			try {
				FormBridge.setProperty(ActionCode.PROP_VERTICAL_PLACEMENT, getTargetControl(), getControlIndex(),
						getBooleanValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forms only. The caption is set at index 0 through setText, which also turns an empty title
	 * into a space.
	 */
	private void onFormName() {
		try {
			if (parentType != 'F')
				throw new Exception("in Property.onFormName()");

			this.setText(0);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Only checks that the owner is a control; no value is sent from here.
	 */
	private void onTooltip() {
		try {
			if (parentType != 'C')
				throw new Exception("in Property.onTooltip()");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onPlacement() {
		// A null value yields no rectangle, and then nothing is sent. The target is parent itself
		// rather than getTargetControl, so a form with a layout control is addressed directly. The
		// two trailing false arguments fill the slots where setBounds passes its auto-fit and
		// disabled flags.
		Rect2 placement = getPlacementValue();
		if (placement != null) {
			FormBridge.setProperty(ActionCode.PROP_SET_PLACEMENT, parent, getControlIndex(), placement.x,
					placement.y, placement.width, placement.height, false, false);
		}
	}

	private void onSelectionRows() {
		try {
			if (parentType != 'C') {
				throw new AndroidException("in Property.onSelectionRows()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_VISIBLE_LINES, getTargetControl(), getControlIndex(),
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onFormat() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onFormat()");
			}

			// Clears the control's cached value first, then reacts by control type. Buttons re-set
			// their caption, labels adjust direction and alignment, and text and tree controls get
			// a length limit; text controls also get direction and input translator settings.
			ControlBase c = (ControlBase) parent;
			Picture format = c.getPictureFormat();
			c.clearValueAt();

			switch (c.getControlType()) {
			case CTRL_TYPE_BUTTON:
				// The caption is re-sent when the button has neither a data field nor a column
				// reference, when it is rich text, or when its owner is enabled.
				if (((c.getDataField() == null) && !c.hasColumnRef()) || c.isRichText() || parent.isEnabled()) {
					this.setText(this.getControlIndex());
				}
				break;

			case CTRL_TYPE_LABEL:
				// Non-numeric labels switch to right-to-left when the environment language code is
				// 'H'. If their alignment is inherited, they are aligned right when the picture's
				// hour12 flag is set and left otherwise.
				if (format.getType() != DataType.NUMERIC) {
					if (ClientManager.getEnvironment().getLanguage() == 'H') {
						FormBridge.setProperty(ActionCode.PROP_SET_RIGHT_TO_LEFT, getTargetControl(),
								c.getCurrentIndex(false), true);

						if (c.isHorAlignInherited()) {
							int align = (format.getHour12()) ? HorizontalAlignment.RIGHT.value()
									: HorizontalAlignment.LEFT.value();
							FormBridge.setProperty(ActionCode.PROP_SET_HORIZANTAL_ALIGNMENT, getTargetControl(),
									getControlIndex(), align);
						}
					}
				}
				break;

			case CTRL_TYPE_TEXT:
			case CTRL_TYPE_TREE:
				if ((format.getType() != DataType.BLOB) && (format.getType() != DataType.BLOB_VECTOR)) {
					// no text size limit for BLOBs
					FormBridge.setProperty(ActionCode.PROP_SET_TEXT_SIZE_LIMIT, getTargetControl(),
							getControlIndex(), format.getLength());
				}

				// Text controls also take right-to-left from the picture's hour12 flag under
				// language code 'H'. On Japanese displays they apply the same translator choice as
				// applyTranslator, but read it from the control's property 132 instead of this
				// property.
				if (c.getControlType() == ControlType.CTRL_TYPE_TEXT) {
					if (format.getType() != DataType.NUMERIC) {
						if (ClientManager.getEnvironment().getLanguage() == 'H') {
							FormBridge.setProperty(ActionCode.PROP_SET_RIGHT_TO_LEFT, getTargetControl(),
									c.getCurrentIndex(false), format.getHour12());
						}
					}

					if (DisplayWidth.isJapanese()
							&& (format.isAlphaType() || format.isUnicodeType() || format.isBlobType())) {
						Property prop = c.getControlProperty(132);
						int numericValue = prop.getNumericValue();
						int translatorCode = numericValue;

						// Worked case: a stored value of 0 with an expression gives 15. Without an
						// expression, it takes the picture's separator code, and a code of -1
						// falls back to the stored 0. The result is sent only if
						// TranslatorCode.isValid accepts it.
						if (translatorCode == 0) {
							if (prop.hasExpression()) {
								translatorCode = 15;
							} else {
								translatorCode = format.getSeparatorCode();
								if (translatorCode == -1) {
									// no separator code - keep the property value
									translatorCode = numericValue;
								}
							}
						}

						if (TranslatorCode.isValid(translatorCode)) {
							FormBridge.setProperty(ActionCode.PROP_SET_TRANSLATOR, getTargetControl(),
									getControlIndex(), translatorCode);
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onMinimumHeight() {
		try {
			BaseForm parentForm = null;
			// The value is in form units. The owning form (the form itself, or the control's form)
			// converts it to pixels on the vertical axis, and it is sent to parent rather than to
			// a layout control.
			if (parentType == 'F' || parentType == 'C') {
				if (parentType == 'F')
					parentForm = this.getContainer();
				else if (parentType == 'C')
					parentForm = ((ControlBase) parent).getForm();
				int height = parentForm.toPixels(getNumericValue(), false);
				FormBridge.setProperty(ActionCode.PROP_SET_MIN_HEIGHT, parent, 0, height);
			} else
				throw new AndroidException("in Property.onMinimumHeight()");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Same rules as onMinimumHeight, converted on the horizontal axis.
	 */
	private void onMinimumWidth() {
		try {
			BaseForm parentForm = null;
			if (parentType == 'F' || parentType == 'C') {
				if (parentType == 'F')
					parentForm = this.getContainer();
				else if (parentType == 'C')
					parentForm = ((ControlBase) parent).getForm();
				int width = parentForm.toPixels(getNumericValue(), true);
				FormBridge.setProperty(ActionCode.PROP_SET_MIN_WIDTH, parent, 0, width);
			} else
				throw new AndroidException("in Property.onMinimumWidth()");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onDefaultButton() {
		try {
			if (parentType != 'F' && parentType != 'C')
				throw new AndroidException("in Property.onDefaultButton()");

			// The value names a button on the owner's form. When no such button exists, the
			// control argument is null and the index falls back to 0.
			String controlName = getValue();
			ControlBase buttonControl = parent.getForm().findControl(controlName, ControlType.CTRL_TYPE_BUTTON);
			int index = buttonControl == null ? 0 : buttonControl.getCurrentIndex(false);

			FormBridge.setProperty(ActionCode.PROP_SET_DEFAULT_BUTTON, getTargetControl(), buttonControl, 0, index,
					0);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onVisibleLines() {
		try {
			if (parentType != 'C')
				throw new AndroidException("in Property.onVisibleLines()");

			// A value of 0 is replaced by the length of the control's item array, and stays 0 when
			// the control returns no items array.
			int value = getNumericValue();
			if (value == 0) {
				String[] items = ((ControlBase) parent).getItemsArray(true);
				if (items != null) { // Use the number of items in the control
					value = items.length;
				}
			}
			FormBridge.setProperty(ActionCode.PROP_SET_VISIBLE_LINES, getTargetControl(), getControlIndex(), value);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Returns 1 for YES, otherwise 0.
	 */
	private int toFlag(YesNoDefault flags) {
		int flag = 0;
		switch (flags) {
		case YES:
			flag = 1;
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * Builds the placement of a control from its original x, y, length and
	 * extent values.
	 */
	public static Rect2 buildPlacement(PropertyContext actualControl) {
		// Requires properties 21 and 22 to exist on the control. x and y are parsed from the
		// original values when present and scaled together by the form's scaleRect. Width and
		// height are replaced, in database mode, by computeLength and computeExtent only when an
		// original length or extent exists; otherwise they keep whatever scaleRect returned.
		Rect2 prop = new Rect2();

		BaseForm containerForm = actualControl.getForm();

		// real x of the control
		if (actualControl.getControlProperty(21).getOriginalValue() != null)
			prop.x = Integer.parseInt(actualControl.getControlProperty(21).getOriginalValue());
		// real y of the control
		if (actualControl.getControlProperty(22).getOriginalValue() != null)
			prop.y = Integer.parseInt(actualControl.getControlProperty(22).getOriginalValue());

		Rect2 rect = containerForm.scaleRect(prop);

		// real length(width) of the control
		if (actualControl.getControlProperty(23).getOriginalValue() != null)
			rect.width = computeLength(actualControl, true);

		// real extent(height) of the control
		if (actualControl.getControlProperty(24).getOriginalValue() != null)
			rect.height = computeExtent(actualControl, true);
		return rect;
	}

	/**
	 * reset property to its studio value
	 */
	public static void resetValue(PropertyContext fillControl, int propId) {
		// A missing property is ignored. The studio value goes through setValue, so numeric
		// properties are re-formatted rather than copied verbatim.
		Property prop = fillControl.getControlProperty(propId);
		if (prop != null)
			prop.setValue(prop.studioValue);
	}

	/**
	 * Read data of the task definition to class fields.
	 * 
	 * @param xmlParser
	 *            parser positioned on the data.
	 */
	private void readTaskDefinition(XmlReader xmlParser) {
		// The element's value is parsed as task XML by runTask. Afterwards the shared parser is
		// moved just past the next "prop>" text, so the property's closing tag is consumed and the
		// caller resumes after it.
		if (xmlParser.getName().equals("taskDefinitionId")) {
			runTask(xmlParser.getValue());
			// Set to the end of current data xml.
			xmlParser.setPosition(xmlParser.getText().indexOf("prop>", xmlParser.getPosition()) + "prop>".length());
		}
	}

	/**
	 * Store values to class property data fields.
	 * 
	 * @param xmlData
	 *            list of element names and values.
	 */
	private void initElements(ArrayList xmlData) {
		// The list alternates element names and values, so it must have an even length. Order
		// matters: id has to precede exp (id 56 re-runs fillDataType when an expression is set).
		// isGeneric has to precede name, dataType, hashCode and picture, and dataType has to
		// precede picture, because each element is handled once as it is read.
		String elemName;
		String value;
		for (int i = 0; i < xmlData.size(); i += 2) {
			elemName = (String) xmlData.get(i);
			value = (String) xmlData.get(i + 1);
			if (elemName.equals("id")) {
				setId(XmlReader.parseInt(value));
				fillDataType();
			} else if (elemName.equals("studioValue")) {
				this.studioValue = XmlReader.unescape(value);
			} else if (elemName.equals("val")) {
				// Stored unescaped but without setValue's formatting, and it also becomes the
				// original value used for design-time coordinates.
				this.value = XmlReader.unescape(value);
				this.originalValue = this.value;
			} else if (elemName.equals("exp")) {
				this.expression = XmlReader.parseInt(value);
				// Update DataType according expression
				if (this.expression > 0 && id == 56) {
					fillDataType();
				}
			} else if (elemName.equals("isGeneric")) {
				this.isGeneric = XmlReader.parseBoolean(value);
			} else if (elemName.equals("name")) {
				if (this.isGeneric)
					this.propertyName = value;
			} else if (elemName.equals("dataType")) {
				if (this.isGeneric)
					this.dataType = DataType.fromCode(value.charAt(0));
			} else if (elemName.equals("hashCode")) {
				if (this.isGeneric)
					this.hashCodeValue = XmlReader.parseInt(value);
			} else if (elemName.equals("picture")) {
				if (this.isGeneric) {
					int ctrlTypeID = this.parent.getTypeId();
					format = new Picture(value, this.dataType, ctrlTypeID);
				}
			} else if (elemName.equals("ctl_idx")) {
				getTaskDefinition().setIndex(XmlReader.parseInt(value));
			} else if (elemName.equals("programIsn")) {
				getTaskDefinition().setProgramIsn(XmlReader.parseInt(value));
			} else // log to know about some strange tag
				UniPaasBridge
						.logWarning(String
								.format("There is no such tag in Property class. Insert case to Property.initElements for {%s}",
										elemName));

			// Checked after every pair, so the flag can turn on as soon as the id is known and the
			// owning task lacks that flag. Once set, loadValue stops evaluating expressions for
			// ids that needsCheck selects.
			if (this.isUnsupported())
				this.modified = true;
		}
	}

	private void onMultilineWordWrapScroll() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onMultilineWordWrapScroll()");
			}
			// Sent at index 0 and as a number; the vertical scroll and allow-CR handlers below
			// send a boolean, and only the allow-CR one uses the current index.
			FormBridge.setProperty(ActionCode.PROP_SET_MULTILINE_WORDWRAP_SCROLL, getTargetControl(), 0,
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onMultilineVerticalScroll() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onMultilineVerticalScroll()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_MULTILINE_VERTICAL_SCROLL, getTargetControl(), 0,
					getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onMultilineAllowCr() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onMuliLineAllowCR()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_MULTILINE_ALLOW_CR, getTargetControl(), getControlIndex(),
					getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onStyle3D() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onMultilineVerticalScroll()");
			}

			// Only the listed control types are styled; other types are ignored. Any failure from
			// the bridge is discarded without even being printed.
			ControlType ct = ((ControlBase) parent).getControlType();
			switch (ct) {
			case CTRL_TYPE_LABEL:
			case CTRL_TYPE_CHECKBOX:
			case CTRL_TYPE_RADIO:
			case CTRL_TYPE_COMBO:
			case CTRL_TYPE_LINE:
			case CTRL_TYPE_IMAGE:
				try {
					FormBridge.setProperty(ActionCode.PROP_SET_STYLE_3D, getTargetControl(), getControlIndex(),
							getNumericValue());
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onCheckboxMainStyle() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onMultilineVerticalScroll()");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_CHECKBOX_MAIN_STYLE, getTargetControl(), getControlIndex(),
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onBorder() {
		try {
			// Controls of the listed types get the border flag at their current index, and any
			// other control type throws. Form owners are ignored without an error.
			if (parentType == 'C') {
				ControlBase c = (ControlBase) parent;
				ControlType ct = c.getControlType();
				switch (ct) {
				case CTRL_TYPE_LABEL:
				case CTRL_TYPE_TEXT:
				case CTRL_TYPE_TREE:
				case CTRL_TYPE_IMAGE:
				case CTRL_TYPE_TABLE:
				case CTRL_TYPE_SUBFORM:
				case CTRL_TYPE_LIST:
				case CTRL_TYPE_BROWSER:
				case CTRL_TYPE_RICH_EDIT:
				case CTRL_TYPE_RICH_TEXT:
				case CTRL_TYPE_SB_LABEL:
					FormBridge.setProperty(ActionCode.PROP_SET_BORDER, getTargetControl(), c.getCurrentIndex(false),
							getBooleanValue());
					break;
				default:
					throw new Exception("in Property.onBorder()");
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Forms only. Like onMaxBox and onSystemMenu below, it sends the flag with no index argument.
	 */
	private void onMinBox() {
		try {
			if (parentType != 'F') {
				throw new Exception("in Property.onMinBox()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_MINBOX, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onMaxBox() {
		try {
			if (parentType != 'F') {
				throw new Exception("in Property.onMaxBox()");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_MAXBOX, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onSystemMenu() {
		try {
			if (parentType != 'F') {
				throw new Exception("in Property.onSystemMenu()");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_SYSTEM_MENU, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onStartupPosition() {
		try {
			if (parentType != 'F') {
				throw new Exception("in Property.onSystemMenu()");
			}

			// Adjusts the requested position in a fixed order before sending it.
			// Centered-to-desktop on an MDI-child-like form becomes customized.
			// WIN_POS_CENTERED_TO_MAGIC without a main form becomes centered-to-parent, and
			// centered-to-parent without a parent form becomes centered-to-desktop. Because the
			// desktop check runs first, a WIN_POS_CENTERED_TO_MAGIC request on a form with neither
			// a main form nor a parent form ends as centered-to-desktop, even on an MDI-child-like
			// form.
			WindowPosition startupPos = WindowPosition.fromValue(this.getNumericValue());

			if (startupPos == WindowPosition.WIN_POS_CENTERED_TO_DESKTOP && ((BaseForm) parent).isMdiChildLike())
				startupPos = WindowPosition.WIN_POS_CUSTOMIZED;

			if (startupPos == WindowPosition.WIN_POS_CENTERED_TO_MAGIC && ClientManager.getMainForm() == null) {
				startupPos = WindowPosition.WIN_POS_CENTERED_TO_PARENT;
			}

			if (startupPos == WindowPosition.WIN_POS_CENTERED_TO_PARENT
					&& ((BaseForm) parent).getParentForm() == null) {
				startupPos = WindowPosition.WIN_POS_CENTERED_TO_DESKTOP;
			}

			FormBridge.setProperty(ActionCode.PROP_SET_STARTUP_POSITION, getTargetControl(), 0, startupPos);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onShowFullRow() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onShowFullRow()");
			}
			// Sent with no index argument, like the scrollbar, column divider and line divider
			// flags below.
			FormBridge.setProperty(ActionCode.PROP_SHOW_FULL_ROW, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onShowScrollbar() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onShowScrollbar()");
			}

			boolean scrollbar = this.getBooleanValue();

			FormBridge.setProperty(ActionCode.PROP_SHOW_SCROLLBAR, getTargetControl(), scrollbar);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onColumnDivider() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onColumnDivider()");
			}

			FormBridge.setProperty(ActionCode.PROP_COLUMN_DIVIDER, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onLineDivider() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onLineDivider()");
			}

			FormBridge.setProperty(ActionCode.PROP_LINE_DIVIDER, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onRowHighlightType() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onRowHighLightType()");
			}

			FormBridge.setProperty(ActionCode.PROP_ROW_HIGHLITING_STYLE, getTargetControl(), 0, this.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onLineWidth() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onLineWidth()");
			}
			// Sends the first character of the text, not a parsed number. A null value sends
			// nothing, and an empty string makes charAt throw, which propagates.
			String value = this.getValue();
			if (value != null) {
				FormBridge.setProperty(ActionCode.PROP_SET_LINE_WIDTH, getTargetControl(), getControlIndex(),
						value.charAt(0));
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onLineStyle() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onLineStyle()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_LINE_STYLE, getTargetControl(), getControlIndex(),
					this.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onStaticType() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onStaticType()");
			}
			// Only line controls react. Bit 0x10 of the value picks the direction: 18 (0x12) has
			// it set and gives ASC, while 2 gives DES.
			if (((ControlBase) parent).isLine()) {
				int val = this.getNumericValue();
				SortDirection direction = ((val & 0x10) != 0) ? SortDirection.ASC : SortDirection.DES;
				FormBridge.setProperty(ActionCode.PROP_SET_LINE_DIRECTION, getTargetControl(), getControlIndex(),
						direction.value());
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onSelectionMode() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onSelectionMode()");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_SELECTION_MODE, getTargetControl(), getControlIndex(),
					this.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Has no body; generic ids that reach the default branch of refreshDisplay only update the
	 * value cache.
	 */
	private void onGenericProperty() {
	}

	private void onProperty253() {
	}

	private void onShowButtons() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onShowButtons()");
			}
			FormBridge.setProperty(ActionCode.PROP_SHOW_BUTTONS, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onLinesAtRoot() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onLinesAsRoot()");
			}
			FormBridge.setProperty(ActionCode.PROP_LINES_AT_ROOT, getTargetControl(), getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onWindowType() {
		try {
			if (parentType != 'F') {
				throw new Exception("in Property.onWindowType()");
			}
			// Forms only, and forms with a layout control send nothing. The border type comes from
			// property 64 and the task-bar flag from property 26, and a task-bar form with no
			// border gets a thin one. Thin and thick borders pick the tool-window variants for
			// TOOL forms. Worked case: no border, shown in the task bar, TOOL form → thin →
			// FORM_BORDER_STYLE_FIXED_TOOL_WINDOW. Other border types keep the initial NONE style.
			BaseForm f = this.getContainer();
			FormBorderStyle formBorderStyle = FormBorderStyle.FORM_BORDER_STYLE_NONE;

			if (!f.hasLayoutControl()) {
				BorderType borderType = BorderType.fromValue(parent.getControlProperty(64).getNumericValue());
				boolean showInTaskBar = parent.getControlProperty(26).getBooleanValue();
				FormKind formKind = f.getFormKind();

				// a window shown in the task bar gets at least a thin border
				if (showInTaskBar && borderType == BorderType.BORDER_TYPE_NONE) {
					borderType = BorderType.BORDER_TYPE_THIN;
				}

				switch (borderType) {
				case BORDER_TYPE_NONE:
					formBorderStyle = FormBorderStyle.FORM_BORDER_STYLE_NONE;
					break;
				case BORDER_TYPE_THIN:
					formBorderStyle = (formKind == FormKind.TOOL ? FormBorderStyle.FORM_BORDER_STYLE_FIXED_TOOL_WINDOW
							: FormBorderStyle.FORM_BORDER_STYLE_FIXED_SINGLE);
					break;
				case BORDER_TYPE_THICK:
					formBorderStyle = (formKind == FormKind.TOOL ? FormBorderStyle.FORM_BORDER_STYLE_SIZABLE_TOOL_WINDOW
							: FormBorderStyle.FORM_BORDER_STYLE_SIZABLE);
					break;
				default:
					break;
				}

				FormBridge.setProperty(ActionCode.PROP_SET_FORM_BORDER_STYLE, getTargetControl(), 0, formBorderStyle);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onRightToLeft() {
		try {
			// Listed control types get the flag at the current index unless they are numeric text
			// controls. Tables are accepted but send nothing, other control types throw, and forms
			// are ignored. For the listed types, bridge failures are printed, not rethrown.
			if (parentType == 'C') {
				ControlBase c = (ControlBase) parent;
				ControlType type = c.getControlType();
				switch (type) {
				case CTRL_TYPE_BUTTON:
				case CTRL_TYPE_LABEL:
				case CTRL_TYPE_TEXT:
				case CTRL_TYPE_TREE:
				case CTRL_TYPE_CHECKBOX:
				case CTRL_TYPE_RADIO:
				case CTRL_TYPE_COMBO:
				case CTRL_TYPE_LIST:
				case CTRL_TYPE_RICH_EDIT:
				case CTRL_TYPE_RICH_TEXT:
				case CTRL_TYPE_GROUP:
				case CTRL_TYPE_TAB:
					try {
						// Makes no sense with numeric items
						if (c.getControlType() != ControlType.CTRL_TYPE_TEXT
								|| c.getPictureFormat().getType() != DataType.NUMERIC) {
							FormBridge.setProperty(ActionCode.PROP_SET_RIGHT_TO_LEFT, getTargetControl(),
									getControlIndex(), getBooleanValue());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case CTRL_TYPE_TABLE:
					break;
				default:
					throw new AndroidException("in Property.onRighToLeft()");
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onProperty87() {
	}

	/**
	 * For a form that has a layout control, updates go to that layout control instead of the form.
	 * Controls, and forms without one, are addressed directly. Handlers that pass parent
	 * explicitly bypass this redirection.
	 */
	private Object getTargetControl() {
		PropertyContext realControl = parent;
		if (parentType == 'F') {
			BaseForm form = (BaseForm) parent;
			if (form.hasLayoutControl())
				realControl = form.getLayoutControl();
		}
		return realControl;
	}

	/**
	 * Forms and tasks use index 0. Controls ask for their current index and pass true only when
	 * the control is dynamic and this id is a format property.
	 */
	private int getControlIndex() {
		int index = 0;
		if (parentType == 'C') {
			ControlBase control = (ControlBase) parent;
			if (control.isDynamic()) {
				index = isFormatProperty(id) ? 1 : 0;
			}

			index = control.getCurrentIndex(index != 0);
		}

		return index;
	}

	/**
	 * Returns true when the position property of an enabled form is skipped
	 * because of its startup position.
	 */
	private boolean applyPosition() {
		// When a position property is skipped, the value is still evaluated and stored in the
		// first cache slot, so the cache matches the evaluated value. The startup position is read
		// from property 275, the id onStartupPosition handles. Centered positions skip only 21 and
		// 22, the default position also skips 23 and 24, and disabled forms skip nothing here.
		boolean skip = false;
		BaseForm parent = (BaseForm) this.parent;
		if (parent.isEnabled()) {
			WindowPosition p = WindowPosition.fromValue(parent.getControlProperty(275).getNumericValue());
			switch (p) {
			case WIN_POS_CENTERED_TO_PARENT:
			case WIN_POS_CENTERED_TO_DESKTOP:
				if (id == 21 || id == 22)
					skip = true;
				else
					skip = false;
				break;
			case WIN_POS_DEFAULT:
				if (id == 21 || id == 22 || id == 23 || id == 24) {
					skip = true;
				} else {
					skip = false;
				}
				break;
			case WIN_POS_CUSTOMIZED:
			case WIN_POS_CENTERED_TO_MAGIC:
				skip = false;
				break;
			default:
				skip = false;
				break;
			}
			if (skip) {
				loadValue();
				values.set(0, value);
			}
		}
		return skip;
	}

	private void onShowLines() {
		try {
			ControlBase control = (ControlBase) parent;
			// Only tree controls are accepted, and the visibility flag goes to index 0.
			if ((parentType != 'C') || (control.getControlType() != ControlType.CTRL_TYPE_TREE)) {
				throw new Exception("in Property.onShowLines() the control isn't Table control");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_LINE_VISIBLE, getTargetControl(), 0, getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onColumnResize() {
		try {
			ControlBase control = (ControlBase) parent;
			if ((parentType != 'C') || (control.getControlType() != ControlType.CTRL_TYPE_TABLE)) {
				throw new Exception("in Property.onAllowColumnResiz() the control isn't Table control");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_RESIZABLE, control, 0, getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onRowHeight() {
		try {
			ControlBase control = (ControlBase) parent;
			if ((parentType != 'C') || (control.getControlType() != ControlType.CTRL_TYPE_TABLE)) {
				throw new Exception("in Property.onRowHeight() the control isn't Table control");
			}

			// Row height, and title height below, are given in form units and converted to pixels
			// on the vertical axis by the control's form.
			int height = control.getForm().toPixels(getNumericValue(), false);
			FormBridge.setProperty(ActionCode.PROP_SET_ROW_HEIGHT, control, 0, height);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onTitleHeight() {
		try {
			ControlBase control = (ControlBase) parent;
			if ((parentType != 'C') || (control.getControlType() != ControlType.CTRL_TYPE_TABLE)) {
				throw new Exception("in Property.onRowHeight() the control isn't Table control");
			}

			int height = control.getForm().toPixels(getNumericValue(), false);
			FormBridge.setProperty(ActionCode.PROP_SET_TITLE_HEIGHT, control, 0, height);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * alter the interval of the row bottom
	 */
	private void onBottomPositionInterval() {
		// Accepts any control whose isTable reports true, unlike the neighbouring table handlers,
		// which compare the control type directly.
		try {
			ControlBase control = (ControlBase) parent;
			if ((parentType != 'C') || !(control.isTable())) {
				throw new Exception("in Property.onBottomPositionInterval() the control isn't Table control");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_BOTTOM_POSITION_INTERVAL, control, 0, this.getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onAllowReorder() {
		try {
			ControlBase control = (ControlBase) parent;
			if ((parentType != 'C') || (control.getControlType() != ControlType.CTRL_TYPE_TABLE)) {
				throw new Exception("in Property.onAllowReOrder() the control isn't Table control");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_ALLOW_REORDER, control, 0, getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onColumnSortable() {
		try {
			boolean isSortable;
			ControlBase column = (ControlBase) parent;

			if ((parentType != 'C') || (column.getControlType() != ControlType.CTRL_TYPE_COLUMN)) {
				throw new Exception("in Property.onColumnSortable() the control isn't Column control");
			}
			isSortable = this.getBooleanValue();

			// Sorting is allowed only in nested tasks; in any other task a true value is sent as
			// false.
			if (isSortable && !getTaskContext().isNestedTask())
				isSortable = false;

			FormBridge.setProperty(ActionCode.PROP_SET_SORTABLE_COLUMN, column, 0, isSortable);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onColumnPlacement() {
		try {
			ControlBase column = (ControlBase) parent;

			if ((parentType != 'C') || (column.getControlType() != ControlType.CTRL_TYPE_COLUMN)) {
				throw new Exception("in Property.onColumnPlacement() the control isn't Column control");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_COLUMN_PLACMENT, column, 0, getBooleanValue());

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Sizes the value cache and leaves task owners untouched. Forms and ordinary controls get one
	 * slot, and row-based controls get one per form row. Dynamic controls holding a format
	 * property get one slot per layer up to the layout's index, so a layout index of 2 gives 3
	 * slots and a missing layout gives 1.
	 */
	private void initValues() {
		if (parentType == 'F' || parentType == 'C') {

			int size = 1; // Values array will be always non-zero size
			if (parentType == 'C') { // Each row of the control has own values
				ControlBase control = (ControlBase) parent;
				if (control.isRowBased()) {
					size = control.getForm().getRowCount();
				} else if (control.isDynamic() && isFormatProperty(id)) {
					// Multiple layers
					ControlLayout layout = control.getForm().getLayout();
					if (layout != null)
						size = layout.getIndex() + 1;
					else
						size = 1;
				}
			}

			values.setSize(size);
		}
	}

	private void onProperty362() {
	}

	private void onTableTitle() {
		// Copies this value onto property 61 of the form's context menu (the id refreshDisplay
		// hands to onVisible), then forces that property to refresh. A form without a context menu
		// is left alone.
		BaseForm parent = (BaseForm) this.parent;
		ContextMenuHost popup = parent.getContextMenu(false);
		if (popup != null) {
			popup.setProperty(61, getValue());
			popup.getControlProperty(61).refreshDisplayAll(true);
		}
	}

	private void onAutoWide() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onAutoWide() the control isn't MgControl");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_AUTO_WIDE, getTargetControl(), getControlIndex(),
					getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onExpandedImageIdx() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onExpandedImageIdx() the control isn't MgControl");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_EXPANDED_IMAGEIDX, getTargetControl(), getControlIndex(),
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onCollapsedImageIdx() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onCollapsedImageIdx() the control isn't MgControl");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_COLLAPSED_IMAGEIDX, getTargetControl(), getControlIndex(),
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onParkedImageIdx() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onParkedImageIdx() the control isn't MgControl");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_PARKED_IMAGEIDX, getTargetControl(), getControlIndex(),
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onParkedCollapsedImageIdx() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onParkedCollapsedImageIdx() the control isn't MgControl");
			}
			FormBridge.setProperty(ActionCode.PROP_SET_PARKED_COLLAPSED_IMAGEIDX, getTargetControl(), getControlIndex(),
					getNumericValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void applyTranslator() {
		// Same translator rules as the Japanese branch of onFormat, but applied from this
		// property's own value and expression. An automatic 0 with an expression gives 15;
		// otherwise it takes the picture's separator code, and a code of -1 keeps 0. The result is
		// sent only when TranslatorCode.isValid accepts it.
		ControlBase edit = (ControlBase) parent;

		// Translator will be applied if edit format is alpha, unicode or blob.
		if ((parentType == 'C') && (edit.getControlType() == ControlType.CTRL_TYPE_TEXT)) {
			Picture format = edit.getPictureFormat();

			if (format.isAlphaType() || format.isUnicodeType() || format.isBlobType()) {
				int value = this.getNumericValue();
				int translator = value;

				if (translator == 0) { // Auto

					if (hasExpression()) {
						translator = 15;
					}

					// Otherwise will use the picture separator code
					else {
						translator = format.getSeparatorCode();
						if (translator == -1) {
							// no separator code - keep the property value
							translator = value;
						}
					}
				}

				if (TranslatorCode.isValid(translator)) {
					FormBridge.setProperty(ActionCode.PROP_SET_TRANSLATOR, getTargetControl(), getControlIndex(),
							translator);
				}

			}
		}
	}

	// control actions
	private void onHorizontalAlignment() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onHorizantalAlignment()");
			}

			ControlBase c = (ControlBase) parent;

			// Controls whose default alignment is right keep it, and the property is not sent for
			// them; onVerticalAlignment applies the same rule.
			if (c.isDefaultAlignmentRight()) {
				return;
			}

			int value = this.getNumericValue();
			FormBridge.setProperty(ActionCode.PROP_SET_HORIZANTAL_ALIGNMENT, getTargetControl(), getControlIndex(),
					value);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onVerticalAlignment() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onHorizantalAlignment()");
			}

			ControlBase c = (ControlBase) parent;

			if (c.isDefaultAlignmentRight()) {
				return;
			}

			int value = this.getNumericValue();

			// label like auto-sized controls are always top aligned
			if (c.isLabel() && c.isAutoSized())
				value = VerticalAlignment.TOP.value();

			// After auto-sized labels have been forced to top, a value of 0 is sent as 1.
			value = (value == 0) ? 1 : value;
			FormBridge.setProperty(ActionCode.PROP_SET_VERTICAL_ALIGNMENT, getTargetControl(), getControlIndex(),
					value);
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	private void onRadioButtonAppearance() {
		try {

			// Only radio controls accept the value; any other owner, forms included, throws.
			Boolean areWeUsingIt = true;

			if ((parentType == 'C') && ((ControlBase) parent).getControlType() == ControlType.CTRL_TYPE_RADIO) {
				areWeUsingIt = false;
				FormBridge.setProperty(ActionCode.PROP_SET_RADIO_BUTTON_APPEARANCE, getTargetControl(),
						getControlIndex(), getNumericValue());
			}

			if (areWeUsingIt) {
				throw new Exception("in Property.onRadioButtonAppearance()");
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onMultiline() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onMultiline()");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_MULTILINE, getTargetControl(), getControlIndex(),
					getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onThreeStates() {
		try {

			// Only checkbox controls accept the value; any other owner, forms included, throws.
			Boolean areWeUsingIt = true;

			if ((parentType == 'C') && ((ControlBase) parent).getControlType() == ControlType.CTRL_TYPE_CHECKBOX) {
				areWeUsingIt = false;
				FormBridge.setProperty(ActionCode.PROP_SET_THREE_STATE, getTargetControl(), getControlIndex(),
						getBooleanValue());
			}

			if (areWeUsingIt) {
				throw new Exception("in Property.onThreeStates()");
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onPassword() {
		try {
			if (parentType != 'C') {
				throw new Exception("in Property.onPassword()");
			}

			FormBridge.setProperty(ActionCode.PROP_SET_PASSWORD_EDIT, getTargetControl(), getControlIndex(),
					getBooleanValue());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * In database mode the original values are used, and a missing property or original value
	 * counts as 0. Otherwise the current numeric values are read, and the extent property must
	 * exist. The height is the pixel distance between the edges, toPixels(y + extent) −
	 * toPixels(y): for y 10 and extent 5 it is toPixels(15) − toPixels(10). Lines convert the
	 * extent alone, and tabs lose a header allowance of toPixels(12).
	 */
	private static int computeExtent(PropertyContext control, boolean ForDatabase) {
		BaseForm containerForm = control.getForm();

		Property extentProp = control.getControlProperty(24);
		Property yProp = control.getControlProperty(22);

		int extent;
		if (ForDatabase) {
			if (extentProp != null && extentProp.getOriginalValue() != null) {
				extent = Integer.parseInt(extentProp.getOriginalValue());
			} else {
				extent = 0;
			}
		} else {
			extent = extentProp.getNumericValue();
		}

		int y;
		if (yProp != null) {
			if (!ForDatabase) {
				y = control.getControlProperty(22).getNumericValue();
			} else {
				if (yProp != null && yProp.getOriginalValue() != null) {
					y = Integer.parseInt(yProp.getOriginalValue());
				} else {
					y = 0;
				}
			}
		} else {
			y = 0;
		}

		ControlBase ctrl = null;
		if (control instanceof ControlBase)
			ctrl = (ControlBase) control;

		if ((ctrl != null) && (ctrl.getControlType() == ControlType.CTRL_TYPE_LINE)) {
			extent = containerForm.toPixels(extent, false);
		} else {
			extent = containerForm.toPixels(extent + y, false) - containerForm.toPixels(y, false);
		}
		// the tab header is excluded from the extent of a tab control
		if ((ctrl != null) && (ctrl.getControlType() == ControlType.CTRL_TYPE_TAB)) {
			return extent - containerForm.toPixels(12L, false);
		}
		return extent;
	}

	/**
	 * Mirrors computeExtent on the horizontal axis. A table whose width property has no expression
	 * takes its width from property 241 instead of 23. The result is toPixels(x + length) −
	 * toPixels(x), except for lines, which convert the length alone. Outside database mode, both
	 * the width and x properties must exist.
	 */
	private static int computeLength(PropertyContext control, boolean forDatabase) {
		int x1 = 0;
		BaseForm containerForm = control.getForm();

		ControlBase ctrl = null;
		if (control instanceof ControlBase)
			ctrl = (ControlBase) control;
		int length;
		Property widthProp = control.getControlProperty(23);
		Property xProp = control.getControlProperty(21);

		if ((ctrl != null) && (ctrl.getControlType() == ControlType.CTRL_TYPE_TABLE)
				&& !widthProp.hasExpression()) {
			// table width by constant: use the table width property instead of
			// the width
			if (!forDatabase) {
				length = ctrl.getControlProperty(241).getNumericValue();
			} else {
				Property tableWidth = control.getControlProperty(241);

				if (tableWidth != null && tableWidth.getOriginalValue() != null)
					length = Integer.parseInt(control.getControlProperty(241).getOriginalValue());
				else
					length = 0;
			}
		} else {
			if (!forDatabase) {
				length = widthProp.getNumericValue();
			} else {
				if (widthProp != null && widthProp.getOriginalValue() != null)
					length = Integer.parseInt(widthProp.getOriginalValue());
				else
					length = 0;
			}
		}

		if (forDatabase) {
			// xProp may be missing in the xml
			if (xProp != null && xProp.getOriginalValue() != null)
				x1 = Integer.parseInt(xProp.getOriginalValue());
		} else {
			x1 = xProp.getNumericValue();
		}

		if ((ctrl != null) && (ctrl.getControlType() == ControlType.CTRL_TYPE_LINE)) {
			return containerForm.toPixels(length, true);
		} else {
			length = containerForm.toPixels(length + x1, true)
					- containerForm.toPixels(x1, true);
			return length;
		}
	}

	/**
	 * On dynamic controls, these ids get one cached value per layer in initValues and make
	 * getControlIndex pass true to getCurrentIndex. shouldSkip skips them for dynamic controls
	 * while the task is in browse mode.
	 */
	public static boolean isFormatProperty(int propId) {
		boolean isFormatChangeProperty = false;

		switch (propId) {
		case 56:
		case 82:
		case 256:
		case 257:
		case 258:
		case 290:
		case 315: {
			isFormatChangeProperty = true;
			break;
		}
		default:
			break;
		}
		return isFormatChangeProperty;
	}

	public TaskKey getTaskDefinition() {
		return taskDefinition;
	}

	/**
	 * An index at or beyond the cache size returns null instead of failing.
	 */
	public String getValueAt(int index) {
		String val = null;
		if (index < values.size()) {
			val = (String) values.get(index);
		}
		return val;
	}

	/**
	 * Fill class data fields from the current xml element.
	 * 
	 * @param iControl
	 *            object that owns the property.
	 * @param parentType
	 *            type of the owner.
	 */
	public void fillData(PropertyContext iControl, char parentType) {
		// Reads from the shared client XML parser at its current position, where the property
		// element is expected to start. The owner is adopted only if none was set by a
		// constructor. XmlReader.extractValue splits the text from the first '>' onward on quote
		// characters into the name/value list for initElements. The parser then moves past that
		// '>' and a nested task definition is read next. Control owners copy selected values onto
		// the control, while forms get a one-slot cache. When no '>' follows, only a warning is
		// logged.
		XmlReader xmlParser = ClientManager.getXmlParser();
		int attrsStartIndex = xmlParser.getText().indexOf(">", xmlParser.getPosition());

		// Set control to this property.
		if (parent == null && iControl != null) {
			parent = iControl;
			this.parentType = parentType;
		}
		if (attrsStartIndex != -1 && attrsStartIndex < xmlParser.getText().length()) {
			// Extract specific data.
			int attrLocation = xmlParser.textFrom(attrsStartIndex).indexOf("prop");
			xmlParser.setMark(attrLocation + "prop".length());
			ArrayList xmlAttrDataList = XmlReader.extractValue(xmlParser.textFrom(attrsStartIndex), "\"");
			initElements(xmlAttrDataList);

			// Set to the end of current data xml.
			xmlParser.setPosition(attrsStartIndex + ">".length());
			readTaskDefinition(xmlParser);

			if (this.parentType == 'C') {
				setControlAttributes();
			}

			else if (this.parentType == 'F') {
				values.setSize(1);
			}
		} else {
			UniPaasBridge.logWarning("in Property.FillData() out of string bounds");
		}
	}

	public void setOwner(PropertyOwner owner) {
		this.owner = owner;
	}

	public void setTaskDefinition(TaskKey taskDefinition) {
		this.taskDefinition = taskDefinition;
	}

	/**
	 * This is a wrapper for xml parser.
	 */
	void runTask(String xml) {
		// Hands the XML as UTF-8 bytes to a TaskXmlParser built around a listener for this
		// property; any failure is rethrown unchecked.
		try {
			TaskXmlParser parser;
			ManagedTaskListener listener = new ManagedTaskListener(this);
			parser = new TaskXmlParser(listener);
			parser.parseBytes(xml.getBytes("UTF-8"));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Re-display the property on every row of a row based control, otherwise
	 * on the current instance.
	 */
	public void refreshChildren(boolean forceOrdinary) {
		// For row-based controls the loop runs from 0 through the visible row count inclusive, so
		// a count of 5 refreshes indexes 0 to 5. Form and task owners are not refreshed here.
		if (parentType == 'C') {
			ControlBase control = (ControlBase) parent;
			if (control.isRowBased()) {
				int index, count = control.getForm().getVisibleRows();
				for (index = 0; index <= count; index++)
					refreshAt(forceOrdinary, index);
			} else
				refreshDisplayAll(forceOrdinary);
		}
	}

	public void refreshAt(boolean forceOrdinary, int index) {
		refreshDisplay(forceOrdinary, index, true);
	}

	/**
	 * Pushes the value to the UI for one index, and the order of steps matters. The skip rules run
	 * first, then the cache is sized lazily, then loadValue evaluates the value so that both the
	 * comparison and the handler see the current expression result. The cache is updated before
	 * the id-specific handler runs, and unchanged values return early unless the refresh is
	 * forced.
	 */
	public void refreshDisplay(boolean refresh_forced, int iControlIdx, boolean isCheckForUnsuppored) {
		// If we don't have value and expression - we don't have anything to do
		// here...
		if ((this.value == null) && (this.expression == 0)) {
			// still ok if there is no expression/value because the prop is
			// generic
			if (!this.isGeneric && this.dataType != DataType.DOTNET)
				UniPaasBridge.logWarning("in Property.RefreshDisplay() null value and expression");

			return;
		}

		// isCheckForUnsuppored lets a caller bypass the skip rules; refreshAt always passes true.
		if ((isCheckForUnsuppored) && (isSkipped())) {
			return;
		}

		// Perform lazy initialization
		if (this.values.size() == 0)
			initValues();

		loadValue();

		boolean isValueChanged = false;
		// Set the control value cache
		switch (this.parentType) {
		case 'C':
			ControlBase control = (ControlBase) parent;

			// Picture value might be changed due to expression execution
			if (this.id == 82) {
				// The control's picture is updated from the freshly evaluated format before the
				// cache and the handlers run.
				if (this.expression > 0) {
					control.updatePicture(this.value);
				}
			}

			// Row-based controls are refreshed only while the form's layout is marked dirty.
			if (control.isRowBased() && (!control.getForm().isLayoutDirty()))
				return;

			if (iControlIdx == Integer.MIN_VALUE)
				iControlIdx = getControlIndex();

			// The index must lie inside the cache that initValues sized to rows or layers.
			String currentValue = (String) this.values.get(iControlIdx);
			// Ids 53, 315, 61 and 62 pass through even when unchanged, because their handlers use
			// isValueChanged.
			if (!refresh_forced
					&& ((this.value == currentValue) || ((this.value != null) && this.value
							.equals(currentValue)))
					&& this.id != 53
					&& this.id != 315
					&& this.id != 61
					&& this.id != 62) {
				return;
			}
			// For a column control, property 61 still returns early when the value matches the
			// cache.
			if ((control.getControlType() == ControlType.CTRL_TYPE_COLUMN) && (this.id == 61)
					&& (this.value != null) && (this.value.equals(currentValue))) {
				return;
			}

			// Null-safe comparison: a cached "1" and a new "0" give true, while two nulls or two
			// equal strings give false.
			isValueChanged = this.value != currentValue && (this.value == null || !this.value.equals(currentValue));
			this.values.set(iControlIdx, this.value);
			break;

		case 'F':
			// Set the form value cache
			currentValue = (String) this.values.get(0);

			if (!refresh_forced
					&& ((this.value == currentValue) || ((this.value != null) && this.value
							.equals(currentValue)))) {
				return;
			}

			this.values.set(0, this.value);
			// A form value that passes the equality check always counts as changed and always uses
			// index 0.
			isValueChanged = true;
			iControlIdx = 0;
			break;

		// Task properties never reach a handler; only a warning is logged.
		case 'T':
			UniPaasBridge.logWarning(String.format(
					"Property.RefreshDisplay(): task property {%d} wasn't handled", Integer.valueOf(this.id)));
			return;
		default:
			UniPaasBridge.logWarning(String
					.format("Property.RefreshDisplay(): parentType unknown, property {%d} wasn't handled",
							Integer.valueOf(this.id)));
			return;
		}

		// Update the property with the new value
		switch (this.id) {
		case 19:
			// The text is set unless the owner is an enabled rich-text control and the refresh is
			// not forced.
			if (refresh_forced || parentType != 'C' || !(parent.isEnabled())
					|| ((ControlBase) parent).getControlType() != ControlType.CTRL_TYPE_RICH_TEXT)
				setText(iControlIdx);
			break;

		case 20:
			onPlacement();
			break;

		case 21:
		case 22:
		case 23:
		case 24:
			// setBounds receives the id and computes only the matching coordinate.
			setBounds(this.id);
			break;

		case 27:
			onSystemMenu();
			break;

		case 28:
			onMinBox();
			break;

		case 29:
			onMaxBox();
			break;

		case 42:
			onWallpaper();
			break;

		case 45:
			onLabel(iControlIdx);
			break;

		case 46:
		case 311:
			onFormName();
			break;

		case 50:
			onFont();
			break;

		case 51:
			applyColors();
			break;

		case 53:
		case 315:
			onReadOnly(isValueChanged);
			break;

		case 56:
			onTooltip();
			break;

		case 60:
		case 442:
		case 487:
		case 658:
		case 660:
		case 661:
		case 662:
		// These ids need no UI action; their values were already cached above.
		case 683:
			// nothing to do in this case
			break;

		case 61:
			onVisible(isValueChanged);
			break;

		case 62:
			onEnable(isValueChanged);
			break;

		case 63:
			onStyle3D();
			break;

		case 65:
			onHorizontalAlignment();
			break;

		case 66:
			onVerticalAlignment();
			break;

		case 67:
			onProperty67(iControlIdx);
			break;

		case 68:
			onVisibleLines();
			break;

		case 70:
			onStaticType();
			break;

		case 71:
			onMultiline();
			break;

		case 73:
			onMultilineVerticalScroll();
			break;

		case 74:
			onMultilineAllowCr();
			break;

		case 75:
			onLineStyle();
			break;

		case 76:
			onLineWidth();
			break;

		case 77:
			onShowScrollbar();
			break;

		case 78:
			onLineDivider();
			break;

		case 79:
			onTitleHeight();
			break;

		case 80:
			onRowHeight();
			break;

		case 82: // on format we should format and not just set text
			onFormat();
			break;

		case 85:
			onPassword();
			break;

		case 87:
			onProperty87();
			break;

		case 88:
			onImageFileName();
			break;

		case 130:
			onRightToLeft();
			break;

		case 132:
			if (DisplayWidth.isJapanese()) {
				applyTranslator();
			}
			break;

		case 134:
			onColumnSortable();
			break;

		case 138:
			onColumnPlacement();
			break;

		case 139:
			this.setTextAt(0);
			break;

		case 189:
			onColumnDivider();
			break;

		case 191:
			onColumnResize();
			break;

		case 217:
			onSelectionRows();
			break;

		case 249:
			onShowButtons();
			break;

		case 250:
			onShowLines();
			break;

		case 252:
			onShowFullRow();
			break;

		case 253:
		case 354:
			onProperty253();
			break;

		case 256:
			onExpandedImageIdx();
			break;

		case 257:
			onCollapsedImageIdx();
			break;

		case 258:
			onParkedImageIdx();
			break;

		case 267:
			onLinesAtRoot();
			break;

		case 275:
			onStartupPosition();
			break;

		case 283:
			onProperty283();
			break;

		case 284:
			onProperty284();
			break;

		case 288:
			onSelectionMode();
			break;

		case 290:
			onParkedCollapsedImageIdx();
			break;

		case 303:
			onDisplayList(iControlIdx);
			break;

		case 355:
			onProperty355();
			break;

		case 356:
			onImageIdxList();
			break;

		case 358:
			onWindowType();
			break;

		case 361:
			onTableTitle();
			break;

		case 362:
			onProperty362();
			break;

		case 390:
			onThreeStates();
			break;

		case 391:
			onCheckboxMainStyle();
			break;

		case 392:
			onAutoWide();
			break;

		case 401:
			onRadioButtonAppearance();
			break;

		case 408:
			onDefaultButton();
			break;

		case 409:
			onRowHighlightType();
			break;

		case 410:
			onRowHighlightColor();
			break;

		case 411:
			onBottomPositionInterval();
			break;

		case 418:
			onMinimumWidth();
			break;

		case 419:
			onMinimumHeight();
			break;

		case 428:
			onColorBy();
			break;

		case 429:
			onAlternatingColor();
			break;

		case 430:
			onAllowReorder();
			break;

		case 441:
			onProperty441();
			break;

		case 452:
			onBorder();
			break;

		case 455:
			onMultilineWordWrapScroll();
			break;

		case 459:
			onHorizontalPlacement();
			break;

		case 460:
			onVerticalPlacement();
			break;

		case 473:
			onProperty473();
			break;

		case 474:
			onVisitedColor();
			break;

		case 476:
			onVisibleLayerList(iControlIdx);
			break;

		case 480:
			onGradientColor();
			break;

		case 481:
			onGradientStyle();
			break;

		case 573:
			onStyleSettings();
			break;

		case 659:
			// The stored number is mapped to an Orientation constant and sent by name, and only
			// forms react.
			Orientation orientation = Orientation.fromValue(this.getNumericValue());
			setOrientation(orientation.toString());
			break;

		case 663:
			onTitleBarColor(getValue());
			break;

		case 664:
			onBorderWidth(getValue());
			break;

		case 665:
			onBorderColor(getValue());
			break;

		case 666:
			onBorderFocusWidth(getValue());
			break;

		case 667:
			onBorderFocusColor(getValue());
			break;

		case 668:
			onCornerRadius(getValue());
			break;

		case 669:
			onPicker(getValue());
			break;

		case 670: {
			// DEFAULT sends nothing. YES is sent as "1" and any other value as "0", which
			// onEditDialog parses back into a number.
			YesNoDefault useDlg = YesNoDefault.fromValue(this.getNumericValue());
			if (useDlg != YesNoDefault.DEFAULT)
				onEditDialog(String.valueOf(toFlag(useDlg)));
			break;
		}

		case 672:
			onHint(getValue());
			break;

		case 673:
			onKeyboard(KeyboardType.fromValue(getNumericValue()).toString());
			break;

		case 674:
			onReturnKey(ReturnKeyType.fromValue(getNumericValue()).toString());
			break;

		case 675:
			// 0 becomes "N", 1 becomes "Y", and any other number an empty string.
			onKeyboardSuggestions(toYesNo(getNumericValue()));
			break;

		case 676:
			onImageFileNameAlt();
			break;

		case 677:
			onTitleColor(getValue());
			break;

		case 679:
			onSwipeRefresh(getValue());
			break;

		case 691:
			onHintColor();
			break;

		default:
			// Unknown generic ids go to onGenericProperty, which has no body; non-generic ones are
			// only logged.
			if (this.isGeneric) {
				onGenericProperty();
			} else {
				UniPaasBridge.logWarning(String.format(
						"Property.RefreshDisplay(): Property {%d} wasn't handled", Integer.valueOf(this.id)));
			}
			break;
		}
	}

	public void resetModified() {
		this.modified = false;
	}

	/**
	 * Passes Integer.MIN_VALUE as the index. refreshDisplay, onLabel, onDisplayList and
	 * onVisibleLayerList read that value as "use the control's current index".
	 */
	public void refreshDisplayAll(boolean forceOrdinary) {
		refreshAt(forceOrdinary, Integer.MIN_VALUE);
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Maps the first letter of the value to its stored letter.
	 */
	public String mapSortLetter(String s) {
		// Only the first character counts: "first" gives "O", "on" gives "N", "q" gives "E", "x"
		// gives "X", and null or empty input gives a single space. normalizeValue applies this to
		// id 197.
		char letter = ' ';
		if (!StringHelper.isNullOrEmpty(s)) {
			letter = Character.toUpperCase(Character.toUpperCase(s.charAt(0)));
			switch (letter) {
			case 'F':
				letter = 'O';
				break;
			case 'O':
				letter = 'N';
				break;
			case 'Q':
				letter = 'E';
				break;
			default:
				break;
			}
		}
		return Character.toString(letter);
	}

	public void resizeValues(int size) {
		// Skipped properties keep their current cache size.
		if (!isSkipped()) {
			values.setSize(size);
		}
	}

	/**
	 * Removes the value of a row of a row based control.
	 */
	public void removeValueAt(int row) {
		// Rows outside the cache are ignored.
		if (row >= 0 && row < values.size())
			values.removeEntry(row);
	}

	public void saveOriginalValue() {
		this.originalValue = this.value;
	}

	/**
	 * Forms and controls reach their task through the owner, a task owner is its own context, and
	 * any other owner type yields null.
	 */
	public ManagedTask getTaskContext() {
		ManagedTask task = null;
		if (parentType == 'F')
			task = ((BaseForm) parent).getTask();
		else if (parentType == 'C')
			task = ((ControlBase) parent).getTaskManager();
		else if (parentType == 'T')
			task = (ManagedTask) parent;
		return task;
	}

	/**
	 * Evaluates a pending expression first, so the result may differ from the value last cached or
	 * sent.
	 */
	public String getValue() {
		loadValue();
		return this.value;
	}

	/**
	 * Set property value
	 */
	public void setValue(String val) {
		// Ids 43, 247 and 248 are not stored here at all, although initElements still writes their
		// XML value directly. For NUMERIC, the text, or a fixed constant string when val is null,
		// is formatted through the format picture and trimmed. The listed text and boolean types
		// are stored as given, and any other type, such as NONE for id 97, throws and is rethrown
		// unchecked.
		try {
			// The control type id is read first, so the owner must be set even for ids that are
			// then ignored.
			int ctrlTypeID = parent.getTypeId();
			if (this.id != 43 && this.id != 247 && this.id != 248) {
				// the data type still holds its first constant - fill it
				if (this.dataType.ordinal() == 0)
					fillDataType();

				switch (this.dataType) {
				case NUMERIC: {
					String num = val == null ? "FF00000000000000000000000000000000000000" : val;
					this.value = FormatterRegistry.getInstance().format(num, "", format, ctrlTypeID, false).trim();
					break;
				}
				case ALPHA:
				case BLOB:
				case BLOB_VECTOR:
				case BOOLEAN:
				case UNICODE:
					this.value = val;
					break;
				default:
					throw new Exception("in Property.setValue() illegal data type: " + this.dataType);
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void onProperty355() {
	}

	private void onProperty284() {
	}

	private void onProperty283() {
	}

	private void onStyleSettings() {
		try {
			applyStyleSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each entry of getParams is split at '='. Entries without '=' are ignored and only the first
	 * two parts are used, so "a=b=c" gives the value "b". For " BorderWidth = 2" the key is
	 * "borderwidth" and the value "2". Matched keys reuse the handlers that refreshDisplay calls
	 * for the individual ids, and onEditDialog receives the raw text.
	 */
	private void applyStyleSettings() {
		try {
			String[] vProp = getParams();
			for (String s : vProp) {
				// <PropName>=Value
				String[] nvPair = s.split("=");
				if (nvPair.length >= 2) {
					String k = nvPair[0];
					String v = nvPair[1];

					// Now match the pairs <PropName,Value> to properties
					PropertyKey pk = PropertyKey.fromString(k);

					switch (pk) {
					default:
						break;
					case ORIENTATION:
						setOrientation(v);
						break;
					case BORDERCOLOR:
						onBorderColor(v);
						break;
					case CORNERRADIUS:
						onCornerRadius(v);
						break;
					case BORDERWIDTH:
						onBorderWidth(v);
						break;
					case BORDERFOCUSCOLOR:
						onBorderFocusColor(v);
						break;
					case BORDERFOCUSWIDTH:
						onBorderFocusWidth(v);
						break;
					case PICKER:
						onPicker(v);
						break;
					case EDITDIALOG:
						onEditDialog(v);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onHintColor() {
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;
			int value = this.getNumericValue();
			// Only color numbers from 1 up to one below the table's count are sent; 0 and
			// out-of-range numbers send nothing.
			if (value > 0 && value < ClientManager.getColorTable(tbl).getCount()) {
				MgColor color = ClientManager.getColorTable(tbl).getForegroundColor(value);
				FormBridge.setProperty(ActionCode.PROP_SET_HINT_COLOR, getTargetControl(), getControlIndex(), color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treat the enable property. The focus is released when the focused
	 * control becomes disabled.
	 */
	private void onEnable(boolean valueChanged) {

		// Focus is released only when the value is "0", the value changed, and this control is the
		// task's parent control, contains it, or is its parent. In addition, the task's current
		// control must report isUpperCase and be or belong to this control. The enable flag is
		// then sent through setPropertyAndNotify with id 62 in every case.
		try {
			if (this.parentType != 'C') {
				throw new Exception("in Property.onEnable()");
			}
			ControlBase ctrl = (ControlBase) parent;
			ControlBase curCtrl = ctrl.getForm().getTask().getParentControl();

			if ((value != null) && (value.equals("0")) && valueChanged && curCtrl != null
					&& (ctrl.equals(curCtrl) || curCtrl.belongsTo(ctrl)
							|| ctrl.equals(curCtrl.getParentControl(false)))) {

				ControlBase activeCtrl = ctrl.getForm().getTask().getCurrentControl();
				if (activeCtrl != null && activeCtrl.isUpperCase()
						&& (ctrl.equals(activeCtrl) || activeCtrl.belongsTo(ctrl))) {
					UniPaasBridge.releaseFocus(ctrl);
					ctrl.getForm().getTask().setActiveControl(null);
				}
			}

			ctrl.setPropertyAndNotify(62, ActionCode.PROP_SET_ENABLE, getBooleanValue(), true);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * loadValue applies this to a freshly evaluated expression before setValue. Coordinates and
	 * minimum sizes are scaled by the form's cached units, a null format becomes an empty string,
	 * and id 197 keeps only its mapped first letter.
	 */
	private String normalizeValue(String s) {
		switch (this.id) {
		// scale the coordinates from String to Integer
		case 21:
		case 22:
		case 23:
		case 24:
		case 418:
		case 419:
			s = scaleNumericValue(s);
			break;

		case 82:
			if (s == null)
				s = "";
			break;

		case 197:
			s = mapSortLetter(s);
			break;
		default:
			break;
		}
		return s;
	}

	private void setId(int id) {
		this.id = id;
	}

	/**
	 * Shows or hides the control
	 * 
	 * @param valueChanged
	 */
	private void onVisible(boolean valueChanged) {
		// Follows the same focus-release rule as onEnable, but acts only for control owners and
		// prints failures instead of rethrowing them. The visibility is sent through
		// setPropertyAndNotify with id 61.
		if (parentType == 'C') {
			ControlBase ctrl = (ControlBase) parent;
			ControlBase curCtrl = ctrl.getForm().getTask().getParentControl();
			try {
				if ((value != null) && (value.equals("0")) && valueChanged && curCtrl != null
						&& (ctrl.equals(curCtrl) || curCtrl.belongsTo(ctrl)
								|| ctrl.equals(curCtrl.getParentControl(false)))) {

					ControlBase activeCtrl = ctrl.getForm().getTask().getCurrentControl();
					if (activeCtrl != null && activeCtrl.isUpperCase()
							&& (ctrl.equals(activeCtrl) || activeCtrl.belongsTo(ctrl))) {
						UniPaasBridge.releaseFocus(ctrl);
						ctrl.getForm().getTask().setActiveControl(null);
					}
				}

				ctrl.setPropertyAndNotify(61, ActionCode.PROP_SET_VISIBLE, getBooleanValue(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parse width/height string value and scales it according to the form's
	 * unit
	 * 
	 * @param val
	 * @return the scaled value
	 */
	private String scaleNumericValue(String val) {
		// The text is normalised through a numeric picture and the environment's decimal separator
		// is swapped for '.'. The number is multiplied by the form's cached X or Y units,
		// truncated toward zero, and converted back through the same picture. If the formatted
		// text reads 2.5 and the X units are 3, the product 7.5 becomes 7. Other ids fail the
		// assertion.
		Picture fmt = new Picture("N6.2", DataType.NUMERIC, parent.getTypeId());
		val = FormatterRegistry.getInstance().format(val, "", fmt, parent.getTypeId(), false).trim();
		BaseForm form = null;
		if (parentType == 'F')
			form = (BaseForm) parent;
		else if (parentType == 'C')
			form = ((ControlBase) parent).getForm();
		float num = Float.parseFloat(val.replace(ClientManager.getEnvironment().getDecimalSeparator(), '.'));
		switch (this.id) {
		case 21:
		case 23:
		case 418:
			num = form.getCachedUnitsX() * num;
			break;
		case 22:
		case 24:
		case 419:
			num = form.getCachedUnitsY() * num;
			break;
		default:
			Assert.check(false);
			break;
		}

		val = Integer.toString((int) num);
		return FormatterRegistry.getInstance().convert(val, "", fmt, parent.getTypeId(),
				BlobCodec.ASCII_CODE);
	}

	/**
	 * Change dimensions of the control
	 * 
	 * @param id
	 *            x, y, length or extent property id
	 */
	private void setBounds(int id) {
		// Computes one coordinate in pixels and leaves the others at -999999, then sends it with
		// the auto-fit flag and whether the owner is disabled. The auto-fit flag is true when the
		// form's layout control auto-fits as a called form and has its property 452 set.
		BaseForm form = this.getContainer();
		ControlBase control = null;
		boolean AutoFitAsCalledForm = false;
		int height = -999999;

		if (this.parentType == 'C')
			control = (ControlBase) parent;

		if (this.parentType == 'F' && form.hasLayoutControl()) {
			AutoFit aType = AutoFit.fromValue(form.getLayoutControl().getControlProperty(313).getNumericValue());
			boolean bFireEvents = form.getLayoutControl().getControlProperty(452).getBooleanValue();
			if (aType == AutoFit.AUTO_FIT_AS_CALLED_FORM && bFireEvents) {
				AutoFitAsCalledForm = true;
			}
		}

		int x = -999999;
		int y = -999999;
		int width = -999999;

		switch (id) {
		case 21:
			// A control with a control index and a constant x is placed relative to its bind
			// target's original x: with the target at 10 and this value at 25, x is toPixels(25) −
			// toPixels(10).
			if (this.parentType == 'C' && control.hasControlIndex() && this.expression == 0) {
				String x1OrgStr = ((ControlBase) control.getBindTarget()).getControlProperty(21).getOriginalValue();
				int x1 = form.toPixels(Integer.parseInt(x1OrgStr), true);
				x = form.toPixels(this.getNumericValue(), true) - x1;
			} else
				x = form.toPixels(this.getNumericValue(), true);
			break;

		case 22:
			if (this.parentType == 'C' && control.hasControlIndex() && this.expression == 0) {
				ControlBase ctrl = ((ControlBase) control.getBindTarget());
				String y1OrgStr = ctrl.getControlProperty(22).getOriginalValue();
				int y1 = form.toPixels(Integer.parseInt(y1OrgStr), false);
				int diff = form.toPixels(this.getNumericValue(), false) - y1;
				// the tab header is excluded for tab controls
				if (ctrl.getControlType() == ControlType.CTRL_TYPE_TAB)
					diff -= form.toPixels(12L, false);
				y = diff;
			} else {
				y = form.toPixels(this.getNumericValue(), false);
			}
			break;

		case 23:
			// Columns take their width from the form's column offset. Lines convert their own
			// length and, when indexed with a constant value, subtract the bind target's x. Other
			// owners use computeLength on current values.
			if ((control != null) && (control.getControlType() == ControlType.CTRL_TYPE_COLUMN)) {
				width = control.getForm().getColumnOffset(control.getColumnIndex());
			} else if (this.parentType == 'C' && control.isLine()) {
				width = form.toPixels(this.getNumericValue(), true);
				if (control.hasControlIndex() && this.expression == 0) {
					ControlBase ctrl = ((ControlBase) control.getBindTarget());
					width -= form.toPixels(ctrl.getControlProperty(21).getNumericValue(), true);
				}
			} else {
				width = computeLength(this.parent, false);
			}
			break;

		case 24:
			// for status bar - the size represents the coordinates
			if ((control != null) && (control instanceof ContextMenuHost)) {
				height = this.getNumericValue();
			} else if (this.parentType == 'C' && control.isLine()) {
				height = form.toPixels(this.getNumericValue(), false);
				if (control.hasControlIndex() && this.expression == 0) {
					ControlBase ctrl = ((ControlBase) control.getBindTarget());
					height = height - form.toPixels(ctrl.getControlProperty(22).getNumericValue(), false);
					// the tab header is excluded for tab controls
					if (ctrl.getControlType() == ControlType.CTRL_TYPE_TAB)
						height -= form.toPixels(12L, false);
				}
			} else {
				height = computeExtent(this.parent, false);
			}
			break;
		default:
			Assert.check(false);
			break;
		}

		// for status bar - the size represents the coordinates
		if ((control != null) && (control.getBindTarget() instanceof ContextMenuHost) && id == 23) {
			FormBridge.setProperty(ActionCode.PROP_SET_SB_PANE_WIDTH, control, 0, 0, 0, width, 0, false, false);
		} else {
			// The last argument is true when the owner is disabled.
			FormBridge.setProperty(ActionCode.PROP_SET_BOUNDS, getTargetControl(), getControlIndex(), x, y, width,
					height, AutoFitAsCalledForm, !parent.isEnabled());
		}
	}

	/**
	 * The control is read only when either this property or its partner (53 for 315, 315 for 53)
	 * evaluates false: with 53 true and 315 false, readOnly is true. Controls that are neither
	 * focusable nor tab stops are left alone. An editable control in a task with display type 'E'
	 * returns early, and so does a control whose isFlagged already equals readOnly. When
	 * isDbcsEnabled holds and task flag 486 is set, processing stops after the hidden flag is
	 * updated.
	 */
	private void onReadOnly(boolean valueChanged) {
		try {
			if (this.parentType != 'C') {
				throw new Exception("in Property.onNavigation()");
			}

			ControlBase ctrl = (ControlBase) parent;
			ControlBase curCtrl = ctrl.getForm().getTask().getParentControl();

			boolean isControlFocusable = ctrl.isFocusable() || ctrl.isTabStop();
			if (isControlFocusable) {
				ManagedTask taskContext = this.getTaskContext();

				Property otherProp = ((id == 315) ? ctrl.getControlProperty(53) : ctrl.getControlProperty(315));

				boolean readOnly = !getBooleanValue();

				if (!readOnly && otherProp != null)
					readOnly = !otherProp.getBooleanValue();

				if (!readOnly && taskContext.getDisplayType() == 'E') {
					return;
				}

				if (ctrl.isFlagged() == readOnly)
					return;

				ctrl.setHiddenFlag(readOnly);

				if (DisplayWidth.isDbcsEnabled() && ctrl.getTaskManager().getBooleanFlag(486, false))
					return;

				// Focus is released only for id 315 turning "0", under the same control relations
				// as onEnable.
				if ((id == 315) && valueChanged && value.equals("0") && curCtrl != null
						&& (ctrl.equals(curCtrl) || curCtrl.belongsTo(ctrl)
								|| ctrl.equals(curCtrl.getParentControl(false)))) {
					ControlBase activeCtrl = ctrl.getForm().getTask().getCurrentControl();
					if (activeCtrl != null && activeCtrl.isUpperCase()
							&& (ctrl.equals(activeCtrl) || activeCtrl.belongsTo(ctrl))) {
						UniPaasBridge.releaseFocus(ctrl);
						ctrl.getForm().getTask().setActiveControl(null);
					}
				}

				FormBridge.setProperty(ActionCode.PROP_SET_READ_ONLY, getTargetControl(), getControlIndex(),
						readOnly);
			}

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Set the text as caption for buttons; title for checkboxes; content for
	 * label
	 * 
	 * @param index
	 *            - used in case of control based history
	 */
	private void setText(int index) {
		// Always addresses parent itself, so a form's caption is set on the form even when it has
		// a layout control. Failures in translation or in the bridge are printed.
		try {
			String caption = UniPaasBridge.translateString(getValue());
			// an empty form title is replaced by a space
			if (this.parentType == 'F' && caption.equals(""))
				caption = " ";

			FormBridge.setProperty(ActionCode.PROP_SET_TEXT, parent, index, caption, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOrientation(String orientation) {
		try {
			if (parentType == 'F') {
				FormBridge.setProperty(ActionCode.PROP_SET_ORIENTATION, parent, 0, orientation, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the text at the given index
	 * 
	 * @param index
	 *            - used in case of control based history
	 */
	private void setTextAt(int index) {
		// Delegates to setText with the same index; refreshDisplay calls it for id 139 with index
		// 0.
		setText(index);
	}

	/**
	 * Set title bar colors
	 * 
	 * @param value
	 */
	private void onTitleBarColor(String value) {
		// The text must be an integer color number, and 0 sends nothing. A non-numeric or null
		// value is printed as an exception. The background and foreground entries of the same
		// number are sent as two calls.
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;
			int tColor = Integer.parseInt(value);
			if (tColor != 0) {
				MgColor color = ClientManager.getColorTable(tbl).getBackgroundColor(tColor);
				FormBridge.setProperty(ActionCode.PROP_SET_TITLE_BAR_COLOR_BACKGROUND, getTargetControl(),
						getControlIndex(), color);
				color = ClientManager.getColorTable(tbl).getForegroundColor(tColor);
				FormBridge.setProperty(ActionCode.PROP_SET_TITLE_BAR_COLOR_FOREGROUND, getTargetControl(),
						getControlIndex(), color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set display list of the control
	 * 
	 * @param index
	 *            - used in case of control based history
	 */
	private void onDisplayList(int index) {
		// Items are reloaded only for pending, selection or tab controls. Among those, only a
		// control that is not a data control, already has items at the index, or belongs to a task
		// whose current record is read only, is reloaded.
		try {
			if (this.parentType != 'C') {
				throw new Exception("in Property.onDisplayList()");
			}
			ControlBase ctrl = (ControlBase) this.parent;
			ManagedTask task = this.getTaskContext();

			if (index == Integer.MIN_VALUE)
				index = ctrl.getCurrentIndex(false);

			if ((ctrl.isPending() || ctrl.isSelectionControl() || ctrl.isTab())
					&& ((!ctrl.isDataCtrl()) || ctrl.hasItemsAt(index) || ((task.getDataView().getRecord() != null) && ((RecordField) task
							.getDataView().getRecord()).isReadOnly()))) {
				ctrl.loadItemsAndRefresh(index, true);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Set title colors
	 * 
	 * @param value
	 */
	private void onTitleColor(String value) {
		// Same rules as onTitleBarColor, applied to the title colors.
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;
			int tColor = Integer.parseInt(value);
			if (tColor != 0) {
				MgColor color = ClientManager.getColorTable(tbl).getBackgroundColor(tColor);
				FormBridge.setProperty(ActionCode.PROP_SET_TITLE_COLOR_BGCOLOR, getTargetControl(), getControlIndex(),
						color);
				color = ClientManager.getColorTable(tbl).getForegroundColor(tColor);
				FormBridge.setProperty(ActionCode.PROP_SET_TITLE_COLOR_FGCOLOR, getTargetControl(), getControlIndex(),
						color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onVisibleLayerList(int controlIdx) {
		// The control refreshes the index it is given, or its current index when called with the
		// Integer.MIN_VALUE sentinel.
		try {
			if (this.parentType != 'C') {
				throw new Exception("in Property.onVisibleLayerList()");
			}
			ControlBase ctrl = (ControlBase) this.parent;
			if (controlIdx == Integer.MIN_VALUE)
				controlIdx = ctrl.getCurrentIndex(false);
			ctrl.refreshIndex(controlIdx);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Enable swipe refresh indicator
	 */
	private void onSwipeRefresh(String Value1) {
		// The flag arrives as text and is parsed; a non-numeric value is printed and nothing is
		// sent.
		try {
			int val = Integer.parseInt(Value1);
			FormBridge.setProperty(ActionCode.PROP_SWIPE_REFRESH, getTargetControl(), getControlIndex(),
					val);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the items of checkbox, tab, radio and list controls
	 * 
	 * @param controlIdx
	 *            - used in case of control based history
	 */
	private void onLabel(int controlIdx) {
		// Checkboxes take the value as their caption. Pending, tab and radio controls reload their
		// items from it when they are not data controls, already have items at the index, or have
		// property 303 and a read-only current record. In that case the value becomes the format
		// pattern, the old items are cleared and reloaded, and a value driven by an expression
		// also refreshes the control's value. Other control types ignore it.
		try {
			if (this.parentType != 'C') {
				throw new AndroidException("in Property.onLabel()");
			}

			ControlBase ctrl = (ControlBase) this.parent;
			ManagedTask task = this.getTaskContext();

			if (controlIdx == Integer.MIN_VALUE)
				controlIdx = ctrl.getCurrentIndex(false);

			if (ctrl.getControlType() == ControlType.CTRL_TYPE_CHECKBOX) {
				setText(controlIdx);
			} else if (ctrl.isPending() || ctrl.getControlType() == ControlType.CTRL_TYPE_TAB
					|| ctrl.getControlType() == ControlType.CTRL_TYPE_RADIO) {
				if (!ctrl.isDataCtrl()
						|| ctrl.hasItemsAt(controlIdx)
						|| ((ctrl.getControlProperty(303) != null) && ((task
								.getDataView().getRecord() != null) && ((RecordField) task.getDataView()
								.getRecord()).isReadOnly())))

				{
					ctrl.setFormatPattern(this.getValue());

					ctrl.clearItemsAt(controlIdx);
					if (ctrl.isPending() || ctrl.getControlType() == ControlType.CTRL_TYPE_TAB
							|| ctrl.getControlType() == ControlType.CTRL_TYPE_RADIO) {
						ctrl.loadItemsAndRefresh(controlIdx, true);
						if (expression > 0)
							ctrl.refreshValue(false);

					} else {
						throw new AndroidException("Property.onLabel(), not support control");
					}
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Uses the foreground entry of the color number; 0 sends nothing. onBorderFocusColor below
	 * follows the same rule.
	 */
	private void onBorderColor(String color) {
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;
			int tColor = Integer.parseInt(color);
			if (tColor != 0) {
				MgColor pColor = ClientManager.getColorTable(tbl).getForegroundColor(tColor);
				FormBridge.setProperty(ActionCode.PROP_SET_BORDER_COLOR, getTargetControl(), getControlIndex(),
						(pColor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onProperty67(int controlIdx) {
	}

	/**
	 * Like the width, picker and edit-dialog handlers below, this parses the text as an integer
	 * and prints a failure instead of sending anything.
	 */
	private void onCornerRadius(String req) {
		try {
			int corner = Integer.parseInt(req);
			FormBridge.setProperty(ActionCode.PROP_SET_CORNER_RADIUS, getTargetControl(), getControlIndex(),
					corner);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String toYesNo(int val) {
		String retVal = "";
		switch (val) {
		case 0: {
			retVal = "N";
			break;
		}
		case 1: {
			retVal = "Y";
			break;
		}
		default:
			break;
		}
		return retVal;
	}

	private void onBorderWidth(String width) {
		try {
			int bWidth = Integer.parseInt(width);
			FormBridge.setProperty(ActionCode.PROP_SET_BORDER_WIDTH, getTargetControl(), getControlIndex(),
					bWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onBorderFocusColor(String req) {
		try {
			ColorTableType tbl = ColorTableType.APPL_TBL;
			int fColor = Integer.parseInt(req);
			if (fColor != 0) {
				MgColor pColor = ClientManager.getColorTable(tbl).getForegroundColor(fColor);
				FormBridge.setProperty(ActionCode.PROP_SET_BORDER_FOCUS_COLOR, getTargetControl(),
						getControlIndex(), pColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onBorderFocusWidth(String req) {
		try {
			int fWidth = Integer.parseInt(req);
			FormBridge.setProperty(ActionCode.PROP_SET_BORDER_FOCUS_WIDTH, getTargetControl(), getControlIndex(),
					fWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPicker(String req) {
		try {
			int hasPicker = Integer.parseInt(req);
			FormBridge.setProperty(ActionCode.PROP_USE_PICKER, getTargetControl(), getControlIndex(),
					hasPicker);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onEditDialog(String req) {
		try {
			int useDlg = Integer.parseInt(req);
			FormBridge.setProperty(ActionCode.PROP_USE_EDITDIALOG, getTargetControl(), getControlIndex(),
					useDlg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads parent.getTypeId() first, so the owner must be set, and clears format so that only
	 * numeric ids end up with a picture. Numeric ids share defaultNumericFormat, but id 56 becomes
	 * UNICODE instead when it has an expression or its control's bind target is a ContextMenuHost,
	 * which requires a control owner. Id 43 copies the control's data type and 97 becomes NONE.
	 * Ids 247 and 248 keep their type until setControlAttributes sets it from their field, and
	 * unknown ids leave dataType as it was, logging only below 10000.
	 */
	private void fillDataType() {
		int ctrlTypeID = this.parent.getTypeId();
		format = null;

		if (this.id == Integer.MIN_VALUE) {
			UniPaasBridge.logWarning(String.format(
					"To fill dataType member in Property.FillDataType must id!={%d}",
					Integer.valueOf(Integer.MIN_VALUE)));
			return;
		}

		switch (this.id) {
		case 3:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 33:
		case 34:
		case 35:
		case 50:
		case 51:
		case 54:
		case 56:
		case 57:
		case 58:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 70:
		case 75:
		case 79:
		case 80:
		case 84:
		case 87:
		case 89:
		case 96:
		case 132:
		case 156:
		case 183:
		case 217:
		case 241:
		case 256:
		case 257:
		case 258:
		case 275:
		case 288:
		case 290:
		case 313:
		case 314:
		case 317:
		case 318:
		case 355:
		case 358:
		case 362:
		case 391:
		case 395:
		case 401:
		case 409:
		case 410:
		case 411:
		case 418:
		case 419:
		case 428:
		case 429:
		case 441:
		case 442:
		case 443:
		case 444:
		case 445:
		case 448:
		case 455:
		case 457:
		case 461:
		case 462:
		case 473:
		case 474:
		case 480:
		case 481:
		case 487:
		case 659:
		case 660:
		case 661:
		case 662:
		case 663:
		case 664:
		case 665:
		case 666:
		case 667:
		case 668:
		case 670:
		case 673:
		case 674:
		case 677:
		case 683:
		case 691: {
			if (this.id == 56 && (this.expression > 0
					|| ((ControlBase) (this.parent)).getBindTarget() instanceof ContextMenuHost)) {
				this.dataType = DataType.UNICODE;
				break;
			}
			this.dataType = DataType.NUMERIC;
			if (Property.defaultNumericFormat == null)
				Property.defaultNumericFormat = new Picture("N6", DataType.NUMERIC, ctrlTypeID);
			format = Property.defaultNumericFormat;
			break;
		}

		case 19:
		case 45:
		case 82:
		case 98:
		case 303:
		case 311:
		case 573:
		case 672: {
			this.dataType = DataType.UNICODE;
			break;
		}

		case 20:
		case 42:
		case 46:
		case 59:
		case 76:
		case 83:
		case 88:
		case 126:
		case 127:
		case 139:
		case 197:
		case 199:
		case 207:
		case 234:
		case 356:
		case 408:
		case 440:
		case 465:
		case 476:
		case 478:
		case 543:
		case 544:
		case 545:
		case 604:
		case 635:
		case 637:
		case 639:
		case 657:
		case 676: {
			this.dataType = DataType.ALPHA;
			break;
		}

		case 26:
		case 27:
		case 28:
		case 29:
		case 52:
		case 53:
		case 60:
		case 61:
		case 62:
		case 71:
		case 73:
		case 74:
		case 77:
		case 78:
		case 85:
		case 130:
		case 134:
		case 138:
		case 189:
		case 191:
		case 198:
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 208:
		case 216:
		case 233:
		case 249:
		case 250:
		case 252:
		case 253:
		case 267:
		case 269:
		case 283:
		case 284:
		case 286:
		case 312:
		case 315:
		case 354:
		case 360:
		case 361:
		case 390:
		case 392:
		case 396:
		case 430:
		case 433:
		case 446:
		case 452:
		case 456:
		case 459:
		case 460:
		case 463:
		case 472:
		case 475:
		case 482:
		case 486:
		case 488:
		case 489:
		case 490:
		case 491:
		case 496:
		case 572:
		case 592:
		case 619:
		case 634:
		case 636:
		case 638:
		case 640:
		case 653:
		case 656:
		case 658:
		case 669:
		case 675:
		case 679: {
			this.dataType = DataType.BOOLEAN;
			break;
		}

		case 43:
			this.dataType = ((ControlBase) this.parent).getDataType();
			break;

		case 97:
			this.dataType = DataType.NONE;
			break;

		case 247:
		case 248:
			break;

		default: {
			if (this.id < 10000)
				UniPaasBridge.logWarning(String.format("in Property.setDataType() no case for: {%d}",
						Integer.valueOf(this.id)));
			break;
		}
		}

	}

	/**
	 * Sends the translated value as the hint text at the current index; failures are printed.
	 */
	private void onHint(String val) {
		try {
			ControlBase ctrl = (ControlBase) getTargetControl();
			String caption = UniPaasBridge.translateString(getValue());
			FormBridge.setProperty(ActionCode.PROP_HINT, getTargetControl(), getControlIndex(), caption, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * certain properties affect the attributes of a control object
	 */
	private void setControlAttributes() {
		// Runs from fillData once the XML of a control property is read, copying the values of the
		// listed ids onto the control; every other id is left for refreshDisplay. Ids 247 and 248
		// also take their data type from the referenced field when that field exists.
		if ((this.parent != null) && (this.parentType == 'C')) {
			ControlBase ctrl = (ControlBase) this.parent;

			switch (this.id) {
			case 25:
				if (this.value != null)
					ctrl.setSize(this.getNumericValue());
				break;

			case 43:
				// With an expression, the control refers to a column by the expression number;
				// otherwise the text names the field.
				if (this.expression > 0)
					ctrl.setColumnRef(this.expression);
				else if (this.value != null)
					ctrl.setField(this.getValue());
				break;

			case 46:
			case 127:
				ctrl.setTitle(this.value);
				break;

			case 82:
				ctrl.setNameFlag(this.value, this.expression);
				break;

			case 83:
				// Only the first character is used as the data type code, so the value must be
				// non-empty.
				ctrl.setDataType(DataType.fromCode(this.value.charAt(0)));
				break;

			case 96:
				if (this.value != null)
					ctrl.setButtonType(ButtonType.fromValue(getNumericValue()));
				break;

			case 98:
				ctrl.setFormatPattern(this.getValue());
				break;

			case 247:
				if (this.value != null) {
					ctrl.setNodeIdField(this.getValue());
					if (((ControlBase) this.parent).getNodeIdFieldRef() != null) {
						this.dataType = ((ControlBase) this.parent).getNodeIdFieldRef().getEffectiveType();
					}
				}
				break;

			case 248:
				if (this.value != null) {
					ctrl.setParentNodeIdField(this.getValue());
					FieldDefinition field = ((ControlBase) this.parent).getParentNodeIdField();
					if (field != null) {
						this.dataType = field.getEffectiveType();
					}
				}
				break;

			case 391:
				if (this.value != null)
					ctrl.setCheckboxStyle(CheckboxMainStyle.fromValue(this.getNumericValue()));
				break;

			case 401:
				if (this.value != null)
					ctrl.setRadioButtonAppearance(RadioButtonAppearance.fromValue(this.getNumericValue()));
				break;

			default:
				break;
			}
		} else
			UniPaasBridge.logWarning("in Property.setControlAttributes() there is no parent or the parent is not a control");
	}

	/**
	 * handles the keyboard property
	 */
	private void onKeyboard(String strVal) {
		// Sends the keyboard type name. Nothing here catches exceptions, so any exception from the
		// bridge reaches the caller.
		FormBridge.setProperty(ActionCode.PROP_SET_KEYBOARD, getTargetControl(), getControlIndex(), strVal);
	}

	/**
	 * Get form instance
	 */
	private BaseForm getContainer() {
		// Task owners and owners of any other type yield null.
		BaseForm parentForm = null;
		if (parentType == 'F')
			parentForm = (BaseForm) parent;
		else if (parentType == 'C')
			parentForm = ((ControlBase) parent).getForm();
		return parentForm;
	}

	/**
	 * handles the return key property
	 */
	private void onReturnKey(String strVal) {
		FormBridge.setProperty(ActionCode.PROP_SET_RETURN_KEY, getTargetControl(), getControlIndex(), strVal);
	}

	private void onKeyboardSuggestions(String strVal) {
		FormBridge.setProperty(ActionCode.PROP_SET_KEYBOARD_ALLOW_SUGGESTIONS, getTargetControl(), getControlIndex(),
				strVal);
	}

	/**
	 * Called for control owners. The first list is always skipped, 130 is skipped on tables, and
	 * 132 is skipped unless the display is Japanese and the owner is enabled. Properties that pass
	 * are still skipped in three cases: format properties of dynamic controls while the task is in
	 * browse mode, any id on a subform other than 23, 24, 61, 459 or 460, and 21 to 24 on frame
	 * forms.
	 */
	private boolean shouldSkip() {
		boolean ret;

		switch (this.id) {
		// the following properties are always skipped
		case 25:
		case 43:
		case 46:
		case 52:
		case 54:
		case 57:
		case 58:
		case 59:
		case 83:
		case 89:
		case 96:
		case 97:
		case 98:
		case 126:
		case 127:
		case 156:
		case 183:
		case 208:
		case 216:
		case 234:
		case 241:
		case 247:
		case 248:
		case 269:
		case 286:
		case 312:
		case 313:
		case 314:
		case 317:
		case 318:
		case 395:
		case 433:
		case 443:
		case 444:
		case 445:
		case 448:
		case 461:
		case 462:
		case 472:
		case 478:
		case 482:
		case 543:
		case 544:
		case 545:
		case 572:
		case 656:
		case 657:
			ret = true;
			break;

		case 130:
			ret = ((ControlBase) this.parent).isTable();
			break;

		case 132:
			ret = !DisplayWidth.isJapanese() || !this.parent.isEnabled();
			break;

		default:
			ret = false;
			break;
		}

		if (ret == false) {
			ControlBase ctrl = (ControlBase) this.parent;
			if (ctrl.isDynamic()) {
				if (ctrl.getTaskManager().getDataView().isBrowseMode() && isFormatProperty(this.id)) {
					ret = true;
				}
			} else {
				if (ctrl.isSubform()) {
					switch (this.id) {
					case 23:
					case 24:
					case 61:
					case 459:
					case 460:
						break;
					default:
						ret = true;
						break;
					}
				} else if (ctrl.isFrameForm()) {
					switch (this.id) {
					case 21:
					case 22:
					case 23:
					case 24:
						ret = true;
						break;
					default:
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Ids 27, 28, 29, 275, 358 and 441 are skipped while the form is disabled, and the second list
	 * is skipped regardless. applyPosition and the layout rule run only while nothing has been
	 * skipped yet. On a form with a layout control, every other id is skipped except the listed
	 * ones. Of 21 to 24, only 23 and 24 pass, and only when the layout auto-fits as a called form:
	 * there id 23 is refreshed while id 21 is skipped.
	 */
	private boolean isFormSkipped() {
		boolean ret;

		switch (this.id) {
		case 27:
		case 28:
		case 29:
		case 275:
		case 358:
		case 441:
			ret = !this.parent.isEnabled();
			break;
		default:
			ret = false;
			break;
		}

		// force properties
		switch (this.id) {
		case 3:
		case 26:
		case 33:
		case 34:
		case 35:
		case 54:
		case 64:
		case 318:
		case 360:
		case 396:
		case 448:
			ret = true;
			break;

		default:
			break;
		}

		if (ret == false) {
			ret = this.applyPosition();
		}

		if (ret == false && ((BaseForm) this.parent).hasLayoutControl()) {
			ret = true;
			switch (this.id) {
			case 21:
			case 22:
			case 23:
			case 24: {
				Property autoFitProp = ((BaseForm) (this.parent)).getLayoutControl().getControlProperty(313);
				AutoFit autoFitMethod = AutoFit.fromValue(autoFitProp.getNumericValue());
				switch (autoFitMethod) {
				case AUTO_FIT_AS_CALLED_FORM:
					if (this.id != 21 && this.id != 22)
						ret = false;
					break;
				default:
					break;
				}
				break;
			}
			case 42:
			case 50:
			case 51:
			case 284:
			case 408:
			case 442:
			case 459:
			case 460:
			case 480:
			case 481:
			case 573:
			case 660:
			case 661:
			case 662:
			case 683:
				ret = false;
				break;
			default:
				break;
			}
		}

		return ret;
	}

	/**
	 * Task properties in this list are skipped. Others proceed, but refreshDisplay then only logs
	 * task properties.
	 */
	private boolean isTaskSkipped() {

		boolean ret = false;
		switch (this.id) {
		case 197:
		case 198:
		case 199:
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 233:
		case 456:
		case 465:
		case 488:
		case 489:
		case 490:
		case 491:
		case 496:
		case 592:
		case 604:
		case 619:
		case 634:
		case 635:
		case 636:
		case 637:
		case 638:
		case 639:
		case 640:
		case 645:
		case 653:
			ret = true;
			break;

		default:
			break;
		}

		return ret;
	}

	/**
	 * Owners of any other type are never skipped.
	 */
	private boolean isSkipped() {
		boolean ret = false;

		switch (this.parentType) {
		case 'C':
			ret = this.shouldSkip();
			break;
		case 'F':
			ret = isFormSkipped();
			break;
		case 'T':
			ret = isTaskSkipped();
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Selects the task and control ids whose support depends on a task flag. isUnsupported checks
	 * them, and loadValue evaluates their expressions only until modified is set.
	 */
	private boolean needsCheck() {
		return (this.parentType == 'T' && (this.id == 197 || this.id == 465 || this.id == 619 || this.id == 592
				|| this.id == 486 || this.id == 488 || this.id == 489 || this.id == 490 || this.id == 491
				|| this.id == 457))
				|| (this.parentType == 'C' && (this.id == 286 || this.id == 71));
	}

	/**
	 * A property is unsupported when its owning task exists and lacks the flag numbered like this
	 * property's id; a missing task never makes it unsupported.
	 */
	private boolean isUnsupported() {
		boolean ret = false;

		if (this.needsCheck()) {
			ManagedTask task = getTaskContext();
			if ((task != null) && !task.isFlagSet(this.id)) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Evaluates the expression through the owner's formatProperty and sets modified. Ids that
	 * needsCheck selects are evaluated only until modified is set, and all others on every call.
	 * Id 82 passes 65535 instead of 255 and lets failures propagate, while other ids log a debug
	 * line and keep their old value.
	 */
	private void loadValue() {
		boolean changeFormat = false;

		ValueHolder v1 = new ValueHolder(false);
		if ((this.expression > 0) && (!needsCheck() || !modified)) {

			this.modified = true;
			// The evaluation flag passed to formatProperty is true for id 572 and for every task
			// owner.
			boolean isEvalExpression = (this.id == 572) || (this.parentType == 'T');

			String seValue;

			if (this.id == 82) {
				seValue = StringUtil.clean(parent.formatProperty(this.expression, this.dataType, 65535,
						true, DataType.SKIP, isEvalExpression, v1));
				changeFormat = (Boolean) v1.value;
			} else {
				seValue = null;
				try {
					seValue = parent.formatProperty(this.expression, this.dataType, 255,
							true, DataType.SKIP, isEvalExpression, v1);
					changeFormat = (Boolean) v1.value;
					seValue = StringUtil.clean(seValue);
				} catch (Exception ex) {
					StringBuilder sb = new StringBuilder("Exception: " + ex.toString());
					if (parent instanceof ControlBase)
						sb.append(" Control: " + ((ControlBase) parent).getName());
					UniPaasBridge.logDebug(sb.append(" Property: " + this.propertyName).toString());
				}
			}

			// The value changes only when formatProperty reports a change through the holder, and
			// then normalizeValue and setValue store the result. Otherwise a null value on a form
			// or task owner is filled from PropertyDefaults, while controls keep null. For
			// example, a new x from an expression for id 21 is scaled by the form units before
			// setValue formats it.
			if (changeFormat) {
				this.setValue(this.normalizeValue(seValue));
			} else if (this.value == null && parentType != 'C') {
				this.setValue(PropertyDefaults.getDefaultProperty(this.id, this.parentType, this.parent));
			}
		}
	}

	/**
	 * Get the property value as a number
	 */
	public int getNumericValue() {
		// Evaluates the expression first. null reads as 0, "12" reads as 12, and any non-integer
		// text throws NumberFormatException.
		loadValue();

		return (this.value != null ? Integer.parseInt(this.value) : 0);
	}

	/**
	 * Get the stored property value as a number
	 */
	public int getIntValue() {
		// Unlike getNumericValue, this neither evaluates the expression nor tolerates a null
		// value.
		return Integer.parseInt(this.value);
	}

	/**
	 * Get the property value as a placement rectangle
	 */
	public Rect2 getPlacementValue() {

		// Parses the stored value without evaluating the expression. null gives null, and
		// onPlacement then sends nothing.
		return (this.value == null ? null : FormatterRegistry.parseRect(this.value));
	}

	/**
	 * Get the property value as a boolean
	 */
	public boolean getBooleanValue() {
		// Only BOOLEAN properties answer: the value is evaluated first and converted by
		// FormatterRegistry.toBoolean. Other types log a warning and return false.
		boolean ret = false;
		if (this.dataType == DataType.BOOLEAN) {
			this.getValue();
			ret = FormatterRegistry.toBoolean(this.value);
		} else {
			UniPaasBridge.logWarning(String.format(
					"Property.getValueBoolean() was called for non boolean type property: {%d}",
					Integer.valueOf(this.id)));
		}
		return ret;
	}

	/**
	 * Get the stored property value as a boolean without evaluating it
	 */
	public boolean getBooleanValueRaw() {
		// Same type rule as getBooleanValue, but without evaluating the expression.
		boolean ret = false;
		if (this.dataType == DataType.BOOLEAN) {
			ret = FormatterRegistry.toBoolean(this.value);
		} else {
			UniPaasBridge.logWarning(String.format(
					"Property.getValueBoolean() was called for non boolean type property: {%d}",
					Integer.valueOf(this.id)));
		}
		return ret;
	}

	/**
	 * @return the entries of the value, separated by commas (such as "key=value" rules)
	 */
	public String[] getTaggedValues() {
		// For "a=1,b=2" the result is ["a=1", "b=2"]; null and empty values give an empty array.
		String val = getValue();
		return val == null || val.length() == 0 ? new String[0] : val.split(",");
	}

	public boolean hasExpression() {
		return (this.expression > 0);
	}

	public int getExpression() {
		return this.expression;
	}

	public String getOriginalValue() {
		return this.originalValue;
	}

	public void onProperty441() {

	}

	/**
	 * Splits the translated value into lower case parameters without spaces.
	 */
	public String[] getParams() {
		// The translated text loses all spaces and is lower-cased before splitting. When
		// translation leaves it unchanged, " Orientation = Portrait, Picker=1" becomes
		// ["orientation=portrait", "picker=1"].
		if (getValue() == null)
			return new String[0]; // a property the server did not send has no parameters
		String s = UniPaasBridge.translateString(getValue());
		// remove space
		s = s.replace(" ", "");
		// convert to lower case
		s = s.toLowerCase();

		String[] param = s.split(",");
		return param;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Callers write throw rethrow(e), and T is inferred as RuntimeException, so checked
		// exceptions pass through undeclared. The method never returns normally; its return type
		// only lets the throw statement compile.
		throw (T) thrown;
	}
}
