/*
 * Builds a GuiWindow whose task has a menu definition, opens it through FormPresenter and
 * FormBridge into an EmptyWindow activity, and checks two things: the options menu that window
 * builds, and the item selection it records on the form's ViewTag. The global
 * UniPaasBridge.taskLookup is replaced for the test and restored in finally, so later tests see
 * the original.
 */
package com.torrazo.core;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.torrazo.controls.MyForm;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.TaskLookup;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.low.FormPresenter;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.gui.FormatterRegistryTest;
import com.torrazo.unipaas.FormBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A form whose task has menus shows them in the options menu of its window (separators left out, '&' removed). */
@RunWith(RobolectricTestRunner.class)
public class EmptyWindowMenuTest {

	@Test
	public void theTasksMenuIsTheWindowsOptionsMenu() {
		FormatterRegistryTest.installEnvironment();
		final ClientTask task = new ClientTask(new TaskCancelState(0, null, false));
		// Menu 4 has three entries: "&amp;Open" becomes "&Open" after XML decoding, entry 2 has
		// kind S and no text, and entry 3 is Print. The assertions expect two items, so only
		// entries 1 and 3 reach the window's menu.
		task.setMenusContent(("<Menu id=\"4\"><MenuEntry id=\"1\" text=\"&amp;Open\"/><MenuEntry id=\"2\" kind=\"S\"/>"
				+ "<MenuEntry id=\"3\" text=\"Print\"/></Menu>").getBytes(Charset.forName("UTF-8")));
		final ManagedTask menuTask = task;
		final BcdDecimal menuNumber = new BcdDecimal();
		menuNumber.setInt(4);
		GuiWindow form = new GuiWindow() {
			{
				// Stores menu number 4, as the hex string of a BcdDecimal, under property 442. The
				// instance initializer runs while the anonymous subclass is constructed, so form
				// already holds it and the task when it is shown.
				propertyStore.setProperty(442, menuNumber.toHexString(), this, 'F');
				this.task = menuTask;
			}
		};
		EmptyWindow window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
		TaskLookup previousLookup = UniPaasBridge.taskLookup;
		// Every lookup returns this task, whatever ids are asked for, so the menu resolves against
		// the task built above.
		UniPaasBridge.taskLookup = new TaskLookup() {
			@Override
			public ManagedTask find(long taskId, int windowId) {
				return task;
			}
		};
		try {
			MyForm formView = FormPresenter.getInstance().showForm(form, false, true);
			FormBridge.addCommand(ActionCode.OPEN_FORM, form, false, true);
			// flush delivers the queued OPEN_FORM command, and only after it does the window hold
			// formView, as assertSame checks.
			FormBridge.flush();
			assertSame(formView, window.getForm());

			Menu menu = new PopupMenu(window, formView).getMenu();
			window.onCreateOptionsMenu(menu);
			assertEquals(2, menu.size());
			assertEquals("Open", menu.getItem(0).getTitle().toString());
			MenuItem print = menu.getItem(1);
			assertEquals("Print", print.getTitle().toString());

			window.onOptionsItemSelected(print);
			// Selecting Print records entry id 3, the id the XML gave it, on the form's ViewTag.
			assertEquals(3, ((ViewTag) formView.getTag()).getSelectedMenuItem().getId());
		} finally {
			UniPaasBridge.taskLookup = previousLookup;
		}
	}
}
