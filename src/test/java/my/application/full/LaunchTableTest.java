package my.application.full;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The sample form's table shows a row for each record of the task's data view; selecting a row makes its record
 * the current one (the form's text box shows it); a value typed into a row's cell goes into its record, and when the
 * user leaves the row its record suffix goes to the server with the changed record. The form's menu deletes the current
 * record and adds a new one; the deleted record goes to the server with the next record suffix.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTableTest {

    /** the text of the row's cell (the table has one column) */
    private static TextView cell(TableControl table, int row) {
        // The cast also holds for editable cells, since EditText extends TextView.
        return (TextView) table.getRow(row).getChildAt(0);
    }

    private static void select(TableControl table, int row) throws InterruptedException {
        ListView list = table.getListView();
        // getChildAt counts only the rows on screen, from the first one shown, so the row must be
        // visible. The row number also serves as the id.
        list.performItemClick(list.getChildAt(row), row, row);
        Launch.runUntilIdle(1000);
    }

    @Test
    public void theTableShowsTheRecordsAndAChangedRecordGoesToTheServer() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
            TableControl table = Launch.views(form, TableControl.class).get(0);
            EditText amount = Launch.views(form, EditText.class).get(0); // the form's text box

            // a row for each record
            assertEquals(3, table.getListView().getAdapter().getCount());
            assertEquals("1234", cell(table, 0).getText().toString());
            assertEquals("250", cell(table, 1).getText().toString());
            assertEquals("75", cell(table, 2).getText().toString());

            // the second row's record becomes the current one
            select(table, 1);
            assertEquals("250", amount.getText().toString());

            // the user types a new amount into the row's cell, then leaves the row
            EditText edited = (EditText) cell(table, 1);
            edited.requestFocus();
            Launch.runUntilIdle(300);
            // Selecting all first makes the digits replace the old amount: 250 becomes 300, not
            // 250300.
            edited.selectAll();
            for (int code : new int[] { KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0 }) {
                edited.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                edited.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            // Leaving the row is what sends the changed record.
            select(table, 0);

            // the record suffix of the changed record went to the server with it (modi="1": answers/record.xml)
            String initial = server.waitFor("initial ctx=");
            // ctx keeps everything between "initial " and " prg=", e.g. "ctx=1000 session=1" from
            // "initial ctx=1000 session=1 prg=Main".
            String ctx = initial.substring("initial ".length(), initial.indexOf(" prg="));
            server.waitFor("request " + ctx + " answer=record.xml");
            // Leaving for row 0 made its record the current one.
            assertEquals("1234", amount.getText().toString());
            assertEquals("300", cell(table, 1).getText().toString());

            // the form's menu deletes the current record and adds a new one
            EmptyWindow window = (EmptyWindow) CoreApplication.getInstance().currentActivity;
            // The popup only supplies an empty Menu for the window to fill.
            Menu menu = new PopupMenu(window, window.getForm()).getMenu();
            window.onCreateOptionsMenu(menu);
            window.onOptionsItemSelected(menu.getItem(1)); // Delete
            Launch.runUntilIdle(1000);
            assertEquals(2, table.getListView().getAdapter().getCount());
            // The deleted record was 1234, current since row 0 was selected, so 300 moves up to
            // row 0.
            assertEquals("300", cell(table, 0).getText().toString());
            window.onOptionsItemSelected(menu.getItem(0)); // Add
            Launch.runUntilIdle(1000);
            assertEquals(3, table.getListView().getAdapter().getCount());

            // leaving the new row: the deleted record goes to the server (answers/deleted.xml)
            select(table, 0);
            // The deleted record reaches the server only with the next record suffix, which the
            // row change above sends.
            server.waitFor("request " + ctx + " answer=deleted.xml");
        } finally {
            server.stop();
        }
    }
}
