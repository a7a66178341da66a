package my.application.full;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.R;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.gui.low.ControlRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Data entry from the start. Keys typed into the numeric text box (from the soft keyboard or as key events)
 * go through the key editor and the picture; a letter is refused with the key editor's message; leaving the box validates the text and puts it into the task's
 * record, and the label computed by an expression over the field shows the new value. The date box shows its date,
 * its date picker sets another one, which reaches the record when the box is left; the check box and the combo box
 * put their values into the record; a text edited in the edit dialog does too.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchEntryTest {

    /**
     * EditText is a TextView, so the boxes' texts are listed with the labels, in view order.
     */
    private static List<String> texts(View form) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : Launch.views(form, TextView.class))
            texts.add(view.getText().toString());
        return texts;
    }

    /**
     * Both the down and up events are sent, as a real key press would; the client then gets 400 ms
     * to handle them.
     */
    private static void type(EditText box, int keyCode) throws InterruptedException {
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Launch.runUntilIdle(400);
    }

    @Test
    public void typedAndPickedValuesReachTheRecord() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
            EditText amount = Launch.views(form, EditText.class).get(0);
            // Indexes follow the view order: 0 is Amount, 1 is Info, 2 is the date.
            EditText day = Launch.views(form, EditText.class).get(2); // after Amount and Info
            assertTrue(texts(form).toString(), texts(form).contains("Twice: 2468"));
            assertEquals("15/03/2024", day.getText().toString());

            amount.requestFocus();
            // The caret is put at the end so a typed digit is appended: "1234" becomes "12345".
            amount.setSelection(amount.length());
            // the numeric picture refuses a letter from the soft keyboard
            amount.onCreateInputConnection(new EditorInfo()).commitText("a", 1);
            Launch.runUntilIdle(400);
            AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(message.isShowing());
            assertEquals("Character not allowed here", String.valueOf(org.robolectric.Shadows.shadowOf(message).getMessage()));
            // The refused letter leaves the text unchanged; the message is dismissed before the
            // next key is typed.
            assertEquals("1234", amount.getText().toString());
            message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            type(amount, KeyEvent.KEYCODE_5);
            assertEquals("12345", amount.getText().toString());

            // The value reaches the record only when focus leaves the box.
            day.requestFocus(); // the amount box is left: its value goes into the record
            Launch.runUntilIdle(800);
            ControlItem control = (ControlItem) ControlRegistry.getInstance().getControlHolder(amount).getControl();
            assertEquals("FF39300000000000000000000000000000000000", control.getField().getValue(false)); // 12345
            // The label is computed from the record: 2 × 12345 = 24690.
            assertTrue(texts(form).toString(), texts(form).contains("Twice: 24690"));

            day.performClick(); // the date picker opens on the box's date and sets another one
            Launch.runUntilIdle(300);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(2024, picker.getDatePicker().getYear());
            // DatePicker months count from 0: month 0 is January, hence "20/01/2025".
            picker.updateDate(2025, 0, 20);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            Launch.runUntilIdle(300);
            assertEquals("20/01/2025", day.getText().toString());
            amount.requestFocus(); // the date box is left: the picked date goes into the record
            Launch.runUntilIdle(800);
            ControlItem dayControl = (ControlItem) ControlRegistry.getInstance().getControlHolder(day).getControl();
            assertEquals("FFC7470B00000000000000000000000000000000", dayControl.getField().getValue(false)); // day 739271

            CheckBox done = Launch.views(form, CheckBox.class).get(0);
            done.performClick(); // the check box and the combo box put the user's choice into the record
            // Spinner position 2 gives "Blue", and position 0 gives "Red".
            Launch.views(form, Spinner.class).get(0).setSelection(2);
            Launch.runUntilIdle(500);
            ClientTask task = (ClientTask) control.getTaskManager();
            // The first click gives "0", so the box started checked.
            assertEquals("0", task.getView().getField("Done").getValue(false));
            // Trimmed because the field is padded to its width.
            assertEquals("Blue", task.getView().getField("Color").getValue(false).trim());
            done.performClick(); // a second change of each control reaches the record as well
            Launch.views(form, Spinner.class).get(0).setSelection(0);
            Launch.runUntilIdle(500);
            assertEquals("1", task.getView().getField("Done").getValue(false));
            assertEquals("Red", task.getView().getField("Color").getValue(false).trim());

            // the Info box edits its text in the edit dialog; the text reaches the record when the box is left
            EditText info = Launch.views(form, EditText.class).get(1);
            info.requestFocus();
            // With the box focused, the click opens the edit dialog.
            info.performClick();
            Launch.runUntilIdle(500);
            EditText edited = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editDialog_editText);
            edited.setText("Typed in the dialog");
            // Done closes the dialog and puts the text into the box; the record gets it only after
            // focus moves away.
            edited.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Launch.runUntilIdle(500);
            amount.requestFocus();
            Launch.runUntilIdle(800);
            assertEquals("Typed in the dialog", task.getView().getField("Info").getValue(false).trim());

            // a second edit of the amount box: the text is cleared and the clipboard's text pasted through the key editor
            type(amount, KeyEvent.KEYCODE_DEL);
            ((ClipboardManager) amount.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText("42");
            // The paste goes through the key editor, like typed keys, so the picture still
            // applies.
            amount.onTextContextMenuItem(android.R.id.paste);
            Launch.runUntilIdle(400);
            assertEquals("42", amount.getText().toString());
            day.requestFocus();
            Launch.runUntilIdle(800);
            assertEquals("FF2A" + "000000000000000000000000000000000000", control.getField().getValue(false)); // 42
        } finally {
            // Stopped in finally so the server's port is freed even when an assertion fails.
            server.stop();
        }
    }
}
