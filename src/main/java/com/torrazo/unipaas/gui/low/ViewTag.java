/*
 * Keeps, as a view's tag, what the GUI layer knows about the control that view shows: the owner
 * that leads to the control, text and value state, flags, bounds, image data, hypertext colors,
 * the form's tables and a map of properties keyed by action code. Most members are plain fields or
 * getter and setter pairs with no checks. The exceptions are that bounds are copied on the way in
 * and out, setImageStyle ignores null, and getActiveTable falls back to the first table.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.torrazo.controls.TableControl;
import com.torrazo.unipaas.gui.ButtonType;
import com.torrazo.unipaas.gui.ImageStyle;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

import com.torrazo.unipaas.gui.ActionCode;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The data that a view keeps about the control it shows (stored as the view's tag).
 */
public class ViewTag {
	/**
	 * getControl goes through this holder, so while it is null getControl returns null.
	 */
	private ControlHolder owner;
	private ViewManager manager;

	// value and text
	public String value;
	public boolean hasValue;
	public String caption;
	private String currentText;
	/**
	 * null means nothing has been entered: hasEnteredValue tests for null, so
	 * setEnteredValue(null) clears the entered value.
	 */
	private String enteredValue;
	private int index;

	// state
	private boolean enabled = true;
	private boolean visible = true;
	public boolean selected;
	public boolean special;
	public boolean isCustom;
	public boolean textBoxFlag;
	public boolean enterAllowed;
	public boolean keyPosted;
	private boolean scrollSuppressed;
	/**
	 * starts as an empty Rect rather than null, and only copies are ever stored here.
	 */
	private Rect bounds = new Rect();

	// buttons and images
	public ButtonType buttonType;
	private BitmapDrawable image;
	private String imageName;
	/**
	 * setImageStyle ignores null, so this starts at the copied style and never becomes null.
	 */
	private ImageStyle imageStyle = ImageStyle.CTRL_IMAGE_STYLE_COPIED;
	private int imageListStyle;

	// hypertext colors
	public boolean visited;
	public boolean linkActive;
	public Integer textColor, backColor;
	public Integer activeTextColor, activeBackColor;
	public Integer visitedTextColor, visitedBackColor;

	// forms
	private final ArrayList<TableControl> tables = new ArrayList<TableControl>();
	private View activeTable;
	private GuiMenuItem selectedMenuItem;

	// properties that the view keeps without showing them
	private final EnumMap<ActionCode, Object[]> properties = new EnumMap<ActionCode, Object[]>(ActionCode.class);

	public ControlHolder getOwner() {
		return owner;
	}

	public void setOwner(ControlHolder owner) {
		this.owner = owner;
	}

	/** the control the view shows, or null for a form or an unbound view */
	public ControlBase getControl() {
		return owner != null ? owner.getControl() : null;
	}

	public ViewManager getManager() {
		return manager;
	}

	public void setManager(ViewManager manager) {
		this.manager = manager;
	}

	public boolean hasEnteredValue() {
		return enteredValue != null;
	}

	public String getEnteredValue() {
		return enteredValue;
	}

	public void setEnteredValue(String enteredValue) {
		this.enteredValue = enteredValue;
	}

	public String getCurrentText() {
		return currentText;
	}

	public void setCurrentText(String currentText) {
		this.currentText = currentText;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isScrollSuppressed() {
		return scrollSuppressed;
	}

	public void setScrollSuppressed(boolean scrollSuppressed) {
		this.scrollSuppressed = scrollSuppressed;
	}

	/** the text is checked against the view's width only while the view shows it on one line */
	public boolean needsTextFitCheck() {
		// for example, a visible view with textBoxFlag set gives false, and so does a hidden view.
		return visible && !textBoxFlag;
	}

	public Rect getBounds() {
		// returns a copy, so a caller that changes the Rect leaves the tag's bounds as they were.
		return new Rect(bounds);
	}

	public void setBounds(Rect bounds) {
		// copies the argument, so the caller can go on reusing its own Rect.
		this.bounds = new Rect(bounds);
	}

	public BitmapDrawable getImage() {
		return image;
	}

	/**
	 * returns the same field as getImage.
	 */
	public BitmapDrawable getImageDrawable() {
		return image;
	}

	public void setImage(BitmapDrawable image) {
		this.image = image;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public ImageStyle getImageStyle() {
		return imageStyle;
	}

	public void setImageStyle(ImageStyle imageStyle) {
		if (imageStyle != null)
			this.imageStyle = imageStyle;
	}

	public int getImageListStyle() {
		return imageListStyle;
	}

	public void setImageListStyle(int imageListStyle) {
		this.imageListStyle = imageListStyle;
	}

	public void setTextColor(Integer color) {
		textColor = color;
	}

	public void setBackColor(Integer color) {
		backColor = color;
	}

	public void setAltTextColor(Integer color) {
		// the alternate colors are the visited ones, used once a link has been followed; the
		// active colors have no setter here.
		visitedTextColor = color;
	}

	public void setAltBackColor(Integer color) {
		visitedBackColor = color;
	}

	public void setLinkActive(boolean linkActive) {
		this.linkActive = linkActive;
	}

	public ArrayList<TableControl> getTables() {
		return tables;
	}

	public View getActiveTable() {
		// an explicit active table wins; otherwise the first table in the list is used, and with
		// no tables the result is null.
		return activeTable != null ? activeTable : (tables.isEmpty() ? null : tables.get(0));
	}

	public void setActiveTable(View activeTable) {
		this.activeTable = activeTable;
	}

	public GuiMenuItem getSelectedMenuItem() {
		return selectedMenuItem;
	}

	public void setSelectedMenuItem(GuiMenuItem selectedMenuItem) {
		this.selectedMenuItem = selectedMenuItem;
	}

	public void setProperty(ActionCode property, Object[] values) {
		// replaces any array already stored for this code, and stores the array as passed, without
		// copying it.
		properties.put(property, values);
	}

	public Object[] getProperty(ActionCode property) {
		return properties.get(property);
	}
}
