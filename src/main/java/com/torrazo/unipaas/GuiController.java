package com.torrazo.unipaas;

import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.FormController;
import com.torrazo.unipaas.management.gui.GuiMenuItem;
import com.torrazo.unipaas.management.tasks.ManagedTask;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, for the runtime, the controllers of the tasks' forms, the tasks' menus and the menus the forms
 * show (which depend on the user's rights), and the session counter that numbers new tasks.
 */
public class GuiController {

	/**
	 * These are weak keys, so an entry goes away once its task or form is no longer strongly
	 * reachable elsewhere.
	 */
	private final Map<ManagedTask, FormController> formControllers = new WeakHashMap<ManagedTask, FormController>();
	private final Map<ManagedTask, TaskMenus> taskMenus = new WeakHashMap<ManagedTask, TaskMenus>();
	private final Map<BaseForm, Map<Integer, ContextMenu2>> formMenus = new WeakHashMap<BaseForm, Map<Integer, ContextMenu2>>();
	/**
	 * The owning task is held through a WeakReference. A strong value here would keep the task
	 * alive as long as the form, and with it the task's taskMenus entry.
	 */
	private final Map<BaseForm, WeakReference<ManagedTask>> menuOwners = new WeakHashMap<BaseForm, WeakReference<ManagedTask>>();
	private int sessionCounter;

	public int getSessionCounter() {
		return sessionCounter;
	}

	public void setSessionCounter(int value) {
		sessionCounter = value;
	}

	/** @return the controller of the task's forms, created on first use; null without a task */
	public synchronized FormController getFormController(ManagedTask task) {
		// Without a task nothing is created or stored.
		if (task == null)
			return null;
		FormController controller = formControllers.get(task);
		if (controller == null) {
			controller = new FormController();
			formControllers.put(task, controller);
		}
		return controller;
	}

	/** reads the task's menus (its "MenusContent" section) and keeps them for its forms */
	public synchronized TaskMenus loadMenus(ManagedTask task) {
		byte[] content = task.getMenusContent();
		// Task menus are decoded as UTF-8; missing content gives a TaskMenus built from null. Any
		// menus loaded earlier for the same task are replaced.
		TaskMenus menus = new TaskMenus(content == null ? null : new String(content, Charset.forName("UTF-8")));
		taskMenus.put(task, menus);
		return menus;
	}

	/** the user's rights changed: the entries of the forms' menus are enabled again under the new rights */
	public synchronized void refresh() {
		for (Map.Entry<BaseForm, Map<Integer, ContextMenu2>> form : formMenus.entrySet()) {
			WeakReference<ManagedTask> owner = menuOwners.get(form.getKey());
			// The owner is collected when owner.get() returns null. No task key is null, because
			// loadMenus reads the task first, so that lookup finds nothing and the form is
			// skipped.
			TaskMenus source = owner == null ? null : taskMenus.get(owner.get());
			if (source == null)
				continue;
			for (Map.Entry<Integer, ContextMenu2> menu : form.getValue().entrySet()) {
				// The rebuilt menu only supplies the enabled flags for the new rights. The form
				// keeps its own menu objects, which it was given through putMenu.
				ContextMenu2 rebuilt = source.createMenu(menu.getKey().intValue());
				if (rebuilt == null)
					continue;
				Iterator current = menu.getValue().getItemsIterator();
				Iterator fresh = rebuilt.getItemsIterator();
				// Items are paired by position. The loop stops at the shorter list, so items
				// beyond it keep their current state.
				while (current.hasNext() && fresh.hasNext())
					((GuiMenuItem) current.next()).setEnabled(((GuiMenuItem) fresh.next()).isEnabled());
			}
		}
	}

	/**
	 * @param task the task that owns the menu
	 * @param menuIndex the menu's number (0 for the task's system context menu)
	 * @param menuStyle where the menu is shown
	 * @param form the form the menu belongs to
	 * @param create true to build the menu from the task's menus when the form does not hold it yet
	 * @return the form's menu, null when there is none
	 */
	public synchronized ContextMenu2 getFormReference(ManagedTask task, int menuIndex, MenuStyle menuStyle,
			BaseForm form, boolean create) {
		// A null form never gets a menu, even when create is true.
		if (form == null)
			return null;
		Map<Integer, ContextMenu2> menus = formMenus.get(form);
		ContextMenu2 menu = menus != null ? menus.get(Integer.valueOf(menuIndex)) : null;
		if (menu == null && create && task != null) {
			TaskMenus source = taskMenus.get(task);
			// A task's menus are loaded on first need if it has menu content but none were loaded
			// for it yet.
			if (source == null && task.getMenusContent() != null)
				source = loadMenus(task);
			menu = source != null ? source.createMenu(menuIndex) : null;
			if (menu != null) {
				// The owner is recorded only when the form gets its first menu; refresh uses that
				// owner for every menu of the form.
				if (menus == null) {
					menus = new HashMap<Integer, ContextMenu2>();
					formMenus.put(form, menus);
					menuOwners.put(form, new WeakReference<ManagedTask>(task));
				}
				menus.put(Integer.valueOf(menuIndex), menu);
				// The menu is kept both here, for refresh, and by the form, for showing it.
				form.putMenu(menu, menuStyle);
			}
		}
		return menu;
	}
}
