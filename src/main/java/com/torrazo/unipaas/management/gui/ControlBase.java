package com.torrazo.unipaas.management.gui;

import com.torrazo.RowList;
import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.Property;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.AutoFit;
import com.torrazo.unipaas.gui.CheckBoxState;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.FramesetStyle;
import com.torrazo.unipaas.gui.ListSelectionMode;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.PropertyKey;
import com.torrazo.unipaas.gui.RadioButtonAppearance;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.gui.ScrollBarMode;
import com.torrazo.unipaas.gui.low.GuiCommandQueue;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.unipaas.management.data.DataValues;
import com.torrazo.unipaas.management.data.DataView;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.data.VectorType;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.util.SourceTableInfo;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.FileLocation;
import com.torrazo.util.ItemsLimit;
import com.torrazo.util.Logger;
import com.torrazo.util.ParseUtil;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlParser;
import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class ControlBase extends Control implements PropertyContext {
	private boolean dataCtrl;
	private BaseForm parentForm;
	private boolean valid;
	private boolean horAlignInherited;
	private boolean dynamic;
	private boolean forcedRefresh;
	private boolean changed;
	private boolean richText;
	private String lastPicture;
	private String formatPattern;
	private boolean pendingRefresh;
	private String value;
	private ValidationDetails editor;
	private boolean shown, enabledFlag, upperCase;
	private boolean userChanged;

	private SourceTableInfo styleInfo;

	protected int index;
	protected FieldDef dataField;
	protected FieldDef nodeIdField;
	protected FieldDef parentNodeIdField;
	protected ArrayList linkedControls;
	protected RowList itemsList, itemIndexes, itemLabels, itemMetas, flaggedIndexes,
			indexCache;
	protected boolean readOnly, indeterminate, textArea;
	protected RowList displayItems;

	protected ControlBase parentControl;
	protected Picture pictureFormat;
	protected RowList modifiedFlags, values;
	protected int refColumn;

	private String name2;
	private int controlIndex = -1;
	private boolean pending = true;
	private int xmlId = -1;
	private int linkedParentId = -1;

	private String pendingText = "";

	private int dataTypeIndex = -2;
	private String[] altItems = null;
	private String[] altValues = null;

	private ArrayList childControls = new ArrayList();

	/**
	 * Properties of the control
	 */
	protected PropertyStore propertyStore;

	protected ControlBase() {
	}

	protected ControlBase(ControlType type, BaseForm form, int contrId) {
		this();
		setParent(form);
		setControlType(type);

		controlIndex = contrId;
		linkedParentId = contrId;

		// create storage for the props and indexes
		propertyStore = new PropertyStore(this);
		initStorage();
	}

	private void fillAttributes() {
		int tagEnd = ClientManager.getXmlParser().getXMLdata().indexOf(">",
				ClientManager.getXmlParser().getCurrIndex());
		if (tagEnd != -1 && tagEnd < ClientManager.getXmlParser().getXMLdata().length()) {
			String fullTag = ClientManager.getXmlParser().getXMLsubstring(tagEnd);
			// skip the tag name
			ClientManager.getXmlParser()
					.add2CurrIndex(fullTag.indexOf("control") + "control".length());

			ArrayList nameAndVal = XmlParser
					.getTokens(ClientManager.getXmlParser().getXMLsubstring(tagEnd), "\"");
			for (int i = 0; i < nameAndVal.size(); i += 2) {
				parseAttribute((String) nameAndVal.get(i),
						(String) nameAndVal.get(i + 1));
			}
			ClientManager.getXmlParser().setCurrIndex(tagEnd + 1);
		} else {
			UniPaasBridge
					.logWarning("in MgControlBase.FillName() out of string bounds");
		}
	}

	protected boolean parseAttribute(String attName, String attValue) {
		boolean found = true;
		if (attName.equals("type")) {
			setControlType(ControlType.fromChar(attValue.charAt(0)));
		} else if (attName.equals("data_ctrl")) {
			dataCtrl = XmlParser.getBool(attValue);
		} else if (attName.equals("text_area")) {
			textArea = XmlParser.getBool(attValue);
		} else if (attName.equals("linked_parent")) {
			setLinkedParentId(XmlParser.getInt(attValue));
		} else if (attName.equals("container")) {
			setControlIndex(XmlParser.getInt(attValue));
		} else if (attName.equals("id")) {
			xmlId = XmlParser.getInt(attValue);
		} else if (attName.equals("name")) {
			setName(XmlParser.unescape(attValue));
		} else if (attName.equals("horAligmentIsInherited")) {
			horAlignInherited = XmlParser.getInt(attValue) == 1;
		} else {
			found = false;
		}
		return found;
	}

	private ValidationDetails newEditorInfo() {
		return editor == null ? new ValidationDetails(value, value, formatPattern, pictureFormat, this)
				: new ValidationDetails(editor);
	}

	private void refreshUrl() {
		FormBridge.addCommand(ActionCode.PROP_SET_URL, this, 0, value, 0);
	}

	private void refreshText() {
		Assert.assertTrue(Assert.isGuiThread());

		int I = getCurrentIndex(true);

		String text = value;
		if (isButton())
			text = UniPaasBridge.translateString(value);

		if (dataField == null) {
			FormBridge.addCommand(ActionCode.PROP_SET_TEXT,
					this, I, text, 0);
		} else {
			try {
				FormBridge.addCommand(
					ActionCode.PROP_SET_TEXT, this,
					I, text, dataField.getDisplayValue(false));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private int getCachedIndex(){
		Integer ind;
		int currentIndx = currentIndex();
		Object obj = indexCache.get(currentIndex());
		if (obj!=null)
			ind=(Integer)obj;
		else
		{
			ind = -2;
			indexCache.set(currentIndx, ind);
		}
		return ind;
	}

	private int currentIndex(){
		int id = 0;
		if (isIndexed())
		{
			id=getForm().getState();
		}
		return id;
	}

	private int findCutPosition() {
		int limit = pictureFormat.getLength();
		while (limit > 0 && !pictureFormat.isDisplayable(limit - 1))
			--limit;
		return limit;
	}

	private void truncateToLimit() {
		if((isImage() && getDataType() == DataType.BLOB) || isImageButton()){
			setValueRaw(StringHelper.trim(getValue(), new Character[0]));
		} else {
			int cutPos = findCutPosition();
			if (value.length() > cutPos) {
				String appendix = value.substring(cutPos);
				setValueRaw(value.substring(0, cutPos));
				setValueRaw(value + StringUtil.trimEnd(appendix));
			}
			if(isText() && getDataType() == DataType.NUMERIC) {
				setValueRaw(StringHelper.trim(getValue(), new Character[0]));
			}
		}
	}

	private String removeAmpersands(StringBuilder sb) {
		if (sb != null) {
			int i = 0;
			while (i < sb.length()) {
				if (sb.charAt(i) == '&') {
					// "&&" is kept as a single "&"
					if (i < sb.length() - 1 && sb.charAt(i + 1) == '&') {
						i++;
					}
					sb = sb.delete(i, i + 1);
					continue;
				}
				i++;
			}
		}

		return (sb != null) ? sb.toString() : null;
	}

	public static  void  copyArray(String[] source, int sourceOffset,String[] target, int targetOffset, int len) {
		for ( int i = 0; i < len; i++)
		{
		    target[targetOffset + i] = source[sourceOffset +i];
		}
		}

	private int[] parseIndexes(String str, int amp, boolean isNumeric) {
		boolean isMultiSelect = isMultiSelect();
		loadItems(amp);

		boolean isBlobVector = (this.getDataField() != null)
				&& (this.getDataField().getType() == DataType.BLOB_VECTOR);

		String[] itemsList = (String[]) this.itemLabels.get(amp);
		BcdDecimal[] itemDecimals = (BcdDecimal[]) this.itemMetas.get(amp);

		return getItemsAll().findIndexes(str, isBlobVector,
				isNumeric, itemsList, itemDecimals, isMultiSelect);
	}

	private String[] applyTabLayers(String[] items, int amp) {
        int i;
        String rawLayers = "";
        ArrayList layerList = new ArrayList();
        ArrayList indexList = new ArrayList();

        Property layersProp = getControlProperty(476);
        if (layersProp != null) {
            rawLayers = layersProp.getValue();
        }
        if (rawLayers == null || StringUtil.trimEnd(rawLayers).length() == 0) {
            rawLayers = "";
        }

        if (rawLayers.length() > 0 && items.length > 0) {
            String[] tokens = rawLayers.split(",");
            Integer layerIdx = -1;
			boolean ok;

            for (i = 0; i < tokens.length; i++) {

                String token = tokens[i].trim();

                if (indexList.indexOf(token) == -1) {
                	ValueHolder indexHolder = new ValueHolder(layerIdx);
					ok = ParseUtil.tryParseInt(token, indexHolder);
					layerIdx = (Integer) indexHolder.value;
					if (ok && layerIdx > 0 && layerIdx <= items.length) {
                        layerList.add(items[layerIdx - 1].trim());
                        indexList.add(token);
                    }
				}
			}
		}

		if (layerList.size() == 0) {

			itemIndexes.set(amp, new String[0]);
			itemIndexes.set(amp, new String[items.length]);
			for (i = 0; i < items.length; i++) {
				((String[]) itemIndexes.get(amp))[i] = String.valueOf(i + 1);
			}

		} else { // apply layering
			items = new String[layerList.size()];
			for (i = 0; i < layerList.size(); i++) {
				items[i] = (String) layerList.get(i);
			}
			itemIndexes.set(amp, new String[indexList.size()]);
			for (i = 0; i < indexList.size(); i++) {
				((String[]) itemIndexes.get(amp))[i] = (String) indexList.get(i);
			}
		}

		if (getControlType() == ControlType.CTRL_TYPE_TAB) {
			FormBridge.addCommand(
				ActionCode.SET_TAB_LAYER_LIST, this, 0,
				(String[]) itemIndexes.get(0));
		}

        return items;

	}

	private static String[] concatArrays(String[] arr1, String[] arr2) {
        int arr1Length = (arr1 == null) ? 0 : arr1.length;
        int arr2Length = (arr2 == null) ? 0 : arr2.length;
        String[] returnArr = new String[arr1Length + arr2Length];
        if (arr1Length > 0) {
            copyArray(arr1, 0, returnArr , 0, arr1Length);
        }
        if (arr2Length > 0) {
            copyArray(arr2, 0, returnArr , arr1Length, arr2Length);
        }

        return returnArr;

	}

	private void initDefaultProperties() {
		// requesting a property creates it with its default value
		getControlProperty(61);
		if (isImageButton())
			getControlProperty(51);
		if (isTree() && getCurrentIndex(true) == 1)
			ensureTreeImages();
		if (isRichText()) {
			setProperty(315, "0");
			setProperty(53, "0");
		}
		if (isTable()) {
			getControlProperty(77);
		}
	}

	private void ensureTreeImages(){
		if (getControlProperty(88) == null && hasTreeImageProps())
			setProperty(88, "@treeimages");
	}

	private boolean hasTreeImageProps(){
		return (hasPropertySet(256) || hasPropertySet(257) ||
			hasPropertySet(258) || hasPropertySet(290));
	}

	private void refreshRowPlacement() {
		Assert.assertTrue(this.isTable());

		boolean placement;
		try {
			placement = getControlProperty(572).getBooleanValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			placement = false;
		}

		if (placement)
			FormBridge.addCommand(ActionCode.PROP_SET_ROW_PLACEMENT,
					this, 0, placement);
	}

	private void refreshRowHeight() {
		Assert.assertTrue(this.isTable());

		try {
			int rowHeight = Integer.parseInt(getControlProperty(80).getOriginalValue());
			// false - the value is a height
			rowHeight = parentForm.toPixels(rowHeight, false);
			FormBridge.addCommand(
				ActionCode.SET_TABLE_ORG_ROW_HEIGHT, this,
				0, rowHeight);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void refreshColumnWidth() {

		int width = Integer.parseInt(getControlProperty(23).getOriginalValue());
		// true - the value is a width
		width = getForm().toPixels(width, true);
		FormBridge.addCommand(
			ActionCode.SET_COLUMN_ORG_WIDTH, this, 0, width);

	}

	private String getItemText(String indxStr, int amp)
	{
		String val = "";

		loadItems(amp);

		String[] itemLabels = ((String[]) this.itemLabels.get(amp));
		int amountOfItems = (itemLabels != null) ? itemLabels.length : 0;

		int[] indexes = mapIndexes(Assert.stringToIntArray(indxStr));

		for (int index : indexes) {
			String labelItem;
			if (index >= amountOfItems)
			{
				int diff = index - amountOfItems;
				labelItem=getItemsAll().getValueAt(diff);
			}
			else
				if (index >= 0 && index < itemLabels.length)
					labelItem=itemLabels[index];
				else
					labelItem = "";

			if (val.length() > 0)
			{
				val += ",";
			}
			val += labelItem;
		}

		// a vector value is built from the selected items
		if (this.dataType == DataType.BLOB_VECTOR){
			String[] splits = val.split(",");
			VectorType vect = new VectorType(this.getDataField());

			for (int index = 0; index < splits.length; index++)
			{
				vect.setCell((index + 1) , splits[index], (splits[index] == null));
			}

			val = vect.toString();
		}

		return (val.equals("") ? null : val);

	}

	private void refreshChecked(int index, String value) {
		FormBridge.addCommand(ActionCode.PROP_SET_CHECKED, this, getCurrentIndex(false), index,
							FormatterRegistry.toBoolean(value));
		FormBridge.flush();
	}

	private void refreshCheckBox(int I, String val) {

		CheckBoxState state = CheckBoxState.UNCHECKED;
		boolean isTrilean =  getBoolProp(390, false);
		if (isTrilean && indeterminate)
			state = CheckBoxState.INDETERMINATE;
		else if (FormatterRegistry.toBoolean(val))
			state = CheckBoxState.CHECKED;

		FormBridge.addCommand(ActionCode.PROP_SET_CHECK_BOX_CHECKED,
				this, I, state);
		FormBridge.flush();
	}

	private void setParent(BaseForm parentForm) {
		this.setButtonKind(parentForm);
	}

	// maps the given indexes through the tab layers
	private int[] mapIndexes(int[] indexes)
	{
		int[] res =  new int[indexes.length];

		for (int i = 0; i < indexes.length; i++)
		{
			int index = indexes[i];
			res[i] = index;

			if (this.isTab())
			{
				if (index < 0)
				{
					res[i] =  0;
				}
				else
				{
					int amp = this.getCurrentIndex(false);
					if (amp < 0)
						amp = 0;

					String[] lay = ((String[]) this.itemIndexes.get(amp));
					if (lay != null && lay.length > 0)
					{
						if (index < lay.length)
						{
							res[i] = Integer.parseInt(lay[index]) - 1;
						}
					}
				}
			}
		}

		return res;
	}

	private String[]  splitItems( String items, boolean translate, boolean setVisibleHint) {
		String retVal[];

        String teplz[] = { "\\\\", "\\-", "\\," };
        String teplzro[] = { "XX", "XX", "XX" };
        Character[] trimChars = { ' ' };
        String tpl = StringUtil.replaceStrings(items, teplz, teplzro);
        String txt[] = StringUtil.tokenize(tpl, ",");

        if (tpl != "")
            retVal = new String[txt.length];
        else
            retVal = new String[0];

        int i=0;
        int prev = 0;
		for (;i<retVal.length;i++)
        {
            int pos = tpl.indexOf(',', prev);
            String s;
            String s1;
            if (pos==prev)
            {
               	s1=s="";
            }
            else
                if (pos==-1)
                {
                    s1=items.substring(prev);
                    s=tpl.substring(prev);
                }
                else
                {
                    s1=items.substring(prev,pos);
                    s=tpl.substring(prev,pos);
                }
            prev=pos+1;
            if (s1!=null)
            {

                s1=StringUtil.trimStart(s1);
				if (translate && (this.isComboOrList() || this.isTab()))
					s1 = removeAmpersands(new StringBuilder(s1));

                s=StringUtil.trimStart(s);
				if (translate && (this.isComboOrList() || this.isTab()))
					s = removeAmpersands(new StringBuilder(s));
            }

            // drop the escaping backslashes
            if (s.indexOf('\\')>=0)
            {
                StringBuilder buf = new StringBuilder();
                for(int j=0; j< s.length();j++)
                {
                   if (s.charAt(j)!='\\')
                       buf.append(s1.charAt(j));
                   else
                   {
                       if (j==s.length()-1)
                          buf.append(' ');
                   }
                }
                s1 = buf.toString();

            }
            s1 =  StringUtil.removeChar(s1, '\u0005');

			if (setVisibleHint)
				if (StringHelper.trim(s1, trimChars).length() == 0) {
					// keep empty items visible
					retVal[i] = " ";
				} else
					retVal[i] = StringHelper.trim(s1, trimChars);
			else
				retVal[i] = s1;
        }
		return retVal;
	}

	private FieldDef findField(String fieldName)
	{
		return ((FieldDef)getTaskManager().getFieldByName(fieldName));
	}

	private void setControlIndex(int containerIndex) {

		controlIndex = containerIndex;

		ControlBase ctrl = null;

		if (controlIndex != -1)
		{
			ctrl = getForm().getControl(controlIndex);
		}

		if (ctrl != null && ctrl.getControlType() == ControlType.CTRL_TYPE_TABLE) {
			parentControl = ctrl;
			// in a table: a column takes the table's next position; another control is repeated in each row of the
			// column before it (the controls are read in order, this one is not counted yet)
			setIndexed(!isColumn());
			setPosition(isColumn() ? getForm().countColumns() + 1 : getForm().countColumns());
		}
		refreshChildren((parentControl != null && !isColumn()));

	}

	private void clearItems(int amp) {

		String[] tmpArr = new String[0];
		itemsList.set(amp, tmpArr);
		displayItems.set(amp, tmpArr);
		itemLabels.set(amp, tmpArr);
		itemIndexes.set(amp, tmpArr);
	}

	private void loadItems(int amp) {
		boolean itemsOk;
        String teplz[] = {"\\\\", "\\-", "\\,"};
        String teplzro[] = {"XX", "XX", "XX"};
		ManagedTask taskManager = getTaskManager();
		DataValues dataValues = taskManager.getDataView()
				.getDataValues(dataTypeIndex);
		int idX = getCachedIndex();

		try {
			String itemsToDisplay = null;
			String display = "";
			// items are reloaded only if not loaded yet or if the data values of a data control changed
			if (this.itemLabels.get(amp) != null && (!isDataCtrl() || idX == dataTypeIndex)) {
				itemsOk = true;
			} else {
				String[] values = dataValues.getValues();

				Property itemsProperty = this.getControlProperty(303);
				Property displayProperty = this.getControlProperty(45);
				if (itemsProperty != null)
					itemsToDisplay = itemsProperty.getValue();
				if (displayProperty != null)
					display = displayProperty.getValue();
				if (  (display == null) || (StringUtil.trimEnd(display).length() == 0)    )
					display = "";

				boolean emptyItemsList;
				if ((itemsToDisplay != null) && (StringUtil.trimEnd(itemsToDisplay).length() != 0))
				{
					emptyItemsList = false;
				}
				else
				{
					if (isDataCtrl() && values != null && values.length != 0)
					{
						display="";
						itemsToDisplay="";
					}
					else
						itemsToDisplay = display;
					emptyItemsList = true;
				}

				if (dataType == DataType.NUMERIC) {
					display = StringUtil.replaceString(display,  "\\-",  "-");
				}

				// replace the escaped sequences before splitting by the commas
				String escapedDisplay = StringUtil.replaceStrings(display, teplz, teplzro);

				String temps[] = StringUtil.tokenize(escapedDisplay, ",");
				int numOfItems;

				if (escapedDisplay.equals(""))
					numOfItems = 0;
				else
					numOfItems = temps.length;

				String escapedItemsToDisplay = StringUtil.replaceStrings(itemsToDisplay, teplz,
						teplzro);
				String temps1[] = StringUtil.tokenize(escapedItemsToDisplay, ",");
				int numOfUserDefinedAttributes;

				if (escapedItemsToDisplay.equals(""))
					numOfUserDefinedAttributes = 0;
				else
					numOfUserDefinedAttributes = temps1.length;

				if ((numOfItems != numOfUserDefinedAttributes)
						&& (numOfUserDefinedAttributes != 0)) {
					String errorDescription;
					if ((this.getName() != null)
							&& (getName().length() > 0))
					{
						errorDescription = "The number of items in the items list and display list does not match for control: "
								+ this.getName();
					} else
					{
						errorDescription = "The number of items in the items list and display list does not match";
					}

					UniPaasBridge.logError(errorDescription);
					emptyItemsList = true;
					itemsToDisplay = display;
				}

				String[] item = new String[numOfItems];
				itemLabels.set(amp, item);

				if ((dataType == DataType.NUMERIC) || (dataType == DataType.DATE) || (dataType == DataType.TIME)) {
					itemMetas.set(amp, new BcdDecimal[numOfItems]);
				}

				String[] displayAux = splitItems(itemsToDisplay, true, emptyItemsList == false);
				displayItems.set(amp, displayAux);
				String[] itemsListAux = splitItems(itemsToDisplay, true, emptyItemsList == false);
				itemsList.set(amp, itemsListAux);

				int Hwidth;
				if (getDataField() != null)
					Hwidth = getDataField().getSize();
				else
					Hwidth = -1;
				int prev = 0;

				itemsOk = true;
				for (int i = 0; i < numOfItems && itemsOk; i++) {
					int pos = escapedDisplay.indexOf(',', prev);
					String s;
					String s1;
					if (pos == prev) {
						s1 = s = "";
					} else if (pos == -1) {
						s1 = display.substring(prev);
						s = escapedDisplay.substring(prev);
					} else {
						s1 = display.substring(prev, pos);
						s = escapedDisplay.substring(prev, pos);
					}
					prev = pos + 1;
					switch (dataType) {
					case ALPHA:
					case MEMO:
					case UNICODE:
					case BLOB_VECTOR: {
						s1 = StringUtil.trimStart(s1);
						s = StringUtil.trimStart(s);
						// drop the escaping backslashes
						if (s.indexOf('\\') >= 0) {
							StringBuilder buf = new StringBuilder();
							for (int j = 0; j < s.length(); j++) {
								if (s.charAt(j) != '\\')
									buf.append(s1.charAt(j));
								else {
									if (j == s.length() - 1)
										buf.append(' ');
								}
							}
							s1 = buf.toString();
						}
						s1 =  StringUtil.removeChar(s1, '\u0005');
						if (this.isComboOrList() || isTab()){
							s1 = removeAmpersands(new StringBuilder(s1));
						}

						// cut the item at the field size
						if (DisplayWidth.isEnabled() && dataType == DataType.ALPHA) {
							if (Hwidth != -1
									&& DisplayWidth.displayWidth(s1) > Hwidth) {
								s1 = DisplayWidth.truncateToWidth(s1,
										Hwidth);
							}

						} else {
							if (Hwidth != -1 && s1.length() > Hwidth) {
								s1 = s1.substring(0, Hwidth);
							}
						}
						item[i] = s1;
						break;
					}
					case NUMERIC:
					case DATE:
					case TIME: {
						Picture pict = Picture.buildPicture(dataType, s1,
										taskManager.getTypeId());
						itemsOk = isValidNumeric(s1);
						item[i] = FormatterRegistry.getInstance().convert(s1.trim(), display, pict,
								taskManager.getTypeId(), BlobCodec.ASCII_CODE);
						((BcdDecimal[]) itemMetas.get(amp))[i] = new BcdDecimal(item[i]);
						break;
					}
					case BOOLEAN:
						item[i] = Integer
								.toString(1 - i);
						break;
					default:
						break;
					}

				}

				// clear the items if one of them was invalid
				if (!itemsOk) {
					clearItems(amp);
				}

			}
		}

		catch (Exception e) {
			itemsOk = false;
			clearItems(amp);
		}

		valid = itemsOk;
	}

	/**
	 *  Update the Check property for the control and all the controls that are
	 *  linked to it.
	 */
	private void setSelectedIndex(int selIdx) {
		if (linkedControls != null && selIdx >= 0) {
			for (int i = 0; i < linkedControls.size(); i++)
				((ControlBase) linkedControls.get(i)).refreshChecked(-1, "0");
		}
		refreshChecked(selIdx, "1");

		if (selIdx != -999999) {
			notifyFieldChange();
		}

	}

	private boolean checkPendingSelection(int index, boolean changed) {
		if (isSelectionControl()) {
			int idX = getCachedIndex();

			if (pendingRefresh)
				changed = true;
			pendingRefresh = false;

			// the data values of the data control changed - reload the items
			if (isDataCtrl() && idX != dataTypeIndex) {
				loadItemsAndRefresh(index, true);
				setIndexCache(dataTypeIndex);
				changed = true;
			}
		}
		return changed;
	}

	private boolean hasPropertySet(int propID){
		Property prop = getControlProperty(propID);
		return !(prop == null || (!prop.hasExpression() && prop.getIntValue() == 0));
	}

	private void setLinkedParentId(int linkedParentId) {
		this.linkedParentId = linkedParentId;
	}

	private void setPendingText(String pendingText) {
		this.pendingText = pendingText;
	}

	private boolean isValidNumeric(String str) {
		boolean ok = true;
		if (dataType == DataType.NUMERIC && str.length() > 0 && str.indexOf('0') == -1) {
			BcdDecimal num = new BcdDecimal();
			num.parse(str);
			if (num.isNull())
				ok = false;
		}
		return ok;
	}

	public void refreshControl(boolean forceRecreate) {

		// a control repeated in a table's rows is created once too: its table gives each row a view of it
		if (!isIndexed() || parentControl != null) {
			int style;
			boolean hscroll=false;
			ArrayList ctrls = null;
			int colPos = 0;
			int hasBorder = 0;
			ItemsLimit itemLimit = ItemsLimit.UnlimitedItems;

			style = getStyleFlags();
			switch (getControlType())
			{
			case CTRL_TYPE_TABLE:
				ctrls = getForm().getTableChildren();
				colPos = getForm().countColumns();
				itemLimit = this.getItemLimit();
				break;
			case CTRL_TYPE_SUBFORM:
				if (getSubformParent() != null && getSubformParent().isFrameSet()){
					hscroll = true;
				}
				break;
			case CTRL_TYPE_CHECKBOX:
				style = getCheckboxStyle().getMask();
				break;
			default:
				break;
			}

			FormBridge.createControl(this.getCreateType(),getBindTarget(),this,0,style, null,
					ctrls, colPos, hscroll, forceRecreate,hasBorder,null,0,itemLimit);
			// the control is created in the view now (isDisplayed reads it)
			setShown(true);
			if (getControlType() == ControlType.CTRL_TYPE_DOTNET) {
				getTaskManager().restoreDotNetControl(index);
			}

			if (this.getControlType() == ControlType.CTRL_TYPE_TAB)
				loadItemsAndRefresh(0, true);

			if (isColumn()) {
				refreshColumnWidth();
				getForm().setColumnStartPos(getPosition() - 1);
			}
			// set properties whose default value is taken from the table
			else if  (isTable()) {
				refreshRowHeight();
				refreshRowPlacement();
			}

		}
	}

	public boolean isPropertySet(int propId) {
		return propertyStore.exists(propId);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void onChanged(boolean flag){

	}

	protected boolean isExtraEditable(boolean canEdit) {

		return false;
	}

	/**
	 * Returns the interpreted canEdit property of the control.
	 */
	public boolean canEdit(boolean isColumn) {
		boolean editable;
		if(isSpecialEditable()){
				editable = isExtraEditable(isColumn);
		}
		else{
			editable = isColumn && isEditableNow();
		}
		return editable;

	}

	protected boolean isSpecialEditable(){
		return false;
	}

	/**
	 * @return <code>true</code> if the control is editable according
	 *         to the control's type
	 */
	protected boolean isEditableNow() {
		return !isHypertextButton() && !isRadio() && !isTab();
	}

	@Override
	public String formatProperty( int propId,
		 DataType sourceDataType, int sourceLength,
		 boolean alwaysUserFormat, DataType targetDataType, boolean alwaysCreateCaption,
		ValueHolder display)
	{
		return getTaskManager().formatProperty(propId,sourceDataType,sourceLength,
				alwaysUserFormat, targetDataType , alwaysCreateCaption,display );

	}

	/**
	 * Called for subforms when a property was propagated to them.
	 *
	 * @param propId the id of the property
	 * @param whatChanged what was changed (enabled or visible)
	 * @param newValue the new value of the property.
	 */
	protected void onPropertyChange(int propId, ActionCode whatChanged, boolean  newValue){}

	/**
	 * Sets the enabled/visible state for the control,
	 * and for the children of the control (if any).
	 */
	public void setPropertyAndNotify(int propId, ActionCode action, boolean newValue, boolean notifyServer) {
		boolean visible = newValue;
		boolean tempVisible = visible;
		// always false
		boolean collapsed = false;
		if (tempVisible && isLinkedVisible()) {
			tempVisible = isVisibleInHierarchy(propId);
		}
		if (tempVisible && isSubform() && action == ActionCode.PROP_SET_VISIBLE) {
			notifyServer = allowsVisibility();
			if (isCollapsed())
				tempVisible = false;
		}

		if (notifyServer) {
			if (action == ActionCode.PROP_SET_VISIBLE) {
				FormBridge.addCommand(action,this,getCurrentIndex(false), tempVisible, !isEnabled() ? true : collapsed);
			} else {
				FormBridge.addCommand(action, this,	getCurrentIndex(false), tempVisible);
			}
		}

		propagateProperty(propId, action, tempVisible);

	}

	public boolean isCollapsed() {
		return false;
	}

	public void clearState() {
	}

	protected ItemsLimit getItemLimit() {
		Assert.assertTrue(false);
		return ItemsLimit.UnlimitedItems;
	}

	public BaseForm getSubformParent() {
		return null;
	}

	public SourceTableInfo getStyleInfo() {
		return styleInfo;
	}

	public final boolean isForcedRefresh() {
		return forcedRefresh;
	}

	public final boolean isChanged() {
		return changed;
	}

	public final boolean isHorAlignInherited() {
		return horAlignInherited;
	}

	public final boolean isShown() {
		return shown;
	}

	public final boolean isEnabledFlag() {
		return enabledFlag;
	}

	public final boolean isUpperCase() {
		return upperCase;
	}

	@Override
	public int getTypeId() {
		return getTaskManager().getTypeId();
	}

	@Override
	public boolean isEnabled() {
		return pending;
	}

	protected void initStorage() {
		if (pending) {
			if (isSelectionControl())
				indexCache = new RowList();
			values = new RowList();
			flaggedIndexes = new RowList();
			itemsList = new RowList();
			displayItems = new RowList();
			itemLabels = new RowList();
			itemMetas = new RowList();
			modifiedFlags = new RowList();
			itemIndexes = new RowList();
			if (!isIndexed())
				removeAt(1);
		}
	}

	void loadControlAttributes() {
		XmlParser parser = ClientManager.getXmlParser();
		parser.setCurrIndex2EndOfTag();
		styleInfo = SourceTableInfo.parse(parser.readToEndOfCurrentElement().trim());
		parser.setCurrIndex2EndOfTag();
	}

	protected ArrayList getChildControls() {
		return childControls;
	}

	public boolean isIndexedOrTree() {
		return isIndexed() || isTree();
	}

	public boolean canOwnText() {
		return isText() || isRichEdit() || isTree() && getTaskManager().hasFlag(8192);
	}

	public boolean isVisibleAndReady() {
		boolean visible = getBoolProp(61, true);
		return visible ? isVisibleInHierarchy(61) : visible;
	}

	public boolean canUpdate2() {
		boolean canUpdate = false;
		boolean modifiable = isEnabled(53, true);
		boolean isEditMode = getTaskManager().getMode() == 'E';
		boolean allowInEdit = isEnabled(60, false);
		boolean result;
		if (modifiable && (!isEditMode || allowInEdit))
			result = true;
		else
			result = false;
		if (result && dataField != null) {
			if (dataField.isVirtual() || getTaskManager().getMode() == 'C')
				canUpdate = true;
		} else
			canUpdate = result;
		return canUpdate;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public ManagedTask getTaskManager() {
		return getForm().getTask();
	}

	protected DataValues getItemsAll() {
		DataView dataView = getTaskManager().getDataView();
		DataValues dataValues = null;
		if (dataTypeIndex == -2)
			dataValues = dataType == DataType.BLOB_VECTOR ? dataView.getDefaultVectorValues() : dataView.getDefaultValues();
		else if (dataTypeIndex > -1)
			dataValues = dataView.getDataValues(dataTypeIndex);
		return dataValues;
	}

	public boolean isModified() {
		int I = getCurrentIndex(true);
		Object obj = modifiedFlags.get(I);
		boolean modified;
		if (obj == null) {
			modified = false;
			modifiedFlags.set(I, false);
		} else
			modified = (Boolean) obj;
		return modified;
	}

	public ValidationDetails buildEditorInfo(String display, String value) {
		ValidationDetails result;
		if (!isTable() && !isColumn()) {
			result = newEditorInfo();
			result.setValue(value);
			result.setDisplay(display);
		} else
			result = null;
		return result;
	}

	public void setProperty(int propID, String value){
		if (propertyStore == null)
			propertyStore = new PropertyStore(this);
		propertyStore.setProperty(propID, value, this, 'C');
	}

	/**
	 * Propagate the property recursively to the child controls.
	 */
	public void propagateProperty(int propId, ActionCode type, boolean isVisible) {
		if (!isTable()) {
			for (int i = 0; i < childControls.size(); i++) {
				ControlBase ctrl = (ControlBase) childControls.get(i);
				if (!ctrl.isEnabled()) {
					// if the property of the parent is off, the child's is off too
					boolean parentVisible = ctrl.isEnabled(propId, true) & isVisible;
					if (parentVisible)
						parentVisible = isVisibleInParent(ctrl);
					FormBridge.addCommand(type, ctrl, getCurrentIndex(false), parentVisible);
					ctrl.propagateProperty(propId, type, parentVisible);
				}
			}
			if (isSubform())
				onPropertyChange(propId, type, isVisible);
		}
	}

	/**
	 * Indicate if the given child control is on the selected layer of this control
	 */
	 public boolean isVisibleInParent(ControlBase ctrl) {
		 int myPos = 0;
		 if (this.hasChoices()){
			 if(!isTab()){
				 if (this.value != null)
				 	myPos = getFirstIndex() + 1;

				 int childPos = ctrl.getPosition();
				 if (myPos != childPos && childPos != 0)
					 return false;
			 }

		 }
		 return true;
	}

	protected boolean handleTag(String name) {
		boolean continueParsing = false;

		if (name != null) {
			if (name.equals("prop")) {
				if (propertyStore == null)
					propertyStore = new PropertyStore(this);
				propertyStore.fillData(this, 'C');
				Property prop = getControlProperty(71);
				if (prop != null)
					dynamic = prop.getBooleanValue();
			} else if (name.equals("control")){
				fillAttributes();
			} else if (name.equals("SourceTable")){
				loadControlAttributes();
			}else if (name.equals("/control")) { // closing tag
				ClientManager.getXmlParser().setCurrIndex2EndOfTag();
				return false;
			} else {
				UniPaasBridge
						.logWarning(String
								.format("There is no such tag in Control. Insert else if to MgControlBase.initInnerObjects for %s",
										name));
				return false;
			}
			continueParsing = true;
		}
		return continueParsing;
	}

	public boolean canPropagate(boolean notifyServer, boolean isColumn) {

		boolean ok;

		if (!isTable() && !isColumn() && !isFrameSet())
			ok = true;
		else
			ok = false;

		ManagedTask task = getTaskManager();

		if (ok)
			ok = task.isReady();

		if (ok && task.getDataView().isSuspended()
				&& (this.dataField != null) && this.dataField.isLinkField()) {
			ok = false;
		}

		if (isColumn) {
			if (ok && isEnabled(269, true))
				ok = true;
			else
				ok = false;
		}
		if (ok) {
			if ((isEnabled(62, true))
					&& (isEnabled(315, true)))
				ok = true;
			else
				ok = false;

			if (ok) {

				if (!isSubform()) {
					if (((dataField != null) && dataField.getTask() == task)
							|| this.isBrowser())
						ok = true;
					else
						ok = false;
				}

				if (ok && notifyServer)
					ok = isVisibleAndReady();

				// a control in a disabled table can't be updated
				if (ok && parentControl != null) {
					if (parentControl.isEnabled(62, true) && (!notifyServer || parentControl.isEnabled(61, true)))
						return true;
					return false;
				}
			}
		}
		return ok;
	}

	public String[] getItemsForIndex(int amp, boolean refresh) {
		if (refresh)
			loadItems(amp);
		return isTab() ? (String[]) displayItems.get(amp) : (String[]) itemsList.get(amp);
	}

	public boolean isCheckedFromData() {
		return isCheckBox() ? getBoolProp(390, false) : false;
	}

	public void ensureProp57()
	{
		// requesting the property creates it if it does not exist
		if(getControlProperty(57) != null)
		{
		}
	}

	public boolean isDateOrNumericText() {
		return getControlType() == ControlType.CTRL_TYPE_TEXT
				&& getDataField() != null
				&& (getDataField().getType() == DataType.DATE
						|| getDataField().getType() == DataType.TIME || getDataField()
						.getType() == DataType.NUMERIC);
	}

	public void resetData() {
		refreshState(false);
	}

	public boolean isNeedsRefresh() {
		return true;
	}

	public String[] getItemNames() {
		String[] result = null;
		try {
			result = this.getItemsDisplay(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String[] getItemValues() {
		String[] result = null;
		try {
			result = this.getItemsArray(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public void createPlacementLayout() {
		if (isFrameSet()) {
			System.out.print("FIXME");
		} else {
			Rect2 rect;
			if (isContainer()) {

				ControlBase  frame = getParentControl(false);

				Assert.assertTrue(frame.isFrameForm());

				if (AutoFit.fromInt(frame.getControlProperty(313).getIntValue()) == AutoFit.AUTO_FIT_NONE)
					rect = frame.getPlacement();
				else
					rect = Property.buildPlacement(this);
			} else {
				rect = Property.buildPlacement(this);
			}
			FormBridge.addCommand(ActionCode.CREATE_PLACEMENT_LAYOUT, this, 0,
					rect.x, rect.y, rect.width, rect.height, false, false);
		}
	}

	public FieldDefinition getParentNodeIdField() {
		return parentNodeIdField;
	}

	/*
	 * return true if this a table column control and it has the property
	 * Menu-Checked set
	 */
	public boolean isMenuCheckedFromColumn() {
		return getControlType() == ControlType.CTRL_TYPE_COLUMN
				&& propertyStore.exists(134) ? propertyStore.getProperty(134).getBooleanValue() : false;
	}

	/**
	 * Find the control that shares the position of this column and is not a column.
	 *
	 * @return the matching control, or <code>null</code> if not found or this is not a column
	 */
	public ControlBase findMatchingNonColumnControl() {
		ControlBase matchingControl = null;
		if (getControlType() == ControlType.CTRL_TYPE_COLUMN) {
			Iterator children = parentControl.getChildControls().iterator();
			while (children.hasNext()) {
				matchingControl = (ControlBase) children.next();
				if (matchingControl.getPosition() == getPosition() &&
						matchingControl.getControlType() != ControlType.CTRL_TYPE_COLUMN)
					return matchingControl;
			}
			matchingControl = null;
		}

		return matchingControl;
	}

	/**
	 * Get the name of a column control.
	 */
	public String getColumnName() {
		ControlBase matchingControl = findMatchingNonColumnControl();
		return matchingControl != null ? matchingControl.getName()
				: getName();
	}

	/**
	 * Retrieves the placement for this control.
	 */
	public Rect2 getPlacement() {
		// the form may transform the rect to a different coordinate system
		Rect2 rect = new Rect2();
		rect.x = Integer.parseInt(getControlProperty(21).getValue());
		rect.y = Integer.parseInt(getControlProperty(22).getValue());
		rect.width = Integer.parseInt(getControlProperty(23).getValue());
		rect.height = Integer.parseInt(getControlProperty(24).getValue());
		return getForm().scaleRect(rect);
	}

	public String getPendingText() {
		return pendingText;
	}

	public void notifyDataField() {
		if (dataField != null)
			dataField.updateDisplay(this);
	}

	/**
	 * Retrieves the Width property.
	 */
	public int getWidthProp() {
		return Integer.parseInt(getControlProperty(23).getOriginalValue());
	}

	public boolean isFocusable() {
		return !isHidden();
	}

	public int getIndex() {
		return index;
	}

	public boolean isTextAlignable() {
		boolean textAlignable = false;
		if (canOwnText()) {
			switch (dataType)
			{
			case ALPHA:
			case MEMO:
			case UNICODE:
				if (!(propertyStore.exists(85) && getBoolProp(85, false))
						&& !isDynamic() && pictureFormat.getDisplayLength() == pictureFormat.getFilledLength())
					textAlignable = true;
				break;
			default:
				break;
			}
		}
		return textAlignable;
	}

	public void enableProp408() {
		getForm().getControlProperty(408).refreshDisplayAll(true);
	}

	public void requestLookup()
	{
		ClientManager.getEventHandler().addInternalEvent(getForm().getTask(), 245);
	}

	public boolean hasEditorInfo(){
		return (editor!=null && editor.isValidated());
	}

	public boolean isDefaultAlignmentRight(){
		boolean rc = false;

		if (this.isText())
		{
			if (getControlProperty(671) != null && getControlProperty(671).getIntValue() != 1)
			{
				if (getControlProperty(671).getIntValue() == 0){
				}
			}
			else
			{
				Property globalRuleProperty = getControlProperty(573);
				if (globalRuleProperty != null) {
					// each rule has the format key=value
					String[] rules =  globalRuleProperty.getTaggedValues();

					for (String rule : rules){
						String[] s = rule.split("=");
						if (s.length >= 2)
						{
							String ruleKey = s[0];
							String ruleValue = s[1];

							if (PropertyKey.fromString(ruleKey) == PropertyKey.DEFAULTALIGNMENT)
								return ruleValue.equalsIgnoreCase("y");
						}
					}

				}
			}
		}

		return rc;
	}

	public int getTabIndex() {
		int tabIndex;
		ControlBase parent = getParentControl(true);
		if (parent == null || parent.getControlType() == ControlType.CTRL_TYPE_TAB)
			tabIndex = getPosition();
		else tabIndex = parent.getTabIndex();
		return tabIndex;
	}

	public Picture getPictureFormat() {
		return pictureFormat;
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	public FieldDef getNodeIdFieldRef() {
		return nodeIdField;
	}

	/**
	 * @return the container control if there is one, else the form or the
	 *         subform control hosting the form
	 */
	public Object getBindTarget() {
		Object target = getForm();
		if (controlIndex != -1) {
			target = getForm().getControl(controlIndex);
		} else if (getForm().isSubForm()) {
			target = getForm().getSubFormCtrl();
		}

		return target;
	}

	public FieldDef getDataField() {
		return dataField;
	}

	public String getDataTypeName() {
		return FieldDefinition.defaultFor(dataType);
	}

	/**
	 * @return if there is container for that control.
	 */
	public boolean hasControlIndex() {
		return controlIndex != -1;
	}

	/**
	 * Return indexes of selected items.
	 */
	public int[] getIndexArray() {
		int[] selected;

		String selStr = getValue();

		if (!StringHelper.isNullOrEmpty(selStr)) {

			String indexes[] = selStr.split(",");

			selected = new int[indexes.length];

			for (int i = 0; i < indexes.length; i++) {
				int index = Integer.parseInt(indexes[i]);

				// negative numbers are treated as -1
				if (index < 0)
					index = -1;

				selected[i] = index;
			}

		} else {
			selected = new int[] { -1 };
		}

		return selected;
	}

	public boolean isMultiSelect() {
		boolean result = false;
		if (isList()) {
			Property multiSelectProp = getControlProperty(288);
			if (multiSelectProp != null) {
				if (multiSelectProp.getIntValue() == ListSelectionMode.MULTIPLE.getValue())
					result = true;
			}
		}
		return result;
	}

	public BaseForm getOwnerForm() {
		return getForm().getRootForm();
	}

	public String getTextForDisplay() {
		return applyFormat(this.getValue());
	}

	public void notifyFieldChange() {
		if (getDataField() != null)
			getDataField().notifyChange(this);
	}

	public void refreshImage() {
		String imageNmae = value;
		if (imageNmae == null)
			imageNmae = "";
		Property imageFormat = getControlProperty(89);

		if (getDataType() == DataType.BLOB) {

			try {
				FormBridge.addCommand(
						ActionCode.PROP_SET_IMAGE_DATA, this,
						getCurrentIndex(false),
						BlobCodec.getBlobBytes(imageNmae), imageFormat.getIntValue());
			} catch (Exception e) {
				Logger.getInstance().logException(e);
			}
		} else {

			refreshImageFile(imageNmae);
		}

	}

	public String getValue() {
		return value;
	}

	public boolean allowsVisibility(){
		return true;
	}

	protected int getFirstIndex() {

		int ndx = 0;

		if (this.hasChoices())
		{
			ndx = this.mapIndexes(this.getIndexArray())[0];
		}

		return ndx;
	}

	public boolean isFlagged() {
		int I = getCurrentIndex(true);
		Object obj = flaggedIndexes.get(I);
		Boolean flagged;
		if (obj != null)
			flagged = (Boolean) obj;
		else {
			flagged = false;
			flaggedIndexes.set(I, flagged);
		}
		return flagged;
	}

	public boolean isDataCtrl() {
		return dataCtrl;
	}

	public int getStyleFlags() {
		int style;
		if(isTable() && getControlProperty(130).getBooleanValue()){
			style = 32;
		} else {
			style = 0;
		}
		if (this.isFrameSet()){
			FramesetStyle fstyle = FramesetStyle.fromInt(getControlProperty(461).getIntValue());
			switch (fstyle){
			case FRAMESET_STYLE_VERTICAL:
				style |= 0x80000000;
				break;
			case FRAMESET_STYLE_HORIZONTAL:
				style |= 0x40000000;
				break;
			case FRAMESET_STYLE_NONE:
				Assert.assertTrue(false);
				break;
			default:
				break;
			}
		}
		return style;
	}

	public void clearValueAt() {
		int I = getCurrentIndex(true);
		if (I < 0)
			I = 0;
		values.set(I, null);
		clearModified();
	}

	protected void clearModified() {
		modifiedFlags.set(getCurrentIndex(true), null);
	}

	public boolean hasColumnRef() {
		return refColumn > 0;
	}

	public boolean isLinkedVisible() {
		return linkedParentId != (-1) && (!isSelfLinked() || getForm().getControl(linkedParentId).isTab() || getForm().getControl(linkedParentId).isGroup());

	}

	protected boolean isSelfLinked(){
		return controlIndex != (-1) && (controlIndex == linkedParentId);
	}

	public int getMenuId() {
		// controls that have no menu associated with them return 0
		boolean isOk = true;
		int menuId = 0;

		Property prop;
		if (isSubform() && getSubformParent() != null)
			prop = getSubformParent().getPropertyOrNull(442);
		else
			prop = getPropertyIfLoaded(442);

		if (prop != null) {
			if (getControlType() != ControlType.CTRL_TYPE_BUTTON) {
				if (!isEnabled(62, true) || !isEnabled(315, true))
					isOk = false;
			} else
				isOk = isEnabled(62, true);
			if (isOk)
				menuId = prop.getNumericValue();
		}
		return menuId;

	}

	public boolean isModifiedFlag() {
		return isModified();
	}

	/**
	 * Returns editor info associated with the control
	 */
	public ValidationDetails createOrUpdateEditorInfo(String display, String value) {
		ValidationDetails result = null;
		if (!isTable() && !isColumn()) {
			if (richText)
				editor = null;

			if (editor == null)
				editor = new ValidationDetails(display, value, formatPattern, pictureFormat, this);
			else {
				editor.setValue(value);
				editor.setDisplay(display);
			}
			result = editor;
		}
		return result;
	}

	/**
	 * Formats the value of the given control by this control, keeping this
	 * control's stored value and flags.
	 */
	public void copyValueFrom(ControlBase fromControl) {
		int I = getCurrentIndex(true);
		String oldValue = value;
		String oldV = (String)values.get(I);
		boolean oldI = indeterminate;
		boolean modified = isModified();

		String buf = fromControl.applyFormat(ClientManager.getControlValue(fromControl));
		clearValueAt();
		setValue(buf, Boolean.valueOf(isEmptyAndDefault(buf)), true);
		setValueAndFlag(oldValue, oldV, oldI, modified);

	}

	public boolean isEnabled(int propId, boolean isEnabled) {
		boolean retVal;
		Property prop = getPropertyIfLoaded(propId);
		if (prop == null)
			retVal = isEnabled;
		else {
			retVal = prop.getBooleanValue();
		}
		return retVal;
	}

	public boolean isPlainText(){
		return !isButton() && !isLabel() && !isCheckBox() && !isTab() && !isImage()  && !isRadio();

	}

	public void addChild(ControlBase child) {
		childControls.add(child);

	}

	public void refreshImageFile(String imageName) {
		String name = imageName == null ? "" : imageName;
		Property imageFormat = getControlProperty(89);
		String translated = UniPaasBridge.translateCaption(name);
		Property location = getControlProperty(487);
		try {
			String fileName = location == null || location.getIntValue() == FileLocation.SERVER.getValue()
					? UniPaasBridge.resolveExpression(translated, getForm().getTask()) : translated;
			FormBridge.addCommand(ActionCode.PROP_SET_IMAGE_FILE_NAME, this, getCurrentIndex(false), fileName,
					imageFormat.getIntValue());
		} catch (Exception e) {
			Logger.getInstance().logException(e);
		}
	}

	public boolean getBoolProp(int propID, boolean defaultRetValue) {
		Property prop = getControlProperty(propID);
		return (prop == null) ? defaultRetValue : prop.getBooleanValue();
	}

	@Override
	public BaseForm getForm() {
		return parentForm;
	}

	public void loadItemsAndRefresh(int amp, boolean forceLoadItems) {
		String[] itemsArr;

		if (forceLoadItems) {
			clearItemsAt(amp);
		}

		itemsArr = this.getItemsArray(forceLoadItems);

		// without items list values every tab item gets an empty string
		if (isTab() && getControlProperty(303) == null) {
			Arrays.fill(itemsArr, "");
		}
		if (isComboOrList()|| isTab() || isRadio()) {
			FormBridge.addCommand(ActionCode.PROP_SET_ITEMS_LIST, this,
					amp, itemsArr);
		} else if (isRadio()){
			refreshFlagProps(amp, forceLoadItems);
		}

		if (getControlType() == ControlType.CTRL_TYPE_COMBO) {
			getControlProperty(68).refreshDisplayAll(true);
		} else {
			if (isTab())
				getControlProperty(356).refreshDisplayAll(true);
		}
	}

	protected void refreshFlagProps(int I, boolean forceLoadItems) {

		String[] items2Load = this.getItemsArray(forceLoadItems);

		// the runtime interprets "&" as an escape char
		for(int i=0;i<items2Load.length;i++)
			items2Load[i] = escapeAmpersand(items2Load[i]);

		if (!isIndexed()) {
			this.getControlProperty(63).refreshDisplayAll(true);
			if(this.getControlProperty(88) != null)
			{
				this.getControlProperty(88).refreshDisplayAll(true);
			}
			this.getControlProperty(65).refreshDisplayAll(true);
			this.getControlProperty(66).refreshDisplayAll(true);
			this.getControlProperty(401).refreshDisplayAll(true);
		}
	}

	public void setDataField(FieldDef dataField) {
		this.dataField = dataField;
		if (dataField != null)
			this.dataField.setControl(this);
	}

	public void attachControl(ControlBase control, int I, boolean toggleBitmap) {
		if (toggleBitmap)
			control.ensureProp57();

		try {
			ClientManager.updateControl(control, I);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the form of the control.
	 */
	protected final void setButtonKind(BaseForm parentForm) {

		this.parentForm = parentForm;
		setDataBinding(this.parentForm);
	}

	public void fillData(BaseForm form, int fillOrder) {
		// set form if is not set yet
		if (getForm() == null)
			setParent(form);

		this.index = fillOrder;
		while (this.handleTag(ClientManager.getXmlParser().getNextTag()));

		if (isRichEdit() && dataType.ordinal() != 0)
		{
			 name2 = "";
		}

		if (name2 != null && dataType.ordinal() != 0)
			setDisplayName(name2);
		else {
			switch (this.getControlType()) {
			case CTRL_TYPE_IMAGE:
			case CTRL_TYPE_BROWSER:
			case CTRL_TYPE_BUTTON:
				if (dataType.ordinal() == 0)
					dataType = DataType.ALPHA;
				break;
			case CTRL_TYPE_TABLE:
			case CTRL_TYPE_COLUMN:
			case CTRL_TYPE_SUBFORM:
			case CTRL_TYPE_GROUP:
			case CTRL_TYPE_FRAME_SET:
			case CTRL_TYPE_FRAME_FORM:
			case CTRL_TYPE_CONTAINER:
			case CTRL_TYPE_LINE:
			case CTRL_TYPE_RICH_TEXT:
			case CTRL_TYPE_DOTNET:
				break;
			default:
				UniPaasBridge
						.logWarning(String
								.format(
										"in MgControlBase.fillData(): missing datatype or picture string for control: %s",
										this.getName()));
				break;
			}
		}
		if (isTable()){
			getForm().setTableCtrl(this);
		}
		else if (isTree()){
			getForm().setTreeCtrl(this);
		}
		initStorage();
		if (this.isContainer()){
			this.getForm().setSecondaryControl(this);
		}
		if (this.isFrameForm()){
			this.getForm().addFrameFormCtrl(this);
		}

	}

	protected void copyFrom(BaseForm newForm, ControlBase fromCtrl, Rect2 rect) {
		setHidden(true);
		setButtonKind(newForm);
		setDataField(fromCtrl.getDataField());
		notifyFieldChange();

		fromCtrl.notifyDataField();
		pictureFormat = fromCtrl.getPictureFormat();
		dataType = fromCtrl.dataType;
		BcdDecimal v = new BcdDecimal();
		v.setInt(rect.x);
		setProperty(21, v.toHexString());
		v.setInt(rect.y);
		setProperty(22, v.toHexString());
		v.setInt(rect.width);
		setProperty(23, v.toHexString());
		v.setInt(rect.height);
		setProperty(24, v.toHexString());

		setProperty(71, "0");
		setProperty(61, "1");
		setProperty(53, fromCtrl.canUpdate2() ? "1" : "0");
		setProperty(452, "1");
		setProperty(130, this.pictureFormat.getHour12() ? "1" : "0");
		v.setInt(ScrollBarMode.HORIZONTAL_SCROLL_BAR_WORD_WRAP.getValue());
		setProperty(455, v.toHexString());
		setProperty(71, "1");
		// copy the colors from the source control
		v.setInt(fromCtrl.getControlProperty(51).getIntValue());
		setProperty(51, v.toHexString());
		v.setInt(fromCtrl.getControlProperty(50).getIntValue());
		setProperty(50, v.toHexString());
		v.setInt(fromCtrl.getControlProperty(132).getIntValue());
		setProperty(132, v.toHexString());

	}

	public void setDataType(DataType dataType) {
		this.dataType = (dataType == DataType.MEMO) ? DataType.ALPHA : dataType;
	}

	/**
	 * @param name2 the picture string
	 * @param isRichtxt a positive value marks the control as rich text
	 */
	public void setNameFlag(String name2, int isRichtxt) {
		this.name2 = name2;
		if (isRichtxt > 0)
			richText = true;

	}

	public void setValue(String valueStr, Boolean isEmptyOver,
			boolean forceNotify) {
		boolean doSet = true;

		if (!isDotNet()) {
			String val;
			if (valueStr == null) {
				setValueRaw("");
				if (isEmptyOver) {
					valueStr = FieldDefinition
							.emptyValueFor(this.dataType);
				} else
					valueStr = FieldDefinition
							.defaultFor(this.dataType);
				if (valueStr == null)
					return;
				val = valueStr;
			} else if (this.hasChoices()) {
				int I = getCurrentIndex(true);
				if (I < 0)
					I = 0;

				int[] indexes = mapPositions(parseIndexes(valueStr, I, isEmptyOver.booleanValue()));

				// a tab must always have a selected layer
				if (indexes[0] < 0 && isTab()) {
					indexes[0]=0;
					valueStr = getItemText(Integer.toString(indexes[0]), I);
					isEmptyOver = false;
					if (dataField != null && valueStr != null)
						((ManagedTask) dataField.getTask()).updateFieldValue(dataField, valueStr, isEmptyOver.booleanValue());
				}

				setValueRaw(Assert.intArrayToString(indexes));

				// no formatting is needed
				doSet = false;
				val = valueStr;
			} else {
				val = valueStr;
			}

			if (doSet) {
				if (!isCheckBox() && (dataField == null || !isEmptyOver || !dataField.hasNullDisplay()
					|| forceNotify)) {
					try {
						if ((isImage() && getDataType() == DataType.BLOB)
							|| this.isImageButton()){
							setValueRaw(val);
						}else if (dataField == null && isEmptyOver &&
									 (dataType == DataType.NUMERIC || dataType == DataType.DATE ||
											dataType == DataType.TIME || dataType == DataType.BOOLEAN))
						{
							setValueRaw(val);
						} else {
							boolean isUpper = this.upperCase;
							setValueRaw(FormatterRegistry.getInstance().format(val, formatPattern, pictureFormat,
									this.isComboOrList(), this.getTaskManager().getTypeId(), isUpper));
						}

						truncateToLimit();
					} catch (Exception e) {
						setValueRaw("");
						val = FieldDefinition
								.defaultFor(dataType);
					}
				} else {
					if (isEmptyOver && !pictureFormat.isTextType()
									&& val.length() > pictureFormat
											.getLength())
						val = val.substring(0, pictureFormat.getLength());
					setValueRaw(val);
				}
			}
			indeterminate = isEmptyOver;
			refreshDisplayValue (val);
		}
	}

	/**
	 * Set the value, old value, indeterminate and modified flags of the current index.
	 */
	public void setValueAndFlag(String newValue, String newOldValue,
			boolean newIndeterminate, boolean newFlaged) {

		setValueRaw(newValue);
		values.set(this.getCurrentIndex(true), newOldValue);
		indeterminate = newIndeterminate;
		setModifiedFlag(newFlaged);
	}

	public void setLinkedControls(ArrayList newValue) {
		linkedControls = newValue;
	}

	public boolean isCheckedFor(int propId, boolean checked, int index) {
		boolean isChecked = checked;
		if (!isWritable(propId) || getForm().getState() == index) {
			isChecked = getBoolProp(propId, checked);
		} else {
			Property prop = getControlProperty(propId);
			if (prop != null) {
				String user = prop.getValueAt(index);
				if (user != null)
					isChecked = FormatterRegistry.toBoolean(user);
			}
		}
		return isChecked;
	}

	public boolean belongsTo(ControlBase ctrl) {
		boolean isOut=false;

		if (ctrl != null)
		{
			Object tempObj = getBindTarget();
			if (tempObj.getClass() == ControlBase.class)
			{
				if (tempObj.equals(ctrl))
					isOut = true;
				else
				{
					ControlBase ctrlParent = (ControlBase) tempObj;
					isOut = (ctrl.getControlType() == ControlType.CTRL_TYPE_COLUMN &&
								ctrlParent != null && ctrlParent.getControlType() == ControlType.CTRL_TYPE_TABLE
									&& ctrl.getPosition() == this.getPosition())? true:
										((ControlBase )tempObj).belongsTo(ctrl);

				}
			}
		}

		return isOut;

	}

	/**
	 * Toggle the temporary control of the owner form.
	 */
	public boolean toggleSelection(Boolean isInSelectionMode) {

		boolean ret = true;

		BaseForm form = getOwnerForm();

		if (isInSelectionMode)  {
			if (form.hasTempControl()){
				form.commitTempControl();
			}else
				ret = false;

		} else {
			if (form.hasTempControl())
				form.commitTempControl();
			else
				form.showTempControl(this);
		}

		return ret;

	}

	public boolean isValueChanged(String newValue, boolean isNull, boolean checkNull) {
		boolean result;
		try {
			result = true;
			String current = isRichEdit() ? getPendingText()
					: getControlType() == ControlType.CTRL_TYPE_TEXT && DisplayTypes.isFormatted(dataType)
							? getTextForDisplay() : getValue();
			boolean oldNull = isIndeterminate();
			boolean differs = !StringUtil.trimEnd(newValue).equals(StringUtil.trimEnd(current));
			if (!differs && checkNull) {
				if (isNull == oldNull)
					result = false;
			} else {
				result = differs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// maps the given indexes to their positions in the tab layers
	protected int[] mapPositions(int[] indexes) {
		int[] res = new int[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			res[i] = index;
			if (isTab() && index >= 0) {
				int amp = getCurrentIndex(false);
				if (amp < 0)
					amp = 0;
				String[] lay = (String[]) itemIndexes.get(amp);
				if (lay != null && lay.length > 0) {
					res[i] = -1;
					for (int j = 0; j < lay.length; j++) {
						if (lay[j].equals(Integer.toString(index + 1))) {
							res[i] = j;
							break;
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Apply the format of the control to a value
	 */
	public String applyFormat(String value) {
		if (!isCheckBox()) {
			if (!isComboOrList() && !isTab() && !isRadio()) {
				char chrToFill;
				if (dataField != null) {
					chrToFill = dataField.getFillChar();
				} else {
					chrToFill = BlobCodec.ASCII_CODE;
				}
				value = FormatterRegistry.getInstance()
						.convert(value, formatPattern, pictureFormat,
								this.getTaskManager().getTypeId(), chrToFill);
			} else {
				int I = getCurrentIndex(true);
				if (I < 0)
					I = 0;
				String buffer;
				if (value == "")
					buffer = value;
				else
					buffer = getItemText(value, I);
				// no matching item
				if (buffer == null) {
					if (dataField != null) {
						buffer = dataField.getDisplayValue(true);
					} else if (refColumn > 0) {
						ValueHolder isEmpty = new ValueHolder(false);
						buffer = formatProperty(refColumn, dataType, pictureFormat.getDisplayLength(), true, DataType.SKIP, false, isEmpty);
					}
				}
				value = buffer;
			}
		}

		return value;
	}

	public void removeAt(int I) {
		values.removeEntry(I);
		modifiedFlags.removeEntry(I);
		flaggedIndexes.removeEntry(I);
		itemsList.removeEntry(I);
		displayItems.removeEntry(I);
		itemLabels.removeEntry(I);
		itemIndexes.removeEntry(I);
		itemMetas.removeEntry(I);
		if (isSelectionControl()) {
			indexCache.removeEntry(I);
		}
		propertyStore.removeIndex(I);
	}

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setColumnRef(int value) {
		refColumn = value;
	}

	public void setImageList(String listLabel) {
		String imageList = listLabel;
		if (imageList == null)
			imageList = "";

		// names starting with @ are resource names
		imageList = UniPaasBridge.translateCaption(imageList);
		if (!imageList.startsWith("@"))
			imageList = UniPaasBridge.resolveExpression(imageList, getForm().getTask());
		FormBridge.addCommand(ActionCode.PROP_SET_IMAGE_LIST, this, getCurrentIndex(false),
				imageList, getForm().pbImagesNumber);
	}

	public final void setShown(boolean shown) {
		this.shown = shown;
	}

	protected void setValueRaw(String value) {
		this.value = value;
	}

	public final void setEnabledFlag(boolean enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	public boolean hasItemsAt(int amp) {
		String[] items = getItemsForIndex(amp, false);
		return getControlProperty(303) != null && items != null && items.length > 0;
	}

	public void openComboDropDown(int amp) {

		if (canPropagate(true, false) && this.getCurrentIndex(true) == amp && this.canUpdate2()) {
			FormBridge.addCommand(ActionCode.COMBO_DROP_DOWN,
					this, amp, false);
			FormBridge.flush();
		}
	}

	protected void refreshDisplay(String value) {
		boolean valueChanged = false;
		if (!isImageButton() && !isImage()) {
			boolean oldIndeterminate = isIndeterminate();

			boolean changedValue = isValueChanged(value, false, false);
			if (!changedValue && this.isCheckedFromData()) {
				if (oldIndeterminate != isEmptyAndDefault(value))
					valueChanged = true;
			} else {
				valueChanged = changedValue;
			}
			if (valueChanged || forcedRefresh) {
				changed = true;
			}
		}
	}

	public final void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public int getCurrentIndex(boolean isControlCaller) {
		int I = 0;

		if (isIndexed() || (isControlCaller && this.isTree())) {
			I = getForm().getState();
		}
		return I;

	}

	public void openDatePicker(int amp) {
		FormBridge.addCommand(ActionCode.DATE_PICKER_OPEN,
					this, amp, false);
		FormBridge.flush();
	}

	public boolean isEmptyAndDefault(String isDefaultValue) {
		return isCheckedFromData() && isDefaultValue.equals("");
	}

	public void openEditDialog(int amp) {
		FormBridge.addCommand(ActionCode.EDIT_DIALOG_OPEN, this, amp,
					false);
		FormBridge.flush();
	}

	/**
	 * Refreshes the displayed value of the control if it was changed
	 */
	protected void refreshDisplayValue(String newValue) {
		boolean valueChanged = false;
		int I = getCurrentIndex(true);
		if (I < 0)
			I = 0;

		if (!isTree() || !getTaskManager().getDataView().isSuspended()) {
			String oldValue = (String) values.get(I);
			boolean oldModifiedFlag = isModified();
			if(DataTypeUtil.isStringType(dataType))
			{
				if(StringUtil.trimEnd(newValue)!=StringUtil.trimEnd(oldValue))
				{
					if (newValue==null || !StringUtil.trimEnd(newValue).equals(StringUtil.trimEnd(oldValue)))
					{
						valueChanged=true;
					}
				}
				if(oldModifiedFlag!=indeterminate)
					valueChanged=true;
			}
			else
			{
				if(newValue!=oldValue)
				{
					if (newValue==null || !newValue.equals(oldValue))
					{
						valueChanged=true;
					}
				}
				if(oldModifiedFlag!=indeterminate)
					valueChanged=true;
			}

			values.set(I, newValue);
			setModifiedFlag(indeterminate);

			try {
				switch (this.getControlType()) {
				case CTRL_TYPE_IMAGE:
				case CTRL_TYPE_SB_IMAGE:
					if (valueChanged && (value != null) && (value.length() >= 0)) {
						refreshImage();
					}
					return;
				case CTRL_TYPE_BROWSER:
					if (valueChanged && (value != null) && (value.length() >= 0)) {
						refreshUrl();
					}
					return;
				case CTRL_TYPE_BUTTON:
				case CTRL_TYPE_RICH_TEXT:
				case CTRL_TYPE_TEXT:
				case CTRL_TYPE_RICH_EDIT:
					if (valueChanged) {
						if (isImageButton())
							this.setImageList(value);
						else
							refreshText();
						if (this.isRichEdit())
							setPendingText(ClientManager.getControlValue(this));
						break;
					}
					return;
				case CTRL_TYPE_TABLE:
				case CTRL_TYPE_COLUMN:
				case CTRL_TYPE_SUBFORM:
				case CTRL_TYPE_GROUP:
				case CTRL_TYPE_FRAME_SET:
				case CTRL_TYPE_FRAME_FORM:
				case CTRL_TYPE_CONTAINER:
				case CTRL_TYPE_LINE:
				case CTRL_TYPE_DOTNET:
				case CTRL_TYPE_LABEL:
				case CTRL_TYPE_STATUS_BAR:
				case CTRL_TYPE_SB_LABEL:
					return;
				case CTRL_TYPE_CHECKBOX:
					if (!valueChanged && !ClientManager.getEventHandler().isRefreshingView())
						return;
					this.refreshCheckBox(I, newValue);
					break;
				case CTRL_TYPE_TAB:
				case CTRL_TYPE_COMBO: {
					boolean selectionChanged = this.checkPendingSelection(I, valueChanged);
					if (selectionChanged) {
						int[] indexes = valueChanged == selectionChanged && oldValue != null
								? mapPositions(parseIndexes(oldValue, I, oldModifiedFlag)) : null;
						GuiCommandQueue.getInstance()
								.add(ActionCode.PROP_SET_SELECTION, this, I, value, indexes);
					}
					valueChanged = selectionChanged;
					break;
				}
				case CTRL_TYPE_TREE:
					// only for non zero nodes
					if (valueChanged && getForm().getState() > 0)
						refreshText();
					break;
				case CTRL_TYPE_RADIO: {
					valueChanged = this.checkPendingSelection(I, valueChanged);
					ControlBase prevControl = ClientManager.getPreviousControl();
					if (!valueChanged && (!ClientManager.getEventHandler().isRefreshingView() || prevControl != this))
						return;
					setSelectedIndex(Integer.parseInt(value));
					break;
				}
				default:
					UniPaasBridge.logWarning(
						String.format(
							"in MgControlBase.RefreshDisplayValue() unknown type: %s",
							this.getControlType()));
					break;
				}

				if (this.hasChoices() && valueChanged) {
					this.setPropertyAndNotify(62, ActionCode.PROP_SET_ENABLE,
							this.getBoolProp(62, true), false);
					this.setPropertyAndNotify(61, ActionCode.PROP_SET_VISIBLE,
							this.getBoolProp(61, true), false);
				}

			} catch (Exception e) {
				UniPaasBridge
						.logWarning(String
								.format(
										"in MgControlBase.RefreshDisplayValue() for control: %s",
										this.getName()));
			}
		}
	}

	protected void setModifiedFlag(boolean newValue) {
		modifiedFlags.set(getCurrentIndex(true), newValue);
	}

	public void setIndexCache(int V) {
		indexCache.set(currentIndex(), V);

	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public boolean isBlankPrefix(String val) {

		boolean ok = true;
		int len = Math.min(pictureFormat.getFilledLength(), val.length());
		int i;
		for (i = 0; i < len; i++) {
			if (!pictureFormat.isDisplayable(i) && val.charAt(i) != ' ') {
				ok = false;
				break;
			}
		}
		return ok;
	}

	public ControlBase getParentControl(boolean checkForm) {
		ControlBase ret = null;
		if (linkedParentId != -1)
			ret = getForm().getControl(linkedParentId);
		else if (checkForm)
			ret = getForm().isSubForm() ? getForm().getSubFormCtrl() : null;
		return ret;
	}

	/**
	 * @return true if the control is visible in its hierarchy for the given property
	 */
	public boolean isVisibleInHierarchy(int propId) {
		ControlBase columnCtrl = getForm().getColumnFor(this);
		ControlBase ctl = getParentControl(true);
		if (ctl != null)
		{
			if (!ctl.isEnabled(propId, true) || (!ctl.isVisibleInParent(this)))
				return false;

			if (columnCtrl != null && !columnCtrl.isEnabled(propId,true))
				return false;

			return ctl.isVisibleInHierarchy(propId);
		}

		return true;
	}

	public ContextMenu2 getContextMenu(boolean hasShortcut) {
		ContextMenu2 contextMenu = null;
		int menuId = getMenuId();
		if (menuId > 0) {
			BaseForm form = getForm();
			BaseForm menuForm = getForm().isSubForm() ? getForm().getSubFormCtrl().getOwnerForm() : form;
			contextMenu = ClientManager.createContextMenu(getTaskManager().getCtlIdx(), getTaskManager().getMenusOwnerId(),
							menuId, MenuStyle.MENU_STYLE_CONTEXT, menuForm,
							hasShortcut);

		}
		return contextMenu;
	}

	public void clearItemsAt(int amp) {
		displayItems.set(amp, null);
		itemsList.set(amp, null);
		itemLabels.set(amp, null);
		itemIndexes.set(amp, null);
	}

	@Override
	public String toString() {
		return "{" + this.getClass().getName() + ": " + this.getControlType().toString() + "}";
	}

	public void refreshValue(boolean clearVal) {
		if (clearVal)
			this.clearValueAt();

		try {
			if (!isDotNet()) {
				if (refColumn > 0) {

					ValueHolder isEmpty = new ValueHolder(false);
					String valueFromRef = formatProperty(refColumn, dataType, pictureFormat.getDisplayLength(), true, DataType.SKIP, false,
							isEmpty);
					setValue(valueFromRef, Boolean.valueOf(valueFromRef == null),false);

				} else if (dataField != null) {

					Boolean isNull = false;
					ValueHolder holder = new ValueHolder(isNull);
					ValueHolder strFromHeaderHolder = new ValueHolder("");
					((ManagedTask)dataField.getTask()).getFieldDisplayValue(
							dataField, strFromHeaderHolder, holder);

					setValue((String)strFromHeaderHolder.value, (Boolean)holder.value, false);
				}
				else if (!isTable() && !isColumn() && !isFrameSet()) {

					refreshDisplayValue(this.value);
				}
			}

		} catch (Exception e) {
			Logger.getInstance().logException(e);
		}
	}

	public boolean isWritable(int propId) {
		return isIndexed() || (isTree() && Property.isFormatProperty(propId));

	}

	public String getValueAt(int I) {
		return (String) values.get(I);
	}

	public void refreshState(boolean calledWhileCreation) {

		boolean isControlVisible = false;

		if ((!isSubform() || this.getSubformParent() == null || !this.getSubformParent().isFromCache())
				&& (!isTree() || getForm().getLayout() != null)) {
			this.refreshProperties(calledWhileCreation);

			if (this.isNeedsRefresh()) {
				this.refreshValue(false);
			}
			if (!canPropagate(false, false) || !canUpdate2())
				isControlVisible = true;

			if (isFlagged() != isControlVisible) {
				setHiddenFlag(isControlVisible);
				ClientManager.setReadOnly(this, isControlVisible);
			}
		}

	}

	public void refreshProperties(boolean allowColorAndFontChange) {
		if (this.propertyStore != null) {
			try {
				if (pending)
					initDefaultProperties();

				if (!propertyStore.refreshDisplay(false, false, allowColorAndFontChange))
					UniPaasBridge
							.logWarning(String
									.format("MgControlBase '%s': Not all properties could be set",
											getName()));
				if (pending) {
					if (isRichText()) {
						getControlProperty(19).refreshDisplayAll(true);
					}
					if (isContainerOnly() || isFrameSet()) {
						createPlacementLayout();
					}
					// trees keep refreshing their properties
					if (!isTree() || !allowColorAndFontChange)
						pending = false;
				}

			} catch (Exception e) {
				UniPaasBridge.logWarning(String.format("Control '%s': %s", getName(), e.getMessage()));
			}
		}
	}

	public boolean hasItemAt(int I) {
		return I >= 0 ? getItemsAll().isValidIndex(I) : false;
	}

	public void refreshIndex(int I) {

		String strValue = null;
		if (getForm().hasTableControl())
			strValue = getItemText(Integer.toString(getIndexArray()[0]), I);

		loadItemsAndRefresh(I, false);

		if (getForm().hasTableControl())
			setValue(strValue, Boolean.valueOf(isIndeterminate()), false);

		}

	/**
	 * Returns the items of the current index.
	 */
	public String[] getItemsArray(boolean shouldLoadItems) {
		int I = 0;
		String[] itemsArr=new String[0];
		int currIdx = getCurrentIndex(true);
		if (currIdx >= 0)
			I = currIdx;

		String[] retArr;
		if (isSelectionControl()) {
			DataValues dataArray = getTaskManager().getDataView()
					.getDataValues(this.dataTypeIndex);
			String[] items = this.getItemsForIndex(I, shouldLoadItems);

			retArr= valid ? concatArrays(items, dataArray.getValues()) : itemsArr;
		} else{
			retArr= this.getItemsForIndex(I, shouldLoadItems);
		}
		pendingRefresh = true;

		return applyTabLayers(retArr, I);
	}

	public void checkCommand(int id) {
		if (getBoolProp(392, false))
		{
			boolean needCheck=true;
			switch(id)
			{
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 43:
			case 44:
			case 47:
			case 48:
			case 54:
			case 59:
			case 60:
			case 240:
			case 410:
				break;
			default:
				needCheck=false;
				break;

			}
		}
		}

	/**
	 * Returns the display items of the current index.
	 */
	public String[] getItemsDisplay(boolean shouldLoadItems) {
		Assert.assertTrue(isSelectionControl());
		String[] emptyArr = new String[0];
		int I = getCurrentIndex(false);
		if (I < 0)
			I = 0;

		if (shouldLoadItems)
			loadItems(I);
		String[] itemLabels = (String[]) this.itemLabels.get(I);

		DataValues dataArray = getForm().getTask().getDataView()
				.getDataValues(this.dataTypeIndex);
		return applyTabLayers(valid ? concatArrays(itemLabels, dataArray
				.getDisplayValues()) : emptyArr, I);

	}

	public void setDataTypeIndex (int dataTypeIndex){
		this.dataTypeIndex = dataTypeIndex;
	}

	public void setHiddenFlag(boolean hide) {
		this.flaggedIndexes.set(getCurrentIndex(true), hide);
	}

	public boolean canModify(boolean isColumn) {
		return canPropagate(true, isColumn);
	}

	public void setMobileImageList(String listLabel) {
		String imageList = UniPaasBridge.translateCaption(listLabel == null ? "" : listLabel);
		if (!imageList.startsWith("@"))
			imageList = UniPaasBridge.resolveExpression(imageList, getForm().getTask());
		FormBridge.addCommand(ActionCode.PROP_SET_MOBILE_IMAGE_LIST_FILE_NAME, this,
				getCurrentIndex(false), imageList, getForm().pbImagesNumber);
	}

	public void setDisplayName(String name2) {
		if (isButton()) {
			this.name2 = isImageButton() ? "261" : UniPaasBridge.translateString(name2);
		} else {
			this.name2 = name2;
		}
		pictureFormat = new Picture(this.name2, dataType, getTaskManager().getTypeId());
	}

	public void setField(String fieldName) {
		try {
			FieldDef field = findField(fieldName);
			if (field == null) {
				throw new Exception("in MgControlBase.setField(): illegal field identifier: " + fieldName);
			}
			dataField = field;
			dataField.setControl(this);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
		editor = null;
	}

	public void setNodeIdField(String fieldName) {
		try {
			FieldDef field = findField(fieldName);
			if (field == null) {
				throw new Exception("in MgControlBase.setNodeId(): illegal nodeIdfield identifier: " + fieldName);
			}
			nodeIdField = field;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public boolean hasProperty(int propId) {
		return propertyStore != null && propertyStore.getProperty(propId) != null;
	}

	@Override
	public Property getControlProperty(int propId) {
		Property prop = null;
		if (propertyStore != null) {
			prop = propertyStore.getProperty(propId);
			if (prop == null) {
				// create the property with its default value
				try {
					prop = PropertyDefaults.createProperty(propId, 'C', this);
					if (prop != null) {
						propertyStore.addProperty(prop, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return prop;
	}

	public void setParentNodeIdField(String fieldName) {
		try {
			FieldDef field = findField(fieldName);
			if (field == null) {
				throw new Exception("in MgControlBase.setNodeId(): illegal parentNodeIdfield identifier: " + fieldName);
			}
			parentNodeIdField = field;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public Property getPropertyIfLoaded(int propId) {
		return propertyStore != null ? propertyStore.getProperty(propId) : null;
	}

	public Picture buildPicture(String pic) {
		if (pic != null && isButton()) {
			pic = UniPaasBridge.translateString(pic);
		}
		if (lastPicture == null || !lastPicture.equals(pic)) {
			pictureFormat = new Picture(pic, dataType, getTaskManager().getTypeId());
			lastPicture = pic;
		}
		return pictureFormat;
	}

	public final void setForcedRefresh(boolean forcedRefresh) {
		this.forcedRefresh = forcedRefresh;
	}

	/**
	 * Escapes the ampersands of the text
	 */
	/**
	 * Applies the properties that the form's loading left at their defaults.
	 */
	public void onAfterLoad() {
		if (pending)
			initDefaultProperties();
	}

	public Picture getPicture() {
		return pictureFormat;
	}

	public FieldDef getField() {
		return dataField;
	}

	public boolean hasDataField() {
		return dataField != null;
	}

	public String getDefaultValue() {
		return dataField != null ? dataField.getDefaultValue() : null;
	}

	public boolean hasPicture() {
		return pictureFormat != null;
	}

	public ManagedTask getTask() {
		return getTaskManager();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return true when the user may change the value: the control is modifiable (property 53). The readOnly
	 *         flag is not read: it holds that the control was updated (ControlItem.isUpdated)
	 */
	public boolean isModifiable() {
		return getBoolProp(53, true);
	}

	public void setModified(boolean modified) {
		setModifiedFlag(modified);
	}

	public boolean isMultiline() {
		return isText() && textArea;
	}

	/**
	 * @return true when the control is shown: created in the view and visible (property 61)
	 */
	public boolean isDisplayed() {
		return isShown() && getBoolProp(61, true);
	}

	/**
	 * @return the line of a row based control that the view shows
	 */
	public int getDisplayLine(boolean isControlCaller) {
		return getCurrentIndex(isControlCaller);
	}

	/**
	 * @param checkVisible
	 *           require the control to be displayed
	 * @param checkEnabled
	 *           require the control to be enabled (property 62)
	 * @return true when the control can take input
	 */
	public boolean isValid(boolean checkVisible, boolean checkEnabled) {
		return getForm() != null && (!checkVisible || isDisplayed()) && (!checkEnabled || getBoolProp(62, true));
	}

	/**
	 * @return true when a click is served on the device: opening a combo box or a date picker
	 */
	public boolean isHandledLocally() {
		return isCombo() || isDatePicker();
	}

	public void handleLocally() {
		int line = getDisplayLine(false);
		if (isCombo())
			openComboDropDown(line);
		else if (isDatePicker())
			openDatePicker(line);
	}

	/**
	 * @return true for a text control, whose selection the expressions may set
	 */
	public boolean isAutoHeight() {
		return isText();
	}

	public boolean isComboEnabled() {
		return isEditableNow();
	}

	/**
	 * @param isColumn
	 *           the control is a table column
	 * @return true when the value may be updated now
	 */
	public boolean canUpdate(boolean isColumn) {
		return canModify(isColumn) && isModifiable();
	}

	public boolean hasPendingText() {
		return pendingText != null && pendingText.length() > 0;
	}

	/**
	 * @return true when the text is what the field shows for a null value
	 */
	public boolean isNullDisplay(String text) {
		return dataField != null && dataField.hasNullDisplay() && text != null
				&& text.equals(dataField.getDisplayValue(true));
	}

	/**
	 * @return true when the value must be checked against the range even if the user did not change it
	 */
	public boolean mustValidate() {
		return formatPattern != null && formatPattern.trim().length() > 0;
	}

	/**
	 * @return true when the field of the control is shown by several controls, whose items all count
	 */
	public boolean hasDominantControl() {
		return dataField != null && dataField.getControls() != null && dataField.getControls().size() > 1;
	}

	/**
	 * @return true when the control has a value for each row of the table it belongs to
	 */
	public boolean isRowBased() {
		return parentControl != null && (parentControl.isColumn() || parentControl.isTable());
	}

	public boolean isAutoSized() {
		return hasProperty(313) && AutoFit.fromInt(getControlProperty(313).getNumericValue()) != AutoFit.AUTO_FIT_NONE;
	}

	/**
	 * Replaces the picture when an expression computed a new one.
	 */
	public void updatePicture(String pic) {
		if (pic != null && !pic.equals(lastPicture)) {
			pictureFormat = buildPicture(pic);
			lastPicture = pic;
		}
	}

	public int getColumnIndex() {
		return refColumn;
	}

	public boolean isTabStop() {
		return getBoolProp(269, true);
	}

	public boolean isPending() {
		return pending;
	}

	/**
	 * Sets the number of lines the control shows.
	 */
	public void setSize(int lines) {
		FormBridge.addCommand(ActionCode.PROP_SET_VISIBLE_LINES, this, 0, lines);
	}

	/**
	 * Refreshes the controls this one contains.
	 * 
	 * @param recreate
	 *           create their views again (the control moved into a table)
	 */
	private void refreshChildren(boolean recreate) {
		for (int i = 0; i < childControls.size(); i++)
			((ControlBase) childControls.get(i)).refreshControl(recreate);
	}

	/**
	 * Shows a caption (the title of a group or a button's text).
	 */
	public void setTitle(String title) {
		FormBridge.addCommand(ActionCode.PROP_SET_TEXT, this, getCurrentIndex(false),
				UniPaasBridge.translateString(title), 0);
	}

	public void setRadioButtonAppearance(RadioButtonAppearance appearance) {
		FormBridge.addCommand(ActionCode.PROP_SET_RADIO_BUTTON_APPEARANCE, this, 0,
				appearance == RadioButtonAppearance.APPEARANCE_BUTTON);
	}

	/**
	 * Asks the view of a table to show its rows again.
	 * 
	 * @param mode
	 *           what to refresh, passed to the view
	 */
	public void refreshTable(int mode) {
		FormBridge.addCommand(ActionCode.REFRESH_TABLE, this, 0, mode);
	}

	/**
	 * @return true once the form of the control is closing or gone
	 */
	public boolean isDisposed() {
		return parentForm == null || parentForm.closing;
	}

	/**
	 * Prepares the validation details of the value before the keys of an edit are processed.
	 */
	public void beforeKeyProcessing() {
		if (editor == null)
			createOrUpdateEditorInfo(getValue(), getValue());
	}

	/**
	 * @return true once the user typed into the control (its default value no longer shows)
	 */
	public boolean isModifiedByUser() {
		return userChanged;
	}

	public void setUserChanged(boolean userChanged) {
		this.userChanged = userChanged;
	}

	/**
	 * @param refreshed
	 *           false when the value shown was typed and must be shown from the field again on refresh
	 */
	public void setValueRefreshed(boolean refreshed) {
		setForcedRefresh(!refreshed);
	}

	private static String escapeAmpersand(String text) {
		String rs = text.replace("&", "&&");
        return rs;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
