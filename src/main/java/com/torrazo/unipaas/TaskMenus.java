package com.torrazo.unipaas;

import com.torrazo.richclient.security.SecurityContext;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.MenuItemKind;
import com.torrazo.unipaas.gui.Modifiers;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The menus of a task, read from the task's "MenusContent" section:
 * 
 * <pre>
 * &lt;Menu id="3"&gt;
 *   &lt;MenuEntry id="1" text="Open" kind="I" event="14" key="13" modifier="N" image="open.png"/&gt;
 *   &lt;MenuEntry id="2" kind="S"/&gt;
 *   &lt;MenuEntry id="3" text="Delete" right="DEL"/&gt;
 * &lt;/Menu&gt;
 * </pre>
 * 
 * kind: M a submenu, S a separator, I raises the internal event given by event, Y a system event; an entry that names a right
 * is enabled only while the user holds that right.
 */
public class TaskMenus {

	/**
	 * Non-greedy and DOTALL: each menu runs to the first following </Menu>, even across lines.
	 */
	private static final Pattern MENU = Pattern.compile("<Menu\\b([^>]*)>(.*?)</Menu>", Pattern.DOTALL);
	/**
	 * The lazy group stops before an optional trailing slash, so both "/>" and ">" end an entry.
	 */
	private static final Pattern ENTRY = Pattern.compile("<MenuEntry\\b([^>]*?)/?>");
	/**
	 * Only double-quoted attributes are read; entity references stay as written except in text.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final Map<Integer, ArrayList<Map<String, String>>> menus = new HashMap<Integer, ArrayList<Map<String, String>>>();
	private int systemContextMenu;

	/**
	 * A null content leaves the task with no menus.
	 */
	TaskMenus(String content) {
		if (content == null)
			return;
		Matcher menu = MENU.matcher(content);
		while (menu.find()) {
			Map<String, String> menuAttributes = attributes(menu.group(1));
			ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
			Matcher entry = ENTRY.matcher(menu.group(2));
			while (entry.find()) {
				items.add(attributes(entry.group(1)));
			}
			// A missing or non-numeric id stores the menu under 0; a later menu with the same id
			// replaces the earlier one.
			menus.put(Integer.valueOf(toInt(menuAttributes.get("id"), 0)), items);
		}
	}

	private static GuiMenuItem toItem(Map<String, String> attributes) {
		String kindCode = attributes.get("kind");
		MenuItemKind kind;
		// A missing or empty kind, and any code but M, S or Y, gives an internal event.
		switch (kindCode == null || kindCode.length() == 0 ? 'I' : kindCode.charAt(0)) {
		case 'M':
			kind = MenuItemKind.MENU;
			break;
		case 'S':
			kind = MenuItemKind.SEPARATOR;
			break;
		case 'Y':
			kind = MenuItemKind.SYSTEM_EVENT;
			break;
		default:
			kind = MenuItemKind.INTERNAL_EVENT;
			break;
		}
		ControlEvent accelerator = null;
		String key = attributes.get("key");
		// A key that is not a number gives key code 0.
		if (key != null) {
			String modifier = attributes.get("modifier");
			accelerator = new ControlEvent(toInt(key, 0),
					modifier == null || modifier.length() == 0 ? Modifiers.MODIFIER_NONE : Modifiers.fromChar(modifier.charAt(0)));
		}
		String text = attributes.get("text");
		GuiMenuItem item = new GuiMenuItem(toInt(attributes.get("id"), 0), text == null ? "" : unescape(text), kind,
				accelerator, attributes.get("image"));
		// A missing event gives code 0.
		item.setEventCode(toInt(attributes.get("event"), 0));
		String right = attributes.get("right");
		// Checked against the current user's rights each time an item is built; without a right
		// the item keeps the state GuiMenuItem gives it.
		if (right != null)
			item.setEnabled(SecurityContext.getInstance().getRights().getRights().contains(right));
		return item;
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> result = new HashMap<String, String>();
		Matcher attribute = ATTRIBUTE.matcher(text);
		while (attribute.find()) {
			result.put(attribute.group(1), attribute.group(2));
		}
		return result;
	}

	private static int toInt(String value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static String unescape(String text) {
		// &amp; goes last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/** the menu that a form shows as its context menu when it names none */
	public void setSystemContextMenu(int menuId) {
		systemContextMenu = menuId;
	}

	/**
	 * @param menuId the menu's number, 0 for the system context menu
	 * @return a new menu holding new entries of the given menu, null when the task has no such menu
	 */
	ContextMenu2 createMenu(int menuId) {
		// Items are rebuilt on every call, so rights are read again each time; when no system
		// context menu was set, 0 looks up a menu stored under id 0.
		ArrayList<Map<String, String>> items = menus.get(Integer.valueOf(menuId == 0 ? systemContextMenu : menuId));
		if (items == null)
			return null;
		ContextMenu2 menu = new ContextMenu2();
		for (Map<String, String> item : items) {
			menu.addItem(toItem(item));
		}
		return menu;
	}
}
