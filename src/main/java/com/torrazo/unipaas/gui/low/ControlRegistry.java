package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.MyForm;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The map between the runtime's controls and forms (with their table line) and the objects that show them:
 * views, or ControlStyle objects for the controls drawn without a view of their own.
 */
public class ControlRegistry {
	private static ControlRegistry instance;

	/**
	 * Keyed by identity, so runtime objects that compare equal still keep apart; each maps a table
	 * line to its view or style object.
	 */
	private final Map<Object, Map<Integer, Object>> objectsByControl = new IdentityHashMap<Object, Map<Integer, Object>>();
	private final Map<Object, ControlHolder> holdersByView = new IdentityHashMap<Object, ControlHolder>();

	public static synchronized ControlRegistry getInstance() {
		if (instance == null)
			instance = new ControlRegistry();
		return instance;
	}

	/** registers the object that shows the control at the line, and links the view to it */
	public synchronized ControlHolder register(Object guiObject, int line, Object viewObject) {
		Map<Integer, Object> lines = objectsByControl.get(guiObject);
		if (lines == null) {
			lines = new HashMap<Integer, Object>();
			objectsByControl.put(guiObject, lines);
		}
		// A second view for the same control and line replaces the first here, while the first
		// keeps its own holder until it is unregistered.
		lines.put(line, viewObject);
		ControlHolder holder = new ControlHolder(guiObject, line);
		holdersByView.put(viewObject, holder);
		// A view whose tag is a ViewTag learns its owner, so the tag can reach the control.
		if (viewObject instanceof View && ((View) viewObject).getTag() instanceof ViewTag)
			((ViewTag) ((View) viewObject).getTag()).setOwner(holder);
		return holder;
	}

	/** removes the view (or style object) and its link to the control */
	public synchronized void unregister(Object viewObject) {
		ControlHolder holder = holdersByView.remove(viewObject);
		if (holder != null) {
			Map<Integer, Object> lines = objectsByControl.get(holder.getGuiObject());
			// The line's entry is removed only while it still points at this view, so
			// unregistering a replaced view leaves its successor; an emptied control entry is
			// dropped.
			if (lines != null && lines.get(holder.getLine()) == viewObject) {
				lines.remove(holder.getLine());
				if (lines.isEmpty())
					objectsByControl.remove(holder.getGuiObject());
			}
		}
	}

	/** the object showing the control at the line, or null */
	public synchronized Object getControl(Object guiObject, int line) {
		Map<Integer, Object> lines = objectsByControl.get(guiObject);
		if (lines == null)
			return null;
		return lines.get(line);
	}

	/** the object showing the control on its first line */
	public Object getControl(Object guiObject) {
		return getControl(guiObject, 0);
	}

	public Object getViewFor(Object guiObject, int line) {
		return getControl(guiObject, line);
	}

	public Object getControlObject(Object guiObject) {
		return getControl(guiObject, 0);
	}

	public synchronized ControlHolder getControlHolder(Object viewObject) {
		return holdersByView.get(viewObject);
	}

	public ControlHolder getHolder(Object viewObject) {
		return getControlHolder(viewObject);
	}

	public ControlHolder getMapData(Object viewObject) {
		return getControlHolder(viewObject);
	}

	/** the holder of the form that contains the view */
	public ControlHolder getForm(View view) {
		View form = ControlViewHelper.findParentForm(view);
		return form instanceof MyForm ? getControlHolder(form) : null;
	}

	/** forgets every view, when the application restarts */
	public synchronized void clear() {
		objectsByControl.clear();
		holdersByView.clear();
	}
}
