/*
 * Checks that TaskMenus turns menu XML into ContextMenu2 objects: entries keep their order, text,
 * kind, image and accelerator, menu 0 maps to whichever menu is set as the system context menu,
 * and each createMenu call builds new item objects.
 */
package com.torrazo.unipaas;

import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.MenuItemKind;
import com.torrazo.unipaas.gui.Modifiers;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class TaskMenusTest {

	/**
	 * Menu 3 holds an internal-event item with an accelerator, a separator and a submenu entry;
	 * menu 7 holds one system-event item used for the system context menu.
	 */
	private static final String CONTENT = "<Menu id=\"3\">"
			+ "<MenuEntry id=\"1\" text=\"Save &amp; close\" kind=\"I\" key=\"83\" modifier=\"C\"/>"
			+ "<MenuEntry id=\"2\" kind=\"S\"/>"
			+ "<MenuEntry id=\"3\" text=\"More\" kind=\"M\" image=\"more.png\"/>"
			+ "</Menu><Menu id=\"7\"><MenuEntry id=\"9\" text=\"Exit\" kind=\"Y\"/></Menu>";

	/**
	 * Copies the raw iterator into a typed list so tests can index the items.
	 */
	private static List<GuiMenuItem> items(ContextMenu2 menu) {
		List<GuiMenuItem> items = new ArrayList<GuiMenuItem>();
		for (Iterator it = menu.getItemsIterator(); it.hasNext();)
			items.add((GuiMenuItem) it.next());
		return items;
	}

	@Test
	public void aMenuIsBuiltFromItsEntriesInOrder() {
		List<GuiMenuItem> items = items(new TaskMenus(CONTENT).createMenu(3));

		assertEquals(3, items.size());
		// The &amp; entity in the attribute is decoded to a plain ampersand.
		assertEquals("Save & close", items.get(0).getText());
		assertEquals(MenuItemKind.INTERNAL_EVENT, items.get(0).getKind());
		assertEquals(MenuItemKind.SEPARATOR, items.get(1).getKind());
		assertEquals(MenuItemKind.MENU, items.get(2).getKind());
		assertEquals("more.png", items.get(2).getImagePath());
	}

	@Test
	public void theAcceleratorOfAnEntrySelectsIt() {
		ContextMenu2 menu = new TaskMenus(CONTENT).createMenu(3);

		// The entry matches only with its key code together with Ctrl, which modifier="C" sets;
		// the same key without a modifier finds nothing.
		List found = menu.findItems(new ControlEvent(83, Modifiers.MODIFIER_CTRL));
		assertEquals(1, found.size());
		assertEquals(1, ((GuiMenuItem) found.get(0)).getId());
		assertEquals(0, menu.findItems(new ControlEvent(83, Modifiers.MODIFIER_NONE)).size());
	}

	@Test
	public void menuZeroIsTheSystemContextMenuAndAnUnknownMenuIsNone() {
		TaskMenus menus = new TaskMenus(CONTENT);
		// Until setSystemContextMenu names a menu, menu 0 has none, and menu 5 is not in the
		// content at all.
		assertNull(menus.createMenu(0));
		assertNull(menus.createMenu(5));

		menus.setSystemContextMenu(7);
		List<GuiMenuItem> items = items(menus.createMenu(0));
		assertEquals(MenuItemKind.SYSTEM_EVENT, items.get(0).getKind());
		assertEquals("Exit", items.get(0).getText());
	}

	@Test
	public void eachFormGetsItsOwnEntries() {
		TaskMenus menus = new TaskMenus(CONTENT);
		assertNotSame(items(menus.createMenu(7)).get(0), items(menus.createMenu(7)).get(0));
	}
}
