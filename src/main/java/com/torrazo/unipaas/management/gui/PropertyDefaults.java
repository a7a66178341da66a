package com.torrazo.unipaas.management.gui;

import com.torrazo.richclient.gui.Property;

/**
 * Creates the properties that the server did not send, with their default values.
 */
public final class PropertyDefaults {
	// logical properties that are on unless the server says otherwise
	private static final int[] ON_BY_DEFAULT = { 53, // modifiable
			61, // visible
			62, // enabled
			269, // tab into
			315 // parkable
	};

	private PropertyDefaults() {
	}

	/**
	 * @return the default value of a property, null when it has none
	 */
	public static String getDefaultProperty(int id, char parentType, PropertyContext parent) {
		// Controls and forms get "1" for the logical properties in ON_BY_DEFAULT; tasks never get
		// these defaults.
		if (parentType == 'C' || parentType == 'F')
			for (int i = 0; i < ON_BY_DEFAULT.length; i++)
				if (ON_BY_DEFAULT[i] == id)
					return "1";
		// A task's display type property, id 197, defaults to "M".
		if (parentType == 'T' && id == 197)
			return "M"; // the task's display type: an ordinary task
		// Any other id has no default, and createProperty then builds the property with a null
		// value.
		return null;
	}

	/**
	 * Creates a property of the given owner holding its default value.
	 */
	public static Property createProperty(int id, char parentType, PropertyContext parent) {
		// parent goes to the property; getDefaultProperty does not read it.
		return new Property(id, parent, parentType, getDefaultProperty(id, parentType, parent));
	}
}
