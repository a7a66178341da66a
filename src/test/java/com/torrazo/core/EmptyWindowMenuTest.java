package com.torrazo.core;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.torrazo.controls.MyForm;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.DataBindingHandler;
import com.torrazo.unipaas.TaskLookup;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.low.FormPresenter;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.gui.FormatterRegistryTest;
import com.torrazo.unipaas.FormBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A form whose task has menus shows them in the options menu of its window; the back key closes the form. */
@RunWith(RobolectricTestRunner.class)
public class EmptyWindowMenuTest {

	@Test
	public void theTasksMenuIsTheWindowsOptionsMenuAndBackClosesTheForm() {
		FormatterRegistryTest.installEnvironment();
		final ClientTask task = new ClientTask(new TaskCancelState(0, null, false));
		task.setMenusContent(("<Menu id=\"4\"><MenuEntry id=\"1\" text=\"&amp;Open\"/><MenuEntry id=\"2\" kind=\"S\"/>"
				+ "<MenuEntry id=\"3\" text=\"Print\"/></Menu>").getBytes(Charset.forName("UTF-8")));
		final ManagedTask menuTask = task;
		final BcdDecimal menuNumber = new BcdDecimal();
		menuNumber.setInt(4);
		GuiWindow form = new GuiWindow() {
			{
				propertyStore.setProperty(442, menuNumber.toHexString(), this, 'F');
				this.task = menuTask;
			}
		};
		EmptyWindow window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
		TaskLookup previousLookup = UniPaasBridge.taskLookup;
		DataBindingHandler previousHandler = UniPaasBridge.dataBindingHandler;
		final List<DataBinding> closed = new ArrayList<DataBinding>();
		UniPaasBridge.taskLookup = new TaskLookup() {
			@Override
			public ManagedTask find(long taskId, int windowId) {
				return task;
			}
		};
		UniPaasBridge.dataBindingHandler = new DataBindingHandler() {
			@Override
			public void handle(DataBinding db) {
				closed.add(db);
			}
		};
		try {
			MyForm formView = FormPresenter.getInstance().showForm(form, false, true);
			FormBridge.addCommand(ActionCode.OPEN_FORM, form, false, true);
			FormBridge.flush();
			assertSame(formView, window.getForm());

			Menu menu = new PopupMenu(window, formView).getMenu();
			window.onCreateOptionsMenu(menu);
			assertEquals(2, menu.size());
			assertEquals("Open", menu.getItem(0).getTitle().toString());
			MenuItem print = menu.getItem(1);
			assertEquals("Print", print.getTitle().toString());

			window.onOptionsItemSelected(print);
			assertEquals(3, ((ViewTag) formView.getTag()).getSelectedMenuItem().getId());

			window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(1, closed.size());
			assertSame(form, closed.get(0));
		} finally {
			UniPaasBridge.taskLookup = previousLookup;
			UniPaasBridge.dataBindingHandler = previousHandler;
		}
	}
}
