/*
 * Checks that GuiController.getFormReference builds a form's context menu from its task's menu XML
 * only when asked to create it, keeps it on the form and returns it on later calls, and that
 * refresh updates an entry's enabled state from the user's current rights.
 */
package com.torrazo.unipaas;

import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.richclient.security.SecurityContext;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

import org.junit.Test;

import java.nio.charset.Charset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GuiControllerTest {

	@Test
	public void aFormsContextMenuIsBuiltOnceFromItsTasksMenus() {
		ClientTask task = new ClientTask(new TaskCancelState(0, null, false));
		task.setMenusContent("<Menu id=\"4\"><MenuEntry id=\"1\" text=\"Open\"/></Menu>".getBytes(Charset.forName("UTF-8")));
		GuiWindow form = new GuiWindow();
		GuiController controller = new GuiController();

		// With create false and nothing built yet there is no menu; a menu id absent from the XML
		// gives null even with create true.
		assertNull(controller.getFormReference(task, 4, MenuStyle.MENU_STYLE_CONTEXT, form, false));
		ContextMenu2 menu = controller.getFormReference(task, 4, MenuStyle.MENU_STYLE_CONTEXT, form, true);

		// The built menu is stored on the form under its style and returned again without create.
		assertSame(menu, form.getMenu(MenuStyle.MENU_STYLE_CONTEXT));
		assertSame(menu, controller.getFormReference(task, 4, MenuStyle.MENU_STYLE_CONTEXT, form, false));
		assertNull(controller.getFormReference(task, 5, MenuStyle.MENU_STYLE_CONTEXT, form, true));
	}

	@Test
	public void anEntryThatNeedsARightFollowsTheUsersRights() {
		// Rights are parsed from a comma-separated list; without DEL the Delete entry, which needs
		// that right, starts disabled.
		SecurityContext.getInstance().getRights().parse("VIEW");
		ClientTask task = new ClientTask(new TaskCancelState(0, null, false));
		task.setMenusContent("<Menu id=\"2\"><MenuEntry id=\"1\" text=\"Delete\" right=\"DEL\"/></Menu>"
				.getBytes(Charset.forName("UTF-8")));
		GuiWindow form = new GuiWindow();
		GuiController controller = new GuiController();
		GuiMenuItem delete = (GuiMenuItem) controller.getFormReference(task, 2, MenuStyle.MENU_STYLE_CONTEXT, form, true)
				.getItemsIterator().next();
		assertFalse(delete.isEnabled());

		SecurityContext.getInstance().getRights().parse("VIEW,DEL");
		// refresh re-reads the rights into entries that are already built.
		controller.refresh();

		assertTrue(delete.isEnabled());
	}
}
