package com.torrazo.unipaas.management.gui;

import com.torrazo.richclient.gui.Property;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The properties of a task, a form or a control, in the order they were read, by id.
 */
public class PropertyStore {
	/**
	 * These ids also appear in PropertyDefaults.ON_BY_DEFAULT; the two must name the same
	 * properties.
	 */
	private static final int PROP_MODIFIABLE = 53;
	private static final int PROP_ENABLED = 62;
	private static final int PROP_PARKABLE = 315;
	private static final int PROP_FONT = 50;
	private static final int PROP_COLOR = 51;

	private final PropertyContext owner;
	/**
	 * list keeps the read order and byId the lookup; addProperty keeps both holding the same
	 * objects, one per id.
	 */
	private final ArrayList list = new ArrayList();
	private final Hashtable byId = new Hashtable();

	public PropertyStore(PropertyContext owner) {
		this.owner = owner;
	}

	/**
	 * Reads the "prop" elements at the current position of the xml parser.
	 */
	public void fillData(PropertyContext parent, char parentType) {
		XmlReader parser = ClientManager.getXmlParser();
		String tag = parser.getNextTag();
		// Reading ends at the first tag other than "prop" or "/prop", or when the data runs out.
		while (tag != null && (tag.equals("prop") || tag.equals("/prop"))) {
			if (tag.equals("prop")) {
				Property prop = new Property();
				prop.fillData(parent, parentType);
				// A later property with an id already read replaces the earlier one and keeps its
				// place in the list.
				addProperty(prop, true);
			} else
				parser.moveToEndOfTag();
			tag = parser.getNextTag();
		}
	}

	/**
	 * Adds a property.
	 * 
	 * @param replace
	 *           when a property with the same id exists, replace it (else it is kept and the new one ignored)
	 */
	public void addProperty(Property prop, boolean replace) {
		Integer key = Integer.valueOf(prop.getId());
		Property old = (Property) byId.get(key);
		if (old != null) {
			if (!replace)
				return;
			// The replacement takes the old property's position, so the read order is kept.
			list.set(list.indexOf(old), prop);
		} else
			list.add(prop);
		byId.put(key, prop);
	}

	public boolean exists(int id) {
		return byId.containsKey(Integer.valueOf(id));
	}

	public Property getProperty(int id) {
		return (Property) byId.get(Integer.valueOf(id));
	}

	public Property getPropertyById(int id) {
		return getProperty(id);
	}

	public Property getPropertyAt(int index) {
		return (Property) list.get(index);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Sets a property value, creating the property when missing.
	 */
	public void setProperty(int id, String value, PropertyContext parent, char parentType) {
		Property prop = getProperty(id);
		if (prop == null) {
			prop = new Property(id, parent, parentType, value);
			// The id was just found missing, so replace false never drops this property.
			addProperty(prop, false);
		} else
			prop.setValue(value);
	}

	/**
	 * Sets a property value and shows it.
	 */
	public void setValue(int id, String value, PropertyContext parent, char parentType) {
		setProperty(id, value, parent, parentType);
		// setProperty has just created the property when missing, so the lookup cannot give null.
		getProperty(id).refreshDisplayAll(true);
	}

	/**
	 * Sets a logical property, creating it when missing.
	 */
	public void setFlagValueAt(int id, boolean value) {
		setProperty(id, value ? "1" : "0", owner, parentType());
	}

	public void setEnabled(boolean enabled) {
		setFlagValueAt(PROP_ENABLED, enabled);
	}

	public void setFlagValue(boolean modifiable) {
		setFlagValueAt(PROP_MODIFIABLE, modifiable);
	}

	public void setFlagValueB(boolean parkable) {
		setFlagValueAt(PROP_PARKABLE, parkable);
	}

	private char parentType() {
		// Anything that is neither a control nor a form counts as a task, a null owner included.
		return owner instanceof ControlBase ? 'C' : owner instanceof BaseForm ? 'F' : 'T';
	}

	/**
	 * Shows the properties.
	 * 
	 * @param forced
	 *           show even the values that did not change
	 * @param onlyExpressions
	 *           only the properties computed by an expression
	 * @param allowColorAndFontChange
	 *           include the color and font properties
	 * @return false when a property could not be shown
	 */
	public boolean refreshDisplay(boolean forced, boolean onlyExpressions, boolean allowColorAndFontChange) {
		boolean allOk = true;
		for (int i = 0; i < list.size(); i++) {
			Property prop = (Property) list.get(i);
			if (onlyExpressions && !prop.hasExpression())
				continue;
			// Font and color are skipped unless the caller allows them to change.
			if (!allowColorAndFontChange && (prop.getId() == PROP_FONT || prop.getId() == PROP_COLOR))
				continue;
			try {
				prop.refreshDisplay(forced, Integer.MIN_VALUE, true);
			} catch (Exception e) {
				UniPaasBridge.logWarning("property " + prop.getId() + ": " + e.getMessage());
				allOk = false;
			}
		}
		return allOk;
	}

	/**
	 * Removes the values of a row from every row based property.
	 */
	public void removeIndex(int row) {
		// Every property is told, in read order, whatever it holds per row.
		for (int i = 0; i < list.size(); i++)
			((Property) list.get(i)).removeValueAt(row);
	}
}
