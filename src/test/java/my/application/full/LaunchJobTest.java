/*
 * Launches the sample application's Main program against a StandIn server and checks the first
 * form through the views of the resulting EmptyWindow: its title, text box, check box, spinner,
 * buttons and labels. The test waits on the server's log before it looks at any view. The server
 * is stopped in finally, so it stops even when an assertion fails.
 */
package my.application.full;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A configured application is launched from the launcher activity; its main program's first form opens in an
 * EmptyWindow with its controls and their values.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    /** Each test starts the client anew, as a new process would. */
    @Before
    public void clearTheClientsState() {
        // Runs before every test method, so each launch finds no data left by an earlier test in
        // the same run.
        CoreApplication.getInstance().ClearOldData();
    }

    @Test
    public void theSampleApplicationsFirstFormShowsItsControlsAndValues() throws Exception {
        StandIn server = new StandIn(StandIn.sample());
        try {
            // The link carries the application and program names as query parameters on the
            // server's URL.
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);

            // The server's "initial" record shows that the client got past the handshake and
            // requested the program, so the form can now be inspected.
            assertTrue(server.waitFor("initial").startsWith("initial ctx="));
            // The form is looked up in the current activity's decor view, so that activity must be
            // the EmptyWindow and not the launcher.
            assertTrue(CoreApplication.getInstance().currentActivity instanceof EmptyWindow);
            View form = CoreApplication.getInstance().currentActivity.getWindow().getDecorView();
            assertEquals("Sample", String.valueOf(CoreApplication.getInstance().currentActivity.getActionBar().getTitle()));
            List<EditText> texts = Launch.views(form, EditText.class);
            assertEquals("1234", texts.get(0).getText().toString());
            List<CheckBox> checkBoxes = Launch.views(form, CheckBox.class);
            assertEquals("Done", checkBoxes.get(0).getText().toString());
            assertTrue(checkBoxes.get(0).isChecked());
            Spinner combo = Launch.views(form, Spinner.class).get(0);
            assertEquals(3, combo.getCount());
            assertEquals("Green", String.valueOf(combo.getSelectedItem()));
            List<String> buttons = new ArrayList<String>();
            for (Button button : Launch.views(form, Button.class))
                buttons.add(button.getText().toString());
            assertEquals("[Done, OK, Server, Call, Exit, Args]", buttons.subList(0, 6).toString()); // a check box is a button too; buttons added at the end follow
            List<String> labels = new ArrayList<String>();
            // Every Button and EditText is also a TextView, so labels holds their texts as well;
            // contains only checks that "Amount:" is among them, and labels.toString() becomes the
            // failure message listing what was found.
            for (TextView view : Launch.views(form, TextView.class))
                labels.add(view.getText().toString());
            assertTrue(labels.toString(), labels.contains("Amount:"));
        } finally {
            server.stop();
        }
    }
}
