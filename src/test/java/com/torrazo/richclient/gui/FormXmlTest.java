/*
 * Checks that a GuiWindow builds its controls and properties from form XML once it is given a
 * task. The XML reader has to be installed in ClientManager before the window is created, because
 * reading only happens inside setTask. Controls are indexed in document order. Their type letters
 * and props give the control type, data type and picture that the assertions check.
 */
package com.torrazo.richclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormatterRegistryTest;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import org.junit.Test;

public class FormXmlTest {

	/**
	 * Three controls, read as index 0, 1 and 2: an edit with a date picture, a combo with an item
	 * list, and a check box.
	 */
	private static final String FORM = "<form name=\"Orders\">"
			+ "<prop id=\"35\" val=\"8\"/>"
			+ "<control type=\"E\" id=\"1\"><prop id=\"83\" val=\"D\"/><prop id=\"82\" val=\"DD/MM/YYYY\"/></control>"
			+ "<control type=\"O\" id=\"2\"><prop id=\"83\" val=\"A\"/><prop id=\"82\" val=\"10\"/>"
			+ "<prop id=\"98\" val=\"North,South\"/></control>"
			+ "<control type=\"C\" id=\"3\"><prop id=\"83\" val=\"B\"/><prop id=\"82\" val=\"5\"/></control>"
			+ "</form>";

	@Test
	public void formWithTextComboAndCheckBoxIsReadFromItsXml() {
		// The shared environment is installed before any XML is read, and again in each test, so
		// the tests do not depend on the order they run in.
		FormatterRegistryTest.installEnvironment();
		ClientManager.setXmlParser(new XmlReader(FORM));
		GuiWindow form = new GuiWindow();

		// Assigning the task is the step that reads the form XML, so every assertion about
		// controls comes after it.
		form.setTask(new ClientTask(new TaskCancelState(0, null, false)));

		assertEquals(3, form.getControls().count());
		ControlBase text = form.getControl(0);
		ControlBase combo = form.getControl(1);
		ControlBase check = form.getControl(2);
		assertTrue(text instanceof ControlItem);
		assertEquals(ControlType.CTRL_TYPE_TEXT, text.getControlType());
		assertEquals(DataType.DATE, text.getDataType());
		assertEquals("DD/MM/YYYY", text.getPicture().getPattern());
		assertTrue(text.isFocusable());
		assertEquals(ControlType.CTRL_TYPE_COMBO, combo.getControlType());
		assertEquals("North,South", combo.getControlProperty(98).getValue());
		assertEquals(ControlType.CTRL_TYPE_CHECKBOX, check.getControlType());
		assertEquals(DataType.BOOLEAN, check.getDataType());
		// The check box points back to the window that read it, not to some other form.
		assertEquals(form, check.getForm());
	}

	@Test
	public void aPropertyNamingAProgramKeepsItsComponentAndProgram() {
		FormatterRegistryTest.installEnvironment();
		// The form property carries ctl_idx and programIsn attributes besides its value.
		ClientManager.setXmlParser(new XmlReader("<form name=\"Menu\"><prop id=\"35\" val=\"8\" ctl_idx=\"2\" programIsn=\"5\"/></form>"));
		GuiWindow form = new GuiWindow();

		form.setTask(new ClientTask(new TaskCancelState(0, null, false)));

		// Those two attributes end up on property 35's task definition as its control index (2)
		// and program number (5).
		assertEquals(2, form.getControlProperty(35).getTaskDefinition().getCtlIndex());
		assertEquals(5, form.getControlProperty(35).getTaskDefinition().getProgramIsn());
	}
}
