/*
 * Builds a menu on a thread in the application's thread group. run takes the given control, or
 * finds one in the registry by view, and asks that control or the form for a menu of the requested
 * style. It stores the result for getMenu and then notifies the window's menu lock.
 */
package com.torrazo.core;

import android.view.View;

import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.low.ControlHolder;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.ControlBase;

// loads the menu of a window or of one of its views off the UI thread, then wakes the window that waits for it
public class MenuLoader extends Thread {
	private final EmptyWindow window;
	private final ControlBase control;
	private final View view;
	private final MenuStyle menuStyle;
	private ContextMenu2 menu;

	public MenuLoader(EmptyWindow window, ControlBase control, View view, MenuStyle menuStyle) {
		super(CoreApplication.getInstance().g_ThreadGroup, "MenuLoader");
		this.window = window;
		this.control = control;
		this.view = view;
		this.menuStyle = menuStyle;
	}

	@Override
	public void run() {
		try {
			ControlBase ctrl = control;
			if (ctrl == null && view != null) {
				ControlHolder holder = ControlRegistry.getInstance().getControlHolder(view);
				if (holder != null)
					ctrl = holder.getControl();
			}
			// The context menu comes from the control only when one was found; otherwise the form
			// is asked for it.
			if (ctrl != null && menuStyle == MenuStyle.MENU_STYLE_CONTEXT)
				menu = ctrl.getContextMenu(false);
			else {
				BaseForm form = ctrl != null ? ctrl.getForm() : window.getGuiWindow();
				if (form != null)
					menu = menuStyle == MenuStyle.MENU_STYLE_CONTEXT ? form.createContextMenu(true)
							: menuStyle == MenuStyle.MENU_STYLE_NAVIGATION_DRAWER ? form.getPopupMenu() : form.getMenu(menuStyle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This sits in finally, so a thread waiting on the lock is woken even when building
			// the menu throws, and getMenu then returns null.
			synchronized (window.menuLock) {
				window.menuLock.notify();
			}
		}
	}

	public ContextMenu2 getMenu() {
		return menu;
	}
}
