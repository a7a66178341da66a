/*
 * Spinner control that keeps its own selected index apart from the framework's selection and
 * reports changes through the EventDispatcher when the bound ControlItem allows it. The border,
 * corner radius and background color setters store their values and call applyBackground, which
 * stacks a custom drawable beneath the background captured at construction. setItems refills the
 * shared adapter and then re-applies the stored index, because replacing items resets the
 * spinner's selection. While attached to an EmptyWindow, the control observes that window's
 * configuration listeners and closes its open drop-down when they notify. After
 * setFocusState(false), the next focus notification is suppressed once.
 */
package com.torrazo.controls;

import Controls.com.magicsoftware.support.ConfigurationListeners;
import Controls.com.magicsoftware.support.IAutoRefresh;
import Controls.com.magicsoftware.support.IBackgroundColor;
import Controls.com.magicsoftware.support.IBorder;
import Controls.com.magicsoftware.support.ICornerRadius;
import Controls.com.magicsoftware.support.IEnabledState;
import Controls.com.magicsoftware.support.IFocusState;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.TextView;

import com.prirara.java.elemnts.TextFont;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.util.ColorConstants;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

public class MgComboBox extends AppCompatSpinner implements IBorder, ICornerRadius, IBackgroundColor, IEnabledState, IAutoRefresh, IFocusState, Observer {

	public String[] items;
	MgColor backgroundColor, borderColor;
	ColorStateList textColors;
	private MgColor overlayColor;
	/**
	 * -1 means nothing is selected yet; getSelectedItemPosition returns this field instead of the
	 * framework's position.
	 */
	int selectedIndex = -1;
	TextFont font = null;
	TextView label;
	private Drawable defaultBackground;
	public ComboBoxAdapter adapter;
	public boolean locked = false;
	/**
	 * Set by setFocusState(false) so that the next setFocusState(true) skips a single onFocus
	 * dispatch.
	 */
	boolean ignoreFocus = false;
	private boolean enabledState;
	int cornerRadius = 2;
	int borderWidth = 1;

	public MgComboBox(Context context) {
		super(context);

		// Adapter holding the items, with a simple spinner item layout for the drop down view
		this.adapter = new ComboBoxAdapter(this, context, android.R.layout.simple_spinner_item);
		this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Captured before any styling replaces it, so the default-color path and the layered
		// background both reuse the original drawable.
		this.defaultBackground = getBackground();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void dismissPopup() {
		try {
			// Reads the private mPopup field declared on the superclass of the runtime class; any
			// failure, including a null popup, is printed and swallowed, so dismissal is best
			// effort.
			Field popup = MgComboBox.this.getClass().getSuperclass().getDeclaredField("mPopup");
			popup.setAccessible(true);

			Object popupWindow = popup.get(MgComboBox.this);
			popupWindow.getClass().getMethod("dismiss").invoke(popupWindow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public MgColor BorderColor() {
		// Created lazily on first read, so when no color was set, or it was reset to null, the
		// default border color is used.
		if (this.borderColor == null) {
			this.borderColor = new MgColor(ColorConstants.DEFAULT_BORDER_COLOR);
		}
		return this.borderColor;
	}

	@Override
	public boolean BorderVisible() {
		return true;
	}

	@Override
	public int BorderWidth() {
		return this.borderWidth;
	}

	@Override
	public int CornerRadius() {
		return this.cornerRadius;
	}

	@Override
	public void setBorderWidth(int i) {
		this.borderWidth = i;
		applyBackground();
	}

	public void updateSelection(int selection, boolean propagateToServer, boolean setItemIndex) {
		// The comparison is made before overwriting; passing the current index neither dispatches
		// nor refreshes the adapter.
		boolean changed = this.selectedIndex != selection;
		this.selectedIndex = selection;
		if (changed){
			// Both flags must be true to notify; an IndexOutOfBoundsException from dispatching is
			// only printed, so the adapter refresh below still runs.
			if (propagateToServer && setItemIndex) {
				try {
					EventDispatcher.getInstance().dispatchEvent(EventType.SELECTED_INDEX_CHANGED, this, null);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			this.adapter.notifyDataSetChanged();
		}
	}


	public void setTextColors(ColorStateList list) {
		this.textColors = list;
	}

	@Override
	public void setBackgroundColor(MgColor mgColor) {
		// A null color is ignored, and a default color restores the captured drawable without
		// clearing backgroundColor, so a later applyBackground brings the earlier custom color
		// back.
		if(mgColor != null){
			if (mgColor.isDefaultColor())
				GuiUtils.setBackgroundDrawable(this, getDefaultBackground());
			else {
				this.backgroundColor = mgColor;
				applyBackground();
			}
		}
	}

	@Override
	public void setEnabledState(boolean b) {
		this.enabledState = b;
	}

	public void setItems(String... strings) {
		if( this.adapter.getCount() > 0 )
			this.adapter.clear();

		for (String s : strings) {
			this.adapter.add(s);
		}

		// The overridden setSelection below runs with the index already stored, so updateSelection
		// sees no change and sends no event, though focus is still requested.
		setAdapter(this.adapter);

		//Removal of items from the adapter or add , the selection is being reset -
		//Need to set back the selectedIndex :
		setSelection(selectedIndex);
	}


	@Override
	public Drawable getDefaultBackground() {
		return this.defaultBackground;
	}

	@Override
	public void setBorderColor(MgColor mgColor) {
		this.borderColor = mgColor;
		applyBackground();
	}

	@Override
	public void setAutoRefresh(boolean value) {
		//no-op
	}

	@Override
	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		applyBackground();
	}

	@Override
	public void setFocusState(boolean b) {
		// Example: false sets ignoreFocus and requests focus; the next true skips onFocus and
		// clears the flag; a second true dispatches onFocus.
		if (b) {
			if (!ignoreFocus)
				EventDispatcher.getInstance().onFocus(MgComboBox.this, null);
			this.ignoreFocus = false;
		} else {
			this.ignoreFocus = true;
			requestFocus();
		}
	}

	@Override
	public boolean isEnabledState() {
		return this.enabledState;
	}


	public MgColor getBackgroundColor() {
		return this.backgroundColor;
	}

	@Override
	public void setOverlayColor(MgColor color) {
		this.overlayColor = color;
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public MgColor getOverlayColor() {
		return this.overlayColor;
	}

	@Override
	public void applyBackground() {

		// Does nothing until a custom background color is set; border and corner changes made
		// earlier are only stored.
		if (getBackgroundColor() != null) {
			int borderColor = GuiUtils.toColorInt(BorderColor(), GuiUtils.getColorContext((Object)this));
			int bgColor = GuiUtils.toColorInt(getBackgroundColor(), GuiUtils.getColorContext((Object)this));

			Drawable background = new CustomBackgroundDrawable(bgColor, getBackgroundColor().getAlpha(), borderColor, CornerRadius(), BorderWidth(), this);

			//The default background is layered on top of the custom background.
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { background, this.getDefaultBackground() });

			GuiUtils.setBackgroundDrawable(this, layerDrawable);
		}
	}

	@Override
	public int getSelectedItemPosition() {
		return this.selectedIndex;
	}


	@Override
	protected void onAttachedToWindow() {
		((EmptyWindow) getContext()).configurationListeners.addObserver(this);
		// The context must be an EmptyWindow, otherwise the cast throws a ClassCastException.
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		((EmptyWindow) getContext()).configurationListeners.deleteObserver(this);
		// Mirrors the registration in onAttachedToWindow, so a detached combo stops receiving
		// configuration callbacks.
		super.onDetachedFromWindow();
	}

	public void setFont(TextFont font) {
		this.font = font;
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void setSelection(int index) {
		super.setSelection(index);

		((MyForm) CoreApplication.getInstance().g_Forms.get(CoreApplication.getInstance().g_FormNumber)).requestFocus();
		// The current form, indexed by g_FormNumber, takes focus first; setFocusState(true) then
		// dispatches onFocus unless ignoreFocus is set.
		try {
			setFocusState(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This lookup is outside the try block, so a failure here propagates to the caller.
		ControlItem item = (ControlItem) ControlRegistry.getInstance().getControlHolder(this).getControl();
		try{
			// Only a modifiable item that can propagate stores the index and dispatches; otherwise
			// selectedIndex keeps its old value while the spinner shows the new one.
			if (item.isModifiable()) {
				if (item.canPropagate(false, false))
					updateSelection(index, true, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		//close the open drop down when the configuration listeners notify
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
			// Only ConfigurationListeners notifications close the drop-down; other observables are
			// ignored.
			if (o instanceof ConfigurationListeners)
				dismissPopup();
		}
	}

}
