package com.torrazo.unipaas;

import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.ContextMenu2;

import org.junit.Test;

import java.nio.charset.Charset;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class GuiControllerTest {

	@Test
	public void aFormsContextMenuIsBuiltOnceFromItsTasksMenus() {
		ClientTask task = new ClientTask(new TaskCancelState(0, null, false));
		task.setMenusContent("<Menu id=\"4\"><MenuEntry id=\"1\" text=\"Open\"/></Menu>".getBytes(Charset.forName("UTF-8")));
		GuiWindow form = new GuiWindow();
		GuiController controller = new GuiController();

		assertNull(controller.getFormReference(task, 4, MenuStyle.MENU_STYLE_CONTEXT, form, false));
		ContextMenu2 menu = controller.getFormReference(task, 4, MenuStyle.MENU_STYLE_CONTEXT, form, true);

		assertSame(menu, form.getMenu(MenuStyle.MENU_STYLE_CONTEXT));
		assertSame(menu, controller.getFormReference(task, 4, MenuStyle.MENU_STYLE_CONTEXT, form, false));
		assertNull(controller.getFormReference(task, 5, MenuStyle.MENU_STYLE_CONTEXT, form, true));
	}
}
