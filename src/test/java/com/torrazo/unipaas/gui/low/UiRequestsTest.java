/*
 * Checks that GuiCommandQueue shows a message box built from the title, text and style in its
 * result field and writes the code of the clicked button back into that field, and that it reads
 * plain text from the system clipboard.
 */
package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.MgValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The synchronous requests of the runtime that the queue runs on the main thread: message boxes and the
 * clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class UiRequestsTest {
	private Activity activity;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The queue's dialogs need a current activity, so each test sets a fresh one.
		CoreApplication.getInstance().currentActivity = activity;
	}

	@Test
	public void aYesNoMessageBoxAnswersTheChosenButton() {
		GuiCommandQueue queue = GuiCommandQueue.getInstance();
		// result carries the request in and the answer out: style 4 gives Yes and No buttons, and
		// the clicked button's code lands in intResult.
		queue.result = new MgValue();
		queue.result.title = "Delete";
		queue.result.text = "Delete the record?";
		queue.result.style = 4;
		queue.openMessageDialog();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete the record?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click reaches the button's listener through the main looper, so idle() runs it
		// before intResult is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The No button answers 7.
		assertEquals(7, queue.result.intResult);
	}

	@Test
	public void anUnknownMessageBoxTypeShowsOnlyOk() {
		GuiCommandQueue queue = GuiCommandQueue.getInstance();
		queue.result = new MgValue();
		queue.result.text = "Saved";
		// 9 is not a style the queue knows, so it falls back to a single OK button.
		queue.result.style = 9;
		queue.openMessageDialog();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// 8 is View.GONE, so the negative button is hidden rather than just left empty.
		assertEquals(8, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The OK button answers 1.
		assertEquals(1, queue.result.intResult);
	}

	@Test
	public void theClipboardContentIsRead() {
		ClipboardManager clipboard = (ClipboardManager) CoreApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "copied value"));
		assertEquals("copied value", GuiCommandQueue.getInstance().getClipboardContent());
	}
}
