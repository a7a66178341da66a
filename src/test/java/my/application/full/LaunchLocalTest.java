package my.application.full;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program Local works on a local table: its definition (DBH) comes in the server's answer, the client
 * makes the table in its SQLite database, the task's form shows the table's records, and the task's changed record
 * goes into the table when it is left (another row, Add, the task's end: the OK button raises Exit), each added record
 * in a row of its own, an untouched new record doesn't; the menu's Delete deletes the current record from the table. A
 * local-data error shows in the message box; a changed definition (Local2.xml served as Local.xml) converts the table,
 * keeping its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLocalTest {

    /** the first column of a query on the app's local database */
    private static List<String> rows(String sql) {
        // Opened read-only, apart from the app's own connection, and closed in the finally block
        // even when the query fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(LocalDatabase.getInstance().getFilePath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<String>();
        try (Cursor c = db.rawQuery(sql, null)) {
            // Only the first column is read, so queries join columns into one string per row.
            while (c.moveToNext())
                rows.add(c.getString(0));
        } finally {
            db.close();
        }
        return rows;
    }

    /** the user types the value into a text box of the form (0 Code, 1 Title) in place of its text, and leaves it */
    private static void enter(int box, String value) throws InterruptedException {
        View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
        List<EditText> boxes = Launch.views(form, EditText.class);
        EditText edited = boxes.get(box);
        edited.requestFocus();
        // Selecting everything first makes commitText replace the box's text rather than insert
        // into it.
        edited.selectAll();
        edited.onCreateInputConnection(new EditorInfo()).commitText(value, 1);
        // Moving the focus to the other box is what leaves the edited one. box must be 0 or 1,
        // since 1 - box picks the other box.
        boxes.get(1 - box).requestFocus();
        Launch.runUntilIdle(500);
    }

    /** the user selects a row of the form's table */
    private static void select(int row) throws InterruptedException {
        View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
        ListView list = Launch.views(form, TableControl.class).get(0).getListView();
        // getChildAt counts visible rows. The position and id passed are both the row.
        list.performItemClick(list.getChildAt(row), row, row);
        Launch.runUntilIdle(1000);
    }

    /** the user chooses an entry of the form's menu (0 Delete, 1 Add) */
    private static void menu(int entry) throws InterruptedException {
        EmptyWindow window = (EmptyWindow) CoreApplication.getInstance().currentActivity;
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill. It is rebuilt
        // on every call.
        Menu menu = new PopupMenu(window, window.getForm()).getMenu();
        window.onCreateOptionsMenu(menu);
        window.onOptionsItemSelected(menu.getItem(entry));
        Launch.runUntilIdle(1000);
    }

    private static void clickOk() throws InterruptedException {
        View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
        // OK is the first Button of the Local form.
        Launch.views(form, Button.class).get(0).performClick();
        // The wait is longer because OK raises Exit, which writes the record and ends the task.
        Launch.runUntilIdle(2000);
    }

    /** the local database is closed and forgotten, for the tests that come next in this process */
    @After
    public void closeTheLocalDatabase() {
        // Closing the data store lets the next test or a restart open the database file anew.
        ClientManager.getInstance().getLocalStore().getDataStore().close();
        CoreApplication.getInstance().ClearOldData();
    }

    /** the app starts again, on the database that its last run left, with the program Local */
    private void restart(StandIn server) throws InterruptedException {
        closeTheLocalDatabase();
        CoreApplication.getInstance().currentActivity = null; // the ended app has no window: wait for the new one
        Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
    }

    /** the app's database as an earlier run of the program left it: its version and the table with two records */
    private static void twoRecords() {
        LocalDatabase.getInstance().saveMetaData("Local", null);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(LocalDatabase.getInstance().getFilePath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE NOTES (code TEXT, title TEXT)");
        // N2 is inserted before N1, so a form that shows N1 first is following the key's order,
        // not the insertion order.
        db.execSQL("INSERT INTO NOTES VALUES ('N2', 'Milk')");
        db.execSQL("INSERT INTO NOTES VALUES ('N1', 'Bread')");
        db.close();
    }

    @Test
    public void theFormShowsTheLocalRecordsAndAChangeGoesIntoTheTable() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            twoRecords();
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
            List<String> texts = new ArrayList<String>();
            for (EditText box : Launch.views(form, EditText.class))
                texts.add(box.getText().toString());
            assertEquals("the first record in the primary key's order", Arrays.asList("N1", "Bread"), texts);

            enter(1, "Butter");
            clickOk();
            // rtrim makes the comparison ignore trailing blanks in the stored title.
            assertEquals(Arrays.asList("N1=Butter", "N2=Milk"), rows("SELECT code || '=' || rtrim(title) FROM NOTES ORDER BY code"));
            // The task's end unloads the context on the server.
            assertTrue(server.waitFor("unload").startsWith("unload ctx="));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDeletedRecordLeavesTheTable() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            twoRecords();
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            // The current record is N1, the first in key order, so only N2 is left.
            menu(0); // Delete

            assertEquals(Arrays.asList("N2=Milk"), rows("SELECT code || '=' || rtrim(title) FROM NOTES"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theTableIsMadeAndARecordEnteredIsInserted() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            // The table and its unique index on code come from the definition in the server's
            // answer. containsAll is used because sqlite_master holds other entries too.
            assertTrue(rows("SELECT sql FROM sqlite_master").containsAll(Arrays.asList(
                    "CREATE TABLE \"NOTES\" (\"code\" TEXT, \"title\" TEXT)", "CREATE UNIQUE INDEX \"NOTES_BYCODE\" ON \"NOTES\" (\"code\")")));

            enter(0, "N7");
            enter(1, "Eggs");
            menu(1); // Add: N7 is inserted
            enter(0, "N8");
            enter(1, "Tea");
            menu(1); // Add: N8 is inserted in a row of its own
            enter(0, "N9");
            enter(1, "Jam");
            clickOk(); // N9 goes into the new record, not over N8
            assertEquals(Arrays.asList("N7=Eggs", "N8=Tea", "N9=Jam"), rows("SELECT rtrim(code) || '=' || rtrim(title) FROM NOTES ORDER BY code"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aChangedRecordIsWrittenWhenItIsLeft() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            twoRecords();
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            enter(1, "Butter");
            menu(1); // Add: the changed record N1 is left
            assertEquals(Arrays.asList("N1=Butter", "N2=Milk"), rows("SELECT rtrim(code) || '=' || rtrim(title) FROM NOTES ORDER BY code"));
            enter(0, "N5");
            select(0); // another row: the new record is left
            // The new record, with only its code typed, is written when another row is selected,
            // and its title is empty.
            assertEquals(Arrays.asList("N1=Butter", "N2=Milk", "N5="), rows("SELECT rtrim(code) || '=' || rtrim(title) FROM NOTES ORDER BY code"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUntouchedNewRecordIsNotWritten() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            twoRecords();
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            menu(1); // Add
            clickOk();
            // Add and then OK with nothing typed add no row.
            assertEquals(Arrays.asList("N1", "N2"), rows("SELECT code FROM NOTES ORDER BY code"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLocalDataErrorIsShownInTheMessageBox() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            enter(0, "N7");
            clickOk();
            // The second run reuses the database file that holds N7.
            restart(server);
            menu(1); // Add
            enter(0, "N7"); // a key that the table holds
            // The unique index on code rejects the second N7, and SQLite's error text reaches the
            // message box.
            clickOk();
            AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(shadowOf(box).getMessage()).contains("UNIQUE constraint failed"));
            box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aChangedDefinitionConvertsTheTableKeepingItsRows() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        // the stand-in serves a copy of the sample application, which is updated between the two runs
        Path sample = StandIn.sample().toPath(), folder = Files.createTempDirectory("app");
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk yields each directory before its contents, so directories exist before
            // their files are copied. The root maps to folder itself, which REPLACE_EXISTING can
            // replace only while it's empty.
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, folder.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        StandIn server = new StandIn(folder.toFile());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Local"), 1500);
            enter(0, "N7");
            enter(1, "Eggs");
            clickOk();
            // the program Local comes with the second version of its table's definition (Local2.xml)
            Files.copy(folder.resolve("Local2.xml"), folder.resolve("Local.xml"), StandardCopyOption.REPLACE_EXISTING);
            restart(server);
            // The converted table gains the note column and keeps the unique index.
            assertTrue(rows("SELECT sql FROM sqlite_master").containsAll(Arrays.asList(
                    "CREATE TABLE \"NOTES\" (\"code\" TEXT, \"title\" TEXT, \"note\" TEXT)", "CREATE UNIQUE INDEX \"NOTES_BYCODE\" ON \"NOTES\" (\"code\")")));
            enter(1, "Brown eggs");
            clickOk();
            // N7, entered before the change, survives the conversion and takes the new title.
            assertEquals(Arrays.asList("N7=Brown eggs"), rows("SELECT rtrim(code) || '=' || rtrim(title) FROM NOTES"));
        } finally {
            server.stop();
        }
    }
}
