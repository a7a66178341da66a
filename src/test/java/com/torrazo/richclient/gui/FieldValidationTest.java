/*
 * Builds a form with one numeric edit control from XML and checks how validation treats typed text
 * against the control's picture. The label formatter is replaced by one that records every message
 * label, so a test can see which messages validation raised. shownMessages is an instance field,
 * so each test starts with it empty.
 */
package com.torrazo.richclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.LabelFormatter;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormatterRegistryTest;
import com.torrazo.unipaas.management.gui.ValidationDetails;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FieldValidationTest {
	private final List<String> shownMessages = new ArrayList<String>();
	private ControlBase amount;

	@Before
	public void setUp() {
		FormatterRegistryTest.installEnvironment();
		UniPaasBridge.labelFormatter = new LabelFormatter() {
			@Override
			public String format(String label) {
				shownMessages.add(label);
				return label;
			}
		};
		ClientManager.setXmlParser(new XmlReader("<form name=\"Order\">"
				+ "<control type=\"E\" id=\"1\"><prop id=\"83\" val=\"N\"/><prop id=\"82\" val=\"3.2\"/></control>"
				+ "</form>"));
		GuiWindow form = new GuiWindow();
		form.setTask(new ClientTask(new TaskCancelState(0, null, false)));
		amount = form.getControl(0);
	}

	@Test
	public void valueThePictureRefusesIsReplacedByThePreviousOneWithItsMessage() {
		// Previous value 12.00, typed 1234.5: under picture 3.2 the four integer digits are one
		// too many, so validation marks the details changed, restores 12.00 and shows
		// TOO_MANY_DIGITS.
		ValidationDetails typed = amount.createOrUpdateEditorInfo("12.00", "1234.5");

		typed.validate();

		assertTrue(typed.isChanged());
		assertEquals("12.00", typed.getValue());
		assertTrue(shownMessages.contains(MessageKeys.TOO_MANY_DIGITS));
	}

	@Test
	public void valueThePictureTakesIsKept() {
		// 123.45 fits three integer and two decimal digits, so the typed value stays and no
		// message is shown; it is compared after trim because the stored value may carry blanks.
		ValidationDetails typed = amount.createOrUpdateEditorInfo("12.00", "123.45");

		typed.validate();

		assertFalse(typed.isChanged());
		assertEquals("123.45", typed.getValue().trim());
		assertTrue(shownMessages.isEmpty());
	}
}
