/*
 * Checks how FormBridge commands become Android views. Commands queue up until FormBridge.flush()
 * runs them, which creates or changes the views. ControlRegistry then maps each control and line
 * to its view. Before every test, Robolectric builds a fresh EmptyWindow activity, and
 * FormPresenter makes a form view keyed by a plain object. Tests that swap UniPaasBridge's static
 * click or item handler put the previous one back in finally, so later tests see the original
 * handler.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torrazo.controls.MgButton;
import com.torrazo.controls.MgCheckBox;
import com.torrazo.controls.MgComboBox;
import com.torrazo.controls.MgLabel;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.TableControl;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.ClickHandler;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.ItemHandler;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.CheckBoxState;
import com.torrazo.unipaas.gui.ClickInfo;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.management.gui.ControlBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The runtime's view commands (FormBridge -> GuiCommandQueue -> CommandQueueRunner -> ViewCommandHandler)
 * create the views of a form's controls and change them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCommandsTest {
	/**
	 * The form is a plain object: the presenter and the bridge use it only as a key for the form
	 * view.
	 */
	private final Object form = new Object();
	private EmptyWindow window;
	private MyForm formView;

	@Before
	public void openForm() {
		window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
		// showForm returns the form view, which stays hidden until an OPEN_FORM command runs, as
		// the first test asserts.
		formView = FormPresenter.getInstance().showForm(form, false, true);
	}

	/**
	 * A bare anonymous ControlBase that has nothing set except its control type.
	 */
	private static ControlBase control(ControlType type) {
		ControlBase control = new ControlBase() {
		};
		control.setControlType(type);
		return control;
	}

	/**
	 * The line is the table row, and 0 is used for controls outside a table. It returns null when
	 * no view is registered, as the table test shows for a removed row.
	 */
	private static View viewOf(Object control, int line) {
		return (View) ControlRegistry.getInstance().getControl(control, line);
	}

	@Test
	public void aLabelCreatedInTheFormShowsItsText() {
		ControlBase label = control(ControlType.CTRL_TYPE_LABEL);
		FormBridge.createControl(ActionCode.CREATE_LABEL, form, label, 0, 0);
		FormBridge.addCommand(ActionCode.PROP_SET_TEXT, label, 0, "Customer", 0);
		FormBridge.flush();

		View view = viewOf(label, 0);
		assertTrue(view instanceof MgLabel);
		// The label is added to the form view, but nothing is visible until the form itself is
		// opened.
		assertSame(formView, view.getParent());
		assertFalse(formView.isShown());

		FormBridge.addCommand(ActionCode.OPEN_FORM, form, false, true);
		FormBridge.flush();
		// OPEN_FORM makes the window show this form view.
		assertSame(formView, window.getForm());
		assertTrue(view.isShown());
		assertEquals("Customer", ((TextView) view).getText().toString());

		// 0xFF102030 is fully opaque with red 0x10, green 0x20 and blue 0x30, which is why the
		// text colour equals Color.rgb(0x10, 0x20, 0x30).
		FormBridge.setProperty(ActionCode.PROP_SET_FOREGROUND_COLOR, label, 0, new MgColor(0xFF102030));
		FormBridge.flush();
		assertEquals(Color.rgb(0x10, 0x20, 0x30), ((TextView) view).getCurrentTextColor());
	}

	@Test
	public void propertyChangesReachTheTextBox() {
		ControlBase edit = control(ControlType.CTRL_TYPE_TEXT);
		FormBridge.createControl(ActionCode.CREATE_EDIT, form, edit, 0, 0);
		FormBridge.addCommand(ActionCode.PROP_SET_TEXT, edit, 0, "Smith", 0);
		// Three commands sent before one flush are all applied. A hidden text box ends up
		// INVISIBLE rather than GONE, so it keeps its place in the layout.
		FormBridge.addCommand(ActionCode.PROP_SET_ENABLE, edit, 0, false);
		FormBridge.addCommand(ActionCode.PROP_SET_VISIBLE, edit, 0, false);
		FormBridge.flush();

		MgTextBox textBox = (MgTextBox) viewOf(edit, 0);
		assertEquals("Smith", textBox.getText().toString());
		assertFalse(textBox.isEnabled());
		assertEquals(View.INVISIBLE, textBox.getVisibility());

		FormBridge.addCommand(ActionCode.PROP_SET_VISIBLE, edit, 0, true);
		FormBridge.flush();
		assertEquals(View.VISIBLE, textBox.getVisibility());
	}

	@Test
	public void aButtonClickReachesTheRuntimeWithItsControl() {
		final List<Control> clicked = new ArrayList<Control>();
		ClickHandler previous = UniPaasBridge.clickHandler;
		UniPaasBridge.clickHandler = new ClickHandler() {
			@Override
			public void handle(Control control, int data, boolean enter, ClickInfo clickInfo) {
				clicked.add(control);
			}
		};
		try {
			ControlBase button = control(ControlType.CTRL_TYPE_BUTTON);
			FormBridge.createControl(ActionCode.CREATE_BUTTON, form, button, 0, 0);
			// The "&" in "&Save" is removed from the text the button shows.
			FormBridge.addCommand(ActionCode.PROP_SET_TEXT, button, 0, "&Save", 0);
			FormBridge.flush();

			Button view = (MgButton) viewOf(button, 0);
			assertEquals("Save", view.getText().toString());
			// The click reaches the installed handler exactly once, and it receives the same
			// control object that created the button.
			view.performClick();
			assertEquals(1, clicked.size());
			assertSame(button, clicked.get(0));
		} finally {
			UniPaasBridge.clickHandler = previous;
		}
	}

	@Test
	public void aComboBoxShowsItsItemsAndTheSelectedOne() {
		// A ControlItem with its own task is used here, not the bare control that other tests use.
		ControlItem combo = new ControlItem(ControlType.CTRL_TYPE_COMBO, new ClientTask(null), 1);
		FormBridge.createControl(ActionCode.CREATE_COMBO_BOX, form, combo, 0, 0);
		FormBridge.addCommand(ActionCode.PROP_SET_ITEMS_LIST, combo, 0, (Object) new String[] { "Red", "Green", "Blue" });
		// Selection "2" is a zero-based index, so it picks "Blue". Selection "7" is beyond the
		// three items and leaves nothing selected (-1).
		FormBridge.addCommand(ActionCode.PROP_SET_SELECTION, combo, 0, "2", null);
		FormBridge.flush();

		MgComboBox view = (MgComboBox) viewOf(combo, 0);
		assertEquals(3, view.getAdapter().getCount());
		assertEquals(2, view.getSelectedItemPosition());
		assertEquals("Blue", view.getAdapter().getItem(2));

		FormBridge.addCommand(ActionCode.PROP_SET_SELECTION, combo, 0, "7", null);
		FormBridge.flush();
		assertEquals(-1, view.getSelectedItemPosition());
	}

	@Test
	public void aCheckBoxShowsItsValueAndReportsTheUsersChange() {
		final List<Integer> clicks = new ArrayList<Integer>();
		ClickHandler previous = UniPaasBridge.clickHandler;
		UniPaasBridge.clickHandler = new ClickHandler() {
			@Override
			public void handle(Control control, int data, boolean enter, ClickInfo clickInfo) {
				clicks.add(data);
			}
		};
		try {
			ControlBase checkBox = control(ControlType.CTRL_TYPE_CHECKBOX);
			FormBridge.createControl(ActionCode.CREATE_CHECK_BOX, form, checkBox, 0, 1);
			FormBridge.addCommand(ActionCode.PROP_SET_CHECK_BOX_CHECKED, checkBox, 0, CheckBoxState.CHECKED);
			FormBridge.flush();

			CompoundButton view = (MgCheckBox) viewOf(checkBox, 0);
			// Setting the value through a command does not call the click handler. Only the user's
			// click does, and it toggles the box off and reports 0.
			assertTrue(view.isChecked());
			assertTrue(clicks.isEmpty());
			view.performClick();
			assertFalse(view.isChecked());
			assertEquals("[0]", clicks.toString());
		} finally {
			UniPaasBridge.clickHandler = previous;
		}
	}

	@Test
	public void choosingATabShowsItsPageAndTellsTheRuntime() {
		final List<Integer> chosen = new ArrayList<Integer>();
		ItemHandler previous = UniPaasBridge.itemHandler;
		UniPaasBridge.itemHandler = new ItemHandler() {
			@Override
			public void handle(Control control, int index) {
				chosen.add(index);
			}
		};
		try {
			ControlBase tab = control(ControlType.CTRL_TYPE_TAB);
			FormBridge.createControl(ActionCode.CREATE_TAB, form, tab, 0, 0);
			// The "&" is removed from the first tab's title. Selecting tab 0 through a command
			// does not call the item handler.
			FormBridge.addCommand(ActionCode.PROP_SET_ITEMS_LIST, tab, 0, (Object) new String[] { "&General", "Details" });
			FormBridge.addCommand(ActionCode.PROP_SET_SELECTION, tab, 0, "0", null);
			FormBridge.flush();

			MgTabControl tabs = (MgTabControl) viewOf(tab, 0);
			assertEquals(2, tabs.getTabPages().size());
			assertTrue(chosen.isEmpty());
			ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
			assertEquals("General", ((TextView) strip.getChildAt(0)).getText().toString());
			// Clicking the second title in the tab strip moves the pager to page 1 and reports
			// index 1 to the runtime.
			strip.getChildAt(1).performClick();
			assertEquals(1, tabs.getViewPager().getCurrentItem());
			assertSame(tabs.getTabPages().get(1), tabs.getViewPager().getChildAt(0));
			assertEquals("[1]", chosen.toString());
		} finally {
			UniPaasBridge.itemHandler = previous;
		}
	}

	@Test
	public void aTableShowsTheValuesOfItsRows() {
		ControlBase table = control(ControlType.CTRL_TYPE_TABLE);
		ControlBase column = control(ControlType.CTRL_TYPE_LABEL);
		FormBridge.createControl(ActionCode.CREATE_TABLE, form, table, 0, 0);
		// The column is created with the table as its parent, so its views are made one per row.
		FormBridge.createControl(ActionCode.CREATE_LABEL, table, column, 0, 0);
		FormBridge.addCommand(ActionCode.SET_TABLE_ITEMS_COUNT, table, 0, 3);
		FormBridge.addCommand(ActionCode.PROP_SET_TEXT, column, 2, "third", 0);
		FormBridge.flush();

		TableControl tableView = (TableControl) viewOf(table, 0);
		assertEquals(3, tableView.getListView().getAdapter().getCount());
		View row = tableView.getListView().getAdapter().getView(2, null, tableView.getListView());
		assertSame(row, viewOf(column, 2).getParent());
		assertEquals("third", ((TextView) viewOf(column, 2)).getText().toString());

		FormBridge.addCommand(ActionCode.REMOVE_ROWS, table, 0, 0, 1);
		FormBridge.flush();
		assertEquals(2, tableView.getListView().getAdapter().getCount());
		assertEquals("third", ((TextView) viewOf(column, 1)).getText().toString());
		assertNull(viewOf(column, 2));
	}

	@Test
	public void aTouchReportsItsPointInTheControl() throws Exception {
		ControlBase label = control(ControlType.CTRL_TYPE_LABEL);
		FormBridge.createControl(ActionCode.CREATE_LABEL, form, label, 0, 0);
		FormBridge.flush();

		// The touch is given straight to the helper, with no real gesture. An ACTION_UP at (12, 7)
		// stores x in click property 2 and y in property 3.
		ControlViewHelper.dispatchTouchPoint(new ControlHolder(label, 0), viewOf(label, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 7, 0));
		assertEquals(12, ClientManager.getClickProp(2));
		assertEquals(7, ClientManager.getClickProp(3));
	}
}
